/*
 * A bare onboarding fragment that inflates the birthday layout, sets a white status bar with the
 * "light" option, and requires its host to implement OnboardingFragmentsInteractionListeners. Its
 * create, resume and view-setup hooks are empty.
 */
package co.pridalor.irl.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;

public class TemplateFragment extends BaseFragment {

    private OnboardingFragmentsInteractionListeners mListener;

    public static TemplateFragment newInstance(String accessToken) {
        // The accessToken argument is not stored, so every call returns a fresh fragment with no
        // state.
        TemplateFragment fragment = new TemplateFragment();

        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        // The host check runs at attach, so a host without the listener fails with a
        // RuntimeException before any view is created.
        if (!(context instanceof OnboardingFragmentsInteractionListeners)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnboardingFragmentsInteractionListeners");
        }
        else {
            initializeStatusBarColor();
            // mListener is stored, but none of this fragment's hooks call it.
            mListener = (OnboardingFragmentsInteractionListeners) context;
        }
    }

    @Override
    public void fragmentOnCreate() {

    }

    @Override
    public void fragmentOnResume() {
    }

    @Override
    public void initializeViews(View rootView) {
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

}
