/*
 * Shared helpers for poll screens: inflating option rows into a container, giving rows their
 * rounded, outlined background, and reading the typed options back out. addPollOption and
 * getOptionsFromItemsContainer work on the same container. The first adds rows from
 * component_add_poll_option, and the second reads the editTextAddOption field of each row.
 */
package co.pridalor.irl.fragments.invite.tools.poll;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.tools.BaseInviteToolFragment;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.view_objects.BaseEditText;

import java.util.ArrayList;

public abstract class BasePollFragment extends BaseInviteToolFragment {

    // Appends a new poll option field to the container
    protected BaseEditText addPollOption(final View rootView, final ViewGroup linearLayoutContainer, boolean focusOnCreation) {
        // Inflated without attaching, so the container supplies the layout params while the row is
        // added explicitly below.
        RelativeLayout componentAddPollOption = (RelativeLayout) getLayoutInflater().inflate(R.layout.component_add_poll_option, linearLayoutContainer, false);
        componentAddPollOption.setBackground(getPollOptionBackground());
        // Every row comes from the same layout, so a generated id gives each row a unique id of
        // its own.
        componentAddPollOption.setId(View.generateViewId());
        final BaseEditText editTextAddOption = (BaseEditText) componentAddPollOption.findViewById(R.id.editTextAddOption);
        // The hint is computed before the row is added. With two rows already present, the new one
        // reads "Option 3".
        editTextAddOption.setHint("Option " + Integer.toString(linearLayoutContainer.getChildCount() + 1));

        // The position equals the current count, so the row always goes at the end.
        int position = linearLayoutContainer.getChildCount();
        linearLayoutContainer.addView(componentAddPollOption, position);
        if (focusOnCreation) {
            editTextAddOption.post(new Runnable() {
                @Override
                public void run() {
                    editTextAddOption.requestFocus();
                }
            });
        }
        return editTextAddOption;
    }

    protected Drawable getPollOptionBackground() {
        // The corner and stroke sizes are given in dp and converted for the current screen
        // density, with white and gs60 as the colors.
        return Helper.createGradientDrawable(DeviceHelper.getDp(5, getActivity()), getResources().getColor(R.color.white), DeviceHelper.getDp(1, getActivity()), getResources().getColor(R.color.gs60));
    }


    protected ArrayList<String> getOptionsFromItemsContainer(ViewGroup itemsContainer, Poll poll) {
        ArrayList<String> options = new ArrayList<String>();
        String fieldText;
        EditText editTextAddOption;

        for (int i=0, count=itemsContainer.getChildCount();i<count;i++) {
            // Every child is cast to RelativeLayout, so the container must hold only option rows.
            // A row without the option field is skipped.
            editTextAddOption = (EditText) ((RelativeLayout) itemsContainer.getChildAt(i)).findViewById(R.id.editTextAddOption);
            if (editTextAddOption == null) {
                continue;
            }
            fieldText = editTextAddOption.getText().toString();
            // Skips text the given poll already has, as well as blank text, meaning only spaces
            // and newlines. For example, fields "Yes", " ", "No" give ["Yes", "No"], and the kept
            // text is not trimmed.
            if (poll.hasOption(fieldText) || fieldText.replaceAll(" ", "").replaceAll("\n", "").length() <= 0) {
                continue;
            }
            options.add(fieldText);
        }
        return options;
    }
}
