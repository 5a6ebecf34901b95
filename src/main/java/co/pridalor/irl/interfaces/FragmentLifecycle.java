/*
 * Lifecycle hooks a fragment implements: attach with an untyped object, create, resume, and
 * building its view from inflater and container. It then sets up the views and the status bar
 * colour.
 */
package co.pridalor.irl.interfaces;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface FragmentLifecycle {

    void fragmentOnAttach(Object object);
    void fragmentOnCreate();
    void fragmentOnResume();

    View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void initializeViews(View view);
    void initializeStatusBarColor();
}
