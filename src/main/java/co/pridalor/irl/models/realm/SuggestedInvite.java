/*
 * Holds one suggested invite as a Realm row keyed by a server id, with its title, priority,
 * images, optional date and gradient. createOrUpdateWithValue maps a server JSON object onto a new
 * or stored row and saves it, clearing isDeleted on the way. deleteUnneededData later removes rows
 * that are flagged isDeleted. hasSoonDate and getDateStringForFeed turn the stored date into a
 * short label, and the get/set wrappers near the end expose a few fields through the Realm
 * accessors.
 */
package co.pridalor.irl.models.realm;

import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.Helper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.SuggestedInviteRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SuggestedInvite extends RealmObject implements SuggestedInviteRealmProxyInterface {
    @PrimaryKey
    public int id;
    public boolean isDeleted;
    public String title;
    public int priority;
    public String imageURL;
    public String featuredImageURL;
    public boolean isFeatured;
    /**
     * Not filled from JSON; only setAnimatedImageFilePath or its accessor writes it, so an upsert
     * of an existing row leaves it unchanged.
     */
    public String animatedImageFilePath;
    /**
     * Local date parsed from serverDateString; createOrUpdateWithValue sets both together or
     * clears both.
     */
    public Date date;
    /**
     * Raw date text as received, kept so hasSoonDate can compare it with DateHelper.SOON_DB_DATE.
     */
    public String serverDateString;
    public String dateInHumanText;
    public boolean isActive;
    public Gradient gradient;

    /**
     * On a Realm proxy subclass this injects the object context so the accessors reach the
     * database; a plain instance skips it and uses its own fields.
     */
    public SuggestedInvite() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    @Override
    public void realmSet$isDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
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
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public String realmGet$imageURL() {
        return imageURL;
    }

    @Override
    public void realmSet$imageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public boolean realmGet$isFeatured() {
        return isFeatured;
    }

    @Override
    public void realmSet$isFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    @Override
    public String realmGet$dateInHumanText() {
        return dateInHumanText;
    }

    @Override
    public void realmSet$dateInHumanText(String dateInHumanText) {
        this.dateInHumanText = dateInHumanText;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public void realmSet$isActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public Gradient realmGet$gradient() {
        return gradient;
    }

    @Override
    public void realmSet$gradient(Gradient gradient) {
        this.gradient = gradient;
    }

    @Override
    public String realmGet$animatedImageFilePath() {
        return animatedImageFilePath;
    }

    @Override
    public void realmSet$animatedImageFilePath(String animatedImageFilePath) {
        this.animatedImageFilePath = animatedImageFilePath;
    }

    static public SuggestedInvite createOrUpdateWithValue(Realm realm, JSONObject value) {
        SuggestedInvite suggestedInvite = new SuggestedInvite();
        try {
            // The id is set first so the lookup below can find an existing row with the same
            // primary key.
            suggestedInvite.realmSet$id(value.getInt("id"));
            SuggestedInvite dbSuggestedInvite = realm.where(SuggestedInvite.class).equalTo(
                    "id", suggestedInvite.realmGet$id()).findFirst();
            if (dbSuggestedInvite != null) {
                suggestedInvite = dbSuggestedInvite;
            }
            suggestedInvite.realmSet$title(value.getString("name"));
            suggestedInvite.realmSet$priority(value.getInt("priority"));
            // Both image URLs come from the nested "filter" object; if it is missing, the
            // exception ends the copying here, before isDeleted is reset and the date is updated.
            suggestedInvite.realmSet$imageURL(value.getJSONObject("filter").getString("image"));
            suggestedInvite.realmSet$featuredImageURL(value.getJSONObject("filter").getString("featured_image"));
            // Every upsert that gets this far clears the deletion flag, which keeps the row out of
            // deleteUnneededData.
            suggestedInvite.realmSet$isDeleted(false);
            // Without a "date" key both date fields are cleared, so hasSoonDate then reports true.
            if (value.has("date")) {
                suggestedInvite.realmSet$serverDateString(value.getString("date"));
                suggestedInvite.realmSet$date(DateHelper.getLocalDateFromUTCString(value.getString("date")));
            } else {
                suggestedInvite.realmSet$serverDateString(null);
                suggestedInvite.realmSet$date(null);
            }
            // The gradient is replaced only when present and non-empty; otherwise an existing row
            // keeps its old gradient.
            if (value.has("gradient") && !Helper.isEmpty(value.get("gradient"))) {
                suggestedInvite.realmSet$gradient(Gradient.createOrUpdateWithValue(realm, value.getJSONObject("gradient")));
            }
        } catch (Exception e) {
            e.toString();
        }
        realm.insertOrUpdate(suggestedInvite);
        return suggestedInvite;
    }

    static public void deleteUnneededData(Realm realm, CurrentUser currentUser) {
        // Removes, in one query, every invite row whose isDeleted flag is true.
        realm.where(SuggestedInvite.class)
                .equalTo("isDeleted", true).findAll().deleteAllFromRealm();
    }

    public boolean hasSoonDate() {
        // True when no date was parsed or the raw text is empty, the literal "null" or
        // DateHelper.SOON_DB_DATE; e.g. serverDateString "null" gives true even when date is set.
        return (realmGet$date() == null|| Helper.isEmpty(realmGet$serverDateString()) || realmGet$serverDateString().equals("null") || realmGet$serverDateString().equals(DateHelper.SOON_DB_DATE));
    }

    /**
     * The soon check runs first, so the date is non-null in the checks after it. A date that
     * isYesterday accepts is labelled "Yesterday".
     */
    public String getDateStringForFeed() {
        if (hasSoonDate())
            return "Soon";
        if (DateHelper.isYesterday(realmGet$date()))
            return "Yesterday";
        // The checks run yesterday, today, tomorrow, and the first match wins.
        if (DateHelper.isYoday(realmGet$date()))
            return "Today";
        if (DateHelper.isTomorrow(realmGet$date()))
            return "Tomorrow";
        // Any other date is formatted with DateHelper.FEED_DATE_FORMAT().
        return DateHelper.getStringFromDateWithFormat(realmGet$date(), DateHelper.FEED_DATE_FORMAT());
    }

    /**
     * Plain wrappers over the Realm accessors for callers that use get/set names.
     */
    public int getId() { return realmGet$id(); }
    public String getTitle() { return realmGet$title(); }
    public Gradient getGradient() { return realmGet$gradient(); }
    public String getImageURL() { return realmGet$imageURL(); }
    public String getAnimatedImageFilePath() { return realmGet$animatedImageFilePath(); }
    public void setAnimatedImageFilePath(String animatedImageFilePath) { realmSet$animatedImageFilePath(animatedImageFilePath); }

    @Override
    public String realmGet$featuredImageURL() {
        return featuredImageURL;
    }

    @Override
    public void realmSet$featuredImageURL(String featuredImageURL) {
        this.featuredImageURL = featuredImageURL;
    }

    @Override
    public String realmGet$serverDateString() {
        return serverDateString;
    }

    @Override
    public void realmSet$serverDateString(String serverDateString) {
        this.serverDateString = serverDateString;
    }
}
