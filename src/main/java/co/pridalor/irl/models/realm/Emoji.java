/*
 * Keeps one Realm row per emoji character, holding its description, comma-joined tags, a priority
 * taken from its position in the caller's list, and the chat reactions linked to it.
 * createOrUpdateWithValue builds a fresh object from the JSON, carries over the stored reactions
 * and saves it with copyToRealmOrUpdate. canShow checks text width to tell whether the emoji is
 * drawn.
 */
package co.pridalor.irl.models.realm;

import android.graphics.Paint;

import io.realm.EmojiRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class Emoji extends RealmObject implements EmojiRealmProxyInterface {


    @PrimaryKey
    public String emoji;
    public String emojiDescription;
    public String tags;
    public int priority;
    public RealmList<ChatEmojiUser> chatEmojiUsers;


    public Emoji(){
        chatEmojiUsers = new RealmList<>();
    }

    static public Emoji createOrUpdateWithValue(Realm realm, JSONObject json, int i){
        Emoji emoji = new Emoji();
        try{
            emoji.emoji = json.getString("emoji");
            // The reactions are not in the JSON, so the stored row keeps them.
            Emoji storedEmoji = realm.where(Emoji.class).equalTo("emoji", emoji.emoji).findFirst();
            if(storedEmoji != null) emoji.chatEmojiUsers.addAll(storedEmoji.chatEmojiUsers);
            emoji.emojiDescription = json.getString("description");
            if(emoji.emojiDescription == null) emoji.emojiDescription = "";
            // Priority is the index the caller passes in, not a JSON field.
            emoji.priority = i;
            String tags =  "", newTags;
            JSONArray tagArray = json.getJSONArray("tags");
            // Each tag is put in front of the string built so far, which reverses their order:
            // tags a, b, c give c,b,a, then the trailing comma is removed.
            for(int j=0; j<tagArray.length(); j++){
                newTags = tagArray.getString(j) + "," + tags;
                tags = newTags;
            }
            if(tags.length() > 0){
                tags = tags.substring(0, tags.length() -1); // drop last ,
            }
            emoji.tags = tags;
        } catch(Exception ex) {
            String val = ex.toString();
        }
        // Returns the managed copy rather than the local object, and saves it even when parsing
        // stopped part way.
        return realm.copyToRealmOrUpdate(emoji);
    }

    static public boolean canShow(String emoji){
        Paint p = new Paint();
        float bounds = p.measureText(emoji);
        // Returns true only when a default Paint measures the text wider than 7.
        if(bounds > 7){
            return true;
        }
        return false;
    }

    // Accessors of EmojiRealmProxyInterface

    public String realmGet$emoji() {
        return emoji;
    }

    public void realmSet$emoji(String value) {
        emoji = value;
    }

    public String realmGet$tags() {
        return tags;
    }

    public void realmSet$tags(String value) {
        tags = value;
    }

    public String realmGet$emojiDescription() {
        return emojiDescription;
    }

    public void realmSet$emojiDescription(String value) {
        emojiDescription = value;
    }

    public int realmGet$priority() {
        return priority;
    }

    public void realmSet$priority(int value) {
        priority = value;
    }

    public RealmList<ChatEmojiUser> realmGet$chatEmojiUsers() {
        return chatEmojiUsers;
    }

    public void realmSet$chatEmojiUsers(RealmList<ChatEmojiUser> value) {
        chatEmojiUsers = value;
    }
}
