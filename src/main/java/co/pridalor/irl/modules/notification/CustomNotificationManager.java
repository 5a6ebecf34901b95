/*
 * Turns an incoming push payload into a notification builder. The constructor stores the payload
 * fields and a clock-based id and sets the static is_handling_notification flag, which nothing in
 * this class clears. generateNotification then builds an Intent to MainActivity that carries each
 * non-empty field as an extra. It lets a shared-preferences helper chosen by object adjust the
 * fields, and returns a builder whose tap opens that Intent.
 */
package co.pridalor.irl.modules.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.modules.notification.shared_preferences.SharedPreferencesInviteNotification;
import co.pridalor.irl.modules.notification.shared_preferences.SharedPreferencesUserNotification;

public class CustomNotificationManager {
    /**
     * Static, so it is shared by all instances; every constructor sets it to true.
     */
    public static boolean is_handling_notification = false;

    public Context context;
    public String message;
    public String title;
    public int count;
    public int notif_id;
    /**
     * These payload fields are public because setNotifDetails receives this instance and may read
     * or change them before the builder uses message, title and count.
     */
    public String object = null;
    public String type = null;
    public String reason = null;
    public String activity_id = null;
    public String invite_id = null;
    public String list_id = null;
    public String user_id = null;
    public String object_id = null;
    public String action = null;
    public int unique_int;
    public Intent notificationIntent;

    /**
     * A title that Helper.isEmpty reports as empty falls back to "IRL".
     */
    public CustomNotificationManager(Context context, String message, String object, String type, String reason, String invite_id, String list_id, String user_id, String object_id, String title, String action, String activity_id) {
        is_handling_notification = true;
        this.context = context;
        this.message = message;
        this.object = object;
        this.type = type;
        this.reason = reason;
        this.invite_id = invite_id;
        this.list_id = list_id;
        this.user_id = user_id;
        if (Helper.isEmpty(title)) {
            this.title = "IRL";
        } else {
            this.title = title;
        }
        count = 1;
        // The cast keeps the low 32 bits of the millisecond clock, so the value can be negative.
        // Two notifications built in the same millisecond share this id.
        unique_int = (int) System.currentTimeMillis();
        notif_id = unique_int;
        this.action = action;
        this.object_id = object_id;
        this.activity_id = activity_id;
    }

    /**
     * The Intent is built first because the content PendingIntent wraps it. Banner details are
     * loaded before the builder is made because the builder reads message, title and count.
     */
    public NotificationCompat.Builder generateNotification() {
        generateNotificationIntent();
        if (shouldShowNotificationBanner()) {
            setNotifBannerDetailsFromDisk();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, AppConstants.notificationChannelId)
                            .setSmallIcon(R.mipmap.ic_status_bar_logo_white)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_irllogo))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setVibrate(new long[]{200L, 200L, 200L, 200L})
                            .setPriority(Notification.PRIORITY_MAX)
                            .setColor(context.getResources().getColor(R.color.black))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            mBuilder.setContentTitle(title);
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            mBuilder.setNumber(count);
            mBuilder.setAutoCancel(true);
            // This second setColor call replaces the black set above.
            mBuilder.setColor(context.getResources().getColor(R.color.primary));
            // Intent equality ignores extras, so FLAG_UPDATE_CURRENT would overwrite the extras of
            // an earlier notification with the same request code. A per-notification unique_int
            // keeps each notification's extras separate.
            PendingIntent contentIntent = PendingIntent.getActivity(context, unique_int, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            // The delete intent wraps an empty Intent under the same request code.
            PendingIntent pending = PendingIntent.getActivity(context, unique_int, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setDeleteIntent(pending);

            return mBuilder;
        } else {
            return new NotificationCompat
                    .Builder(context)
                    .setVibrate(new long[]{100L, 100L, 0L, 0L});
        }
    }

    /**
     * setIntentWithDestination must run first, because the later steps write into
     * notificationIntent.
     */
    private void generateNotificationIntent() {
        setIntentWithDestination();
        addInDefaultExtrasToIntent();
        addInCustomExtrasToIntent();
        processAnyDataFromNotification();
    }

    private void processAnyDataFromNotification() {
        if (!Helper.isEmpty(object) && object.equals("user")) {
            if ("friend_request".equals(reason)) {

            } else {

            }
        }
    }

    /**
     * Only non-empty fields are added, so MainActivity sees a missing extra instead of an empty
     * string.
     */
    private void addInDefaultExtrasToIntent() {
        if (!Helper.isEmpty(activity_id)) {
            notificationIntent.putExtra("activity_id", activity_id);
        }

        if (!Helper.isEmpty(object)) {
            notificationIntent.putExtra("object", object);
        }

        if (!Helper.isEmpty(type)) {
            notificationIntent.putExtra("type", type);
        }

        if (!Helper.isEmpty(reason)) {
            notificationIntent.putExtra("reason", reason);
        }

        if (!Helper.isEmpty(invite_id)) {
            notificationIntent.putExtra("invite_id", invite_id);
        }

        if (!Helper.isEmpty(list_id)) {
            notificationIntent.putExtra("list_id", list_id);
        }

        if (!Helper.isEmpty(user_id)) {
            notificationIntent.putExtra("user_id", user_id);
        }

        if (!Helper.isEmpty(object_id)) {
            notificationIntent.putExtra("object_id", object_id);
        }

        if (!Helper.isEmpty(action)) {
            notificationIntent.putExtra("action", action);
        }
    }

    private void addInCustomExtrasToIntent() {
        if (!Helper.isEmpty(object)) {
        }
    }
    private void setIntentWithDestination() {
        notificationIntent = new Intent(context, MainActivity.class);
    }

    /**
     * Only "invite" and "user" pick a helper; any other object value leaves the fields as the
     * constructor set them.
     */
    private void setNotifBannerDetailsFromDisk() {
        if (!Helper.isEmpty(object)) {
            if (object.equals("invite")) {
                new SharedPreferencesInviteNotification().setNotifDetails(this);
            } else if (object.equals("user")) {
                new SharedPreferencesUserNotification().setNotifDetails(this);
            }
        }
    }

    /**
     * Always true, so generateNotification always returns the full banner builder.
     */
    private boolean shouldShowNotificationBanner() {
        return true;
    }
}
