/*
 * Stores background image URLs for a gradient id in Realm and picks a random stored id.
 * createOrUpdateWithValue fills a new object from five JSON keys and saves it with
 * copyToRealmOrUpdate. Because no stored row is read first, that save replaces every field of any
 * row with the same id.
 */
package co.pridalor.irl.models.realm;

import io.realm.GradientRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Gradient extends RealmObject implements GradientRealmProxyInterface {
    @PrimaryKey
    public int gradientId;
    public String tileBackgroundImageUrl;
    public String fullScreenImageUrl;
    public String cardCircleImageUrl;
    public String featuredInviteBackground;

    static public Gradient createOrUpdateWithValue(Realm realm, JSONObject json){
        Gradient gradient = new Gradient();
        try{
            // Keys are read in order, so a missing key stops parsing there. Without invite_circle,
            // the id and the first two URLs are set, cardCircleImageUrl and
            // featuredInviteBackground stay null, and the object is still saved.
            gradient.gradientId = json.getInt("id");
            gradient.tileBackgroundImageUrl = json.getString("tile_background");
            gradient.fullScreenImageUrl = json.getString("full_screen_background");
            gradient.cardCircleImageUrl = json.getString("invite_circle");
            gradient.featuredInviteBackground = json.getString("featured_invite_background");
        } catch(Exception ex) {
            String val = ex.toString();
        }
        // Returns the managed object bound to the given Realm.
        return realm.copyToRealmOrUpdate(gradient);
    }

    /**
     * Opens the default Realm on the calling thread and closes it once the ids are read. It returns
     * a uniformly random stored gradient id, or 0 when none are stored.
     */
    static public int randomGradientId(){

        List<Integer> gradientIds = new ArrayList<Integer>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Gradient> gradients = realm.where(Gradient.class).findAll();

        // The ids are copied into a plain list because the results cannot be read once the Realm
        // is closed below.
        for (Gradient g : gradients){
            gradientIds.add(g.gradientId);
        }
        realm.close();
        // Shuffling and taking the first gives each id an equal chance: with three stored ids,
        // each is returned one time in three on average.
        Collections.shuffle(gradientIds);
        if(gradientIds.size() > 0){
            return gradientIds.get(0);
        } else {
            return 0;
        }

    }

    public String getTileBackgroundImageUrl() { return tileBackgroundImageUrl; }

    // Accessors of GradientRealmProxyInterface

    public int realmGet$gradientId() {
        return gradientId;
    }

    public void realmSet$gradientId(int value) {
        gradientId = value;
    }

    public String realmGet$fullScreenImageUrl() {
        return fullScreenImageUrl;
    }

    public void realmSet$fullScreenImageUrl(String value) {
        fullScreenImageUrl = value;
    }

    public String realmGet$cardCircleImageUrl() {
        return cardCircleImageUrl;
    }

    public void realmSet$cardCircleImageUrl(String value) {
        cardCircleImageUrl = value;
    }

    public String realmGet$featuredInviteBackground() {
        return featuredInviteBackground;
    }

    public void realmSet$featuredInviteBackground(String value) {
        featuredInviteBackground = value;
    }

    public String realmGet$tileBackgroundImageUrl() {
        return tileBackgroundImageUrl;
    }

    public void realmSet$tileBackgroundImageUrl(String value) {
        tileBackgroundImageUrl = value;
    }
}
