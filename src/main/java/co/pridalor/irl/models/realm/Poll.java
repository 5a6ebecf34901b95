package co.pridalor.irl.models.realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

public class Poll extends RealmObject {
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

    /**
     * The poll is keyed by the chat id, so each chat holds at most one poll. Reusing the stored
     * row keeps its votes, options and timestamps.
     */
    static public Poll createOrUpdateWithValue(Realm realm, String chatId, User creator, JSONObject json){
        Poll poll = new Poll();
        try{
            poll.key = chatId;

            Poll dbPoll = realm.where(Poll.class).equalTo("key", poll.key).findFirst();
            if(dbPoll != null) poll = dbPoll;

            // If the title is missing, the poll is still saved, but with its old title and
            // creator.
            poll.title = json.getString("title");
            poll.creator = creator;

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        realm.insertOrUpdate(poll);

        return poll;
    }

    /**
     * The match is exact and case-sensitive on the option title.
     */
    public boolean hasOption(String title){
        for(PollOption option : pollOptions){
            if(option.title.equals(title)){
                return true;
            }
        }
        return false;
    }

}
