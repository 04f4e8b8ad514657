/*
 * Serves the launcher's favorites and screens tables as a content provider. Every query, insert,
 * update and delete first turns its uri into a table and where clause through SqlArguments, then
 * runs on the database of the shared DatabaseHelper. The helper creates both tables on first open
 * and seeds them from a workspace XML resource. It also keeps the highest favorites id in memory,
 * so insert and the generateNewId call hand out ids above the existing rows. Writes notify content
 * observers only when the uri asks for it.
 */
package com.miui.home.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetItem;
import com.miui.mihome.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The favorites database: the favorites table (one row per item) and the screens table (one row
 * per screen with its order). On first creation it is filled from res/xml/default_workspace.xml.
 */
public class LauncherProvider extends ContentProvider {
    private static final String TAG = "LauncherProvider";
    static final String DATABASE_NAME = "launcher.db";
    static final String TABLE_FAVORITES = "favorites";
    static final String TABLE_SCREENS = "screens";
    public static final Uri CONTENT_URI = FavoritesContract.CONTENT_URI;
    /** call() method that hands out a new favorites row id in the result's "value". */
    static final String METHOD_NEW_ID = "generateNewId";
    /** A write whose uri carries notify=true tells observers (see ProviderObserver). */
    static final String PARAMETER_NOTIFY = "notify";

