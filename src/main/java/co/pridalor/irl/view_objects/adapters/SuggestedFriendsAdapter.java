/*
 * Shows suggested people as carousel cards, mixing app Users and phone Contacts, and lets the user
 * open a User's profile or dismiss any card. setData keeps a reference to the given list in
 * suggestedFriends and turns each entry into a row, dropping Users who are already the current
 * user's friends. Dismissing a card removes it from the displayed rows at once, rebuilds the rows
 * from the shortened list through setData 150 ms later, and asks the server to ignore that person
 * without acting on the reply. Every tap passes through Helper.disableDoubleClicking, and all
 * cards share mLastClickTime.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.ViewHolders;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class SuggestedFriendsAdapter extends BaseRecyclerViewAdapter {
    /**
     * View-type codes for the two kinds of card; onCreateViewHolder inflates the same layout for
     * both, and the bind chooses by instanceof, not by code.
     */
    private static final int CONTACT = 1;
    private static final int USER = 0;

    /**
     * The list last given to setData, held by reference; dismissing a card also removes the entry
     * at that card's position from it.
     */
    private ArrayList<Object> suggestedFriends;


    /**
     * Shared by every card's listeners, since each tap stores the helper's return value here.
     */
    private long mLastClickTime = 0;

    public SuggestedFriendsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<Object> suggestedFriendsOrContacts) {
        this.suggestedFriends = suggestedFriendsOrContacts;

        clearData();
        // Contacts are always kept; only Users are checked against the friend list from
        // CurrentUser.get(). Example: [userA (already a friend), contactB, userC] yields the rows
        // contactB, userC.
        for (Object friendOrContact: suggestedFriendsOrContacts) {
            if (friendOrContact instanceof User) {
                // skip users who are already friends
                if (!CurrentUser.get().getFriends().contains(friendOrContact)) {
                    addItemAndViewType(friendOrContact, USER);
                }
            } else {
                addItemAndViewType(friendOrContact, CONTACT);

            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolders.Person onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.cell_friend_carousel, viewGroup, false);
        return new ViewHolders.Person(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Object friendOrContact = getItem(position);


        // Every holder is a Person, since onCreateViewHolder builds only that type.
        final ViewHolders.Person viewHolder = (ViewHolders.Person)holder;
        if (friendOrContact instanceof User) {
            final User user = (User) friendOrContact;

            viewHolder.setUser(activity, user);
            viewHolder.relativeLayoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens only if the tap gets through the double-click guard.
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            activity.goToProfile(user);
                        }
                    });
                }
            });
            viewHolder.relativeLayoutClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            // The position was captured when the card was bound. The shown rows
                            // lose the card at once, as notifyItemRemoved tells the list, which
                            // animates the removal but doesn't rebind other cards. Their captured
                            // positions are only refreshed when setData runs after the 150 ms
                            // delay.
                            final ArrayList<Object> itemsLessThisFriendOrContact = new ArrayList<>(getItemsOriginal());
                            itemsLessThisFriendOrContact.remove(position);
                            suggestedFriends.remove(position);
                            clearSearchData();
                            for (Object item : itemsLessThisFriendOrContact) {
                                addItemAndViewTypeForSearch(item, item instanceof User ? USER : CONTACT);
                            }
                            // Tells the list that one row left at the captured position, so only
                            // that removal is animated instead of redrawing every card.
                            notifyItemRemoved(position);

                            // After 150 ms setData rebuilds the rows from the shortened copy,
                            // which re-applies the friend filter and rebinds cards with fresh
                            // positions.
                            new DelayedExecuter(new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    setData(itemsLessThisFriendOrContact);
                                }
                            }).executeDelayed(150);

                            // The server is told to ignore this user by id; the callbacks are
                            // empty, so the card stays removed locally whether the request
                            // succeeds or fails.
                            RequestParams params = new RequestParams();
                            params.put("user_id", user.getId());

                            AsyncHttpInterface asyncHttpInterface = new AsyncHttpInterface() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                }

                                @Override
                                public void onError(String error) {
                                }
                            };
                            IrlApi api = new IrlApi(activity);
                            api.postIgnoreFriend(asyncHttpInterface, params);
                        }
                    });
                }
            });
        } else {
            // Contact cards have no action on the content itself; only their close button
            // responds.
            final Contact contact  = (Contact)friendOrContact;
            viewHolder.setContactWithReasonAndAction(activity, contact);
            viewHolder.relativeLayoutContent.setOnClickListener(null);

            viewHolder.relativeLayoutClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            // The same dismissal as for a User card, using this card's captured
                            // position.
                            final ArrayList<Object> itemsLessThisFriendOrContact = new ArrayList<>(getItemsOriginal());
                            itemsLessThisFriendOrContact.remove(position);
                            suggestedFriends.remove(position);
                            clearSearchData();
                            for (Object item : itemsLessThisFriendOrContact) {
                                addItemAndViewTypeForSearch(item, item instanceof User ? USER : CONTACT);
                            }
                            notifyItemRemoved(position);
                            new DelayedExecuter(new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    setData(itemsLessThisFriendOrContact);
                                }
                            }).executeDelayed(150);

                            // Contacts are ignored by phone number rather than by id, and again
                            // the reply is not used.
                            RequestParams params = new RequestParams();
                            params.add("phone", contact.getPhone());

                            AsyncHttpInterface asyncHttpInterface = new AsyncHttpInterface() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                }

                                @Override
                                public void onError(String error) {
                                }
                            };
                            IrlApi api = new IrlApi(activity);
                            api.postIgnoreContact(asyncHttpInterface, params);
                        }
                    });
                }
            });
        }


        // Set on each bind for both kinds of card, from a size of 8 dp converted to pixels for
        // this device, white, the value 1 and the gs80 color.
        viewHolder.relativeLayoutContent.setBackground(Helper.createGradientDrawable(DeviceHelper.getDp(8, activity), activity.getResources().getColor(R.color.white), 1, activity.getResources().getColor(R.color.gs80)));
    }

    /**
     * Does nothing; no search view is wired to this adapter.
     */
    @Override
    public void closePressed() {

    }
}
