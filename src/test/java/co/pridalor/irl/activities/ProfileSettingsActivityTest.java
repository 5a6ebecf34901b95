/*
 * Robolectric tests that drive the profile settings screen against a test server: editing gender,
 * grade and school, changing the photo, logging out and deleting the account. Before each test,
 * signIn registers a user on the server, gives it a gender, grade and school, and signs that user
 * in on the device. Each step clicks a view, then waits with waitFor until the local Realm user or
 * the screen changes. Some tests then fetch the user from the server to confirm the change reached
 * it. Screens opened from the settings are stacked as children of the content_fragment container;
 * top returns the last one, and tap, row and shows search it by visible text through find.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import co.pridalor.irl.DeviceContent;
import co.pridalor.irl.JobTest;
import co.pridalor.irl.R;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.view_objects.adapters.onboarding.GradesAdapter;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileSettingsActivityTest extends JobTest {

    /**
     * Sign-up answer whose "user" entry is replaced by the updated user, so tests can read its id
     * and its picture URL from here.
     */
    private JSONObject me;
    /**
     * Session token from sign-up, used for direct server calls that check what the app sent.
     */
    private String token;

    /** Me, a boy in 10th grade at Lincoln High School, signed in on this device. */
    @Before
    public void signIn() throws Exception {
        me = signUpOnServer("+15550100001", "Ann", "Lee", "ann");
        token = me.getString("token");
        // The update's answer replaces the user in me, so the stored copy holds the gender, grade
        // and school that the screens should preselect.
        me.put("user", server.call(token, "POST", "user/update",
                params("gender", "m", "school_type", "h", "grade", 10, "school_id", 2)).getJSONObject("data").getJSONObject("user"));
        // The device is signed in only after the update, so it starts from the updated profile.
        signInOnDevice(me);
    }

    // J66 (on a screen tall enough to show every grade)
    @Test
    @Config(qualifiers = "h1600dp")
    public void J66_editGenderGradeAndSchool() throws Exception {
        // The location permission and a last-known network location let the school step list
        // nearby schools; without them it opens a name search, as J66_searchForSchool shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.76);
        location.setLongitude(-122.43);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();

        activity.findViewById(R.id.textViewGender).performClick();
        // The gender screen is added over the settings; its Next button appearing in the top
        // screen shows that it is open.
        waitFor("the gender screen", () -> top(activity).findViewById(R.id.buttonNext) != null);
        // Next starts enabled because the stored gender "m" counts as a choice, unlike in
        // J66_noGenderStored.
        assertTrue(top(activity).findViewById(R.id.buttonNext).isEnabled());
        tap(activity, "Girl");
        top(activity).findViewById(R.id.buttonNext).performClick();
        // Success is judged from the local Realm user, which the app only changes once the server
        // has answered.
        waitFor("the new gender", () -> "f".equals(CurrentUser.get().realmGet$gender()));
        // An empty container means the gender screen closed itself after saving.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_fragment)).getChildCount());

        activity.findViewById(R.id.textViewGrade).performClick();
        waitFor("the grades", () -> shows(activity, "10th Grade"));
        // The stored grade 10 is preselected; the h1600dp qualifier makes the screen tall enough
        // for its row to be laid out.
        assertEquals(View.VISIBLE, row(activity, "10th Grade").findViewById(R.id.checkmarkImageView).getVisibility());
        tap(activity, "11th Grade");
        // Next after the grade leads to the school list instead of saving, so grade and school are
        // saved together.
        top(activity).findViewById(R.id.buttonNext).performClick();
        waitFor("the schools nearby", () -> shows(activity, "Mission High School"));
        // The school stored in signIn is preselected in the nearby list.
        assertEquals(View.VISIBLE, row(activity, "Lincoln High School").findViewById(R.id.checkmarkImageView).getVisibility());
        tap(activity, "Mission High School");
        top(activity).findViewById(R.id.buttonNext).performClick();
        waitFor("the new school", () -> "Mission High School".equals(CurrentUser.get().realmGet$schoolName()));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_fragment)).getChildCount());

        // The server's copy must hold all three changes: gender "f", grade 11 and the new school.
        JSONObject user = server.call(token, "GET", "user/fetch/" + me.getJSONObject("user").getInt("id"), null)
                .getJSONObject("data").getJSONObject("user");
        assertEquals("f", user.getString("gender"));
        assertEquals(11, user.getInt("grade"));
        assertEquals("Mission High School", user.getJSONObject("school").getString("name"));
    }

    // J66: with no gender stored, no pill is chosen until one is tapped
    @Test
    public void J66_noGenderStored() throws Exception {
        // The gender is cleared inside a Realm transaction before the activity opens, so the
        // gender screen finds none; the instance is closed afterwards.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CurrentUser.get().realmSet$gender(null);
        realm.commitTransaction();
        realm.close();
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewGender).performClick();
        waitFor("the gender screen", () -> top(activity).findViewById(R.id.buttonNext) != null);
        // With no gender stored, Next stays disabled until a pill is tapped.
        assertFalse(top(activity).findViewById(R.id.buttonNext).isEnabled());
        tap(activity, "Girl");
        top(activity).findViewById(R.id.buttonNext).performClick();
        waitFor("the new gender", () -> "f".equals(CurrentUser.get().realmGet$gender()));
    }

    // J66: without the device's location the school is searched for by name
    @Test
    public void J66_searchForSchool() throws Exception {
        // No location permission is granted here, so the school step opens with a search field.
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewSchool).performClick();
        waitFor("the school search", () -> top(activity).findViewById(R.id.searchView) != null);
        ((SearchView) top(activity).findViewById(R.id.searchView)).setQuery("mission", true);
        waitFor("the schools found", () -> shows(activity, "Mission High School"));
        tap(activity, "Mission High School");
        // This screen's confirm button has the id button, not buttonNext.
        top(activity).findViewById(R.id.button).performClick();
        waitFor("the new school", () -> "Mission High School".equals(CurrentUser.get().realmGet$schoolName()));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_fragment)).getChildCount());
    }

    // J66: a new photo from the library, cropped and sent
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void J66_newPhoto() throws Exception {
        // The storage permissions let the library option start the picker directly instead of
        // asking for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewChangePhoto).performClick();
        // Idling runs the pending fragment transaction, so the bottom sheet can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet")).getView()
                .findViewById(R.id.relativeLayoutBottomBarPhotoLibrary).performClick();
        // The picker intent is taken from the shadow application, which records started activities
        // instead of running them.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 300 by 200 PNG in the cache directory serves as the picked photo; being wider than
        // tall, it has to be cropped.
        File chosen = new File(activity.getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is delivered as if the picker had returned the file's Uri from
        // DeviceContent.photo.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceContent.photo(chosen)));
        // The pick result must start CropImageActivity, which the test then drives.
        CropImageActivity crop = openStarted(CropImageActivity.class);
        // a square preview, so its centre crop shows just the centre square that Choose keeps
        assertEquals(crop.findViewById(R.id.CropViewCropImage).getWidth(), crop.findViewById(R.id.CropViewCropImage).getHeight());
        crop.findViewById(R.id.baseTextViewCropImageChoose).performClick();
        // The crop screen's result code is handed back to the settings activity by hand, closing
        // the loop the system would run.
        shadowOf(activity).receiveResult(new Intent(activity, CropImageActivity.class), shadowOf(crop).getResultCode(), null);

        String before = me.getJSONObject("user").getString("picture");
        // The locally stored picture URL changing from the sign-up value shows that the upload's
        // answer was stored.
        waitFor("the new picture", () -> !before.equals(CurrentUser.get().realmGet$pictureUrl()));
        String picture = server.call(token, "GET", "user/fetch/" + me.getJSONObject("user").getInt("id"), null)
                .getJSONObject("data").getJSONObject("user").getString("picture");
        assertEquals(picture, CurrentUser.get().realmGet$pictureUrl());
        // The uploaded file is downloaded and compared with CropImageActivity.bitmap, so the file
        // sent must be the cropped image, not the 300 by 200 original.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(picture).openStream());
        assertEquals(CropImageActivity.bitmap.getWidth(), uploaded.getWidth());
        assertEquals(CropImageActivity.bitmap.getHeight(), uploaded.getHeight());
    }

    // J66: a grade chosen on a screen too short for every grade stays the only one chosen as the
    // list scrolls and draws rows again
    @Test
    public void J66_chosenGradeStaysChosenWhileScrolling() throws Exception {
        // Runs at the default screen height, so the grade list is taller than the screen and rows
        // are recycled while scrolling.
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewGrade).performClick();
        waitFor("the grades", () -> shows(activity, "5th Grade"));
        tap(activity, "5th Grade");
        RecyclerView grades = top(activity).findViewById(R.id.listViewGrades);
        // 1 scrolls down to the end and -1 back up to the start, 20 pixels a step.
        for (int direction : new int[] {1, -1}) {
            while (grades.canScrollVertically(direction)) {
                grades.scrollBy(0, direction * 20);
                List<String> checked = checkedGrades(grades);
                // After each step, the visible rows must show no checkmark (the chosen row is off
                // screen) or only 5th Grade's; a reused row keeping a stale checkmark would fail
                // here.
                assertTrue(checked.toString(), checked.isEmpty() || checked.equals(List.of("5th Grade")));
            }
        }
        // Back at the top, the chosen row is visible again and still the only one checked, and the
        // adapter's selection still matches it.
        assertEquals(List.of("5th Grade"), checkedGrades(grades));
        assertEquals(5, ((GradesAdapter) grades.getAdapter()).getSelectedGrade());
    }

    // J66: choosing where the photo comes from closes the sheet
    @Test
    public void J66_photoSheetClosesOnChoice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage granted, choosing the library goes on to the picker, and the sheet has to
        // close along the way.
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewChangePhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet")).getView()
                .findViewById(R.id.relativeLayoutBottomBarPhotoLibrary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has idled, the tag no longer finds the sheet, so it was dismissed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet"));
    }

    // J66 after J67: the grade preselected is that of whoever is signed in now
    @Test
    @Config(qualifiers = "h1600dp")
    public void J66_afterSigningInAsSomeoneElse() throws Exception {
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        // The grade list is opened before logging out, so a selection exists when the next user
        // signs in.
        activity.findViewById(R.id.textViewGrade).performClick();
        waitFor("the grades", () -> shows(activity, "10th Grade"));
        activity.findViewById(R.id.textViewLogOut).performClick();
        waitFor("the launch screen", () -> CurrentUser.get() == null);

        JSONObject other = signUpOnServer("+15550100002", "Bob", "Ray", "bob");
        // The second user has grade 12 and no school, so only the grade separates the two
        // sessions.
        other.put("user", server.call(other.getString("token"), "POST", "user/update",
                params("school_type", "h", "grade", 12)).getJSONObject("data").getJSONObject("user"));
        signInOnDevice(other);
        ProfileSettingsActivity again = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        again.findViewById(R.id.textViewGrade).performClick();
        waitFor("the grades", () -> shows(again, "12th Grade"));
        // The new screen must read the grade of the user signed in now: 12th is checked and the
        // previous user's 10th is not.
        assertEquals(View.VISIBLE, row(again, "12th Grade").findViewById(R.id.checkmarkImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(again, "10th Grade").findViewById(R.id.checkmarkImageView).getVisibility());
    }

    // J67, with the main screen's home feed loaded behind the settings
    @Test
    public void J67_logOut() throws Exception {
        // The main activity and its home feed are created first, so logging out from the settings
        // happens while the feed exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home feed", () -> find(main.getWindow().getDecorView(), "Make plans") != null);
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewLogOut).performClick();
        waitFor("the launch screen", () -> CurrentUser.get() == null);
        // Idling for a second lets delayed logout steps run before the test checks which screens
        // were started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The launch screen, then onboarding, must have been started in this order.
        openStarted(LaunchScreenActivity.class);
        openStarted(OnboardingActivity.class);
        assertTrue(activity.isFinishing());
        // The old token is refused with "Unauthorized", so logging out also ended the session on
        // the server.
        assertEquals("Unauthorized", server.call(token, "GET", "user/profile", null).getString("error"));
    }

    // J67: the server no longer knows this device's session
    @Test
    public void J67_loggedOutByTheServer() throws Exception {
        // The session is ended on the server while the device still holds it as signed in.
        server.call(token, "POST", "user/logout", null);
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewGender).performClick();
        waitFor("the gender screen", () -> top(activity).findViewById(R.id.buttonNext) != null);
        // Next sends the stored gender with the dead session; the refusal must sign the device out
        // and open the launch screen.
        top(activity).findViewById(R.id.buttonNext).performClick();
        waitFor("the launch screen", () -> CurrentUser.get() == null);
        openStarted(LaunchScreenActivity.class);
    }

    // J68
    @Test
    public void J68_deleteAccount() throws Exception {
        // A second account whose token can still fetch the deleted user afterwards.
        String friendToken = signUpOnServer("+15550100002", "Bob", "Ray", "bob").getString("token");
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        activity.findViewById(R.id.textViewDeleteAccount).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the launch screen", () -> CurrentUser.get() == null);
        openStarted(LaunchScreenActivity.class);
        // To other users the account still exists but is flagged is_deleted.
        assertTrue(server.call(friendToken, "GET", "user/fetch/" + me.getJSONObject("user").getInt("id"), null)
                .getJSONObject("data").getJSONObject("user").getBoolean("is_deleted"));
        // The deleted user's own token no longer receives a data answer.
        assertFalse(server.call(token, "GET", "user/profile", null).has("data"));
    }

    /** Taps the clickable view that holds the text, as a finger on it would. */
    private static void tap(ProfileSettingsActivity activity, String text) {
        // find returns the TextView itself; walking up its parents reaches the row or button that
        // holds the click listener. The text must be shown and some ancestor must have a listener,
        // or the walk ends in an exception.
        View view = find(top(activity), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The grades shown with their checkmark. */
    private static List<String> checkedGrades(RecyclerView grades) {
        // Only rows attached as children count, so rows scrolled off screen and waiting for reuse
        // are ignored; rows without a checkmark view are skipped.
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < grades.getChildCount(); i++) {
            View row = grades.getChildAt(i);
            if (row.findViewById(R.id.checkmarkImageView) != null && row.findViewById(R.id.checkmarkImageView).getVisibility() == View.VISIBLE) {
                checked.add(((TextView) row.findViewById(R.id.textView)).getText().toString());
            }
        }
        return checked;
    }

    /** The list row that shows the text. */
    private static View row(ProfileSettingsActivity activity, String text) {
        // Expects the text to sit directly inside the row layout, whose view then carries the
        // checkmark.
        return (View) find(top(activity), text).getParent();
    }

    /** Whether the top screen shows the text once a frame has been drawn (lists fill their rows then). */
    private static boolean shows(ProfileSettingsActivity activity, String text) {
        // Idling 20 ms lets a frame run, so a RecyclerView binds its rows before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return find(top(activity), text) != null;
    }

    /** The screen added last over the settings list. */
    private static View top(ProfileSettingsActivity activity) {
        ViewGroup screens = (ViewGroup) activity.findViewById(R.id.content_fragment);
        // With no screen stacked, the container itself is returned, so searches in it find
        // nothing.
        return screens.getChildCount() == 0 ? screens : screens.getChildAt(screens.getChildCount() - 1);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, ignoring visibility;
     * null when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
