/*
 * Stores one user-nomination link in Realm, parsed from the "pivot" object inside a nomination
 * JSON entry. Equality by id lets User.addUserNomination count each pivot once. deleteUnneededData
 * removes rows whose userId is not the current user's.
 */
package co.pridalor.irl.models.realm;

import co.pridalor.irl.modules.IrlApiDataSync;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.UserNominationRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONObject;

/**
 * Nomination of a user.
 */
public class UserNomination extends RealmObject implements UserNominationRealmProxyInterface {

    /**
     * Taken from the pivot id. It is also the only field equals compares.
     */
    @PrimaryKey
    public int id;
    public int nominatorId;
    public int nominationId;
    public int userId;
    public int priority;
    public boolean seen;
    /**
     * Filled from the JSON key "requested".
     */
    public boolean requsted;
    public String message;
    public String boldedString;
    /**
     * createOrUpdateWithValue never sets title, question, pictureUrl, shareUrl or priority. They
     * change only through their setters.
     */
    public String title;
    public String question;
    public String pictureUrl;
    public String shareUrl;

    /**
     * Static functions
     */
    public static UserNomination createOrUpdateWithValue(Realm realm, JSONObject userNominationJSONObject) {
        // A new object is built every time with no lookup. insertOrUpdate then replaces the whole
        // stored row with the same id, so fields not set here go back to their defaults.
        UserNomination userNomination = new UserNomination();

        try {
            // If "pivot" or any key read below is missing, the exception is printed and the partly
            // filled object is still written. Its id stays 0 if the failure came before the id was
            // read.
            JSONObject pivotJSONObject = userNominationJSONObject.getJSONObject("pivot");

            userNomination.realmSet$id(pivotJSONObject.getInt("id"));
            userNomination.realmSet$nominatorId(pivotJSONObject.getInt("nominator_id"));
            userNomination.realmSet$nominationId(pivotJSONObject.getInt("nomination_id"));
            userNomination.realmSet$userId(pivotJSONObject.getInt("user_id"));
            userNomination.realmSet$seen(IrlApiDataSync.getBoolean(userNominationJSONObject.getJSONObject("pivot").get("seen")));
            userNomination.realmSet$requsted(IrlApiDataSync.getBoolean(userNominationJSONObject.getJSONObject("pivot").get("requested")));
            userNomination.realmSet$message(pivotJSONObject.getString("message"));
            userNomination.realmSet$boldedString(pivotJSONObject.getString("bolded_string"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Needs an open write transaction. The returned object stays unmanaged, so later edits to
        // it are not saved.
        realm.insertOrUpdate(userNomination);
        return userNomination;
    }


    /**
     * Object management
     */
    public UserNomination() {
        // Managed proxies need their Realm context before any accessor is used
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    /**
     * Two instances with the same id are equal even if their messages differ. RealmList.contains
     * in User relies on this to skip duplicates.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean sameAPINomination = false;

        if (object instanceof UserNomination)
        {
            sameAPINomination = this.realmGet$id() == ((UserNomination) object).realmGet$id();
        }

        return sameAPINomination;
    }


    /**
     * Helpers for removing old data
     */
    public static void deleteUnneededData(Realm realm, CurrentUser currentUser) {
        // Deletes every row whose userId differs from the current user's id. It needs a non-null
        // currentUser and an open write transaction.
        realm.where(UserNomination.class).notEqualTo("userId", currentUser.realmGet$id()).findAll()
                .deleteAllFromRealm();
    }

    /**
     * Plain field accessors for the proxy interface. On managed instances Realm's generated proxy
     * overrides them.
     */
    public String realmGet$boldedString() {
        return boldedString;
    }

    public void realmSet$boldedString(String boldedString) {
        this.boldedString = boldedString;
    }

    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public String realmGet$message() {
        return message;
    }

    public void realmSet$message(String message) {
        this.message = message;
    }

    public int realmGet$nominationId() {
        return nominationId;
    }

    public void realmSet$nominationId(int nominationId) {
        this.nominationId = nominationId;
    }

    public int realmGet$nominatorId() {
        return nominatorId;
    }

    public void realmSet$nominatorId(int nominatorId) {
        this.nominatorId = nominatorId;
    }

    public String realmGet$pictureUrl() {
        return pictureUrl;
    }

    public void realmSet$pictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int realmGet$priority() {
        return priority;
    }

    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    public String realmGet$question() {
        return question;
    }

    public void realmSet$question(String question) {
        this.question = question;
    }

    public boolean realmGet$requsted() {
        return requsted;
    }

    public void realmSet$requsted(boolean requsted) {
        this.requsted = requsted;
    }

    public boolean realmGet$seen() {
        return seen;
    }

    public void realmSet$seen(boolean seen) {
        this.seen = seen;
    }

    public String realmGet$shareUrl() {
        return shareUrl;
    }

    public void realmSet$shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public int realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(int userId) {
        this.userId = userId;
    }
}
