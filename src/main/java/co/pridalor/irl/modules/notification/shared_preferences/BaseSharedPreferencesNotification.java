package co.pridalor.irl.modules.notification.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import co.pridalor.irl.interfaces.SharedPreferencesNotificationInterface;
import co.pridalor.irl.modules.notification.CustomNotificationManager;

public abstract class BaseSharedPreferencesNotification implements SharedPreferencesNotificationInterface {

    public int id;
    public String messages;
    public int count;

    protected void updateSelf(CustomNotificationManager notificationManager) {
        // If the notification already exists, increase the amount of notifications
        // and add the current message to a list of messages
        count = count + 1;

        // Only reached when the stored count was 0, e.g. the bare id key exists but the count key
        // does not. The current message then replaces whatever was loaded.
        if (count == 1) {
            messages = notificationManager.message;

        } else if (count == 2) {
            // If the count is two, then add a dash sign in front of the message
            // Example: -Some user has liked your profile...
            messages = "-" + messages;
        }

        // Newest message goes first, each prefixed with a dash. Example: "a", then "b" gives
        // "-b\n-a", then "c" gives "-c\n-b\n-a".
        if (count >= 2) {
            messages = "-" + notificationManager.message + "\n" + messages;
        }
    }

    protected void updateInSharedPreferences(CustomNotificationManager notificationManager) {
        SharedPreferences sharedPreferences = notificationManager.context.getSharedPreferences(
                getPreferencesName(), Context.MODE_PRIVATE
        );
        String idString = Integer.toString(id);

        // Store the current information in the shared preferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(idString + "messages", messages);
        editor.putInt(idString + "count", count);
        // The bare id key is the presence marker that findOrCreateFromSharedPreferences checks.
        // The message and count live under id-prefixed keys.
        editor.putInt(idString, id);
        // commit writes synchronously, so a later lookup already sees this entry.
        editor.commit();

    }

    protected void create(CustomNotificationManager notificationManager) {

        messages = notificationManager.message;
        count = 1;

    }

    protected void  getFromSharedPreferences(SharedPreferences sharedPreferences) {
        String idString = Integer.toString(id);

        // Missing keys read as "" and 0.
        messages = sharedPreferences.getString(idString + "messages", "");
        count = sharedPreferences.getInt(idString + "count", 0);
    }

    protected BaseSharedPreferencesNotification findOrCreateFromSharedPreferences(CustomNotificationManager notificationManager) {
        // First we look for the notification detail for this
        // If this notification already exists, then we use that one instead
        // And only get the extra ids/counts etc from it

        SharedPreferences sharedPreferences = notificationManager.context.getSharedPreferences(
                getPreferencesName(), Context.MODE_PRIVATE
        );

        // If a notification for this id already exists
        // Then we do not need to re-create the notification, we just need to increase
        // its count and amend its value to include the current latest one
        if (sharedPreferences.contains(Integer.toString(id))) {
            // Stored values must be loaded before updateSelf so the new count and text build on
            // them.
            getFromSharedPreferences(sharedPreferences);
            updateSelf(notificationManager);
        } else {
            create(notificationManager);
        }

        // Pass the details to the manager and store them in the shared preferences
        notificationManager.notif_id = createNotifId();
        notificationManager.message = messages;
        notificationManager.count = count;
        updateInSharedPreferences(notificationManager);

        // Returns itself
        return this;

    }

    public void deleteSharedPreferencesData(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                getPreferencesName(), Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String idString = Integer.toString(id);

        // Only the presence marker is removed. The next lookup then takes the create path, which
        // overwrites the old message and count.
        editor.remove(idString);
        editor.apply();
    }

}
