/*
 * Declares accessor pairs for five emoji fields: the emoji String, tags, a description, an int
 * priority, and a list of ChatEmojiUser objects. Those objects point back only through their
 * emojiPrimaryKey String.
 */
package io.realm;

import co.pridalor.irl.models.realm.ChatEmojiUser;

public interface EmojiRealmProxyInterface {
    public String realmGet$emoji();
    public void realmSet$emoji(String value);
    public String realmGet$tags();
    public void realmSet$tags(String value);
    public String realmGet$emojiDescription();
    public void realmSet$emojiDescription(String value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
    public RealmList<ChatEmojiUser> realmGet$chatEmojiUsers();
    public void realmSet$chatEmojiUsers(RealmList<ChatEmojiUser> value);
}
