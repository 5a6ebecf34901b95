/*
 * Robolectric tests of the profile jobs J57 to J59, run against the test server through the
 * PeopleJobTest helpers. Each job test sets people up by server calls, opens the app as Mia, taps
 * through the screens and checks the texts shown. Two tests skip the screen: one calls
 * storeRealmData on server answers and reads back what was stored, and one drives a
 * ComponentProfilePicture directly to check its spinner.
 */
package co.pridalor.irl.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.activities.ProfileSettingsActivity;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ImageViewDetailsFragment;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.ComponentProfilePicture;

import io.realm.Realm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileJobsTest extends PeopleJobTest {

    // J57
    @Test
    public void J57_viewMyProfile() throws Exception {
        // Ben, a past invite with him in it, a nomination of Mia that she has marked as seen, and
        // a photo all exist on the server before the app opens, so the first load shows them all.
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        befriend(me, ben);
        pastInvite(me, "Picnic", "2020-05-01 12:00:00", ben);
        serverData(ben, "POST", "nomination/nominate", "nomination_id", 1, "phone", MY_PHONE);
        serverData(me, "POST", "nominations/mark-as-seen", "nomination_ids", List.of(1));
        serverData(me, "POST", "user/update", "picture", photo());
        MainActivity main = openMain();
        // Waiting for the invite title, not just the name, makes sure the past invites have loaded
        // before the assertions read the list.
        CurrentUserProfileFragment profile = openMyProfile(main, "Picnic");
        assertTrue(texts(profile.recyclerView).containsAll(List.of("Mia Lane", "@mia", "Your past invites", "Visible to everyone")));
        // The friends and nominations tabs swap what the same recycler view shows, so each tap is
        // followed by a read of that list.
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutFriends));
        assertTrue(texts(profile.recyclerView).containsAll(List.of("Friends", "Ben Ford", "Sync contacts")));
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutNoms));
        // The one nomination by Ben is expected to show as "Best Smile" with its count of 1.
        assertTrue(texts(profile.recyclerView).containsAll(List.of("Best Smile", "1")));

        tap(profile.recyclerView.findViewById(R.id.componentProfilePicture));
        ImageViewDetailsFragment picture = waitForFragment(main, ImageViewDetailsFragment.class);
        // The photo loads asynchronously, so the test waits for a drawable rather than checking
        // right after the tap.
        waitFor("photo", () -> picture.getView().<ImageView>findViewById(R.id.image).getDrawable() != null);
        // The picture view is expected to hide the bottom navigation bar while it is open, and
        // closing it must bring the bar back.
        assertFalse(main.findViewById(R.id.componentIrlBottomNavigationBar).isShown());
        tap(picture.getView().findViewById(R.id.close));
        assertFalse(picture.isAdded());
        assertTrue(main.findViewById(R.id.componentIrlBottomNavigationBar).isShown());
    }

    // J58
    @Test
    public void J58_viewAnotherUsersProfile() throws Exception {
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        JSONObject cara = signUpOnServer("+15550000003", "Cara", "Diaz", "cara");
        befriend(me, ben);
        befriend(me, cara);
        befriend(ben, cara);
        pastInvite(ben, "Picnic", "2020-05-01 12:00:00", cara);
        // The test expects the invite given visibility 2 not to appear on Ben's profile when Mia
        // views it.
        serverData(ben, "POST", "user/set-profile-invite-visibility", "visibility", 2,
                "invite_id", pastInvite(ben, "Secret", "2020-06-01 12:00:00", cara).optInt("id"));
        serverData(cara, "POST", "nomination/nominate", "nomination_id", 1, "phone", "+15550000002");
        serverData(ben, "POST", "user/update", "picture", photo());
        MainActivity main = openMain();
        CurrentUserProfileFragment myProfile = openMyProfile(main, "Mia Lane");
        tap(myProfile.recyclerView.findViewById(R.id.relativeLayoutFriends));
        // Ben's profile is reached from a row of Mia's friends list, not through search.
        tap(row(myProfile.recyclerView, "Ben Ford"));
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        waitForText(profile.recyclerView, "Picnic");
        assertTrue(texts(profile.recyclerView).containsAll(List.of("Ben Ford", "@ben", "Invite", "Ben's past invites")));
        assertFalse(texts(profile.recyclerView).contains("Secret"));
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutFriends));
        assertTrue(texts(profile.recyclerView).containsAll(List.of("Mia Lane", "Cara Diaz")));
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutNoms));
        // On someone else's profile the nomination offers an upvote instead of Mia's own count.
        assertTrue(texts(profile.recyclerView).containsAll(List.of("Best Smile", "Tap to upvote")));

        tap(profile.recyclerView.findViewById(R.id.componentProfilePicture));
        ImageViewDetailsFragment picture = waitForFragment(main, ImageViewDetailsFragment.class);
        tap(picture.getView().findViewById(R.id.close));
        assertFalse(picture.isAdded());
        tap(profile.recyclerView.findViewById(R.id.imageViewBackArrow));
        assertFalse(profile.isAdded());
    }

    // J57, J58: a profile picture's spinner goes once its load fails, or once a person without a
    // picture takes the place of one still loading
    @Test
    public void J57_pictureSpinnerEndsWithItsLoad() {
        // The activity only hosts the picture view so that it is attached and can load.
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        ComponentProfilePicture picture = new ComponentProfilePicture(activity);
        activity.addContentView(picture, new ViewGroup.LayoutParams(100, 100));
        User gone = new User(), noPicture = new User();
        // The test server is expected to have no such file, so the load fails and the spinner must
        // end through the failure path.
        gone.realmSet$pictureUrl(server.url() + "files/gone.png");
        picture.setPerson(gone);
        assertEquals(View.VISIBLE, picture.getProgressBar().getVisibility());
        waitFor("the failed load", () -> picture.getProgressBar().getVisibility() == View.GONE);

        // Setting the failing person again restarts the load with the spinner shown, and the
        // person without a picture then replaces it before that load ends; the spinner must be
        // gone at once, with no wait.
        picture.setPerson(gone);
        picture.setPerson(noPicture);
        assertEquals(View.GONE, picture.getProgressBar().getVisibility());
    }

    // J59
    @Test
    public void J59_setPastInviteVisibility() throws Exception {
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        befriend(me, ben);
        pastInvite(me, "Picnic", "2020-05-01 12:00:00", ben);
        CurrentUserProfileFragment profile = openMyProfile(openMain(), "Picnic");
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutVisibilityAction));
        chooseInMenu("Visible to only me");
        waitForText(profile.recyclerView, "Visible to only me");
        // After "Visible to only me", Ben's server view of Mia's profile is expected to list no
        // invites.
        assertEquals(0, myInvitesSeenBy(ben));
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutVisibilityAction));
        chooseInMenu("Hide from timeline");
        waitForText(profile.recyclerView, "Hidden invites");
        // Hiding from the timeline moves the invite under "Hidden invites", so the "Your past
        // invites" header disappears.
        assertFalse(texts(profile.recyclerView).contains("Your past invites"));
        // In the hidden list the row's own settings icon opens the menu; making the invite visible
        // to everyone is then expected to give Ben 1 invite.
        tap(row(profile.recyclerView, "Picnic").findViewById(R.id.imageViewSettings));
        chooseInMenu("Visible to everyone");
        waitForText(profile.recyclerView, "Your past invites");
        assertEquals(1, myInvitesSeenBy(ben));
    }

    // J57, J58: profiles are stored afresh: someone no longer a mutual friend leaves that list, and an
    // answer missing a list changes nothing
    @Test
    public void J57_J58_profileAnswersStoredAfresh() throws Exception {
        signInAsMe();
        JSONObject ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        JSONObject cara = signUpOnServer("+15550000003", "Cara", "Diaz", "cara");
        befriend(me, ben);
        befriend(me, cara);
        befriend(ben, cara);
        // Mia's view of Ben's profile, in which Cara is their one mutual friend.
        JSONObject bens = serverData(me, "GET", "user/profile/" + id(ben));
        // A fragment made with no user is used only for storeRealmData, without being shown.
        ProfileFragment profile = ProfileFragment.newInstance(null);
        profile.storeRealmData(bens);
        assertEquals(1, profile.user.realmGet$mutualFriendsWithCurrentUser().size());
        // Storing again with an empty mutual friends list must clear the stored list, not merge
        // with it.
        bens.getJSONObject("user").put("mutual_friends", new JSONArray()); // Cara and I are no longer friends
        profile.storeRealmData(bens);
        assertEquals(0, profile.user.realmGet$mutualFriendsWithCurrentUser().size());

        // With no "friends" key the stored friends, Mia and Cara, are kept as they were, and no
        // Realm transaction may be left open.
        bens.getJSONObject("user").remove("friends");
        profile.storeRealmData(bens);
        assertFalse(Realm.getDefaultInstance().isInTransaction());
        assertEquals(2, profile.user.realmGet$friends().size());

        JSONObject mine = serverData(me, "GET", "user/profile");
        // Mia's own answer without "hidden_invites" must also be stored without leaving a
        // transaction open.
        mine.remove("hidden_invites");
        CurrentUserProfileFragment.newInstance(profile.user).storeRealmData(mine);
        assertFalse(Realm.getDefaultInstance().isInTransaction());
    }

    /**
     * Counts the invites that the server lists on Mia's profile when the viewer asks for it.
     */
    private int myInvitesSeenBy(JSONObject viewer) {
        return serverData(viewer, "GET", "user/profile/" + id(me)).optJSONObject("user").optJSONArray("invites").length();
    }
}
