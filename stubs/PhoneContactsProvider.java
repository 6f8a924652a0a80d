/*
 * Stand-in for the phone's own contacts provider (ContactsContract), which does not exist under
 * Robolectric. Register it with Robolectric.setupContentProvider(PhoneContactsProvider.class,
 * ContactsContract.AUTHORITY) and fill it through insert(). It keeps an in-memory SQLite table for
 * each address the app asks: Contacts, CommonDataKinds.Phone, Groups and Data (group membership
 * rows), and answers queries with their projection, selection, arguments and sort order as given.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data3 TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT)");
        return true;
    }

    /** contacts, data/phones, groups or data. */
    private static String table(Uri uri) {
        String path = uri.getPath();
        // Phone numbers get their own table here, so they never appear in data queries, unlike the
        // phone's provider, which keeps them as data rows.
        return path.equals("/data/phones") ? "phones" : path.substring(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every address gives a null type here; the phone's provider returns a MIME type.
        return null;
    }
}
