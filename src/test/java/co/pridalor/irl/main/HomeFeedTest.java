/*
 * Exercises the home feed under Robolectric: each test builds friendships and invites through the
 * test server's API, opens the main activity as the signed-in account, then reads cards, taps them
 * and picks items from their popup menus. Results are checked in three places: what the feed
 * shows, the Invite records in the default Realm, and the server's own home and invite answers.
 * Server effects of a tap arrive later, so they are polled with settle, while choose always acts
 * on the popup opened last.
 */
package co.pridalor.irl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.activities.SendNominationsActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.fragments.HomeFragment;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Invite;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class HomeFeedTest extends MainScreenTest {

    /**
     * Finds the row holding rowText, then the view with this id inside that row; buttons pass the
     * cast as they are TextViews, and a text not on screen fails with a NullPointerException in
     * rowOf.
     */
    private String textIn(String rowText, int id) {
        return ((TextView) rowOf(rowText).findViewById(id)).getText().toString();
    }

    private void openMenuOf(String title) {
        tap(rowOf(title).findViewById(R.id.relativeLayoutSettingsButton));
    }

    /**
     * Joins the titles of the menu just opened, each followed by a comma and a space, the last one
     * included; a card offering Hide and Delete gives "Hide, Delete, ".
     */
    private String menuOf(String title) {
        openMenuOf(title);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < ShadowPopupMenu.getLatestPopupMenu().getMenu().size(); i++) {
            titles.append(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i).getTitle()).append(", ");
        }
        return titles.toString();
    }

    /**
     * Uses the adapter position rather than the child index, so rows stay comparable after find
     * has scrolled the list.
     */
    private int positionOf(String text) {
        View row = rowOf(text);
        return ((RecyclerView) row.getParent()).getChildAdapterPosition(row);
    }

    /**
     * Sends a friend request each way, so both accounts have asked.
     */
    private void befriend(JSONObject one, JSONObject other) {
        server.call(token(one), "POST", "user/add-friend", params("user_id", id(other)));
        server.call(token(other), "POST", "user/add-friend", params("user_id", id(one)));
    }

    /**
     * Null if the app never stored the invite, so the flag assertions would then throw.
     */
    private Invite stored(int inviteId) {
        return Realm.getDefaultInstance().where(Invite.class).equalTo("id", inviteId).findFirst();
    }

    /** The ids of the invites in the user's home feed on the server, under "invites" or "hidden_invites". */
    private String homeIds(JSONObject account, String list) {
        // A missing list makes optJSONArray return null and the loop below throw.
        JSONArray invites = server.call(token(account), "GET", "user/home", null).optJSONObject("data").optJSONArray(list);
        StringBuilder ids = new StringBuilder();
        // Ids are joined by single spaces and trimmed, so one invite with id 7 gives "7" and an
        // empty list gives an empty string, as the delete test expects.
        for (int i = 0; i < invites.length(); i++) ids.append(invites.optJSONObject(i).optInt("id")).append(' ');
        return ids.toString().trim();
    }

    // J22
    @Test
    public void J22_browseHomeFeed() throws Exception {
        // The third account is befriended only by the second, and the Add friends card is expected
        // to suggest it.
        JSONObject cal = signUpOnServer("+15550003333", "Cal", "Day", "cal");
        befriend(ann, bob);
        befriend(bob, cal);
        invite(bob, ann, "Pizza night");
        // The created invite is dated so it falls under a day heading, while the received one is
        // given no date.
        invite(ann, bob, "Board games", "date", "2099-01-05 12:00:00");
        openMain(null);

        assertNotNull(find("Hey Ann!"));
        assertNotNull(find("Beach day"));
        assertEquals("Cal Day", ((TextView) rowOf("Add friends").findViewById(R.id.textViewName)).getText().toString());
        assertEquals("Invited by Bob", textIn("Pizza night", R.id.textViewSubTitle));
        assertEquals("Wanna join?", textIn("Pizza night", R.id.button));
        assertNotNull(find("Monday, Jan 05"));
        assertEquals("Created by you", textIn("Board games", R.id.textViewSubTitle));
        assertEquals("View Plans!", textIn("Board games", R.id.button));
        assertNotNull(find("Soon"));
        assertEquals("Create Invite!", textIn("Movie night", R.id.button));
        // Each entry must come strictly before the next in the adapter, checking pairs in turn
        // from New invites down to Movie night.
        String[] order = {"New invites", "Pizza night", "Monday, Jan 05", "Board games", "Soon", "Movie night"};
        for (int i = 1; i < order.length; i++) assertTrue(positionOf(order[i - 1]) < positionOf(order[i]));

        tap(rowOf("Nominate"));
        assertEquals(SendNominationsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // J23
    @Test
    public void J23_openAnInvite() throws Exception {
        int inviteId = invite(bob, ann, "Pizza night");
        openMain(null);

        // Both the whole card and its button must open the same invite, with no type extra.
        tap(rowOf("Pizza night"));
        assertOpensInvite(inviteId, null);
        tap(rowOf("Pizza night").findViewById(R.id.button));
        assertOpensInvite(inviteId, null);
    }

    // J24
    @Test
    public void J24_hideAndUnhideAnInvite() throws Exception {
        int inviteId = invite(bob, ann, "Pizza night");
        openMain(null);

        // Hiding is checked in order: the feed gains a Hidden invites section, the local record is
        // flagged at once, and the server then lists the invite as hidden.
        openMenuOf("Pizza night");
        choose("Hide");
        settle("the hidden section", () -> find("Hidden invites") != null);
        assertTrue(stored(inviteId).realmGet$isHidden());
        settle("the server to hide it", () -> homeIds(ann, "hidden_invites").equals(String.valueOf(inviteId)));

        // Tapping the Hidden invites row brings its cards into view so their menu can be reached.
        tap(rowOf("Hidden invites"));
        openMenuOf("Pizza night");
        choose("Unhide");
        settle("the card back in the feed", () -> find("Hidden invites") == null && find("Pizza night") != null);
        settle("the server to unhide it", () -> homeIds(ann, "invites").equals(String.valueOf(inviteId)));
    }

    // J25
    @Test
    public void J25_deleteMyInvite() throws Exception {
        int inviteId = invite(ann, bob, "Board games");
        openMain(null);

        openMenuOf("Board games");
        choose("Delete");
        // Delete asks for confirmation; the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the card to go", () -> find("Board games") == null);

        // The local record is kept but flagged deleted, while neither account's server feed lists
        // the invite any more.
        assertTrue(stored(inviteId).realmGet$isDeleted());
        assertEquals("", homeIds(ann, "invites"));
        assertEquals("", homeIds(bob, "invites"));
    }

    // J26
    @Test
    public void J26_unjoinAnInvite() throws Exception {
        int inviteId = invite(bob, ann, "Pizza night");
        // The user joins on the server before the app loads, so the card starts with an attendee's
        // View Plans! button.
        server.call(token(ann), "POST", "invite/attending", params("invite_id", inviteId));
        openMain(null);
        assertEquals("View Plans!", textIn("Pizza night", R.id.button));

        openMenuOf("Pizza night");
        choose("Unjoin");

        settle("the join button", () -> textIn("Pizza night", R.id.button).equals("Wanna join?"));
        settle("the server to drop Ann", () -> server.call(token(bob), "GET", "invite/fetch/" + inviteId, null)
                .optJSONObject("data").optJSONObject("invite").optJSONArray("users_attending").length() == 1);
    }

    // J27
    @Test
    public void J27_optOutOfAndIntoARecurringInvite() throws Exception {
        // recurring_type 1 makes the menu speak of a daily invite, while type 2 in the menu test
        // reads weekly.
        int inviteId = invite(bob, ann, "Morning run", "date", "2099-01-05 08:00:00", "recurring_type", 1);
        server.call(token(ann), "POST", "invite/attending", params("invite_id", inviteId));
        openMain(null);

        openMenuOf("Morning run");
        choose("Opt out of daily invite");
        // Opting out needs confirmation and opting back in does not, so only the first step clicks
        // a dialog button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the server to opt Ann out", () -> optedOut(inviteId));
        assertTrue(stored(inviteId).realmGet$didOptOutRecurring());

        openMenuOf("Morning run");
        choose("Opt into daily invite");
        settle("the server to opt Ann in", () -> !optedOut(inviteId));
        assertFalse(stored(inviteId).realmGet$didOptOutRecurring());
    }

    /**
     * Reads did_opt_out_of_recurring from the pivot object the server returns to the signed-in
     * account; optBoolean gives false if the key is missing.
     */
    private boolean optedOut(int inviteId) {
        return server.call(token(ann), "GET", "invite/fetch/" + inviteId, null).optJSONObject("data").optJSONObject("invite")
                .optJSONObject("pivot").optBoolean("did_opt_out_of_recurring");
    }

    // J24, J25, J26, J27: what the card's menu offers
    @Test
    public void J24_J27_menuFollowsTheInvite() throws Exception {
        // Four cards cover the menu's cases: one the user created, one received and not joined,
        // one joined and repeating weekly, and one hidden on the server before the app opens.
        int boardGamesId = invite(ann, bob, "Board games");
        invite(bob, ann, "Pizza night");
        int runId = invite(bob, ann, "Morning run", "date", "2099-01-05 08:00:00", "recurring_type", 2);
        server.call(token(ann), "POST", "invite/attending", params("invite_id", runId));
        server.call(token(ann), "POST", "invite/hide", params("invite_id", invite(bob, ann, "Karaoke")));
        openMain(null);

        // Edit starts the create screen in editing mode; the extras' defaults are chosen so a
        // missing extra fails.
        assertEquals("Hide, Edit, Delete, ", menuOf("Board games"));
        choose("Edit");
        Intent edit = nextStarted();
        assertEquals(CreateInviteActivity.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.getBooleanExtra("isCreatingInvite", true));
        assertEquals(boardGamesId, edit.getIntExtra("editingInviteId", 0));
        assertEquals("Hide, ", menuOf("Pizza night"));
        assertEquals("Hide, Unjoin, Opt out of weekly invite, ", menuOf("Morning run"));
        tap(rowOf("Hidden invites"));
        assertEquals("Unhide, ", menuOf("Karaoke"));
    }

    // J27: the server refuses
    @Test
    public void J27_refusedOptOutIsUndone() throws Exception {
        int inviteId = invite(bob, ann, "Morning run", "date", "2099-01-05 08:00:00", "recurring_type", 1);
        server.call(token(ann), "POST", "invite/attending", params("invite_id", inviteId));
        openMain(null);
        // The invite is deleted on the server after the feed has loaded, so the card is still
        // shown but the opt-out is refused.
        server.call(token(bob), "POST", "invite/delete", params("invite_id", inviteId));

        openMenuOf("Morning run");
        choose("Opt out of daily invite");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the refusal", () -> ShadowToast.showedToast("Invite not found"));

        // After the refusal the local flag must be false, so a refused opt-out leaves no trace in
        // Realm.
        assertFalse(stored(inviteId).realmGet$didOptOutRecurring());
    }

    // J22: a feed answered after it was closed is still kept; an answer missing a list changes nothing
    @Test
    public void J22_feedKeptAfterClosingAndBrokenAnswerChangesNothing() throws Exception {
        int inviteId = invite(bob, ann, "Pizza night");
        openMain(null);
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // Empties the cached feed file so the settle below passes only once a fresh answer is
        // written.
        new IrlFile(RuntimeEnvironment.getApplication(), AppConstants.homeFilePath).write("");
        // The fetch is started and the fragment removed straight away, before any answer can
        // arrive; the answer must still reach the file.
        home.getApiData();
        main.get().getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        settle("the feed to be kept", () -> new IrlFile(RuntimeEnvironment.getApplication(), AppConstants.homeFilePath).read().contains("Pizza night"));

        // A server answer with hidden_invites removed is then stored directly: no Realm
        // transaction may be left open and the user's invites must still start with this invite.
        JSONObject data = server.call(token(ann), "GET", "user/home", null).getJSONObject("data");
        data.remove("hidden_invites");
        home.storeRealmData(data);
        assertFalse(Realm.getDefaultInstance().isInTransaction());
        assertEquals(inviteId, CurrentUser.get().realmGet$invites().get(0).realmGet$id());
    }
}