    /**
     * Created in onCreate and shared by every call; all database access and id generation go
     * through it.
     */
    private DatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the uri matters here: a /table uri leaves where null and gets the dir type, while a
        // uri ending in /favorites/7 gets where "_id=?" and so returns
        // vnd.android.cursor.item/favorites.
        SqlArguments args = new SqlArguments(uri, null, null);
        String type = TextUtils.isEmpty(args.where) ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/";
        return type + args.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor c = db.query(args.table, projection, args.where, args.args, null, null, sortOrder);
        // The cursor watches the query uri, so it learns of the changes that sendNotify reports.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SqlArguments args = new SqlArguments(uri, null, null);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Copied so the caller's values stay untouched when an _id is added.
        ContentValues values = new ContentValues(initialValues);
        // Favorites rows without an _id take the next id from the helper's counter; screens rows
        // leave _id to SQLite.
        if (TABLE_FAVORITES.equals(args.table) && !values.containsKey("_id")) {
            values.put("_id", openHelper.generateNewId());
        }
        long rowId = db.insert(args.table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; then no notification is sent and the caller
        // gets null.
        if (rowId <= 0) {
            return null;
        }
        // Keeps the in-memory counter at or above an _id supplied by the caller: with the counter
        // at 13, a row inserted with _id 20 makes the next generated id 21.
        openHelper.noteId(args.table, rowId);
        sendNotify(uri);
        // The returned uri is rebuilt from the authority and table, so it never carries the notify
        // parameter of the request.
        return ContentUris.withAppendedId(Uri.parse("content://" + LauncherSettings.AUTHORITY + "/" + args.table), rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = openHelper.getWritableDatabase().delete(args.table, args.where, args.args);
        // Nothing is announced when no row matched.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = openHelper.getWritableDatabase().update(args.table, values, args.where, args.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Lets a client reserve a favorites id before inserting; it comes from the same
        // synchronized counter that insert uses.
        if (METHOD_NEW_ID.equals(method)) {
            Bundle result = new Bundle();
            result.putLong("value", openHelper.generateNewId());
            return result;
        }
        return super.call(method, arg, extras);
    }

    private void sendNotify(Uri uri) {
        // Only the literal value true counts; a missing or different value leaves observers
        // unnotified.
        if ("true".equals(uri.getQueryParameter(PARAMETER_NOTIFY))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** Table and where clause of a uri: /table or /table/id (the id goes in as a parameter). */
    static class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        /**
         * The caller's selection is used only for a /table uri; for /table/id the id replaces it.
         */
        SqlArguments(Uri uri, String where, String[] args) {
            java.util.List<String> segments = uri.getPathSegments();
            if (segments.size() == 1) {
                this.table = segments.get(0);
                this.where = where;
                this.args = args;
            } else if (segments.size() == 2) {
                if (!TextUtils.isEmpty(where)) {
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                }
                this.table = segments.get(0);
                this.where = "_id=?";
                // ContentUris.parseId reads the last path segment as a number, so a non-numeric id
                // throws NumberFormatException.
                this.args = new String[]{Long.toString(ContentUris.parseId(uri))};
            } else {
                // Zero segments, or more than two, name no table.
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            // Checked after parsing, so every entry point rejects any table other than favorites
            // and screens.
            if (!TABLE_FAVORITES.equals(table) && !TABLE_SCREENS.equals(table)) {
                throw new IllegalArgumentException("Unknown table: " + uri);
            }
        }
    }

    /**
     * Owns the database file and the favorites id counter; generateNewId and noteId are
     * synchronized because provider calls can arrive on several binder threads.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;
        /**
         * Highest favorites _id known so far; -1 means it has not yet been read from the table.
         */
        private long maxId = -1;

        DatabaseHelper(Context context) {
            // Schema version 1; onUpgrade is empty, so a version change alone alters nothing.
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "creating new launcher database");
            // Set before seeding so generateNewId counts from 1 without calling
            // getWritableDatabase, which is still inside this onCreate; the fresh table has no
            // rows to read anyway.
            maxId = 0;
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " spanX INTEGER, spanY INTEGER, itemType INTEGER,"
                    + " appWidgetId INTEGER NOT NULL DEFAULT -1, iconType INTEGER, iconPackage TEXT,"
                    + " iconResource TEXT, icon BLOB, shortcutType INTEGER NOT NULL DEFAULT 0,"
                    + " retained INTEGER NOT NULL DEFAULT 0, launchCount INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE screens (_id INTEGER PRIMARY KEY, screenOrder INTEGER NOT NULL DEFAULT -1)");
            // Seeding runs in the same transaction that SQLiteOpenHelper opens for onCreate.
            loadFavorites(db, R.xml.default_workspace);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized long generateNewId() {
            // Read lazily on the first request: if the largest _id is 12, this call returns 13.
            if (maxId < 0) {
                maxId = readMaxId(getWritableDatabase());
            }
            return ++maxId;
        }

        synchronized void noteId(String table, long id) {
            // Screens ids are ignored; only favorites share this counter.
            if (TABLE_FAVORITES.equals(table) && id > maxId) {
                maxId = id;
            }
        }

        private static long readMaxId(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM favorites", null);
            try {
                // The aggregate query yields one row; if none comes back, the counter starts at 0.
                return c.moveToNext() ? c.getLong(0) : 0;
            } finally {
                c.close();
            }
        }

        /**
         * Reads the default workspace: the root's "screens" attribute gives the screen count; each
         * favorite (an app by packageName/className), shortcut (an action and optional data), folder (holding
         * favorites and shortcuts) and gadget (by name) has screen, x and y, or container="hotseat".
         */
        int loadFavorites(SQLiteDatabase db, int workspaceResourceId) {
            // Counts only favorites rows that were actually inserted; screens rows are not
            // counted.
            int count = 0;
            // screenIds.get(n) is the row id of the n-th screen created from the root tag and
            // turns an item's screen index into a screens _id.
            ArrayList<Long> screenIds = new ArrayList<Long>();
            XmlResourceParser parser = context.getResources().getXml(workspaceResourceId);
            try {
                // While inside a folder tag, folderId is the folder's row id and folderDepth is
                // the parser depth of its start tag.
                long folderId = -1;
                int folderDepth = -1;
                int type;
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.END_TAG) {
                        // An end tag at the folder's own depth closes it; end tags of its children
                        // sit one level deeper and leave it open.
                        if (parser.getDepth() == folderDepth) {
                            folderId = -1;
                            folderDepth = -1;
                        }
                        continue;
                    }
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    if ("favorites".equals(name)) {
                        // Defaults to one screen. For example, screens="3" inserts screenOrder 0,
                        // 1 and 2 and records their three row ids in order.
                        int screens = parser.getAttributeIntValue(null, "screens", 1);
                        for (int i = 0; i < screens; i++) {
                            ContentValues sv = new ContentValues();
                            sv.put("screenOrder", i);
                            screenIds.add(db.insert(TABLE_SCREENS, null, sv));
                        }
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    // A folder child stores the folder id as container, screen -1 and its x as
                    // cellX, which later orders the folder's contents.
                    if (folderId != -1) {
                        values.put("container", folderId);
                        values.put("screen", -1);
                        values.put("cellX", parser.getAttributeIntValue(null, "x", 0));
                        values.put("cellY", 0);
                    } else if ("hotseat".equals(parser.getAttributeValue(null, "container"))) {
                        int x = parser.getAttributeIntValue(null, "x", 0);
                        values.put("container", LauncherSettings.CONTAINER_HOTSEAT);
                        values.put("screen", x);
                        values.put("cellX", x);
                        values.put("cellY", 0);
                    } else {
                        int screen = parser.getAttributeIntValue(null, "screen", 0);
                        values.put("container", LauncherSettings.CONTAINER_DESKTOP);
                        // The screen attribute is an index into screenIds: screen="2" stores the
                        // id of the third screen. An index past the created screens throws, and
                        // the catch below then ends parsing early.
                        values.put("screen", screenIds.get(screen));
                        values.put("cellX", parser.getAttributeIntValue(null, "x", 0));
                        values.put("cellY", parser.getAttributeIntValue(null, "y", 0));
                    }
                    // Every item is 1x1 unless the gadget branch below overrides the span.
                    values.put("spanX", 1);
                    values.put("spanY", 1);
                    values.put("retained", parser.getAttributeBooleanValue(null, "retained", false) ? 1 : 0);
                    // The id is taken before the tag's kind is checked, so a tag name not handled
                    // below uses up an id without writing a row. A folder needs its id here so it
                    // can become its children's container.
                    long id = generateNewId();
                    values.put("_id", id);
                    boolean added = false;
                    if ("favorite".equals(name)) {
                        String pkg = parser.getAttributeValue(null, "packageName");
                        String cls = parser.getAttributeValue(null, "className");
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The intent names the exact activity with action MAIN and category
                        // LAUNCHER, and is stored in its toUri(0) string form.
                        intent.setClassName(pkg, cls);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        values.put("intent", intent.toUri(0));
                        // The title falls back to the class name when the tag gives none.
                        values.put("title", readTitle(parser, cls));
                        values.put("itemType", 0);
                        values.put("iconType", 0);
                        added = true;
                    } else if ("shortcut".equals(name)) {
                        // A shortcut's intent is only the action attribute plus an optional data
                        // uri.
                        Intent intent = new Intent(parser.getAttributeValue(null, "action"));
                        String data = parser.getAttributeValue(null, "data");
                        if (data != null) {
                            intent.setData(Uri.parse(data));
                        }
                        values.put("intent", intent.toUri(0));
                        values.put("title", readTitle(parser, ""));
                        values.put("itemType", 1);
                        values.put("iconType", 0);
                        int icon = parser.getAttributeResourceValue(null, "icon", 0);
                        // The icon is stored by package and full resource name rather than by
                        // resource id.
                        if (icon != 0) {
                            values.put("iconPackage", context.getPackageName());
                            values.put("iconResource", context.getResources().getResourceName(icon));
                        }
                        added = true;
                    } else if ("folder".equals(name)) {
                        values.put("title", readTitle(parser, ""));
                        values.put("itemType", 2);
                        // From here until the folder's end tag, every tag is stored inside this
                        // folder.
                        folderId = id;
                        folderDepth = parser.getDepth();
                        added = true;
                    } else if ("gadget".equals(name)) {
                        // The gadget id goes in the appWidgetId column, which LoaderTask reads
                        // back to recreate the gadget, and the gadget's own span replaces the 1x1
                        // default.
                        int gadgetId = GadgetFactory.getGadgetIdByName(parser.getAttributeValue(null, "name"));
                        GadgetItem info = GadgetFactory.createGadgetInfo(gadgetId);
                        values.put("itemType", 5);
                        values.put("appWidgetId", gadgetId);
                        values.put("spanX", info.spanX);
                        values.put("spanY", info.spanY);
                        added = true;
                    }
                    // count grows only for handled tags whose insert succeeded.
                    if (added && db.insert(TABLE_FAVORITES, null, values) > 0) {
                        count++;
                    }
                }
            } catch (Exception e) {
                // Any exception ends parsing early; rows inserted before it stay, and the count so
                // far is returned.
                Log.w(TAG, "Got exception parsing favorites.", e);
            } finally {
                parser.close();
            }
            return count;
        }

        /**
         * Prefers a string resource in the title attribute, then its literal text, then the
         * fallback.
         */
        private String readTitle(XmlResourceParser parser, String fallback) {
            int resId = parser.getAttributeResourceValue(null, "title", 0);
            if (resId != 0) {
                return context.getString(resId);
            }
            String title = parser.getAttributeValue(null, "title");
            return title != null ? title : fallback;
        }
    }
}
