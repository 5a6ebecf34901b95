/*
 * Single callback a screen fires when its nominations step is done.
 */
package co.pridalor.irl.interfaces;

public interface ReceiveNominationsFragmentInteractionListener {

    void receiveNominationsDone();
}
