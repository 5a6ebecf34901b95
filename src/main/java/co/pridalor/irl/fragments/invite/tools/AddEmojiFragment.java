/*
 * Lets the user react to a chat with an emoji chosen from every Emoji stored in the default Realm,
 * shown in a grid with a search view that takes focus. Tapping an emoji adds a reaction only if
 * the current user has not already reacted to this chat with it, then hides the keyboard and goes
 * back. The chat comes from newInstance or, after the system recreates the fragment, is looked up
 * by the key stored in its arguments. The Realm opened for the list stays open until onDestroy.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.fragments.invite.BaseOpenedInviteFragment;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.ChatEmojiUser;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Emoji;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.BaseSearchView;
import co.pridalor.irl.view_objects.ComponentInviteSelectEmoji;
import co.pridalor.irl.view_objects.adapters.EmojiAdapter;

import io.realm.Realm;

import java.util.ArrayList;

public class AddEmojiFragment extends BaseOpenedInviteFragment {
    /**
     * Set by newInstance, or found again in initializeViews from the "chatPrimaryKey" argument
     * when the fragment was recreated.
     */
    private Chat chat;
    /**
     * Holds the emojis the adapter shows, so it is closed only when the fragment is destroyed.
     */
    private Realm mRealm;

    /**
     * chat's key also goes into the arguments, so a fragment the system recreates through the
     * no-argument constructor finds its chat again.
     */
    public static AddEmojiFragment newInstance(Chat chat) {
        AddEmojiFragment fragment = new AddEmojiFragment();
        fragment.chat = chat;
        Bundle args = new Bundle();
        args.putString("chatPrimaryKey", chat.realmGet$primaryKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void fragmentOnCreate() {

    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The search view took focus when the views were built, so the keyboard may still be
        // showing when the fragment goes away.
        DeviceHelper.hideKeyboard(getActivity());
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_emoji, container, false);
    }

    @Override
    public void initializeViews(View view) {
        ComponentInviteSelectEmoji componentInviteSelectEmoji = (ComponentInviteSelectEmoji) view.findViewById(R.id.componentInviteSelectEmoji);
        componentInviteSelectEmoji.componentTopInviteTool.closeButtonTappedBlock = new CodeBlock() {
            @Override
            public void run(Object object) {
                getActivity().onBackPressed();
            }
        };

        final BaseSearchView searchView = (BaseSearchView) componentInviteSelectEmoji.findViewById(R.id.searchView);

        RecyclerView recyclerView = (RecyclerView) componentInviteSelectEmoji.findViewById(R.id.recyclerView);

        // The tap block reads chat only when an emoji is tapped, which is after the lookup further
        // below has filled it in.
        final EmojiAdapter emojiAdapter = new EmojiAdapter((BaseActivity) getActivity(), searchView, new CodeBlock() {
            @Override
            public void run(Object emojiAsObject) {
                CurrentUser currentUser = CurrentUser.get();
                User user = currentUser.getUser();
                Emoji emojiForChatId = (Emoji) emojiAsObject;
                // The reaction's key is built from the chat, the current user's id and the emoji,
                // and it is searched among the emoji's own reactions; a match means this user
                // already reacted here with this emoji.
                ChatEmojiUser chatEmojiUser = emojiForChatId.realmGet$chatEmojiUsers().where().equalTo("chatEmojiUserPrimaryKey", ChatEmojiUser.primaryKey(chat, user.realmGet$id(), emojiForChatId)).findFirst();
                if (chatEmojiUser == null) {
                    // No request is made for a duplicate reaction, but the screen still closes
                    // below.
                    chat.reactedWithEmoji(user, emojiForChatId, mListener.getInvite(), (BaseActivity) getActivity());
                }

                searchView.clearFocus();
                DeviceHelper.hideKeyboard(getActivity());

                getActivity().onBackPressed();
            }
        });
        mRealm = Realm.getDefaultInstance();
        // After recreation newInstance did not run, so chat is null and is read back from the
        // stored key through the same Realm that holds the emojis.
        if (chat == null && getArguments() != null) {
            chat = mRealm.where(Chat.class).equalTo("primaryKey", getArguments().getString("chatPrimaryKey")).findFirst();
        }
        CurrentUser.get();

        // The results are copied into an ArrayList because setData takes a list; the items stay
        // the Realm's own Emoji objects.
        ArrayList<Emoji> emojiArrayList = new ArrayList<>();

        for (Emoji emoji : mRealm.where(Emoji.class).findAll()) {
            emojiArrayList.add(emoji);
        }

        emojiAdapter.setData(emojiArrayList);
        recyclerView.setAdapter(emojiAdapter);

        // Columns are the window width less 48 units, divided by 39 units with integer division;
        // for example, if getDp gives 144 and 117 for a 1080 wide window, (1080 - 144) / 117 = 8
        // columns.
        int spanCount = DeviceHelper.getWindowWidth(getActivity()) - DeviceHelper.getDp(48, getActivity());
        spanCount = spanCount / DeviceHelper.getDp(39, getActivity());

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        // Focus goes to the search view so the user can filter emojis straight away.
        searchView.focus();
    }
}
