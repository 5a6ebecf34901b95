package co.pridalor.irl.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.pridalor.irl.JobTest;
import co.pridalor.irl.activities.InviteActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.fragments.HomeFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Base of the main screen's job tests: Ann is signed in on the device, Bob is another account on
 * the server, and helpers find what the screen shows and tap it as a user would.
 */
public abstract class MainScreenTest extends JobTest {

    protected JSONObject ann;
    protected JSONObject bob;
    protected ActivityController<MainActivity> main;

    @Before
    public void startAsAnn() throws Exception {
        newProcess();
        ann = signUpOnServer("+15550001111", "Ann", "Lee", "ann");
        bob = signUpOnServer("+15550002222", "Bob", "Ray", "bob");
        signInOnDevice(ann);
    }

    /** As a new process of the app: the feed's tooltip flag, which lasts as long as the process, is cleared. */
    protected static void newProcess() throws Exception {
        Field showedTooltip = HomeFragment.class.getDeclaredField("mShowedTooltip");
        showedTooltip.setAccessible(true);
        showedTooltip.set(null, false);
    }

    protected static int id(JSONObject account) {
        return account.optJSONObject("user").optInt("id");
    }

    protected static String token(JSONObject account) {
        return account.optString("token");
    }

    /** An invite the sender makes on the server for the invitee, with extra params such as a date; returns its id. */
    protected int invite(JSONObject sender, JSONObject invitee, String title, Object... extra) throws Exception {
        Map<String, Object> params = params(extra);
        params.put("title", title);
        params.putIfAbsent("date", "0000-00-00 00:00:00");
        params.put("invited", List.of(Map.of("user_id", id(invitee))));
        return server.call(token(sender), "POST", "invite/new", params).getJSONObject("data").getJSONObject("invite").getInt("id");
    }

    /** Opens the app on the main screen, as the launcher or a notification does, and waits for the home feed. */
    protected MainActivity openMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle("the home feed", () -> find("Make plans") != null);
        return main.get();
    }

    /** Runs the main looper, letting the clock move on for delayed work, until the condition holds. */
    protected void settle(String what, BooleanSupplier condition) {
        waitFor(what, condition);
    }

    /** The shown text view with exactly this text, scrolling lists to it; null if there is none. */
    protected TextView find(String text) {
        return find(main.get().getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int position = -1; position < list.getAdapter().getItemCount(); position++) {
                if (position >= 0) list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView found = find(list.getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }
        return findInChildren(view, text);
    }

    /** Later children first, as they are drawn on top. */
    private static TextView findInChildren(View view, String text) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            TextView found = find(group.getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row (or other ancestor) holding the text, to reach the row's other views. */
    protected View rowOf(String text) {
        View view = find(text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** A tap: a second passes first, as between a person's taps, so double-tap guards let it through. */
    protected void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Chooses the item with this title in the popup menu shown last. */
    protected void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Waits for the app to open the invite screen and checks that it hands on what the screen reads. */
    protected void assertOpensInvite(int inviteId, String type) {
        settle("the invite to open", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(inviteId, intent.getIntExtra("invite_id", 0));
        assertEquals(type, intent.getStringExtra("type"));
    }

    /** The intent of the activity the app started last, taken off the list; null if none. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
