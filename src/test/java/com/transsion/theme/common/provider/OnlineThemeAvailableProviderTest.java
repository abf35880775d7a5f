package com.transsion.theme.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The online-theme tile as the Settings app asks for it: available unless the operator assistant
 * closes the entrance, and the operator's answer is kept after it is first read.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineThemeAvailableProviderTest {

    /** Stand-in for the operator assistant app's provider: one row with its closeEntrance flag. */
    public static class OperatorAssistant extends ContentProvider {
        static int closeEntrance;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"closeEntrance"});
            cursor.addRow(new Object[] {closeEntrance});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void operatorClosingTheEntranceHidesOnlineThemesAndIsRemembered() throws RemoteException {
        ContentProvider tile = Robolectric.buildContentProvider(OnlineThemeAvailableProvider.class)
                .create("com.transsion.theme.OnlineThemeAvailableProvider").get();
        OperatorAssistant.closeEntrance = 1;
        Robolectric.buildContentProvider(OperatorAssistant.class).create("com.transsion.operatorassistant.dataprovider");

        assertFalse(available(tile));
        OperatorAssistant.closeEntrance = 0;
        assertFalse(available(tile));
    }

    @Test
    public void withoutAnOperatorAssistantOnlineThemesAreAvailable() throws RemoteException {
        assertTrue(available(Robolectric.buildContentProvider(OnlineThemeAvailableProvider.class)
                .create("com.transsion.theme.OnlineThemeAvailableProvider").get()));
    }

    private static boolean available(ContentProvider tile) throws RemoteException {
        // Through the provider's binder side, as the Settings app's call arrives.
        Bundle answer = tile.getIContentProvider().call(RuntimeEnvironment.getApplication().getAttributionSource(),
                "com.transsion.theme.OnlineThemeAvailableProvider", "isAvailable", null, null);
        return answer.getBoolean("com.android.settings.available");
    }
}
