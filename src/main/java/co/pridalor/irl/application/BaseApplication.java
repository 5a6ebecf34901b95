package co.pridalor.irl.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.LaunchScreenActivity;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.CurrentUser;

import io.realm.Realm;

/**
 * Starts Realm and tracks whether the app was restored from saved state or sent to the
 * background.
 */
public class BaseApplication extends Application {

    /**
     * Time after an activity pauses without another resuming that counts as going to the
     * background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    public boolean isInitialized = true;
    public boolean wasInBackground = false;

    private final Handler mTransitionHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTransitionRunnable = new Runnable() {
        @Override
        public void run() {
            wasInBackground = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }

    /**
     * Restarts the app from the launch screen in a new task and finishes the activity. A finishing
     * activity is left alone, so repeated calls start it once.
     */
    public static void reBoot(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, LaunchScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The versionName from the manifest, or "0" when it cannot be read.
     */
    public static String getAppVersionNumber(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "0";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public void startActivityTransitionTimer() {
        mTransitionHandler.postDelayed(mTransitionRunnable, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        mTransitionHandler.removeCallbacks(mTransitionRunnable);
        wasInBackground = false;
    }

    /**
     * Refreshes the signed-in user's data when the app returns from the background.
     */
    public void cameBackFromBackground(BaseActivity activity) {
        if (activity != null && CurrentUser.isSignedIn()) {
            CurrentUser.get().getInitData(new CodeBlock() {
                @Override
                public void run(Object object) {}
            }, activity);
        }
    }
}
