package co.pridalor.irl.profile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The phone's address book: the contacts provider's data rows, a name row and a mobile phone row per person. */
public class PhoneContacts extends ContentProvider {

    private final List<Object[]> rows = new ArrayList<>();

    static PhoneContacts install() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    PhoneContacts add(String name, String phone) {
        long contactId = rows.size() / 2 + 1;
        rows.add(new Object[] {contactId, StructuredName.CONTENT_ITEM_TYPE, name, null});
        rows.add(new Object[] {contactId, Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2});
        for (Object[] row : rows) cursor.addRow(row);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
