/*
 * Runnable that starts the modal's exitAnimation on its stored modal view, so the start can be
 * posted to run later.
 */
package co.pridalor.irl.view_objects.modals;

class StartExitAnimationRunnable implements Runnable {
    final BaseModal modal;

    StartExitAnimationRunnable(BaseModal modal) {
        this.modal = modal;
    }

    @Override
    public void run() {
        modal.modal.startAnimation(modal.exitAnimation);
    }
}
