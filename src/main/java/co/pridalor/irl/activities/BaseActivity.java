/*
 * Common base for the app's portrait-only screens. On create and on resume it checks whether the
 * app is running from a fresh launch; if not, it reboots the app, and if so, it hands setup to the
 * subclass hooks activityOnCreate and activityOnResume. Pause and resume start and stop a
 * transition timer on the application object, which works with its wasInBackground flag to handle
 * returns from the background. It also offers shared helpers for screen metrics, fragment
 * navigation, opening profiles, sharing images behind a storage permission request, one-time
 * review and Twitter prompts, store links and a blocking loader.
 */
package co.pridalor.irl.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.pridalor.irl.R;
import co.pridalor.irl.application.BaseApplication;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.BaseActivityInterface;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.modals.ReviewPromptModal;
import co.pridalor.irl.view_objects.modals.TwitterPromptModal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseActivity extends FragmentActivity implements BaseActivityInterface {

    /**
     * Both prompt flags are static, so they are shared by every activity. Each is set to true just
     * before its prompt is shown, and the matching show method does nothing while it is true, so
     * the limit applies app-wide rather than per screen.
     */
    public static boolean isShowingReviewPrompt = false;
    public static boolean isShowingTwitterPrompt = false;

    /**
     * Refers to the loader most recently created by showDefaultLoader; dismissProgressDialogue
     * dismisses only the dialog this field currently refers to.
     */
    protected ProgressDialog progressDialogInitial;
    /**
     * Request code for the storage permission. The result comes back through
     * onRequestPermissionsResult, where it must stay distinct from the contacts code handled
     * there.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * URL waiting to be shared; shareImage sets it when it has to ask for permission first.
     */
    private String tmpUrlForPermissionResult;

    /**
     * Both size helpers read the default display's size in pixels through getSize, which reports
     * the area usable by the app.
     */
    public static int getWindowHeight(Activity theActivity) {
        Display display = theActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getWindowWidth(Activity theActivity) {
        Display display = theActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Converts density-independent units to pixels for this device. For example, on a display with
     * density 2.0, getDp(16, a) gives 32; the cast drops any fraction.
     */
    public static int getDp(int dp, Activity theActivity) {
        Resources r = theActivity.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks every subclass to portrait before any layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((BaseApplication) getApplication()).isInitialized = (savedInstanceState == null);

        if (!((BaseApplication) getApplication()).isInitialized) {
            // Restored from saved state: restart the app from its root
            BaseApplication.reBoot(this);
        }else{
            // Subclass setup runs only on a fresh start, so it never builds views against restored
            // state.
            activityOnCreate(savedInstanceState);
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        BaseApplication irlApp = ((BaseApplication) getApplication());

        if (irlApp.wasInBackground) {
            irlApp.cameBackFromBackground(this);
        }

        // Pairs with onPause: each pause starts the application's transition timer and each resume
        // stops it. Switching between two of the app's activities therefore stops the timer
        // started by the one being left.
        irlApp.stopActivityTransitionTimer();

        // The flag lives on the application object and is shared by all screens. When it is false,
        // activityOnResume is skipped and the app is rebooted instead.
        if (!((BaseApplication) getApplication()).isInitialized) {
            BaseApplication.reBoot(this);
        } else{
            activityOnResume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for its scheme, typically a
     * browser for http links.
     */
    public void goToURL(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    /**
     * Does nothing when no view has focus, because the window token needed to hide the keyboard
     * comes from the focused view.
     */
    public static void dropKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Every call adds a back stack entry, so back undoes the transaction. Replace removes the
     * fragments already in the container, while add places the new one on top of them.
     */
    public void goToFragment(Fragment fragment, int layoutId, boolean replace) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transation = fragmentManager.beginTransaction().addToBackStack(null);

        if (replace) {
            transation.replace(layoutId, fragment);
        } else {
            transation.add(layoutId, fragment);
        }

        transation.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Dispatches on the request code that was passed to requestPermissions; only the first
        // grant result is checked.
        switch (requestCode) {
            // contacts permission request from a sync contacts row, on any screen that shows one
            case 13:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactBookParser.syncContactsInPhone(this, true);
                }
                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Retries the share that shareImage put off, using the URL it stored.
                    shareImage(tmpUrlForPermissionResult);
                } else {
                    // No rationale is shown to the user
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                }
            }
        }
    }

    /**
     * Shares the image at url through the system chooser. With storage permission, it downloads
     * the image and saves it to the media store on a background thread. Without permission, it
     * requests it and leaves the rest to onRequestPermissionsResult.
     */
    public void shareImage(String url) {
        if (CurrentUser.hasGrantedWriteStorage(this)) {

            // Local AsyncTask class; it calls this activity's getContentResolver and startActivity
            // from its background thread.
            class ShareNominationTask extends AsyncTask<Void, Void, Void> {
                private String url;

                public ShareNominationTask(String theUrl) {
                    url = theUrl;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    Bitmap bmp = null;
                    HttpURLConnection connection = null;

                    // Any IOException, such as a malformed URL or a network failure, is swallowed
                    // and leaves bmp null, which ends the task without sharing.
                    try {
                        URL imageUrl = new URL(url);
                        connection = (HttpURLConnection) imageUrl
                                .openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data that is not a decodable image, and
                        // that case is handled the same way as a failed download.
                        bmp = BitmapFactory.decodeStream(input);
                        input.close();

                    } catch (IOException e) {
                    }
                    // The connection is released whether or not the download worked.
                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (bmp == null) {
                        return null;
                    }

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    // insertImage writes the bitmap into the shared image store and returns its
                    // content URI as a string, which the share intent carries as its stream.
                    share.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "Share Image", null)));
                    // The chooser lets the user pick the receiving app, under a fixed title.
                    startActivity(Intent.createChooser(share, "Share Image"));

                    return  null;
                }
            }

            new ShareNominationTask(url).execute();

        } else {
            // The result arrives later in onRequestPermissionsResult under
            // PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            // Remembered so sharing can resume once the permission is granted
            tmpUrlForPermissionResult = url;
        }
    }

    /**
     * Both branches hide the keyboard and add the profile fragment over R.id.content_activity with
     * a back stack entry, so back returns to the screen underneath. Only the fragment class
     * differs when the user is the signed-in one.
     */
    public void goToProfile(User user) {
        if (user.isCurrentUser()) {
            DeviceHelper.hideKeyboard(this);

            CurrentUserProfileFragment profileFragment = CurrentUserProfileFragment.newInstance(user);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transation = fm.beginTransaction().addToBackStack(null);

            transation.add(R.id.content_activity, profileFragment);

            transation.commit();
        } else {
            DeviceHelper.hideKeyboard(this);

            ProfileFragment profileFragment = ProfileFragment.newInstance(user);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transation = fm.beginTransaction().addToBackStack(null);

            transation.add(R.id.content_activity, profileFragment);

            transation.commit();
        }
    }

    /**
     * Shows the review modal only while the static flag is unset. The listener ignores both the
     * button click and the dismissal callbacks.
     */
    public void showReviewPrompt() {


        if (!isShowingReviewPrompt) {
            isShowingReviewPrompt = true;

            ReviewPromptModal promptModal = new ReviewPromptModal(this, new BaseViewShowerInterface() {
                @Override
                public void onClickedButton(Object obj) {
                }

                @Override
                public void dismiss(Object obj) {
                }
            });

            promptModal.show();
        }

    }

    public void showTwitterPrompt() {
        if (!isShowingTwitterPrompt) {
            isShowingTwitterPrompt = true;

            TwitterPromptModal promptModal = new TwitterPromptModal(this, new BaseViewShowerInterface() {
                @Override
                public void onClickedButton(Object obj) {
                }

                @Override
                public void dismiss(Object obj) {
                }
            });

            promptModal.show();
        }
    }

    public void launchMarket() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            //if the Google Play application is installed, open the application detail page in it
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            //if the Google Play application wasn't installed, open it from the website in the browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Does nothing if no loader has been shown yet.
     */
    protected void dismissProgressDialogue() {
        if (progressDialogInitial != null) {
            progressDialogInitial.dismiss();
        }
    }

    /**
     * The dialog cannot be cancelled, so back does not close it; it stays up until
     * dismissProgressDialogue or the returned dialog dismisses it.
     */
    protected ProgressDialog showDefaultLoader(String message) {
        progressDialogInitial = new ProgressDialog(this);
        progressDialogInitial.setMessage(message);
        progressDialogInitial.setCancelable(false);
        progressDialogInitial.show();
        return progressDialogInitial;
    }

    /**
     * Shared by the hosts of the profile steps (onboarding and settings): buttons dim while
     * disabled, a chosen pill shows a checkmark on its second child and takes no more taps, and a
     * back view acts as the back key.
     */
    public void buttonEnabled(BaseButton button) {
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    public void buttonDisabled(BaseButton button) {
        button.setEnabled(false);
        button.setAlpha(0.5f);
    }

    public void roundedWhitePillButtonSelected(ConstraintLayout pill) {
        // Expects the pill's child at index 1 to be the checkmark view. A pill with fewer than two
        // children gets null here and throws.
        pill.getChildAt(1).setBackgroundResource(R.mipmap.ic_checkmark);
        pill.setClickable(false);
    }

    public void setBackButton(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Container id that callers use for fragments: R.id.content_fragment unless a subclass
     * overrides this method.
     */
    @Override
    public int getFragmentViewId() {
        return R.id.content_fragment;
    }
}
