/*
 * Turns each incoming Firebase Cloud Messaging data message into a system notification and keeps
 * the device token current. onMessageReceived hands the message's data map to mSendNotification,
 * which reads a fixed set of string fields, lets CustomNotificationManager build the notification
 * from them, and posts it under the id that manager chooses. On Android O and later a
 * high-importance channel is registered just before each post, named after the notification's
 * title.
 */
package co.pridalor.irl.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.modules.notification.CustomNotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read, so any notification payload in the message plays no part
        // in what is shown.
        mSendNotification(remoteMessage.getData());
    }

    /**
     * Saves the token where sendRegistrationToServer reads it, and sends it at once when a user is
     * signed in.
     */
    @Override
    public void onNewToken(String token) {
        getSharedPreferences(AppConstants.appId, MODE_PRIVATE).edit().putString("deviceToken", token).apply();

        if (CurrentUser.isSignedIn()) {
            CurrentUser.get().sendRegistrationToServer(this);
        }
    }

    private void mSendNotification(Map messageBody) {
        // Keys missing from the map come back as null and are passed to CustomNotificationManager
        // as null.
        String message = (String)messageBody.get("message");
        String activity_id = (String)messageBody.get("activity_id");
        String object = (String)messageBody.get("object");
        String type = (String)messageBody.get("type");
        String reason = (String)messageBody.get("reason");
        String invite_id = (String)messageBody.get("invite_id");
        String list_id = (String)messageBody.get("list_id");
        String user_id = (String)messageBody.get("user_id");
        String object_id = (String)messageBody.get("object_id");
        String action = (String)messageBody.get("action");
        String notif_title = (String)messageBody.get("notif_title");
        // The title falls back to "IRL" when Helper.isEmpty reports notif_title empty, and the
        // same title also names the channel below.
        String title = (Helper.isEmpty(notif_title)) ? "IRL" : notif_title;

        // When notif_creator holds a JSON object with a user_id, that value replaces the top-level
        // user_id. Any failure, such as an absent field or malformed JSON, is swallowed and leaves
        // the earlier user_id in place, because the assignment only runs after getString succeeds.
        try {
            JSONObject notif_creator = new JSONObject((String)messageBody.get("notif_creator"));
            user_id = notif_creator.getString("user_id");
        } catch (Exception e) {}

        CustomNotificationManager manager = new CustomNotificationManager(this,message,object,type,reason,invite_id,list_id,user_id,object_id,title,action,activity_id);
        NotificationCompat.Builder notificationBuilder = manager.generateNotification();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Re-creating a channel with an existing id
        // updates only its name and description, so the lights, vibration and importance set here
        // take effect just the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppConstants.notificationChannelId,title, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{200, 200, 200, 200} );
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }


        // Posting with an id that is already showing replaces that notification rather than adding
        // another.
        notificationManager.notify(manager.notif_id, notificationBuilder.build());
    }
}
