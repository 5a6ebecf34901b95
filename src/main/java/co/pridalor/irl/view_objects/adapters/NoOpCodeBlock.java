/*
 * Tap action for nominations already voted on, so the tap does nothing.
 */
package co.pridalor.irl.view_objects.adapters;

import co.pridalor.irl.interfaces.CodeBlock;

class NoOpCodeBlock implements CodeBlock {
    final ProfileAdapter adapter;

    NoOpCodeBlock(ProfileAdapter adapter) {
        this.adapter = adapter;
    }

    public void run(Object object) {}
}
