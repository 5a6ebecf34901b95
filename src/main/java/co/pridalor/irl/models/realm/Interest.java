/*
 * Stores an interest keyed by id, with an image URL, a name and a numeric kind.
 * createOrUpdateWithValue reads the id, reuses the stored row with that id if there is one,
 * overwrites the other three fields from the JSON and saves it with insertOrUpdate.
 */
package co.pridalor.irl.models.realm;

import io.realm.InterestRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class Interest extends RealmObject implements InterestRealmProxyInterface {
    @PrimaryKey
    public int id;
    public String imageURL;
    public String name;
    public int kind;

    static public Interest createOrUpdateWithValue(Realm realm, JSONObject json){
        Interest interest = new Interest();
        try{
            interest.id = json.getInt("id");

            Interest dbInterest = realm.where(Interest.class).equalTo("id", interest.id).findFirst();
            if(dbInterest != null) interest = dbInterest;

            // A missing key stops parsing here, leaving the remaining fields with their stored
            // values, or defaults for a new row, before the save below.
            interest.imageURL = json.getString("image");
            interest.name = json.getString("name");
            interest.kind = json.getInt("kind");
        } catch(Exception ex) {
            String val = ex.toString();
        }

        realm.insertOrUpdate(interest);

        return interest;
    }

    // Accessors of InterestRealmProxyInterface

    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int value) {
        id = value;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String value) {
        name = value;
    }

    public int realmGet$kind() {
        return kind;
    }

    public void realmSet$kind(int value) {
        kind = value;
    }

    public String realmGet$imageURL() {
        return imageURL;
    }

    public void realmSet$imageURL(String value) {
        imageURL = value;
    }
}
