/*
 * Checks the font screens against Robolectric's package manager. The first two tests build
 * FontSettingActivity and pump the main looper until it finishes: once with no font package
 * installed, and once with a font package whose version name carries a suffix. The store test goes
 * from the main screen's tab through My fonts to the local list, and follows its dialog to the
 * store link. The last test installs two font packages through GlobalThemeServiceManager and
 * expects the list to show Rounded Sans but not the zh-tagged Kai. clickable locates the view to
 * click by its text.
 */
package com.transsion.theme.local.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.theme.MainActivity;
import com.transsion.theme.MainActivityTest;
import com.transsion.theme.R;
import com.transsion.theme.mine.resource.LocalResListActivity;
import com.transsion.theme.mine.resource.LocalResListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.FontState;
import app.dialog.AppDialog;
import app.font.FontUtils;
import app.resources.IdRes;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fonts with no font app installed: the font settings host finds no font package and closes; the
 * mine tab's font entry offers the font app's store page. My fonts lists the fonts that the system
 * theme service installed for the device's language.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSettingActivityTest {

    @Test
    public void withoutAFontAppTheScreenCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        ViewGroup container = activity.findViewById(IdRes.font_container);
        // Polls at most 100 times, 20 ms apart (about 2 s), idling the main looper on each turn so
        // posted work runs; it stops early once the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // With no font package, FontState.fontAppFound stays false and nothing is added to
        // font_container.
        assertFalse(FontState.fontAppFound);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aFontAppWhoseVersionNameHasASuffixOpensTheScreenWithoutACrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo font = new PackageInfo();
        font.packageName = "com.transsion.magicfont";
        // The version name has a non-numeric "-beta" suffix after "2.1.10"; the screen must still
        // reach finishing without throwing.
        font.versionName = "2.1.10-beta";
        font.applicationInfo = new ApplicationInfo();
        font.applicationInfo.packageName = font.packageName;
        shadowOf(app.getPackageManager()).installPackage(font);
        // resetFontCheck runs before isFontSupported and again in finally, so this test's font
        // check does not stay behind for the other tests.
        FontUtils.resetFontCheck();
        FontUtils.isFontSupported(app);
        try {
            Activity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(activity.isFinishing());
        } finally {
            FontUtils.resetFontCheck();
        }
    }

    /** The view showing text, or the nearest of its parents that takes clicks. */
    private static View clickable(View view, String text) {
        // Searches depth first. At the first TextView whose text equals the wanted string, it
        // climbs through the parents until one has a click listener, and returns that view. It
        // returns null when no text matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fontEntryWithoutAFontAppOffersItsStorePage() throws Exception {
        StandIns.start();
        MainActivity main = MainActivityTest.launch(true);
        // Index 3 selects the tab that holds the My fonts entry.
        MainActivityTest.select(main, 3);
        clickable(main.getWindow().getDecorView(), "My fonts").performClick();
        Intent fonts = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity takes intents off a queue, so this skips any other started
        // activity until the one for LocalResListActivity.
        while (fonts.getComponent() == null || !fonts.getComponent().getClassName().equals(LocalResListActivity.class.getName())) {
            fonts = shadowOf(main).getNextStartedActivity();
        }
        Activity list = Robolectric.buildActivity(LocalResListActivity.class, fonts).setup().get();
        Screen.settle(500);
        // The system font entry opens a dialog when no font app is installed; the test checks it
        // is showing and holds the download question.
        list.findViewById(R.id.system_font_entry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(MainActivityTest.texts(dialog.getWindow().getDecorView()).contains("Download the font app to use fonts?|"));
        ((AppDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Here the dialog's negative button leads on: it starts a view intent for the Play listing
        // of com.transsion.magicfont with a referrer parameter.
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.transsion.magicfont&referrer=utm_source%3DTheme_found",
                store.getDataString());
    }

    @Test
    public void myFontsListsTheInstalledFontsOfTheDevicesLanguage() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // The tran_theme system feature is turned on before either install.
        shadowOf(app.getPackageManager()).setSystemFeature("tran_theme", true);
        // The served font package is copied to a temporary file, so the install reads a copy.
        File served = File.createTempFile("font", ".pkg");
        Files.copy(Paths.get("stubs/themeserver/files/font.pkg"), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // pack builds com.example.font.kai, whose description.xml declares the language zh.
        File chinese = LocalResListActivityTest.pack("com.example.font.kai", "Kai", 3, 1,
                "font/Kai.ttf", "", "font/description.xml", "<font><language value=\"zh\"/></font>");
        // The install callbacks may arrive off the test thread, so their codes are collected in a
        // CopyOnWriteArrayList. awaitResults waits for two, and both must be 0.
        List<Integer> results = new CopyOnWriteArrayList<>();
        GlobalThemeServiceManager.getInstance().install(app, served, results::add);
        GlobalThemeServiceManager.getInstance().install(app, chinese, results::add);
        LocalResListActivityTest.awaitResults(results, 2);
        assertEquals(List.of(0, 0), results);

        // The extra key is "rescource_type", spelled as the list reads it; the value 3 opens the
        // fonts list.
        Intent intent = new Intent(app, LocalResListActivity.class).putExtra("rescource_type", 3);
        Activity list = Robolectric.buildActivity(LocalResListActivity.class, intent).setup().get();
        Screen.settle(2000);
        assertEquals(List.of("Fonts", "Rounded Sans"), Screen.texts(list.getWindow().getDecorView()));
    }
}
