/*
 * Keeps the app's one signed-in user as a Realm row and keeps its social data (friends, friend
 * requests, nominations, past invites) in step with JSON from the API. createOrUpdateWithValue
 * maps a user JSON object onto the row that get() finds, or onto a new one, and mirrors the same
 * JSON into a User row that getUser() finds by the same id. mGetInitData drives the startup sync:
 * in one write transaction it rebuilds the friend and request lists, merges gradients and unseen
 * nominations, commits, and then runs the caller's callback. The list-changing methods open no
 * transaction themselves, so on a managed object they must run inside one. Static helpers cover
 * permission checks, sign-in state and logout.
 */
package co.pridalor.irl.models.realm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import co.pridalor.irl.activities.LaunchScreenActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.application.BaseApplication;
import co.pridalor.irl.enums.Enums;
import co.pridalor.irl.fragments.BaseTabBarFragment;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ExploreFragment;
import co.pridalor.irl.fragments.NotificationsFragment;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.modules.IrlApiDataSync;
import co.pridalor.irl.network.FirebaseApi;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;

import io.realm.CurrentUserRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data structure for the user of the app
 */
public class CurrentUser extends RealmObject implements CurrentUserRealmProxyInterface {

    /**
     * Primary key used by copyToRealmOrUpdate to match the stored row; it is set only when
     * createOrUpdateWithValue builds a new object, and getUser and getUserFriendStatus compare
     * against it.
     */
    @PrimaryKey
    public int id; // API user id

    public String firstName;
    public String lastName;
    public String username;
    public String pictureUrl;
    public String defaultPictureUrl;
    public String feedBackgroundUrl;
    public String profileBackgroundUrl;
    /**
     * isSignedUp, isDeleted and auth together decide isSignedIn: it needs signed up, not deleted,
     * and a non-empty token.
     */
    public boolean isSignedUp;
    public boolean isDeleted;
    /**
     * Written only by checkHasActivity, which tells MainActivity when the value flips.
     */
    public boolean hasActivity;
    public boolean appAvailable;
    public boolean grantedNotifs;
    /**
     * createOrUpdateWithValue never writes this field, so an API refresh keeps whatever token
     * setAuth last stored.
     */
    public String auth; // API authentication token
    public String grade;
    public String phone;
    public String schoolType;
    public String gender;
    public Date birthdate;
    public String isoCode;
    public String schoolName;
    public String schoolState;
    /**
     * Reset to 0 on every update and filled only when the API sends latitude, so (0, 0) means no
     * location was supplied.
     */
    public double latitude;
    public double longitude;
    public RealmList<User> friends;
    public RealmList<User> blockedByUsers; // users that have blocked you
    public RealmList<User> usersBlocked; // users that you have blocked
    /**
     * Each Nomination here carries a voteCount kept equal to the number of UserNominations that
     * addUserNomination attached to it.
     */
    public RealmList<Nomination> nominations;
    public boolean blockedLocationPermission;
    public boolean blockedContactsPermission;
    public RealmList<Invite> invites;
    public RealmList<Invite> hiddenInvites;
    /**
     * friendRequestsSent and friendRequestsReceived are checked after friends by
     * getUserFriendStatus, in that order.
     */
    public RealmList<User> friendRequestsSent;
    public RealmList<User> friendRequestsReceived;
    public RealmList<UserNotification> notifications;
    /**
     * Forced back to false on every createOrUpdateWithValue call.
     */
    public boolean wasFriendButtonTapped;
    public RealmList<Invite> pastInvites;
    public RealmList<Invite> pastHiddenInvites;

    //region Realm
    public CurrentUser() {
        // Every list starts empty, so a new unmanaged instance built in createOrUpdateWithValue is
        // copied into Realm with empty lists instead of nulls, and the list methods can be called
        // on it without null checks.
        this.friends = new RealmList<>();
        this.nominations = new RealmList<>();
        this.invites = new RealmList<>();
        this.hiddenInvites = new RealmList<>();
        this.pastInvites = new RealmList<>();
        this.pastHiddenInvites = new RealmList<>();
        this.friendRequestsSent = new RealmList<>();
        this.friendRequestsReceived = new RealmList<>();
        this.usersBlocked = new RealmList<>();
        this.blockedByUsers = new RealmList<>();
        this.notifications = new RealmList<>();
    }

