/*
 * Serves one SQLite table, usedinfo in usedinfo.db, through the ContentProvider interface.
 * onCreate only builds the DatabaseHelper; the database is opened on the first query, insert,
 * update or delete, and the helper creates or upgrades the schema at that point. Query, update and
 * delete turn the Uri into a table, selection and arguments through UriSelection. A one-segment
 * path addresses the whole table and a two-segment path addresses one row by _id. Writes notify
 * observers of the given Uri, and query registers that Uri on the returned cursor. SQLite errors
 * during an operation are logged and returned as 0 or null instead of being thrown.
 */
package com.transsion.theme.theme.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.apps.ThemesUsingContract;
import app.util.DebugConfig;
import app.util.ThemeUtilities;

import java.util.HashMap;

public class TecnoThemesUsingProvider extends ContentProvider {

    /**
     * Identity map of the five usedinfo columns, installed on the query builder so requested
     * columns are resolved through it.
     */
    private static HashMap projectionMap;

    static {
        projectionMap = new HashMap();
        projectionMap.put("_id", "_id");
        projectionMap.put("theme_pkg_name", "theme_pkg_name");
        projectionMap.put("theme_used_file_path", "theme_used_file_path");
        projectionMap.put("theme_used_string_id", "theme_used_string_id");
        projectionMap.put("theme_apply_status", "theme_apply_status");
    }

    /**
     * Set in onCreate; each operation calls getWritableDatabase on it, which opens or creates the
     * database on first use.
     */
    private DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        UriSelection uriSelection;
        SQLiteDatabase db;
        try {
            // UriSelection errors (a bad path, a clause on a row Uri, a non-numeric id) are not
            // SQLiteExceptions, so they reach the caller instead of returning 0.
            uriSelection = new UriSelection(uri, selection, selectionArgs);
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteException e=" + e);
            }
            return count;
        }
        try {
            // Observers are notified after any delete that did not throw, even one that removed no
            // rows.
            count = db.delete(uriSelection.tableName, uriSelection.selection, uriSelection.selectionArgs);
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (android.database.sqlite.SQLiteDiskIOException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteDiskIOException e=" + e);
            }
        } catch (android.database.sqlite.SQLiteFullException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteFullException e=" + e);
            }
        } catch (android.database.sqlite.SQLiteCantOpenDatabaseException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteCantOpenDatabaseException e=" + e);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "Exception e=" + e);
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;
        SQLiteDatabase db;
        ContentValues valuesCopy;
        try {
            db = dbHelper.getWritableDatabase();
            valuesCopy = new ContentValues(values);
        } catch (SQLiteException e) {
            return newUri;
        }
        try {
            // The Uri's path is not consulted; every insert goes into usedinfo whatever its
            // segments.
            long rowId = db.insert("usedinfo", null, valuesCopy);
            // Observers are notified even when the insert failed and rowId is -1.
            if (getContext() != null && uri != null) {
                if (DebugConfig.debugEnabled) {
                    Log.d("HLUsingProvider", "update notifyChange uri=" + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // A failed insert returns -1, leaving newUri null; rowId 5 yields CONTENT_URI with 5
            // appended as the last segment.
            if (rowId > 0) {
                newUri = ContentUris.appendId(ThemesUsingContract.CONTENT_URI.buildUpon(), rowId).build();
            }
            return newUri;
        } catch (android.database.sqlite.SQLiteDiskIOException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteDiskIOException e=" + e);
            }
        } catch (android.database.sqlite.SQLiteFullException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteFullException e=" + e);
            }
        } catch (android.database.sqlite.SQLiteCantOpenDatabaseException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteCantOpenDatabaseException e=" + e);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "Exception e=" + e);
            }
        }
        return newUri;
    }

    @Override
    public boolean onCreate() {
        if (DebugConfig.debugEnabled) {
            Log.d("HLUsingProvider", "ThemesUsingProvider onCreate");
        }
        // Version 27 is compared with the stored version when the database is first opened; a
        // lower stored version triggers onUpgrade.
        dbHelper = new DatabaseHelper(getContext(), "usedinfo.db", null, 27);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor result = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        UriSelection uriSelection;
        SQLiteDatabase db;
        try {
            uriSelection = new UriSelection(uri, selection, selectionArgs);
            db = dbHelper.getWritableDatabase();
            qb.setTables(uriSelection.tableName);
            // Strict mode makes the builder check the selection more closely before the query
            // runs.
            qb.setStrict(true);
            qb.setProjectionMap(projectionMap);
        } catch (SQLiteException e) {
            return result;
        }
        try {
            result = qb.query(db, projection, uriSelection.selection, uriSelection.selectionArgs,
                    null, null, sortOrder);
            if (result != null && getContext() != null) {
                // The cursor watches the request Uri, so a notifyChange on that Uri from a later
                // write reaches whoever holds the cursor.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (android.database.sqlite.SQLiteDiskIOException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteDiskIOException e=" + e);
            }
        } catch (android.database.sqlite.SQLiteFullException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteFullException e=" + e);
            }
        } catch (android.database.sqlite.SQLiteCantOpenDatabaseException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "SQLiteCantOpenDatabaseException e=" + e);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "Exception e=" + e);
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Built outside the try, so a bad Uri throws to the caller here too.
        UriSelection uriSelection = new UriSelection(uri, selection, selectionArgs);
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // values is passed on as given, whereas insert copies it first.
            count = db.update(uriSelection.tableName, values, uriSelection.selection, uriSelection.selectionArgs);
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("HLUsingProvider", "update e=" + e);
            }
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            if (DebugConfig.debugEnabled) {
                Log.d("HLUsingProvider", "DatabaseHelper");
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (DebugConfig.debugEnabled) {
                Log.d("HLUsingProvider", "DatabaseHelper onCreate");
            }
            // Same five columns as projectionMap; AUTOINCREMENT keeps SQLite from reusing the _id
            // of a deleted row.
            String sql = "Create table " + "usedinfo" + "( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "theme_pkg_name TEXT," + "theme_used_string_id TEXT," + "theme_used_file_path TEXT," + "theme_apply_status INTEGER" + ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change tries to add the theme_apply_status column; if ThemeUtilities
            // reports failure, the table is dropped and recreated, losing every stored row.
            if (oldVersion != newVersion) {
                boolean success = ThemeUtilities.addTableColumns(db, new String[]{"theme_apply_status INTEGER"}, "usedinfo");
                if (!success) {
                    String sql = "DROP TABLE IF EXISTS usedinfo";
                    db.execSQL(sql);
                    onCreate(db);
                }
            }
        }
    }

    static class UriSelection {
        public final String tableName;
        public final String selection;
        public final String[] selectionArgs;

        UriSelection(Uri uri, String sel, String[] selArgs) {
            // A one-segment path keeps the caller's clause as is, and a two-segment path ending in
            // 7 becomes "_id=7"; the text of the other segment is never checked.
            if (uri.getPathSegments().size() == 1) {
                this.tableName = "usedinfo";
                this.selection = sel;
                this.selectionArgs = selArgs;
            } else if (uri.getPathSegments().size() == 2) {
                // A caller clause on a row Uri is refused rather than merged with the _id
                // condition.
                if (!TextUtils.isEmpty(sel)) {
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                }
                this.tableName = "usedinfo";
                // parseId reads the last segment as a long, and a non-numeric segment throws.
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }


}
