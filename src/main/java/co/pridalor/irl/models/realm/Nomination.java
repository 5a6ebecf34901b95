/*
 * Stores a nomination in Realm keyed by id and builds the popup menu shown for it.
 * createOrUpdateWithValue reads the id, reuses the stored row when one exists and overwrites the
 * text fields from the JSON before saving with insertOrUpdate. Fields it never touches, such as
 * gradient, priority, voteCount, animatedImageFilePath and userNominations, keep whatever the
 * stored row held. getPopupMenu hands the title of the tapped item to a CodeBlock, and equals
 * compares only ids.
 */
package co.pridalor.irl.models.realm;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;

import io.realm.NominationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class Nomination extends RealmObject implements NominationRealmProxyInterface {
    @PrimaryKey
    public int id;
    public String pictureUrl;
    public Gradient gradient;
    public String question;
    public int priority;
    public String animatedImageFilePath;
    public String title;
    public String shareUrl;
    public int voteCount;
    public boolean currentUserHasVoted;
    public RealmList<UserNomination> userNominations;

    public Nomination(){
        userNominations = new RealmList<>();
    }

    static public Nomination createOrUpdateWithValue(Realm realm, JSONObject nomination){
        Nomination dbNomination = new Nomination();
        try {
            // When the JSON has nomination_id it is used as the key and id is ignored; otherwise
            // id is required.
            if(nomination.has("nomination_id")) {
                dbNomination.id = nomination.getInt("nomination_id");
            } else {
                dbNomination.id = nomination.getInt("id");
            }

            Nomination nom = realm.where(Nomination.class).equalTo("id", dbNomination.id).findFirst();
            if(nom != null) dbNomination = nom;

            dbNomination.pictureUrl = nomination.getString("image");
            dbNomination.question = nomination.getString("question");
            dbNomination.title = nomination.getString("title");

            // The share URL is replaced only by a non-empty value, so an empty share_image keeps
            // the stored one.
            if(nomination.has("share_image") && !Helper.isEmpty(nomination.getString("share_image"))) {
                dbNomination.shareUrl = nomination.getString("share_image");
            }
            // The vote flag changes only when the key is present, so its absence keeps the stored
            // value.
            if(nomination.has("current_user_has_voted")) {
                dbNomination.currentUserHasVoted = nomination.getBoolean("current_user_has_voted");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saves even after an exception, so a JSON object missing title still stores the fields
        // read before it.
        realm.insertOrUpdate(dbNomination);
        return dbNomination;
    }

    public PopupMenu getPopupMenu(final Activity activity, View v, final CodeBlock block){
        PopupMenu popup = new PopupMenu(activity, v);
        // The three items are added after the popup resource is inflated, so they follow any items
        // that resource defines.
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
        popup.getMenu().add(activity.getResources().getString(R.string.delete));
        popup.getMenu().add(activity.getResources().getString(R.string.share));
        popup.getMenu().add(activity.getResources().getString(R.string.view));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The callback gets the item's displayed text, so callers must compare it with the
                // same localized delete, share and view strings. Returning true marks the click as
                // handled.
                String title = item.getTitle().toString();
                block.run(title);
                return true;
            }
        });

        return popup;
    }



    /**
     * Two Nomination objects are equal when their ids match, even if their other fields differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Nomination) {
            Nomination n = (Nomination) obj;
            return n.id == this.id;
        }
        return false;
    }

    // Accessors of NominationRealmProxyInterface

    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int value) {
        id = value;
    }

    public int realmGet$priority() {
        return priority;
    }

    public void realmSet$priority(int value) {
        priority = value;
    }

    public boolean realmGet$currentUserHasVoted() {
        return currentUserHasVoted;
    }

    public void realmSet$currentUserHasVoted(boolean value) {
        currentUserHasVoted = value;
    }

    public String realmGet$question() {
        return question;
    }

    public void realmSet$question(String value) {
        question = value;
    }

    public RealmList<UserNomination> realmGet$userNominations() {
        return userNominations;
    }

    public void realmSet$userNominations(RealmList<UserNomination> value) {
        userNominations = value;
    }

    public int realmGet$voteCount() {
        return voteCount;
    }

    public void realmSet$voteCount(int value) {
        voteCount = value;
    }

    public String realmGet$pictureUrl() {
        return pictureUrl;
    }

    public void realmSet$pictureUrl(String value) {
        pictureUrl = value;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$title(String value) {
        title = value;
    }

    public String realmGet$shareUrl() {
        return shareUrl;
    }

    public void realmSet$shareUrl(String value) {
        shareUrl = value;
    }

    public Gradient realmGet$gradient() {
        return gradient;
    }

    public void realmSet$gradient(Gradient value) {
        gradient = value;
    }

    public String realmGet$animatedImageFilePath() {
        return animatedImageFilePath;
    }

    public void realmSet$animatedImageFilePath(String value) {
        animatedImageFilePath = value;
    }
}
