/*
 * Drives CreateInviteActivity end to end against the test server. Each test signs Ann in with Bob
 * as her friend on the server, and loads friends and gradients into Realm. It then opens the
 * screen in create, edit or add-people mode through intent extras, and works the form by clicks.
 * Finally it checks the invite by fetching it from the server as an invited account.
 * signInWithFriend must run first, because the helpers use the me and bob accounts it sets.
 * openedInvite reads the app's next started activity, so it must come after chooseAndSend.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import co.pridalor.irl.DeviceContent;
import co.pridalor.irl.JobTest;
import co.pridalor.irl.R;
import co.pridalor.irl.fragments.ExploreFragment;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.imported_frameworks.CalendarPickerView.CalendarPickerView;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Invite;

import com.squareup.timessquare.CalendarCellView;

import io.realm.Realm;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Making an invite: from a suggestion or from scratch, editing it and inviting more people. */
public class CreateInviteActivityTest extends JobTest {

    /**
     * Each holds the {"token", "user"} object from signUpOnServer; me is Ann, the device's user,
     * and bob is her friend.
     */
    private JSONObject me, bob;

    // J34
    @Test
    public void J34_createAndSendInvite() throws Exception {
        signInWithFriend();
        CreateInviteActivity activity = openCreate(newInvite()).get();
        ((TextView) activity.findViewById(R.id.editTextInviteTitle)).setText("Pizza night");
        activity.findViewById(R.id.relativeLayoutPickADate).performClick();
        // Today starts selected, so one more day makes the range.
        Calendar first = Calendar.getInstance(), last = Calendar.getInstance();
        // A month ahead, so the tap lands in another month and tapDay must scroll; first stays
        // today, the start of the range.
        last.add(Calendar.MONTH, 1);
        tapDay(activity, last);
        activity.findViewById(R.id.buttonSubmit).performClick();
        // Submit closes the calendar and writes the chosen range into the date label, with " - "
        // between its two ends.
        assertTrue(((TextView) activity.findViewById(R.id.textViewPickADate)).getText().toString().contains(" - "));
        activity.findViewById(R.id.relativeLayoutWeekly).performClick();
        activity.findViewById(R.id.switchFriendsCanInviteFriends).performClick();
        activity.findViewById(R.id.buttonInviteFriends).performClick();
        chooseAndSend(activity, "Bob Ray");

        JSONObject invite = openedInvite(bob);
        assertEquals("Pizza night", invite.getString("title"));
        assertEquals(0, invite.getInt("type"));
        assertEquals(2, invite.getInt("recurring_type"));
        // Both ends go through endOfDayInUtc, so the range is sent as the last second of its first
        // and its last day.
        assertEquals(endOfDayInUtc(first), invite.getString("start_date"));
        assertEquals(endOfDayInUtc(last), invite.getString("date"));
    }

    // J34: contacts granted from the friend list (request code 13) can be invited at once
    @Test
    public void J34_inviteContactAfterGrantingContacts() throws Exception {
        // Set before sign-in so the contact book holds Cara when the app reads it; she has no
        // account on the server.
        DeviceContent.contacts("Cara Diaz", "(415) 555-0103");
        signInWithFriend();
        ActivityController<CreateInviteActivity> controller = openCreate(newInvite());
        CreateInviteActivity activity = controller.get();
        ((TextView) activity.findViewById(R.id.editTextInviteTitle)).setText("Beach day");
        activity.findViewById(R.id.relativeLayoutSoon).performClick();
        activity.findViewById(R.id.buttonInviteFriends).performClick();
        waitFor("the sync contacts row", () -> activity.findViewById(R.id.BaseButtonSyncContacts) != null);
        activity.findViewById(R.id.BaseButtonSyncContacts).performClick();
        // The sync row asks for contacts with request code 13, which the manual result below must
        // repeat.
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The permission dialog pauses the screen; the answer comes before it resumes.
        controller.pause();
        // Robolectric records the request but answers nothing, so the test grants the permission
        // and delivers the result itself, between pause and resume as the dialog would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(13, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        chooseAndSend(activity, "Cara Diaz");
        // Cara has no account, so her invite shows up as an SMS line in the server log, with her
        // number in +1 form.
        assertTrue(server.log().contains("SMS to +14155550103: Ann L. invited you to Beach day on irl"));
    }