    /**
     * Creates or updates CurrentUser with given JSON API data, and returns updated realm object
     */
    public static CurrentUser createOrUpdateWithValue(Realm realm, JSONObject jObject) {
        // Reuses the stored row when there is one; the id from the JSON is read only when no row
        // exists yet, so an update never changes the primary key.
        CurrentUser realmObject = CurrentUser.get();

        // A missing required key or a wrong type throws out of this block, and the fields after it
        // keep their previous values; the object is still copied to Realm after the catch.
        try {
            if (realmObject == null) { //  Create
                realmObject = new CurrentUser();
                realmObject.id = jObject.getInt("id");
            } //  Update

            // getString throws for an absent key, so these fields are required; the keys checked
            // with has() further down are optional.
            realmObject.firstName = jObject.getString("first");
            realmObject.lastName = jObject.getString("last");
            realmObject.pictureUrl  = jObject.getString("picture");
            realmObject.defaultPictureUrl = jObject.getString("image");
            realmObject.profileBackgroundUrl = jObject.getString("profile_background");
            // These flags are read as raw values and converted by IrlApiDataSync.getBoolean, not
            // by JSONObject.getBoolean.
            realmObject.isSignedUp = IrlApiDataSync.getBoolean(jObject.get("signed_up"));
            realmObject.isDeleted = IrlApiDataSync.getBoolean(jObject.get("is_deleted"));
            realmObject.grantedNotifs = IrlApiDataSync.getBoolean(jObject.get("granted_notifs"));
            realmObject.phone = jObject.getString("phone");
            realmObject.gender = jObject.getString("gender");
            realmObject.username = jObject.getString("username");
            realmObject.schoolType = jObject.getString("school_type");
            realmObject.wasFriendButtonTapped = false;
            realmObject.isoCode = jObject.getString("iso_code");
            // The birthday string is turned into a Date by DateHelper; the format it accepts is
            // defined there.
            realmObject.birthdate = DateHelper.getBirthdateFromString(jObject.getString("birthday"));

            // Optional fields change only when present and non-empty per Helper.isEmpty, so a
            // blank grade from the server leaves the stored grade as it was.
            if (jObject.has("grade") && !Helper.isEmpty(jObject.get("grade"))) {
                realmObject.grade = jObject.getString("grade");
            }
            if (jObject.has("feed_background") && !Helper.isEmpty(jObject.get("feed_background"))) {
                realmObject.feedBackgroundUrl = jObject.getString("feed_background");
            }
            // Coordinates are zeroed before the optional read so that a response with no latitude
            // replaces an old location; longitude is read only when latitude is present.
            realmObject.latitude = 0;
            realmObject.longitude = 0;
            if (jObject.has("latitude") && !Helper.isEmpty(jObject.get("latitude"))) {
                realmObject.latitude  = jObject.getDouble("latitude");
                realmObject.longitude = jObject.getDouble("longitude");
            }
            // School name and state come from a nested object and are left unchanged when that
            // object is absent or empty.
            if (jObject.has("school") && !Helper.isEmpty(jObject.get("school"))) {
                JSONObject schoolJson = jObject.getJSONObject("school");
                realmObject.schoolName  = schoolJson.getString("name");
                realmObject.schoolState = schoolJson.getString("state");
            }

        } catch (Exception e) {
            e.toString();
        }
        // copyToRealmOrUpdate writes to Realm, so callers must already have a write transaction
        // open. The stored row is returned, so later changes to it are saved too.
        realmObject = realm.copyToRealmOrUpdate(realmObject);
        // Keeps a User row with the same id in step with this JSON; getUser() and the set* methods
        // that call user.set* depend on that row existing.
        User.createOrUpdateWithValue(realm, jObject);
        return realmObject;
    }

