/*
 * Shows the second of three onboarding explanation steps by passing the host activity its raw
 * resource, text and "2/3" label, with a click handler that moves to step three. The host is kept
 * in mListener by fragmentOnAttach, and initializeViews relies on that field being set.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;

/**
 * Onboarding screen showing the second explanation step.
 */
public class Explaination2Fragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;

    /**
     * Initializes the fragment with default arguments.
     * @return the new instance of Explaination2Fragment.
     */
    public static Explaination2Fragment newInstance() {
        return new Explaination2Fragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explaination2, container, false);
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
        // The same host method as in steps one and three fills the shared explanation view; only
        // the resources, the label and the next target differ.
        mListener.setExplainationView(R.raw.step2, R.string.explaination_2, "2/3",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.goToExplaination3Fragment();
                    }
                });
    }
}