    // J34: the button shows once there is a title and a date; sending needs someone chosen
    @Test
    public void J34_needsTitleDateAndSomeone() throws Exception {
        signInWithFriend();
        CreateInviteActivity activity = openCreate(newInvite()).get();
        TextView title = activity.findViewById(R.id.editTextInviteTitle);
        View dates = activity.findViewById(R.id.componentInviteSelectDateButtons);
        View button = activity.findViewById(R.id.buttonInviteFriends);
        // The date buttons stay hidden until there is a title.
        assertEquals(View.INVISIBLE, dates.getVisibility());
        title.setText("Pizza night");
        assertEquals(View.VISIBLE, dates.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());
        activity.findViewById(R.id.relativeLayoutSoon).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        // A title of only a space counts as none and hides the button again, even though the date
        // stays chosen.
        title.setText(" ");
        assertEquals(View.INVISIBLE, button.getVisibility());
        title.setText("Pizza night");
        button.performClick();

        View row = waitForRow(activity, "Bob Ray");
        TextView description = activity.findViewById(R.id.textViewDescription);
        row.performClick();
        // Tapping the same row twice toggles it: once gives a count of one, and twice clears the
        // description to empty.
        assertEquals("1 friend selected", description.getText().toString());
        row.performClick();
        assertEquals("", description.getText().toString());
        activity.findViewById(R.id.selectFriendsButton).performClick();
        // Sending with no one chosen keeps the screen open, and the server shows no invite on
        // Ann's home.
        assertFalse(activity.isFinishing());
        assertEquals(0, server.call(me.getString("token"), "GET", "user/home", null)
                .getJSONObject("data").getJSONArray("invites").length());
    }

    // J34: searching the friend list while contacts aren't granted, so the list ends with the row
    // asking for them
    @Test
    public void J34_searchFriendsWithoutContacts() throws Exception {
        signInWithFriend();
        CreateInviteActivity activity = openCreate(newInvite()).get();
        ((TextView) activity.findViewById(R.id.editTextInviteTitle)).setText("Pizza night");
        activity.findViewById(R.id.relativeLayoutSoon).performClick();
        activity.findViewById(R.id.buttonInviteFriends).performClick();
        // Waiting for the sync row makes sure the list is loaded before the search filters it.
        waitFor("the sync contacts row", () -> activity.findViewById(R.id.BaseButtonSyncContacts) != null);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("bob", false);
        chooseAndSend(activity, "Bob Ray");
        assertEquals("Pizza night", openedInvite(bob).getString("title"));
    }

    // J29
    @Test
    public void J29_inviteFromSuggestion() throws Exception {
        signInWithFriend();
        // The explore response goes into Realm so that suggested invite 1 is there when the screen
        // reads suggestedInviteId; it supplies the title, animation and gradient.
        new ExploreFragment().storeRealmData(server.call(me.getString("token"), "GET", "user/explore", null).getJSONObject("data"));
        CreateInviteActivity activity = openCreate(newInvite().putExtra("suggestedInviteId", 1)).get();
        assertEquals("Movie night", ((TextView) activity.findViewById(R.id.editTextInviteTitle)).getText().toString());
        waitFor("the suggestion's animation", () -> activity.findViewById(R.id.lottieAnimationView).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.buttonInviteFriends).performClick();
        chooseAndSend(activity, "Bob Ray");

        JSONObject invite = openedInvite(bob);
        assertEquals("Movie night", invite.getString("title"));
        // A suggestion starts as Soon and carries its own id and gradient 2, not the gradientId 3
        // that newInvite passes.
        assertEquals(DateHelper.SOON_DB_DATE, invite.getString("start_date"));
        assertEquals(1, invite.getJSONObject("suggested_invite").getInt("id"));
        assertEquals(2, invite.getJSONObject("gradient").getInt("id"));
    }

