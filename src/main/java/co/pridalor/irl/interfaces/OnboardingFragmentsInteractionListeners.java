/*
 * Contract between onboarding screens and their host. Screens ask the host to mark buttons enabled
 * or disabled, select pills, request contact and location permissions, and navigate to each next
 * step through to the main activity. The host also supplies copy and the country code. The
 * phone-number agreement and SMS explanation texts each come as one copy string plus lists of
 * substrings to bold, substrings to hyperlink and the links for them.
 */
package co.pridalor.irl.interfaces;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import co.pridalor.irl.view_objects.BaseButton;

import java.util.ArrayList;

public interface OnboardingFragmentsInteractionListeners {

    void setButtonEnabled(BaseButton button);
    void setButtonDisabled(BaseButton button);
    void setRoundedWhitePillButtonSelected(ConstraintLayout pill);
    void goToAuthFragment();
    void goToAddPhotoFragment();
    ArrayList<String> getPhoneNumberAgreementBoldedCopies();
    String getPhoneNumberAgreementCopy();
    String getCountryCode();
    String getSmsExplanationCopy();
    ArrayList<String> getPhoneNumberAgreementHyperlinkedCopies();
    ArrayList<String> getPhoneNumberAgreementHyperlinkedLinks();
    ArrayList<String> getSmsExplanationBoldedCopies();
    ArrayList<String> getSmsExplanationHyperlinkedCopies();
    ArrayList<String> getSmsExplanationHyperlinkedLinks();
    void goToSelectCountryCodeFragment();
    /**
     * Takes the short country code (the region, e.g. "FR") together with its dial code ("+33").
     */
    void setCountryCode(String shortCountryCode, String countryCode);
    void goToVerifyFragment(String action, String phone);
    void handleContactPermission();
    void goToReceiveNominationsFragment();
    void handleLocationPermission();
    /**
     * drawableRes and navBarTitleRes are Android resource ids, while the explanation copy is
     * passed as an already resolved String and the listener handles the view's click.
     */
    void setExplainationView(int drawableRes, int navBarTitleRes, String explainationCopy, View.OnClickListener listener);
    void goToExplaination2Fragment();
    void goToExplaination3Fragment();
    void goToBirthdayFragment();
    void goToCantFindSchoolFragment(boolean fromSchoolSelection);
    void goToChooseGradeFragment();
    void goToContactAndLocationPermissionsFragment(boolean fromSettings);
    void goToChooseGenderFragment();
    void goToDisclaimerFragment(int type);
    void goToMainActivity(boolean fromHere);
}
