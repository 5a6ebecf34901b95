/*
 * Click listener for a nomination card. Each tap passes through Helper.disableDoubleClicking with
 * the adapter's shared mLastClickTime, and the returned time is stored back; the forwarded block
 * then runs nomClicked.
 */
package co.pridalor.irl.view_objects.adapters;

import android.view.View;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;

class NominationItemClickListener implements View.OnClickListener {
    final ProfileAdapter adapter;
    final CodeBlock nomClicked;

    NominationItemClickListener(ProfileAdapter adapter, CodeBlock nomClicked) {
        this.adapter = adapter;
        this.nomClicked = nomClicked;
    }

    public void onClick(View v) {
        adapter.mLastClickTime = Helper.disableDoubleClicking(
            adapter.mLastClickTime,
            new NominationClickForwardBlock(this)
        );
    }
}
