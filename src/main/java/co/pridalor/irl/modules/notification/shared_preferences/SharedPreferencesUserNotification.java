/*
 * Turns a user id into a notification, then has the base class merge it with any stored entry
 * under user_notifications and pass the merged message, count and a derived notif id to the
 * manager.
 */
package co.pridalor.irl.modules.notification.shared_preferences;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.modules.notification.CustomNotificationManager;

public class SharedPreferencesUserNotification extends BaseSharedPreferencesNotification {

    public static String sharedPreferencesName = "user_notifications";
    // This is the random int used to create a notif id from a user id
    final static int RANDOM_USER_NUM = -7;

    public void setNotifDetails(CustomNotificationManager notificationManager) {
        if (!Helper.isEmpty(notificationManager.user_id)) {
            // A non-numeric user id makes parseInt throw here.
            this.id = Integer.parseInt(notificationManager.user_id);
            this.findOrCreateFromSharedPreferences(notificationManager);
        }
    }

    public String getPreferencesName() {
        return sharedPreferencesName;
    }

    public int createNotifId() {
        // Example: user id 12 gives -84, while the invite class gives 84 for the same id.
        return this.id * RANDOM_USER_NUM;
    }

}
