/*
 * Exercises the main activity's shell: how notification intents lead to the invite screen, a
 * profile, a nomination, invite creation or the nominations sender, how the activity badge follows
 * server events, and how tabs switch, refresh, create and show stored data offline. Notifications
 * reach a fresh activity through openMain or the running one through newIntent. Helpers read the
 * fragment shown over the tabs and the resource each tab image was made from, and fire the
 * pull-to-refresh listener directly.
 */
package co.pridalor.irl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;

import co.pridalor.irl.R;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.activities.SendNominationsActivity;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.fragments.ReceiveNominationsFragment;
import co.pridalor.irl.models.realm.Gradient;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainShellTest extends MainScreenTest {

    /** A notification's intent: string extras, as the push service hands them on. */
    private Intent notification(String... keysAndValues) {
        // Extras are read as key and value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException, and every value stays a string, ids included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        return intent;
    }

    private Fragment shownOnTop() {
        // content_activity holds screens opened over the tabs, such as a profile or a nomination,
        // while content_fragment holds the tab's own content.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_activity);
    }

    private int tabImage(int id) {
        // Robolectric's shadow records the resource the drawable was loaded from, so it can be
        // compared with the R.mipmap id of each tab state.
        return shadowOf(((ImageView) main.get().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Pulls the shown list down to refresh. Robolectric ends view animations without calling the
     * view's onAnimationEnd, where SwipeRefreshLayout tells its listener once the pull has settled,
     * so the test tells the listener as the settled pull would.
     */
    private void pullToRefresh() throws Exception {
        // Looks inside the content fragment's view so the swipe layout of the tab now shown is the
        // one refreshed.
        SwipeRefreshLayout layout = main.get().findViewById(R.id.content_fragment).findViewById(R.id.swipeRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    // J05
    @Test
    public void J05_openAnInviteFromANotification() throws Exception {
        int inviteId = invite(bob, ann, "Pizza night");

        openMain(notification("object", "invite", "invite_id", String.valueOf(inviteId), "type", "invite"));

        assertOpensInvite(inviteId, "invite");
    }

    // J05: an invite the user is not in
    @Test
    public void J05_notificationForAnInviteNotMine() throws Exception {
        JSONObject cal = signUpOnServer("+15550003333", "Cal", "Day", "cal");
        // The invite is between two other accounts, so the app answers with a toast and starts
        // nothing.
        int inviteId = invite(bob, cal, "Bob and Cal");

        openMain(notification("object", "invite", "invite_id", String.valueOf(inviteId)));

        settle("the refusal", () -> ShadowToast.showedToast("You are not in this invite"));
        assertNull(nextStarted());
    }

    // J05: the other targets a notification opens
    @Test
    public void J05_notificationTargets() throws Exception {
        // A nomination with id 1 for the user's phone, which the nomination notification below
        // opens through object_id.
        server.call(token(bob), "POST", "nomination/nominate", params("nomination_id", 1, "phone", "+15550001111"));
        openMain(null);

        // newIntent hands each notification to the activity already running.
        main.newIntent(notification("object", "user", "user_id", String.valueOf(id(bob))));
        settle("Bob's profile", () -> shownOnTop() instanceof ProfileFragment);
        assertEquals(id(bob), ((ProfileFragment) shownOnTop()).user.realmGet$id());

        main.newIntent(notification("object", "nomination", "action", "view", "object_id", "1", "user_id", String.valueOf(id(bob))));
        settle("the nomination", () -> shownOnTop() instanceof ReceiveNominationsFragment);
        // Closing the nomination brings the profile back, so the nomination was shown on top of it
        // rather than in its place.
        tap(main.get(), R.id.imageViewClose);
        assertTrue(shownOnTop() instanceof ProfileFragment);

        // The string object_id reaches the create screen as the int extra suggestedInviteId.
        main.newIntent(notification("object", "suggested_invite", "object_id", "4"));
        Intent intent = nextStarted();
        assertEquals(CreateInviteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("suggestedInviteId", 0));

        // Without the contacts permission send_noms starts nothing even after three seconds; once
        // granted, the same intent starts the nominations sender within them.
        main.newIntent(notification("action", "send_noms"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.newIntent(notification("action", "send_noms"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SendNominationsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // J06
    @Test
    public void J06_liveActivityBadge() throws Exception {
        openMain(null);
        assertEquals(R.mipmap.notifs, tabImage(R.id.notificationsTabImage));

        // A friend request made on the server turns the badge active with no action in the app.
        server.call(token(bob), "POST", "user/add-friend", params("user_id", id(ann)));
        settle("the active badge", () -> tabImage(R.id.notificationsTabImage) == R.mipmap.notifs_active);

        // Opening the activity tab shows it selected, and leaving it puts the badge back to plain
        // since the item was seen.
        tap(main.get(), R.id.notificationsTab);
        settle("the activity seen", () -> find("Bob R. sent you a friend request now") != null);
        assertEquals(R.mipmap.notifs_selected, tabImage(R.id.notificationsTabImage));
        tap(main.get(), R.id.homeTab);
        assertEquals(R.mipmap.notifs, tabImage(R.id.notificationsTabImage));

        invite(bob, ann, "Coffee");
        settle("the badge for the next activity", () -> tabImage(R.id.notificationsTabImage) == R.mipmap.notifs_active);
    }

    // J21
    @Test
    public void J21_switchTabsAndRefresh() throws Exception {
        openMain(null);
        assertEquals(R.mipmap.home_selected, tabImage(R.id.homeTabImage));

        // Each tab's image turns to its selected version while the one left turns back.
        tap(main.get(), R.id.exploreTab);
        settle("Explore", () -> find("Hang out") != null);
        assertEquals(R.mipmap.explore_selected, tabImage(R.id.exploreTabImage));
        assertEquals(R.mipmap.home, tabImage(R.id.homeTabImage));

        tap(main.get(), R.id.notificationsTab);
        settle("Activity", () -> find("ACTIVITY") != null);

        tap(main.get(), R.id.profileTab);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof CurrentUserProfileFragment);
        assertEquals(R.mipmap.profile_selected, tabImage(R.id.profileTabImage));

        tap(main.get(), R.id.homeTab);
        assertNotNull(find("Hey Ann!"));
        // An invite made after the feed loaded stays off the feed until the pull refreshes it.
        invite(bob, ann, "Coffee");
        assertNull(find("Coffee"));
        pullToRefresh();
        settle("the new invite", () -> find("Coffee") != null);

        // The extras' defaults are chosen so their absence would fail: isCreatingInvite must be
        // true, suggestedInviteId present as 0 and gradientId positive.
        tap(main.get(), R.id.createInviteTab);
        Intent intent = nextStarted();
        assertEquals(CreateInviteActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isCreatingInvite", false));
        assertEquals(0, intent.getIntExtra("suggestedInviteId", -1));
        assertTrue(intent.getIntExtra("gradientId", 0) > 0);
    }

    // J21: with no gradient stored, the create tab opens nothing and stays usable
    @Test
    public void J21_createTabWithoutGradients() throws Exception {
        openMain(null);
        // Deletes every stored Gradient in one transaction, so the create tab has none to pick
        // from.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Gradient.class);
        realm.commitTransaction();
        realm.close();
        tap(main.get(), R.id.createInviteTab);
        assertNull(nextStarted());
        // The tab must stay enabled after the attempt so it can be tapped again.
        assertTrue(main.get().findViewById(R.id.createInviteTab).isEnabled());
    }

    // J21: each tab shows what it last had while the network is away
    @Test
    public void J21_tabsShowTheirLastDataOffline() throws Exception {
        invite(bob, ann, "Pizza night");
        openMain(null);
        tap(main.get(), R.id.exploreTab);
        settle("Explore", () -> find("Hang out") != null);
        // The first run fills the feed and Explore from the server; the activity is then
        // destroyed.
        main.pause().stop().destroy();

        // The API address is moved to port 1 on the local host, and both tabs must still show what
        // they held from the first run.
        AppConstants.irlApiUrl = "http://127.0.0.1:1/";
        openMain(null);
        assertNotNull(find("Pizza night"));
        tap(main.get(), R.id.exploreTab);
        assertNotNull(find("Hang out"));
    }
}
