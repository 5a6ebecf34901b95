/*
 * Button-clicked and dismiss callbacks like BaseModalInterface, but taking any view as Object.
 */
package co.pridalor.irl.interfaces;

public interface BaseViewShowerInterface {

    void onClickedButton(Object view);
    void dismiss(Object view);
}
