/*
 * Runs the first onboarding screen: a Get Started button that asks the host to open
 * authentication, and two text links that open the terms of service and the privacy policy. The
 * host must implement OnboardingFragmentsInteractionListeners, which fragmentOnAttach checks, and
 * the link handlers also cast it to BaseActivity. mListener is set in fragmentOnAttach and is read
 * only when a click happens.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;

/**
 * Screen with the Get Started button onboarding users,
 * plus links to the terms of service and privacy policy.
 */
public class IntroFragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;

    /**
     * Initialize the fragment with default arguments.
     * @return the new instance of IntroFragment.
     */
    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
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
        view.findViewById(R.id.buttonGetStarted).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the explanation screens, this click does nothing when no host has
                        // been stored, instead of throwing a NullPointerException.
                        if (mListener != null) {
                            mListener.goToAuthFragment();
                        }
                    }
                });
        // The link handlers cast getActivity() to BaseActivity without a check, so a host that is
        // not a BaseActivity throws ClassCastException on the tap, not at attach time.
        view.findViewById(R.id.textViewTerms).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) getActivity()).goToURL(getActivity(),
                                "https://www.app.example/terms-of-service");
                    }
                }
        );
        view.findViewById(R.id.textViewPp).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) getActivity()).goToURL(getActivity(),
                                "https://www.app.example/privacy-policy");
                    }
                }
        );
    }
}
