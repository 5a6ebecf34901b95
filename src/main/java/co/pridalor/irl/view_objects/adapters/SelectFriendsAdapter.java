/*
 * Backs a picker list where the user ticks people. The list is built from a mixed list of String
 * section headers and User or Contact rows, plus a trailing prompt row asking for contacts access
 * when it hasn't been granted. Ticked people live in mSelectedPeople, apart from the rows, so a
 * tick survives filtering and holder reuse: every bind reads the check mark back from that set.
 * The attached SearchView calls filter for non-blank text and closePressed for blank text. Each
 * tap toggles the set and then runs tappedSomeoneCodeBlock, so the host can react, for example by
 * reading getSelectedPeople.
 */
package co.pridalor.irl.view_objects.adapters;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ComponentProfilePicture;
import co.pridalor.irl.view_objects.ViewHolders;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectFriendsAdapter extends BaseRecyclerViewAdapter {
    /**
     * View-type codes passed to addItemAndViewType and compared in onCreateViewHolder and
     * onBindViewHolder; any code other than 1 or 2 is inflated as a header.
     */
    private static int HEADER_FLAG = 0;
    private static int USER_OR_CONTACT_FLAG = 1;
    private static int ALLOW_CONTACTS = 2;
    /**
     * Run with an empty string after each tap, once the set and the check mark are updated; the
     * tap calls it without a null check, so it must be set.
     */
    public CodeBlock tappedSomeoneCodeBlock;
    /**
     * A HashSet, so a person appears once however often they are tapped, and its iteration order
     * is not defined.
     */
    private Set<RealmObject> mSelectedPeople = new HashSet<>();

    public SelectFriendsAdapter(BaseActivity activity, User selectedUser, SearchView searchViewSelectFriends, CodeBlock tappedSomeoneCodeBlock) {
        this.activity = activity;
        setSearchView(searchViewSelectFriends);
        // Both callbacks return false, so the SearchView still does its default handling; text
        // that is empty or only spaces brings back the full list through closePressed.
        getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.trim().length() > 0) {
                    filter(query);
                } else {
                    closePressed();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.trim().length() > 0) {
                    filter(newText);
                } else {
                    closePressed();
                }
                return false;
            }
        });

        this.tappedSomeoneCodeBlock = tappedSomeoneCodeBlock;
        // With a null selectedUser nothing starts ticked; otherwise that user shows checked as
        // soon as its row is bound.
        if(selectedUser != null) { mSelectedPeople.add(selectedUser); }
    }

    /**
     * Rebuilds every row in the given order: a String becomes a header and anything else a person
     * row, which must be a User or Contact because onBindViewHolder casts it. Example: ["Friends",
     * userA, "Contacts", contactB] gives header, person, header, person, then the prompt row if
     * contacts are not granted.
     */
    public void setData(ArrayList<Object> usersOrContacts) {
        clearData();
        for (int i = 0; i < usersOrContacts.size(); i++) {
            Object userOrContactOrHeader = usersOrContacts.get(i);
            if(userOrContactOrHeader instanceof String) {
                addItemAndViewType(userOrContactOrHeader, HEADER_FLAG);
            }
            else {
                addItemAndViewType(userOrContactOrHeader, USER_OR_CONTACT_FLAG);
            }
        }
        // The bare Object only fills the slot, and the prompt row reads nothing from it. Access is
        // checked only here, so the row stays until setData runs again, even after access is
        // granted.
        if(! CurrentUser.hasGrantedContacts(activity)) {
            addItemAndViewType(new Object(), ALLOW_CONTACTS);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == USER_OR_CONTACT_FLAG) {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_user_or_contact_selection, parent, false);
            return new ViewHolder(v);
        }
        else if(viewType == ALLOW_CONTACTS) {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_sync_contacts, parent, false);
            return new ViewHolders.GrantContactsViewHolder(v);
        }
        else {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_select_friends_header, parent, false);
            return new HeaderViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int flag = getItemViewType(position);
        final Object item = getItem(position);
        if(flag == USER_OR_CONTACT_FLAG) {
            final RealmObject realmObject = (RealmObject) item; // This is for setting the person picture
            final ViewHolder userOrContactHolder = (ViewHolder)holder;

            // The listener captures this row's object, not its position, so the toggle hits the
            // right person; a reused holder gets a new listener on its next bind.
            userOrContactHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedPeople.contains(realmObject)) {
                        mSelectedPeople.remove(realmObject);

                        userOrContactHolder.setCheckMark(false);
                    } else {
                        mSelectedPeople.add(realmObject);

                        userOrContactHolder.setCheckMark(true);
                    }
                    tappedSomeoneCodeBlock.run("");
                }
            });

            // Anything that is not a User is cast to Contact.
            if (realmObject instanceof User) {
                User user = (User)item;
                userOrContactHolder.textViewName.setText(user.getFirstNameLastName());
            } else {
                Contact contact = (Contact)item;
                userOrContactHolder.textViewName.setText(contact.getFirstNameLastName());
            }
            userOrContactHolder.textViewName.setTextColor(activity.getResources().getColor(R.color.black));
            userOrContactHolder.relativeLayoutComponentProfile.setPerson(realmObject);

            // Set on every bind because a reused holder still shows the previous row's check mark.
            userOrContactHolder.setCheckMark(mSelectedPeople.contains(realmObject));
        }
        else if(flag == ALLOW_CONTACTS) {
            ViewHolders.GrantContactsViewHolder grantContactViewHolder = (ViewHolders.GrantContactsViewHolder)holder;

            grantContactViewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time because access may have been granted since the row
                    // was added. Request code 13 comes back to the activity's permission result
                    // callback; if access already exists, the phone's contacts are synced instead
                    // and a toast says so.
                    if(! CurrentUser.hasGrantedContacts(activity)) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 13);
                    }
                    else {
                        ContactBookParser.syncContactsInPhone(activity, true);
                        Helper.toast(activity, "Permission already granted", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
        else {
            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            headerHolder.textViewHeader.setText((String)item);
        }
    }

    /**
     * Matching uses the lower-cased query. Headers and the contacts prompt never appear in search
     * results.
     */
    private void filter(String text) {
        // Each call rebuilds the results from the full original list rather than narrowing the
        // current results, so deleting characters widens the match again. A User is added only if
        // getItems() does not already hold it, while a Contact is added on every match.
        clearSearchData();
        for(int i=0; i<getItemsOriginal().size(); i++){
            final Object item = getItemsOriginal().get(i);
            if(item instanceof String) { continue; }
            if(item instanceof User) {
                User user = (User)item;
                if (user.searchMatches(text.toLowerCase())) {
                    if (! getItems().contains(item)) { addItemAndViewTypeForSearch(item, USER_OR_CONTACT_FLAG); }
                }
            }
            else if(item instanceof Contact) {
                final Contact contact = (Contact)item;
                if (contact.searchMatches(text.toLowerCase())) {
                    addItemAndViewTypeForSearch(item, USER_OR_CONTACT_FLAG);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list, so a caller can change it without touching the selection; its order
     * follows the HashSet, not the rows.
     */
    public ArrayList<RealmObject> getSelectedPeople() {
        ArrayList<RealmObject> selectedPeopleArray = new ArrayList<>();
        selectedPeopleArray.addAll(mSelectedPeople);
        return selectedPeopleArray;
    }

    @Override
    public void closePressed() {
        // Shows the full list again; the selection set is left as it is.
        resetToOriginalData();
        notifyDataSetChanged();
    }

    /*======== View Holders ==========*/
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        BaseTextView textViewHeader;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            textViewHeader = (BaseTextView)itemView.findViewById(R.id.textViewHeader);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView imageViewRadioDeSelected;
        ImageView imageViewRadioSelected;
        ComponentProfilePicture relativeLayoutComponentProfile;
        BaseTextView textViewName;

        private ViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.container);
            imageViewRadioSelected = (ImageView)view.findViewById(R.id.imageViewRadioSelected);
            imageViewRadioDeSelected = (ImageView)view.findViewById(R.id.imageViewRadioDeSelected);
            relativeLayoutComponentProfile = (ComponentProfilePicture)view.findViewById(R.id.relativeLayoutComponentProfile);
            textViewName = (BaseTextView)view.findViewById(R.id.textViewName);
        }

        /**
         * Exactly one of the two radio images is visible, and INVISIBLE rather than GONE keeps
         * both taking up their layout space.
         */
        public void setCheckMark(boolean checkMarkShouldBeSelected) {
            if(checkMarkShouldBeSelected) {
                imageViewRadioDeSelected.setVisibility(View.INVISIBLE);
                imageViewRadioSelected.setVisibility(View.VISIBLE);
            }
            else {
                imageViewRadioDeSelected.setVisibility(View.VISIBLE);
                imageViewRadioSelected.setVisibility(View.INVISIBLE);
            }
        }
    }
}
