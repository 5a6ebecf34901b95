/*
 * Stores a poll in Realm keyed by the chat id, so each chat has at most one poll, together with
 * its title, creator, options and votes. createOrUpdateWithValue reuses the stored poll for the
 * chat, sets the title and creator and saves with insertOrUpdate. Existing options, votes,
 * createdAt and timestamp are left as they were stored.
 */
package co.pridalor.irl.models.realm;

import io.realm.PollRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

public class Poll extends RealmObject implements PollRealmProxyInterface {
    @PrimaryKey
    public String key;
    public String title;
    public User creator;
    public Date createdAt;
    public String timestamp;

    public RealmList<PollVote> pollVotes;
    public RealmList<PollOption> pollOptions;

    public Poll(){
        pollVotes = new RealmList<>();
        pollOptions = new RealmList<>();
    }

    static public Poll createOrUpdateWithValue(Realm realm, String chatId, User creator, JSONObject json){
        Poll poll = new Poll();
        try{
            poll.key = chatId;

            Poll dbPoll = realm.where(Poll.class).equalTo("key", poll.key).findFirst();
            if(dbPoll != null) poll = dbPoll;

            poll.title = json.getString("title");
            poll.creator = creator;

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Saves even when title was missing; in that case title and creator keep their earlier
        // values, since creator is assigned only after title parses.
        realm.insertOrUpdate(poll);

        return poll;
    }

    /**
     * Scans the options in order for a case-sensitive exact match; an empty option list gives
     * false.
     */
    public boolean hasOption(String title){
        for(PollOption option : pollOptions){
            if(option.title.equals(title)){
                return true;
            }
        }
        return false;
    }

    public RealmList<PollOption> getPollOptions() { return pollOptions; }
    public RealmList<PollVote> getPollVotes() { return pollVotes; }

    // Accessors of PollRealmProxyInterface

    public String realmGet$title() {
        return title;
    }

    public void realmSet$title(String value) {
        title = value;
    }

    public String realmGet$key() {
        return key;
    }

    public void realmSet$key(String value) {
        key = value;
    }

    public User realmGet$creator() {
        return creator;
    }

    public void realmSet$creator(User value) {
        creator = value;
    }

    public Date realmGet$createdAt() {
        return createdAt;
    }

    public void realmSet$createdAt(Date value) {
        createdAt = value;
    }

    public RealmList<PollOption> realmGet$pollOptions() {
        return pollOptions;
    }

    public void realmSet$pollOptions(RealmList<PollOption> value) {
        pollOptions = value;
    }

    public RealmList<PollVote> realmGet$pollVotes() {
        return pollVotes;
    }

    public void realmSet$pollVotes(RealmList<PollVote> value) {
        pollVotes = value;
    }

    public String realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(String value) {
        timestamp = value;
    }
}
