/*
 * Stores one event invite in Realm, fills it from server JSON, and runs the current user's actions
 * on it. createOrUpdateWithValue turns an API object into a stored Invite and rebuilds its people
 * lists. Badge strings of the form key:count are read back into feed text. Each action (hide,
 * join, next time, opt out, delete) first changes the local record inside a write transaction
 * opened through RealmHelper and commits it, and only then posts to IrlApi, so the screen changes
 * before the server answers. The CurrentUser invite lists and the default Realm are shared by
 * every action, and the popup menus route menu titles to these same methods.
 */
package co.pridalor.irl.models.realm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.modules.IrlApiDataSync;
import co.pridalor.irl.network.FirebaseApi;
import co.pridalor.irl.network.IrlApi;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.loopj.android.http.RequestParams;

import io.realm.InviteRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Realm model whose primary key is id. Most action methods change managed fields, so they open a
 * write transaction on the default Realm before their first setter and commit it before any
 * network call.
 */
public class Invite extends RealmObject implements InviteRealmProxyInterface {
    /**
     * Possible values of the type field, which createOrUpdateWithValue copies from the JSON "type"
     * integer.
     */
    public abstract static class TYPE {
        public static int CLOSED = 0;
        public static int FRIENDS_CAN_INVITE_FRIENDS = 1;
    }

    /**
     * Badge keys. Each stored badge string starts with one of these keys followed by a colon.
     * getBadgesText counts CHAT on its own and adds all the other keys together.
     */
    public abstract static class BADGE_TYPE {
        public static final String DATE = "date";
        public static final String LOCATION = "location";
        public static final String POLL_CREATED = "poll_created";
        public static final String POLL_VOTED = "poll_voted";
        public static final String POLL_EDITED = "poll_edited";
        public static final String SHARED_LOCATION = "shared_location";
        public static final String TIME = "time";
        public static final String CHAT = "chat";
    }

    /**
     * Possible values of recurringType. getPopupMenu shows recurring options for any value above
     * 0. optOut and getPopupMenu treat any value that is neither DAILY nor WEEKLY as monthly.
     */
    public abstract static class RECURRING_TYPE {
        public static int NONE = 0;
        public static int DAILY = 1;
        public static int WEEKLY = 2;
        public static int MONTHLY = 3;
    }

    /**
     * Builds a new list on every call. setAllBadges uses it as a whitelist, so badge keys that are
     * not listed here are dropped when the server data is stored.
     */
    public static ArrayList<String> getAcceptedBadges() {
        ArrayList<String> types = new ArrayList<String>();

        types.add(BADGE_TYPE.DATE);
        types.add(BADGE_TYPE.LOCATION);
        types.add(BADGE_TYPE.POLL_CREATED);
        types.add(BADGE_TYPE.POLL_VOTED);
        types.add(BADGE_TYPE.POLL_EDITED);
        types.add(BADGE_TYPE.SHARED_LOCATION);
        types.add(BADGE_TYPE.TIME);
        types.add(BADGE_TYPE.CHAT);

        return types;
    }

    /**
     * createOrUpdateWithValue looks up stored invites by this key, and every request below sends
     * it as "invite_id".
     */
    @PrimaryKey
    public int id;
    /**
     * Set at once by optOut and optIn, before the server answers. It is reset if the dialog is
     * cancelled or the request fails, and getPopupMenu reads it to choose between the opt-in and
     * opt-out options.
     */
    public boolean didOptOutRecurring;
    /**
     * Holds one of the RECURRING_TYPE values. It is used for the opt-out dialog wording and for
     * the menu labels.
     */
    public int recurringType;
    public String inviteImageURL;
    public String cardCircleImageUrl;
    public String title;
    public String urlKey;
    public int type;
    public boolean hasActivity;
    public boolean hasDateRange;
    /**
     * The raw "start_date" text from the server. getFormattedStartTime parses it again as UTC,
     * without using the date field.
     */
    public String serverDateString;
    /**
     * Filled from the JSON "date" key, not from "start_date". It is the source of endDate.
     */
    public String serverEndDateString;
    /**
     * A null date means the server sent DateHelper.SOON_DB_DATE. The feed and pill methods show
     * this as "Soon".
     */
    public Date date;
    public Date endDate;
    public Date lastSynced;
    public Date lastOpened;
    /**
     * When true, createOrUpdateWithValue fills time from date using the human-readable time
     * format.
     */
    public boolean startTimeSet;
    /**
     * Set to true locally only after the server confirms a delete. deleteUnneededData queries this
     * field by the name "isDeleted" and removes the flagged rows.
     */
    public boolean isDeleted;
    /**
     * Read by existsSomeActivity. An invite that has never been tapped still counts as having
     * activity, even when it has no badges.
     */
    public boolean didTapInvite;
    public boolean didTapNextTime;
    public boolean isHidden;
    public String time;
    public String locationName;
    public String locationAddress;
    public double locationLongitude;
    public double locationLatitude;
    public String color;

    public String animatedImageFilePath;
    /**
     * This field has a getter and a setter here, but nothing in this class sets it.
     */
    public int unseenNotifs;
    public boolean currentUserIsSharingLocation;
    public boolean isUserAttending;
    public boolean isNewInvite;
    /**
     * Takes the values 0 to 3 from the past-invite popup: everyone, participants, only me, and
     * hidden from the timeline.
     */
    public int profileVisibility;
    public boolean isMuted;

    public User user;
    public User inviter;
    public SuggestedInvite suggestedInvite;
    public Gradient gradient;

    /**
     * Each entry is a key and a count joined by a colon, for example "chat:3". setAllBadges writes
     * them, and the badge readers split each entry at its first colon.
     */
    public RealmList<String> badges;
    public RealmList<Chat> chatMessages;

    /**
     * addUserAttending keeps a rule across these lists: a user who is attending is removed from
     * usersInvited and usersNextTime.
     */
    public RealmList<User> usersInvited;
    public RealmList<Contact> contactsInvited;
    public RealmList<User> usersNextTime;
    public RealmList<User> usersInvitedByCurrentUser;
    public RealmList<User> usersAttending;
    public RealmList<User> usersSharingLocation;
    public boolean isDefault;
    public RealmList<Poll> polls;

    /**
     * Returns the key part of each badge, which is the text before the first colon. For example,
     * "poll_voted:2" gives "poll_voted". Duplicates are kept, and the order follows the badges
     * list. Each entry must contain a colon, which setAllBadges always writes.
     */
    public ArrayList<String> getBadgesKeySet() {

        ArrayList<String> keySet = new ArrayList<String>();

        for (String badge : badges) {
            keySet.add(badge.substring(0,badge.indexOf(":")));
        }

        return keySet;
    }

    /**
     * Returns the count of the first badge whose key matches, parsed from the text after the
     * colon. For example, "chat:3" with key "chat" gives 3. If no key matches, it returns 0.
     */
    public int getBadgeValue(String key) {
        for (String badge : badges) {
            if (badge.substring(0,badge.indexOf(":")).equals(key)) {
                return Integer.parseInt(badge.substring(badge.indexOf(":") + 1)) ;
            }
        }
        return 0;
    }

