/*
 * Click listener that closes the modal it was built with, whichever view was tapped.
 */
package co.pridalor.irl.view_objects.modals;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {

    final BaseModal modal;

    DismissOnClickListener(BaseModal modal) {
        this.modal = modal;
    }

    @Override
    public void onClick(View v) {
        modal.dismiss();
    }

}
