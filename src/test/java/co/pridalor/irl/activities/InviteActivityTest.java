package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.PeopleFragment;
import co.pridalor.irl.models.realm.Invite;

import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Inside an invite: the live chat and people pages, joining, and sending messages. */
public class InviteActivityTest extends InviteJobTest {

    // J07
    @Test
    public void J07_liveInviteAndChatSync() throws Exception {
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);

        FirebaseDatabase.getInstance().getReferenceFromUrl(co.pridalor.irl.application.AppConstants.firebaseUrl + "chats/" + inviteId).push()
                .setValue(Map.of("user_id", id(ann), "message", "Hi Max!", "timestamp", Long.toString(System.currentTimeMillis() / 1000),
                        "primaryKey", "ann-1", "is_default", false));
        call(ann, "POST", "invite/update", params("invite_id", inviteId, "start_date", "2031-05-01 18:00:00", "end_date", "2031-05-01 18:00:00"));

        waitFor("Ann's message and the date change", () -> texts(chat).contains("Hi Max!") && texts(chat).contains("Ann L. changed the date"));
        Invite invite = Realm.getDefaultInstance().where(Invite.class).equalTo("id", inviteId).findFirst();
        assertEquals("2031-05-01 18:00:00", invite.realmGet$serverDateString());
        assertFalse(texts(chat.findViewById(R.id.linearLayoutChatPillsContainer)).contains("Soon"));
        waitFor("Ann among the people who joined", () -> texts(fragmentView(activity, PeopleFragment.class)).containsAll(List.of("Joined", "Ann Lee", "Invited", "Max Ray")));
    }

    // J37
    @Test
    public void J37_join() throws Exception {
        InviteActivity activity = openInvite(new Intent());
        TextView join = activity.findViewById(R.id.textViewJoin);
        String message = join.getText().toString();

        tap(join);

        String meAttending = "\"id\":" + id(me) + ",";
        waitFor("the server to count me in", () -> serverInvite(ann).optJSONArray("users_attending").toString().contains(meAttending));
        waitFor("the joining message", () -> texts(fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView)).contains(message));
        assertTrue(Realm.getDefaultInstance().where(Invite.class).equalTo("id", inviteId).findFirst().realmGet$isUserAttending());
    }

    // J39
    @Test
    public void J39_chatWithLinkPreview() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = "<html><head><meta property=\"og:title\" content=\"Tony's Pizza\"><meta name=\"description\" content=\"Slices till late\"></head></html>".getBytes("UTF-8");
        site.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            InviteActivity activity = openInvite(new Intent());
            View chat = fragmentView(activity, ChatFragment.class);
            EditText input = chat.findViewById(R.id.editTextChatInput);
            input.setText("   ");
            tap(chat.findViewById(R.id.relativeLayoutSend));
            String message = "Let's go here http://127.0.0.1:" + site.getAddress().getPort() + "/tonys";
            input.setText(message);
            tap(chat.findViewById(R.id.relativeLayoutSend));

            View list = chat.findViewById(R.id.recyclerView);
            waitFor("the message and its preview", () -> texts(list).containsAll(List.of(message, "Tony's Pizza", "Slices till late")));
            assertEquals("", input.getText().toString());
            assertEquals("only the message is sent", 1, ((Map<?, ?>) firebase("chats/" + inviteId)).size());
            String annBadges = "invites/" + inviteId + "/private/" + id(ann) + "/badges";
            waitFor("Ann's chat badge", () -> String.valueOf(firebase(annBadges)).equals("{chat={value=1}}"));

            tap(list.findViewById(R.id.componentChatMetaData));
            Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(message.substring(14), browser.getDataString());
        } finally {
            site.stop(0);
        }
    }
}
