/*
 * Drives InviteActivity's chat tools drawer in Robolectric against the test server from
 * InviteJobTest, checking that dates, a start time, a place and a repeat pattern reach the server
 * and show in the chat's pills. Each test stores the invite on the device and opens it, reaches a
 * tool fragment through the drawer, submits it, and then polls with waitFor until the server copy
 * from serverInvite and the screen both agree. openTool taps the drawer toggle before the tool,
 * touch sends a real touch through the window, and pickPlace answers the place picker's request as
 * the picker would.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.tools.AddDateFragment;
import co.pridalor.irl.fragments.invite.tools.AddTimeFragment;
import co.pridalor.irl.fragments.invite.tools.SetRecurringFragment;
import co.pridalor.irl.fragments.invite.tools.ViewLocationFragment;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.imported_frameworks.CalendarPickerView.CalendarPickerView;

import com.google.android.gms.maps.model.CameraPosition;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The invite's details from the chat's tools drawer: dates, time, place, recurrence. */
public class InviteDetailsToolsTest extends InviteJobTest {

    // J47
    @Test
    public void J47_setDates() throws Exception {
        // Marks my account as going on the server and re-stores the invite, so the tools below run
        // for an attendee; J51 leaves this out.
        goingOnServer();
        // As a new invite opens from CreateInviteActivity: with the tools drawer out.
        InviteActivity activity = openInvite(new Intent().putExtra("open_chat_menu", true));
        View chat = fragmentView(activity, ChatFragment.class);
        // The open_chat_menu extra already has the drawer out, so the next tap goes straight to
        // the date tool without toggling it.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.componentChatDetailsContainer).getVisibility());

        tap(chat.findViewById(R.id.relativeLayoutAddDate));
        View dates = shownFragment(activity, AddDateFragment.class);
        Calendar inTwoDays = Calendar.getInstance();
        // Two days ahead keeps the chosen day in the future whenever the test runs.
        inTwoDays.add(Calendar.DATE, 2);
        ((CalendarPickerView) dates.findViewById(R.id.calendarView)).selectDate(inTwoDays.getTime());
        tap(dates.findViewById(R.id.buttonSubmit));

        // The submit reaches the server asynchronously, so this polls the has_date_range flag
        // rather than asserting at once.
        waitFor("the server to have the dates", () -> serverInvite(ann).optBoolean("has_date_range"));
        assertEquals(activity.getInvite().realmGet$serverDateString(), activity.getStartDate());
        // The first pill is expected to show a range, with " - " between its two days.
        waitFor("the date pill", () -> texts(chat.findViewById(R.id.linearLayoutChatPillsContainer)).get(0).contains(" - "));
        assertEquals(null, fragmentView(activity, AddDateFragment.class));
    }

    // J47: the dates panel opens on a stored invite whose days are past (one day, or several),
    // with today chosen
    @Test
    public void J47_reopenDatesOfAPastInvite() throws Exception {
        goingOnServer();
        // The first ten characters are the day part, as "2020-05-01" out of "2020-05-01 12:00:00".
        String today = DateHelper.DB_DATE_FORMAT().format(new Date()).substring(0, 10);
        // One end date gives a one-day invite and the other a three-day range; both lie in the
        // past.
        for (String end : new String[] {"2020-05-01 12:00:00", "2020-05-03 23:59:59"}) {
            call(ann, "POST", "invite/update", params("invite_id", inviteId, "start_date", "2020-05-01 12:00:00", "end_date", end));
            // The invite is re-stored after each update so that the freshly opened activity reads
            // the past dates from Realm.
            storeInvite();
            InviteActivity activity = openInvite(new Intent());
            openTool(fragmentView(activity, ChatFragment.class), R.id.relativeLayoutAddDate);
            List<Date> chosen = ((CalendarPickerView) shownFragment(activity, AddDateFragment.class).findViewById(R.id.calendarView)).getSelectedDates();
            // Both ends of the selection must be today, so the past days are not selected again.
            assertEquals(today, DateHelper.DB_DATE_FORMAT().format(chosen.get(0)).substring(0, 10));
            assertEquals(today, DateHelper.DB_DATE_FORMAT().format(chosen.get(chosen.size() - 1)).substring(0, 10));
        }
    }

