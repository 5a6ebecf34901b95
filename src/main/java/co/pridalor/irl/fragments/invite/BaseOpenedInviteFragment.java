/*
 * Base for invite screens that talk to their host activity through
 * InviteActivityInteractionListener. On attach it rejects a host that lacks that interface, sets a
 * transparent status bar with dark content and keeps the host in mListener for subclasses.
 */
package co.pridalor.irl.fragments.invite;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.BaseFragment;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.InviteActivityInteractionListener;

public abstract class BaseOpenedInviteFragment extends BaseFragment {
    protected InviteActivityInteractionListener mListener;

    @Override
    public void fragmentOnAttach(Object context) {
        if (!(context instanceof InviteActivityInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement InviteActivityInteractionListener");
        }

        // Runs before mListener is assigned, so an override such as the one in AddDateFragment
        // must not read mListener.
        initializeStatusBarColor();
        mListener = (InviteActivityInteractionListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.transparent, "dark");
    }
}
