/*
 * Serves SMS, call log and contacts URIs from one in-memory SQLite database created in onCreate.
 */
package com.dalvelor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the phone's own SMS, call log and contacts providers, which Robolectric does not
 * have: one in-memory database behind the authorities "sms", "call_log" and
 * "com.android.contacts", for just the URIs and columns that BackupRestoreActivity uses. Tests
 * register it, as the phone's system does.
 */
public class PhoneProvider extends ContentProvider {

    private static final int SMS = 1, CALLS = 2, RAW_CONTACTS = 3, DATA = 4, PHONES = 5;
    private static final String[] TABLES = {null, "sms", "calls", "raw_contacts", "data"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI("sms", null, SMS);
        matcher.addURI(CallLog.AUTHORITY, "calls", CALLS);
        matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        return true;
    }

    private String table(Uri uri) {
        int match = matcher.match(uri);
        if (match < SMS || match > DATA) throw new IllegalArgumentException("Unknown URI " + uri);
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This joined query ignores the caller's projection, selection and sort order, which the
        // system contacts provider applies.
        if (matcher.match(uri) == PHONES) {
            // Each phone row with the display name of its raw contact's name row.
            return db.rawQuery("SELECT p._id, n.data1 AS display_name, p.data1 AS data1 FROM data p"
                    + " LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = ?"
                    + " WHERE p.mimetype = ? ORDER BY p._id",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE});
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), "_id", values));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the system providers return a MIME type.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete, like update below, throws for every URI, where the system providers remove and
        // change rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
