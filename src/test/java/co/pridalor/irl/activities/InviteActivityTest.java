/*
 * Tests the invite screen against a live server and a Firebase database, with Ann as the other
 * member and Max as the signed-in user. Each test opens the invite, changes something from Ann's
 * side or through taps, and then waits for the change to show up. It checks three places: the chat
 * and people pages, the local Realm store, and the server or Firebase data. The helpers, fixtures
 * and the ids ann, me, annId, myId and inviteId all come from the InviteJobTest base. Because
 * Firebase and server work is asynchronous, nearly every check that follows an action polls with
 * waitFor rather than asserting at once.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.PeopleFragment;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.adapters.ChatAdapter;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inside an invite: the live chat and people pages, joining, and sending messages. */
public class InviteActivityTest extends InviteJobTest {

    // J07
    @Test
    public void J07_liveInviteAndChatSync() throws Exception {
        // Giving start and end the same value is the date change that should raise Max's private
        // date badge. The badge shows as {date={value=1}} before the invite is opened.
        call(ann, "POST", "invite/update", params("invite_id", inviteId, "start_date", "2031-05-01 18:00:00", "end_date", "2031-05-01 18:00:00"));
        String myBadges = "invites/" + inviteId + "/private/" + myId + "/badges";
        assertEquals("{date={value=1}}", String.valueOf(firebase(myBadges)));
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);
        // Opening the invite should do two things: remove Max's badge node from Firebase, and set
        // did_tap_invite on the server's pivot row for him. Both are polled, because neither
        // happens synchronously.
        waitFor("the badges cleared on opening", () -> firebase(myBadges) == null && serverInvite(me).optJSONObject("pivot").optBoolean("did_tap_invite"));

