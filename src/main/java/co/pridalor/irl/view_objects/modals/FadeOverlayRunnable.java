/*
 * Runnable that, when run, fades the given overlay toward the target alpha with AnimationModule,
 * using a duration of 400 and no completion callback.
 */
package co.pridalor.irl.view_objects.modals;

import android.view.View;

import co.pridalor.irl.modules.AnimationModule;

class FadeOverlayRunnable implements Runnable {
    final BaseModal modal;
    final View overlay;
    final float alpha;

    FadeOverlayRunnable(BaseModal modal, View overlay, float alpha) {
        this.modal = modal;
        this.overlay = overlay;
        this.alpha = alpha;
    }

    @Override
    public void run() {

        new AnimationModule(overlay, modal.activity)
                .fade(alpha, 400, null);
    }
}
