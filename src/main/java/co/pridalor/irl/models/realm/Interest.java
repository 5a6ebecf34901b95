package co.pridalor.irl.models.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class Interest extends RealmObject {
    @PrimaryKey
    public int id;
    public String imageURL;
    public String name;
    public int kind;

    static public Interest createOrUpdateWithValue(Realm realm, JSONObject json){
        Interest interest = new Interest();
        try{
            interest.id = json.getInt("id");

            // Reuses the stored row. If parsing fails partway, the fields not yet assigned keep
            // their old values.
            Interest dbInterest = realm.where(Interest.class).equalTo("id", interest.id).findFirst();
            if(dbInterest != null) interest = dbInterest;

            interest.imageURL = json.getString("image");
            interest.name = json.getString("name");
            interest.kind = json.getInt("kind");
        } catch(Exception ex) {
            String val = ex.toString();
        }

        // The returned object is managed when a stored row existed, and unmanaged otherwise.
        realm.insertOrUpdate(interest);

        return interest;
    }
}
