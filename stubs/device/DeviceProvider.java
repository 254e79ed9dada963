/*
 * Stand-in for the device's contacts provider and call log (ContactsContract and CallLog.Calls),
 * host parts that Robolectric does not have. The start and the tests register it under both
 * authorities. It keeps its rows in SQLite, starts empty and answers only what the app asks:
 * raw contact and data row inserts, data row updates, the phone, email and phone lookup queries,
 * a contact's photo as a file, and call log inserts and queries.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, EMAILS = 4, PHONE_LOOKUP = 5, PHOTO = 6, CALLS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
                // One contact per raw contact: contact_id is the raw contact's id.
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, date INTEGER, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Each uri is a query of its own, inside which the caller's projection, selection and order
     * apply as given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String inner;
        String[] args;
        switch (MATCHER.match(uri)) {
            case PHONES:
                // The lookup column holds the contact id itself, whereas the platform's lookup key
                // is a separate opaque string, so equality with the id holds here but not on a
                // device.
                inner = "SELECT d._id, d.contact_id, d.data1, d.data2, n.data1 AS display_name, d.contact_id AS lookup,"
                        + " CASE WHEN EXISTS (SELECT 1 FROM data p WHERE p.contact_id = d.contact_id AND p.mimetype = ?)"
                        + " THEN ? || d.contact_id || ? END AS photo_uri"
                        + " FROM data d LEFT JOIN data n ON n.contact_id = d.contact_id AND n.mimetype = ? WHERE d.mimetype = ?";
                args = new String[]{Photo.CONTENT_ITEM_TYPE, ContactsContract.Contacts.CONTENT_URI + "/", "/photo",
                        StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE};
                break;
            case EMAILS:
                inner = "SELECT _id, contact_id, data1, data2 FROM data WHERE mimetype = ?";
                args = new String[]{Email.CONTENT_ITEM_TYPE};
                break;
            case PHONE_LOOKUP:
                // Numbers match without dashes and spaces.
                inner = "SELECT d.contact_id AS _id, n.data1 AS display_name, d.data1 AS number"
                        + " FROM data d JOIN data n ON n.contact_id = d.contact_id AND n.mimetype = ?"
                        + " WHERE d.mimetype = ? AND REPLACE(REPLACE(d.data1, '-', ''), ' ', '') = ?";
                args = new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                        uri.getLastPathSegment().replace("-", "").replace(" ", "")};
                break;
            case CALLS:
                inner = "SELECT * FROM calls";
                args = new String[0];
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM (" + inner + ")"
                + (selection == null ? "" : " WHERE " + selection) + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        ArrayList<String> all = new ArrayList<>(Arrays.asList(args));
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return helper.getReadableDatabase().rawQuery(sql, all.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                values = new ContentValues(values);
                values.put(ContactsContract.Data.CONTACT_ID, values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
                break;
            case CALLS:
                table = "calls";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table, "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return helper.getWritableDatabase().update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws here, while the platform providers remove the matched rows and
        // return their count.
        throw new UnsupportedOperationException("The app deletes nothing");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri here, whereas the platform providers report dir and
        // item types for theirs.
        return null;
    }

    /**
     * A contact's photo, written out to a file of the provider's for reading.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT data15 FROM data WHERE contact_id = ? AND mimetype = ?",
                new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE});
        byte[] photo = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        if (photo == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(getContext().getCacheDir(), "photo_" + uri.getPathSegments().get(1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
