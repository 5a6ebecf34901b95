/*
 * Drives sign-up and sign-in as a chain of fragment steps. Each step calls back through the
 * listener interfaces, and the matching method here pushes the next fragment with mGoToFragment,
 * which also hides the shared explanation view. State shared by the steps lives here: the phone
 * region, with its dial code kept in AuthFragment's static field, and the list of nearby schools
 * fetched before the school step. The photo module also lives here; it turns camera or gallery
 * results into a file that AddPhotoFragment uploads. Permission results decide whether the user
 * enters MainActivity or goes on to the grade step. The flow ends by starting MainActivity and
 * finishing.
 */
package co.pridalor.irl.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import co.pridalor.irl.R;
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
import co.pridalor.irl.fragments.onboarding.Explaination2Fragment;
import co.pridalor.irl.fragments.onboarding.Explaination3Fragment;
import co.pridalor.irl.fragments.onboarding.IntroFragment;
import co.pridalor.irl.fragments.onboarding.SearchForSchoolFragment;
import co.pridalor.irl.fragments.onboarding.SelectCountryCodeFragment;
import co.pridalor.irl.fragments.onboarding.SignupFragment;
import co.pridalor.irl.fragments.onboarding.VerifyFragment;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.ChangeProfileInteractionListeners;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.interfaces.ReceiveNominationsFragmentInteractionListener;
import co.pridalor.irl.models.School;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.UserNomination;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.modules.PhotoAndCameraModule;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseTextView;

import com.airbnb.lottie.LottieAnimationView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts every onboarding step in content_fragment, each replacing the last on the back stack:
 * intro, phone and code, birthday, permissions, grade, school and gender, sign-up, photo, received
 * nominations, the three explanations and the SMS disclaimer. It owns the explanation view that
 * the explanation steps fill, and forwards photo results to a PhotoAndCameraModule.
 */
