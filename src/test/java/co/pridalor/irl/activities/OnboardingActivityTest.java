/*
 * Robolectric tests that walk each onboarding step the way a user does, checking both the screen
 * and what the server stores. Before every test the static skip flags are reset, the device
 * contacts are set to none and a new OnboardingActivity is built. A test either reaches its step
 * through the UI from the intro or seeds the account with verifiedUser or signedUpUser and then
 * calls the activity's navigation method directly. All taps go through tap, which looks up visible
 * text in the view tree and clicks the nearest ancestor that has a listener, and step, which waits
 * until content_fragment holds a fragment of the wanted type with its view built. Server state is
 * read back with the stored auth token through the init-data and home endpoints.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.pridalor.irl.DeviceContent;
import co.pridalor.irl.JobTest;
import co.pridalor.irl.R;
import co.pridalor.irl.StartApp;
import co.pridalor.irl.fragments.ReceiveNominationsFragment;
import co.pridalor.irl.fragments.onboarding.AddPhotoFragment;
import co.pridalor.irl.fragments.onboarding.AuthFragment;
import co.pridalor.irl.fragments.onboarding.BirthdayFragment;
import co.pridalor.irl.fragments.onboarding.CantFindSchoolFragment;
import co.pridalor.irl.fragments.onboarding.ChooseGenderFragment;
import co.pridalor.irl.fragments.onboarding.ChooseGradeFragment;
import co.pridalor.irl.fragments.onboarding.ChooseSchoolFragment;
import co.pridalor.irl.fragments.onboarding.ContactAndLocationPermissionsFragment;
import co.pridalor.irl.fragments.onboarding.DisclaimerFragment;
import co.pridalor.irl.fragments.onboarding.Explaination1Fragment;
import co.pridalor.irl.fragments.onboarding.Explaination3Fragment;
import co.pridalor.irl.fragments.onboarding.SearchForSchoolFragment;
import co.pridalor.irl.fragments.onboarding.SelectCountryCodeFragment;
import co.pridalor.irl.fragments.onboarding.SignupFragment;
import co.pridalor.irl.fragments.onboarding.VerifyFragment;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Onboarding as a new user drives it, step by step, against the stand-in server. A step that
 * follows others starts from the state they leave: the account on the server and this device, and
 * the step opened as the step before opens it.
 */
public class OnboardingActivityTest extends JobTest {

    /**
     * The number the user under test signs in with; typed as 201 555 0123 with the default country
     * code, it comes out as this value.
     */
    private static final String PHONE = "+12015550123";
    /**
     * Taken from today's date, so that the ages built from it stay the same whatever year the
     * tests run.
     */
    private static final int YEAR = LocalDate.now().getYear();
    /**
     * January 1 fifteen years back, so the user is exactly 15 on any day of the current year.
     */
    private static final String MINOR = (YEAR - 15) + "-01-01";

    private OnboardingActivity activity;

    /**
     * The skip flags are static and survive from one test to the next in the same JVM, and J19
     * sets showSkipLast, so both must be cleared before each test.
     */
    @Before
    public void openOnboarding() {
        OnboardingActivity.showSkipFirst = false;
        OnboardingActivity.showSkipLast = false;
        DeviceContent.contacts();
        // setup takes the activity through create, start and resume, so the first step is already
        // posted when the test begins.
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
    }

    // J10
    @Test
    public void J10_introOpensLegalLinksAndThePhoneStep() {
        // Passing null accepts any step, which here is the intro shown first.
        step(null);
        tap("Terms of Service");
        // Each legal link starts a view intent for its page rather than opening a step.
        assertEquals("https://www.app.example/terms-of-service", startedIntent().getDataString());
        tap("Privacy Policy");
        assertEquals("https://www.app.example/privacy-policy", startedIntent().getDataString());

        tap("Get Started");
        step(AuthFragment.class);
        assertTrue(screenText().contains("you agree to our Terms of Service and Privacy Policy"));
    }

