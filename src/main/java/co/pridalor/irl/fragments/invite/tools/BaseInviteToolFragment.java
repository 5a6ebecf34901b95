/*
 * Shared base for invite tool screens that have a top bar with an icon and a title and a close
 * area. Subclasses must call one of the two initializeInviteToolFragmentView overloads from
 * initializeViews; onResume throws if none was called. Both overloads set the icon, then share one
 * setup that sets the flag, makes the close area hide the keyboard and go back, sets the title
 * and, if the layout has an overlay, makes a tap on it go back as well.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.graphics.drawable.Drawable;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.BaseOpenedInviteFragment;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.view_objects.ComponentTopInviteTool;

public abstract class BaseInviteToolFragment extends BaseOpenedInviteFragment {
    /**
     * Set only in mInitializeInviteToolFragmentView and never cleared, so one call lasts for the
     * fragment's lifetime.
     */
    private boolean didCallInitializeInviteToolFragmentView = false;

    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume and relies on initializeViews having run before it.
        if (!didCallInitializeInviteToolFragmentView) {
            throw new RuntimeException("Must call 'initializeInviteToolFragmentView' in the interface function 'initializeViews'");
        }
    }

    public void initializeInviteToolFragmentView(View view, String title, int drawableId) {
        ComponentTopInviteTool componentTopInviteTool = (ComponentTopInviteTool) view.findViewById(R.id.componentTopInviteTool);
        componentTopInviteTool.setImage(drawableId);

        mInitializeInviteToolFragmentView(view, title, componentTopInviteTool);
    }

    public void initializeInviteToolFragmentView(View view, String title, Drawable drawable) {
        ComponentTopInviteTool componentTopInviteTool = (ComponentTopInviteTool) view.findViewById(R.id.componentTopInviteTool);
        componentTopInviteTool.setImageDrawable(drawable);

        mInitializeInviteToolFragmentView(view, title, componentTopInviteTool);
    }

    private void mInitializeInviteToolFragmentView(View view, String title, ComponentTopInviteTool componentTopInviteTool) {
        didCallInitializeInviteToolFragmentView = true;

        View relativeLayoutClose = view.findViewById(R.id.relativeLayoutClose);
        relativeLayoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        componentTopInviteTool.setTitle(title);


        // The overlay is optional in a tool layout, so it is looked up first and wired only when
        // present.
        if (view.findViewById(R.id.content_overlay) != null) {
            view.findViewById(R.id.content_overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
