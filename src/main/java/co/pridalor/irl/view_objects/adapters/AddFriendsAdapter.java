/*
 * Shows a list that mixes section-header strings, User rows and Contact rows, and filters it live
 * from a SearchView. setData records each object with a view type chosen by its class, in both the
 * shown and the original lists of the base adapter. A non-blank query rebuilds only the shown list
 * from the originals through filter, while a blank query or closing the search restores the
 * originals. onCreateViewHolder and onBindViewHolder then pick the layout and binder from the
 * recorded view type, so each position's type and object always come from the same index.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.ViewHolders;

import java.util.ArrayList;

public class AddFriendsAdapter extends BaseRecyclerViewAdapter {

    public ArrayList<Object> addFriendsArray = new ArrayList<>();

    /**
     * Distinct view-type ids. Only their difference matters, since they select both the layout in
     * onCreateViewHolder and the binder in onBindViewHolder.
     */
    private static final int PEOPLE_HEADER = 7;
    private static final int USER = 8;
    private static final int CONTACT = 9;

    public AddFriendsAdapter(BaseActivity activity, SearchView searchView) {
        super();
        this.activity = activity;
        setSearchView(searchView);
        // Submit and every keystroke follow the same rule: text that is empty after trimming, such
        // as "   ", restores the full list instead of filtering. Returning false lets the
        // SearchView keep its default handling.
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
    }

    @Override
    public void closePressed() {
        // resetToOriginalData swaps in new lists, so the RecyclerView must be notified afterwards
        // to redraw every row.
        resetToOriginalData();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        // The view type and the object are read at the same index of parallel lists, so the casts
        // below hold only as long as each object was classified by its class when it was added.
        Object object = getItem(position);

        switch (viewType) {
            case PEOPLE_HEADER:
                ((ViewHolders.Header)viewHolder).setText((String)object);
                break;
            case USER:
                ((ViewHolders.Person)viewHolder).setUserWithReasonAndAction(activity, (User)object);
                break;
            case CONTACT:
                ((ViewHolders.Person)viewHolder).setContactWithReasonAndAction(activity, (Contact)object);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PEOPLE_HEADER:
                View peopleHeaderView = activity.getLayoutInflater().inflate(R.layout.cell_people_header, parent, false);
                return new ViewHolders.Header(peopleHeaderView);
            case USER:
                View userView = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
                return new ViewHolders.Person(userView);
            case CONTACT:
                View contactView = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
                return new ViewHolders.Person(contactView);
            default:
                // The fallback builds a person cell; setData, setSearchData and filter only ever
                // record the three types above.
                View view = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
                return new ViewHolders.Person(view);
        }
    }

    /**
     * Rebuilds both the shown and the original lists. Any object that is neither a String nor a
     * User is recorded as CONTACT, so onBindViewHolder will cast it to Contact.
     */
    public void setData(ArrayList<Object> objects) {
        clearData();
        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);
            if (object instanceof String) {
                addItemAndViewType(object, PEOPLE_HEADER);
            } else {
                if (object instanceof User) {
                    addItemAndViewType(object, USER);
                } else {
                    addItemAndViewType(object, CONTACT);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the shown list and leaves the originals untouched, so closing the search
     * brings back what setData last supplied.
     */
    public void setSearchData(ArrayList<Object> objects) {
        clearSearchData();
        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);
            if (object instanceof String) {
                addItemAndViewTypeForSearch(object, PEOPLE_HEADER);
            } else {
                if (object instanceof User) {
                    addItemAndViewTypeForSearch(object, USER);
                } else {
                    addItemAndViewTypeForSearch(object, CONTACT);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the originals in order and keeps only matching people. Header strings are always
     * skipped, so a query such as "an" yields a flat list of matching User and Contact rows with
     * no section titles. The query is lower-cased before each match test.
     */
    private void filter(String text) {
        clearSearchData();
        for (int i = 0; i < getItemsOriginal().size();i++) {
            Object object = getItemsOriginal().get(i);
            if (!(object instanceof String)) {
                if (object instanceof User) {
                    User user = (User)object;
                    if (user.searchMatches(text.toLowerCase())) {
                        addItemAndViewTypeForSearch(object, object instanceof User ? USER : CONTACT);
                    }
                } else {
                    Contact contact = (Contact)object;
                    if (contact.searchMatches(text.toLowerCase())) {
                        addItemAndViewTypeForSearch(
                                object,
                                object instanceof User ? USER : CONTACT
                        );
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