    // J11
    @Test
    public void J11_requestCodeForAPhoneInTheChosenCountry() throws Exception {
        goToAuth();
        // The country code label opens the picker, and the query narrows its list to the row
        // tapped next.
        activity.findViewById(R.id.textViewCountryCode).performClick();
        step(SelectCountryCodeFragment.class);
        ((android.widget.SearchView) activity.findViewById(R.id.searchView)).setQuery("France", false);
        tap("France +33");
        // Back returns to the phone step with the chosen code kept.
        activity.findViewById(R.id.baseButtonBack).performClick();
        step(AuthFragment.class);
        assertEquals("+33", text(R.id.textViewCountryCode));

        type(R.id.editTextPhone, "06 12 34 56 78");
        tap("Next");
        step(VerifyFragment.class);
        // The spaced national number is joined to the code with its leading 0 dropped: "06 12 34
        // 56 78" under +33 becomes +33612345678.
        assertEquals("+33612345678", text(R.id.textViewResendCodeNumber));
        type(R.id.editTextVerifCode, codeSentTo("+33612345678"));
        tap("Next");
        step(BirthdayFragment.class);
        // The ISO code of the chosen country is stored on the server with the account.
        assertEquals("FR", serverUser().getString("iso_code"));
    }

    // J11: an empty or invalid number keeps Next disabled
    @Test
    public void J11_invalidOrEmptyPhone() {
        goToAuth();
        assertFalse(activity.findViewById(R.id.buttonNext).isEnabled());
        // Five digits are too short for a valid number, so Next stays off.
        type(R.id.editTextPhone, "555 12");
        assertFalse(activity.findViewById(R.id.buttonNext).isEnabled());
    }

    // J12: a wrong code is refused, a resent code is the same, the right one signs the new user in
    @Test
    public void J12_verifyWrongCodeResendAndSignIn() {
        requestCode();
        assertFalse(activity.findViewById(R.id.buttonNext).isEnabled());
        String code = codeSentTo(PHONE);
        // The wrong code differs from the real one in its first digit: 00000 if the real code
        // starts with 9, otherwise 99999.
        type(R.id.editTextVerifCode, code.startsWith("9") ? "00000" : "99999");
        tap("Next");
        waitFor("the error", () -> "That code is not right".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof VerifyFragment);

        tap("Resend code");
        // The server log counts the messages sent, so a second entry means the resend reached the
        // server.
        waitFor("a second SMS", () -> server.log().size() == 2);
        assertEquals(code, codeSentTo(PHONE));

        type(R.id.editTextVerifCode, code);
        tap("Next");
        step(BirthdayFragment.class);
        // The realmGet$ accessors read the fields stored for the signed-in user directly.
        assertEquals(PHONE, CurrentUser.get().realmGet$phone());
        assertFalse(CurrentUser.get().realmGet$auth().isEmpty());
    }

