/*
 * Stores one user record in Realm, fills it from server JSON, and builds display strings from its
 * fields. createOrUpdateWithValue finds the stored row by id (or starts a new object), overwrites
 * it from the JSON, fills a missing first name from a Contact with the same phone, and writes it
 * back. The nomination methods link Nomination and UserNomination rows to this user and keep each
 * nomination's voteCount equal to the number of distinct user nominations attached to it. Parsing
 * also copies the latest friend-button texts into static AppConstants fields that other code can
 * read.
 */
package co.pridalor.irl.models.realm;

import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.modules.IrlApiDataSync;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All of the information associated with a single user.
 */
public class User extends RealmObject implements UserRealmProxyInterface {


    /**
     * Primary key: createOrUpdateWithValue matches the stored row by this value, and
     * insertOrUpdate replaces the row that has the same id.
     */
    @PrimaryKey public int id;
    public String firstName;
    public String lastName;
    public String pictureUrl;
    public String defaultPictureUrl;
    public Date birthdate;
    public boolean isSignedUp;
    public boolean isDeleted;
    public String phone;
    public String gender;
    /**
     * Read through getUsername, which adds an "@" prefix, rather than directly.
     */
    private String username;
    public String grade;
    public String schoolName;
    public String schoolState;
    public String schoolType;
    public String suggestedReason;
    public String friendButtonCopy;
    public String friendButtonSuccessCopy;
    /**
     * The constructor sets all five lists to empty RealmLists, so add, clear and contains never
     * meet a null list on a new unmanaged user.
     */
    public RealmList<User> friends;
    public RealmList<User> mutualFriendsWithCurrentUser;
    public RealmList<Nomination> nominations;
    public RealmList<Invite> pastInvites;
    public RealmList<Invite> pastHiddenInvites;
    public boolean appAvailable;
    public String profileBackgroundUrl;
    public String feedBackgroundUrl;
    public boolean wasFriendButtonTapped;

    /**
     * Both coordinates are reset to 0.0 on every JSON update, so 0.0 means the last payload had no
     * location.
     */
    public double latitude;
    public double longitude;

