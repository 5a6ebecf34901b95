/*
 * Declares realmGet$ and realmSet$ accessor pairs for four fields: an int userId and three String
 * primary-key values, one each for a chat, an emoji and this record.
 */
package io.realm;

public interface ChatEmojiUserRealmProxyInterface {
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public String realmGet$chatPrimaryKey();
    public void realmSet$chatPrimaryKey(String value);
    public String realmGet$emojiPrimaryKey();
    public void realmSet$emojiPrimaryKey(String value);
    public String realmGet$chatEmojiUserPrimaryKey();
    public void realmSet$chatEmojiUserPrimaryKey(String value);
}
