/*
 * Base for fragments that gate every lifecycle step on the application's isInitialized flag. When
 * the flag is set, each callback forwards to a hook from FragmentLifecycle: onAttach to
 * fragmentOnAttach, onCreate to fragmentOnCreate, onCreateView to safeOnCreateView, onViewCreated
 * to initializeViews, and onResume to fragmentOnResume. When it is not set, the callback calls
 * BaseApplication.reBoot on the activity instead of running the hook.
 */
package co.pridalor.irl.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.application.BaseApplication;
import co.pridalor.irl.interfaces.FragmentLifecycle;

public abstract class BaseFragment extends Fragment implements FragmentLifecycle {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment lacks what newInstance set, so it reboots like a restored view.
        if (((BaseApplication) getActivity().getApplication()).isInitialized && savedInstanceState == null) {
            fragmentOnCreate();
        } else {
            BaseApplication.reBoot(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        ((BaseApplication) getActivity().getApplication()).isInitialized &= savedInstanceState == null;
        // Any restored state clears the flag, and a cleared flag stays cleared, so no view is
        // inflated and null is returned after the reboot.
        if (((BaseApplication) getActivity().getApplication()).isInitialized) {
            return safeOnCreateView(inflater, container, savedInstanceState);
        } else {
            BaseApplication.reBoot(getActivity());
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((BaseApplication) getActivity().getApplication()).isInitialized &= savedInstanceState == null;
        if (((BaseApplication) getActivity().getApplication()).isInitialized) {
            // The framework's onViewCreated and the view setup run only while the flag still
            // holds.
            super.onViewCreated(view, savedInstanceState);
            initializeViews(view);
        } else {
            BaseApplication.reBoot(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        // The subclass hook runs before the framework's own attach handling.
        fragmentOnAttach(context);
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        // Forwards the Activity overload of the attach callback to the same hook.
        fragmentOnAttach(activity);
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar colour is applied before the flag check, so it is also set on the path
        // that reboots.
        initializeStatusBarColor();
        if (((BaseApplication) getActivity().getApplication()).isInitialized) {
            fragmentOnResume();
        } else {
            BaseApplication.reBoot(getActivity());
        }
    }

}
