/*
 * Lets the signed-in user edit their profile by reusing the onboarding fragments in this screen's
 * fragment container. It answers their callbacks differently: the skip is hidden, the button gets
 * a plain margin, and the steps return here instead of moving on. A new photo goes through the
 * bottom sheet and PhotoAndCameraModule, then is uploaded and stored with CurrentUser.update. Log
 * out and delete account both post to the server, and only on success log out locally and close
 * the screen.
 */
package co.pridalor.irl.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.onboarding.CantFindSchoolFragment;
import co.pridalor.irl.fragments.onboarding.ChooseGenderFragment;
import co.pridalor.irl.fragments.onboarding.ChooseGradeFragment;
import co.pridalor.irl.fragments.onboarding.ChooseSchoolFragment;
import co.pridalor.irl.fragments.onboarding.SearchForSchoolFragment;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.ChangeProfileInteractionListeners;
import co.pridalor.irl.models.School;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.modules.PhotoAndCameraModule;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ChooseOrTakePhotoBottomSheetDialog;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user's settings: a new photo, gender, grade and school through the onboarding
 * screens (which preselect the current values outside onboarding), log out and delete account.
 */
public class ProfileSettingsActivity extends BaseActivity implements ChangeProfileInteractionListeners {

    private PhotoAndCameraModule mPhotoAndCameraModule;
    /**
     * Nearby schools, filled by onChooseGradeActionDone before ChooseSchoolFragment opens and read
     * back through getAllSchools.
     */
    private ArrayList<School> mSchools = new ArrayList<>();

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile_settings);

        mPhotoAndCameraModule = new PhotoAndCameraModule(this);

        initializeViews();
    }

    @Override
    public void activityOnResume() {

    }

    @Override
    public void initializeViews() {
        setBackButton(findViewById(R.id.componentBackButton));

        findViewById(R.id.textViewChangePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseOrTakePhotoBottomSheetDialog.getInstance(false, false)
                        .show(getSupportFragmentManager(), "Custom Bottom Sheet");
            }
        });

        findViewById(R.id.textViewGender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment(ChooseGenderFragment.newInstance(), getFragmentViewId(), false);
            }
        });

        findViewById(R.id.textViewGrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseGrade();
            }
        });

        findViewById(R.id.textViewSchool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the school starts from the school choice itself, without passing through
                // the grade step.
                onChooseGradeActionDone();
            }
        });

        findViewById(R.id.textViewLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends an empty request; the local logout happens only in mLogOutAfter's success
                // callback.
                new IrlApi(ProfileSettingsActivity.this).postLogout(mLogOutAfter(), new RequestParams());
            }
        });

        findViewById(R.id.textViewDeleteAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; No has a null listener, so it only closes the
                // dialog.
                new AlertDialog.Builder(ProfileSettingsActivity.this)
                        .setTitle("Delete Account")
                        .setMessage("Are you sure you want to delete your account?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new IrlApi(ProfileSettingsActivity.this).postDeleteAccount(mLogOutAfter(), new RequestParams());
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }

    /**
     * Shared by log out and delete account. On success the local user is logged out and the screen
     * closes; on error nothing happens, so the user stays signed in here.
     */
    private AsyncHttpInterface mLogOutAfter() {
        return new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                CurrentUser.logout(ProfileSettingsActivity.this);
                finish();
            }

            @Override
            public void onError(String errorMessage) {

            }
        };
    }

    /**
     * The photo sheet and PhotoAndCameraModule ask for permissions through this activity, so the
     * results go on to the module.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPhotoAndCameraModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Once the cropped photo is written to the module's file, it is sent as the new picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoAndCameraModule.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed crop is uploaded; other results were already handled by the module
        // above.
        if (requestCode == PhotoAndCameraModule.CONFIRMED_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            RequestParams params = new RequestParams();
            try {
                // If the file is missing, put throws FileNotFoundException and the method returns
                // without uploading.
                params.put("picture", new File(mPhotoAndCameraModule.currentPhotoPath));
            } catch (FileNotFoundException e) {
                return;
            }
            IrlApi irlApi = new IrlApi(this);
            irlApi.showDefaultLoader("Loading");
            irlApi.postUserUpdate(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The server's reply, which holds the updated user, replaces the stored
                    // current user.
                    CurrentUser.update(response);
                }

                @Override
                public void onError(String errorMessage) {

                }
            }, params);
        }
    }

    /**
     * Nothing is skipped in settings.
     */
    @Override
    public void skipOption(BaseTextView skipButton) {
        skipButton.setVisibility(View.GONE);
    }

    @Override
    public void onEndChooseGender() {
        // Pops only the gender step, returning to the settings list.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Sets only the bottom margin on the button's existing layout params, unlike onboarding's
     * ConstraintSet, so the layout's own constraints stay as they are.
     */
    @Override
    public void buttonPosition(BaseButton button, ConstraintLayout rootView, int bottomMargin) {
        ((ConstraintLayout.LayoutParams) button.getLayoutParams()).bottomMargin = getDp(bottomMargin, this);
    }

    @Override
    public ArrayList<School> getAllSchools() {
        // Starts empty and is replaced by each successful nearby-schools request.
        return mSchools;
    }

    /**
     * Goes on to the school: the schools near the device when its location is known, else the
     * search.
     */
    @Override
    public void onChooseGradeActionDone() {
        Location location = null;
        if (CurrentUser.hasGrantedLocation(this)) {
            location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // With no known location, the search step opens instead of the nearby list.
        if (location == null) {
            goToFragment(SearchForSchoolFragment.newInstance(false), getFragmentViewId(), false);
            return;
        }
        // No loader is shown here, and on error nothing opens, so the tap appears to do nothing.
        new IrlApi(this).getUserLocalSchools(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    mSchools = School.getSchools(response.getJSONArray("schools"));
                    // Opened inside the try, so a response that fails to parse opens no step.
                    goToFragment(ChooseSchoolFragment.newInstance(), getFragmentViewId(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        }, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }

    @Override
    public void onEndSchoolAndGradeSelection() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, closing the grade and school
        // steps together and returning to the settings list.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void chooseGrade() {
        goToFragment(ChooseGradeFragment.newInstance(), getFragmentViewId(), false);
    }

    @Override
    public void cantFindSchool() {
        goToFragment(CantFindSchoolFragment.newInstance(), getFragmentViewId(), false);
    }
}