    // J48
    @Test
    public void J48_setAStartTime() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);

        openTool(chat, R.id.relativeLayoutAddTime);
        // The invite was created with the date "0000-00-00 00:00:00", so the time tool only shows
        // this toast and opens nothing.
        assertEquals("You need to set a date for this invite before you can set a time", ShadowToast.getTextOfLatestToast());
        assertEquals(null, fragmentView(activity, AddTimeFragment.class));

        // The date is set through the server by the other account, and the already open activity
        // has to pick it up.
        call(ann, "POST", "invite/update", params("invite_id", inviteId, "start_date", "2031-05-01 12:00:00", "end_date", "2031-05-01 12:00:00"));
        // The stored date string starts with "0000" until a real date arrives.
        waitFor("the new date", () -> !activity.getInvite().realmGet$serverDateString().startsWith("0000"));
        assertEquals("2031-05-01 12:00:00", activity.getStartDate());
        tap(chat.findViewById(R.id.relativeLayoutAddTime));
        View time = shownFragment(activity, AddTimeFragment.class);
        ((TimePicker) time.findViewById(R.id.timePicker)).setCurrentHour(19);
        ((TimePicker) time.findViewById(R.id.timePicker)).setCurrentMinute(30);
        tap(time.findViewById(R.id.buttonSubmit));

        waitFor("the server to have the time", () -> serverInvite(ann).optBoolean("start_time_set"));
        // The 19:30 chosen on the picker is expected to show in a pill as "7:30 PM".
        waitFor("the time pill", () -> texts(chat.findViewById(R.id.linearLayoutChatPillsContainer)).contains("7:30 PM"));
        assertTrue(activity.getStartTimeSet());
    }

    // J49, J50
    @Test
    public void J49_J50_setAPlaceThenViewItAndGetDirections() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);

        openTool(chat, R.id.relativeLayoutAddLocation);
        pickPlace(activity, "Tony's Pizza", "12 Main St, Springfield", 40.7, -74.0);
        waitFor("the server to have the place", () -> "12 Main St, Springfield".equals(serverInvite(ann).optString("address")));
        View pills = chat.findViewById(R.id.linearLayoutChatPillsContainer);
        waitFor("the place pill", () -> texts(pills).contains("12 Main St, Springfield"));
        // The chat also gets a message naming my account, with the surname cut to an initial.
        waitFor("the place in the chat", () -> texts(chat.findViewById(R.id.recyclerView)).contains("Max R. set the location"));

        // The place pill is expected at index 1 of the pill container.
        tap(((ViewGroup) pills).getChildAt(1));
        View place = shownFragment(activity, ViewLocationFragment.class);
        assertTrue(texts(place).contains("Tony's Pizza"));
        ViewLocationFragment shown = (ViewLocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_activity);
        // The map is assigned asynchronously, so the camera can only be read once it is non-null.
        waitFor("the map", () -> shown.map != null);
        CameraPosition camera = shown.map.getCameraPosition();
        // Latitude, longitude and zoom are compared as one list, so a mismatch shows all three
        // values.
        assertEquals(List.of(40.7, -74.0, 15.0), List.of(camera.target.latitude, camera.target.longitude, (double) camera.zoom));
        assertEquals(List.of("Tony's Pizza"), texts(place.findViewById(R.id.mapView)));
        tap(place.findViewById(R.id.baseButtonDirection));
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Directions start a geo: intent with the coordinates, the label URL-encoded (comma as
        // %2C, space as %20) and zoom 16.
        assertEquals("geo:40.7,-74.0?q=40.7%2C-74.0(Tony's%20Pizza)&z=16", directions.getDataString());

        // Changing the place launches the picker again, and pickPlace checks its action and
        // request code once more.
        tap(place.findViewById(R.id.BaseButtonChangeLocation));
        pickPlace(activity, "Luigi's", "3 Elm St", 40.71, -74.01);
        waitFor("the new place", () -> "Luigi's".equals(activity.getInvite().realmGet$locationName()));
        assertEquals(null, fragmentView(activity, ViewLocationFragment.class));
    }

    // J51
    @Test
    public void J51_recurringAndItsExplanation() throws Exception {
        // I haven't joined, so the join banner is up under the drawer.
        InviteActivity annsInvite = openInvite(new Intent());
        View chat = fragmentView(annsInvite, ChatFragment.class);
        tap(chat.findViewById(R.id.relativeLayoutChatActivateOptions));
        // touch is used instead of tap here, so the item only gets the event if the drawer lies
        // above the banner; the add-friends screen must receive this invite's id, and 0 means the
        // extra is missing.
        touch(chat.findViewById(R.id.relativeLayoutAddFriends));
        assertEquals(inviteId, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("addingPeopleToInviteId", 0));
        // For this invite the repeat tool only shows an explanation and opens no
        // SetRecurringFragment.
        touch(chat.findViewById(R.id.relativeLayoutRecurring));
        assertTrue(texts(annsInvite.getWindow().getDecorView()).contains("This invite does not repeat."));
        assertEquals(null, fragmentView(annsInvite, SetRecurringFragment.class));

        // A new invite made by my account, with a date, replaces inviteId, so storeInvite,
        // openInvite and serverInvite all work on it from here on.
        inviteId = call(me, "POST", "invite/new", params("title", "Book club", "date", "2031-06-01 19:00:00",
                "invited", List.of(Map.of("user_id", annId)))).getJSONObject("invite").getInt("id");
        storeInvite();
        InviteActivity mine = openInvite(new Intent());
        openTool(fragmentView(mine, ChatFragment.class), R.id.relativeLayoutRecurring);
        View recurring = shownFragment(mine, SetRecurringFragment.class);
        tap(recurring.findViewById(R.id.relativeLayoutWeekly));
        tap(recurring.findViewById(R.id.buttonSubmit));

        // Weekly is expected to be stored as recurring_type 2, both on the server here and in
        // Realm below.
        waitFor("the server to repeat it weekly", () -> serverInvite(ann).optInt("recurring_type") == 2);
        waitFor("the tool to close", () -> fragmentView(mine, SetRecurringFragment.class) == null);
        assertEquals(2, mine.getInvite().realmGet$recurringType());
    }

    /** Opens the chat's tools drawer and taps the tool. */
    private void openTool(View chat, int toolId) {
        // Each tap waits a second first, so the toggle and the tool are not dropped as being too
        // close together.
        tap(chat.findViewById(R.id.relativeLayoutChatActivateOptions));
        tap(chat.findViewById(toolId));
    }

    /** Touches the middle of the view through the window, so a view drawn over it takes the touch instead. */
    private static void touch(View view) {
        int[] at = new int[2];
        // The centre of the view is its window position plus half its width and height.
        view.getLocationInWindow(at);
        // Waits a second first, as tap does, so the app does not ignore the touch for coming too
        // soon after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events go to the root view, so hit-testing hands them to whichever view is
            // topmost at that point.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // Runs the work the touch posted, such as click handlers or started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the place picker the chat started, as the picker would. */
    private void pickPlace(InviteActivity activity, String name, String address, double latitude, double longitude) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The request must be the Places picker action with the request code the app used.
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        assertEquals(421, picker.requestCode);
        // Returns RESULT_OK with the place under the extras name, address, latitude and longitude.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("name", name)
                .putExtra("address", address).putExtra("latitude", latitude).putExtra("longitude", longitude));
    }
}
