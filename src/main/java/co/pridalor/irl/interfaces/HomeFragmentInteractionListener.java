/*
 * Lets a fragment ask its host to scroll to the bottom.
 */
package co.pridalor.irl.interfaces;

public interface HomeFragmentInteractionListener {

    void scrollToBottom();
}
