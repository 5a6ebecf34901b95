/*
 * Declares realmGet$ and realmSet$ accessor pairs for the 31 fields of a chat record. These cover
 * keys and timestamps, message content and type, a single User, link data, display flags and an
 * Emoji list. Object, String and list fields can hold null, whereas the int and boolean fields
 * always hold a value.
 */
package io.realm;

import co.pridalor.irl.models.realm.Emoji;
import co.pridalor.irl.models.realm.User;

import java.util.Date;

public interface ChatRealmProxyInterface {
    public String realmGet$primaryKey();
    public void realmSet$primaryKey(String value);
    public String realmGet$key();
    public void realmSet$key(String value);
    /**
     * timestamp is a String kept alongside a separate Date field, date. Nothing here links the
     * two.
     */
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public User realmGet$user();
    public void realmSet$user(User value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public String realmGet$reason();
    public void realmSet$reason(String value);
    public boolean realmGet$isNotLoaded();
    public void realmSet$isNotLoaded(boolean value);
    /**
     * One of four list fields; this one holds plain String values rather than model objects.
     */
    public RealmList<String> realmGet$boldedStrings();
    public void realmSet$boldedStrings(RealmList<String> value);
    public boolean realmGet$needsToBeDeleted();
    public void realmSet$needsToBeDeleted(boolean value);
    public RealmList<User> realmGet$inviteMetadataUsers();
    public void realmSet$inviteMetadataUsers(RealmList<User> value);
    /**
     * Users are referenced here only by Integer id, whereas user and inviteMetadataUsers hold User
     * objects.
     */
    public RealmList<Integer> realmGet$userIds();
    public void realmSet$userIds(RealmList<Integer> value);
    public boolean realmGet$isOnlyEmoji();
    public void realmSet$isOnlyEmoji(boolean value);
    public String realmGet$iconType();
    public void realmSet$iconType(String value);
    public boolean realmGet$containsLink();
    public void realmSet$containsLink(boolean value);
    /**
     * url, linkURL and og_url are three separate String fields, and nothing here ties them
     * together.
     */
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$linkTitle();
    public void realmSet$linkTitle(String value);
    public String realmGet$linkDescription();
    public void realmSet$linkDescription(String value);
    public String realmGet$linkImageURL();
    public void realmSet$linkImageURL(String value);
    public String realmGet$linkURL();
    public void realmSet$linkURL(String value);
    public int realmGet$indexOfName();
    public void realmSet$indexOfName(int value);
    public boolean realmGet$linkDataFetched();
    public void realmSet$linkDataFetched(boolean value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public String realmGet$og_title();
    public void realmSet$og_title(String value);
    public String realmGet$og_description();
    public void realmSet$og_description(String value);
    public String realmGet$og_image();
    public void realmSet$og_image(String value);
    public String realmGet$og_url();
    public void realmSet$og_url(String value);
    /**
     * Emoji objects are held directly in a list, while ChatEmojiUser records refer to chats only
     * by a String key.
     */
    public RealmList<Emoji> realmGet$emojis();
    public void realmSet$emojis(RealmList<Emoji> value);
}
