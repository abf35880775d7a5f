/*
 * Loads a theme package (.xth) and a DIY package (.zth) through the XThemeAgent singleton and
 * checks what each yields by sampling the center pixel of the returned bitmaps. Before every test,
 * installApps registers three apps with Robolectric's package manager so icon lookups by
 * ComponentName resolve. Each test that reads through the agent calls notifyThemeChanged first.
 * That call picks the plugin that getThemeIcon and getWallPaper then read from, and the agent is
 * one shared instance.
 */
package com.transsion.uiengine.theme.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.transsion.uiengine.theme.utils.EnvironmentUtil;
import com.transsion.uiengine.theme.utils.IconUtil;
import com.transsion.uiengine.theme.utils.UiEngineFileUtil;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;

import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped theme package (.xth) and DIY package (.zth) read through XThemeAgent, the way the
 * DIY icon list loads a theme and asks for each app's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePackageTest {
    /**
     * Relative paths resolve against the working directory, so the tests expect to run where the
     * stubs folder can be found.
     */
    private static final String XTH = new File("stubs/themeserver/files/theme.xth").getAbsolutePath();
    private static final String ZTH = new File("stubs/themeserver/files/diy.zth").getAbsolutePath();
    private static final ComponentName DIALER = new ComponentName("com.android.dialer", "com.android.dialer.Main");
    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");
    /**
     * NOTES is the app the packages are expected to have no icon for, so it must get its own icon
     * back.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    private Context context;

    @Before
    public void installApps() {
        context = RuntimeEnvironment.getApplication();
        for (ComponentName cn : new ComponentName[] {DIALER, CAMERA, NOTES}) {
            PackageInfo info = new PackageInfo();
            info.packageName = cn.getPackageName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = cn.getPackageName();
            shadowOf(context.getPackageManager()).installPackage(info);
            // Both the package and its activity are registered, so lookups by package name and by
            // ComponentName can each find the app.
            shadowOf(context.getPackageManager()).addOrUpdateActivity(activity(cn, info.applicationInfo));
        }
    }

    @Test
    public void readsTheThemePackage() {
        assertEquals("com.example.theme.plain", EnvironmentUtil.getAppPkgNameFromApk(context, XTH));
        XThemeAgent agent = XThemeAgent.getInstance();
        // The integer after the path picks the package kind: 1 here and 2 for the DIY package,
        // matching the plugin class asserted on the next line.
        assertTrue(agent.notifyThemeChanged(context, "com.example.theme.plain", XTH, 1, 0, 0));
        assertTrue(agent.getXthemeImpl().getIXThemePlugin() instanceof NormalXTheme);

        assertColor(0x2e7d32, agent.getThemeIcon(context, DIALER));
        assertColor(0xef6c00, agent.getThemeIcon(context, CAMERA));
        assertColor(0x1565c0, agent.getXthemeImpl().getWallPaper(context));

        // The built-in theme is found where the device keeps it, in the system theme folder.
        String builtIn = UiEngineUtilities.getDefaultThemePath(context);
        // The path is passed as the message so a failure shows where the built-in theme was
        // actually found.
        assertTrue(builtIn, builtIn.endsWith("system/theme/PartyTheme/PartyTheme.apk"));
        assertEquals("com.theme.partytheme", EnvironmentUtil.getAppPkgNameFromApk(context, builtIn));
    }

    @Test
    public void readsTheDiyPackageIconsByPackage() {
        XThemeAgent agent = XThemeAgent.getInstance();
        agent.notifyThemeChanged(context, ZipXTheme.ZIP_DEFAULT_PACKAGE, ZTH, 2, 0, 0);
        assertTrue(agent.getXthemeImpl().getIXThemePlugin() instanceof ZipXTheme);

        assertColor(0xc62828, agent.getThemeIcon(context, DIALER));
        assertColor(0x283593, agent.getThemeIcon(context, CAMERA));
        Bitmap wallpaper = agent.getXthemeImpl().getWallPaper(context);
        assertNotNull(wallpaper);
        int pixel = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        // Only a range is checked: red below 0x10 and green within 8 of 0x69; the message gives
        // the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 0x10 && Math.abs(Color.green(pixel) - 0x69) < 8);
    }

    @Test
    public void anIconMissingFromThePackageIsTheAppsOwn() {
        // The app's own icon is read before this test applies any theme.
        Bitmap own = IconUtil.getAppIconByComponentName(context, NOTES, null, false);
        XThemeAgent agent = XThemeAgent.getInstance();
        for (String[] theme : new String[][] {{"com.example.theme.plain", XTH, "1"},
                {ZipXTheme.ZIP_DEFAULT_PACKAGE, ZTH, "2"}}) {
            agent.notifyThemeChanged(context, theme[0], theme[1], Integer.parseInt(theme[2]), 0, 0);
            Bitmap icon = agent.getThemeIcon(context, NOTES);
            assertNotNull(theme[1], icon);
            // Bitmap.sameAs requires equal size, config and pixels, so the fallback must be the
            // app's icon unchanged.
            assertTrue(theme[1], own.sameAs(icon));
        }
    }

    @Test
    public void aWallpaperNamedWithItsExtensionIsReadFromTheDiyPackage() throws Exception {
        // zip4j looks for "/wallpaper.jpg." and finds nothing, so the entry comes from the zip scan.
        try (InputStream in = UiEngineFileUtil.getInputStreamFromZip(ZTH, "wallpaper.jpg")) {
            assertNotNull(in);
            byte[] jpeg = in.readAllBytes();
            // A non-null decode shows the stream held a complete image the platform can read.
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
    }

    private static android.content.pm.ActivityInfo activity(ComponentName cn, ApplicationInfo app) {
        android.content.pm.ActivityInfo activity = new android.content.pm.ActivityInfo();
        activity.packageName = cn.getPackageName();
        activity.name = cn.getClassName();
        activity.applicationInfo = app;
        return activity;
    }

    private static void assertColor(int rgb, Bitmap bitmap) {
        assertNotNull(bitmap);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // ORing in 0xff000000 makes the expected color opaque, e.g. 0x2e7d32 becomes "ff2e7d32";
        // comparing hex strings makes a mismatch readable.
        assertEquals(Integer.toHexString(0xff000000 | rgb), Integer.toHexString(pixel));
    }
}
