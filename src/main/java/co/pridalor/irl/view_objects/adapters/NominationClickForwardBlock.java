/*
 * Runs its listener's nomClicked action with an empty string and ignores its own argument; one is
 * created for each tap.
 */
package co.pridalor.irl.view_objects.adapters;

import co.pridalor.irl.interfaces.CodeBlock;

class NominationClickForwardBlock implements CodeBlock {
    final NominationItemClickListener parent;

    NominationClickForwardBlock(NominationItemClickListener parent) {
        this.parent = parent;
    }

    public void run(Object object) {
        parent.nomClicked.run("");
    }
}
