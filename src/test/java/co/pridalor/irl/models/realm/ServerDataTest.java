/*
 * Exercises the models' parsers against replies from the test server that `JobTest` provides, and
 * against hand-built JSON and maps. Each parse runs inside a write transaction on the default
 * Realm, opened with `RealmHelper.beginWriteTransactionIfNeeded` and committed before the
 * assertions read the stored rows back. The tests then query those rows the way the feed, profile
 * and invite jobs do. Accounts come from `signUpOnServer`, and `signInOnDevice` makes one of them
 * the current user, so `CurrentUser.get()` has a row to attach invites to. `storeHomeInvites`
 * repeats the home feed's storing loop, and `names` flattens mixed suggestion rows to text.
 */
package co.pridalor.irl.models.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import co.pridalor.irl.JobTest;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.modules.IrlApiDataSync;
import co.pridalor.irl.network.FirebaseApi;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

/** The server's payloads through the models' parsers into Realm, and the queries the feed, profile and invite jobs make. */
public class ServerDataTest extends JobTest {

    @Test
    public void invitePayloadIsStoredOnceAndQueriedAsTheJobsDo() throws Exception {
        JSONObject ann = signUpOnServer("+15551230001", "Ann", "Lee", "ann");
        JSONObject bob = signUpOnServer("+15551230002", "Bob", "Ray", "bob");
        signInOnDevice(ann);
        int bobId = bob.getJSONObject("user").getInt("id");
        // Bob creates an invite with Ann on its invited list; the chained calls pull the new
        // invite's id out of the reply's `data.invite` object.
        int inviteId = server.call(bob.getString("token"), "POST", "invite/new", params("title", "Tacos", "date", DateHelper.SOON_DB_DATE,
                "invited", List.of(params("user_id", ann.getJSONObject("user").getInt("id"))))).getJSONObject("data").getJSONObject("invite").getInt("id");

        // The same invite is fetched and stored twice, once before and once after Bob renames it,
        // to show that a second parse updates the existing row rather than adding one.
        Invite first = storeHomeInvites(ann).get(0);
        server.call(bob.getString("token"), "POST", "invite/update", params("invite_id", inviteId, "title", "Tacos tonight"));
        Invite second = storeHomeInvites(ann).get(0);

        Realm realm = Realm.getDefaultInstance();
        // Parsing the same id again is expected to hand back the very object stored the first
        // time, and the row count of one confirms no duplicate was written.
        assertSame(first, second);
        assertEquals(1, realm.where(Invite.class).count());
        assertEquals("Tacos tonight", realm.where(Invite.class).equalTo("id", inviteId).findFirst().getTitle());
        // The stored invite is expected to match a null `date` with `isNewInvite` set, so exactly
        // one row answers this query.
        assertEquals(1, realm.where(Invite.class).isNull("date").equalTo("isNewInvite", true).count());
        // Users are keyed by a long id here, so the int from the JSON is widened before the
        // lookup.
        User creator = realm.where(User.class).equalTo("id", (long) bobId).findFirst();
        // The invite's creator comes first among the attending users, and it is the same User row
        // that the user query returns.
        assertSame(creator, second.getUsersAttending().get(0));
        // `storeHomeInvites` added each parsed invite to the current user's list, and this asserts
        // that the link survived the second parse.
        assertTrue(CurrentUser.get().realmGet$invites().contains(second));
    }

    @Test
    public void friendSuggestionsJoinServerPeopleWithTheAddressBook() throws Exception {
        JSONObject ann = signUpOnServer("+15551230001", "Ann", "Lee", "ann");
        JSONObject bob = signUpOnServer("+15551230002", "Bob", "Ray", "bob");
        signInOnDevice(ann);
        // Bob sends Ann a friend request, so Ann's profile reply carries a Friend Requests
        // section.
        server.call(bob.getString("token"), "POST", "user/add-friend", params("user_id", ann.getJSONObject("user").getInt("id")));
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        // This contact exists only on the device; `isTrueContact` is given as the string "true",
        // the form the parser is expected to read.
        Contact.createOrUpdateWithValue(realm, new JSONObject().put("phone", "+15551239999").put("first", "Dee").put("last", "May").put("isTrueContact", "true"));
        RealmHelper.commitWriteTransaction(realm);

        JSONObject profile = server.call(ann.getString("token"), "GET", "user/profile/", null).getJSONObject("data");
        // The result mixes section titles, which are plain strings, with User and Contact rows;
        // `names` turns both kinds into text so the order can be compared.
        ArrayList<Object> rows = IrlApiDataSync.getAddFriendsArrayFromData(profile, false);

        assertEquals(List.of("Friend Requests", "Bob", "Contacts", "Dee"), names(rows));
        // The Bob row is the stored Realm User itself, so the list shares state with the database
        // rather than holding a copy.
        assertSame(realm.where(User.class).equalTo("id", bob.getJSONObject("user").getInt("id")).findFirst(), rows.get(1));
    }

