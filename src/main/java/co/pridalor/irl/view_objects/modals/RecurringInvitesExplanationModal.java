/*
 * Explanation modal for one invite. On show it sizes itself to the window width less 30 dp and
 * wires the dismiss button. It also picks the subtext string from the invite's recurring type.
 */
package co.pridalor.irl.view_objects.modals;

import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.view_objects.BaseTextView;

public class RecurringInvitesExplanationModal extends BaseModal {

    private Invite mInvite;

    public RecurringInvitesExplanationModal(BaseActivity activity, Invite invite, BaseViewShowerInterface modalShowerProtocol) {
        super();

        init(activity, modalShowerProtocol, null, null, R.layout.modal_recurring_invites_explanation);
        // The invite is only read in show, so it must be non-null by the time show runs.
        mInvite = invite;
    }

    @Override
    public void show() {
        super.show();

        // No upper cap is applied here, unlike the prompt modals, so the modal spans the window
        // width less 30 dp on every screen size.
        final int width = DeviceHelper.getWindowWidth(activity) - DeviceHelper.getDp(30, activity);
        view.getLayoutParams().width = width;

        final BaseModal baseModal = this;

        view.findViewById(R.id.buttonDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modal is dismissed first; only then is the shower told which modal's button
                // was clicked.
                dismiss();
                modalShowerProtocol.onClickedButton(baseModal);
            }
        });

        BaseTextView textViewSubtext = (BaseTextView) view.findViewById(R.id.textViewSubtext);

        int recurringType = mInvite.realmGet$recurringType();

        // NONE, DAILY and WEEKLY each get their own string. Any other value, not only a monthly
        // one, falls through to the monthly text.
        if (recurringType == Invite.RECURRING_TYPE.NONE) {
            textViewSubtext.setText(activity.getResources().getText(R.string.non_recurring_invite_subtext));
        } else if (recurringType == Invite.RECURRING_TYPE.DAILY) {
            textViewSubtext.setText(activity.getResources().getText(R.string.daily_invite_subtext));
        } else if (recurringType == Invite.RECURRING_TYPE.WEEKLY) {
            textViewSubtext.setText(activity.getResources().getText(R.string.weekly_invite_subtext));
        } else {
            textViewSubtext.setText(activity.getResources().getText(R.string.monthly_invite_subtext));
        }

    }

}
