package co.pridalor.irl.modules;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.LongSparseArray;

import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.PhoneHelper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads device contacts, stores every one in Realm, and uploads only phones not recorded in the
 * phones file.
 */
public class ContactBookParser {

    /**
     * Process-wide flag. Once set, later calls do nothing until the process restarts.
     */
    public static boolean hasSyncedContactsThisSession = false;

    /**
     * The file holds phones joined by "|". For example, "111|222" yields keys "111" and "222". An
     * empty or missing file gives an empty map, so every phone counts as new.
     */
    private static HashMap<String,Boolean> getPhonesInStorage(Context context) {
        String contactsPhonesFilePath = AppConstants.contactsPhonesFilePath;
        IrlFile irlFile = new IrlFile(context, contactsPhonesFilePath);
        String contactsPhonesString = irlFile.read();

        if (Helper.isEmpty(contactsPhonesString)) {
            return new HashMap<>();
        }

        HashMap<String, Boolean> phonesInStorage = new HashMap<>();

        String[] phonesSplit = contactsPhonesString.split("\\|");

        for (int i = 0; i < phonesSplit.length; i += 1) {
            String phoneSplit =  phonesSplit[i];
            phonesInStorage.put(phoneSplit, true);
        }

        return phonesInStorage;
    }

    /**
     * background is sent to the server as the "async" parameter.
     */
    public static void syncContactsInPhone(final Context context, boolean background) {
        if (hasSyncedContactsThisSession) {
            return;
        }

        final LongSparseArray<Contact> contactMap = new LongSparseArray<>();
        final StringBuilder contactPhones = new StringBuilder();
        ArrayList<Map> contactParams = new ArrayList<>();

        // get phones that have already been uploaded
        HashMap<String, Boolean> phonesInStorage = getPhonesInStorage(context);

        // Only phone, structured-name and email rows are selected. The three selectionArgs fill
        // the three placeholders.
        String selection = ContactsContract.Data.MIMETYPE + " in (?, ?, ?)";
        Set<String> projections = new HashSet<>();
        projections.add(ContactsContract.CommonDataKinds.Contactables.MIMETYPE);
        projections.add(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID);
        projections.add(ContactsContract.CommonDataKinds.Contactables.PHOTO_ID);
        projections.add(ContactsContract.CommonDataKinds.Phone.NUMBER);
        projections.add(ContactsContract.CommonDataKinds.Phone.TYPE);
        projections.add(ContactsContract.CommonDataKinds.Phone.LABEL);
        projections.add(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
        String[] selectionArgs = { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
        String sortOrder = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projections.toArray(new String[0]),
                selection,
                selectionArgs,
                sortOrder
        );

        // Phone.NUMBER, StructuredName.DISPLAY_NAME and Email.DATA all name the same generic data1
        // column. The single NUMBER projection therefore also serves displayNameIdx and emailIdx.
        int mimetypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.MIMETYPE);
        int contactIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID);
        int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int typeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        int displayNameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        int photoIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.PHOTO_ID);
        int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

        while (cursor.moveToNext()) {
            // Rows from one contact share a contact id. They are merged into one Contact here,
            // whatever order their mime types arrive in.
            long id = cursor.getLong(contactIdx);

            Contact contact = contactMap.get(id);

            if (contact == null) {
                contact = new Contact();
                contactMap.put(id, contact);
            }

            String mimeType = cursor.getString(mimetypeIdx);
            switch (mimeType) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    int type = cursor.getInt(typeIdx);
                    String label;

                    switch (type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            label = "HOME";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            label = "MOBILE";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            label = "WORK";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            label = "WORK FAX";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            label = "HOME FAX";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                            label = "PAGER";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                            label = "MAIN";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                            label = "CUSTOM";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                        default:
                            label = "OTHER";
                    }

                    contact.realmSet$phoneType(label);
                    // The phone is formatted with the current user's ISO code, so
                    // CurrentUser.get() must be non-null. An empty result skips the row entirely.
                    String formattedPhone = PhoneHelper.formatPhone(cursor.getString(phoneIdx), CurrentUser.get().realmGet$isoCode());
                    if (Helper.isEmpty(formattedPhone)) {
                        break;
                    } else {
                        contact.realmSet$phone(formattedPhone);
                    }

                    // Every phone gets a trailing "|". The final one is stripped before the file
                    // is written.
                    contactPhones.append(formattedPhone + "|");
                    // The phone is queued only once a first name is known. If the name row comes
                    // later, the name branch queues it instead, so each name-plus-phone pair is
                    // queued once.
                    if (phonesInStorage.get(formattedPhone) == null && !Helper.isEmpty(contact.realmGet$firstName())) {
                        // means this is a new phone
                        mAddNewContactToParams(contactParams, contact);
                    }

                    break;
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:

                    // split on spaces by first and last name
                    String name = cursor.getString(displayNameIdx);
                    if (name != null) {
                        // Only the first two whitespace-separated tokens are kept, and any further
                        // words are dropped. A one-word name gets an empty last name.
                        String[] nameSplit = name.trim().split("\\s+");


                        if (nameSplit.length > 0) {
                            contact.realmSet$firstName(Helper.capitalize(nameSplit[0]));
                        }

                        if (nameSplit.length > 1) {
                            contact.realmSet$lastName(Helper.capitalize(nameSplit[1]));
                        } else {
                            contact.realmSet$lastName("");
                        }
                    }

                    if (contact.realmGet$firstName() != null && contact.realmGet$firstName().length() > 0 && !Helper.isEmpty(contact.realmGet$phone())) {
                        if (phonesInStorage.get(contact.realmGet$phone()) == null) {
                            // means this is a new phone
                            mAddNewContactToParams(contactParams, contact);
                        }
                    }

                    break;
                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                    contact.realmSet$email(cursor.getString(emailIdx));

                    break;
            }
        }

        cursor.close();


        // All contacts are written in one transaction with isTrueContact set to the string "true".
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);

        for (int i = 0; i < contactMap.size(); i++) {
            Contact contact = contactMap.valueAt(i);

            JSONObject contactJson = new JSONObject();
            try {
                contactJson.put("phone", contact.realmGet$phone());
                contactJson.put("first", contact.realmGet$firstName());
                contactJson.put("last", contact.realmGet$lastName());
                contactJson.put("isTrueContact", "true");
                Contact.createOrUpdateWithValue(realm, contactJson);
            } catch (JSONException error) {
                error.printStackTrace();
            }
        }

        RealmHelper.commitWriteTransaction(realm);

        // Uploads only when there are new phones. Without new phones, the stored file is left
        // untouched.
        if (contactParams.size() > 0) {
            RequestParams paramsToAdd = new RequestParams();
            paramsToAdd.put("contacts", contactParams);
            paramsToAdd.put("async", Boolean.valueOf(background));

            IrlApi newIrlApi = new IrlApi(context);
            newIrlApi.postContactsSync(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    // On success the file is overwritten with every phone read this run, not
                    // merged. Phones no longer on the device drop out. On error the file is
                    // unchanged, so those phones count as new again in the next session.
                    String phones = contactPhones.toString();

                    if (phones.length() > 0) {
                        phones = Helper.removeLastChar(phones);

                        String contactsPhonesFilePath = AppConstants.contactsPhonesFilePath;
                        IrlFile irlFile = new IrlFile(context, contactsPhonesFilePath);
                        irlFile.write(phones);
                    }
                }
                @Override
                public void onError(String error) {}
            }, paramsToAdd);
        }

        // Set whether or not an upload happened or succeeded.
        hasSyncedContactsThisSession = true;
    }

    /**
     * The keys phone, first and last match the ones used for the Realm JSON above.
     */
    private static void mAddNewContactToParams(ArrayList<Map> contactParams, Contact contact) {
        Map<String, String> nextContact = new HashMap<>();
        nextContact.put("phone", contact.realmGet$phone());
        nextContact.put("first", contact.realmGet$firstName());
        nextContact.put("last", contact.realmGet$lastName());

        contactParams.add(nextContact);
    }
}
