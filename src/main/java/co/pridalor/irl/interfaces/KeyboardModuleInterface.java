/*
 * Reports whether the keyboard is shown, with its height as an int.
 */
package co.pridalor.irl.interfaces;

public interface KeyboardModuleInterface {

    void keyboardDetails(boolean show, int keyboardHeight);
}
