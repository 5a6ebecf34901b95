package io.realm;

/**
 * Declares get and set accessors for a user nomination, with int ids for the nomination, nominator
 * and user, text fields for its display, two boolean state flags and an int priority.
 */
public interface UserNominationRealmProxyInterface {
    /**
     * The record's own id, nominationId, nominatorId and userId are separate int fields.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$nominationId();
    public void realmSet$nominationId(int value);
    public int realmGet$nominatorId();
    public void realmSet$nominatorId(int value);
    /**
     * Question, title, boldedString, pictureUrl, shareUrl and message are all plain String fields.
     */
    public String realmGet$question();
    public void realmSet$question(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$boldedString();
    public void realmSet$boldedString(String value);
    public String realmGet$pictureUrl();
    public void realmSet$pictureUrl(String value);
    public String realmGet$shareUrl();
    public void realmSet$shareUrl(String value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public int realmGet$userId();
    public void realmSet$userId(int value);
    /**
     * The flag accessors keep the spelling requsted, and that name is the one callers must use.
     */
    public boolean realmGet$requsted();
    public void realmSet$requsted(boolean value);
    public boolean realmGet$seen();
    public void realmSet$seen(boolean value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
}
