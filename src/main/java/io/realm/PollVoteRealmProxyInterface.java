/*
 * Declares get and set accessors for a poll vote's key, timestamp, poll key, user and chosen
 * option key.
 */
package io.realm;

import co.pridalor.irl.models.realm.User;

public interface PollVoteRealmProxyInterface {
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
    /**
     * The vote names its poll and option by key strings but holds its user as a linked User
     * object.
     */
    public String realmGet$pollKey();
    public void realmSet$pollKey(String value);
    public User realmGet$user();
    public void realmSet$user(User value);
    public String realmGet$optionKey();
    public void realmSet$optionKey(String value);
}