    /**
     * Turns badge counts into a single feed line. For example, ["chat:2"] gives "2 new chats",
     * ["date:1"] gives "Date updated!", and ["date:2"] or ["date:1","chat:1"] both give "Details
     * updated!". If no badge has a positive count, it returns "".
     */
    public String getBadgesText() {
        List<String> badgeKeys = getBadgesKeySet();
        String onlyBadgeKey = "";
        int otherBadgeCount = 0;
        int chatCount = 0;
        int actualBadgesCount = 0;

        for(String key : badgeKeys) {
            int val = getBadgeValue(key);
            // onlyBadgeKey ends up holding the last key with a positive count. It is only used
            // when exactly one kind of non-chat badge is positive.
            if (val > 0) {
                actualBadgesCount++;
                onlyBadgeKey = key;
            }
            if (key.equals(BADGE_TYPE.CHAT)) {
                chatCount += val;
            } else {
                otherBadgeCount += val;
            }
        }

        if (actualBadgesCount == 0) {
            return "";
        }

        // More than one non-chat update, or chat together with any other kind of update, is shown
        // as a single generic message.
        if (otherBadgeCount > 1 || (actualBadgesCount > 1 && chatCount > 0 && otherBadgeCount > 0)) {
            return "Details updated!";
        }

        // At this point chat is the only kind of update, so the count is shown with a plural "s"
        // unless it is exactly 1.
        if (chatCount > 0) {
            return chatCount + " new chat" + (chatCount == 1 ? "" :"s");
        }

        // Only one non-chat key with a positive value is left here. CHAT needs no case because the
        // chat branch above has already returned.
        switch(onlyBadgeKey) {
            case BADGE_TYPE.TIME:
                return "Time updated!";

            case BADGE_TYPE.DATE:
                return "Date updated!";

            case BADGE_TYPE.LOCATION:
                return "Location updated!";

            case BADGE_TYPE.POLL_CREATED:
                return "Poll created!";

            case BADGE_TYPE.POLL_EDITED:
                return "Poll updated!";

            case BADGE_TYPE.POLL_VOTED:
                return "Polls voted!";

            case BADGE_TYPE.SHARED_LOCATION:
                return "Live locations shared!";

            default:
                return "";
        }

    }

    /**
     * removeBadge calls this to skip its transaction and network call when there are no badges and
     * the invite has already been tapped.
     */
    public boolean existsSomeActivity() {
        return this.badges.size() > 0 || !this.didTapInvite;
    }

    /**
     * Creates empty lists so that a new instance that Realm does not manage, like the one built in
     * createOrUpdateWithValue, can be filled before it is inserted.
     */
    public Invite() {
        this.badges = new RealmList<>();
        this.chatMessages = new RealmList<>();

        this.usersInvited = new RealmList<>();
        this.contactsInvited = new RealmList<>();
        this.usersNextTime= new RealmList<>();
        this.usersInvitedByCurrentUser = new RealmList<>();
        this.usersAttending = new RealmList<>();
        this.usersSharingLocation = new RealmList<>();
        this.polls = new RealmList<>();
    }

    /**
     * Gathers the creator, the attendees and the invited users without duplicates, by keying a map
     * on the string form of each id, and then removes the current user. The creator must not be
     * null. The result order comes from the HashMap and is not fixed.
     */
    public ArrayList<RealmObject> getUsersToPredict() {
        HashMap<String, RealmObject> predictListMap = new HashMap<String, RealmObject>();

        //Logic for getting Users predicted
        predictListMap.put(Integer.toString(this.getUser().getId()), this.getUser());

        for (User user : this.getUsersAttending()) {
            predictListMap.put(Integer.toString(user.getId()), user);
        }
        for (User user : this.getUsersInvited()) {
            predictListMap.put(Integer.toString(user.getId()), user);
        }

        predictListMap.remove(Integer.toString(CurrentUser.get().getId()));
        return  new ArrayList<RealmObject>(predictListMap.values());
    }

