/*
 * Each test builds one tile provider under its authority and asks it through available(). That
 * call goes through the provider's binder interface with the method "isAvailable" and reads one
 * boolean from the returned Bundle. OperatorAssistant is registered only in the first test, and
 * its static closeEntrance decides the row it returns. Device support is set with
 * ShadowSystemProperties, the smart caller app with the shadow PackageManager, and the DIY switch
 * through the static FeatureFlags.enabled.
 */
package com.transsion.theme.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowSystemProperties;

import app.recycler2.FeatureFlags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Settings app's tiles as it asks for them: online themes are available unless the operator
 * assistant closes the entrance (its answer is kept after it is first read); video show needs the
 * device feature and an enabled smart caller; DIY follows the app's feature switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailableProvidersTest {

    /** Stand-in for the operator assistant app's provider: one row with its closeEntrance flag. */
    public static class OperatorAssistant extends ContentProvider {
        /**
         * Static, so a test can set the answer before the provider is built. Each query reads the
         * value at call time.
         */
        static int closeEntrance;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Builds a new one-row cursor on each query, holding the current flag as an int.
            MatrixCursor cursor = new MatrixCursor(new String[] {"closeEntrance"});
            cursor.addRow(new Object[] {closeEntrance});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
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
        // create(authority) registers the tile under the authority it will be asked on.
        ContentProvider tile = Robolectric.buildContentProvider(OnlineThemeAvailableProvider.class)
                .create("com.transsion.theme.OnlineThemeAvailableProvider").get();
        // Set before the assistant provider is registered, so the tile's first read already sees
        // 1.
        OperatorAssistant.closeEntrance = 1;
        Robolectric.buildContentProvider(OperatorAssistant.class).create("com.transsion.operatorassistant.dataprovider");

        assertFalse(available(tile));
        OperatorAssistant.closeEntrance = 0;
        // The assistant's row now says 0, yet the answer is still false. If the tile queried
        // again, this would be true.
        assertFalse(available(tile));
    }

    @Test
    public void withoutAnOperatorAssistantOnlineThemesAreAvailable() throws RemoteException {
        // No provider is registered under the operator assistant authority in this test, so the
        // tile finds none and reports available.
        assertTrue(available(Robolectric.buildContentProvider(OnlineThemeAvailableProvider.class)
                .create("com.transsion.theme.OnlineThemeAvailableProvider").get()));
    }

    @Test
    public void videoShowTileNeedsTheDeviceFeatureAndAnEnabledSmartCaller() throws RemoteException {
        String authority = "com.transsion.theme.VideoShowAvailableProvider";
        ContentProvider tile = Robolectric.buildContentProvider(VideoShowAvailableProvider.class).create(authority).get();
        // Neither the system property nor the smart caller package exists yet.
        assertFalse(available(tile, authority));
        ShadowSystemProperties.override("ro.os.videoshow.support", "1");
        // Device support alone is not enough while the smart caller app is missing.
        assertFalse(available(tile, authority));
        PackageInfo smartCaller = new PackageInfo();
        smartCaller.packageName = "com.sh.smart.caller";
        smartCaller.applicationInfo = new ApplicationInfo();
        smartCaller.applicationInfo.packageName = smartCaller.packageName;
        // The package is installed, and it counts as enabled until the next step changes that.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(smartCaller);
        assertTrue(available(tile, authority));
        // Disabling it by the user, with flags 0, turns the tile off again.
        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting("com.sh.smart.caller",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(available(tile, authority));
    }

    @Test
    public void diyTileFollowsTheAppsFeatureSwitch() throws RemoteException {
        String authority = "com.transsion.theme.DIYAvailableProvider";
        ContentProvider tile = Robolectric.buildContentProvider(DIYAvailableProvider.class).create(authority).get();
        assertTrue(available(tile, authority));
        // FeatureFlags.enabled is static state shared with every later test. It is cleared inside
        // try so that finally restores true even if the assertion fails.
        FeatureFlags.enabled = false;
        try {
            assertFalse(available(tile, authority));
        } finally {
            FeatureFlags.enabled = true;
        }
    }

    private static boolean available(ContentProvider tile) throws RemoteException {
        // Uses the online themes authority by default.
        return available(tile, "com.transsion.theme.OnlineThemeAvailableProvider");
    }

    private static boolean available(ContentProvider tile, String authority) throws RemoteException {
        // Through the provider's binder side, as the Settings app's call arrives.
        Bundle answer = tile.getIContentProvider().call(RuntimeEnvironment.getApplication().getAttributionSource(),
                authority, "isAvailable", null, null);
        // getBoolean gives false when the key is missing. A null Bundle would throw here.
        return answer.getBoolean("com.android.settings.available");
    }
}
