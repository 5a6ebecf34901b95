package io.realm;

import co.pridalor.irl.models.realm.User;

import java.util.Date;

/**
 * Declares get and set accessors for a user notification, covering its id, update time, type,
 * display text, image, linked user, target object reference and two boolean flags.
 */
public interface UserNotificationRealmProxyInterface {
    /**
     * The notification id is a String, unlike the int ids of the nomination accessors.
     */
    public String realmGet$notificationId();
    public void realmSet$notificationId(String value);
    /**
     * The update time is typed as Date, while timeAgo just below is a separate String.
     */
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$timeAgo();
    public void realmSet$timeAgo(String value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public String realmGet$reason();
    public void realmSet$reason(String value);
    public String realmGet$boldedString();
    public void realmSet$boldedString(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    /**
     * The user is a linked User object.
     */
    public User realmGet$user();
    public void realmSet$user(User value);
    /**
     * The target is described by a String object field paired with an int objectId.
     */
    public String realmGet$object();
    public void realmSet$object(String value);
    public int realmGet$objectId();
    public void realmSet$objectId(int value);
    public String realmGet$message();
    public void realmSet$message(String value);
    /**
     * Tapped and seen are independent boolean flags, each with its own getter and setter.
     */
    public boolean realmGet$tapped();
    public void realmSet$tapped(boolean value);
    public boolean realmGet$seen();
    public void realmSet$seen(boolean value);
}