    /**
     * Copies one API invite object into Realm and returns it. The caller must hold an open write
     * transaction, because insertOrUpdate and the setters on an already stored invite both need
     * one. Parsing stops at the first missing key or bad value.
     */
    public static Invite createOrUpdateWithValue (Realm realm, JSONObject rawInvite) {
        Invite invite = new Invite();
        try {
            invite.setId(rawInvite.getInt("id"));

            // When the id is already stored, the managed record is changed in place. Fields not
            // read from this JSON, such as badges, chats, polls and isHidden, keep their current
            // values.
            Invite storedInvite = realm.where(Invite.class).equalTo("id", invite.getId()).findFirst();

            if (storedInvite != null) {
                invite = storedInvite;
            }

            // Clears the deleted flag first. If parsing fails before is_deleted is read further
            // down, the stored record is left not deleted.
            invite.setDeleted(false);

            invite.setRecurringType(rawInvite.getInt("recurring_type"));
            invite.setServerDateString(rawInvite.getString("start_date"));

            // The server's "soon" value becomes a null date, which getDateStringForFeed and
            // getPillDate show as "Soon".
            if (rawInvite.getString("start_date").equals(DateHelper.SOON_DB_DATE)) {
                invite.setDate(null);
            } else {
                invite.setDate(DateHelper.getLocalDateFromString(rawInvite.getString("start_date")));
            }

            // The end date is read from the "date" key, while the start date above comes from
            // "start_date".
            invite.setServerEndDateString(rawInvite.getString("date"));
            if (rawInvite.getString("date").equals(DateHelper.SOON_DB_DATE)) {
                invite.setEndDate(null);
            } else {
                invite.setEndDate(DateHelper.getLocalDateFromString(rawInvite.getString("date")));
            }

            // "pivot" holds the fields for this user and invite, such as last opened, taps,
            // visibility and opt-out. If it is missing, the catch below ends parsing here.
            Date lastOpened = DateHelper.getLocalDateFromString(rawInvite.getJSONObject("pivot").getString("last_opened_at"));
            invite.setLastOpened(lastOpened);

            invite.setTitle(rawInvite.getString("title"));
            invite.setUrlKey(rawInvite.getString("key"));
            invite.setType(rawInvite.getInt("type"));
            invite.setDeleted(IrlApiDataSync.getBoolean(rawInvite.get("is_deleted")));
            invite.setStartTimeSet(IrlApiDataSync.getBoolean(rawInvite.get("start_time_set")));
            invite.setDefault(IrlApiDataSync.getBoolean(rawInvite.get("is_default")));
            invite.setDidTapInvite(IrlApiDataSync.getBoolean(rawInvite.getJSONObject("pivot").get("did_tap_invite")));
            invite.setDidTapNextTime(IrlApiDataSync.getBoolean(rawInvite.getJSONObject("pivot").get("did_tap_next_time")));

            // This runs after setDate, so the time text is taken from the start date that was just
            // parsed.
            if (invite.getStartTimeSet()) {
                invite.setTime(DateHelper.getStringFromDateWithFormat(invite.getDate(), DateHelper.HUMAN_READABLE_TIME()));
            }

            // The location is replaced only when a name or an address is present and not empty.
            // Once inside, all four keys are read with strict getters, so a missing latitude or
            // longitude ends parsing. If both are empty, the previously stored location stays.
            if ((rawInvite.has("location_name") && !Helper.isEmpty(rawInvite.get("location_name"))) || (rawInvite.has("address") && !Helper.isEmpty(rawInvite.get("address")))) {
                invite.setLocationName(rawInvite.getString("location_name"));
                invite.setLocationAddress(rawInvite.getString("address"));
                invite.setLocationLatitude(rawInvite.getDouble("latitude"));
                invite.setLocationLongitude(rawInvite.getDouble("longitude"));
            }

            if (rawInvite.getJSONObject("pivot").has("profile_visibility")) {
                invite.setProfileVisibility(rawInvite.getJSONObject("pivot").getInt("profile_visibility"));
            }

           if (rawInvite.has("creator")) {
               invite.setUser(User.createOrUpdateWithValue(realm, rawInvite.getJSONObject("creator")));
           }

            if (rawInvite.has("inviter") && !Helper.isEmpty(rawInvite.get("inviter"))) {
                invite.setInviter(User.createOrUpdateWithValue(realm,rawInvite.getJSONObject("inviter")));
            }

            if (rawInvite.has("has_date_range")) {
                invite.setHasDateRange(IrlApiDataSync.getBoolean(rawInvite.get("has_date_range")));
            }

            // An empty or missing opt-out value counts as not opted out.
            if (!Helper.isEmpty(rawInvite.getJSONObject("pivot").get("did_opt_out_of_recurring"))) {
                invite.setDidOptOutRecurring(IrlApiDataSync.getBoolean(rawInvite.getJSONObject("pivot").get("did_opt_out_of_recurring")));
            } else {
                invite.setDidOptOutRecurring(false);
            }


            // The people lists are rebuilt from scratch on every sync, so anyone no longer sent by
            // the server disappears. usersNextTime is not cleared here.
            invite.getUsersAttending().clear();
            invite.getUsersInvited().clear();
            invite.getContactsInvited().clear();
            // The creator is always counted as attending. If the creator also appears in
            // usersInvited, addUserAttending's rule still applies.
            invite.addUserAttending(invite.getUser());

            // Both arrays must be present. If only one is sent, the attending list holds just the
            // creator and isUserAttending keeps its previous value.
            if (rawInvite.has("users_invited") && rawInvite.has("users_attending")) {
                JSONArray usersInvited = rawInvite.getJSONArray("users_invited");
                JSONArray usersAttending = rawInvite.getJSONArray("users_attending");

                for (int i=0; i< usersInvited.length(); i++) {
                    JSONObject jsonUserInvited = usersInvited.getJSONObject(i);
                    // Guests who have not signed up are stored as Contacts and kept only when they
                    // have a first name. Guests who have signed up are stored as Users.
                    if (!IrlApiDataSync.getBoolean(jsonUserInvited.get("signed_up"))) {
                        Contact contact = Contact.createOrUpdateWithValue(realm, jsonUserInvited);
                        if (!Helper.isEmpty(contact.firstName)) {
                            invite.addContactInvited(contact);
                        }
                    } else {
                        invite.addUserInvited(User.createOrUpdateWithValue(realm, jsonUserInvited));
                    }
                }

                // Reset to false first, so the flag is true only if the current user appears in
                // this sync's attending array.
                invite.setUserAttending(false);

                for (int i=0; i<usersAttending.length(); i++) {
                    User user = User.createOrUpdateWithValue(realm, usersAttending.getJSONObject(i));
                    invite.addUserAttending(user);

                    if (user.isCurrentUser()) {
                        invite.setUserAttending(true);
                    }

                }

            }

            // An invite counts as new until the current user either attends it or taps next time.
            if (invite.isUserAttending() || invite.getDidTapNextTime()) {
                invite.setNewInvite(false);
            } else {
                invite.setNewInvite(true);
            }

            // The suggested invite's image also becomes this invite's image URL.
            if (rawInvite.has("suggested_invite") && !Helper.isEmpty(rawInvite.get("suggested_invite"))) {
                SuggestedInvite suggestedInvite = SuggestedInvite.createOrUpdateWithValue(realm, rawInvite.getJSONObject("suggested_invite"));
                invite.setSuggestedInvite(suggestedInvite);
                invite.setInviteImageURL(suggestedInvite.imageURL);
            }

            if (rawInvite.has("gradient") && !Helper.isEmpty(rawInvite.get("gradient"))) {
                invite.setGradient(Gradient.createOrUpdateWithValue(realm, rawInvite.getJSONObject("gradient")));
            }
        } catch (Exception e) {
                e.printStackTrace();
        }

        // Writes the invite by primary key. For a new id the returned object is the standalone
        // instance, because insertOrUpdate does not return a managed copy. For an existing id it
        // is the managed record.
        realm.insertOrUpdate(invite);

        return invite;

    }

    /**
     * Removes every invite whose isDeleted flag is set, along with its row. It needs an open write
     * transaction.
     */
    public static void deleteUnneededData(Realm realm, CurrentUser currentUser) {
        //delete deleted invites
        RealmResults<Invite> deletedInvites = realm.where(Invite.class)
                .equalTo("isDeleted", true)
                .findAll();

        deletedInvites.deleteAllFromRealm();
    }

    /**
     * Replaces all badges with entries built from a map shaped like {"chat": {"value": 3L}}, which
     * becomes "chat:3". A key is kept only if it is accepted and its value is a HashMap. The inner
     * "value" is cast to Long.
     */
    public void setAllBadges(HashMap<String, Object> badges) {
        this.getBadges().clear();
        for (String key : badges.keySet()) {
            if (this.getAcceptedBadges().contains(key) && badges.get(key) instanceof HashMap) {

                // The value is cast to Long, so a number stored as any other type raises
                // ClassCastException.
                this.getBadges().add(key + ":" + Long.toString((Long)((HashMap) badges.get(key)).get("value")));
            }
        }

    }

    /**
     * Hides the invite for the current user. The local lists change first and are committed before
     * the request is sent. The response is ignored, so the local state stays hidden whatever the
     * server answers.
     */
    public void hide(final Activity activity) {
        CurrentUser currentUser = CurrentUser.get();

        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);

        // hideLocally changes managed lists, so it must run after the transaction is opened above.
        this.hideLocally(currentUser, activity);

        // Clearing badges here stops a hidden invite from showing update text.
        this.getBadges().clear();
        RealmHelper.commitWriteTransaction(realm);

