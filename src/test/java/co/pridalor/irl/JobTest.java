package co.pridalor.irl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.network.FirebaseApi;

import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;

import irlserver.IrlServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: each test gets an empty Realm and Firebase and its own stand-in server,
 * which the app's URL settings point at, and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected IrlServer server;

    @Before
    public void startStandIns() throws Exception {
        Realm.reset();
        FirebaseDatabase.reset();
        ContactBookParser.hasSyncedContactsThisSession = false;
        // FirebaseApi keeps the paths it listens on and the users it fetches for the life of the
        // process; each test has a fresh Firebase tree.
        for (String name : new String[] {"firebaseEndpoints", "mRunningUserIds", "mUserIdCompletionBlocks"}) {
            Field field = FirebaseApi.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((List<?>) value).clear();
            }
        }
        server = IrlServer.start();
        AppConstants.irlApiUrl = server.url();
        AppConstants.giphyApiUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, where network and Firebase callbacks arrive, letting its clock move on
     * for delayed work, until the condition holds.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the app started last, as Android would, and checks that it is of the given type. */
    protected <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The sign-in code that the server "sent" by SMS to the phone, read from its log. */
    protected String codeSentTo(String phone) {
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith("SMS to " + phone + ": Your irl code is ")) {
                code = line.substring(line.length() - 5);
            }
        }
        return code;
    }

    /**
     * Makes an account through the server as another phone would (auth, the code from its log,
     * verify, sign-up) and returns {"token", "user"}.
     */
    protected JSONObject signUpOnServer(String phone, String first, String last, String username) throws Exception {
        server.call(null, "POST", "user/auth", params("phone", phone, "iso_code", "US"));
        JSONObject verified = server.call(null, "POST", "user/verify",
                params("code", codeSentTo(phone), "phone", phone, "device", "android", "version", "1.0")).getJSONObject("data");
        String token = verified.getString("token");
        JSONObject user = server.call(token, "POST", "user/signup",
                params("first", first, "last", last, "username", username)).getJSONObject("data").getJSONObject("user");
        return new JSONObject().put("token", token).put("user", user);
    }

    /** Signs the account in on this device as VerifyFragment does: the CurrentUser row and its token. */
    protected CurrentUser signInOnDevice(JSONObject account) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        CurrentUser user = CurrentUser.createOrUpdateWithValue(realm, account.getJSONObject("user"));
        user.setAuth(realm, account.getString("token"));
        RealmHelper.commitWriteTransaction(realm);
        return user;
    }

    protected static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