    // J35
    @Test
    public void J35_editInvite() throws Exception {
        signInWithFriend();
        int id = inviteOnServer(me, "Lunch", bob);
        // The invite goes into Realm and InviteActivity is opened first, so that the last check
        // can see the open invite screen pick up the edit.
        storeInvite(me, id);
        InviteActivity opened = Robolectric.buildActivity(InviteActivity.class, new Intent().putExtra("invite_id", id)).setup().get();
        CreateInviteActivity activity = openCreate(new Intent()
                .putExtra("isCreatingInvite", false).putExtra("editingInviteId", id)).get();
        TextView title = activity.findViewById(R.id.editTextInviteTitle);
        assertEquals("Lunch", title.getText().toString());
        // In edit mode the main button saves instead of moving on to the friend list.
        assertEquals("Save", ((TextView) activity.findViewById(R.id.buttonInviteFriends)).getText().toString());
        title.setText("Lunch at noon");
        activity.findViewById(R.id.relativeLayoutToday).performClick();
        activity.findViewById(R.id.switchFriendsCanInviteFriends).performClick();
        activity.findViewById(R.id.buttonInviteFriends).performClick();
        waitFor("the invite to be saved", activity::isFinishing);

        JSONObject invite = fetchInvite(bob, id);
        assertEquals("Lunch at noon", invite.getString("title"));
        // Today sends today's midnight as a UTC string.
        assertEquals(DateHelper.getTodaysStringAtMidnightInUTC(), invite.getString("start_date"));
        assertEquals(1, invite.getInt("type"));
        // The edit also updates the invite's Realm row, not only the server copy.
        assertEquals("Lunch at noon", Realm.getDefaultInstance().where(Invite.class).equalTo("id", id).findFirst().getTitle());
        assertEquals("Lunch at noon", ((TextView) opened.findViewById(R.id.textViewTitle)).getText().toString());
    }

    // J36
    @Test
    public void J36_inviteMorePeople() throws Exception {
        signInWithFriend();
        // Cara is friends with Ann only, so she appears in Ann's list but is not yet invited.
        JSONObject cara = friendOf(me, "+14155550103", "Cara", "Diaz", "cara");
        int id = inviteOnServer(me, "Lunch", bob);
        CreateInviteActivity activity = openCreate(new Intent()
                .putExtra("isCreatingInvite", false).putExtra("addingPeopleToInviteId", id)).get();
        chooseAndSend(activity, "Cara Diaz");

        // Fetching as Cara succeeds once she has been added to the invite.
        assertEquals("Lunch", fetchInvite(cara, id).getString("title"));
    }