    // J12, J14: an account signing in grants contacts and location and lands in the app
    @Test
    public void J12_signInThenGrantPermissionsIntoTheApp() throws Exception {
        // The account exists before verification, so the right code skips the profile steps and
        // goes straight to the permissions disclaimer.
        signUpOnServer(PHONE, "Sam", "Lee", "sam");
        requestCode();
        type(R.id.editTextVerifCode, codeSentTo(PHONE));
        tap("Next");
        step(DisclaimerFragment.class);
        tap("OK");
        step(ContactAndLocationPermissionsFragment.class);
        tap("Allow contacts");
        allow(Manifest.permission.READ_CONTACTS);
        tap("Allow location");
        allow(Manifest.permission.ACCESS_COARSE_LOCATION);

        // With both permissions granted, onboarding starts the home screen without an action extra
        // and finishes.
        Intent main = startedIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("action"));
        assertTrue(activity.isFinishing());
    }

    // J13
    @Test
    public void J13_enterBirthday() throws Exception {
        verifiedUser(null);
        activity.goToBirthdayFragment();
        step(BirthdayFragment.class);
        // The picker's month is zero-based, so 4 means May and the field shows 5/17.
        pickBirthday(YEAR - 15, 4, 17);
        assertEquals("5/17/" + (YEAR - 15), text(R.id.birthdatEditText));

        tap("Next");
        step(DisclaimerFragment.class);
        // The server keeps the birthday in year-month-day form.
        assertEquals((YEAR - 15) + "-05-17", serverUser().getString("birthday"));
        assertFalse(OnboardingActivity.showSkipFirst);
    }

    // J14: a minor grants both permissions (contacts synced) and goes on to the grade
    @Test
    public void J14_grantContactsAndLocation() throws Exception {
        // A single device contact, so the sync has exactly one entry to upload and store.
        DeviceContent.contacts("Ana Ruiz", "(201) 555-0188");
        verifiedUser(MINOR);
        // The CONTACT_LOCATION_PERMISSIONS argument picks the disclaimer that comes before the
        // permission requests.
        activity.goToDisclaimerFragment(DisclaimerFragment.CONTACT_LOCATION_PERMISSIONS);
        tap("OK");
        step(ContactAndLocationPermissionsFragment.class);
        // A 15-year-old cannot skip the permissions, so no skip link is shown.
        assertFalse(activity.findViewById(R.id.textViewSkip).isShown());

        tap("Allow contacts");
        allow(Manifest.permission.READ_CONTACTS);
        // The home flag turns on once the contacts upload reaches the server; the Realm row then
        // shows the local copy was stored too.
        waitFor("the contacts sync", () -> serverHome().optBoolean("send_noms_is_active"));
        assertEquals("Ana", Realm.getDefaultInstance().where(Contact.class).findFirst().realmGet$firstName());
        // Once granted, the contacts panel stops taking taps.
        assertFalse(activity.findViewById(R.id.contactPermissionsConstraintLayout).isClickable());

        tap("Allow location");
        allow(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A minor goes from the permissions step to the grade.
        step(ChooseGradeFragment.class);
    }

    // J13, J14: adults may skip the permissions: from 25 to the gender, younger to the school search
    @Test
    public void J14_skipPermissionsByAge() throws Exception {
        verifiedUser(null);
        activity.goToBirthdayFragment();
        // Born on January 1 thirty years back makes the user 30, which is at least 25, so skipping
        // leads to the gender step.
        skipPermissionsBornIn(YEAR - 30);
        step(ChooseGenderFragment.class);

        // Three backs unwind gender, permissions and disclaimer, returning to the birthday step
        // that skipPermissionsBornIn expects.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        // At 20 the same skip leads to the school search instead.
        skipPermissionsBornIn(YEAR - 20);
        step(SearchForSchoolFragment.class);
        assertTrue(screenText().contains("Are you in school?"));
    }

    // J15: the grade, then a school from those near the device
    @Test
    public void J15_chooseGradeAndANearbySchool() throws Exception {
        verifiedUser(MINOR);
        // The permission and a location are put in place before the grade step, so the school list
        // comes from schools near that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.76);
        location.setLongitude(-122.43);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        activity.goToChooseGradeFragment();
        step(ChooseGradeFragment.class);
        tap("7th Grade");
        tap("Next");
        step(ChooseSchoolFragment.class);
        // The nearest schools are listed one per line, in this order.
        assertTrue(screenText().contains("Bay City College\nHudson Middle School"));
        ((android.widget.SearchView) activity.findViewById(R.id.searchView)).setQuery("lincoln", false);
        tap("Lincoln Middle School");
        tap("Next");
        step(ChooseGenderFragment.class);
        waitFor("the school on the server", () -> serverUser().has("school"));
        JSONObject user = serverUser();
        // "m" is the school type stored for a middle school, beside the grade chosen above.
        assertEquals("m", user.getString("school_type"));
        assertEquals(7, user.getInt("grade"));
        assertEquals("Lincoln Middle School", user.getJSONObject("school").getString("name"));
    }

    // J15: a school not listed is searched for; none found offers an email asking to add it
    @Test
    public void J15_searchForASchoolNotListed() throws Exception {
        verifiedUser(MINOR);
        // Ending the grade step directly skips picking a grade.
        activity.onChooseGradeActionDone();
        step(ChooseSchoolFragment.class);
        tap("My school isn't here");
        step(CantFindSchoolFragment.class);
        // The search box is found under the id relativeLayoutPicture.
        SearchView search = (SearchView) activity.findViewById(R.id.relativeLayoutPicture);
        // Passing true submits the query, which starts the search.
        search.setQuery("Nowhere", true);
        // The header shows once the search comes back with no results.
        waitFor("no results", () -> activity.findViewById(R.id.textViewAboutIRLHeader).isShown());
        tap("Can't find my school");
        // The email is wrapped in a chooser, and the scheme-specific part of its data holds the
        // support address.
        Intent email = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());

        // A second query that does find a school continues the flow from the same screen.
        search.setQuery("Roosevelt", true);
        tap("Roosevelt High School");
        tap("Continue");
        step(ChooseGenderFragment.class);
        waitFor("the school on the server", () -> serverUser().has("school"));
        assertEquals("Roosevelt High School", serverUser().getJSONObject("school").getString("name"));
    }

    // J16
    @Test
    public void J16_chooseGender() throws Exception {
        verifiedUser(MINOR);
        activity.goToChooseGenderFragment();
        step(ChooseGenderFragment.class);
        // Next stays off until a gender is picked; Girl is stored on the server as "f".
        assertFalse(activity.findViewById(R.id.buttonNext).isEnabled());
        tap("Girl");
        tap("Next");
        step(SignupFragment.class);
        waitFor("the gender on the server", () -> "f".equals(serverUser().optString("gender")));
    }

    // J17: a taken username is refused; a free one creates the account
    @Test
    public void J17_signUp() throws Exception {
        // Another account already owns the username "sam", so the first attempt must be refused.
        signUpOnServer("+12015550177", "Sam", "Park", "sam");
        verifiedUser(MINOR);
        // Ending the gender step directly opens the sign-up form.
        activity.onEndChooseGender();
        step(SignupFragment.class);
        assertFalse(activity.findViewById(R.id.buttonNext).isEnabled());
        type(R.id.editTextFirstName, "Sam");
        type(R.id.editTextLastName, "Lee");
        type(R.id.editTextUsername, "sam");
        tap("Next");
        waitFor("the error", () -> "That username is taken".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.editTextUsername, "samlee");
        tap("Next");
        step(AddPhotoFragment.class);
        JSONObject user = serverUser();
        // Comparing one joined string checks first name, last name and username at once.
        assertEquals("Sam Lee @samlee", user.getString("first") + " " + user.getString("last") + " @" + user.getString("username"));
        assertTrue(CurrentUser.isSignedIn());
    }

    // J18: a photo from the library, turned upright and cropped, becomes the profile picture
    @Test
    public void J18_addPhoto() throws Exception {
        signedUpUser();
        // The storage permissions are granted up front, so the library opens without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The sideways photo is put on the device, and its Uri is what the library returns.
        Uri picked = DeviceContent.photo(sidewaysPhoto());
        activity.goToAddPhotoFragment();
        step(AddPhotoFragment.class);
        tap("Choose from library");
        waitFor("the library", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeding the picked Uri back as the library's result leads onboarding to start the
        // cropper for a result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The cropper is built from the exact intent onboarding started.
        CropImageActivity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Robolectric's bitmaps hold no pixels: the turn shows in the matrix the cropper's copy was made with.
        RectF upright = new RectF(0, 0, 160, 80);
        // A quarter turn maps the 160x80 rectangle to 80 wide and 160 high, so a height of 160
        // shows the copy was turned upright.
        shadowOf(CropImageActivity.bitmap).getCreatedFromMatrix().mapRect(upright);
        assertEquals(160, upright.height(), 0.1);
        cropActivity.findViewById(R.id.baseTextViewCropImageChoose).performClick();
        // Returning OK with no data ends the crop, and onboarding goes on to upload the picture.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        step(Explaination1Fragment.class);
        // The uploaded picture's URL must match on server and device, and it must serve a
        // non-empty file.
        String picture = serverUser().getString("picture");
        assertEquals(picture, CurrentUser.get().realmGet$pictureUrl());
        assertTrue(new URL(picture).openStream().readAllBytes().length > 0);
    }

    // J19: the unseen nominations, then the three explanations into the SMS disclaimer
    @Test
    public void J19_receivedNominationsThenExplanations() throws Exception {
        // The friend nominates PHONE before that account exists, so the nomination waits for it as
        // unseen.
        JSONObject friend = signUpOnServer("+12015550177", "Ana", "Ruiz", "ana");
        String token = friend.getString("token");
        int question = server.call(token, "GET", "nomination/question", null).getJSONObject("data").getJSONObject("nomination").getInt("id");
        server.call(token, "POST", "nomination/nominate", params("nomination_id", question, "phone", PHONE));
        signedUpUser();
        // Loading the init data stores the waiting nomination in Realm; the empty callback ignores
        // the result.
        CurrentUser.get().getInitData(new CodeBlock() {
            @Override
            public void run(Object object) {}
        }, activity);
        // With both permissions already granted, the last explanation goes straight to the SMS
        // disclaimer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.goToAddPhotoFragment();
        step(AddPhotoFragment.class);
        waitFor("the init data", () -> Realm.getDefaultInstance().where(co.pridalor.irl.models.realm.UserNomination.class).count() == 1);
        // Skipping the photo opens the unseen nominations, since one is stored.
        tap("Skip");
        step(ReceiveNominationsFragment.class);
        activity.findViewById(R.id.imageViewClose).performClick();

        step(Explaination1Fragment.class);
        assertTrue(screenText().contains("Make plans with friends\n1/3"));
        tap("Next");
        tap("Next");
        step(Explaination3Fragment.class);
        assertTrue(screenText().contains("Meet up in real life\n3/3"));
        tap("Next");
        step(DisclaimerFragment.class);
        assertFalse(activity.findViewById(R.id.explainationView).isShown());
        // Leaving the explanations marks the nomination seen on the server, emptying its unseen
        // list.
        waitFor("the nomination seen on the server", () -> serverInitData().optJSONArray("unseen_nominations").length() == 0);
    }

    // J19: back returns to the explanation before; without contacts the last one asks for them again
    @Test
    public void J19_explanationsBackAndSecondPrompt() throws Exception {
        signedUpUser();
        // With showSkipLast set, the permissions screen opened from the last explanation offers a
        // skip.
        OnboardingActivity.showSkipLast = true;
        // Ending the nominations step directly opens the first explanation.
        activity.receiveNominationsDone();
        step(Explaination1Fragment.class);
        tap("Next");
        // Back from the second explanation returns to the first.
        activity.onBackPressed();
        step(Explaination1Fragment.class);
        assertTrue(screenText().contains("1/3"));
        tap("Next");
        tap("Next");
        tap("Next");
        // With no permissions granted, Next on the last explanation asks for them again, showing
        // the contacts reason.
        step(ContactAndLocationPermissionsFragment.class);
        assertTrue(activity.findViewById(R.id.textViewContactsReason).isShown());
        tap("Skip");
        step(DisclaimerFragment.class);
    }

    // J19: with contacts but not location granted, the last explanation asks for location
    @Test
    public void J19_explanationsAskForLocationLeft() throws Exception {
        signedUpUser();
        // Only contacts are granted, so the last explanation's prompt has just location left to
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.receiveNominationsDone();
        step(Explaination1Fragment.class);
        tap("Next");
        tap("Next");
        step(Explaination3Fragment.class);
        tap("Next");
        step(ContactAndLocationPermissionsFragment.class);
        tap("Allow location");
        allow(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(MainActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    // J20: the SMS disclaimer leads into the home feed, asking MainActivity to go on to nominations
    @Test
    public void J20_smsDisclaimerIntoTheApp() throws Exception {
        signedUpUser();
        // The SMS argument picks the disclaimer about texts sent to nominated friends.
        activity.goToDisclaimerFragment(DisclaimerFragment.SMS);
        step(DisclaimerFragment.class);
        assertTrue(screenText().contains("we send them a text message about it"));
        tap("OK");
        // Peeking leaves the intent queued so openStarted can still take it below.
        assertEquals("send_noms", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("action"));
        assertTrue(activity.isFinishing());
        MainActivity home = openStarted(MainActivity.class);
        waitFor("the home feed", () -> StartApp.visibleText(home.getWindow().getDecorView()).contains("Hey Sam!"));
    }

    /**
     * Reaches the phone step from the intro, as a new user does.
     */
    private void goToAuth() {
        step(null);
        tap("Get Started");
        step(AuthFragment.class);
    }

    /**
     * Sends the code for PHONE through the UI and waits for the code entry step.
     */
    private void requestCode() {
        goToAuth();
        type(R.id.editTextPhone, "201 555 0123");
        tap("Next");
        step(VerifyFragment.class);
    }

    /** Verifies PHONE through the server and signs it in on this device, as VerifyFragment does. */
    private void verifiedUser(String birthday) throws Exception {
        // Asking for a code makes the server send one, which codeSentTo then reads for the verify
        // call.
        server.call(null, "POST", "user/auth", params("phone", PHONE, "iso_code", "US"));
        JSONObject account = server.call(null, "POST", "user/verify", params("code", codeSentTo(PHONE), "phone", PHONE)).getJSONObject("data");
        if (birthday != null) {
            // The user object in the account is replaced by the updated one, so the device signs
            // in with the birthday already set.
            account.put("user", server.call(account.getString("token"), "POST", "user/update", params("birthday", birthday))
                    .getJSONObject("data").getJSONObject("user"));
        }
        signInOnDevice(account);
    }

    private void signedUpUser() throws Exception {
        signInOnDevice(signUpOnServer(PHONE, "Sam", "Lee", "samlee"));
    }

    /**
     * Month is zero-based as in DatePickerDialog; idling afterwards runs the work the date
     * listener posts.
     */
    private void pickBirthday(int year, int month, int day) {
        activity.findViewById(R.id.birthdatEditText).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Enters a January 1 birthday in the given year and skips the permissions, leaving the next
     * step to the caller.
     */
    private void skipPermissionsBornIn(int year) {
        step(BirthdayFragment.class);
        pickBirthday(year, 0, 1);
        tap("Next");
        step(DisclaimerFragment.class);
        tap("OK");
        step(ContactAndLocationPermissionsFragment.class);
        tap("Skip");
    }

    /** The user answers the last permission request with allow. */
    private void allow(String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first permission in the last request is checked.
        assertEquals(permission, request.requestedPermissions[0]);
        // The grant goes into the application before the callback runs, so a permission check made
        // during the callback already sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private JSONObject serverInitData() {
        // Reads what the server holds for the signed-in user, using the auth token stored on the
        // device.
        return server.call(CurrentUser.get().realmGet$auth(), "GET", "user/init-data/1.0", null).optJSONObject("data");
    }

    private JSONObject serverUser() {
        return serverInitData().optJSONObject("user");
    }

    private JSONObject serverHome() {
        return server.call(CurrentUser.get().realmGet$auth(), "GET", "user/home", null).optJSONObject("data");
    }

    /** Waits until the step of the given type shows (any step when null) and returns it. */
    private Fragment step(Class<? extends Fragment> type) {
        // The view must exist as well, so a fragment that has been added but not yet built does
        // not count as the step showing.
        waitFor("the step " + type, () -> shown() != null && shown().getView() != null && (type == null || type.isInstance(shown())));
        return shown();
    }

    private Fragment shown() {
        // Onboarding shows its steps in content_fragment, so the fragment there is the current
        // step.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Taps the text once shown, through the nearest view that takes taps (a list row, a link). */
    private void tap(String label) {
        waitFor(label + " on screen", () -> find(activity.getWindow().getDecorView(), label) != null);
        // Looked up again after the wait, since the view found by the wait condition is not kept.
        View view = find(activity.getWindow().getDecorView(), label);
        // The text itself often has no listener; climbing the parents reaches the row or button
        // that handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // A disabled view would ignore the click, so the test fails here instead of waiting on a
        // step that never comes.
        assertTrue(label + " enabled", view.isEnabled());
        view.performClick();
        waitFor("the tap on " + label, () -> true);
    }

    private static View find(View view, String label) {
        // An empty EditText matches through its hint, so a field can be tapped by its placeholder.
        boolean hint = view instanceof EditText && ((EditText) view).getText().length() == 0 && label.equals(String.valueOf(((EditText) view).getHint()));
        // Only shown TextViews match, comparing text without regard to case.
        if (view instanceof TextView && view.isShown() && (hint || label.equalsIgnoreCase(((TextView) view).getText().toString()))) {
            return view;
        }
        // Depth-first in child order, so the first match in layout order wins when a label appears
        // more than once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String screenText() {
        return StartApp.visibleText(activity.getWindow().getDecorView());
    }

    private Intent startedIntent() {
        // Consumes the next started intent, so each call returns a later one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A 160x80 JPEG whose EXIF says the camera was turned: it shows upright as 80x160. */
    private static File sidewaysPhoto() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }
}
