/*
 * An empty class: it declares no fields, methods or supertype.
 */
package co.pridalor.irl.fragments;

public class InviteAdapterFragment {


}
