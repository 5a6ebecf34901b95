/*
 * Robolectric tests of the friends jobs J62 to J65. They drive the real activities, fragments and
 * view holders against the test server through `PeopleJobTest` helpers such as `signInAsMe`,
 * `openMain`, `openProfileFound`, `tap`, `row`, `texts` and `serverData`. Most tests start from
 * the scene that `openFindFriends()` builds: Ben has sent me a friend request, Cara and Dan are
 * phone contacts (Cara is on the app, Dan is not), and Ed is on the app. Outcomes are checked both
 * on screen and in the server's replies for the other person, through `initData` and `mayKnow`.
 * `syncMyContacts`, `grantContacts` and `pullToRefresh` stand in for the phone's permission and
 * gesture steps.
 */
package co.pridalor.irl.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import co.pridalor.irl.DeviceContent;
import co.pridalor.irl.R;
import co.pridalor.irl.activities.AddFriendsActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.view_objects.ViewHolders;
import co.pridalor.irl.view_objects.adapters.AddFriendsAdapter;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FriendsJobsTest extends PeopleJobTest {

    /**
     * These accounts are set by `openFindFriends()` or by a test itself; they stay null in tests
     * that set up neither.
     */
    private JSONObject ben, cara, ed;

    // J62
    @Test
    public void J62_addFriendOrInviteContact() throws Exception {
        AddFriendsActivity findFriends = openFindFriends();
        RecyclerView list = findFriends.findViewById(R.id.recyclerView);
        // Each person's action button does something different: for Ben it accepts his request,
        // for Cara it sends a request, and for Dan, who is not on the app, it sends an SMS invite.
        tap(row(list, "Ben Ford").findViewById(R.id.buttonPersonAction));
        tap(row(list, "Cara Diaz").findViewById(R.id.buttonPersonAction));
        tap(row(list, "Dan Moss").findViewById(R.id.buttonPersonAction));
        // Dan's row is awaited last, since its label changes only after the invite has gone out.
        waitForText(row(list, "Dan Moss"), "Invited!");
        assertTrue(texts(row(list, "Ben Ford")).contains("Friends"));
        assertTrue(texts(row(list, "Cara Diaz")).contains("Requested"));
        // The server's log records the SMS, signed with my shortened name.
        assertTrue(server.log().contains("SMS to +15550000004: Mia L. invited you to irl"));
        // Each action is checked from the other side too: Ben now lists me as a friend, and Cara
        // has my request.
        assertEquals(id(me), initData(ben).optJSONArray("friends").optJSONObject(0).optInt("id"));
        assertEquals(id(me), initData(cara).optJSONArray("friend_requests_received").optJSONObject(0).optInt("id"));

        // Ed is not in the list, so his profile is reached through search, and the action button
        // on that profile sends him the request.
        ProfileFragment profile = openProfileFound(findFriends, "ed", "Ed Park");
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutProfileActionButton));
        waitFor("request sent", () -> initData(ed).optJSONArray("friend_requests_received").length() == 1);
    }

    // J62: a refusal by the server is shown and changes nothing
    @Test
    public void J62_addFriendRefusedByServer() throws Exception {
        signInAsMe();
        ed = signUpOnServer("+15550000005", "Ed", "Park", "ed");
        ProfileFragment profile = openProfileFound(openFindFriends(openMain()), "ed", "Ed Park");
        // Ed deletes his account after his profile is on screen, so the server refuses the request
        // that follows.
        serverData(ed, "POST", "user/delete-account");
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutProfileActionButton));
        waitFor("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's message, and the button keeps its "Add friend" label.
        assertEquals("This account was deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(profile.recyclerView).contains("Add friend"));
    }

    // J63
    @Test
    public void J63_dismissFriendSuggestions() throws Exception {
        signInAsMe();
        cara = signUpOnServer("+15550000003", "Cara", "Diaz", "cara");
        // Cara is on the app and Dan is not, so the carousel holds both kinds of card.
        DeviceContent.contacts("Cara Diaz", "+15550000003", "Dan Moss", "+15550000004");
        syncMyContacts();
        MainActivity main = openMain();
        waitFor("suggestions", () -> main.findViewById(R.id.textViewFriendSuggestionTitle) != null);
        // The carousel is the RecyclerView found under the parent of the suggestions title.
        RecyclerView carousel = ((View) main.findViewById(R.id.textViewFriendSuggestionTitle).getParent()).findViewById(R.id.recyclerView);
        waitForText(carousel, "@cara");
        int cards = carousel.getAdapter().getItemCount();
        View close = row(carousel, "@cara").findViewById(R.id.relativeLayoutClose);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        close.performClick();
        // The shown rows lose the card at once, as the list is told
        assertEquals(cards - 1, carousel.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(carousel).contains("@cara"));
        // The dismissal reaches the server too, which stops suggesting Cara.
        assertEquals(0, mayKnow().length());
        tap(row(carousel, "Dan Moss").findViewById(R.id.relativeLayoutClose));
        assertFalse(texts(carousel).contains("Dan Moss"));
        // After both dismissals one item is left in the adapter.
        assertEquals(1, carousel.getAdapter().getItemCount());
    }

    // J62, J63: a contact card drawn again shows its own reason (none) and, once added, can't add again
    @Test
    public void J62_contactRowDrawnAgain() throws Exception {
        signInAsMe();
        // A bare activity is enough to inflate the carousel cell outside any list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewHolders.Person card = new ViewHolders.Person(activity.getLayoutInflater().inflate(R.layout.cell_friend_carousel, null));
        // Dan has a reason and has not been added; Eve has no reason and has already been added.
        Contact dan = new Contact(), eve = new Contact();
        dan.realmSet$firstName("Dan");
        dan.realmSet$suggestedReason("Your classmate");
        eve.realmSet$firstName("Eve");
        eve.realmSet$wasFriendButtonTapped(true);
        // Binding Eve into the holder that showed Dan is how a recycled card is drawn.
        card.setContactWithReasonAndAction(activity, dan);
        card.setContactWithReasonAndAction(activity, eve);
        // Dan's reason must not stay on Eve's card, which has none.
        assertEquals("", card.textViewUsername.getText().toString());
        // Since Eve was already added, a tap leaves the add animation hidden.
        card.buttonPersonAction.performClick();
        assertEquals(View.GONE, card.lottieAnimationViewAdd.getVisibility());
    }

    // J64, with a blank search that asks the server nothing
    @Test
    public void J64_findFriends() throws Exception {
        AddFriendsActivity findFriends = openFindFriends();
        RecyclerView list = findFriends.findViewById(R.id.recyclerView);
        // The list shows section titles together with each row's button label: Accept for a
        // request, Add for a contact on the app, and "Invite to IRL" for one who is not.
        assertTrue(texts(list).containsAll(List.of("Friend Requests", "Ben Ford", "Accept", "People You May Know", "Cara Diaz",
                "In your contacts", "Add", "Contacts", "Dan Moss", "Invite to IRL")));
        SearchView search = findFriends.findViewById(R.id.searchView);
        // A query made only of spaces, with the looper run on for a second, leaves the sections in
        // place and raises no error toast.
        search.setQuery("   ", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(list).contains("Friend Requests"));
        assertNull(ShadowToast.getTextOfLatestToast());
        ProfileFragment profile = openProfileFound(findFriends, "ed", "Ed Park");
        assertTrue(texts(profile.recyclerView).contains("Add friend"));
        // The back arrow removes the profile fragment, and the activity's own back button then
        // finishes the activity.
        tap(profile.recyclerView.findViewById(R.id.imageViewBackArrow));
        assertFalse(profile.isAdded());
        tap(findFriends.findViewById(R.id.componentBackButton));
        assertTrue(findFriends.isFinishing());
    }

    // J64: closing the search after one brings back the list as it was
    @Test
    public void J64_searchThenClose() throws Exception {
        AddFriendsActivity findFriends = openFindFriends();
        RecyclerView list = findFriends.findViewById(R.id.recyclerView);
        // The row count before the search is what `closePressed` must bring back.
        int rows = list.getAdapter().getItemCount();
        findFriends.<SearchView>findViewById(R.id.searchView).setQuery("ed", false);
        waitForText(list, "Ed Park");
        ((AddFriendsAdapter) list.getAdapter()).closePressed();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    // J65
    @Test
    public void J65_syncPhoneContacts() throws Exception {
        signInAsMe();
        signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        // The two numbers are written in different formats, and one name is in lower case; both
        // must still be stored as true contacts.
        DeviceContent.contacts("Ben Ford", "+1 555 000 0002", "dan moss", "(555) 000-0004");
        MainActivity main = openMain();
        CurrentUserProfileFragment profile = openMyProfile(main, "Mia Lane");
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutFriends));
        // The sync row asks for the contacts permission; `grantContacts` then answers that
        // request.
        tap(profile.recyclerView.findViewById(R.id.BaseButtonSyncContacts));
        grantContacts(main);
        assertEquals(2, Realm.getDefaultInstance().where(Contact.class).equalTo("isTrueContact", true).findAll().size());
        // After the upload the server suggests Ben, who is in the contacts and on the app.
        waitFor("contacts on the server", () -> mayKnow().length() == 1);
        // A refresh pulls the new sections, and Dan now appears under Contacts while the sync row
        // goes away.
        pullToRefresh(profile.rootView.findViewById(R.id.swipeRefresh));
        waitForText(profile.recyclerView, "Dan Moss");
        assertTrue(texts(profile.recyclerView).containsAll(List.of("People You May Know", "In your contacts", "Contacts")));
        assertFalse(texts(profile.recyclerView).contains("Sync contacts"));
    }

    // J65: asked from the sync row of a profile shown in find friends
    @Test
    public void J65_syncContactsFromAProfileInFindFriends() throws Exception {
        signInAsMe();
        signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        DeviceContent.contacts("Ben Ford", "+15550000002");
        AddFriendsActivity findFriends = openFindFriends(openMain());
        ProfileFragment profile = openProfileFound(findFriends, "ben", "Ben Ford");
        tap(profile.recyclerView.findViewById(R.id.relativeLayoutFriends));
        tap(profile.recyclerView.findViewById(R.id.BaseButtonSyncContacts));
        grantContacts(findFriends);
        // The contact for Ben's number takes its first name from the phone's address book.
        assertEquals("Ben", Realm.getDefaultInstance().where(Contact.class).equalTo("phone", "+15550000002").findFirst().realmGet$firstName());
        waitFor("contacts on the server", () -> mayKnow().length() == 1);
    }

    /**
     * Find friends opened from my profile: Ben asked to be my friend, Cara and Dan (not on the app)
     * are in my phone's contacts, Ed is on the app.
     */
    private AddFriendsActivity openFindFriends() throws Exception {
        signInAsMe();
        ben = signUpOnServer("+15550000002", "Ben", "Ford", "ben");
        cara = signUpOnServer("+15550000003", "Cara", "Diaz", "cara");
        ed = signUpOnServer("+15550000005", "Ed", "Park", "ed");
        // Ben sends me a request, which fills the Friend Requests section.
        serverData(ben, "POST", "user/add-friend", "user_id", id(me));
        DeviceContent.contacts("Cara Diaz", "+15550000003", "Dan Moss", "+15550000004");
        // The contacts reach the server before the screen opens, so the suggestions are already
        // there.
        syncMyContacts();
        AddFriendsActivity findFriends = openFindFriends(openMain());
        // The list is ready once its first section title is drawn.
        waitForText(findFriends.findViewById(R.id.recyclerView), "Friend Requests");
        return findFriends;
    }

    /** Contacts synced as after sign-in with the permission already granted, once the server has them. */
    private void syncMyContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // This starts the same sync that runs after sign-in, with the permission already in place.
        ContactBookParser.syncContactsInPhone(RuntimeEnvironment.getApplication(), true);
        waitFor("contacts on the server", () -> mayKnow().length() > 0);
    }

    /**
     * Reads an account's init-data reply, so friends and received requests can be checked from
     * that person's side.
     */
    private JSONObject initData(JSONObject account) {
        return serverData(account, "GET", "user/init-data/1");
    }

    /** Android's answer to the contacts request the activity made last: granted. */
    private void grantContacts(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity is expected to ask with request code 13, and the same code is handed back
        // in the result.
        assertEquals(13, request.requestCode);
        // The permission is granted before the result is delivered, so any check the activity
        // makes then finds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(13, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** The people the server suggests to me. */
    private JSONArray mayKnow() {
        // The `opt` calls return null when a key is missing, so this throws a NullPointerException
        // if the reply has no such section.
        return serverData(me, "GET", "user/profile").optJSONObject("friend_suggestion_sections")
                .optJSONObject("People You May Know").optJSONArray("users");
    }

    private static void pullToRefresh(View swipeRefresh) throws Exception {
        // The listener is read from SwipeRefreshLayout's private `mListener` field and called
        // directly, which stands in for a swipe; `setAccessible` is needed because the field is
        // private.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
    }
}
