/*
 * Turns an invite id into a notification, then has the base class merge it with any stored entry
 * under invite_notifications and pass the merged message, count and a derived notif id to the
 * manager.
 */
package co.pridalor.irl.modules.notification.shared_preferences;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.modules.notification.CustomNotificationManager;

public class SharedPreferencesInviteNotification extends BaseSharedPreferencesNotification {

    public static String sharedPreferencesName = "invite_notifications";
    // This is the random int used to create a notif id from an invite id
    final static int RANDOM_INVITE_NUM = 7;

    public void setNotifDetails(CustomNotificationManager notificationManager) {
        if (!Helper.isEmpty(notificationManager.invite_id)) {
            // A non-numeric invite id makes parseInt throw here.
            this.id = Integer.parseInt(notificationManager.invite_id);
            this.findOrCreateFromSharedPreferences(notificationManager);
        }
    }

    public String getPreferencesName() {
        return sharedPreferencesName;
    }

    public int createNotifId() {
        // Example: invite id 12 gives notif id 84.
        return this.id * RANDOM_INVITE_NUM;
    }

}
