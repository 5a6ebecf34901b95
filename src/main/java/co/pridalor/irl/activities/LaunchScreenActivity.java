/*
 * Routes the app's start: a signed-in user waits for the init data and then MainActivity opens,
 * while anyone else goes straight to OnboardingActivity. Either way the splash finishes, so back
 * does not return to it.
 */
package co.pridalor.irl.activities;

import android.content.Intent;
import android.os.Bundle;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.CurrentUser;

/**
 * The launcher's splash screen. A signed-in user gets the init data and lands on MainActivity;
 * anyone else starts onboarding.
 */
public class LaunchScreenActivity extends BaseActivity {

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launch_screen);

        initializeViews();
    }

    @Override
    public void initializeViews() {
        if (CurrentUser.isSignedIn()) {
            // MainActivity is started only from this callback, after getInitDataWithLoader has run
            // it.
            CurrentUser.get().getInitDataWithLoader(new CodeBlock() {
                @Override
                public void run(Object object) {
                    mGoToActivity(MainActivity.class);
                }
            }, this);
        } else {
            mGoToActivity(OnboardingActivity.class);
        }
    }

    @Override
    public void activityOnResume() {

    }

    /**
     * Finishing after startActivity removes the splash from the task, so back from the next screen
     * leaves the app.
     */
    private void mGoToActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        finish();
    }
}
