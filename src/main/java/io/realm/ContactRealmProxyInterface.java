/*
 * Declares accessor pairs for the 14 fields of a contact record: key and names, phone and its
 * type, email, a picture URL and an int defaultImage, an int userId, and friend-button texts and
 * state.
 */
package io.realm;

public interface ContactRealmProxyInterface {
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$phoneType();
    public void realmSet$phoneType(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$pictureUrl();
    public void realmSet$pictureUrl(String value);
    public int realmGet$defaultImage();
    public void realmSet$defaultImage(int value);
    /**
     * userId is a primitive int, so it cannot be null. A contact with no linked user must still
     * store some int value.
     */
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public String realmGet$suggestedReason();
    public void realmSet$suggestedReason(String value);
    /**
     * friendButtonCopy and friendButtonSuccessCopy are separate Strings, and the tapped state
     * lives in its own boolean.
     */
    public String realmGet$friendButtonCopy();
    public void realmSet$friendButtonCopy(String value);
    public boolean realmGet$wasFriendButtonTapped();
    public void realmSet$wasFriendButtonTapped(boolean value);
    public boolean realmGet$isTrueContact();
    public void realmSet$isTrueContact(boolean value);
    public String realmGet$friendButtonSuccessCopy();
    public void realmSet$friendButtonSuccessCopy(String value);
}
