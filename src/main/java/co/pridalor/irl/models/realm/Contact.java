/*
 * Stores a phone contact as a Realm row keyed by phone number and builds display text from it.
 * createOrUpdateWithValue looks up the row by the phone in the JSON, overwrites it with the fields
 * the JSON carries, picks a random placeholder image and writes it back with insertOrUpdate. The
 * display methods and searchMatches read only firstName and lastName. The realmGet$ and realmSet$
 * pairs satisfy ContactRealmProxyInterface by reading and writing the public fields directly.
 */
package co.pridalor.irl.models.realm;

import co.pridalor.irl.R;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;

import io.realm.ContactRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Contact extends RealmObject implements ContactRealmProxyInterface {
    /**
     * The phone string is the primary key, so a second JSON object with the same phone updates the
     * existing row instead of adding a new one.
     */
    @PrimaryKey
    public String phone;
    public String firstName;
    public String lastName;
    public String email;
    public String pictureUrl;
    public String key;
    public int userId;
    public String phoneType;
    public String suggestedReason;
    public String friendButtonCopy;
    public String friendButtonSuccessCopy;
    public boolean wasFriendButtonTapped;

    /**
     * Drawable resource id of one of the eight placeholder images, chosen by mSetDefaultImage.
     */
    public int defaultImage;
    /**
     * Only ever set to true by createOrUpdateWithValue, from the mere presence of the
     * isTrueContact key.
     */
    public boolean isTrueContact;

    /**
     * Shuffles the eight placeholder ids and keeps the first, so each is picked with a chance of
     * one in eight. It runs on every createOrUpdateWithValue call, so an existing contact can get
     * a different placeholder each time it is updated.
     */
    private void mSetDefaultImage() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.mipmap.ic_user_placeholder1);
        list.add(R.mipmap.ic_user_placeholder2);
        list.add(R.mipmap.ic_user_placeholder3);
        list.add(R.mipmap.ic_user_placeholder4);
        list.add(R.mipmap.ic_user_placeholder5);
        list.add(R.mipmap.ic_user_placeholder6);
        list.add(R.mipmap.ic_user_placeholder7);
        list.add(R.mipmap.ic_user_placeholder8);

        Collections.shuffle(list);
        defaultImage = list.get(0);
    }

    static public Contact createOrUpdateWithValue(Realm realm, JSONObject json){
        Contact contact = new Contact();
        try{
            contact.phone = json.getString("phone");

            // Reusing the stored row keeps fields the JSON omits, such as email or pictureUrl,
            // instead of replacing them with nulls.
            Contact dbContact = realm.where(Contact.class).equalTo("phone", contact.phone).findFirst();
            if(dbContact != null) contact = dbContact;

            // Every update clears the tapped flag, whatever it held before.
            contact.wasFriendButtonTapped = false;

            // The id key wins over user_id: with id 5 and user_id 9, userId becomes 5. With
            // neither key present, the old value stays.
            if(json.has("id") && !Helper.isEmpty(json.get("id"))) {
                contact.userId = json.getInt("id");
            } else if(json.has("user_id") && !Helper.isEmpty(json.get("user_id"))) {
                contact.userId = json.getInt("user_id");
            }
            if(json.has("button_copy_success") && !Helper.isEmpty(json.get("button_copy_success"))) {
                contact.friendButtonSuccessCopy = json.getString("button_copy_success");
                // The latest non-empty button copy is also kept in a shared static on
                // AppConstants, so the last contact parsed sets it for the whole app.
                AppConstants.lastContactButtonSuccessCopy = contact.friendButtonSuccessCopy;
            }
            if(json.has("button_copy") && !Helper.isEmpty(json.get("button_copy"))) {
                contact.friendButtonCopy = json.getString("button_copy");
                AppConstants.lastContactButtonCopy = contact.friendButtonCopy;
            }
            if(json.has("suggested_reason") && !Helper.isEmpty(json.get("suggested_reason"))) contact.suggestedReason = json.getString("suggested_reason");
            if(json.has("first") && !Helper.isEmpty(json.get("first"))) contact.firstName = json.getString("first");
            if(json.has("last") && !Helper.isEmpty(json.get("last"))) contact.lastName = json.getString("last");
            // Only the key's presence counts, so even a false value sets the flag to true, and the
            // flag is never cleared here.
            if(json.has("isTrueContact")) contact.isTrueContact = true;

            contact.mSetDefaultImage();
        } catch(Exception ex) {
            Helper.log("");
        }

        // Runs even after an exception, so fields parsed before the failure are still written.
        realm.insertOrUpdate(contact);

        return contact;
    }

    public String getPhone() { return phone; }
    public boolean isTrueContact() { return isTrueContact; }

    /**
     * Joins both names with one space after Helper.capitalize. With one name empty it returns the
     * other alone, and with both empty it returns an empty string.
     */
    public String getFirstNameLastName() {
        if(!Helper.isEmpty(firstName) && !Helper.isEmpty(lastName)) {
            return Helper.capitalize(firstName) + " " + Helper.capitalize(lastName);
        } else if(!Helper.isEmpty(firstName)) {
            return Helper.capitalize(firstName);
        } else if(!Helper.isEmpty(lastName)) {
            return Helper.capitalize(lastName);
        } else{
            return "";
        }
    }

    /**
     * Appends the upper-cased first letter of lastName right after the capitalized first name with
     * no space, so ann and lee give capitalize(ann) followed by L. When either name is empty it
     * returns capitalize(firstName) alone, even if only lastName is set.
     */
    public String getFirstNameLastInitial() {
        if(!Helper.isEmpty(firstName) && !Helper.isEmpty(lastName)) {
            return Helper.capitalize(firstName) + Character.toString(lastName.toUpperCase().charAt(0));
        } else {
            return Helper.capitalize(firstName);
        }
    }

    public boolean searchMatches(String query){
        // Only the names are lower-cased, so the query must already be lower case to match without
        // regard to case. An empty query matches any contact that has a non-empty name.
        if((!Helper.isEmpty(firstName) && firstName.toLowerCase().contains(query)) || (!Helper.isEmpty(lastName) && lastName.toLowerCase().contains(query))) return true;
        return false;
    }

    // Accessors of ContactRealmProxyInterface

    public String realmGet$key() {
        return key;
    }

    public void realmSet$key(String value) {
        key = value;
    }

    public String realmGet$firstName() {
        return firstName;
    }

    public void realmSet$firstName(String value) {
        firstName = value;
    }

    public String realmGet$lastName() {
        return lastName;
    }

    public void realmSet$lastName(String value) {
        lastName = value;
    }

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String value) {
        phone = value;
    }

    public String realmGet$phoneType() {
        return phoneType;
    }

    public void realmSet$phoneType(String value) {
        phoneType = value;
    }

    public String realmGet$email() {
        return email;
    }

    public void realmSet$email(String value) {
        email = value;
    }

    public String realmGet$pictureUrl() {
        return pictureUrl;
    }

    public void realmSet$pictureUrl(String value) {
        pictureUrl = value;
    }

    public int realmGet$defaultImage() {
        return defaultImage;
    }

    public void realmSet$defaultImage(int value) {
        defaultImage = value;
    }

    public int realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(int value) {
        userId = value;
    }

    public String realmGet$suggestedReason() {
        return suggestedReason;
    }

    public void realmSet$suggestedReason(String value) {
        suggestedReason = value;
    }

    public String realmGet$friendButtonCopy() {
        return friendButtonCopy;
    }

    public void realmSet$friendButtonCopy(String value) {
        friendButtonCopy = value;
    }

    public boolean realmGet$wasFriendButtonTapped() {
        return wasFriendButtonTapped;
    }

    public void realmSet$wasFriendButtonTapped(boolean value) {
        wasFriendButtonTapped = value;
    }

    public boolean realmGet$isTrueContact() {
        return isTrueContact;
    }

    public void realmSet$isTrueContact(boolean value) {
        isTrueContact = value;
    }

    public String realmGet$friendButtonSuccessCopy() {
        return friendButtonSuccessCopy;
    }

    public void realmSet$friendButtonSuccessCopy(String value) {
        friendButtonSuccessCopy = value;
    }
}
