/*
 * Lists the polls of the current invite as rows showing each poll's title, and a tap on a row
 * passes that poll to mListener.showPoll. The list is built once in initializeViews, and a change
 * listener on the invite's poll list hands a full rebuild to a DelayedExecuter 150 ms later.
 * onDestroy removes all listeners from that same list.
 */
package co.pridalor.irl.fragments.invite.tools.poll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.modules.DelayedExecuter;

import io.realm.RealmChangeListener;
import io.realm.RealmList;

public class ShowPollsFragment extends BasePollFragment {

    public ShowPollsFragment() {
        super();
    }

    public static ShowPollsFragment newInstance() {
        return new ShowPollsFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes every listener on the invite's poll list, including the one added in
        // initializeViews, so no rebuild is requested after the fragment is destroyed.
        this.mListener
            .getInvite()
            .realmGet$polls()
            .removeAllChangeListeners();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_polls, container, false);
    }

    @Override
    public void initializeViews(View rootView) {

        initializeInviteToolFragmentView(rootView, "Polls", R.mipmap.ic_create_poll_56);
        this.mInitializeShowsPollView(rootView);

        final DelayedExecuter delayedExecuter = new DelayedExecuter(new CodeBlock() {

            @Override
            public void run(Object param) {
                mInitializeShowsPollView(rootView);
            }

        });

        this.mListener.getInvite().realmGet$polls().addChangeListener(new RealmChangeListener<RealmList<Poll>>() {

            @Override
            public void onChange(RealmList<Poll> polls) {
                delayedExecuter.executeDelayed(150);
            }

        });

    }

    /**
     * Clears the container and inflates one row per poll, so each rebuild reflects the current
     * list and never duplicates rows; the parent's padding is reset to 0 on every pass.
     */
    private void mInitializeShowsPollView(View rootView) {

        final ViewGroup itemsContainerEl = (ViewGroup) rootView.findViewById(R.id.linearLayoutItemsContainer);
        View itemsContainerParentEl = rootView.findViewById(R.id.linearLayoutItemsContainerParent);

        itemsContainerParentEl.setPadding(0, 0, 0, 0);

        itemsContainerEl.removeAllViews();

        for (final Poll poll : mListener.getInvite().realmGet$polls()) {

            RelativeLayout pollRowEl = (RelativeLayout) getLayoutInflater().inflate(R.layout.component_show_poll_row, itemsContainerEl, false);
            ((TextView) pollRowEl.findViewById(R.id.textViewTitle)).setText(poll.realmGet$title());

            pollRowEl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.showPoll(poll);
                }

            });

            // Each row is appended after the existing ones, which keeps the rows in the same order
            // as the invite's poll list.
            itemsContainerEl.addView(pollRowEl, itemsContainerEl.getChildCount());

        }

    }

    @Override
    public void fragmentOnCreate() {
    }

    @Override
    public void fragmentOnResume() {
    }

}
