/*
 * Callbacks a BaseModal reports to, each receiving the modal itself: button clicked, or dismissed.
 */
package co.pridalor.irl.interfaces;

import co.pridalor.irl.view_objects.modals.BaseModal;

public interface BaseModalInterface {

    void onClickedButton(BaseModal modal);
    void dismiss(BaseModal modal);
}
