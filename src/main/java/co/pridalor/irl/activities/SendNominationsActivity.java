package co.pridalor.irl.activities;

import android.os.Bundle;

public class SendNominationsActivity extends BaseActivity {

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
