/*
 * Content provider over a single SQLite table "vsinfo" in "vsinfo.db", holding an id and two text
 * path columns. Insert and delete write to that table; query reads it but returns null unless the
 * calling package is this app or one of two fixed names. TableSelection maps a uri to table and
 * filter: one path segment means the whole table, two mean one row by id. update writes nothing
 * and always returns 0; getType returns null.
 */
package com.transsion.theme.videoshow.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.theme.resource.VsInfoProvider;
import app.util.DebugConfig;

import java.util.HashMap;

public class VsUsingProvider extends ContentProvider {

    /**
     * Set in onCreate and used by each operation; the database file is opened, and the table
     * created, on the first getWritableDatabase call.
     */
    private DatabaseHelper dbHelper;

    /**
     * Identity map of the three columns callers may request; with strict mode, asking for any
     * other column makes the query fail and return null.
     */
    private static HashMap projectionMap = new HashMap<String, String>();

    static {
        projectionMap.put("_id", "_id");
        projectionMap.put("video_used_file_path", "video_used_file_path");
        projectionMap.put("video_used_video_path", "video_used_video_path");
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        int result = 0;
        TableSelection tableSelection;
        SQLiteDatabase db;
        try {
            tableSelection = new TableSelection(uri, whereClause, whereArgs);
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("VsUsingProvider", "SQLiteException e=" + e);
            }
            return result;
        }
        try {
            result = db.delete(tableSelection.table, tableSelection.selection,
                    tableSelection.selectionArgs);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("VsUsingProvider", "Exception e=" + e);
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        SQLiteDatabase db;
        ContentValues valueMap;
        try {
            db = dbHelper.getWritableDatabase();
            valueMap = new ContentValues(values);
        } catch (SQLiteException e) {
            return result;
        }
        try {
            // db.insert returns -1 on failure, so the result then stays null.
            long rowId = db.insert("vsinfo", null, valueMap);
            if (getContext() != null && uri != null) {
                if (DebugConfig.debugEnabled)
                    Log.d("VsUsingProvider", "update notifyChange uri=" + uri);
                getContext().getContentResolver().notifyChange(uri, null);
            }

            if (rowId > 0) {
                result = ContentUris.appendId(VsInfoProvider.contentUri.buildUpon(), rowId).build();
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("VsUsingProvider", "Exception e=" + e);
            }
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        if (DebugConfig.debugEnabled)
            Log.d("VsUsingProvider", "ThemesUsingProvider onCreate");
        dbHelper = new DatabaseHelper(
                getContext(),
                "vsinfo.db",
                null,
                1
        );
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        String callingPkgName = getCallingPackage();
        Cursor cursor = null;
        if (DebugConfig.debugEnabled) {
            Log.d("VsUsingProvider", "query pkgName=" + callingPkgName);
        }
        // An empty or unknown calling package gets a null cursor, not an empty one.
        if (TextUtils.isEmpty(callingPkgName) || (!callingPkgName.equals(getContext().getPackageName())
                && !callingPkgName.equals("com.android.incallui")
                && !callingPkgName.equals("com.sh.smart.caller"))) {
            return cursor;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        TableSelection tableSelection;
        SQLiteDatabase db;
        try {
            tableSelection = new TableSelection(uri, selection, selectionArgs);
            db = dbHelper.getWritableDatabase();
            qb.setTables(tableSelection.table);
            // Strict mode adds checks on the projection and selection callers pass in.
            qb.setStrict(true);
            qb.setProjectionMap(projectionMap);
        } catch (SQLiteException e) {
            return cursor;
        }
        try {
            cursor = qb.query(db, projection, tableSelection.selection,
                    tableSelection.selectionArgs, null, null, sortOrder);
            if (cursor != null && getContext() != null) {
                // Ties the cursor to the request uri, so notifyChange on that uri from insert lets
                // open cursors see new rows.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("VsUsingProvider", "Exception e=" + e);
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri,
                      ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            if (DebugConfig.debugEnabled)
                Log.d("VsUsingProvider", "DatabaseHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (DebugConfig.debugEnabled)
                Log.d("VsUsingProvider", "DatabaseHelper onCreate");
            String query = "Create table vsinfo( _id INTEGER PRIMARY KEY AUTOINCREMENT,video_used_file_path TEXT,video_used_video_path TEXT);";
            db.execSQL(query);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, discarding stored rows.
            if (oldVersion != newVersion) {
                db.execSQL("DROP TABLE IF EXISTS vsinfo");
                onCreate(db);
            }
        }
    }

    /**
     * Turns a uri into the table and filter for one operation. A uri ending in "vsinfo/7" has two
     * segments and gives the selection "_id=7" with no arguments; one segment keeps the caller's
     * own selection; any other count throws IllegalArgumentException.
     */
    static class TableSelection {
        public final String table;
        public final String selection;
        public final String[] selectionArgs;

        TableSelection(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 1) {
                table = "vsinfo";
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() == 2) {
                // A row uri already fixes the filter, so an added selection throws
                // UnsupportedOperationException.
                if (!TextUtils.isEmpty(selection)) {
                    throw new UnsupportedOperationException(
                            "WHERE clause not supported: " + uri);
                }
                table = "vsinfo";
                // parseId reads the last path segment and throws NumberFormatException when it is
                // not a number.
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }
}
