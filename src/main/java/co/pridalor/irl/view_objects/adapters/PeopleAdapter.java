/*
 * Lists the people of one Invite in a RecyclerView, grouped under "Joined", "Invited" and "Next
 * Time" headers; the "Joined" and "Next Time" headers appear only when their lists are non-empty,
 * and "Invited" appears when either invited users or invited contacts exist. refreshData runs from
 * the constructor and can be called again; it rebuilds the whole list and notifies the view. Users
 * already added in an earlier group are skipped in later ones, so attending wins over invited and
 * invited wins over next time. User rows open the profile on tap, while contact and header rows
 * only set their content.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.ViewHolders;

import java.util.HashMap;

public class PeopleAdapter extends BaseRecyclerViewAdapter {

    public Invite invite;
    /**
     * Only HEADER_FLAG gets its own layout; the other three types share the person cell and differ
     * only in which group they fill.
     */
    private static int HEADER_FLAG = 0;
    private static int ATTENDING_FLAG = 1;
    private static int INVITED_FLAG = 2;
    private static int NEXT_TIME_FLAG = 3;
    /**
     * Shared by every row so taps on different users are throttled together.
     */
    private long mLastClickTime = 0;

    /**
     * The list is built right away from the invite, so the adapter has items before it is
     * attached.
     */
    public PeopleAdapter(BaseActivity activity, final Invite invite) {
        this.activity = activity;
        this.invite = invite;

        this.refreshData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_FLAG) {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_people_header, parent, false);
            return new ViewHolders.Header(v);
        }
        View v = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
        return new ViewHolders.Person(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = getItem(position);
        if (item instanceof User) {
            final ViewHolders.Person personHolder = (ViewHolders.Person) holder;
            final User user = (User) item;

            personHolder.setUser(activity, user);
            personHolder.relativeLayoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {

                            activity.goToProfile(user);
                        }
                    });
                }
            });
        } else if (item instanceof Contact) {
            ((ViewHolders.Person) holder).setContact((Contact) item);
        } else {
            ((ViewHolders.Header) holder).setText((String) item);
        }
    }

    public void refreshData() {
        this.clearData();

        // Records users already placed so each appears only once, in the earliest group.
        HashMap<User, Boolean> addedMap = new HashMap<>();

        if (invite.realmGet$usersAttending().size() > 0) {
            this.addItemAndViewType("Joined", HEADER_FLAG);
        }
        for (final User user : invite.realmGet$usersAttending()) {
            addedMap.put(user, true);
            this.addItemAndViewType(user, ATTENDING_FLAG);
        }

        if (invite.realmGet$usersInvited().size() > 0 || invite.realmGet$contactsInvited().size() > 0) {
            this.addItemAndViewType("Invited", HEADER_FLAG);
        }
        for (final User user : invite.realmGet$usersInvited()) {
            // A user both attending and invited appears only under "Joined".
            if (addedMap.containsKey(user)) continue;
            addedMap.put(user, true);
            this.addItemAndViewType(user, INVITED_FLAG);
        }
        // Contacts are not checked against the map and are always added.
        for (final Contact contact : invite.realmGet$contactsInvited()) {
            this.addItemAndViewType(contact, INVITED_FLAG);
        }

        if (invite.realmGet$usersNextTime().size() > 0) {
            this.addItemAndViewType("Next Time", HEADER_FLAG);
        }
        for (final User user : invite.realmGet$usersNextTime()) {
            if (addedMap.containsKey(user)) continue;
            addedMap.put(user, true);
            this.addItemAndViewType(user, NEXT_TIME_FLAG);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public void closePressed() {

    }
}
