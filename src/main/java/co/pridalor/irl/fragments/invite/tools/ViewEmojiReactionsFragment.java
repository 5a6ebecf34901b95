/*
 * Lists the emoji reactions of one chat in a RecyclerView below an invite-tool header, with a
 * close button that backs out of the screen. newInstance hands the chat in and keeps it in mChat.
 * Its primary key is also stored in the arguments, so fragmentOnCreate can look the chat up in the
 * default Realm when the field is empty after recreation. The adapter is built from mChat in
 * initializeViews, so mChat must be set before the views are initialized.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.view_objects.ComponentInviteViewEmojiReactions;
import co.pridalor.irl.view_objects.adapters.ViewEmojiReactionsAdapter;

import io.realm.Realm;

public class ViewEmojiReactionsFragment extends BaseInviteToolFragment {

    /**
     * Set directly by newInstance, or reloaded by key in fragmentOnCreate. It can stay null if no
     * chat with the saved key exists.
     */
    private Chat mChat;

    /**
     * The chat's key also goes into the arguments, so a fragment the system recreates through the
     * no-argument constructor finds its chat again.
     */
    public static ViewEmojiReactionsFragment newInstance(Chat chat) {
        ViewEmojiReactionsFragment fragment = new ViewEmojiReactionsFragment();
        fragment.mChat = chat;
        Bundle args = new Bundle();
        args.putString("chatPrimaryKey", chat.realmGet$primaryKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void fragmentOnCreate() {
        if (mChat == null && getArguments() != null) {
            // findFirst returns null when no Chat has that key, and the adapter would then receive
            // a null chat.
            mChat = Realm.getDefaultInstance().where(Chat.class).equalTo("primaryKey", getArguments().getString("chatPrimaryKey")).findFirst();
        }
    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any open keyboard as the screen goes away, so it does not stay over the screen
        // underneath.
        DeviceHelper.hideKeyboard(getActivity());
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_emoji_reactions, container, false);
    }

    @Override
    public void initializeViews(final View rootView) {
        initializeInviteToolFragmentView(rootView, "Reactions", R.mipmap.ic_irllogo);
        ComponentInviteViewEmojiReactions componentInviteViewEmojiReactions = (ComponentInviteViewEmojiReactions) rootView.findViewById(R.id.componentInviteViewEmojiReactions);
        // The close button in the component's header only triggers a back press, just like the
        // system back button.
        componentInviteViewEmojiReactions.componentTopInviteTool.closeButtonTappedBlock = new CodeBlock() {
            @Override
            public void run(Object object) {
                getActivity().onBackPressed();
            }
        };
        RecyclerView recyclerView = (RecyclerView) componentInviteViewEmojiReactions.findViewById(R.id.recyclerView);
        ViewEmojiReactionsAdapter adapter = new ViewEmojiReactionsAdapter((BaseActivity) getActivity(), mChat);

        // setHasFixedSize tells the RecyclerView that its own size does not change when the
        // adapter content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
