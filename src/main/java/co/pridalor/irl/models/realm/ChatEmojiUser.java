/*
 * ChatEmojiUser records that one user reacted to one chat with one emoji, keyed by a string that
 * joins the chat key, the user id and the emoji. Chat creates these rows and links them into each
 * Emoji's chatEmojiUsers list, then finds them by that composite key or by chatPrimaryKey.
 */
package co.pridalor.irl.models.realm;

import io.realm.ChatEmojiUserRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class ChatEmojiUser extends RealmObject implements ChatEmojiUserRealmProxyInterface {

    /**
     * Filled from primaryKey(...) in createOrUpdateWithValue, so the same user reacting to the
     * same chat with the same emoji always maps to the same row.
     */
    @PrimaryKey
    public String chatEmojiUserPrimaryKey;

    public String chatPrimaryKey;

    public String emojiPrimaryKey;

    public int userId;

    public ChatEmojiUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // **********************************************************************************************
    // primary key generator
    // **********************************************************************************************

    public static String primaryKey(Chat chat, int userId, Emoji emoji) {

        // Example: chat key "k1", user 42 and an emoji whose string is "e" give "k1:42:e"; chat
        // and emoji must be non-null.
        return chat.realmGet$primaryKey() + ":" + Integer.toString(userId) + ":" + emoji.realmGet$emoji();
    }

    // **********************************************************************************************
    // model creator
    // **********************************************************************************************

    public static ChatEmojiUser createOrUpdateWithValue(Realm realm, Chat chat, int userId, Emoji emoji) {

        // Needs an open write transaction. copyToRealmOrUpdate replaces any stored row with the
        // same key and returns the managed copy.
        ChatEmojiUser chatEmojiUserObject = new ChatEmojiUser();

        try {

            chatEmojiUserObject.realmSet$chatEmojiUserPrimaryKey(ChatEmojiUser.primaryKey(chat, userId, emoji));

            chatEmojiUserObject.realmSet$chatPrimaryKey(chat.realmGet$primaryKey());

            // Holds the emoji's own string, which is what Chat uses to query Emoji objects.
            chatEmojiUserObject.realmSet$emojiPrimaryKey(emoji.realmGet$emoji());

            chatEmojiUserObject.realmSet$userId(userId);

        } catch (Exception e) {

            String error = e.toString();
        }

        return realm.copyToRealmOrUpdate(chatEmojiUserObject);
    }

    public String realmGet$chatEmojiUserPrimaryKey() {
        return chatEmojiUserPrimaryKey;
    }

    public String realmGet$chatPrimaryKey() {
        return chatPrimaryKey;
    }

    public String realmGet$emojiPrimaryKey() {
        return emojiPrimaryKey;
    }

    public int realmGet$userId() {
        return userId;
    }

    public void realmSet$chatEmojiUserPrimaryKey(String value) {
        chatEmojiUserPrimaryKey = value;
    }

    public void realmSet$chatPrimaryKey(String value) {
        chatPrimaryKey = value;
    }

    public void realmSet$emojiPrimaryKey(String value) {
        emojiPrimaryKey = value;
    }

    public void realmSet$userId(int value) {
        userId = value;
    }
}
