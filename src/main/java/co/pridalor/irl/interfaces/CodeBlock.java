/*
 * One-argument untyped callback, so receivers cast the Object, as BaseRealm casts it to String.
 */
package co.pridalor.irl.interfaces;

public interface CodeBlock {

    void run(Object o);
}
