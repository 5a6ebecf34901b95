package co.pridalor.irl.activities;

import android.os.Bundle;

public class OnboardingActivity extends BaseActivity {

    public static boolean showSkipFirst = false;
    public static boolean showSkipLast = false;

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void initializeViews() {
    }

    @Override
    public void activityOnResume() {
    }
}