        // push() writes the message under a newly generated child key. The timestamp is in seconds
        // and stored as a string, which is the same shape used by every Firebase chat message in
        // these tests.
        FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + "chats/" + inviteId).push()
                .setValue(Map.of("user_id", annId, "message", "Hi Max!", "timestamp", Long.toString(System.currentTimeMillis() / 1000),
                        "primaryKey", "ann-1", "is_default", false));
        // This second update carries a start_time and a title. The expectations below follow from
        // it: the chat should show a "set the time" event, the stored date should become 19:00,
        // and the header should show the new title.
        call(ann, "POST", "invite/update", params("invite_id", inviteId, "start_time", "2031-05-01 19:00:00", "title", "Pizza and games"));

        waitFor("Ann's message and her changes", () -> texts(chat).containsAll(List.of("Hi Max!", "Ann L. changed the date", "Ann L. set the time")));
        assertEquals("2031-05-01 19:00:00", activity.getInvite().realmGet$serverDateString());
        assertEquals("Pizza and games", ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
        // The pill row must not say Soon for an invite whose date is years ahead.
        assertFalse(texts(chat.findViewById(R.id.linearLayoutChatPillsContainer)).contains("Soon"));
        waitFor("Ann among the people who joined", () -> texts(fragmentView(activity, PeopleFragment.class)).containsAll(List.of("Joined", "Ann Lee", "Invited", "Max Ray")));
    }

    /**
     * Checks that removing a Firebase chat node takes the message off the list and also out of the
     * local Realm store.
     */
    @Test
    public void aMessageDeletedOnTheServerLeavesTheChat() throws Exception {
        InviteActivity activity = openInvite(new Intent());
        View list = fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView);
        DatabaseReference message = FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + "chats/" + inviteId).push();
        message.setValue(Map.of("user_id", annId, "message", "Hi Max!", "timestamp", Long.toString(System.currentTimeMillis() / 1000),
                "primaryKey", "ann-1", "is_default", false));
        waitFor("Ann's message", () -> texts(list).contains("Hi Max!"));

        message.removeValue();

        waitFor("Ann's message to go", () -> !texts(list).contains("Hi Max!"));
        // An empty list is not enough, since it could just be a filtered view. The Chat row with
        // that primaryKey must actually be gone from Realm.
        assertEquals(0, Realm.getDefaultInstance().where(Chat.class).equalTo("primaryKey", "ann-1").count());
    }

    // The invite screen restored by the system restarts the app, and closes without a crash
    @Test
    public void restoredInviteScreenRestarts() throws Exception {
        Intent intent = new Intent().putExtra("invite_id", inviteId);
        // setup() runs the full lifecycle through resume, so the first screen is shown and ready
        // before its state is saved.
        ActivityController<InviteActivity> shown = Robolectric.buildActivity(InviteActivity.class, intent).setup();
        waitFor("the chat", () -> shown.get().findViewById(R.id.editTextChatInput) != null);
        Bundle saved = new Bundle();
        shown.saveInstanceState(saved);
        // Passing the saved Bundle makes this a system restore, not a fresh launch. The assertion
        // expects such a restore to finish at once.
        ActivityController<InviteActivity> restored = Robolectric.buildActivity(InviteActivity.class, intent).setup(saved);
        assertTrue(restored.get().isFinishing());
        // The activity is driven through the rest of its lifecycle so that a crash on teardown
        // would also fail the test.
        restored.pause().stop().destroy();
    }

    // J37
    @Test
    public void J37_join() throws Exception {
        InviteActivity activity = openInvite(new Intent());
        TextView join = activity.findViewById(R.id.textViewJoin);
        // The Join label is read before tapping. The same text is expected to appear later as a
        // chat message.
        String message = join.getText().toString();

        tap(join);
        // Attendance is checked straight after the tap, with no waiting, so joining must update
        // the local invite before any server reply arrives.
        assertTrue("joined before the server answers", activity.getInvite().getUsersAttending().contains(CurrentUser.get().getUser()));

        // The trailing comma stops a partial id from matching. For example, if myId is 5, the text
        // "id":52, does not contain "id":5, so another member with id 52 cannot count as Max.
        String meAttending = "\"id\":" + myId + ",";
        waitFor("the server to count me in", () -> serverInvite(ann).optJSONArray("users_attending").toString().contains(meAttending));
        waitFor("the joining message", () -> texts(fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView)).contains(message));
        // The stored Invite must also carry the attending flag, not just the in-memory list
        // checked earlier.
        assertTrue(Realm.getDefaultInstance().where(Invite.class).equalTo("id", inviteId).findFirst().realmGet$isUserAttending());
    }

    // J39
    @Test
    public void J39_chatWithLinkPreview() throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back later with
        // getAddress().getPort().
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = "<html><head><meta property=\"og:title\" content=\"Tony's Pizza\"><meta name=\"description\" content=\"Slices till late\"></head></html>".getBytes("UTF-8");
        site.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // Passing page.length fixes the Content-Length, so the client knows when the body
            // ends.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            InviteActivity activity = openInvite(new Intent());
            View chat = fragmentView(activity, ChatFragment.class);
            EditText input = chat.findViewById(R.id.editTextChatInput);
            // A message of only spaces is sent first. The later count of Firebase children proves
            // it never reached the chat.
            input.setText("   ");
            tap(chat.findViewById(R.id.relativeLayoutSend));
            // The link points at the local server, so the preview is built from the og:title and
            // description meta tags in the page above.
            String message = "Let's go here http://127.0.0.1:" + site.getAddress().getPort() + "/tonys";
            input.setText(message);
            tap(chat.findViewById(R.id.relativeLayoutSend));

            View list = chat.findViewById(R.id.recyclerView);
            waitFor("the message and its preview", () -> texts(list).containsAll(List.of(message, "Tony's Pizza", "Slices till late")));
            // The input must be cleared after a real send.
            assertEquals("", input.getText().toString());
            // The chats node holds one child per message, so a size of 1 means the blank message
            // was dropped.
            assertEquals("only the message is sent", 1, ((Map<?, ?>) firebase("chats/" + inviteId)).size());
            String annBadges = "invites/" + inviteId + "/private/" + annId + "/badges";
            // Sending also raises Ann's chat badge to a value of 1.
            waitFor("Ann's chat badge", () -> String.valueOf(firebase(annBadges)).equals("{chat={value=1}}"));

            tap(list.findViewById(R.id.componentChatMetaData));
            Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // "Let's go here " is 14 characters long, so substring(14) is exactly the URL. Tapping
            // the preview must open that URL in a browser.
            assertEquals(message.substring(14), browser.getDataString());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            site.stop(0);
        }
    }

    // J39
    @Test
    public void J39_linkPreviewFetchedForItsOwnRow() throws Exception {
        // The latch holds the page's response back until the test has rebound the rows. That way
        // the fetch finishes only after its original row shows another message.
        CountDownLatch pageAsked = new CountDownLatch(1);
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = "<html><head><title>Tony's</title><meta property=\"og:title\" content=\"Tony's Pizza\"><meta name=\"description\" content=\"Slices till late\"></head></html>".getBytes("UTF-8");
        site.createContext("/", exchange -> {
            try {
                // The wait times out after ten seconds. After that the handler answers anyway, so
                // a test that never counts down fails on its assertions rather than hanging.
                pageAsked.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupt is wrapped in one.
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            // Ann's link whose page was not fetched yet, a plain message, and a link fetched before, which has no description.
            long now = System.currentTimeMillis() / 1000;
            // The timestamps are two minutes ago, one minute ago and now, which puts the three
            // messages in that order in the chat.
            Chat link = storeChat("ann-1", "Try http://127.0.0.1:" + site.getAddress().getPort() + "/tonys", now - 120);
            Chat plain = storeChat("ann-2", "See you there", now - 60);
            Chat fetched = storeChat("ann-3", "Or http://luigis.example", now);
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // Setting the url and og_title by hand marks this message as already fetched. It has a
            // title but no description.
            fetched.realmSet$url("http://luigis.example");
            fetched.realmSet$og_title("Luigi's");
            realm.commitTransaction();
            realm.close();
            InviteActivity activity = openInvite(new Intent());
            RecyclerView list = fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView);
            ChatAdapter adapter = (ChatAdapter) list.getAdapter();
            waitFor("the three messages", () -> texts(list).containsAll(List.of(plain.realmGet$message(), "Luigi's")));
            // Advancing the main looper by a second lets posted and delayed UI work run before the
            // rows are looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // The fetched link's row is recycled for the link, and the link's row for the plain message, while its page loads.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(adapter.getItems().indexOf(link));
            RecyclerView.ViewHolder luigis = list.findViewHolderForAdapterPosition(adapter.getItems().indexOf(fetched));
            // Luigi's row now shows a link whose page has not loaded yet, so its preview box must
            // be hidden rather than keep Luigi's.
            adapter.bindViewHolder(luigis, adapter.getItems().indexOf(link));
            assertEquals(View.GONE, luigis.itemView.findViewById(R.id.componentChatMetaData).getVisibility());
            // The link's own row now shows the plain message while the link's page is still
            // loading.
            adapter.bindViewHolder(row, adapter.getItems().indexOf(plain));
            // Releasing the latch lets the server answer. Title and description then arrive for a
            // message whose row has since been recycled.
            pageAsked.countDown();
            waitFor("the page", () -> "Tony's Pizza".equals(link.realmGet$og_title()));
            // The sleep gives the background fetch time to post its result, and idle() then runs
            // that result on the main thread.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // The row holding the plain message must still show no preview. The late result may
            // only reach the row that now shows the link.
            assertEquals(View.GONE, row.itemView.findViewById(R.id.componentChatMetaData).getVisibility());
            waitFor("the link's preview", () -> texts(list).containsAll(List.of(link.realmGet$message(), "Tony's Pizza", "Slices till late")));

            // A row that hid the missing description shows the next one's.
            RecyclerView.ViewHolder other = list.findViewHolderForAdapterPosition(adapter.getItems().indexOf(fetched));
            // This row showed Luigi's, which has no description, so its description view may have
            // been hidden. Binding the link to it must bring back both title and description.
            adapter.bindViewHolder(other, adapter.getItems().indexOf(link));
            assertTrue(texts(other.itemView).containsAll(List.of("Tony's Pizza", "Slices till late")));
        } finally {
            site.stop(0);
        }
    }

    /** A message of Ann's stored on this device as a synced chat is, its link's page not fetched. */
    private Chat storeChat(String key, String message, long timestamp) {
        Realm realm = Realm.getDefaultInstance();
        // The transaction is only begun if one is not already open. The commit below closes it
        // either way.
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        Invite invite = realm.where(Invite.class).equalTo("id", inviteId).findFirst();
        Chat chat = Chat.createOrUpdateWithValue(realm, new HashMap<>(Map.of("message", message, "timestamp", Long.toString(timestamp))), key, key,
                realm.where(User.class).equalTo("id", annId).findFirst(), invite, Chat.TYPE.NORMAL, null);
        invite.getChatMessages().add(chat);
        RealmHelper.commitWriteTransaction(realm);
        realm.close();
        return chat;
    }

    // J38
    @Test
    public void J38_nextTime() throws Exception {
        InviteActivity activity = openInvite(new Intent());

        // Choosing next time closes the screen, hides the invite for Max, and records him under
        // the invite's public next_time node.
        tap(activity.findViewById(R.id.textViewNextTime));

        assertTrue(activity.isFinishing());
        Invite invite = Realm.getDefaultInstance().where(Invite.class).equalTo("id", inviteId).findFirst();
        assertTrue(CurrentUser.get().getHiddenInvites().contains(invite));
        String nextTime = "invites/" + inviteId + "/public/next_time";
        // The node is a map keyed by user id, so Max alone gives {<myId>=true}.
        waitFor("the server to put me down for next time", () -> String.valueOf(firebase(nextTime)).equals("{" + myId + "=true}"));
    }

    // J40
    @Test
    public void J40_mentionSomeone() throws Exception {
        // The same line as J45 and the chat tools tests, run here before the invite opens.
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);
        EditText input = chat.findViewById(R.id.editTextChatInput);

        // The tag button opens the list of members to mention. Tapping Ann's row puts her handle
        // into the input, and the text typed next is appended after it.
        tap(chat.findViewById(R.id.relativeLayoutTag));
        View predictions = chat.findViewById(R.id.recyclerViewUserPrediction);
        waitFor("Ann to be offered", () -> texts(predictions).contains("Ann Lee"));
        tap(predictions.findViewById(R.id.relativeLayoutContent));
        input.append("bring napkins");
        tap(chat.findViewById(R.id.relativeLayoutSend));

        View list = chat.findViewById(R.id.recyclerView);
        waitFor("the message", () -> texts(list).contains("@annlee bring napkins"));
        // Sending must also close the member list.
        assertEquals(View.GONE, predictions.getVisibility());
        Spanned shown = (Spanned) ((TextView) list.findViewById(R.id.textViewChatMessage)).getText();
        // Only the first bold span is read. It has to cover exactly the handle and not the text
        // that follows it.
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals("@annlee", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
    }

    // J45
    @Test
    public void J45_copyAMessageFromItsContextMenu() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);
        ((EditText) chat.findViewById(R.id.editTextChatInput)).setText("Meet at 7");
        tap(chat.findViewById(R.id.relativeLayoutSend));
        View list = chat.findViewById(R.id.recyclerView);
        waitFor("the message", () -> texts(list).contains("Meet at 7"));

        // A long press on the message's side view opens a dialog list. Its first entry is Copy,
        // and clicking it copies the text and shows a toast.
        list.findViewById(R.id.textSide).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Copy", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    // J55
    @Test
    public void J55_peoplePage() throws Exception {
        InviteActivity activity = openInvite(new Intent());
        tap(activity.findViewById(R.id.textViewPeopleTab));
        View people = fragmentView(activity, PeopleFragment.class);
        waitFor("who is going", () -> texts(people).containsAll(List.of("Joined", "Ann Lee", "Invited", "Max Ray")));

        // findViewById returns the first match, so this taps the action on the first person row.
        // The request is checked from Ann's side, in her activity feed on the server.
        tap(people.findViewById(R.id.buttonPersonAction));
        waitFor("Ann to get my friend request", () -> server.call(ann.optString("token"), "GET", "activities", null).toString().contains("Max R. sent you a friend request"));

        tap(people.findViewById(R.id.relativeLayoutContent));
        // Tapping a person opens their profile on top, and back returns to the people page.
        shownFragment(activity, ProfileFragment.class);
        activity.onBackPressed();

        tap(people.findViewById(R.id.selectFriendsButton));
        Intent adding = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateInviteActivity.class.getName(), adding.getComponent().getClassName());
        // The int extra defaults to 0 and the boolean to true when missing. So both assertions
        // also prove the extras were actually put on the intent.
        assertEquals(inviteId, adding.getIntExtra("addingPeopleToInviteId", 0));
        assertFalse(adding.getBooleanExtra("isCreatingInvite", true));
    }
}
