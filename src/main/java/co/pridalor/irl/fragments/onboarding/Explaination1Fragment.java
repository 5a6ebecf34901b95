/*
 * Shows the first of three onboarding explanation steps by inflating its layout and handing the
 * host activity the step's raw resource, text and "1/3" label, plus a click handler that moves to
 * step two. The host is kept in mListener by fragmentOnAttach, and initializeViews relies on it
 * being set.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;

/**
 * Onboarding screen showing the first explanation step.
 */
public class Explaination1Fragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;

    /**
     * Initializes the fragment with default arguments.
     * @return the new instance of Explaination1Fragment.
     */
    public static Explaination1Fragment newInstance() {
        return new Explaination1Fragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explaination1, container, false);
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
        // The host receives the step content and decides how it is shown; the handler only asks
        // the host to advance to the second step.
        mListener.setExplainationView(R.raw.step1, R.string.explaination_1,
                "1/3", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.goToExplaination2Fragment();
            }
        });
    }
}
