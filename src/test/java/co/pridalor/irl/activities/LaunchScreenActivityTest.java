/*
 * Robolectric tests that drive the app's entry through the launcher and its restart after a
 * restore, using the server, sign-up helpers and waits inherited from JobTest. Each test builds
 * activities with Robolectric controllers and then checks either the next started intent or a
 * condition polled with waitFor, so every check depends on the main looper having run the posted
 * work first. The launch helper finds the entry activity through the package manager, so a change
 * to the manifest's launcher activity fails here before any screen is built.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import co.pridalor.irl.JobTest;
import co.pridalor.irl.R;
import co.pridalor.irl.StartApp;
import co.pridalor.irl.application.BaseApplication;
import co.pridalor.irl.fragments.ImageViewDetailsFragment;
import co.pridalor.irl.fragments.ReceiveNominationsFragment;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.UserNomination;

import io.realm.Realm;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start from the launcher, and its restart when restored or brought back.
 */
public class LaunchScreenActivityTest extends JobTest {

    // J01
    @Test
    public void J01_launchRoutesToOnboardingOrHome() throws Exception {
        // With no user on the device, the launch screen starts onboarding and finishes itself.
        LaunchScreenActivity launch = launch();
        openStarted(OnboardingActivity.class);
        assertTrue(launch.isFinishing());

        // The second launch runs with an account that exists both on the server and in this
        // device's store, so it takes the signed-in path.
        signInOnDevice(signUpOnServer("+12015550123", "Sam", "Lee", "samlee"));
        LaunchScreenActivity signedIn = launch();
        // Finishing marks the end of the init data request, and a nonzero Gradient count shows the
        // reply was written to Realm before the home screen opens.
        waitFor("the init data", signedIn::isFinishing);
        assertTrue(Realm.getDefaultInstance().where(Gradient.class).count() > 0);
        MainActivity main = openStarted(MainActivity.class);
        waitFor("the home feed", () -> StartApp.visibleText(main.getWindow().getDecorView()).contains("Hey Sam!"));
    }

    // J01: a sign-in the server no longer knows signs out and starts onboarding
    @Test
    public void J01_revokedSignInStartsOnboarding() throws Exception {
        JSONObject account = signUpOnServer("+12015550123", "Sam", "Lee", "samlee");
        signInOnDevice(account);
        // Logging out on the server leaves the user stored on the device, so it is the launch that
        // has to discover the token no longer works.
        server.call(account.getString("token"), "POST", "user/logout", null);
        launch();
        waitFor("the sign-out", () -> CurrentUser.get() == null);
        // After the sign-out the app starts the launch screen again, and with no user left it
        // routes on to onboarding.
        openStarted(LaunchScreenActivity.class);
        openStarted(OnboardingActivity.class);
    }

    // J02: a restored screen restarts the app from the launch screen; coming back refreshes and shows new nominations
    @Test
    public void J02_restoreAndReturnFromBackground() throws Exception {
        // Creating with a non-null Bundle acts as a restore after process death, which must
        // restart the launch screen rather than rebuild onboarding.
        Robolectric.buildActivity(OnboardingActivity.class).create(new Bundle());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The mask checks only that CLEAR_TASK is set, whatever other flags the restart intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        signInOnDevice(signUpOnServer("+12015550123", "Sam", "Lee", "samlee"));
        JSONObject friend = signUpOnServer("+12015550177", "Ana", "Ruiz", "ana");
        // Pausing right after setup puts the home screen in the background, and idling lets its
        // startup requests settle before the friend nominates.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The nominate call needs the id of the question the server currently hands the friend.
        int question = server.call(friend.getString("token"), "GET", "nomination/question", null).getJSONObject("data")
                .getJSONObject("nomination").getInt("id");
        server.call(friend.getString("token"), "POST", "nomination/nominate", params("nomination_id", question, "phone", "+12015550123"));
        // Resuming is the return from the background, which has to fetch again and bring up the
        // new nomination.
        main.resume();
        waitFor("the nomination", () -> main.get().getSupportFragmentManager().findFragmentById(R.id.content_activity) instanceof ReceiveNominationsFragment);
    }

    // J02: the main screen restored with my profile, a picture and nominations on it restarts the app, and a screen
    // opened while it restarts builds nothing
    @Test
    public void J02_restoredMainScreenRestarts() throws Exception {
        signInOnDevice(signUpOnServer("+12015550123", "Sam", "Lee", "samlee"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.get().findViewById(R.id.profileTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two fragments whose arguments hold a picture URL and Realm results are stacked so the
        // saved state carries them.
        main.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_activity, ImageViewDetailsFragment.newInstance(server.url() + "files/sam.png"))
                .add(R.id.content_activity, ReceiveNominationsFragment.newInstance(Realm.getDefaultInstance().where(UserNomination.class).findAll()))
                .commitNow();
        Bundle saved = new Bundle();
        main.saveInstanceState(saved);
        // Setting up with the saved bundle recreates the screen; it must finish instead of
        // rebuilding those fragments.
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertTrue(restored.get().isFinishing());
        restored.pause().stop().destroy();

        // A fragment added to the original screen while the app restarts; commitNow would throw
        // once state has been saved above, hence the state-loss variant.
        ImageViewDetailsFragment opened = ImageViewDetailsFragment.newInstance(server.url() + "files/sam.png");
        main.get().getSupportFragmentManager().beginTransaction().add(R.id.content_activity, opened).commitNowAllowingStateLoss();
        // A null view shows the fragment built nothing, and isInitialized still false shows the
        // application has not finished starting again.
        assertNull(opened.getView());
        assertFalse(((BaseApplication) RuntimeEnvironment.getApplication()).isInitialized);
    }

    /** Starts the app as the launcher does, through the manifest's MAIN/LAUNCHER activity. */
    private LaunchScreenActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchScreenActivity.class, intent).setup().get();
    }
}
