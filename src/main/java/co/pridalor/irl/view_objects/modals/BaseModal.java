/*
 * Modal base whose show finds R.id.modal in the inflated layout, stores it as both view and modal,
 * and attaches the layout to the root, throwing RuntimeException if the view is absent.
 */
package co.pridalor.irl.view_objects.modals;

import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.view_objects.BaseViewShower;

abstract public class BaseModal extends BaseViewShower {

    View modal;

    @Override
    protected void show() {
        super.show();

        view = layout.findViewById(R.id.modal);
        modal = view;
        if (view != null) {
            addLayoutToRoot();
        } else {
            throw new RuntimeException("Must include a modal in the layout -> " + " R.id.modal");
        }
    }

}
