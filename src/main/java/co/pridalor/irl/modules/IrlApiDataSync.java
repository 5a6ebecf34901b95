package co.pridalor.irl.modules;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IrlApiDataSync {

    /**
     * Wraps the build in a write transaction, because it creates objects and sets button copy on
     * managed ones. On failure the transaction is cancelled and an empty list is returned.
     */
    public static ArrayList<Object> getAddFriendsArrayFromData(JSONObject data, boolean showExistingFriends) {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        ArrayList<Object> items = new ArrayList<>();

        try {
            JSONArray sectionsOrder = data.getJSONArray("friend_suggestion_sections_order");
            JSONObject sections = data.getJSONObject("friend_suggestion_sections");

            items = populateDataUsingFriendSuggestionSectionsOrder(sectionsOrder, sections, showExistingFriends, realm);

            RealmHelper.commitWriteTransaction(realm);

        } catch (Exception e) {
            Helper.log(e.toString());
            realm.cancelTransaction();
        }

        return items;
    }

    /**
     * Returns a flat list: each section key followed by its items, in the order of sectionsOrder.
     * Example: ["Friends", u1, u2, "Contacts", c1]. A key present in sections always takes the
     * server's data. Keys not in sections are used only for "Friends" (when showFriendsListItem is
     * set) and "Contacts". Sections with no items are left out. The caller must be in a write
     * transaction.
     */
    public static ArrayList<Object> populateDataUsingFriendSuggestionSectionsOrder(JSONArray sectionsOrder, JSONObject sections, boolean showFriendsListItem, Realm realm) {
        CurrentUser currentUser = CurrentUser.get();
        ArrayList<Object> items = new ArrayList<>();
        ArrayList<String> sections_order = new ArrayList<>();
        ArrayList<Object> allUsers= new ArrayList<>();
        HashMap<String, ArrayList<Object>> sectionsItemsMap = new HashMap<>();

        try {
            for (int i = 0; i < sectionsOrder.length(); i++) {
                String key = sectionsOrder.getString(i);
                if(sections.has(key)){

                    sections_order.add(key);
                    String buttonCopy = null;
                    String buttonSuccessCopy = null;

                    JSONObject data = sections.getJSONObject(key);

                    JSONArray jsonUsers = data.getJSONArray("users");

                    // Without settings, both button copies stay null on every item in this
                    // section.
                    if (data.has("settings")) {
                        // get the button copy settings
                        JSONObject buttonInfo = data.getJSONObject("settings");
                        buttonCopy = buttonInfo.getString("button_copy");
                        buttonSuccessCopy = buttonInfo.getString("button_copy_success");
                    }

                    ArrayList<Object> sectionItems = new ArrayList<>();
                    for (int userIndex = 0; userIndex < jsonUsers.length(); userIndex++) {
                        JSONObject userJson = jsonUsers.getJSONObject(userIndex);

                        // Signed-up entries become Users. The rest become Contacts.
                        if (getBoolean(userJson.get("signed_up"))) {
                            // create users that are on irl
                            User user = User.createOrUpdateWithValue(realm, userJson);
                            user.realmSet$friendButtonCopy(buttonCopy);
                            user.realmSet$friendButtonSuccessCopy(buttonSuccessCopy);

                            sectionItems.add(user);

                            if (!allUsers.contains(user)) {
                                allUsers.add(user);
                            }
                        }
                        else {
                            //create contact of users not on irl
                            Contact contact = Contact.createOrUpdateWithValue(realm, userJson);
                            contact.realmSet$friendButtonCopy(buttonCopy);
                            contact.realmSet$friendButtonSuccessCopy(buttonSuccessCopy);
                            sectionItems.add(contact);

                            if (!allUsers.contains(contact)) {
                                allUsers.add(contact);
                            }

                        }
                    }

                    if (sectionItems.size() > 0) {
                        sectionsItemsMap.put(key, sectionItems);
                    }
                    else {
                        // Dropping the key keeps the final loop from looking up a section with no
                        // entry in sectionsItemsMap.
                        sections_order.remove(key);
                    }
                }
                else if (showFriendsListItem && key.equals("Friends")) {
                    // get current users friend list
                    RealmList<User> realmFriends = currentUser.realmGet$friends();
                    RealmResults<User> friends = realmFriends.sort("firstName", Sort.ASCENDING);


                    if (friends.size() > 0) {
                        ArrayList<Object> sectionItems = new ArrayList<>();
                        sections_order.add(key);

                        for (User friend : friends) {
                            sectionItems.add(friend);

                            if (!allUsers.contains(friend)) {
                                allUsers.add(friend);
                            }
                        }

                        sectionsItemsMap.put(key, sectionItems);
                    }
                }
                else if (key.equals("Contacts")) {
                    // get people from contact book that are not using irl

                    RealmResults<Contact> contacts = realm
                            .where(Contact.class)
                            .equalTo("isTrueContact", true)
                            .sort("firstName", Sort.ASCENDING)
                            .findAll();


                    if (contacts.size() > 0) {
                        ArrayList<Object> sectionItems = new ArrayList<>();

                        sections_order.add(key);
                        for (Contact contact : contacts) {
                            contact.realmSet$friendButtonCopy("Invite to IRL");
                            contact.realmSet$friendButtonSuccessCopy("Invited!");

                            sectionItems.add(contact);

                            if (!allUsers.contains(contact)) {
                                allUsers.add(contact);
                            }
                        }

                        sectionsItemsMap.put(key, sectionItems);

                    }

                }
            }
        } catch (Exception error) {
            // A section that failed to parse has no entry in sectionsItemsMap, so its key is
            // dropped and the sections parsed before it are kept.
            sections_order.retainAll(sectionsItemsMap.keySet());
        }


        // put the items in the array
        for (String sectionKey: sections_order) {
            items.add(sectionKey);
            items.addAll(sectionsItemsMap.get(sectionKey));
        }

        return items;
    }

    /**
     * null gives false, a Boolean is used as is, and an Integer or Long is true only when it
     * equals 1. So 0 and 2 both give false. Any other type, including a String, throws
     * ClassCastException.
     */
    public static boolean getBoolean(Object value) {
        boolean boolValue;
        if(value == null){
            boolValue = false;
        }
        else if(value instanceof Boolean){
            boolValue = (boolean) value;
        }
        else if(value instanceof Integer){
            boolValue = (int) value == 1;
        }
        else{
            long longValue = (long) value;
            boolValue = longValue == 1;
        }
        return boolValue;
    }

    /**
     * Returns null when str is not a parseable JSON object.
     */
    public static JSONObject convertStringToJson(String str) {
        JSONObject json = null;

        try {
            json = new JSONObject(str);
        }
        catch (Throwable error) {}

        return json;
    }

}