    /**
     * Static functions
     */
    public static User createOrUpdateWithValue(Realm realm, JSONObject userJSONObject) {
        // A new unmanaged User holds the parsed id until the lookup below shows whether a stored
        // row already exists. If any required key is missing, parsing stops at that key, the
        // exception is printed, and the fields set so far are still written by insertOrUpdate.
        User user = new User();
        try {
            user.realmSet$id(userJSONObject.getInt("id"));
            // A found object is managed, so the setters below write straight to the database.
            // Callers must therefore already be inside a Realm write transaction, which
            // insertOrUpdate needs as well.
            User existingUser = realm.where(User.class).equalTo("id", user.realmGet$id()).findFirst();
            if (existingUser != null) { user = existingUser; }

            // getString and getInt throw when a key is absent, so each of these keys is required.
            // A failure here skips every field after it.
            user.realmSet$birthdate(DateHelper.getBirthdateFromString(userJSONObject.getString("birthday")));
            user.realmSet$firstName(userJSONObject.getString("first"));
            user.realmSet$lastName(userJSONObject.getString("last"));
            user.realmSet$pictureUrl(userJSONObject.getString("picture"));
            user.realmSet$defaultPictureUrl(userJSONObject.getString("image"));
            user.realmSet$profileBackgroundUrl(userJSONObject.getString("profile_background"));
            user.realmSet$isSignedUp(IrlApiDataSync.getBoolean(userJSONObject.get("signed_up")));
            user.realmSet$isDeleted(IrlApiDataSync.getBoolean(userJSONObject.get("is_deleted")));
            user.realmSet$phone(userJSONObject.getString("phone"));
            user.realmSet$gender(userJSONObject.getString("gender"));
            user.realmSet$username(userJSONObject.getString("username"));
            // Cleared on every update, so a tap recorded earlier does not survive a refresh from
            // the server.
            user.realmSet$wasFriendButtonTapped(false);

            // Optional keys overwrite a value only when they are present and not empty by
            // Helper.isEmpty. An update that leaves one out keeps the value already stored.
            if (userJSONObject.has("grade") && ! Helper.isEmpty(userJSONObject.get("grade"))) {
                user.realmSet$grade(userJSONObject.getString("grade"));
            }

            if (userJSONObject.has("suggested_reason") && ! Helper.isEmpty(userJSONObject.get("suggested_reason"))) {
                user.realmSet$suggestedReason(userJSONObject.getString("suggested_reason"));
            }

            if (userJSONObject.has("button_copy_success") && ! Helper.isEmpty(userJSONObject.get("button_copy_success"))) {
                user.realmSet$friendButtonSuccessCopy(userJSONObject.getString("button_copy_success"));
                // Also kept in a static field, so the most recent text parsed from any user is
                // available without a User instance.
                AppConstants.lastFriendButtonSuccessCopy = user.realmGet$friendButtonSuccessCopy();
            }

            if (userJSONObject.has("button_copy") && ! Helper.isEmpty(userJSONObject.get("button_copy"))) {
                user.realmSet$friendButtonCopy(userJSONObject.getString("button_copy"));
                AppConstants.lastFriendButtonCopy = user.realmGet$friendButtonCopy();
            }

            if (userJSONObject.has("feed_background") && ! Helper.isEmpty(userJSONObject.get("feed_background"))) {
                user.realmSet$feedBackgroundUrl(userJSONObject.getString("feed_background"));
            }

            // Reset first so a stale location cannot survive. For example, a stored latitude of
            // 40.7 becomes 0.0 if this payload has no "latitude".
            user.realmSet$latitude(0.0);
            user.realmSet$longitude(0.0);

            // Only latitude is checked. If "longitude" is absent, getDouble throws after latitude
            // has already been set.
            if (userJSONObject.has("latitude") && ! Helper.isEmpty(userJSONObject.get("latitude"))) {
                user.realmSet$latitude(userJSONObject.getDouble("latitude"));
                user.realmSet$longitude(userJSONObject.getDouble("longitude"));
            }

            // Once "school" is present, its name, state and type keys are all required inside it.
            if (userJSONObject.has("school") && ! Helper.isEmpty(userJSONObject.get("school"))) {
                JSONObject schoolJSONObject = userJSONObject.getJSONObject("school");
                user.realmSet$schoolName(schoolJSONObject.getString("name"));
                user.realmSet$schoolState(schoolJSONObject.getString("state"));
                user.realmSet$schoolType(schoolJSONObject.getString("type"));
            }

            // Name fallback: used only when the server sent no first name. It finds a Contact by
            // phone and copies its first and last names separately, and only when each one is
            // non-empty.
            if (Helper.isEmpty(user.realmGet$firstName())) {
                Contact userContact = realm.where(Contact.class)
                        .equalTo("phone", user.realmGet$phone()).findFirst();

                if (userContact != null) {
                    if (! Helper.isEmpty(userContact.realmGet$firstName())) {
                        user.realmSet$firstName(userContact.realmGet$firstName());
                    }
                    if (! Helper.isEmpty(userContact.realmGet$lastName())) {
                        user.realmSet$lastName(userContact.realmGet$lastName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For a new id the returned object stays unmanaged, so later edits to it are not saved.
        // For an existing id it is the managed row.
        realm.insertOrUpdate(user);
        return user;
    }


    /**
     * Object management
     */
    public User() {
        // Managed proxies need their Realm context before any accessor is used
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The list fields start empty here. An existing comment explains why the proxy context is
        // injected first.
        this.realmSet$friends(new RealmList<User>());
        this.realmSet$mutualFriendsWithCurrentUser(new RealmList<User>());
        this.realmSet$nominations(new RealmList<Nomination>());
        this.realmSet$pastInvites(new RealmList<Invite>());
        this.realmSet$pastHiddenInvites(new RealmList<Invite>());
    }

    /**
     * Attaches an optional gradient, links the nomination to this user once, and counts the user
     * nomination once per nomination. Because UserNomination.equals compares ids, a pivot id that
     * arrives twice raises voteCount only from 0 to 1.
     */
    public void addUserNomination(Nomination nomination, UserNomination userNomination,
                                  JSONObject nominationJSONObject, Realm realm) {
        try {
            // A "gradient" value that is not a JSON object makes getJSONObject throw. The empty
            // catch then leaves the nomination's gradient unchanged.
            if (nominationJSONObject.has("gradient")
                    && nominationJSONObject.getJSONObject("gradient") != null) {
                Gradient gradient = Gradient.createOrUpdateWithValue(realm,
                        nominationJSONObject.getJSONObject("gradient"));

                nomination.realmSet$gradient(gradient);
            }
        } catch (Exception e) { /* Ignore */ }

        if (! this.realmGet$nominations().contains(nomination)) {
            this.realmGet$nominations().add(nomination);
        }

        // The increment and the add sit behind the same contains check, so voteCount moves in step
        // with the size of userNominations.
        if (! nomination.realmGet$userNominations().contains(userNomination)) {
            nomination.realmSet$voteCount(nomination.realmGet$voteCount() + 1);
            nomination.realmGet$userNominations().add(userNomination);
        }
    }

    /**
     * Order matters: the reset zeroes counts and clears links before the array is applied. For
     * example, three entries for one nomination with distinct pivot ids end with voteCount 3,
     * whatever the count was before.
     */
    public void setNominations(Realm realm, JSONArray nominationsJSONArray) throws JSONException {
        mResetNominations();
        addNominations(realm, nominationsJSONArray);
    }

    /**
     * Each array element supplies both the UserNomination, read from its "pivot" object, and the
     * Nomination. A JSONException from getJSONObject stops the loop and propagates to the caller.
     */
    public void addNominations(Realm realm, JSONArray nominationsJSONArray) throws JSONException {
        for (int i = 0; i < nominationsJSONArray.length(); i++) {
            JSONObject nominationJSONObject = nominationsJSONArray.getJSONObject(i);

            UserNomination userNomination = UserNomination
                    .createOrUpdateWithValue(realm, nominationJSONObject);
            Nomination nomination = Nomination.createOrUpdateWithValue(realm, nominationJSONObject);

            this.addUserNomination(nomination, userNomination, nominationJSONObject, realm);
        }
    }

    /**
     * Clearing first turns the append below into a full replacement of the list.
     */
    public void setPastInvites(Realm realm, JSONArray pastInvitesJSONArray) throws JSONException {
        this.realmGet$pastInvites().clear();
        this.addPastInvites(realm, pastInvitesJSONArray);
    }

    /**
     * Appends with no duplicate check, so the same invite given twice appears twice.
     */
    public void addPastInvites(Realm realm, JSONArray pastInvitesJSONArray) throws JSONException {
        for (int i = 0; i < pastInvitesJSONArray.length(); i++) {
            JSONObject invitationJSONObject = pastInvitesJSONArray.getJSONObject(i);
            Invite invite = Invite.createOrUpdateWithValue(realm, invitationJSONObject);

            this.realmGet$pastInvites().add(invite);
        }
    }

    /**
     * Same replace-then-append pattern as setPastInvites, applied to the hidden list.
     */
    public void setPastHiddenInvites(Realm realm, JSONArray pastHiddenInvitesJSONArray)
            throws JSONException {
        this.realmGet$pastHiddenInvites().clear();
        this.addPastHiddenInvites(realm, pastHiddenInvitesJSONArray);
    }

    public void addPastHiddenInvites(Realm realm, JSONArray pastHiddenInvitesJSONArray)
            throws JSONException {
        for(int i = 0; i < pastHiddenInvitesJSONArray.length(); i++) {
            JSONObject invitationJSONObject = pastHiddenInvitesJSONArray.getJSONObject(i);
            Invite invite = Invite.createOrUpdateWithValue(realm, invitationJSONObject);
            this.realmGet$pastHiddenInvites().add(invite);
        }
    }

    /**
     * Changes each linked Nomination row itself, zeroing its count and clearing its user
     * nominations, before unlinking it from this user. Anything else that refers to those rows
     * sees the reset too.
     */
    private void mResetNominations() {
        for (Nomination nomination : this.realmGet$nominations()) {
            nomination.realmSet$voteCount(0);
            nomination.realmGet$userNominations().clear();
        }

        this.realmGet$nominations().clear();
    }


    /**
     * Getters
     */
    public int getId() { return this.realmGet$id(); }
    public RealmList<Invite> getPastInvites() { return this.realmGet$pastInvites(); }
    public RealmList<Invite> getPastHiddenInvites() { return this.realmGet$pastHiddenInvites(); }

    public String getUsername() {
        String username = "";

        if (this.realmGet$username().length() > 0) {
            username = "@" + this.realmGet$username();
        }

        return username;
    }

    /**
     * Picks the format from schoolType: "c" gives the school name only, "o" gives "", and any
     * other value gives e.g. "Central, Grade 10". A null type also gives "".
     */
    public String getSchoolAndGrade() {
        String schoolAndGrade = "";

        if (this.realmGet$schoolType() != null) {
            switch (this.realmGet$schoolType()) {
                case "c":
                    schoolAndGrade = this.realmGet$schoolName();
                    break;
                case "o":
                    break;
                default:
                    schoolAndGrade = this.realmGet$schoolName() + ", Grade " + this.realmGet$grade();
                    break;
            }
        }

        return schoolAndGrade;
    }

    /**
     * Appends the upper-cased first letter of the last name with no space after the capitalized
     * first name. For "ann" and "lee" this gives the capitalized first name followed by "L".
     */
    public String getFirstNameLastInitial() {
        String firstNameLastInitial = Helper.capitalize(this.realmGet$firstName());

        if (! Helper.isEmpty(this.realmGet$firstName())
                && ! Helper.isEmpty(this.realmGet$lastName())) {
            firstNameLastInitial += Character.toString(this.realmGet$lastName().toUpperCase().charAt(0));
        }

        return firstNameLastInitial;
    }

    /**
     * The last name is added, after a space, only when both names are non-empty. Otherwise only
     * the capitalized first name is returned.
     */
    public String getFirstNameLastName() {
        String firstNameLastName = Helper.capitalize(this.realmGet$firstName());

        if (! Helper.isEmpty(this.realmGet$firstName())
                && ! Helper.isEmpty(this.realmGet$lastName())) {
            firstNameLastName += " " + Helper.capitalize(this.realmGet$lastName());
        }

        return firstNameLastName;
    }

    /**
     * Returns "" unless both names are non-empty, unlike getFirstNameLastInitial, which falls back
     * to the first name.
     */
    public String getFirstNameSpaceLastInitial() {
        String firstNameSpaceLastInitial = "";

        if (! Helper.isEmpty(this.realmGet$firstName())
                && ! Helper.isEmpty(this.realmGet$lastName())) {
            firstNameSpaceLastInitial = Helper.capitalize(this.realmGet$firstName()) + " "
                    + Character.toString(this.realmGet$lastName().toUpperCase().charAt(0));
        }

        return firstNameSpaceLastInitial;
    }

    /**
     * The period is always appended, so a user missing either name yields "." alone.
     */
    public String getFirstNameSpaceLastInitialPlusPeriod() {
        return this.getFirstNameSpaceLastInitial() + ".";
    }

    /**
     * Compares ids with CurrentUser.get() and returns false when no current user exists.
     */
    public boolean isCurrentUser() {
        CurrentUser currentUser = CurrentUser.get();

        return currentUser != null && currentUser.realmGet$id() == this.realmGet$id();
    }

    /**
     * Fields are lower-cased but the query is not, so callers must pass a lower-case query. The
     * first-name-plus-space check matches "ann " with a trailing space, and the full-name check
     * matches "ann l".
     */
    public boolean searchMatches(String query) {
        return this.realmGet$firstName().toLowerCase().contains(query)
                || this.realmGet$lastName().toLowerCase().contains(query)
                || this.realmGet$username().toLowerCase().contains(query)
                || (this.realmGet$firstName().toLowerCase() + " ").contains(query)
                || (this.realmGet$firstName().toLowerCase() + " "
                + this.realmGet$lastName().toLowerCase()).contains(query);
    }

    /**
     * These realmGet$/realmSet$ pairs implement the proxy interface. Realm's generated proxy
     * overrides them for managed objects so they read and write the database; on an unmanaged
     * instance they only touch the fields.
     */
    public Date realmGet$birthdate() {
        return birthdate;
    }

    public void realmSet$birthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public boolean realmGet$appAvailable() {
        return appAvailable;
    }

    public void realmSet$appAvailable(boolean appAvailable) {
        this.appAvailable = appAvailable;
    }

    public String realmGet$defaultPictureUrl() {
        return defaultPictureUrl;
    }

    public void realmSet$defaultPictureUrl(String defaultPictureUrl) {
        this.defaultPictureUrl = defaultPictureUrl;
    }

    public String realmGet$feedBackgroundUrl() {
        return feedBackgroundUrl;
    }

    public void realmSet$feedBackgroundUrl(String feedBackgroundUrl) {
        this.feedBackgroundUrl = feedBackgroundUrl;
    }

    public String realmGet$firstName() {
        return firstName;
    }

    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    public String realmGet$friendButtonCopy() {
        return friendButtonCopy;
    }

    public void realmSet$friendButtonCopy(String friendButtonCopy) {
        this.friendButtonCopy = friendButtonCopy;
    }

    public String realmGet$friendButtonSuccessCopy() {
        return friendButtonSuccessCopy;
    }

    public void realmSet$friendButtonSuccessCopy(String friendButtonSuccessCopy) {
        this.friendButtonSuccessCopy = friendButtonSuccessCopy;
    }

    public RealmList<User> realmGet$friends() {
        return friends;
    }

    public void realmSet$friends(RealmList<User> friends) {
        this.friends = friends;
    }

    public String realmGet$gender() {
        return gender;
    }

    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    public String realmGet$grade() {
        return grade;
    }

    public void realmSet$grade(String grade) {
        this.grade = grade;
    }

    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    public void realmSet$isDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean realmGet$isSignedUp() {
        return isSignedUp;
    }

    public void realmSet$isSignedUp(boolean isSignedUp) {
        this.isSignedUp = isSignedUp;
    }

    public String realmGet$lastName() {
        return lastName;
    }

    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    public double realmGet$latitude() {
        return latitude;
    }

    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    public double realmGet$longitude() {
        return longitude;
    }

    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    public RealmList<User> realmGet$mutualFriendsWithCurrentUser() {
        return mutualFriendsWithCurrentUser;
    }

    public void realmSet$mutualFriendsWithCurrentUser(RealmList<User> mutualFriendsWithCurrentUser) {
        this.mutualFriendsWithCurrentUser = mutualFriendsWithCurrentUser;
    }

    public RealmList<Nomination> realmGet$nominations() {
        return nominations;
    }

    public void realmSet$nominations(RealmList<Nomination> nominations) {
        this.nominations = nominations;
    }

    public RealmList<Invite> realmGet$pastHiddenInvites() {
        return pastHiddenInvites;
    }

    public void realmSet$pastHiddenInvites(RealmList<Invite> pastHiddenInvites) {
        this.pastHiddenInvites = pastHiddenInvites;
    }

    public RealmList<Invite> realmGet$pastInvites() {
        return pastInvites;
    }

    public void realmSet$pastInvites(RealmList<Invite> pastInvites) {
        this.pastInvites = pastInvites;
    }

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    public String realmGet$pictureUrl() {
        return pictureUrl;
    }

    public void realmSet$pictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String realmGet$profileBackgroundUrl() {
        return profileBackgroundUrl;
    }

    public void realmSet$profileBackgroundUrl(String profileBackgroundUrl) {
        this.profileBackgroundUrl = profileBackgroundUrl;
    }

    public String realmGet$schoolName() {
        return schoolName;
    }

    public void realmSet$schoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String realmGet$schoolState() {
        return schoolState;
    }

    public void realmSet$schoolState(String schoolState) {
        this.schoolState = schoolState;
    }

    public String realmGet$schoolType() {
        return schoolType;
    }

    public void realmSet$schoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public String realmGet$suggestedReason() {
        return suggestedReason;
    }

    public void realmSet$suggestedReason(String suggestedReason) {
        this.suggestedReason = suggestedReason;
    }

    public String realmGet$username() {
        return username;
    }

    public void realmSet$username(String username) {
        this.username = username;
    }

    public boolean realmGet$wasFriendButtonTapped() {
        return wasFriendButtonTapped;
    }

    public void realmSet$wasFriendButtonTapped(boolean wasFriendButtonTapped) {
        this.wasFriendButtonTapped = wasFriendButtonTapped;
    }
}
