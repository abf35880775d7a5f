/*
 * Checks who may read the call-video row that VsUsingProvider serves. The test writes a row
 * through the app's own ContentResolver. It then queries the provider through its binder-side
 * IContentProvider as three callers: the app itself, the in-call UI package and an unlisted
 * package. Finally it deletes the row and shows that the table is empty. The query helper sets the
 * Binder calling uid and an AttributionSource for each caller and resets the uid afterwards, and
 * readVideoPath builds on it to return the video path column.
 */
package com.transsion.theme.videoshow.model;

import android.content.AttributionSource;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import app.theme.resource.VsInfoProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call-video record (vsinfo.db) as the incoming-call screen reads it: the app writes a row, its
 * own package and the allowed caller apps read it back, any other caller gets nothing, and a
 * delete clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class VsUsingProviderTest {

    @Test
    public void answersItsOwnPackageAndTheCallersOnItsListOnly() throws Exception {
        // The provider is registered under this authority, and the insert and delete below reach
        // it through VsInfoProvider.contentUri.
        VsUsingProvider provider = Robolectric.buildContentProvider(VsUsingProvider.class)
                .create("com.transsion.hitheme.VsUsingProvider").get();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues row = new ContentValues();
        row.put("video_used_file_path", "/videoshow/Rain_Drops_3002.vs");
        row.put("video_used_video_path", "/Movies/Rain_Drops_3002/video.mp4");
        // Goes through the resolver as the app's own process; the returned Uri is the content Uri
        // with the new row's id appended.
        Uri inserted = resolver.insert(VsInfoProvider.contentUri, row);
        assertNotNull(inserted);
        assertTrue(inserted.toString().startsWith(VsInfoProvider.contentUri + "/"));

        assertEquals("/Movies/Rain_Drops_3002/video.mp4", readVideoPath(provider, app));
        assertEquals("/Movies/Rain_Drops_3002/video.mp4", readVideoPath(provider, "com.android.incallui"));
        // An unlisted caller gets a null cursor, not an empty one.
        assertNull(query(provider, "com.example.other"));

        // The delete with no selection reports the one row it removed, after which even the app's
        // own query finds no rows.
        assertEquals(1, resolver.delete(VsInfoProvider.contentUri, null, null));
        try (Cursor cursor = query(provider, app)) {
            assertEquals(0, cursor.getCount());
        }
    }

    /** Queries through the provider's binder side, as a call from an app of that package arrives. */
    private static Cursor query(VsUsingProvider provider, String callerPackage) throws Exception {
        // The app's own package keeps the test process's real uid, so its query looks like a call
        // from inside the app.
        int uid = Process.myUid();
        if (!callerPackage.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // Any other package gets a uid made from its name: hashCode % 10000 lies in
            // -9999..9999, abs makes it 0..9999, so the uid is 10000..19999, and registering it
            // lets the package manager map the uid back to the package.
            uid = 10000 + Math.abs(callerPackage.hashCode() % 10000);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, callerPackage);
        }
        AttributionSource caller = new AttributionSource.Builder(uid).setPackageName(callerPackage).build();
        // The provider's caller checks read the Binder calling uid, so this has to be set before
        // the query and reset in finally, or later calls would still run as this caller.
        ShadowBinder.setCallingUid(uid);
        try {
            return provider.getIContentProvider().query(caller, VsInfoProvider.contentUri, null, null, null);
        } finally {
            ShadowBinder.reset();
        }
    }

    private static String readVideoPath(VsUsingProvider provider, String callerPackage) throws Exception {
        try (Cursor cursor = query(provider, callerPackage)) {
            // Fails the test if no row is returned; the column is looked up by name, so its
            // position in the cursor doesn't matter.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndex("video_used_video_path"));
        }
    }
}
