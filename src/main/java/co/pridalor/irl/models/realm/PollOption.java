/*
 * Stores one option of a poll as a Realm row keyed by key, builds or refreshes it from a JSON
 * object, and lists the users who voted for it. createOrUpdateWithValue reuses any stored row with
 * the same key, copies pollKey, title, user and timestamp onto it through the proxy accessors and
 * saves it with insertOrUpdate. getVoters follows pollKey to the Poll and filters that poll's
 * votes by this option's key.
 */
package co.pridalor.irl.models.realm;

import co.pridalor.irl.helpers.Helper;

import io.realm.PollOptionRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PollOption extends RealmObject implements PollOptionRealmProxyInterface {
    @PrimaryKey
    public String key;
    /**
     * Key of the owning Poll; getVoters looks the poll up by this value.
     */
    public String pollKey;
    public String title;
    public User user;
    /**
     * Server timestamp kept as text, e.g. a JSON long 42 is stored as "42.0" via Double.toString.
     */
    public String timestamp;

    static public PollOption createOrUpdateWithValue(Realm realm, String pollKey, String key, User user, JSONObject value) {
        PollOption pollOption = new PollOption();

        // A null user is only logged; the option is still stored, with no user.
        if (user == null) {
            Helper.log("");
        }
        try {
            pollOption.realmSet$key(key);
            // When a row with this key exists, its managed object is updated in place, which needs
            // the caller's open write transaction.
            PollOption dbPollOption = realm.where(PollOption.class).equalTo(
                    "key", pollOption.realmGet$key()
            ).findFirst();
            if (dbPollOption != null) {
                pollOption = dbPollOption;
            }
            pollOption.realmSet$pollKey(pollKey);
            pollOption.realmSet$title(value.getString("title"));
            pollOption.realmSet$user(user);
            // Without a usable timestamp the field is left alone, so an existing row keeps its
            // earlier value.
            if (value.has("timestamp") && !Helper.isEmpty(value.get("timestamp"))) {
                pollOption.realmSet$timestamp(Double.toString(value.getLong("timestamp")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.insertOrUpdate(pollOption);
        return pollOption;
    }

    public ArrayList<User> getVoters() {
        ArrayList<User> users = new ArrayList<>();
        // The poll is looked up in the default Realm; with no poll whose key matches, the list
        // comes back empty.
        Poll poll = Realm.getDefaultInstance().where(Poll.class).equalTo("key", realmGet$pollKey()).findFirst();
        if (poll == null) {
            return users;
        }
        // Only votes whose optionKey equals this option's key count, and each adds its user, which
        // may be null.
        for (PollVote vote : poll.realmGet$pollVotes().where().equalTo("optionKey", realmGet$key()).findAll()) {
            users.add(vote.realmGet$user());
        }
        return users;
    }

    public PollOption() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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
    public void realmSet$pollKey(String pollKey) {
        this.pollKey = pollKey;
    }

    @Override
    public String realmGet$pollKey() {
        return pollKey;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public User realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$user(User user) {
        this.user = user;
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
