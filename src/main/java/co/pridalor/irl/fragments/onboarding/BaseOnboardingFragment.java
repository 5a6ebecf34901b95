/*
 * Gives every onboarding fragment a white status bar with the "light" style, applied through
 * StatusBarHelper.
 */
package co.pridalor.irl.fragments.onboarding;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.BaseFragment;
import co.pridalor.irl.helpers.StatusBarHelper;

public abstract class BaseOnboardingFragment extends BaseFragment {
    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(this.getActivity(), R.color.white, "light");
    }
}
