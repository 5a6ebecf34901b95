/*
 * Shows the people on the host's invite in a vertical RecyclerView, with a button that asks the
 * host to invite more friends. initializeViews wires the button and description, then builds a
 * PeopleAdapter over mListener.getInvite() and subscribes to four Realm lists of that invite:
 * invited users, attending users, next-time users and invited contacts. A change to any of them
 * schedules the same delayed adapter refresh, and onDestroy detaches the listeners again.
 */
package co.pridalor.irl.fragments.invite;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.view_objects.adapters.PeopleAdapter;

import io.realm.RealmChangeListener;
import io.realm.RealmList;

public class PeopleFragment extends BaseOpenedInviteFragment {
    /**
     * Created in mInitializeRecyclerView and reused by the delayed refresh block, which reloads it
     * in place instead of building a new adapter.
     */
    private PeopleAdapter mPeopleAdapter;

    public static PeopleFragment newInstance() {
        return new PeopleFragment();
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

        // Clears every change listener on these four lists, not only the ones added in
        // mInitializeRecyclerView. This needs mListener, so fragmentOnAttach must have run, and
        // the invite, which a restored screen that reboots never loads.
        if (mListener.getInvite() == null) {
            return;
        }
        mListener.getInvite().realmGet$usersInvited().removeAllChangeListeners();
        mListener.getInvite().realmGet$usersAttending().removeAllChangeListeners();
        mListener.getInvite().realmGet$usersNextTime().removeAllChangeListeners();
        mListener.getInvite().realmGet$contactsInvited().removeAllChangeListeners();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_people, container, false);
    }

    @Override
    public void initializeViews(View view) {
        Button selectFriendsButton = (Button) view.findViewById(R.id.selectFriendsButton);
        selectFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not pick friends itself; it hands the request to the host
                // activity.
                mListener.inviteMoreFriends();
            }
        });
        selectFriendsButton.setText(getString(R.string.invite_friends));

        TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
        textViewDescription.setText(R.string.you_can_invite_more_friends);

        mInitializeRecyclerView(view);
    }

    private void mInitializeRecyclerView(View view) {
        // The adapter gets the invite object from the host, so the fragment must be attached
        // before the views are built.
        mPeopleAdapter = new PeopleAdapter((BaseActivity) getActivity(), mListener.getInvite());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);


        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mPeopleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // All four lists share this one executer, so a change in any of them runs the same block:
        // refreshData reloads the adapter's rows from the invite, then notifyDataSetChanged
        // redraws every row.
        final DelayedExecuter delayedExecuter = new DelayedExecuter((new CodeBlock() {
            @Override
            public void run(Object object) {
                mPeopleAdapter.refreshData();
                mPeopleAdapter.notifyDataSetChanged();
            }
        }));

        // The listeners are anonymous and kept nowhere else, so they cannot be removed one by one;
        // this is why onDestroy clears all listeners on each list.
        mListener.getInvite().realmGet$usersInvited().addChangeListener(new RealmChangeListener<RealmList<User>>() {
            @Override
            public void onChange(RealmList<User> element) {
                delayedExecuter.executeDelayed(150L);
            }
        });

        mListener.getInvite().realmGet$usersAttending().addChangeListener(new RealmChangeListener<RealmList<User>>() {
            @Override
            public void onChange(RealmList<User> element) {
                delayedExecuter.executeDelayed(150L);
            }
        });

        mListener.getInvite().realmGet$usersNextTime().addChangeListener(new RealmChangeListener<RealmList<User>>() {
            @Override
            public void onChange(RealmList<User> element) {
                delayedExecuter.executeDelayed(150L);
            }
        });

        // This list holds Contact rather than User, so it needs its own listener type, but it
        // triggers the same refresh.
        mListener.getInvite().realmGet$contactsInvited().addChangeListener(new RealmChangeListener<RealmList<Contact>>() {
            @Override
            public void onChange(RealmList<Contact> element) {
                delayedExecuter.executeDelayed(150L);
            }
        });
    }
}
