/*
 * A Robolectric content provider that answers both contacts and media queries from static data set
 * by a test. contacts() fills the contact rows and registers it for the contacts authority;
 * photo() records a file and registers it for "media". query() branches on the authority, and
 * openFile() hands back the recorded photo.
 */
package co.pridalor.irl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's contact book and photo library, holding the people and the photo a test gives it. */
public class DeviceContent extends ContentProvider {
    /**
     * Static, because each setupContentProvider call makes a new instance; the test data must be
     * the same whichever instance serves the query.
     */
    static final List<Object[]> contacts = new ArrayList<>();
    static File photo;

    /** Puts the people (name, phone, name, phone …) in the device's contact book. */
    public static void contacts(String... namesAndPhones) {
        contacts.clear();
        // Arguments come in name and phone pairs, so the count must be even.
        for (int i = 0; i < namesAndPhones.length; i += 2) {
            // The contact_id is the pair's index, for example 0 for the first person and 2 for the
            // second, so a name row and its phone row share one contact.
            contacts.add(new Object[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, i, 0, namesAndPhones[i], 0, null});
            contacts.add(new Object[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, i, 0, namesAndPhones[i + 1],
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
        }
        // Registering is needed before the app's contact query, or the resolver would have no
        // provider for the contacts authority.
        Robolectric.setupContentProvider(DeviceContent.class, ContactsContract.AUTHORITY);
    }

    /** Puts the file in the photo library and gives its content URI, as the gallery hands back a pick. */
    public static Uri photo(File file) {
        photo = file;
        Robolectric.setupContentProvider(DeviceContent.class, "media");
        // The id 7 is fixed; query and openFile ignore the URI's path and always serve the
        // recorded file.
        return Uri.parse("content://media/external/images/media/7");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any media URI yields one row whose _data column is the photo's path. Every other URI
        // gets all contact rows, with projection, selection and sort ignored.
        if (uri.getAuthority().equals("media")) {
            MatrixCursor media = new MatrixCursor(new String[] {"_data"});
            media.addRow(new Object[] {photo.getAbsolutePath()});
            return media;
        }
        MatrixCursor rows = new MatrixCursor(new String[] {"mimetype", "contact_id", "photo_id", "data1", "data2", "data3"});
        for (Object[] row : contacts) {
            rows.addRow(row);
        }
        return rows;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
