/*
 * Every call runs on an in-memory SQLite table made in onCreate. For contacts/#, the id is ANDed
 * in as _id=? ahead of the caller's selection, and every write notifies Contacts.CONTENT_URI.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

/**
 * Stand-in for the host's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. One SQLite table, contacts (_id, lookup, display_name, starred, data15 = the photo
 * blob), served at contacts, contacts/# and contacts/#/photo as the platform's Contacts and
 * Contacts.Photo URIs name them. Runs and tests register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {
    private static final String TABLE = "contacts";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                + " display_name TEXT, starred INTEGER NOT NULL DEFAULT 0, data15 BLOB)");
        return true;
    }

    /** Adds the id of contacts/# (and contacts/#/photo) to the selection; other paths are refused. */
    private String[] where(Uri uri, String selection, String[] selectionArgs, String[] out) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLE.equals(segments.get(0)) || segments.size() > 3
                || (segments.size() == 3 && !ContactsContract.Contacts.Photo.CONTENT_DIRECTORY.equals(segments.get(2)))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (segments.size() == 1) {
            out[0] = selection;
            return selectionArgs;
        }
        out[0] = DatabaseUtils.concatenateWhere("_id=?", selection);
        String[] id = {segments.get(1)};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] where = new String[1];
        String[] args = where(uri, selection, selectionArgs, where);
        Cursor cursor = db.query(TABLE, projection, where[0], args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() == 1 ? ContactsContract.Contacts.CONTENT_TYPE
                : ContactsContract.Contacts.CONTENT_ITEM_TYPE;
    }

    /**
     * Here a row is added, and it gets the lookup key "lookup" plus its id when none is supplied.
     * The platform provider instead refuses inserts on contacts with
     * UnsupportedOperationException, since it creates aggregate contacts itself.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPathSegments().size() != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        where(uri, null, null, new String[1]);
        long id = db.insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        if (!values.containsKey(ContactsContract.Contacts.LOOKUP_KEY)) {
            ContentValues lookup = new ContentValues();
            lookup.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup" + id);
            db.update(TABLE, lookup, "_id=?", new String[] {String.valueOf(id)});
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = new String[1];
        String[] args = where(uri, selection, selectionArgs, where);
        int count = db.update(TABLE, values, where[0], args);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = new String[1];
        String[] args = where(uri, selection, selectionArgs, where);
        int count = db.delete(TABLE, where[0], args);
        notifyChange();
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }
}
