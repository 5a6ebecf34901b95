/*
 * Shows the last of three onboarding explanation steps and then chooses where onboarding goes
 * next. It passes the host activity its raw resource, text and "3/3" label, and the click handler
 * picks the SMS disclaimer or the contacts-and-location permission screen. The choice depends on
 * the permission state that CurrentUser reports when the user clicks, not when the view was built.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;

/**
 * Onboarding screen showing the third explanation step.
 */
public class Explaination3Fragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;

    /**
     * Initializes the fragment with default arguments.
     * @return the new instance of Explaination3Fragment.
     */
    public static Explaination3Fragment newInstance() {
        return new Explaination3Fragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explaination3, container, false);
    }

    @Override
    public void fragmentOnCreate() {}

    @Override
    public void fragmentOnAttach(Object context) {
        // Checking the host before the cast means a wrong host fails with a message that names it,
        // not with a bare ClassCastException.
        if (!(context instanceof OnboardingFragmentsInteractionListeners)) {
            throw new RuntimeException(context.toString() + " must " +
                    "implement OnboardingFragmentsInteractionListeners");
        }
        super.initializeStatusBarColor();
        mListener = (OnboardingFragmentsInteractionListeners) context;
    }

    @Override
    public void fragmentOnResume() {}

    @Override
    public void initializeViews(View view) {
        // Being the final step, its handler does not open a fourth explanation and leaves the
        // explanation sequence instead.
        mListener.setExplainationView(R.raw.step3, R.string.explaination_3, "3/3",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If contacts and location access are already granted, the permission
                        // screen is skipped and the SMS disclaimer opens. Otherwise the permission
                        // screen opens with true.
                        if (CurrentUser.hasGrantedContacts(getContext())
                                && CurrentUser.hasGrantedLocation(getContext())) {
                            mListener.goToDisclaimerFragment(DisclaimerFragment.SMS);
                        } else {
                            mListener.goToContactAndLocationPermissionsFragment(true);
                        }
                    }
                });
    }
}