    @Test
    public void inviteMissingARequiredKeyKeepsWhatWasParsed() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        // The JSON has no pivot object, so the parse stops partway through.
        Invite.createOrUpdateWithValue(realm, new JSONObject().put("id", 7).put("recurring_type", 0)
                .put("start_date", DateHelper.SOON_DB_DATE).put("date", DateHelper.SOON_DB_DATE).put("title", "No pivot"));
        RealmHelper.commitWriteTransaction(realm);

        Invite stored = realm.where(Invite.class).equalTo("id", 7).findFirst();
        // The end-date string, which is set from `date` before the missing key is reached, is
        // kept, while the title, which is read after it, stays null.
        assertEquals(DateHelper.SOON_DB_DATE, stored.realmGet$serverEndDateString());
        assertNull(stored.getTitle());
    }

    @Test
    public void refreshAndCleanupKeepWhatTheyShould() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        JSONObject pizza = new JSONObject().put("emoji", "🍕").put("description", "pizza").put("tags", new JSONArray());
        // A pizza emoji is stored, a reaction is attached to it, and then the same JSON is parsed
        // again.
        Emoji emoji = Emoji.createOrUpdateWithValue(realm, pizza, 0);
        ChatEmojiUser reaction = new ChatEmojiUser();
        reaction.chatEmojiUserPrimaryKey = "chat:1:🍕";
        emoji.chatEmojiUsers.add(reaction);
        // The second parse of the same emoji must keep the reactions already attached to it; the
        // size of one is checked after the commit.
        Emoji.createOrUpdateWithValue(realm, pizza, 0);
        // A notification carrying every field the parser reads, so that `reason` and `seen` can be
        // checked afterwards.
        UserNotification.createOrUpdateWithValue(realm, new JSONObject().put("id", "n1").put("object_id", 5).put("updated_at", "2030-05-01 10:00:00")
                .put("bolded_string", "Bob").put("message", "joined").put("object", "invite").put("type", "invite").put("reason", "joined")
                .put("seen", true).put("tapped", false).put("time_ago", "now"));
        // Two nominations are stored, with pivot ids 11 and 12, for users 1 and 2.
        for (int i = 1; i <= 2; i++) {
            UserNomination.createOrUpdateWithValue(realm, new JSONObject().put("pivot", new JSONObject().put("id", 10 + i).put("nominator_id", 3)
                    .put("nomination_id", 4).put("user_id", i).put("seen", false).put("requested", false).put("message", "").put("bolded_string", "")));
        }
        // An unmanaged CurrentUser with id 1 is enough for the cleanup, which is expected to keep
        // only the nominations whose `userId` matches it and to drop user 2's.
        CurrentUser me = new CurrentUser();
        me.id = 1;
        UserNomination.deleteUnneededData(realm, me);
        RealmHelper.commitWriteTransaction(realm);

        assertEquals(1, realm.where(Emoji.class).findFirst().chatEmojiUsers.size());
        UserNotification notification = realm.where(UserNotification.class).findFirst();
        assertEquals("joined", notification.realmGet$reason());
        assertTrue(notification.realmGet$seen());
        assertEquals(1, realm.where(UserNomination.class).equalTo("userId", 1).count());
    }

    @Test
    public void metadataCountsAndFeedDatesReadRight() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        Map<String, Object> joined = Map.of("message", "joined", "timestamp", "1", "user_ids", new ArrayList<>(List.of(901L, 902L)));
        // The map is passed as a `HashMap` copy, since `Map.of` returns an immutable map; the two
        // ids in `user_ids` are expected to turn the message into "2 users joined".
        Chat chat = Chat.createOrUpdateWithValue(realm, new HashMap<>(joined), "k", "p", null, null, Chat.TYPE.INVITE_METADATA, null);
        RealmHelper.commitWriteTransaction(realm);
        assertEquals("2 users joined", chat.realmGet$message());

        // A day before the device's clock, which DateUtils reads.
        Date yesterday = new Date(ShadowSystem.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        SuggestedInvite brunch = new SuggestedInvite();
        brunch.realmSet$date(yesterday);
        // Both the date and its database string are set to the same moment, one day before the
        // shadowed clock, which `getDateStringForFeed` is expected to render as "Yesterday".
        brunch.realmSet$serverDateString(DateHelper.DB_DATE_FORMAT().format(yesterday));
        assertEquals("Yesterday", brunch.getDateStringForFeed());
    }

    @Test
    public void randomGradientClosesItsRealm() {
        // Realm counts `getDefaultInstance` calls on each thread; if `randomGradientId` had left
        // its instance open, one `close` here would not close it, and the query below would not
        // throw.
        Gradient.randomGradientId();
        Realm realm = Realm.getDefaultInstance();
        realm.close();
        assertThrows(IllegalStateException.class, () -> realm.where(Gradient.class));
    }

    @Test
    public void friendSuggestionsKeepTheSectionsReadBeforeOneThatFailsToParse() throws Exception {
        JSONObject ann = signUpOnServer("+15551230001", "Ann", "Lee", "ann");
        JSONObject bob = signUpOnServer("+15551230002", "Bob", "Ray", "bob");
        signInOnDevice(ann);
        server.call(bob.getString("token"), "POST", "user/add-friend", params("user_id", ann.getJSONObject("user").getInt("id")));
        JSONObject profile = server.call(ann.getString("token"), "GET", "user/profile/", null).getJSONObject("data");
        // An entry without signed_up can't be read.
        profile.getJSONObject("friend_suggestion_sections").getJSONObject("People You May Know").getJSONArray("users")
                .put(new JSONObject().put("phone", "+15551239999").put("first", "Dee"));

        // The rows stop before the failing section: Friend Requests and Bob are kept, and no
        // People You May Know title is added.
        assertEquals(List.of("Friend Requests", "Bob"), names(IrlApiDataSync.getAddFriendsArrayFromData(profile, false)));
        // A reply without the sections gives an empty list and leaves no write transaction open.
        assertEquals(List.of(), IrlApiDataSync.getAddFriendsArrayFromData(new JSONObject(), false));
        assertFalse(Realm.getDefaultInstance().isInTransaction());
    }

    @Test
    public void userLookupsEndWhenFirebaseHasNoUserToStore() throws Exception {
        // A thread-safe list is used because `waitFor` polls it while the lookup callbacks add to
        // it.
        FirebaseApi api = new FirebaseApi(null);
        List<Object> found = new CopyOnWriteArrayList<>();
        DatabaseReference users = FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + "users");
        // 41 has no node yet, and 42's node lacks signed_up, so it can't be stored.
        users.child("42").setValue(Map.of("id", 42, "first", "Cat"));

        // Both lookups are expected to call back with null: 41 has no node yet, and 42's node
        // can't be stored.
        api.getUserOrContact(41, found::add);
        api.getUserOrContact(42, found::add);
        waitFor("both lookups to end", () -> found.size() == 2);
        assertEquals(Arrays.asList(null, null), found);

        // Once 41's node has `signed_up`, the same lookup returns a stored User with that id.
        users.child("41").setValue(Map.of("id", 41, "first", "Dan", "signed_up", true));
        api.getUserOrContact(41, found::add);
        waitFor("Dan", () -> found.size() == 3);
        assertEquals(41, ((User) found.get(2)).realmGet$id());
    }

    /** Stores the invites of the user's home feed as HomeFragment does. */
    private List<Invite> storeHomeInvites(JSONObject account) throws Exception {
        JSONArray invites = server.call(account.getString("token"), "GET", "user/home", null).getJSONObject("data").getJSONArray("invites");
        Realm realm = Realm.getDefaultInstance();
        List<Invite> stored = new ArrayList<>();
        // All of the feed's invites are stored in one transaction.
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        for (int i = 0; i < invites.length(); i++) {
            Invite invite = Invite.createOrUpdateWithValue(realm, invites.getJSONObject(i));
            // Each invite is also linked to the current user's invite list, which the first test
            // checks.
            CurrentUser.get().realmGet$invites().add(invite);
            stored.add(invite);
        }
        RealmHelper.commitWriteTransaction(realm);
        return stored;
    }

    /**
     * Maps each row to its display text: a User's first name, a Contact's `firstName`, or, for a
     * section title, the string itself.
     */
    private static List<String> names(List<Object> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            names.add(row instanceof User ? ((User) row).realmGet$firstName() : row instanceof Contact ? ((Contact) row).firstName : row.toString());
        }
        return names;
    }
}
