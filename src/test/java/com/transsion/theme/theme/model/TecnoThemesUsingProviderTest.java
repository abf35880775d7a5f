/*
 * Drives one row through insert, update, query and delete using ThemesUsingContract.CONTENT_URI
 * and the row URI that insert returns. It also checks that a query asking for a column the table
 * does not list returns null instead of a cursor.
 */
package com.transsion.theme.theme.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.apps.ThemesUsingContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The theme-in-use records (usedinfo.db) as other apps keep them through the provider. */
@RunWith(RobolectricTestRunner.class)
public class TecnoThemesUsingProviderTest {

    @Test
    public void insertsQueriesUpdatesAndDeletesRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("theme_pkg_name", "com.example.theme.plain");
        row.put("theme_used_file_path", "/Theme/Plain_11.xth");
        row.put("theme_apply_status", 1);
        Uri inserted = resolver.insert(ThemesUsingContract.CONTENT_URI, row);
        assertNotNull(inserted);
        // parseId reads the numeric last segment of the returned URI; that URI addresses just this
        // row, so update and delete through it each report exactly 1 row.
        long id = ContentUris.parseId(inserted);

        ContentValues status = new ContentValues();
        status.put("theme_apply_status", 0);
        assertEquals(1, resolver.update(inserted, status, null, null));
        // Columns come back in projection order, so indexes 0, 1 and 2 are _id, path and status;
        // the status must now read 0 from the update.
        try (Cursor cursor = resolver.query(ThemesUsingContract.CONTENT_URI,
                new String[] {"_id", "theme_used_file_path", "theme_apply_status"},
                "theme_pkg_name=?", new String[] {"com.example.theme.plain"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(id, cursor.getLong(0));
            assertEquals("/Theme/Plain_11.xth", cursor.getString(1));
            assertEquals(0, cursor.getInt(2));
        }
        // A column outside the table's list is refused.
        assertNull(resolver.query(ThemesUsingContract.CONTENT_URI, new String[] {"sqlite_version()"}, null, null, null));

        assertEquals(1, resolver.delete(inserted, null, null));
        // A count of 0 here relies on the table holding no other rows when the test starts.
        try (Cursor cursor = resolver.query(ThemesUsingContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
