/*
 * Shows one of two disclaimers, chosen by disclaimerType, and wires its single button to the next
 * onboarding step. The SMS type fills the text with the listener's copy and applies its bold and
 * hyperlink styling, and its button goes to the main activity with true. The permissions type
 * leaves the text as inflated, and its button returns to the first contact and location prompt.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.fragments.BaseFragment;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;

public class DisclaimerFragment extends BaseFragment {
    /**
     * Values for disclaimerType. They are public static ints and are not final.
     */
    public static int SMS = 0, CONTACT_LOCATION_PERMISSIONS = 1;

    private OnboardingFragmentsInteractionListeners mListener;

    /**
     * Set by newInstance; if it is never set it stays 0, which equals SMS.
     */
    private int disclaimerType;

    public static DisclaimerFragment newInstance(int disclaimerType) {
        DisclaimerFragment disclaimerFragment = new DisclaimerFragment();
        disclaimerFragment.disclaimerType = disclaimerType;
        return disclaimerFragment;
    }

    @Override
    public void fragmentOnCreate() { }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(final LayoutInflater inflater, final ViewGroup container,
                                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_disclaimer, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        if (context instanceof OnboardingFragmentsInteractionListeners) {
            initializeStatusBarColor();
            mListener = (OnboardingFragmentsInteractionListeners) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnboardingFragmentsInteractionListeners");
        }
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

    @Override
    public void fragmentOnResume() { }

    @Override
    public void initializeViews(View rootView) {
        TextView textViewCopy = rootView.findViewById(R.id.textViewCopy);
        Button button = rootView.findViewById(R.id.button);

        if (disclaimerType == SMS) {
            textViewCopy.setText(mListener.getSmsExplanationCopy());

            // Styling runs after setText so it applies to the copy just set. The bolded phrases,
            // the hyperlinked phrases and their links all come from the listener.
            Helper.boldAndItalisizeTheStringsInTextView((BaseActivity) getActivity(),
                    textViewCopy,
                    mListener.getSmsExplanationBoldedCopies(),
                    true,
                    mListener.getSmsExplanationHyperlinkedCopies(),
                    mListener.getSmsExplanationHyperlinkedLinks(),
                    false);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.goToMainActivity(true);
                }
            });
        } else if (disclaimerType == CONTACT_LOCATION_PERMISSIONS) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.goToContactAndLocationPermissionsFragment(false);
                }
            });
        }
    }
}
