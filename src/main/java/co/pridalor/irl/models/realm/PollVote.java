/*
 * Stores one user's vote on one poll option as a Realm row, built or refreshed from a JSON object.
 * createOrUpdateWithValue derives the key from the option, poll and user, reuses any stored row
 * with that key, copies the links and timestamp and saves it with insertOrUpdate.
 * PollOption.getVoters later finds these rows by optionKey through the poll's vote list.
 */
package co.pridalor.irl.models.realm;

import co.pridalor.irl.helpers.Helper;

import io.realm.PollVoteRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PollVote extends RealmObject implements PollVoteRealmProxyInterface {
    @PrimaryKey
    public String key;
    public String optionKey;
    public String pollKey;
    public User user;
    public String timestamp;

    static public PollVote createOrUpdateWithValue(Realm realm, String pollKey, String optionKey, User user, JSONObject value) {
        PollVote pollVote = new PollVote();
        try {
            // The key joins optionKey, pollKey and the user id with no separator, e.g. "opt" +
            // "poll" + 7 gives "optpoll7", so the same user voting on the same option again maps
            // to the same row.
            pollVote.realmSet$key(optionKey + pollKey + Integer.toString(user.realmGet$id()));
            PollVote dbPollVote = realm.where(PollVote.class).equalTo(
                    "key", pollVote.realmGet$key()
            ).findFirst();
            // An existing vote is updated as a managed object, which needs the caller's write
            // transaction.
            if (dbPollVote != null) {
                pollVote = dbPollVote;
            }
            pollVote.realmSet$pollKey(pollKey);
            pollVote.realmSet$optionKey(optionKey);
            pollVote.realmSet$user(user);
            // An absent timestamp leaves any earlier value; a present one is stored in the form
            // "42.0".
            if (value.has("timestamp") && !Helper.isEmpty(value.get("timestamp"))) {
                pollVote.realmSet$timestamp(Double.toString(value.getLong("timestamp")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.insertOrUpdate(pollVote);
        return pollVote;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$optionKey() {
        return optionKey;
    }

    @Override
    public void realmSet$optionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    @Override
    public String realmGet$pollKey() {
        return pollKey;
    }

    @Override
    public void realmSet$pollKey(String pollKey) {
        this.pollKey = pollKey;
    }

    @Override
    public User realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$user(User user) {
        this.user = user;
    }

    public PollVote() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
