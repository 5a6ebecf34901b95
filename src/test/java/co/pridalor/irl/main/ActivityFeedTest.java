/*
 * Robolectric tests of the main screen's activity tab, built on the helpers inherited from
 * MainScreenTest. Server calls made as the second user create invites, friend requests and reveal
 * requests, and then the tab is opened and its rows are found by their full message text. Tapping
 * a row's Accept or Reveal button must collapse the button to zero width and leave a matching
 * message in the other user's activities. Refusals and malformed answers must leave the local
 * Realm data unchanged.
 */
package co.pridalor.irl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.fragments.NotificationsFragment;
import co.pridalor.irl.models.realm.CurrentUser;

import io.realm.Realm;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityFeedTest extends MainScreenTest {

    private void openActivityTab() {
        // Opens the main screen with no intent, switches to the tab and waits for its header.
        openMain(null);
        tap(main.get(), R.id.notificationsTab);
        settle("the activity list", () -> find("ACTIVITY") != null);
    }

    /** A row's button as the user sees it: collapsed to no width when there is nothing to do. */
    private View buttonOf(String rowText) {
        // Width 0 means the button is collapsed, and width above 0 means it is offered.
        return rowOf(rowText).findViewById(R.id.buttonNotification);
    }

    private JSONArray activitiesOf(String token) {
        // The opt getters return null for missing fields instead of throwing.
        return server.call(token, "GET", "activities", null).optJSONObject("data").optJSONArray("activities");
    }

    // J30
    @Test
    public void J30_viewActivityFeed() throws Exception {
        invite(bob, ann, "Pizza night");
        server.call(token(bob), "POST", "user/add-friend", params("user_id", id(ann)));

        openActivityTab();

        assertNotNull(find("Bob R. sent you a friend request now"));
        assertNotNull(find("Bob R. invited you to Pizza night now"));
    }

    // J31
    @Test
    public void J31_openAnActivityItem() throws Exception {
        int inviteId = invite(bob, ann, "Pizza night");
        openActivityTab();

        tap(rowOf("Bob R. invited you to Pizza night now"));
        // Tapping a row starts MainActivity with an intent; handing that intent to the running
        // screen must open the invite.
        Intent notificationIntent = nextStarted();
        assertEquals(MainActivity.class.getName(), notificationIntent.getComponent().getClassName());
        main.newIntent(notificationIntent);
        assertOpensInvite(inviteId, "invite");
    }

    // J32
    @Test
    public void J32_acceptAFriendFromActivity() throws Exception {
        openMain(null);
        server.call(token(bob), "POST", "user/add-friend", params("user_id", id(ann)));
        // Pausing, stopping and idling three seconds before resuming makes the screen refresh on
        // return, bringing in the request made after it opened.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.restart().start().resume();
        settle("the friend request to reach the device", () -> CurrentUser.get().realmGet$friendRequestsReceived().size() == 1);

        tap(main.get(), R.id.notificationsTab);
        String request = "Bob R. sent you a friend request now";
        settle("the activity list", () -> find(request) != null);
        assertEquals("Accept", ((TextView) buttonOf(request)).getText().toString());
        // Before the tap, the Accept button has width.
        assertTrue(buttonOf(request).getLayoutParams().width > 0);

        tap(buttonOf(request));
        settle("the toast", () -> "Added Bob R".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, buttonOf(request).getLayoutParams().width);
        assertEquals(id(bob), CurrentUser.get().realmGet$friends().get(0).realmGet$id());
        // The other user's newest activity, at index 0, records the acceptance.
        assertEquals("Ann L. accepted your friend request", activitiesOf(token(bob)).optJSONObject(0).optString("message"));
    }

    // J33
    @Test
    public void J33_revealANomination() throws Exception {
        // The nomination goes to a phone number, and the second user then asks to have its
        // nominator revealed.
        server.call(token(ann), "POST", "nomination/nominate", params("nomination_id", 1, "phone", "+15550002222"));
        server.call(token(bob), "POST", "nomination/reveal-request", params("nomination_id", 1, "nominator_id", id(ann)));
        openActivityTab();
        String request = "Bob R. wants to know who nominated them for 'Best Smile' now";
        assertEquals("Reveal", ((TextView) buttonOf(request)).getText().toString());

        tap(buttonOf(request));
        settle("the toast", () -> "Revealed Nomination".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, buttonOf(request).getLayoutParams().width);
        assertEquals("Ann L. nominated you for 'Best Smile'", activitiesOf(token(bob)).optJSONObject(0).optString("message"));
    }

    // J32: the server refuses
    @Test
    public void J32_refusedFriendRequestIsNotStored() throws Exception {
        server.call(token(bob), "POST", "user/add-friend", params("user_id", id(ann)));
        openActivityTab();
        // The account is deleted after the list loaded, so accepting reaches the server for a
        // deleted user.
        server.call(token(bob), "POST", "user/delete-account", null);

        tap(buttonOf("Bob R. sent you a friend request now"));
        settle("the refusal", () -> "This account was deleted".equals(ShadowToast.getTextOfLatestToast()));

        // The refusal stores nothing locally: no friend and no sent request.
        assertTrue(CurrentUser.get().realmGet$friends().isEmpty());
        assertTrue(CurrentUser.get().realmGet$friendRequestsSent().isEmpty());
    }

    // J30: an answer whose entry is not an activity changes nothing
    @Test
    public void J30_brokenAnswerChangesNothing() throws Exception {
        invite(bob, ann, "Pizza night");
        openActivityTab();

        // A fresh fragment is given an activities list whose one entry is a string. It must leave
        // no Realm transaction open and keep the one notification stored from the invite.
        NotificationsFragment.newInstance().storeRealmData(new JSONObject().put("activities", new JSONArray().put("not an activity")));
        assertFalse(Realm.getDefaultInstance().isInTransaction());
        assertEquals(1, CurrentUser.get().realmGet$notifications().size());
    }
}
