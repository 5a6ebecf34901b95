/*
 * Tests FCMService, built by Robolectric and fed data maps shaped like those the push service
 * delivers, then checks the shadowed NotificationManager, the shared preferences and the server.
 */
package co.pridalor.irl.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import co.pridalor.irl.JobTest;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.application.AppConstants;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J03 register for push, J04 a push becomes a notification grouped per invite that opens MainActivity. */
public class FCMServiceTest extends JobTest {

    @Test
    public void J03_newTokenIsRegisteredWithTheServer() throws Exception {
        // The device must be signed in so that the new token can be sent with the account's token.
        JSONObject account = signUpOnServer("+15551230001", "Ann", "Lee", "ann");
        signInOnDevice(account);
        FCMService service = Robolectric.buildService(FCMService.class).create().get();

        service.onNewToken("token-1");

        // Registration is asynchronous; the saved flag marks when the server has accepted it.
        waitFor("registration accepted", () -> service.getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE)
                .getBoolean("didRegisterForNotifications", false));
        assertEquals("token-1", service.getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE).getString("deviceToken", ""));
        // The server's init data must then show that notifications were granted.
        JSONObject user = server.call(account.getString("token"), "GET", "user/init-data/1.0", null).getJSONObject("data").getJSONObject("user");
        assertTrue(user.getBoolean("granted_notifs"));
    }

    @Test
    public void J04_pushesForOneInviteStackInOneNotification() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(push("Bob: hi", "12"));
        service.onMessageReceived(push("Cat: hello", "12"));

        // Two pushes for invite 12 are expected to share one notification.
        assertEquals(1, shadowOf(manager).size());
        // The test looks the notification up by id 84, that is the invite id 12 times 7.
        Notification notification = shadowOf(manager).getNotification(12 * 7);
        assertEquals("Tacos", shadowOf(notification).getContentTitle().toString());
        // The text lists the newest message first, each on its own line and starting with "-".
        assertEquals("-Cat: hello\n-Bob: hi", shadowOf(notification).getContentText().toString());
        // The notification's intent opens MainActivity and carries the object kind and the invite
        // id taken from the push.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("invite", opened.getStringExtra("object"));
        assertEquals("12", opened.getStringExtra("invite_id"));
    }

    @Test
    public void aFriendPushWithoutAReasonIsShown() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A user push with no notif_title is still expected to show its message, under id 12 times
        // -7, that is -84.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(Map.of("message", "Bob added you", "object", "user", "user_id", "12"))));

        assertEquals("Bob added you", shadowOf(shadowOf(manager).getNotification(12 * -7)).getContentText().toString());
    }

    /**
     * The push data carries the invite id under both "invite_id" and "object_id".
     */
    private static RemoteMessage push(String message, String inviteId) {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("notif_title", "Tacos");
        data.put("object", "invite");
        data.put("invite_id", inviteId);
        data.put("object_id", inviteId);
        return new RemoteMessage(data);
    }
}
