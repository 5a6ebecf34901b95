/*
 * Tests the chat's tools on the invite screen: sending GIFs and photos, reacting with emoji,
 * viewing who reacted, and saving a picture full screen. Each test opens the invite, starts a tool
 * from the chat, and checks the result in the Firebase chat data, the chat list or a toast,
 * polling with waitFor where the outcome is asynchronous. The private recreated helper rebuilds
 * the tool fragment shown on top from its class name and arguments alone. The emoji screens are
 * checked that way as well as normally. Users, server, Firebase and the view helpers come from the
 * InviteJobTest base.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import co.pridalor.irl.DeviceContent;
import co.pridalor.irl.R;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.fragments.ImageViewDetailsFragment;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.tools.AddEmojiFragment;
import co.pridalor.irl.fragments.invite.tools.AddGiphyFragment;
import co.pridalor.irl.fragments.invite.tools.ViewEmojiReactionsFragment;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.view_objects.BaseSearchView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The chat's tools: GIFs, photos, emoji reactions and the picture viewer. */
public class InviteChatToolsTest extends InviteJobTest {

    // J41
    @Test
    public void J41_sendAGif() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);

        tap(chat.findViewById(R.id.relativeLayoutGiphy));
        View giphy = shownFragment(activity, AddGiphyFragment.class);
        ((BaseSearchView) giphy.findViewById(R.id.searchView)).setQuery("pizza", false);
        RecyclerView results = giphy.findViewById(R.id.recyclerView);
        waitFor("the one pizza GIF", () -> results.getChildCount() == 1);
        // Tapping the GIF selects it, and the send button then posts it.
        tap(results.getChildAt(0).findViewById(R.id.imageView));
        tap(giphy.findViewById(R.id.buttonSend));

        String gif = server.url() + "files/gif-pizza.gif";
        // The Firebase node is turned into a string, so the picture URL can be matched as the
        // picture= part of the map's text.
        waitFor("the GIF in the chat", () -> String.valueOf(firebase("chats/" + inviteId)).contains("picture=" + gif));
        View list = chat.findViewById(R.id.recyclerView);
        waitFor("the GIF bubble", () -> list.findViewById(R.id.imageViewChat) != null && list.findViewById(R.id.imageViewChat).getVisibility() == View.VISIBLE);
        // After sending, the GIF picker must have closed.
        assertEquals(null, fragmentView(activity, AddGiphyFragment.class));
    }

    // J42
    @Test
    public void J42_sendAPhoto() throws Exception {
        goingOnServer();
        // The storage permissions are granted up front, so the picker opens without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 by 30 PNG written to the cache stands as the photo in the device library.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);

        tap(chat.findViewById(R.id.relativeLayoutPicture));
        waitFor("the library", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Picking is an activity started for a result, and its reply is handed back through
        // receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DeviceContent.photo(photo)));
        // The pick result starts a crop screen. It is built separately, its choose button is
        // clicked, and then an OK with no data is delivered back to the invite.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get().findViewById(R.id.baseTextViewCropImageChoose).performClick();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The uploaded picture URL starts with chat- followed by the invite id, under the server's
        // files path.
        String pictures = server.url() + "files/chat-" + inviteId;
        waitFor("the photo in the chat", () -> String.valueOf(firebase("chats/" + inviteId)).contains("picture=" + pictures));
        // The regex keeps what follows picture= up to the next comma or closing brace. That is the
        // URL inside the map's string form.
        String sent = String.valueOf(firebase("chats/" + inviteId)).replaceAll(".*picture=([^,}]*).*", "$1");
        // Every member loads the picture from the server.
        assertTrue(new URL(sent).openStream().readAllBytes().length > 0);
        String annBadges = "invites/" + inviteId + "/private/" + annId + "/badges";
        waitFor("Ann's chat badge", () -> String.valueOf(firebase(annBadges)).equals("{chat={value=1}}"));
    }

    // J43, J44
    @Test
    public void J43_J44_reactWithAnEmojiAndSeeWhoReacted() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View list = fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView);
        String chats = AppConstants.firebaseUrl + "chats/" + inviteId;
        // A fixed key, instead of push(), lets the emoji paths below be built by hand.
        FirebaseDatabase.getInstance().getReferenceFromUrl(chats).child("-Kann").setValue(Map.of("user_id", annId, "message", "Pizza at 8?",
                "timestamp", Long.toString(System.currentTimeMillis() / 1000), "primaryKey", "ann-1", "is_default", false));
        waitFor("Ann's message", () -> texts(list).contains("Pizza at 8?"));

        // Tapping a message opens the emoji picker over the chat.
        tap(list.findViewById(R.id.relativeLayoutContainer));
        View emojis = shownFragment(activity, AddEmojiFragment.class);
        ((BaseSearchView) emojis.findViewById(R.id.searchView)).setQuery("food", false);
        RecyclerView found = emojis.findViewById(R.id.recyclerView);
        // The result list must hold exactly one emoji after the food search, so that the first
        // child can be tapped.
        waitFor("the pizza", () -> texts(found).equals(List.of("🍕")));
        tap(found.getChildAt(0).findViewById(R.id.textViewEmoji));

        waitFor("my reaction", () -> texts(list).containsAll(List.of("🍕", "1")));
        // A reaction is stored as true under the emoji, keyed by the user id with a dash on each
        // side.
        assertEquals(true, firebase("chats/" + inviteId + "/-Kann/emojis/🍕/-" + myId + "-"));
        FirebaseDatabase.getInstance().getReferenceFromUrl(chats).child("-Kann/emojis/🍕/-" + annId + "-").setValue(true);
        // Ann's reaction, written straight to Firebase, must raise the count shown on the message
        // to 2.
        waitFor("Ann's reaction too", () -> texts(list).containsAll(List.of("🍕", "2")));

        // A long press on the reaction row opens the list of who reacted, headed by the emoji and
        // its count.
        list.findViewById(R.id.linearLayoutContainer).performLongClick();
        waitFor("who reacted", () -> fragmentView(activity, ViewEmojiReactionsFragment.class) != null
                && texts(fragmentView(activity, ViewEmojiReactionsFragment.class)).containsAll(List.of("🍕 2", "Ann Lee", "Max Ray")));
        activity.onBackPressed();

        // Tapping Max's own reaction again takes it back. The count falls to 1 and his Firebase
        // key is removed.
        tap(list.findViewById(R.id.linearLayoutContainer));
        waitFor("my reaction taken back", () -> texts(list).containsAll(List.of("🍕", "1")));
        assertEquals(null, firebase("chats/" + inviteId + "/-Kann/emojis/🍕/-" + myId + "-"));
    }

    // J43, J44: the emoji screens as the system makes them again, from their class and arguments
    @Test
    public void J43_J44_emojiScreensRecreated() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View list = fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView);
        FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + "chats/" + inviteId).child("-Kann").setValue(Map.of("user_id", annId,
                "message", "Pizza at 8?", "timestamp", Long.toString(System.currentTimeMillis() / 1000), "primaryKey", "ann-1", "is_default", false));
        waitFor("Ann's message", () -> texts(list).contains("Pizza at 8?"));

        tap(list.findViewById(R.id.relativeLayoutContainer));
        shownFragment(activity, AddEmojiFragment.class);
        // The picker shown above is replaced by a copy built only from its class and arguments.
        // The reaction must still reach the right message through that copy.
        View emojis = recreated(activity);
        ((BaseSearchView) emojis.findViewById(R.id.searchView)).setQuery("food", false);
        RecyclerView found = emojis.findViewById(R.id.recyclerView);
        waitFor("the pizza", () -> texts(found).equals(List.of("🍕")));
        tap(found.getChildAt(0).findViewById(R.id.textViewEmoji));
        waitFor("my reaction", () -> texts(list).containsAll(List.of("🍕", "1")));

        list.findViewById(R.id.linearLayoutContainer).performLongClick();
        shownFragment(activity, ViewEmojiReactionsFragment.class);
        View reactions = recreated(activity);
        waitFor("who reacted", () -> texts(reactions).containsAll(List.of("🍕 1", "Max Ray")));
    }

    /** Makes the tool shown on top again from its class and arguments, as the system does, and shows it over it. */
    private static View recreated(InviteActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_sub_activity);
        Fragment again = Fragment.instantiate(activity, shown.getClass().getName(), shown.getArguments());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_sub_activity, again).commitNow();
        return again.getView();
    }

    // J44
    @Test
    public void J44_whoReactedIsListedUnderEachEmojiForThisChatOnly() throws Exception {
        // Bob and Cat exist only on the server, so their names have to be fetched before the
        // reactions list can show them.
        int bob = signUpOnServer("+15550003333", "Bob", "Day", "bobday").getJSONObject("user").getInt("id");
        int cat = signUpOnServer("+15550004444", "Cat", "Poe", "catpoe").getJSONObject("user").getInt("id");
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View list = fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView);
        DatabaseReference chats = FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + "chats/" + inviteId);
        long now = System.currentTimeMillis() / 1000;
        // Bob and Cat are not on this device yet; I reacted with the same 👍 to Ann's other message.
        chats.child("-Kann").setValue(Map.of("user_id", annId, "message", "Pizza at 8?", "timestamp", Long.toString(now - 60), "primaryKey", "ann-1",
                "is_default", false, "emojis", Map.of("🍕", Map.of("-" + bob + "-", true), "👍", Map.of("-" + cat + "-", true))));
        chats.child("-Kann2").setValue(Map.of("user_id", annId, "message", "Or 9?", "timestamp", Long.toString(now), "primaryKey", "ann-2",
                "is_default", false, "emojis", Map.of("👍", Map.of("-" + myId + "-", true))));
        Realm realm = Realm.getDefaultInstance();
        // The Realm check makes sure the second message, with Max's reaction, has synced too. That
        // way its reaction could leak into the first one's list if counts were mixed up.
        waitFor("both messages", () -> texts(list).contains("Pizza at 8?") && realm.where(Chat.class).equalTo("primaryKey", "ann-2").count() == 1);
        realm.close();

        // findViewById returns the first reaction row in the list. Its expected names show it
        // belongs to the earlier message, Pizza at 8.
        list.findViewById(R.id.linearLayoutContainer).performLongClick();
        waitFor("who reacted", () -> fragmentView(activity, ViewEmojiReactionsFragment.class) != null
                && texts(fragmentView(activity, ViewEmojiReactionsFragment.class)).containsAll(List.of("Bob Day", "Cat Poe")));
        List<String> shown = texts(fragmentView(activity, ViewEmojiReactionsFragment.class));
        // Each reactor's name must come right after its emoji heading. The whole list is passed as
        // the failure message.
        assertEquals(shown.toString(), "Bob Day", shown.get(shown.indexOf("🍕 1") + 1));
        assertEquals(shown.toString(), "Cat Poe", shown.get(shown.indexOf("👍 1") + 1));
        assertFalse(shown.toString(), shown.contains("Max Ray"));
    }

    // J46
    @Test
    public void J46_viewAPictureFullScreenAndSaveIt() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View list = fragmentView(activity, ChatFragment.class).findViewById(R.id.recyclerView);
        // A picture message with empty text is drawn as an image bubble.
        FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + "chats/" + inviteId).push().setValue(Map.of("user_id", annId,
                "message", "", "picture", server.url() + "files/avatar.png", "timestamp", Long.toString(System.currentTimeMillis() / 1000),
                "primaryKey", "ann-1", "is_default", false));
        waitFor("Ann's picture", () -> list.findViewById(R.id.imageViewChat) != null && list.findViewById(R.id.imageViewChat).getVisibility() == View.VISIBLE);

        tap(list.findViewById(R.id.imageViewChat));
        tap(shownFragment(activity, ImageViewDetailsFragment.class).findViewById(R.id.settings));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Save Photo", menu.getMenu().getItem(0).getTitle().toString());
        // The menu item is clicked through the popup's own listener. The first click only asks for
        // the storage permission.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));

        // Saving needs the storage permission first; once granted, the picture goes to the device's photo library.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same item is clicked again to actually save the
        // picture.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitFor("the saved toast", () -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
    }
}
