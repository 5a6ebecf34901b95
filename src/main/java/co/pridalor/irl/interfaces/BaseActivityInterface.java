/*
 * Hooks an activity implements for creation, view setup and resume, plus an int view id for
 * fragments.
 */
package co.pridalor.irl.interfaces;

import android.os.Bundle;

public interface BaseActivityInterface {

    void activityOnCreate(Bundle savedInstanceState);

    void initializeViews();

    void activityOnResume();

    int getFragmentViewId();
}