public class OnboardingActivity extends BaseActivity implements OnboardingFragmentsInteractionListeners,
        ChangeProfileInteractionListeners, ReceiveNominationsFragmentInteractionListener, DatePickerDialog.OnDateSetListener {

    /**
     * Static fields, so their values are shared across every instance of this activity and outlive
     * it.
     */
    public static boolean showSkipFirst = false;
    public static boolean showSkipLast = false;

    /**
     * Request codes for the two permission prompts. After forwarding to the photo module,
     * onRequestPermissionsResult ignores any other code.
     */
    private static final int PERMISSIONS_REQUEST_CONTACTS = 11;
    private static final int PERMISSIONS_REQUEST_LOCATION = 12;
    /**
     * These URLs pair by position with the hyperlinked copies returned below, so Terms of Service
     * links to TERMS_URL and Privacy Policy to PRIVACY_URL.
     */
    private static final String TERMS_URL = "https://www.app.example/terms-of-service";
    private static final String PRIVACY_URL = "https://www.app.example/privacy-policy";

    /**
     * The region of the phone number, e.g. "US". AuthFragment.countryCode holds its dial code.
     */
    private String mCountryCode = "US";
    /**
     * Stays empty unless the nearby-schools request succeeds before the school step opens.
     */
    private ArrayList<School> mAllSchools = new ArrayList<>();
    /**
     * Created in activityOnCreate; the permission and activity results are forwarded to it before
     * this activity handles them.
     */
    private PhotoAndCameraModule mPhotoAndCameraModule;

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_onboarding);
        mPhotoAndCameraModule = new PhotoAndCameraModule(this);
        // The shown dial code is static, so it is set again to match mCountryCode.
        AuthFragment.countryCode = "+1";

        initializeViews();
    }

    @Override
    public void initializeViews() {
        // The intro is not on the back stack, so back from it leaves the app.
        getSupportFragmentManager().beginTransaction().add(getFragmentViewId(), IntroFragment.newInstance()).commit();
    }

    @Override
    public void activityOnResume() {

    }

    /**
     * Only the explanation steps show the explanation view, and they show it again when back
     * returns to them.
     */
    private void mGoToFragment(Fragment fragment) {
        findViewById(R.id.explainationView).setVisibility(View.GONE);
        goToFragment(fragment, getFragmentViewId(), true);
    }

    @Override
    public void onBackPressed() {
        // Hidden before the pop, so a step that shows the view has to set it again once it is back
        // on screen.
        findViewById(R.id.explainationView).setVisibility(View.GONE);
        super.onBackPressed();
    }

    //region Steps
    @Override
    public void goToAuthFragment() {
        mGoToFragment(AuthFragment.newInstance());
    }

    @Override
    public void goToSelectCountryCodeFragment() {
        mGoToFragment(SelectCountryCodeFragment.newInstance());
    }

    @Override
    public void goToVerifyFragment(String action, String phone) {
        mGoToFragment(VerifyFragment.newInstance(action, phone));
    }

    @Override
    public void goToBirthdayFragment() {
        mGoToFragment(BirthdayFragment.newInstance());
    }

    @Override
    public void goToDisclaimerFragment(int type) {
        mGoToFragment(DisclaimerFragment.newInstance(type));
    }

    @Override
    public void goToContactAndLocationPermissionsFragment(boolean isSecondPrompt) {
        mGoToFragment(ContactAndLocationPermissionsFragment.newInstance(isSecondPrompt));
    }

    @Override
    public void goToChooseGradeFragment() {
        mGoToFragment(ChooseGradeFragment.newInstance());
    }

    @Override
    public void chooseGrade() {
        // Same grade step, reached through the profile interface that settings also implements.
        goToChooseGradeFragment();
    }

    /**
     * ChooseSchoolFragment copies the list when it opens, so the schools near the user are loaded
     * first, when location is granted.
     */
    @Override
    public void onChooseGradeActionDone() {
        Location location = null;
        if (CurrentUser.hasGrantedLocation(this)) {
            // getLastKnownLocation can return null even when location is granted, for example when
            // the network provider has no fix yet; that case falls to the plain school step.
            location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            mGoToFragment(ChooseSchoolFragment.newInstance());
            return;
        }
        IrlApi api = new IrlApi(this);
        api.showDefaultLoader("Loading");
        api.getUserLocalSchools(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // On a parse error the previous list is kept, empty the first time, and the
                    // step still opens.
                    mAllSchools = School.getSchools(json.getJSONArray("schools"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mGoToFragment(ChooseSchoolFragment.newInstance());
            }

            @Override
            public void onError(String message) {
                // A failed request still moves on, with whatever list was already loaded.
                mGoToFragment(ChooseSchoolFragment.newInstance());
            }
        }, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }

    @Override
    public ArrayList<School> getAllSchools() {
        return mAllSchools;
    }

    @Override
    public void cantFindSchool() {
        mGoToFragment(CantFindSchoolFragment.newInstance());
    }

    @Override
    public void goToCantFindSchoolFragment(boolean fromSchoolSelection) {
        // Despite its name, this opens the search step, while cantFindSchool opens
        // CantFindSchoolFragment.
        mGoToFragment(SearchForSchoolFragment.newInstance(fromSchoolSelection));
    }

    @Override
    public void onEndSchoolAndGradeSelection() {
        // The school and grade choice is followed by the gender step.
        goToChooseGenderFragment();
    }

    @Override
    public void goToChooseGenderFragment() {
        mGoToFragment(ChooseGenderFragment.newInstance());
    }

    @Override
    public void onEndChooseGender() {
        // Gender is the last profile step before the sign-up form.
        mGoToFragment(SignupFragment.newInstance());
    }

    @Override
    public void goToAddPhotoFragment() {
        mGoToFragment(AddPhotoFragment.newInstance());
    }

    /**
     * The unseen nominations stored from the init data fetched at sign-in. With none, the
     * explanations follow straight away.
     */
    @Override
    public void goToReceiveNominationsFragment() {
        // Only nominations whose seen flag is false are passed to the step.
        RealmResults<UserNomination> unseenNominations = Realm.getDefaultInstance().where(UserNomination.class).equalTo("seen", false).findAll();
        if (unseenNominations.size() == 0) {
            // Calling the done callback directly skips the nominations step when the list is
            // empty.
            receiveNominationsDone();
        } else {
            mGoToFragment(ReceiveNominationsFragment.newInstance(unseenNominations));
        }
    }

    @Override
    public void receiveNominationsDone() {
        mGoToFragment(Explaination1Fragment.newInstance());
    }

    @Override
    public void goToExplaination2Fragment() {
        mGoToFragment(Explaination2Fragment.newInstance());
    }

    @Override
    public void goToExplaination3Fragment() {
        mGoToFragment(Explaination3Fragment.newInstance());
    }

    @Override
    public void setExplainationView(int drawableRes, int navBarTitleRes, String explainationCopy, View.OnClickListener listener) {
        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lottieAnimationViewExplaination);
        // drawableRes is handed to Lottie as the animation resource and played from here.
        animationView.setAnimation(drawableRes);
        animationView.playAnimation();
        ((TextView) findViewById(R.id.textViewExplainationTitle)).setText(navBarTitleRes);
        ((TextView) findViewById(R.id.textViewExplainationCount)).setText(explainationCopy);
        findViewById(R.id.buttonExplainationNext).setOnClickListener(listener);
        // Made visible last; mGoToFragment and onBackPressed hide it again.
        findViewById(R.id.explainationView).setVisibility(View.VISIBLE);
    }

    /**
     * After sign-up, MainActivity goes on to sending nominations.
     */
    @Override
    public void goToMainActivity(boolean fromHere) {
        Intent intent = new Intent(this, MainActivity.class);
        if (fromHere) {
            // The send_noms action is added only when the caller passes true; otherwise
            // MainActivity opens plainly.
            intent.putExtra("action", "send_noms");
        }
        startActivity(intent);
        // Finishing closes onboarding, so back from MainActivity does not return to it.
        finish();
    }
    //endregion

    //region Country code
    @Override
    public void setCountryCode(String shortCountryCode, String countryCode) {
        // The region and the dial code are always updated together, so the shown code matches
        // mCountryCode.
        mCountryCode = shortCountryCode;
        AuthFragment.countryCode = countryCode;
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }
    //endregion

    //region Copy
    @Override
    public String getPhoneNumberAgreementCopy() {
        // Each bolded or linked entry returned by the methods below is a substring of this text.
        // Copies and links pair by position, so the hyperlinked copies and the link list line up
        // in the same order.
        return "By tapping Next, you agree to our Terms of Service and Privacy Policy. We will text you a code to check your number.";
    }

    @Override
    public ArrayList<String> getPhoneNumberAgreementBoldedCopies() {
        return new ArrayList<>(Arrays.asList("Next"));
    }

    @Override
    public ArrayList<String> getPhoneNumberAgreementHyperlinkedCopies() {
        return new ArrayList<>(Arrays.asList("Terms of Service", "Privacy Policy"));
    }

    @Override
    public ArrayList<String> getPhoneNumberAgreementHyperlinkedLinks() {
        return new ArrayList<>(Arrays.asList(TERMS_URL, PRIVACY_URL));
    }

    @Override
    public String getSmsExplanationCopy() {
        // The text message and Privacy Policy phrases below are taken from this sentence.
        return "When you add or nominate friends who are not on irl yet, we send them a text message about it. Read more in our Privacy Policy.";
    }

    @Override
    public ArrayList<String> getSmsExplanationBoldedCopies() {
        return new ArrayList<>(Arrays.asList("text message"));
    }

    @Override
    public ArrayList<String> getSmsExplanationHyperlinkedCopies() {
        return new ArrayList<>(Arrays.asList("Privacy Policy"));
    }

    @Override
    public ArrayList<String> getSmsExplanationHyperlinkedLinks() {
        return new ArrayList<>(Arrays.asList(PRIVACY_URL));
    }
    //endregion

    //region Shared styling
    @Override
    public void setButtonEnabled(BaseButton button) {
        // Delegates to the shared styling in BaseActivity.
        buttonEnabled(button);
    }

    @Override
    public void setButtonDisabled(BaseButton button) {
        buttonDisabled(button);
    }

    @Override
    public void setRoundedWhitePillButtonSelected(ConstraintLayout pill) {
        roundedWhitePillButtonSelected(pill);
    }

    /**
     * Every onboarding step that offers a skip shows it.
     */
    @Override
    public void skipOption(BaseTextView skipButton) {
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Pins the button to the bottom of rootView, bottomMargin dp above it.
     */
    @Override
    public void buttonPosition(BaseButton button, ConstraintLayout rootView, int bottomMargin) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        // Clones the layout's current constraints, then ties the button's bottom to the parent's
        // bottom with the margin converted by getDp. For example, 24 becomes getDp(24, this)
        // pixels. Applying the set changes only that one connection.
        constraintSet.connect(button.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getDp(bottomMargin, this));
        constraintSet.applyTo(rootView);
    }
    //endregion

    //region Birthday, permissions and photo
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ((TextView) findViewById(R.id.birthdatEditText)).setText((month + 1) + "/" + dayOfMonth + "/" + year);
    }

    @Override
    public void handleContactPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_CONTACTS);
    }

    @Override
    public void handleLocationPermission() {
        // Only coarse location is asked for, which is enough for the network provider used in
        // onChooseGradeActionDone.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
    }

    /**
     * A granted permission marks its pill (and contacts are synced). Once both are granted, a new
     * user goes on to the grade, and a signed-in one (signing in, or at the second prompt) enters
     * the app, as the permissions step itself does when both are already granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPhotoAndCameraModule.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other codes have already been forwarded to the photo module and are not
        // handled here.
        if (requestCode != PERMISSIONS_REQUEST_CONTACTS && requestCode != PERMISSIONS_REQUEST_LOCATION) {
            return;
        }
        // The grant is checked through CurrentUser rather than grantResults, so a permission
        // granted earlier also counts.
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS && CurrentUser.hasGrantedContacts(this)) {
            ContactBookParser.syncContactsInPhone(this, false);
            setRoundedWhitePillButtonSelected((ConstraintLayout) findViewById(R.id.contactPermissionsConstraintLayout));
        }
        if (requestCode == PERMISSIONS_REQUEST_LOCATION && CurrentUser.hasGrantedLocation(this)) {
            setRoundedWhitePillButtonSelected((ConstraintLayout) findViewById(R.id.locationPermissionsConstraintLayout));
        }
        // Checked after either prompt, so whichever permission is granted second is the one that
        // moves the user on.
        if (CurrentUser.hasGrantedContacts(this) && CurrentUser.hasGrantedLocation(this)) {
            if (CurrentUser.isSignedIn()) {
                goToMainActivity(false);
            } else {
                goToChooseGradeFragment();
            }
        }
    }

    /**
     * A confirmed crop is written to the module's file, which AddPhotoFragment then uploads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoAndCameraModule.onActivityResult(requestCode, resultCode, data);

        // The fragment now shown in the step container, if any.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentViewId());
        // The photo is uploaded only when the add-photo step is on screen; a confirmed crop at any
        // other step is not sent.
        if (requestCode == PhotoAndCameraModule.CONFIRMED_PHOTO_REQUEST_CODE && resultCode == RESULT_OK
                && fragment instanceof AddPhotoFragment) {
            ((AddPhotoFragment) fragment).uploadPhoto(new File(mPhotoAndCameraModule.currentPhotoPath));
        }
    }
    //endregion
}
