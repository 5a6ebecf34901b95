package co.pridalor.irl.helpers;

import android.app.Activity;

import co.pridalor.irl.activities.BaseActivity;

/**
 * Screen sizes, dp conversion and the keyboard, for callers that are not activities.
 */
public class DeviceHelper {

    public static int getDp(int dp, Activity activity) {
        return BaseActivity.getDp(dp, activity);
    }

    public static int getWindowWidth(Activity activity) {
        return BaseActivity.getWindowWidth(activity);
    }

    public static int getWindowHeight(Activity activity) {
        return BaseActivity.getWindowHeight(activity);
    }

    /**
     * Does nothing without an activity, for example from a detached fragment.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            BaseActivity.dropKeyboard(activity);
        }
    }
}