        RequestParams params = new RequestParams();
        params.put("invite_id", this.getId());
        IrlApi irlApi = new IrlApi(activity);
        irlApi.postHideInvite(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String error) {
            }
        }, params);

    }

    /**
     * Moves this invite from the current user's visible list to the hidden list and marks it
     * hidden. It changes managed data, so both callers, hide and nextTime, call it inside an open
     * transaction.
     */
    private void hideLocally(CurrentUser currentUser, Activity activity) {
        currentUser.getInvites().remove(Invite.this);
        currentUser.getHiddenInvites().add(Invite.this);
        this.setHidden(true);
    }

    /**
     * Reverses hide. It also clears the new flag and the badges, so the restored invite does not
     * show as new or updated.
     */
    public void unHide(Activity activity) {
        final CurrentUser currentUser = CurrentUser.get();

        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        currentUser.getHiddenInvites().remove(Invite.this);
        currentUser.getInvites().add(Invite.this);
        this.setHidden(false);
        this.setNewInvite(false);
        this.getBadges().clear();

        RealmHelper.commitWriteTransaction(realm);

        RequestParams params = new RequestParams();
        params.put("invite_id", this.getId());
        IrlApi irlApi = new IrlApi(activity);
        irlApi.postUnhideInvite(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String error) {
            }
        }, params);

    }


    /**
     * Clears badges locally and tells the server. It does nothing when ignoreDidTapInvite is false
     * and existsSomeActivity finds nothing. When didTapInvite is false the request carries
     * path=invite. When it is true, the request carries did_open=1 and the tap is recorded
     * locally.
     */
    public void removeBadge(boolean ignoreDidTapInvite, final boolean didTapInvite, Activity activity) {
        if (ignoreDidTapInvite || this.existsSomeActivity()) {
            RequestParams params = new RequestParams();
            params.put("invite_id", this.getId());
            Realm realm = Realm.getDefaultInstance();
            RealmHelper.beginWriteTransactionIfNeeded(realm);
            if (!didTapInvite) {
                params.add("path", "invite");
            } else {
                // This branch runs only when didTapInvite is true, so did_open is always sent as
                // 1.
                params.put("did_open", (didTapInvite ? 1 : 0));
            }

            if (didTapInvite) {
                this.setDidTapInvite(true);
            }

            this.getBadges().clear();
            RealmHelper.commitWriteTransaction(realm);

            IrlApi irlApi = new IrlApi(activity);
            irlApi.postRemoveInviteBadges(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(String error) {
                }
            }, params);
        }

    }

    /**
     * Marks the current user as attending before the server is asked. Only after the server
     * accepts is the optional message sent as a chat.
     */
    public void join(final String optionalMessage, final Activity activity) {
        final CurrentUser currentUser = CurrentUser.get();
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);

        this.setUserAttending(true);
        this.setNewInvite(false);
        this.setNewInvite(false);
        // addUserAttending also removes the user from the invited and next-time lists.
        this.addUserAttending(currentUser.getUser());
        RealmHelper.commitWriteTransaction(realm);

        RequestParams params = new RequestParams();
        params.put("invite_id", this.getId());
        IrlApi irlApi = new IrlApi(activity);
        irlApi.postAttending(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!Helper.isEmpty(optionalMessage)) {
                    // The message is sent with isDefault set to true, so sendChat writes it to
                    // Firebase only and skips postChat.
                    Invite.this.sendChat(activity, optionalMessage, "", true, false, false);
                }
            }

            @Override
            public void onError(String error) {
            }
        }, params);
    }

    /**
     * Reverses join locally, removing the current user from attendees, and then posts. The
     * response is ignored.
     */
    public void unJoin(Activity activity) {
        final CurrentUser currentUser = CurrentUser.get();

        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        this.setUserAttending(false);
        this.setNewInvite(false);
        this.getUsersAttending().remove(currentUser.getUser());

        RealmHelper.commitWriteTransaction(realm);

        RequestParams params = new RequestParams();
        params.put("invite_id", this.getId());
        IrlApi irlApi = new IrlApi(activity);
        irlApi.postUnattending(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(String error) {
            }
        }, params);
    }

    /**
     * Records next time. The current user leaves the invited and attending lists, joins
     * usersNextTime, and the invite is hidden, all in one transaction before the request is sent.
     */
    public void nextTime(Activity activity) {
        CurrentUser currentUser = CurrentUser.get();
        User user = currentUser.getUser();

        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        this.setDidTapNextTime(true);
        this.getUsersInvited().remove(user);
        this.getUsersAttending().remove(user);
        // Unlike the add helpers, this adds without checking for duplicates. A repeated call can
        // list the same user twice.
        this.getUsersNextTime().add(user);
        this.setNewInvite(false);
        this.getBadges().clear();
        this.hideLocally(currentUser, activity);
        RealmHelper.commitWriteTransaction(realm);

        RequestParams params = new RequestParams();
        params.put("invite_id", this.getId());
        IrlApi irlApi = new IrlApi(activity);
        irlApi.postNextTime(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String error) {
            }
        }, params);
    }

    /**
     * Opting out is done locally at once. The flag is set back to false if the user presses
     * Cancel, dismisses the dialog, or the server returns an error. Only Yes sends did_opt_out=1.
     */
    public void optOut(final Activity activity) {
        final Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        this.setDidOptOutRecurring(true);
        RealmHelper.commitWriteTransaction(realm);

        // Any recurring type other than DAILY or WEEKLY uses the monthly wording. For example,
        // WEEKLY with the title Brunch gives: Are you sure you want to opt out of weekly invites
        // for "Brunch".
        String recurringText = "";
        if (this.getRecurringType() == RECURRING_TYPE.DAILY) {
            recurringText = "daily invites for ";
        } else if (this.getRecurringType() == RECURRING_TYPE.WEEKLY) {
            recurringText = "weekly invites for ";
        } else {
            recurringText = "monthly invites for ";
        }

        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setIcon(null)
                // set the title
                .setTitle("Are you sure you want to opt out of " + recurringText + "\"" + this.getTitle() + "\"")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        RequestParams params = new RequestParams();
                        params.put("invite_id", Invite.this.getId());
                        params.put("did_opt_out", 1);
                        IrlApi irlApi = new IrlApi(activity);
                        irlApi.postOptRecurring(new AsyncHttpInterface() {
                            @Override
                            public void onSuccess(JSONObject response) {

                            }

                            // On failure the earlier optimistic change is undone with a new
                            // transaction on the same Realm, and an error toast is shown.
                            @Override
                            public void onError(String error) {
                                RealmHelper.beginWriteTransactionIfNeeded(realm);
                                Invite.this.setDidOptOutRecurring(false);
                                RealmHelper.commitWriteTransaction(realm);
                                Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();
                            }
                        }, params);
                    }
                })

                // set the Cancel Button
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        RealmHelper.beginWriteTransactionIfNeeded(realm);
                        Invite.this.setDidOptOutRecurring(false);
                        RealmHelper.commitWriteTransaction(realm);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                RealmHelper.beginWriteTransactionIfNeeded(realm);
                Invite.this.setDidOptOutRecurring(false);
                RealmHelper.commitWriteTransaction(realm);
            }
        }).show();

    }

    /**
     * The reverse of optOut, with no confirmation. It sends did_opt_out=0 and sets the flag back
     * to true if the request fails.
     */
    public void optIn(final Activity activity) {
        final Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        this.setDidOptOutRecurring(false);
        RealmHelper.commitWriteTransaction(realm);

        RequestParams params = new RequestParams();
        params.put("invite_id", this.getId());
        params.put("did_opt_out", 0);
        IrlApi irlApi = new IrlApi(activity);
        irlApi.postOptRecurring(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(String error) {
                RealmHelper.beginWriteTransactionIfNeeded(realm);
                Invite.this.setDidOptOutRecurring(true);
                RealmHelper.commitWriteTransaction(realm);
                Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();
            }
        }, params);

    }

    /**
     * Adds the user to attendees without duplicates. It first removes them from the invited and
     * next-time lists so that each user is in only one of these states. It changes managed lists,
     * so it needs an open transaction.
     */
    public void addUserAttending(User user) {
        this.getUsersInvited().remove(user);
        this.getUsersNextTime().remove(user);
        if (!this.getUsersAttending().contains(user)) {
            this.getUsersAttending().add(user);
        }
    }

    /**
     * Adds only if the user is not already in the list, which keeps repeated syncs from creating
     * duplicates.
     */
    public void addUserInvited(User user) {
        if (!this.getUsersInvited().contains(user)) {
            this.getUsersInvited().add(user);
        }
    }

    /**
     * Same rule as addUserInvited, applied to contacts who have not signed up.
     */
    public void addContactInvited(Contact contact) {
        if (!this.getContactsInvited().contains(contact)) {
            this.getContactsInvited().add(contact);
        }
    }

    /**
     * Writes the chat to Firebase under chats/<invite id>, using push() to get a unique child key.
     * Non-default chats are also posted to the API with the same timestamp. activity must be a
     * BaseActivity because of the cast below.
     */
    public void sendChat(final Activity activity, final String message, final String pictureUrl, final boolean isDefault, final boolean hasPicture, final boolean hasGiphy) {
        final String timestamp = Helper.getCurrentTimestamp();

        final Map<String, Object> chat = new HashMap<String, Object>();
        chat.put("user_id", CurrentUser.get().getId());
        chat.put("picture", pictureUrl);
        chat.put("timestamp", timestamp);
        chat.put("message", message);
        chat.put("is_default", isDefault);

        // The generated primary key travels with the message, so doesChatExist can match this chat
        // when it comes back from Firebase.
        final String primaryKey = Chat.generatePrimaryKey();
        chat.put("primaryKey", primaryKey);

        final String path = "chats/" + this.getId();
        FirebaseApi firebaseApi = new FirebaseApi((BaseActivity)activity);
        // The Firebase write happens inside the block passed to FirebaseApi.run, not directly on
        // this line.
        firebaseApi.run(new CodeBlock() {
            @Override
            public void run(Object value) {
                DatabaseReference reference = FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + path);
                reference.push().setValue(chat);
            }
        });

        // Default messages, such as the join message, stay in Firebase only. Because of this, the
        // is_default parameter below is always sent as 0.
        if (!isDefault) {
            RequestParams params = new RequestParams();
            params.put("invite_id", this.getId());
            params.put("chat", message);
            params.put("timestamp", timestamp);
            params.put("has_picture", hasPicture ? 1 : 0);
            params.put("has_giphy", hasGiphy ? 1 : 0);
            params.put("is_default", isDefault ? 1 : 0);

            IrlApi irlApi = new IrlApi(activity);
            irlApi.postChat(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(String error) {

                }

            }, params);
        }


    }

    /**
     * Builds the visibility menu for a past invite. Choosing an option stores the level from 0 to
     * 3, moves the invite between the user's past and past-hidden lists, and posts the level.
     * codeBlock receives the chosen title only after the server succeeds.
     */
    public PopupMenu getPopupMenuForPastInviteView(final Activity activity, final User user, View anchorView, final CodeBlock codeBlock) {
        final Invite invite = this;
        PopupMenu popup = new PopupMenu(activity, anchorView);
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());

        popup.getMenu().add(activity.getString(R.string.visible_to_everyone));
        popup.getMenu().add(activity.getString(R.string.visible_to_participants));
        popup.getMenu().add(activity.getString(R.string.visible_to_only_me));
        popup.getMenu().add(activity.getString(R.string.hide_from_time_line));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Options are matched by their visible text, so the four resource strings must all
                // be different.
                final String selectedButtonText = item.getTitle().toString();

                Realm realm = Realm.getDefaultInstance();
                RealmHelper.beginWriteTransactionIfNeeded(realm);

                if (selectedButtonText.equals(activity.getString(R.string.visible_to_everyone))) {
                    Invite.this.setProfileVisibility(0);
                } else if (selectedButtonText.equals(activity.getString(R.string.visible_to_participants))) {
                    Invite.this.setProfileVisibility(1);
                } else if (selectedButtonText.equals(activity.getString(R.string.visible_to_only_me))) {
                    Invite.this.setProfileVisibility(2);
                } else if (selectedButtonText.equals(activity.getString(R.string.hide_from_time_line))) {
                    Invite.this.setProfileVisibility(3);
                }

                // This reads the stored level. If the chosen title matched none of the four
                // options, the previous level decides which list the invite goes to.
                if (Invite.this.getProfileVisibility() == 3) {
                    // Hidden past invites are moved to the other list, with a check that stops
                    // duplicates. Any other level moves the invite back the same way.
                    user.getPastInvites().remove(invite);

                    if (!user.getPastHiddenInvites().contains(invite)) {
                        user.getPastHiddenInvites().add(invite);
                    }

                } else {
                    user.getPastHiddenInvites().remove(invite);

                    if (!user.getPastInvites().contains(invite)) {
                        user.getPastInvites().add(invite);
                    }
                }


                RealmHelper.commitWriteTransaction(realm);

                RequestParams params = new RequestParams();

                params.put("visibility", Invite.this.getProfileVisibility());
                params.put("invite_id", Invite.this.getId());

                IrlApi irlApi = new IrlApi(activity);
                irlApi.showDefaultLoader("Updating...");
                irlApi.postSetProfileInviteVisibility(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        codeBlock.run(selectedButtonText);
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, params);

                return true;
            }
        });

        return popup;
    }

    /**
     * Builds the invite menu. It shows hide or unhide depending on the state. The creator also
     * gets edit and delete. An attendee who is not the creator gets unjoin and, for recurring
     * invites, an opt-in or opt-out option that matches the daily, weekly or monthly type.
     */
    public PopupMenu getPopupMenu(final Activity activity, View anchorView, final CodeBlock codeBlock) {
        final Invite invite = this;
        PopupMenu popup = new PopupMenu(activity, anchorView);
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
        // The current user is the admin when their id equals the creator's id. The creator must be
        // set.
        Boolean isCurrentUserAdmin = (this.getUser().getId() == CurrentUser.get().getId());

        if (this.getIsHidden()) {
            popup.getMenu().add(activity.getResources().getString(R.string.unhide));
        } else {
            popup.getMenu().add(activity.getResources().getString(R.string.hide));
        }

        if (isCurrentUserAdmin) {
            popup.getMenu().add(activity.getResources().getString(R.string.edit));
            popup.getMenu().add(activity.getResources().getString(R.string.delete));
        } else if (this.isUserAttending()) {
            popup.getMenu().add(activity.getResources().getString(R.string.unjoin));

            if (!isCurrentUserAdmin && this.getRecurringType() > 0) {
                if (this.getDidOptOutRecurring()) {
                    if (this.getRecurringType() == RECURRING_TYPE.DAILY) {
                        popup.getMenu().add(activity.getResources().getString(R.string.opt_into_daily_invite));
                    } else if (this.getRecurringType() == RECURRING_TYPE.WEEKLY) {
                        popup.getMenu().add(activity.getResources().getString(R.string.opt_into_weekly_invite));
                    } else {
                        popup.getMenu().add(activity.getResources().getString(R.string.opt_into_monthly_invite));
                    }
                } else {
                    if (this.getRecurringType() == RECURRING_TYPE.DAILY) {
                        popup.getMenu().add(activity.getResources().getString(R.string.opt_out_daily_invite));
                    } else if (this.getRecurringType() == RECURRING_TYPE.WEEKLY) {
                        popup.getMenu().add(activity.getResources().getString(R.string.opt_out_weekly_invite));
                    } else {
                        popup.getMenu().add(activity.getResources().getString(R.string.opt_out_monthly_invite));
                    }
                }
            }

        }

        // Sends each chosen title to the matching action. codeBlock then runs with the title for
        // every option except delete, which runs it from its own confirmation dialog.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final String selectedButtonText = item.getTitle().toString();
                if (selectedButtonText.equals(activity.getResources().getString(R.string.hide))) {
                    invite.hide(activity);
                } else if (selectedButtonText.equals(activity.getResources().getString(R.string.unhide))) {
                    invite.unHide(activity);
                } else if (selectedButtonText.equals(activity.getResources().getString(R.string.delete))) {

                    new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Delete Invite")
                        .setMessage("Are you sure you want to delete this invite?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On Yes, the delete request is sent. The local record is marked
                                // deleted and removed from both of the current user's lists only
                                // after the server succeeds.
                                RequestParams params = new RequestParams();
                                params.put("invite_id", invite.getId());
                                IrlApi irlApi = new IrlApi(activity);
                                irlApi.postDeleteInvite(new AsyncHttpInterface() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        CurrentUser currentUser = CurrentUser.get();
                                        Realm realm = Realm.getDefaultInstance();
                                        RealmHelper.beginWriteTransactionIfNeeded(realm);

                                        invite.setDeleted(true);
                                        currentUser.getInvites().remove(invite);
                                        currentUser.getHiddenInvites().remove(invite);

                                        RealmHelper.commitWriteTransaction(realm);
                                    }

                                    @Override
                                    public void onError(String error) {
                                    }
                                }, params);

                                // This runs right after the request is sent, before any response,
                                // so the caller is told about the delete even if it later fails.
                                codeBlock.run(selectedButtonText);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

                } else if (selectedButtonText.equals(activity.getResources().getString(R.string.edit))) {
                    // Opens the editor in edit mode for this invite's id.
                    Intent intent = new Intent(activity, CreateInviteActivity.class);
                    intent.putExtra("isCreatingInvite", false);
                    intent.putExtra("editingInviteId", invite.getId());
                    activity.startActivity(intent);
                } else if (selectedButtonText.equals(activity.getResources().getString(R.string.unjoin))) {
                    invite.unJoin(activity);
                } else if (selectedButtonText.startsWith("Opt")) {
                    if (invite.getDidOptOutRecurring()) {
                        invite.optIn(activity);
                    } else {
                        invite.optOut(activity);
                    }
                }

                // Delete is skipped here because its callback runs only from the dialog's Yes
                // button. Pressing No runs nothing.
                if (!selectedButtonText.equals(activity.getResources().getString(R.string.delete))) {
                    codeBlock.run(selectedButtonText);
                }

                return true;
            }
        });

        return popup;
    }

    /**
     * A chat counts as already present when its primary key matches a stored chat. It also counts
     * when both chats have a key and the keys are equal. newChat must have a primary key, since
     * equals is called on it.
     */
    public boolean doesChatExist(Chat newChat) {
        for (Chat chat : this.getChatMessages()) {
            if (newChat.getPrimaryKey().equals(chat.getPrimaryKey())) {
                return true;
            } else if (newChat.getKey() != null && chat.getKey() != null) {
                if (newChat.getKey().equals(chat.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null date shows "Soon". A date that DateHelper reports as yesterday, or that isYoday
     * accepts, shows "Today". Tomorrow shows "Tomorrow", and any other date uses the feed format.
     */
    public String getDateStringForFeed() {
        String date;

        if (this.getDate() == null) {
            date = "Soon";
        } else if (DateHelper.isYesterday(this.getDate()) || DateHelper.isYoday(this.getDate())) {
            date = "Today";
        } else if (DateHelper.isTomorrow(this.getDate())) {
            date = "Tomorrow";
        } else {
            date = DateHelper.getStringFromDateWithFormat(this.getDate(), DateHelper.FEED_DATE_FORMAT());
        }

        return date;
    }

    /**
     * For a date range, both ends are formatted in the short month-day style and joined with " -
     * ". A missing end date repeats the start date, so the start and end look the same. Without a
     * range, it shows the single date, or "Soon" when the date is null.
     */
    public String getPillDate() {
        if (this.getHasDateRange()) {
            return DateHelper.SHORT_MONTH_DAY_FORMAT().format(this.getDate()) + " - " + DateHelper.SHORT_MONTH_DAY_FORMAT().format(this.getEndDate() != null ? this.getEndDate() : this.getDate());
        } else if (this.getDate() != null) {
            return DateHelper.SHORT_MONTH_DAY_FORMAT().format(this.getDate());
        } else {
            return "Soon";
        }
    }

    /**
     * Parses the raw server start string as UTC and formats it as local time, for example "7:30
     * PM". It uses a SimpleDateFormat built with the default locale.
     */
    public String getFormattedStartTime() {
        return new SimpleDateFormat("h:mm a").format(DateHelper.getLocalDateFromUTCString(this.getServerDateString()));
    }

    //************************REALM**********************************//
    //*******autogenerated getters and setters below, ignore*********//

    public int getUnseenNotifs() {
        // Nothing in this class sets this count apart from its setter below.
        return unseenNotifs;
    }

    public int getId() {
        return id;
    }

    public boolean getDidOptOutRecurring() {
        return didOptOutRecurring;
    }

    public int getRecurringType() {
        return recurringType;
    }

    public String getAnimatedImageFilePath() {
        return animatedImageFilePath;
    }

    public String getInviteImageURL() {
        return inviteImageURL;
    }

    public String getCardCircleImageUrl() {
        return cardCircleImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public int getType() {
        return type;
    }

    /**
     * A plain getter for hasActivity. createOrUpdateWithValue never sets this field.
     */
    public boolean isHasActivity() {
        return hasActivity;
    }

    public boolean getHasDateRange() {
        return hasDateRange;
    }

    public String getServerDateString() {
        return serverDateString;
    }

    public Date getDate() {
        return date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getLastSynced() {
        return lastSynced;
    }

    public Date getLastOpened() {
        return lastOpened;
    }

    public boolean getStartTimeSet() {
        return startTimeSet;
    }

    /**
     * This is the flag that deleteUnneededData queries when it purges deleted invites.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * existsSomeActivity and removeBadge depend on this value.
     */
    public boolean getDidTapInvite() {
        return didTapInvite;
    }

    public boolean getDidTapNextTime() {
        return didTapNextTime;
    }

    /**
     * getPopupMenu uses this to choose between the hide and unhide options.
     */
    public boolean getIsHidden() {
        return isHidden;
    }

    public String getTime() {
        return time;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public void setUnseenNotifs(int unseenNotifs) {
        this.unseenNotifs = unseenNotifs;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    /**
     * Changing the id changes the primary key that createOrUpdateWithValue uses for lookups.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setDidOptOutRecurring(boolean didOptOutRecurring) {
        this.didOptOutRecurring = didOptOutRecurring;
    }

    public void setRecurringType(int recurringType) {
        this.recurringType = recurringType;
    }

    public void setAnimatedImageFilePath(String animatedImageFilePath) {
        this.animatedImageFilePath = animatedImageFilePath;
    }

    public void setInviteImageURL(String inviteImageURL) {
        this.inviteImageURL = inviteImageURL;
    }

    public void setCardCircleImageUrl(String cardCircleImageUrl) {
        this.cardCircleImageUrl = cardCircleImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlKey(String url_key) {
        this.urlKey = url_key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHasActivity(boolean hasActivity) {
        this.hasActivity = hasActivity;
    }

    public void setHasDateRange(boolean hasDateRange) {
        this.hasDateRange = hasDateRange;
    }

    public void setServerDateString(String serverDateString) {
        this.serverDateString = serverDateString;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setLastSynced(Date lastSynced) {
        this.lastSynced = lastSynced;
    }

    public void setLastOpened(Date lastOpened) {
        this.lastOpened = lastOpened;
    }

    public void setStartTimeSet(boolean startTimeSet) {
        this.startTimeSet = startTimeSet;
    }

    /**
     * The setter name leaves out "is", but it writes the isDeleted field, which deleteUnneededData
     * queries by name.
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setDidTapInvite(boolean didTapInvite) {
        this.didTapInvite = didTapInvite;
    }

    public void setDidTapNextTime(boolean didTapNextTime) {
        this.didTapNextTime = didTapNextTime;
    }

    /**
     * Written by hideLocally and unHide, always together with a move between the current user's
     * invite lists.
     */
    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationAddress(String address) {
        this.locationAddress = address;
    }

    public void setLocationLatitude(double latitude) {
        this.locationLatitude = latitude;
    }

    public void setLocationLongitude(double longitude) {
        this.locationLongitude = longitude;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isCurrentUserIsSharingLocation() {
        return this.currentUserIsSharingLocation;
    }

    public String getServerEndDateString() {
        return serverEndDateString;
    }

    public void setServerEndDateString(String serverEndDateString) {
        this.serverEndDateString = serverEndDateString;
    }

    public void setCurrentUserIsSharingLocation(boolean currentUserIsSharingLocation) {
        this.currentUserIsSharingLocation = currentUserIsSharingLocation;
    }

    /**
     * Returns the live list. Callers such as addContactInvited change it directly, so they need an
     * open write transaction when the invite is managed.
     */
    public RealmList<Contact> getContactsInvited() {
        return contactsInvited;
    }

    public void setContactsInvited(RealmList<Contact> contactsInvited) {
        this.contactsInvited = contactsInvited;
    }

    public RealmList<User> getUsersInvited() {
        return usersInvited;
    }

    public void setUsersInvited(RealmList<User> usersInvited) {
        this.usersInvited = usersInvited;
    }

    public RealmList<User> getUsersNextTime() {
        return usersNextTime;
    }

    public void setUsersNextTime(RealmList<User> usersNextTime) {
        this.usersNextTime = usersNextTime;
    }

    public RealmList<User> getUsersInvitedByCurrentUser() {
        return usersInvitedByCurrentUser;
    }

    public void setUsersInvitedByCurrentUser(RealmList<User> usersInvitedByCurrentUser) {
        this.usersInvitedByCurrentUser = usersInvitedByCurrentUser;
    }

    /**
     * Returns the live list that addUserAttending, unJoin and nextTime change in place.
     */
    public RealmList<User> getUsersAttending() {
        return usersAttending;
    }

    public void setUsersAttending(RealmList<User> usersAttending) {
        this.usersAttending = usersAttending;
    }

    public RealmList<User> getUsersSharingLocation() {
        return usersSharingLocation;
    }

    public void setUsersSharingLocation(RealmList<User> usersSharingLocation) {
        this.usersSharingLocation = usersSharingLocation;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RealmList<Chat> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(RealmList<Chat> chatMessages) {
        this.chatMessages = chatMessages;
    }

    /**
     * Returns the live badge list. setAllBadges, hide, unHide, nextTime and removeBadge clear it
     * directly.
     */
    public RealmList<String> getBadges() {
        return badges;
    }

    public void setBadges(RealmList<String> badges) {
        this.badges = badges;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * A flag for whether the current user is attending. createOrUpdateWithValue, join and unJoin
     * set it, and getPopupMenu reads it to offer unjoin.
     */
    public boolean isUserAttending() {
        return isUserAttending;
    }

    public void setUserAttending(boolean userAttending) {
        isUserAttending = userAttending;
    }

    /**
     * True while the current user has neither joined nor tapped next time, as computed in
     * createOrUpdateWithValue.
     */
    public boolean isNewInvite() {
        return isNewInvite;
    }

    public void setNewInvite(boolean newInvite) {
        isNewInvite = newInvite;
    }

    /**
     * Returns the same lastSynced field as getLastSynced, under another name.
     */
    public Date getLastSyncedWithServer() {
        return lastSynced;
    }

    public SuggestedInvite getSuggestedInvite() {
        return suggestedInvite;
    }

    public void setSuggestedInvite(SuggestedInvite suggestedInvite) {
        this.suggestedInvite = suggestedInvite;
    }

    public RealmList<Poll> getPolls() {
        return polls;
    }

    public void setPolls(RealmList<Poll> polls) {
        this.polls = polls;
    }

    public int getProfileVisibility() {
        return profileVisibility;
    }

    /**
     * The popup stores values from 0 to 3, and the same number is posted as "visibility".
     */
    public void setProfileVisibility(int profileVisibility) {
        this.profileVisibility = profileVisibility;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public User getInviter() {
        return inviter;
    }

    public void setInviter(User inviter) {
        this.inviter = inviter;
    }

    public Gradient getGradient() {
        return gradient;
    }

    public void setGradient(Gradient gradient) {
        this.gradient = gradient;
    }

    // Accessors of InviteRealmProxyInterface

    public int realmGet$id() {
        // Plain field reads and writes that implement InviteRealmProxyInterface, one pair for each
        // persisted field.
        return id;
    }

    public void realmSet$id(int value) {
        id = value;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$title(String value) {
        title = value;
    }

    public Date realmGet$date() {
        return date;
    }

    public void realmSet$date(Date value) {
        date = value;
    }

    public Date realmGet$endDate() {
        return endDate;
    }

    public void realmSet$endDate(Date value) {
        endDate = value;
    }

    public String realmGet$time() {
        return time;
    }

    public void realmSet$time(String value) {
        time = value;
    }

    /**
     * Backs the isHidden field that hideLocally and unHide change through setHidden.
     */
    public boolean realmGet$isHidden() {
        return isHidden;
    }

    public void realmSet$isHidden(boolean value) {
        isHidden = value;
    }

    public boolean realmGet$isDefault() {
        return isDefault;
    }

    public void realmSet$isDefault(boolean value) {
        isDefault = value;
    }

    public boolean realmGet$isUserAttending() {
        return isUserAttending;
    }

    public void realmSet$isUserAttending(boolean value) {
        isUserAttending = value;
    }

    public String realmGet$inviteImageURL() {
        return inviteImageURL;
    }

    public void realmSet$inviteImageURL(String value) {
        inviteImageURL = value;
    }

    public User realmGet$inviter() {
        return inviter;
    }

    public void realmSet$inviter(User value) {
        inviter = value;
    }

    public String realmGet$locationName() {
        return locationName;
    }

    public void realmSet$locationName(String value) {
        locationName = value;
    }

    public String realmGet$locationAddress() {
        return locationAddress;
    }

    public void realmSet$locationAddress(String value) {
        locationAddress = value;
    }

    public double realmGet$locationLatitude() {
        return locationLatitude;
    }

    public void realmSet$locationLatitude(double value) {
        locationLatitude = value;
    }

    public double realmGet$locationLongitude() {
        return locationLongitude;
    }

    public void realmSet$locationLongitude(double value) {
        locationLongitude = value;
    }

    public RealmList<User> realmGet$usersAttending() {
        return usersAttending;
    }

    public void realmSet$usersAttending(RealmList<User> value) {
        usersAttending = value;
    }

    public RealmList<User> realmGet$usersInvited() {
        return usersInvited;
    }

    public void realmSet$usersInvited(RealmList<User> value) {
        usersInvited = value;
    }

    public RealmList<User> realmGet$usersInvitedByCurrentUser() {
        return usersInvitedByCurrentUser;
    }

    public void realmSet$usersInvitedByCurrentUser(RealmList<User> value) {
        usersInvitedByCurrentUser = value;
    }

    public RealmList<Poll> realmGet$polls() {
        return polls;
    }

    public void realmSet$polls(RealmList<Poll> value) {
        polls = value;
    }

    public RealmList<Contact> realmGet$contactsInvited() {
        return contactsInvited;
    }

    public void realmSet$contactsInvited(RealmList<Contact> value) {
        contactsInvited = value;
    }

    public String realmGet$animatedImageFilePath() {
        return animatedImageFilePath;
    }

    public void realmSet$animatedImageFilePath(String value) {
        animatedImageFilePath = value;
    }

    public Gradient realmGet$gradient() {
        return gradient;
    }

    public void realmSet$gradient(Gradient value) {
        gradient = value;
    }

    public SuggestedInvite realmGet$suggestedInvite() {
        return suggestedInvite;
    }

    public void realmSet$suggestedInvite(SuggestedInvite value) {
        suggestedInvite = value;
    }

    public String realmGet$color() {
        return color;
    }

    public void realmSet$color(String value) {
        color = value;
    }

    public boolean realmGet$didTapInvite() {
        return didTapInvite;
    }

    public void realmSet$didTapInvite(boolean value) {
        didTapInvite = value;
    }

    public boolean realmGet$isNewInvite() {
        return isNewInvite;
    }

    public void realmSet$isNewInvite(boolean value) {
        isNewInvite = value;
    }

    public int realmGet$unseenNotifs() {
        return unseenNotifs;
    }

    public void realmSet$unseenNotifs(int value) {
        unseenNotifs = value;
    }

    public Date realmGet$lastOpened() {
        return lastOpened;
    }

    public void realmSet$lastOpened(Date value) {
        lastOpened = value;
    }

    public Date realmGet$lastSynced() {
        return lastSynced;
    }

    public void realmSet$lastSynced(Date value) {
        lastSynced = value;
    }

    public boolean realmGet$hasDateRange() {
        return hasDateRange;
    }

    public void realmSet$hasDateRange(boolean value) {
        hasDateRange = value;
    }

    public boolean realmGet$isMuted() {
        return isMuted;
    }

    public void realmSet$isMuted(boolean value) {
        isMuted = value;
    }

    public boolean realmGet$hasActivity() {
        return hasActivity;
    }

    public void realmSet$hasActivity(boolean value) {
        hasActivity = value;
    }

    public RealmList<Chat> realmGet$chatMessages() {
        return chatMessages;
    }

    public void realmSet$chatMessages(RealmList<Chat> value) {
        chatMessages = value;
    }

    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    public void realmSet$isDeleted(boolean value) {
        isDeleted = value;
    }

    public boolean realmGet$currentUserIsSharingLocation() {
        return currentUserIsSharingLocation;
    }

    public void realmSet$currentUserIsSharingLocation(boolean value) {
        currentUserIsSharingLocation = value;
    }

    public RealmList<User> realmGet$usersSharingLocation() {
        return usersSharingLocation;
    }

    public void realmSet$usersSharingLocation(RealmList<User> value) {
        usersSharingLocation = value;
    }

    public String realmGet$cardCircleImageUrl() {
        return cardCircleImageUrl;
    }

    public void realmSet$cardCircleImageUrl(String value) {
        cardCircleImageUrl = value;
    }

    public int realmGet$profileVisibility() {
        return profileVisibility;
    }

    public void realmSet$profileVisibility(int value) {
        profileVisibility = value;
    }

    /**
     * The badge list reached through the proxy interface is the same object that getBadges
     * returns.
     */
    public RealmList<String> realmGet$badges() {
        return badges;
    }

    public void realmSet$badges(RealmList<String> value) {
        badges = value;
    }

    public boolean realmGet$startTimeSet() {
        return startTimeSet;
    }

    public void realmSet$startTimeSet(boolean value) {
        startTimeSet = value;
    }

    public String realmGet$urlKey() {
        return urlKey;
    }

    public void realmSet$urlKey(String value) {
        urlKey = value;
    }

    public int realmGet$recurringType() {
        return recurringType;
    }

    public void realmSet$recurringType(int value) {
        recurringType = value;
    }

    public String realmGet$serverDateString() {
        return serverDateString;
    }

    public void realmSet$serverDateString(String value) {
        serverDateString = value;
    }

    public String realmGet$serverEndDateString() {
        return serverEndDateString;
    }

    public void realmSet$serverEndDateString(String value) {
        serverEndDateString = value;
    }

    public RealmList<User> realmGet$usersNextTime() {
        return usersNextTime;
    }

    public void realmSet$usersNextTime(RealmList<User> value) {
        usersNextTime = value;
    }

    /**
     * The same field that optOut and optIn switch and set back.
     */
    public boolean realmGet$didOptOutRecurring() {
        return didOptOutRecurring;
    }

    public void realmSet$didOptOutRecurring(boolean value) {
        didOptOutRecurring = value;
    }

    public boolean realmGet$didTapNextTime() {
        return didTapNextTime;
    }

    public void realmSet$didTapNextTime(boolean value) {
        didTapNextTime = value;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int value) {
        type = value;
    }

    /**
     * The proxy accessors for the creator, the same field that getUser and setUser read and write.
     */
    public User realmGet$user() {
        return user;
    }

    public void realmSet$user(User value) {
        user = value;
    }
}
