/*
 * Robolectric tests of the nomination screen against the test server. Before each test, two users
 * are registered and made friends, so the friend is the one candidate offered, and the first user
 * is signed in on the device. Tests open the screen with the contacts permission granted, then
 * wait for the question title and the candidate row. Each test then taps or skips, and reads the
 * friend's nominations back through the server's profile endpoint. The title and users helpers
 * read the question title and the candidate list from the screen.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pridalor.irl.JobTest;
import co.pridalor.irl.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SendNominationsActivityTest extends JobTest {

    private JSONObject me, friend;

    /** Me, signed in on this device, and a friend to nominate. */
    @Before
    public void signInWithAFriend() throws Exception {
        me = signUpOnServer("+15550100001", "Ann", "Lee", "ann");
        friend = signUpOnServer("+15550100002", "Bob", "Ray", "bob");
        // Both sides send add-friend, so the friendship holds in both directions.
        server.call(me.getString("token"), "POST", "user/add-friend", params("user_id", friend.getJSONObject("user").getInt("id")));
        server.call(friend.getString("token"), "POST", "user/add-friend", params("user_id", me.getJSONObject("user").getInt("id")));
        signInOnDevice(me);
    }

    // J70
    @Test
    public void J70_nominateAFriend() throws Exception {
        SendNominationsActivity activity = openWithContacts();
        // Waits for the first question's title and its one candidate row.
        waitFor("the first question", () -> title(activity).equals("Best Smile") && users(activity).getChildCount() == 1);
        assertEquals("Who has the best smile?", ((TextView) activity.findViewById(R.id.textViewNominationQuestion)).getText().toString());
        assertEquals("Bob Ray", ((TextView) users(activity).getChildAt(0)).getText().toString());

        // Keeping the tapped row lets the wait tell a redrawn list from the old one: the next
        // question has to show a different row view.
        View bob = users(activity).getChildAt(0);
        bob.performClick();
        waitFor("the next question", () -> title(activity).equals("Funniest Person") && users(activity).getChildAt(0) != bob);
        JSONArray nominations = bobsNominations();
        assertEquals(1, nominations.length());
        // Nomination 1 is the first question, the one that was answered.
        assertEquals(1, nominations.getJSONObject(0).getInt("id"));
    }

    // J70: a nomination the server refuses, skipping, and a refused contacts permission
    @Test
    public void J70_refusedNominationSkipAndNoContacts() throws Exception {
        // The same nomination is made through the server first, so the app's attempt is refused.
        server.call(me.getString("token"), "POST", "nomination/nominate",
                params("nomination_id", 1, "phone", "+15550100002", "upvote", 1));
        SendNominationsActivity activity = openWithContacts();
        waitFor("the first question", () -> users(activity).getChildCount() == 1);
        users(activity).getChildAt(0).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You already nominated Bob R. for this", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays on the same question.
        assertEquals("Best Smile", title(activity));

        View bob = users(activity).getChildAt(0);
        activity.findViewById(R.id.buttonSkip).performClick();
        waitFor("the next question", () -> title(activity).equals("Funniest Person") && users(activity).getChildAt(0) != bob);
        // Skipping sends nothing, so the friend still has the one earlier nomination.
        assertEquals(1, bobsNominations().length());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        SendNominationsActivity withoutContacts = Robolectric.buildActivity(SendNominationsActivity.class).setup().get();
        // Opening without the permission makes the screen ask for READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(withoutContacts).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered with request code 13, and the screen must then finish.
        withoutContacts.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(withoutContacts.isFinishing());
    }

    private SendNominationsActivity openWithContacts() {
        // Granted before building, since the screen checks the permission while it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return Robolectric.buildActivity(SendNominationsActivity.class).setup().get();
    }

    private JSONArray bobsNominations() throws Exception {
        return server.call(friend.getString("token"), "GET", "user/profile", null).getJSONObject("data").getJSONArray("nominations");
    }

    private static String title(SendNominationsActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewNominationTitle)).getText().toString();
    }

    private static LinearLayout users(SendNominationsActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.linearLayoutUsers);
    }
}