    /**
     * Zeroes each Nomination's voteCount and empties its userNominations before dropping it from
     * this list, so the Nomination rows stay in Realm but start counting again from zero. For
     * example, a nomination with 3 votes goes to 0, and addUserNomination then raises it by one
     * for each UserNomination added.
     */
    private void mResetNominations() {
        for(Nomination nomination : this.nominations) {
            nomination.voteCount = 0;
            nomination.userNominations.clear();
        }
        this.nominations.clear();
    }

    /**
     * Expects a response of the form {"user": {...}}. When "user" is missing, the JSONException is
     * printed and nothing is written. Otherwise the update runs in a write transaction, opened
     * only if none is open yet, and is committed.
     */
    public static void update(JSONObject response) {
        JSONObject jCurrentUser = null;
        try {
            jCurrentUser = response.getJSONObject("user");
            Realm realm = Realm.getDefaultInstance();
            RealmHelper.beginWriteTransactionIfNeeded(realm);
            CurrentUser.createOrUpdateWithValue(realm, jCurrentUser);
            RealmHelper.commitWriteTransaction(realm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller must already hold a write transaction, because insertOrUpdate writes this object,
     * keyed by id, to Realm.
     */
    public void setAuth(Realm realm, String auth) {
        this.auth = auth;
        realm.insertOrUpdate(this);
    }
    //endregion

    public void checkHasActivity(boolean onInvitePage, MainActivity activity) {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        boolean hadActivity = this.hasActivity;
        if (onInvitePage) {
            this.hasActivity = true;
        } else {
            this.hasActivity = false;
        }
        RealmHelper.commitWriteTransaction(realm);

        if (hadActivity != this.hasActivity) {
            activity.activityHasChanged(this.hasActivity);
        }
    }

    /**
     * Clears the local activity flag first (which notifies MainActivity if it was set), then tells
     * the remote side through FirebaseApi that notifications were seen.
     */
    public void sawNotifs(MainActivity activity) {
        checkHasActivity(false, activity);
        FirebaseApi firebaseApi = new FirebaseApi(activity);
        firebaseApi.sawNotifs();
    }

    //region Nominations
    public void addUserNomination(Nomination nomination, UserNomination userNomination, JSONObject jObject, Realm realm) {
        try {
            if (jObject.has("gradient")
                    && jObject.getJSONObject("gradient") != null) { // user nomination gradient
                nomination.gradient = Gradient.createOrUpdateWithValue(realm, jObject.getJSONObject("gradient"));
            }
        } catch (Exception e) {}

        if (!this.nominations.contains(nomination)) { // if user doesnt have Nomination local, add it
            this.nominations.add(nomination);
        }
        if (!nomination.userNominations.contains(userNomination)) { // if UserNomination is not added yet
            nomination.voteCount = nomination.voteCount + 1;
            nomination.userNominations.add(userNomination);
        }
    }

    /**
     * Replaces rather than merges: existing nominations are reset and emptied first, then the
     * array is added again and mirrored onto the User row, so getUser() must not return null here.
     */
    public void setNominations(Realm realm, JSONArray jUserNominations) throws JSONException {
        mResetNominations(); // reset all nominations
        addNominations(realm, jUserNominations);
        User user = getUser(); // add nominations to User
        user.setNominations(realm, jUserNominations);
    }

    /**
     * Merges without resetting; each entry yields both a UserNomination and its Nomination from
     * the same JSON object, and addUserNomination skips ones already counted.
     */
    public void addNominations(Realm realm, JSONArray jUserNominations) throws JSONException {
        for (int i = 0; i < jUserNominations.length(); i++) {
            JSONObject jUserNomination = jUserNominations.getJSONObject(i);
            UserNomination userNomination = UserNomination.createOrUpdateWithValue(realm, jUserNomination);
            Nomination nomination = Nomination.createOrUpdateWithValue(realm, jUserNomination);
            addUserNomination(nomination, userNomination, jUserNomination, realm);
        }
    }
    //endregion

    //region Past Invites
    public void setPastInvites(Realm realm, JSONArray jPastInvites) throws JSONException {
        this.pastInvites.clear();
        addPastInvites(realm, jPastInvites);

        User user = getUser();
        user.setPastInvites(realm, jPastInvites);
    }

    /**
     * There is no contains check here, so an invite listed twice in the array is added twice;
     * setPastInvites clears first, but calling this directly appends to what is already there.
     */
    public void addPastInvites(Realm realm, JSONArray jPastInvites) throws JSONException {
        for (int i = 0; i < jPastInvites.length(); i++) {
            JSONObject jPastInvite = jPastInvites.getJSONObject(i);
            Invite invite = Invite.createOrUpdateWithValue(realm, jPastInvite);
            this.pastInvites.add(invite);
        }
    }
    //endregion

    //region Past Hidden Invites
    public void setPastHiddenInvites(Realm realm, JSONArray jPastHiddenInvites) throws JSONException {
        this.pastHiddenInvites.clear();
        addPastHiddenInvites(realm, jPastHiddenInvites);

        User user = getUser();
        user.setPastHiddenInvites(realm, jPastHiddenInvites);
    }

    /**
     * Appends each entry without a duplicate check, like addPastInvites.
     */
    public void addPastHiddenInvites(Realm realm, JSONArray jPastHiddenInvites) throws JSONException {
        for (int i = 0; i < jPastHiddenInvites.length(); i++) {
            JSONObject jPastInvite = jPastHiddenInvites.getJSONObject(i);
            Invite invite = Invite.createOrUpdateWithValue(realm, jPastInvite);
            this.pastHiddenInvites.add(invite);
        }
    }
    //endregion

    public Enums.FriendStatus getUserFriendStatus(User user) {
        Enums.FriendStatus friendStatus = Enums.FriendStatus.None;

        if (this.id == user.id) { // if user is self
            friendStatus = Enums.FriendStatus.Friends;
        } else if (this.friends.contains(user)) {
            friendStatus = Enums.FriendStatus.Friends;
        } else if (this.friendRequestsSent.contains(user)) {
            friendStatus = Enums.FriendStatus.RequestSent;
        } else if (this.friendRequestsReceived.contains(user)) {
            friendStatus = Enums.FriendStatus.RequestReceived;
        }
        return friendStatus;
    }

    /**
     * Adds user to correct friend container after successfully being added friend remotely
     */
    public void addFriendLocal(User user) {
        Enums.FriendStatus friendStatus = getUserFriendStatus(user);

        if (friendStatus == Enums.FriendStatus.RequestReceived) { // if other user has requested friend
            this.friends.add(user);
            this.friendRequestsReceived.remove(user);
        } else if (friendStatus != Enums.FriendStatus.Friends) { // else, if not already friends, add as friend request
            this.friendRequestsSent.add(user);
        }
    }

    //region Init
    public void getInitDataWithLoader(final CodeBlock codeBlock, Activity activity) {
        IrlApi api = new IrlApi(activity);
        api.showDefaultLoader("Loading");
        mGetInitData(codeBlock, activity, api);
    }

    /**
     * Starts the sync with no loader.
     */
    public void getInitData(final CodeBlock codeBlock, Activity activity) {
        IrlApi api = new IrlApi(activity);
        mGetInitData(codeBlock, activity, api);
    }

    /**
     * Sends the app version with the init request. codeBlock.run(null) is called only from
     * onSuccess, after the try block, so it runs even when parsing fails partway; onError does
     * nothing, so the callback never runs on a request error.
     */
    private void mGetInitData(final CodeBlock codeBlock,  Activity activity, IrlApi api) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appVersion", BaseApplication.getAppVersionNumber(activity));
        final Activity context = activity;

        api.getInitData(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject jMainObject) {

                try {
                    JSONObject jUser = jMainObject.getJSONObject("user");
                    Realm realm = Realm.getDefaultInstance();
                    // Every change below, from the user fields to the nomination counts, goes into
                    // one transaction that is committed at the end.
                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                    CurrentUser currentUser = CurrentUser.createOrUpdateWithValue(realm, jUser);

                    // These three lists are cleared so the server's arrays fully replace them; a
                    // friend no longer in the response drops out. Gradients and nominations below
                    // are merged instead.
                    currentUser.friends.clear(); // reset basic friend data
                    currentUser.friendRequestsReceived.clear();
                    currentUser.friendRequestsSent.clear();

                    JSONArray jGradients = jMainObject.getJSONArray("gradients");
                    for(int i = 0; i < jGradients.length(); i++) { // add gradients
                        JSONObject jGradient = jGradients.getJSONObject(i);
                        Gradient.createOrUpdateWithValue(realm, jGradient);
                    }

                    JSONArray jFriends = jMainObject.getJSONArray("friends");
                    for(int i = 0; i < jFriends.length(); i++) { // add friends
                        JSONObject jFriend = jFriends.getJSONObject(i);
                        User user = User.createOrUpdateWithValue(realm, jFriend);

                        // The contains check keeps a user listed twice in the array from being
                        // added twice.
                        if (!currentUser.friends.contains(user)) {
                            currentUser.friends.add(user);
                        }
                    }

                    JSONArray jFriendRequestsSent = jMainObject.getJSONArray("friend_requests_sent");
                    for(int i = 0; i < jFriendRequestsSent.length(); i++) {
                        JSONObject jFriendRequest = jFriendRequestsSent.getJSONObject(i);
                        User user = User.createOrUpdateWithValue(realm, jFriendRequest);

                        if (!currentUser.friendRequestsSent.contains(user)) {
                            currentUser.friendRequestsSent.add(user);
                        }
                    }

                    JSONArray jFriendRequestsReceived = jMainObject.getJSONArray("friend_requests_received");
                    for(int i = 0; i < jFriendRequestsReceived.length(); i++) {
                        JSONObject jFriendRequest = jFriendRequestsReceived.getJSONObject(i);
                        User user = User.createOrUpdateWithValue(realm, jFriendRequest);

                        if (!currentUser.friendRequestsReceived.contains(user)) {
                            currentUser.friendRequestsReceived.add(user);
                        }
                    }

                    // Unseen nominations are merged through addUserNomination without a reset, so
                    // counts add onto the ones already stored.
                    JSONArray jUnseenNominations = jMainObject.getJSONArray("unseen_nominations");
                    for (int i = 0; i < jUnseenNominations.length(); i++) {
                        JSONObject jUserNomination = jUnseenNominations.getJSONObject(i);
                        UserNomination userNomination = UserNomination.createOrUpdateWithValue(realm, jUserNomination);
                        Nomination nomination = Nomination.createOrUpdateWithValue(realm, jUserNomination);
                        currentUser.addUserNomination(nomination, userNomination, jUserNomination, realm);
                    }
                    RealmHelper.commitWriteTransaction(realm);

                    // The unseen-nominations screen is shown only after the commit, only when the
                    // array was non-empty, and only when the calling activity is a MainActivity.
                    if (jUnseenNominations.length() > 0) {
                        if (context instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity)context;
                            mainActivity.showUnseenNominations();
                        }
                    }
                } catch (Exception e) {}
                codeBlock.run(null);
            }

            @Override
            public void onError(String errorMessage) {

            }
        }, params);
    }

    /**
     * Runs a fresh query each call: contacts with isTrueContact true, sorted by firstName
     * ascending, copied into a new ArrayList; the elements remain the Realm objects from the
     * query.
     */
    public ArrayList<Contact> getContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();

        RealmResults<Contact> allContacts = Realm.getDefaultInstance().where(Contact.class)
                .equalTo("isTrueContact", true)
                .sort("firstName", Sort.ASCENDING)
                .findAll();

        for (Contact contact : allContacts) {
            contacts.add(contact);
        }
        return contacts;
    }
    //endregion

    public void getAllSigninData(Activity activity) {
        final Activity context = activity;
        getInitData(new CodeBlock() {
            @Override
            public void run(Object object) {}
        }, activity);

        // One IrlApi instance serves the three cache requests; getInitData creates its own.
        IrlApi api = new IrlApi(activity);
        api.getUserExplore(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject jMainObject) {
                ExploreFragment.needsStoreRealmData = true;
                BaseTabBarFragment.setCachedApiData(jMainObject.toString(), context, AppConstants.exploreFilePath);
            }
            @Override
            public void onError(String errorMessage) {
            }
        });
        api.getNotifications(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject jMainObject) {
                NotificationsFragment.needsStoreRealmData = true;
                BaseTabBarFragment.setCachedApiData(jMainObject.toString(), context, AppConstants.notificationFilePath);
            }
            @Override
            public void onError(String errorMessage) {
            }
        });
        api.getCurrentUserProfileData(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject jMainObject) {
                CurrentUserProfileFragment.needsStoreRealmData = true;
                BaseTabBarFragment.setCachedApiData(jMainObject.toString(), context, AppConstants.profileFilePath);
            }
            @Override
            public void onError(String errorMessage) {
            }
        }, null);
    }

    //region Permissions
    public static boolean hasGrantedLocation(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasGrantedContacts(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasGrantedWriteStorage(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasGrantedReadStorage(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasGrantedCamera(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    //endregion

    //region Helpers
    public void sendRegistrationToServer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE);
        final String deviceToken = prefs.getString("deviceToken", "");

        if (!Helper.isEmpty(deviceToken)) { // if device token exists, send to server
            final Context finalContext = context;
            RequestParams params = new RequestParams();
            params.add("device_token", deviceToken);
            params.add("device", "android");
            // granted is always sent as 1.
            params.put("granted", 1);
            params.add("version", BaseApplication.getAppVersionNumber(context));

            IrlApi api = new IrlApi(context);
            api.postRegisterUserNotifications(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    SharedPreferences prefs = finalContext.getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("didRegisterForNotifications", true);
                    editor.apply();
                }

                @Override
                public void onError(String errorMessage) {

                }
            }, params);
        }
    }

    /**
     * Builds the rows for a list view mixing String section headers with User and Contact items.
     * For 2 friends, 1 contact and showReferences true the result is ["ALL FRIENDS", u1, u2,
     * "CONTACTS", c1]; with showReferences false it is ["CONTACTS", c1]; with no friends and no
     * contacts it is empty.
     */
    public ArrayList<Object> getFriendsRecyclerViewData(boolean showReferences) {
        ArrayList<Object> items = new ArrayList<>();

        // An unmanaged RealmList used only as a plain container for the sorted friends.
        RealmList<User> allFriends = new RealmList<>();
        // subList from 0 to the full size takes the whole result of sorting friends by firstName.
        allFriends.addAll(this.friends.sort("firstName").subList(0, this.friends.sort("firstName").size()));

        if (allFriends.size() > 0 && showReferences) { // add All Friends
            items.add("ALL FRIENDS");
            for (User user : allFriends) {
                items.add(user);
            }
        }

        // getContacts runs its query once here for the size check and again below for the items.
        if (getContacts().size() > 0) { // add Contacts
            items.add("CONTACTS");

            ArrayList<Contact> contacts = getContacts();
            for (Contact contact : contacts) {
                items.add(contact);
            }
        }
        return items;
    }

    /**
     * Returns the first CurrentUser row, or null when none is stored, as after logout or before
     * the first sync.
     */
    public static CurrentUser get() {
        return Realm.getDefaultInstance().where(CurrentUser.class).findFirst();
    }

    public int getId() { return id; }
    public RealmList<Invite> getInvites() { return invites; }
    public RealmList<Invite> getHiddenInvites() { return hiddenInvites; }
    public RealmList<User> getFriends() { return friends; }

    /**
     * Returns null if no User row with this id has been written yet; createOrUpdateWithValue
     * writes one on every call.
     */
    public User getUser() {
        return Realm.getDefaultInstance().where(User.class).equalTo("id", this.id).findFirst();
    }

    /**
     * All four conditions must hold; a deleted or unsigned account, or a missing token, counts as
     * signed out.
     */
    public static boolean isSignedIn() {
        CurrentUser currentUser = CurrentUser.get();
        return currentUser != null && currentUser.isSignedUp && !currentUser.isDeleted && !Helper.isEmpty(currentUser.auth);
    }

    /**
     * Deletes every CurrentUser row, but no other table, so User, Contact and Nomination rows
     * remain. beginTransaction is called directly, not through RealmHelper, so it expects no
     * transaction to be open yet.
     */
    public static void logout(Context context) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(CurrentUser.class);
        RealmHelper.commitWriteTransaction(realm);

        Intent intent = new Intent(context, LaunchScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the launch screen as the only activity in a new
        // task, so Back cannot return to signed-in screens; NEW_TASK also allows starting from a
        // non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    //endregion

    // Accessors of CurrentUserRealmProxyInterface

    public double realmGet$longitude() {
        return longitude;
    }

    /**
     * The setters below assign their field directly with no checks; the rules on these fields are
     * kept by the methods above.
     */
    public void realmSet$longitude(double value) {
        longitude = value;
    }

    public double realmGet$latitude() {
        return latitude;
    }

    public void realmSet$latitude(double value) {
        latitude = value;
    }

    public boolean realmGet$blockedLocationPermission() {
        return blockedLocationPermission;
    }

    public void realmSet$blockedLocationPermission(boolean value) {
        blockedLocationPermission = value;
    }

    public boolean realmGet$blockedContactsPermission() {
        return blockedContactsPermission;
    }

    public void realmSet$blockedContactsPermission(boolean value) {
        blockedContactsPermission = value;
    }

    public boolean realmGet$appAvailable() {
        return appAvailable;
    }

    public void realmSet$appAvailable(boolean value) {
        appAvailable = value;
    }

    public int realmGet$id() {
        return id;
    }

    /**
     * id is the primary key that copyToRealmOrUpdate matches on and that getUser and
     * getUserFriendStatus compare against.
     */
    public void realmSet$id(int value) {
        id = value;
    }

    public String realmGet$username() {
        return username;
    }

    public void realmSet$username(String value) {
        username = value;
    }

    public String realmGet$firstName() {
        return firstName;
    }

    public void realmSet$firstName(String value) {
        firstName = value;
    }

    public String realmGet$lastName() {
        return lastName;
    }

    public void realmSet$lastName(String value) {
        lastName = value;
    }

    public String realmGet$isoCode() {
        return isoCode;
    }

    public void realmSet$isoCode(String value) {
        isoCode = value;
    }

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String value) {
        phone = value;
    }

    public String realmGet$auth() {
        return auth;
    }

    /**
     * isSignedIn treats an empty value here as signed out.
     */
    public void realmSet$auth(String value) {
        auth = value;
    }

    public String realmGet$gender() {
        return gender;
    }

    public void realmSet$gender(String value) {
        gender = value;
    }

    public Date realmGet$birthdate() {
        return birthdate;
    }

    public void realmSet$birthdate(Date value) {
        birthdate = value;
    }

    public String realmGet$schoolType() {
        return schoolType;
    }

    public void realmSet$schoolType(String value) {
        schoolType = value;
    }

    public String realmGet$schoolName() {
        return schoolName;
    }

    public void realmSet$schoolName(String value) {
        schoolName = value;
    }

    public String realmGet$grade() {
        return grade;
    }

    public void realmSet$grade(String value) {
        grade = value;
    }

    public String realmGet$schoolState() {
        return schoolState;
    }

    public void realmSet$schoolState(String value) {
        schoolState = value;
    }

    public String realmGet$pictureUrl() {
        return pictureUrl;
    }

    public void realmSet$pictureUrl(String value) {
        pictureUrl = value;
    }

    public String realmGet$defaultPictureUrl() {
        return defaultPictureUrl;
    }

    public void realmSet$defaultPictureUrl(String value) {
        defaultPictureUrl = value;
    }

    public RealmList<User> realmGet$friends() {
        return friends;
    }

    /**
     * Replaces the whole list; mGetInitData clears and refills the existing list instead.
     */
    public void realmSet$friends(RealmList<User> value) {
        friends = value;
    }

    public RealmList<User> realmGet$blockedByUsers() {
        return blockedByUsers;
    }

    public void realmSet$blockedByUsers(RealmList<User> value) {
        blockedByUsers = value;
    }

    public RealmList<User> realmGet$usersBlocked() {
        return usersBlocked;
    }

    public void realmSet$usersBlocked(RealmList<User> value) {
        usersBlocked = value;
    }

    public RealmList<Invite> realmGet$invites() {
        return invites;
    }

    public void realmSet$invites(RealmList<Invite> value) {
        invites = value;
    }

    public RealmList<Invite> realmGet$hiddenInvites() {
        return hiddenInvites;
    }

    public void realmSet$hiddenInvites(RealmList<Invite> value) {
        hiddenInvites = value;
    }

    public RealmList<Invite> realmGet$pastInvites() {
        return pastInvites;
    }

    public void realmSet$pastInvites(RealmList<Invite> value) {
        pastInvites = value;
    }

    public RealmList<Invite> realmGet$pastHiddenInvites() {
        return pastHiddenInvites;
    }

    public void realmSet$pastHiddenInvites(RealmList<Invite> value) {
        pastHiddenInvites = value;
    }

    public RealmList<User> realmGet$friendRequestsReceived() {
        return friendRequestsReceived;
    }

    public void realmSet$friendRequestsReceived(RealmList<User> value) {
        friendRequestsReceived = value;
    }

    public RealmList<User> realmGet$friendRequestsSent() {
        return friendRequestsSent;
    }

    public void realmSet$friendRequestsSent(RealmList<User> value) {
        friendRequestsSent = value;
    }

    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    public void realmSet$isDeleted(boolean value) {
        isDeleted = value;
    }

    public boolean realmGet$isSignedUp() {
        return isSignedUp;
    }

    /**
     * One of the three values isSignedIn checks, set from "signed_up" on each update.
     */
    public void realmSet$isSignedUp(boolean value) {
        isSignedUp = value;
    }

    public String realmGet$feedBackgroundUrl() {
        return feedBackgroundUrl;
    }

    public void realmSet$feedBackgroundUrl(String value) {
        feedBackgroundUrl = value;
    }

    public String realmGet$profileBackgroundUrl() {
        return profileBackgroundUrl;
    }

    public void realmSet$profileBackgroundUrl(String value) {
        profileBackgroundUrl = value;
    }

    public RealmList<UserNotification> realmGet$notifications() {
        return notifications;
    }

    public void realmSet$notifications(RealmList<UserNotification> value) {
        notifications = value;
    }

    public boolean realmGet$hasActivity() {
        return hasActivity;
    }

    /**
     * checkHasActivity compares the old value of this field with the new one to decide whether to
     * notify MainActivity.
     */
    public void realmSet$hasActivity(boolean value) {
        hasActivity = value;
    }

    public boolean realmGet$grantedNotifs() {
        return grantedNotifs;
    }

    public void realmSet$grantedNotifs(boolean value) {
        grantedNotifs = value;
    }

    public boolean realmGet$wasFriendButtonTapped() {
        return wasFriendButtonTapped;
    }

    /**
     * createOrUpdateWithValue sets this back to false on every update.
     */
    public void realmSet$wasFriendButtonTapped(boolean value) {
        wasFriendButtonTapped = value;
    }

    public RealmList<Nomination> realmGet$nominations() {
        return nominations;
    }

    /**
     * Replaces the list object; setNominations instead resets the vote counts and clears the
     * existing list before adding again.
     */
    public void realmSet$nominations(RealmList<Nomination> value) {
        nominations = value;
    }
}
