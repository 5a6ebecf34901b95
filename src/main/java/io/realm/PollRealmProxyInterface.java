/*
 * Declares get and set accessor pairs for a poll's fields, so that title, key, creator, creation
 * time, options, votes and timestamp are read and written only through these methods.
 */
package io.realm;

import co.pridalor.irl.models.realm.PollOption;
import co.pridalor.irl.models.realm.PollVote;
import co.pridalor.irl.models.realm.User;

import java.util.Date;

public interface PollRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$key();
    public void realmSet$key(String value);
    public User realmGet$creator();
    public void realmSet$creator(User value);
    /**
     * The creation time is typed as Date, while the separate timestamp below is kept as a String.
     */
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    /**
     * Options and votes are RealmList collections of linked PollOption and PollVote objects, and
     * their setters take a whole list at once.
     */
    public RealmList<PollOption> realmGet$pollOptions();
    public void realmSet$pollOptions(RealmList<PollOption> value);
    public RealmList<PollVote> realmGet$pollVotes();
    public void realmSet$pollVotes(RealmList<PollVote> value);
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
}
