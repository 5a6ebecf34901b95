package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.PeopleFragment;
import co.pridalor.irl.models.realm.Invite;

import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;

import java.util.Map;

import org.junit.Test;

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
        waitFor("Ann among the people who joined", () -> texts(fragmentView(activity, PeopleFragment.class)).containsAll(java.util.List.of("Joined", "Ann Lee", "Invited", "Max Ray")));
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
}