    // J36: a server refusal is shown and the screen stays
    @Test
    public void J36_onlyCreatorAddsToClosedInvite() throws Exception {
        signInWithFriend();
        friendOf(me, "+14155550103", "Cara", "Diaz", "cara");
        // Bob creates this invite and Ann is only invited, so adding Cara from Ann's device is
        // refused.
        int id = inviteOnServer(bob, "Bob's lunch", me);
        CreateInviteActivity activity = openCreate(new Intent()
                .putExtra("isCreatingInvite", false).putExtra("addingPeopleToInviteId", id)).get();
        waitForRow(activity, "Cara Diaz").performClick();
        activity.findViewById(R.id.selectFriendsButton).performClick();
        // The server's refusal text is shown as a toast.
        waitFor("the refusal", () -> "Only the creator can invite people".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /** Ann, signed in on this device, and her friend Bob. */
    private void signInWithFriend() throws Exception {
        me = signUpOnServer("+14155550101", "Ann", "Lee", "ann");
        bob = friendOf(me, "+14155550102", "Bob", "Ray", "bob");
        // Only Ann is signed in on the device; Bob exists only on the server.
        signInOnDevice(me);
    }

    /** A new account that is friends with the given one on the server. */
    private JSONObject friendOf(JSONObject account, String phone, String first, String last, String username) throws Exception {
        JSONObject friend = signUpOnServer(phone, first, last, username);
        // Each side adds the other, one call with each account's token.
        server.call(account.getString("token"), "POST", "user/add-friend", params("user_id", friend.getJSONObject("user").get("id")));
        server.call(friend.getString("token"), "POST", "user/add-friend", params("user_id", account.getJSONObject("user").get("id")));
        return friend;
    }

    /** Loads friends and gradients into Realm as the app does at launch. */
    private void loadInitData() {
        // A one-element array, so the lambda can set the flag.
        boolean[] done = {false};
        // A plain activity is built only to give getInitData the Activity it takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CurrentUser.get().getInitData(object -> done[0] = true, activity);
        waitFor("init data", () -> done[0]);
    }

    /** A closed invite, for "Soon", made on the server by the creator with one person invited. */
    private int inviteOnServer(JSONObject creator, String title, JSONObject invited) throws Exception {
        // A Soon, type 0 invite with a single entry in its invited list, built with List.of and
        // Map.of.
        return server.call(creator.getString("token"), "POST", "invite/new", params("title", title, "date", DateHelper.SOON_DB_DATE,
                        "type", 0, "invited", List.of(Map.of("user_id", invited.getJSONObject("user").get("id")))))
                .getJSONObject("data").getJSONObject("invite").getInt("id");
    }

    /** Stores the invite in Realm as the app does when it fetches one. */
    private void storeInvite(JSONObject account, int id) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        Invite.createOrUpdateWithValue(realm, fetchInvite(account, id));
        RealmHelper.commitWriteTransaction(realm);
    }

    private JSONObject fetchInvite(JSONObject account, int id) throws Exception {
        return server.call(account.getString("token"), "GET", "invite/fetch/" + id, null).getJSONObject("data").getJSONObject("invite");
    }

    /** A new invite as the create tab starts it, with a gradient from the catalogue. */
    private static Intent newInvite() {
        return new Intent().putExtra("isCreatingInvite", true).putExtra("gradientId", 3);
    }

    /** Opens the screen once the app has loaded friends and gradients, as it does at launch. */
    private ActivityController<CreateInviteActivity> openCreate(Intent extras) {
        // Init data is loaded on every open, so the friend list and gradients are in Realm before
        // the screen reads them.
        loadInitData();
        ActivityController<CreateInviteActivity> controller = Robolectric.buildActivity(CreateInviteActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), CreateInviteActivity.class)).setup();
        // The screen first shows either the friend list, when adding people, or the title form,
        // when creating or editing; waiting for either covers every mode.
        waitFor("the first screen", () -> controller.get().findViewById(R.id.recyclerView) != null
                || controller.get().findViewById(R.id.editTextInviteTitle) != null);
        return controller;
    }

    /** Chooses the person in the friend list and sends, then waits for the screen to close. */
    private void chooseAndSend(CreateInviteActivity activity, String name) {
        waitForRow(activity, name).performClick();
        activity.findViewById(R.id.selectFriendsButton).performClick();
        waitFor("the invite to be sent", activity::isFinishing);
    }

    /** The invite that the app opened after sending it, with its chat menu, as the account sees it. */
    private JSONObject openedInvite(JSONObject account) throws Exception {
        // getNextStartedActivity removes the intent it returns, so this can be read once per send.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("open_chat_menu", false));
        // An intent without invite_id gives 0.
        return fetchInvite(account, started.getIntExtra("invite_id", 0));
    }

    /** The friend list's row showing the name, once the list has loaded. */
    private View waitForRow(Activity activity, String name) {
        // A one-element array, so the lambda can store the row it finds.
        View[] found = {null};
        waitFor(name + " in the list", () -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // The list is null until it is inflated, so the loop tries again on later polls. With
            // no break, the last matching row wins.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.textViewName);
                if (text != null && name.equals(text.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the day in the open calendar, after scrolling its month to the top. */
    private void tapDay(Activity activity, Calendar day) {
        CalendarPickerView calendar = activity.findViewById(R.id.calendarView);
        Calendar now = Calendar.getInstance();
        // Counts the months from now to the day, with the calendar's position 0 taken as the
        // current month. For example, from November to December of the same year gives 0*12 + 11 -
        // 10 = 1, and to January of the next year gives 1*12 + 0 - 11 = 1.
        int month = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        calendar.scrollToDate(day.getTime());
        // Once that month is the first visible position, child 0 is its grid.
        waitFor("the month to show", () -> calendar.getFirstVisiblePosition() == month && calendar.getChildCount() > 0);
        findCell((ViewGroup) calendar.getChildAt(0), Integer.toString(day.get(Calendar.DAY_OF_MONTH))).performClick();
    }

    private static CalendarCellView findCell(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // isCurrentMonth skips the cells of neighbouring months that fill out the grid, since
            // they repeat day numbers. The search goes depth-first through nested groups.
            if (child instanceof CalendarCellView && ((CalendarCellView) child).isCurrentMonth()
                    && text.equals(((CalendarCellView) child).getDayOfMonthTextView().getText().toString())) {
                return (CalendarCellView) child;
            }
            CalendarCellView cell = child instanceof ViewGroup ? findCell((ViewGroup) child, text) : null;
            if (cell != null) {
                return cell;
            }
        }
        // null when no cell in this group shows the day.
        return null;
    }

    /** The server string for the last second of the day, as the calendar sends it. */
    private static String endOfDayInUtc(Calendar day) {
        // Keeps the first ten characters of the formatted date, adds " 23:59:59", and passes that
        // through DateHelper.getUTCStringFromString.
        return DateHelper.getUTCStringFromString(DateHelper.DB_DATE_FORMAT().format(day.getTime()).substring(0, 10) + " 23:59:59");
    }
}
