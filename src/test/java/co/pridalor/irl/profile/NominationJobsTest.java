/*
 * Robolectric tests of the nomination jobs J60, J61 and J69. They seed nominations through the
 * test server's `nomination/nominate` call and then drive the app's profile and card screens. Taps
 * go through `PeopleJobTest` helpers, and each result is checked on screen, in toasts, dialogs or
 * started intents, and in the server's later replies. `openFriendsNoms` opens a friend's
 * nominations from my own friends list.
 */
package co.pridalor.irl.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.AddFriendsActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.fragments.ReceiveNominationsFragment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NominationJobsTest extends PeopleJobTest {

    // J60
    @Test
    public void J60_manageMyNominations() throws Exception {
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        // Ben nominates me by my phone number.
        serverData(ben, "POST", "nomination/nominate", "nomination_id", 1, "phone", MY_PHONE);
        // The nomination is marked as seen up front, since unseen ones open the
        // received-nomination cards on their own, as J69 shows.
        serverData(me, "POST", "nominations/mark-as-seen", "nomination_ids", List.of(1));
        // Sharing saves the picture to the gallery first, which needs the storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's gallery, where the shared picture is saved first
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Writes to the first image entry in the gallery are captured in this stream, so the test
        // can check that bytes were saved.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        MainActivity main = openMain();
        CurrentUserProfileFragment profile = openMyProfile(main, "Mia Lane");
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutNoms));
        tap(row(profile.recyclerView, "Best Smile"));
        ReceiveNominationsFragment card = waitForFragment(main, ReceiveNominationsFragment.class);
        // The card opened from the row shows its place in the set, 1 of 1.
        assertTrue(texts(card.getView()).containsAll(List.of("1/1", "Best Smile")));
        tap(card.getView().findViewById(R.id.imageViewClose));
        assertFalse(card.isAdded());

        tap(row(profile.recyclerView, "Best Smile").findViewById(R.id.imageViewSettings));
        chooseInMenu("Share");
        // The share menu item starts a chooser whose inner intent carries a JPEG.
        waitFor("share sheet", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/jpeg", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertTrue(gallery.size() > 0);

        tap(row(profile.recyclerView, "Best Smile").findViewById(R.id.imageViewSettings));
        chooseInMenu("Delete");
        // Deleting asks for confirmation in a dialog; its positive button goes ahead with the
        // deletion.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("deleted", () -> "Successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(profile.recyclerView).contains("Best Smile"));
        // The server no longer lists the nomination on my profile.
        assertEquals(0, serverData(me, "GET", "user/profile").optJSONArray("nominations").length());
    }

    // J60: my profile reached in find friends, through a friend's friends
    @Test
    public void J60_viewMyNominationFromFindFriends() throws Exception {
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        // Being friends puts me on Ben's friends list, which is the path to my own profile.
        befriend(me, ben);
        serverData(ben, "POST", "nomination/nominate", "nomination_id", 1, "phone", MY_PHONE);
        serverData(me, "POST", "nominations/mark-as-seen", "nomination_ids", List.of(1));
        AddFriendsActivity findFriends = openFindFriends(openMain());
        ProfileFragment bens = openProfileFound(findFriends, "ben", "Ben Ford");
        tap(bens.recyclerView.findViewById(R.id.relativeLayoutFriends));
        tap(row(bens.recyclerView, "Mia Lane"));
        // My profile opens here as a ProfileFragment inside find friends, not as the current-user
        // profile.
        ProfileFragment mine = waitForFragment(findFriends, ProfileFragment.class);
        waitForText(mine.recyclerView, "Mia Lane");
        tap(mine.recyclerView.findViewById(R.id.relativeLayoutNoms));
        tap(row(mine.recyclerView, "Best Smile"));
        ReceiveNominationsFragment card = waitForFragment(findFriends, ReceiveNominationsFragment.class);
        // The card's Done button closes it.
        tap(viewWithText(card.getView(), "Done"));
        assertFalse(card.isAdded());
    }

    // J61, and an upvote the server refuses
    @Test
    public void J61_upvoteSomeonesNomination() throws Exception {
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        JSONObject cara = signUpOnServer("+15550000003", "Cara", "Diaz", "cara");
        befriend(me, ben);
        // Cara nominates Ben twice; nomination 2 turns out to be Funniest Person, since removing
        // it is what makes the later upvote fail.
        serverData(cara, "POST", "nomination/nominate", "nomination_id", 1, "phone", "+15550000002");
        serverData(cara, "POST", "nomination/nominate", "nomination_id", 2, "phone", "+15550000002");
        ProfileFragment profile = openFriendsNoms(openMain(), "Ben Ford");
        tap(row(profile.recyclerView, "Best Smile"));
        waitForText(row(profile.recyclerView, "Best Smile"), "Upvoted by you");
        // The count of 2 is Cara's nomination plus my upvote.
        assertTrue(texts(row(profile.recyclerView, "Best Smile")).contains("2"));
        JSONObject bestSmile = serverData(me, "GET", "user/profile/" + id(ben)).optJSONObject("user").optJSONArray("nominations").optJSONObject(0);
        assertTrue(bestSmile.optBoolean("current_user_has_voted"));

        // Ben removes nomination 2, so the server refuses the upvote that follows.
        serverData(ben, "POST", "nomination/remove", "nomination_id", 2);
        tap(row(profile.recyclerView, "Funniest Person"));
        waitFor("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ben F. can't be nominated for this", ShadowToast.getTextOfLatestToast());
        // After the refusal the row still shows "Tap to upvote" with a count of 1.
        assertTrue(texts(row(profile.recyclerView, "Funniest Person")).containsAll(List.of("Tap to upvote", "1")));
    }

    // J69: nominations received while the app was in the background are shown on coming back
    @Test
    public void J69_receivedNominationsAndRevealRequest() throws Exception {
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        // The activity is set up, then paused and stopped, as if the app had gone to the
        // background.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        serverData(ben, "POST", "nomination/nominate", "nomination_id", 1, "phone", MY_PHONE);
        serverData(ben, "POST", "nomination/nominate", "nomination_id", 2, "phone", MY_PHONE);
        // The main looper runs on for five seconds while the app is stopped and both nominations
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = app.restart().resume().get();
        ReceiveNominationsFragment cards = waitForFragment(main, ReceiveNominationsFragment.class);
        // Two unseen nominations produce a two-card set that starts at card 1.
        assertTrue(texts(cards.getView()).containsAll(List.of("1/2", "A friend nominated you for ", "Best Smile", "Next")));
        // the cards draw and take touches above the tab bar, which comes before them
        assertTrue(main.findViewById(R.id.content_activity).getZ() >= main.findViewById(R.id.componentIrlBottomNavigationBar).getZ());
        // Once shown, the nominations are marked as seen on the server.
        waitFor("marked as seen", () -> serverData(me, "GET", "user/init-data/1").optJSONArray("unseen_nominations").length() == 0);
        tap(cards.getView().findViewById(R.id.relativeLayoutRequestReveal));
        waitForText(cards.getView(), "Reveal requested");
        // Requesting a reveal shows a dialog and creates a `reveal_request` activity for Ben, the
        // nominator.
        assertEquals("Requested!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        JSONObject activity = serverData(ben, "GET", "activities").optJSONArray("activities").optJSONObject(0);
        assertEquals("reveal_request", activity.optString("reason"));
        tap(viewWithText(cards.getView(), "Next"));
        // Next moves the pager to its second page, index 1.
        assertEquals(1, cards.getView().<ViewPager>findViewById(R.id.viewPagerNominations).getCurrentItem());
        tap(viewWithText(cards.getView(), "Done"));
        assertFalse(cards.isAdded());
    }

    /** Opens the noms of a friend's profile from my friends list. */
    private ProfileFragment openFriendsNoms(MainActivity main, String name) {
        CurrentUserProfileFragment myProfile = openMyProfile(main, "Mia Lane");
        tap(myProfile.recyclerView.findViewById(R.id.relativeLayoutFriends));
        tap(row(myProfile.recyclerView, name));
        // The friend's profile is ready once the name is drawn; only then is its noms section
        // opened.
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        waitForText(profile.recyclerView, name);
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutNoms));
        return profile;
    }
}
