/*
 * Declares matching get and set accessors for each field of a poll option, namely title, key,
 * owning poll key, user and timestamp, all typed as the model fields are.
 */
package io.realm;

import co.pridalor.irl.models.realm.User;

public interface PollOptionRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$pollKey();
    public void realmSet$pollKey(String value);
    /**
     * The user accessors pass a linked User object, not a key string.
     */
    public User realmGet$user();
    public void realmSet$user(User value);
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
}
