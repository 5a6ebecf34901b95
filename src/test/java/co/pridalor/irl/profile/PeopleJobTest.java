package co.pridalor.irl.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import co.pridalor.irl.JobTest;
import co.pridalor.irl.R;
import co.pridalor.irl.activities.AddFriendsActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.models.realm.CurrentUser;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Helpers of the profile, friends and nomination job tests: the signed-in user "me" (Mia) with the
 * app open on the main screen, other people made through the server, and reading what the screen
 * shows.
 */
@Config(qualifiers = "w360dp-h760dp")
public abstract class PeopleJobTest extends JobTest {

    static final String MY_PHONE = "+15550000001";

    protected JSONObject me;

    /** Signs Mia up on the server and in on this device; the first-run feed tooltip is dismissed. */
    protected void signInAsMe() throws Exception {
        me = signUpOnServer(MY_PHONE, "Mia", "Lane", "mia");
        signInOnDevice(me);
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE).edit()
                .putBoolean("FeedDismissed", true).commit();
    }

    /** Opens the main screen and loads the init data into it, as on coming back to the app. */
    protected MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean[] done = {false};
        CurrentUser.get().getInitData(object -> done[0] = true, main);
        waitFor("init data", () -> done[0]);
        return main;
    }

    /** Taps the profile tab and waits for my profile's own data. */
    protected CurrentUserProfileFragment openMyProfile(MainActivity main, String shown) {
        tap(main.findViewById(R.id.profileTab));
        CurrentUserProfileFragment profile = waitForFragment(main, CurrentUserProfileFragment.class);
        waitForText(profile.recyclerView, shown);
        return profile;
    }

    /** Waits until the view shows the text, letting screen frames pass so that lists lay out their rows. */
    protected void waitForText(View view, String text) {
        waitFor(text, () -> texts(view).contains(text));
    }

    /** Opens find friends from the search bar of my profile's friends. */
    protected AddFriendsActivity openFindFriends(MainActivity main) {
        CurrentUserProfileFragment profile = openMyProfile(main, "Mia Lane");
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutFriends));
        tap(profile.recyclerView.findViewById(R.id.textView));
        return openStarted(AddFriendsActivity.class);
    }

    /** Searches for the text and opens the profile of the person found. */
    protected ProfileFragment openProfileFound(AddFriendsActivity findFriends, String text, String name) {
        RecyclerView list = findFriends.findViewById(R.id.recyclerView);
        findFriends.<SearchView>findViewById(R.id.searchView).setQuery(text, false);
        waitForText(list, name);
        tap(row(list, name));
        ProfileFragment profile = waitForFragment(findFriends, ProfileFragment.class);
        waitForText(profile.recyclerView, "Invites");
        return profile;
    }

    protected static int id(JSONObject account) {
        return account.optJSONObject("user").optInt("id");
    }

    protected void befriend(JSONObject one, JSONObject other) {
        serverData(one, "POST", "user/add-friend", "user_id", id(other));
        serverData(other, "POST", "user/add-friend", "user_id", id(one));
    }

    /** The data of the server's answer to a call made as that person; an error answer fails the test. */
    protected JSONObject serverData(JSONObject account, String method, String path, Object... keysAndValues) {
        JSONObject answer = server.call(account.optString("token"), method, path, params(keysAndValues));
        if (!answer.has("data")) throw new AssertionError(path + ": " + answer);
        return answer.optJSONObject("data");
    }

    /** A photo as a phone would upload it: a small orange JPEG. */
    protected static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 140, 0));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** A past invite made by the creator with the guest in it. */
    protected JSONObject pastInvite(JSONObject creator, String title, String date, JSONObject guest) {
        return serverData(creator, "POST", "invite/new", "title", title, "date", date, "invited", List.of(params("user_id", id(guest))))
                .optJSONObject("invite");
    }

    /** The shown fragment of this type added last, once there is one. */
    protected <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        waitFor(type.getSimpleName(), () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isVisible()) found.add(0, type.cast(fragment));
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Texts of the shown text views under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The row of the list that shows the text. */
    protected static View row(RecyclerView list, String text) {
        return list.findContainingItemView(viewWithText(list, text));
    }

    /** The shown text view under the root that holds the text. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view a second after the last tap, as a user would, so that double-tap guards let it through. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item with this title in the popup menu shown last. */
    protected static void chooseInMenu(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
