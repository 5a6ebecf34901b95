package co.pridalor.irl.models.realm;

import android.app.Activity;

import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.modules.IrlApiDataSync;
import co.pridalor.irl.modules.notification.CustomNotificationManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.UserNotificationRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.json.JSONObject;

public class UserNotification extends RealmObject implements UserNotificationRealmProxyInterface {

    @PrimaryKey
    public String notificationId;

    public String boldedString;
    public String message;
    public String object;
    public String type;
    public String reason;
    public String action;
    public String timeAgo;
    public String image;
    public Date updatedAt;
    public int objectId;
    public User user;
    public boolean seen;
    public boolean tapped;

    /**
     * Builds a notification from a server JSON object and writes it with insertOrUpdate, so the
     * caller must already be inside a Realm write transaction. A row with the same notificationId
     * is replaced, not duplicated.
     */
    public static UserNotification createOrUpdateWithValue(Realm realm, JSONObject json) {
        UserNotification userNotification = new UserNotification();
        try {
            userNotification.realmSet$notificationId(json.getString("id"));
            userNotification.realmSet$objectId(json.getInt("object_id"));
            // image is set only when the key exists and is non-empty. Otherwise it stays null.
            if(json.has("image") && !Helper.isEmpty(json.get("image"))){
                userNotification.realmSet$image(json.getString("image"));
            }
            userNotification.realmSet$updatedAt(DateHelper.getLocalDateFromString(json.getString("updated_at")));
            userNotification.realmSet$boldedString(json.getString("bolded_string"));
            userNotification.realmSet$message(json.getString("message"));
            userNotification.realmSet$object(json.getString("object"));
            userNotification.realmSet$type(json.getString("type"));
            if(json.has("action") && !Helper.isEmpty(json.get("action"))){
                userNotification.realmSet$action(json.getString("action"));
            }
            userNotification.realmSet$reason(json.getString("reason"));
            // seen and tapped may arrive as a boolean or as 0/1. getBoolean accepts both.
            userNotification.realmSet$seen(IrlApiDataSync.getBoolean(json.get("seen")));
            userNotification.realmSet$tapped(IrlApiDataSync.getBoolean(json.get("tapped")));
            userNotification.realmSet$timeAgo(json.getString("time_ago"));

            // The creator user is stored in the same realm before it is linked, so the relation
            // points at a stored row.
            if (!Helper.isEmpty(json.get("notif_creator")) && json.getJSONObject("notif_creator") != null){
                User user = User.createOrUpdateWithValue(realm, json.getJSONObject("notif_creator"));
                userNotification.realmSet$user(user);
            }
        }
        catch (Exception error){
            error.printStackTrace();
        }

        // insertOrUpdate leaves this object unmanaged. The returned instance is the in-memory
        // copy, not a live Realm row.
        realm.insertOrUpdate(userNotification);
        return userNotification;
    }

    /**
     * Maps the stored fields onto the manager's arguments. object must be non-null. Example:
     * object "invite" with objectId 42 gives inviteId "42", while userId comes from the creator's
     * id, or null without a creator. With object "user", userId is "42" instead. conversationId
     * and notificationGroupId are always null.
     */
    public CustomNotificationManager getNotificationManager(Activity activity) {
        String objectId = Integer.toString(realmGet$objectId());
        String inviteId = realmGet$object().equals("invite") ? Integer.toString(realmGet$objectId()) : null;
        String conversationId = null;
        String userId =  realmGet$object().equals("user") ?
                Integer.toString(realmGet$objectId()) :
                (realmGet$user() != null ? Integer.toString(realmGet$user().realmGet$id()) : null);
        String notificationGroupId = null;


        return new CustomNotificationManager(
                activity,
                realmGet$message(),
                realmGet$object(),
                realmGet$type(),
                realmGet$reason(),
                inviteId,
                conversationId,
                userId,
                objectId,
                notificationGroupId,
                realmGet$action(),
                realmGet$notificationId()
        );
    }

    /**
     * Runs completion at once with an empty string. activity is not used.
     */
    public void fireNotificationWithCompletionBlock(CodeBlock completion, Activity activity) {
        completion.run("");
    }

    /**
     * When Realm instantiates its generated proxy subclass, the object context is injected here. A
     * plain new UserNotification() skips this branch.
     */
    public UserNotification() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * These realmGet$/realmSet$ pairs implement the proxy interface. Realm's proxy subclass
     * overrides them for managed objects, so access goes through them rather than the fields.
     */
    public String realmGet$notificationId() {return notificationId;}

    public String realmGet$boldedString() {return boldedString;}
    public String realmGet$message() {return message;}
    public String realmGet$object() {return object;}
    public String realmGet$type() {return type;}
    public String realmGet$reason() {return reason;}
    public String realmGet$action() {return action;}
    public String realmGet$timeAgo() {return timeAgo;}
    public String realmGet$image() {return image;}
    public Date realmGet$updatedAt() {return updatedAt;}
    public int realmGet$objectId() {return objectId;}
    public User realmGet$user() {return user;}
    public boolean realmGet$seen() {return seen;}
    public boolean realmGet$tapped() {return tapped;}

    public void realmSet$notificationId(String newNotificationId) {notificationId = newNotificationId;}

    public void realmSet$boldedString(String newBoldedString) {boldedString = newBoldedString;}
    public void realmSet$message(String newMessage) {message = newMessage;}
    public void realmSet$object(String newObject) {object = newObject;}
    public void realmSet$type(String newType) {type = newType;}
    public void realmSet$reason(String newReason) {reason = newReason;}
    public void realmSet$action(String newAction) {action = newAction;}
    public void realmSet$timeAgo(String newTimeAgo) {timeAgo = newTimeAgo;}
    public void realmSet$image(String newImage) {image = newImage;}
    public void realmSet$updatedAt(Date newUpdatedAt) {updatedAt = newUpdatedAt;}
    public void realmSet$objectId(int newObjectId) {objectId = newObjectId;}
    public void realmSet$user(User newUser) {user = newUser;}
    public void realmSet$seen(boolean newSeen) {seen = newSeen;}
    public void realmSet$tapped(boolean newTapped) {tapped = newTapped;}
}
