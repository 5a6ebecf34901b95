package co.pridalor.irl.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pridalor.irl.JobTest;
import co.pridalor.irl.R;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Invite;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the tests inside an invite: Ann has invited me (Max) to "Pizza night"; the invite is
 * stored on the device as the app stores a fetched invite, and opened as the feed opens it.
 */
public abstract class InviteJobTest extends JobTest {

    protected JSONObject ann;
    protected JSONObject me;
    protected int annId;
    protected int myId;
    protected int inviteId;

    @Before
    public void inviteFromAnn() throws Exception {
        ann = signUpOnServer("+15550001111", "Ann", "Lee", "annlee");
        me = signUpOnServer("+15550002222", "Max", "Ray", "maxray");
        annId = ann.getJSONObject("user").getInt("id");
        myId = me.getJSONObject("user").getInt("id");
        signInOnDevice(me);
        inviteId = call(ann, "POST", "invite/new", params("title", "Pizza night", "date", "0000-00-00 00:00:00",
                "invited", List.of(Map.of("user_id", myId)))).getJSONObject("invite").getInt("id");
        storeInvite();
    }

    /** The invite as the server shows it to me, written to Realm as MainActivity does before opening it. */
    protected void storeInvite() throws Exception {
        JSONObject json = serverInvite(me);
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        Invite invite = Invite.createOrUpdateWithValue(realm, json);
        if (!CurrentUser.get().getInvites().contains(invite)) CurrentUser.get().getInvites().add(invite);
        RealmHelper.commitWriteTransaction(realm);
    }

    /** I say I'm going through the server, as from another device, before the invite is opened here. */
    protected void goingOnServer() throws Exception {
        call(me, "POST", "invite/attending", params("invite_id", inviteId));
        storeInvite();
    }

    protected InviteActivity openInvite(Intent intent) {
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent.putExtra("invite_id", inviteId)).setup().get();
        waitFor("the chat", () -> activity.findViewById(R.id.editTextChatInput) != null);
        return activity;
    }


    /** Taps the view a second after the last tap, as the app ignores taps closer together. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    protected JSONObject call(JSONObject account, String method, String path, Map<String, Object> params) throws Exception {
        JSONObject answer = server.call(account.getString("token"), method, path, params);
        if (answer.has("error")) throw new AssertionError(path + ": " + answer.getString("error"));
        return answer.getJSONObject("data");
    }

    /** The invite as the server shows it to the account. */
    protected JSONObject serverInvite(JSONObject account) {
        return server.call(account.optString("token"), "GET", "invite/fetch/" + inviteId, null).optJSONObject("data").optJSONObject("invite");
    }

    /** What Firebase holds at the path, read as the app reads it. */
    protected Object firebase(String path) {
        Object[] value = {null};
        boolean[] read = {false};
        FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(path, () -> read[0]);
        return value[0];
    }

    /** The texts shown under the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Waits for the activity to show a fragment of the type, and gives its view. */
    protected View shownFragment(InviteActivity activity, Class<? extends Fragment> type) {
        waitFor(type.getSimpleName(), () -> fragmentView(activity, type) != null);
        return fragmentView(activity, type);
    }

    /** The view of the activity's fragment of the given type (the last one added). */
    protected static View fragmentView(InviteActivity activity, Class<? extends Fragment> type) {
        View view = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) view = fragment.getView();
        }
        return view;
    }
}
