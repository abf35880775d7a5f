package com.transsion.theme.theme.view;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import account.AccountManager;
import app.dialog.AppDialog;
import example.LauncherThemeProvider;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/** Online theme detail: detail from the stand-in, download with MD5 and resume, apply, pay state. */
@RunWith(RobolectricTestRunner.class)
public class ThemeOnlineDetailActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Fresh stand-ins: no purchase, praise or download from an earlier test.
        StandIns.stop();
        StandIns.start();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // FileProvider caches its roots statically; each Robolectric test has new folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The theme folder is cached statically too; each test starts with its own, empty one.
        app.util.AppFlags.themeDir = null;
    }

    /** Opened as the theme lists open it (ThemeUtilities.startResourceDetailActivity). */
    private ThemeOnlineDetailActivity open(int id, boolean paid) throws Exception {
        Intent intent = new Intent(context, ThemeOnlineDetailActivity.class).putExtra("resourceId", id).putExtra("isPaid", paid);
        ThemeOnlineDetailActivity activity = Robolectric.buildActivity(ThemeOnlineDetailActivity.class, intent).setup().get();
        until(() -> !text(activity, 0x7f0a027a).isEmpty() || activity.findViewById(0x7f0a060e).isShown());
        settle(500);
        return activity;
    }

    private static String text(ThemeOnlineDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the action button, confirms the mobile-data question and waits for the download's end. */
    private static void download(ThemeOnlineDetailActivity a) throws Exception {
        a.findViewById(0x7f0a06ca).performClick();
        settle(200);
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> a.findViewById(0x7f0a06c8).isShown());
        settle(1000);
    }

    private File themeFile(String name) {
        return new File(app.apps.ThemeUtils.getThemeDir(context), name);
    }

    @Test
    public void detailShowsTheStandInsTheme() throws Exception {
        ThemeOnlineDetailActivity a = open(1101, false);
        assertEquals("Forest Morning", text(a, 0x7f0a027a));
        assertEquals("Leaf Studio", text(a, 0x7f0a06be));
        assertEquals("Downloads: 1520", text(a, 0x7f0a06c0));
        assertEquals("88 likes", text(a, 0x7f0a06c2));
        assertEquals("Soft greens and morning light.", text(a, 0x7f0a06c4));
        assertEquals("Download", text(a, 0x7f0a06ca));
    }

    @Test
    public void downloadChecksMd5AndApplyReachesTheLauncher() throws Exception {
        ThemeOnlineDetailActivity a = open(1109, false);
        download(a);
        File file = themeFile("Classic_File_1109.xth");
        assertTrue(file.exists());
        byte[] served = Files.readAllBytes(new File("stubs/themeserver/files/theme.xth").toPath());
        assertTrue(Arrays.equals(served, Files.readAllBytes(file.toPath())));
        a.findViewById(0x7f0a06ca).performClick();
        settle(1000);
        LauncherThemeProvider.Call apply = LauncherThemeProvider.calls.get(LauncherThemeProvider.calls.size() - 1);
        assertEquals("method_apply_theme", apply.method);
        assertEquals(file.getPath(), apply.extras.getString("theme_path"));
    }

    @Test
    public void partialFileResumesAndWrongBytesAreDeleted() throws Exception {
        byte[] served = Files.readAllBytes(new File("stubs/themeserver/files/theme.xth").toPath());
        File temp = themeFile("Classic_File_1109.temp");
        temp.getParentFile().mkdirs();
        // A good first half resumes with a Range request into the right file.
        Files.write(temp.toPath(), Arrays.copyOf(served, served.length / 2));
        ThemeOnlineDetailActivity a = open(1109, false);
        download(a);
        assertTrue(Arrays.equals(served, Files.readAllBytes(themeFile("Classic_File_1109.xth").toPath())));
        // A bad first half gives a file whose MD5 is not the detail's: it is deleted.
        themeFile("Classic_File_1109.xth").delete();
        byte[] bad = Arrays.copyOf(served, served.length / 2);
        bad[0] ^= 1;
        Files.write(temp.toPath(), bad);
        a = open(1109, false);
        download(a);
        assertFalse(temp.exists());
        assertFalse(themeFile("Classic_File_1109.xth").exists());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidThemeShowsItsPriceAndDownloadsOnlyOncePaid() throws Exception {
        // A signed-in account, as the account centre leaves it.
        context.getSharedPreferences(AccountManager.PREFS, 0).edit().putBoolean("is_logged_in", true)
                .putString(AccountManager.KEY_TOKEN, "token-777")
                .putString("key_account", "{\"openId\":\"777\",\"username\":\"ann\"}").commit();
        ThemeOnlineDetailActivity a = open(1103, true);
        assertEquals("Buy for 0.99USD", text(a, 0x7f0a06ca));
        // Paying creates and submits an order, but the server has no payment for it.
        a.findViewById(0x7f0a06ca).performClick();
        settle(3000);
        assertEquals("Buy for 0.99USD", text(a, 0x7f0a06ca));
        File paidDir = new File(app.apps.ThemeUtils.getThemeDir(context), ".777");
        assertEquals(0, paidDir.exists() ? paidDir.list().length : 0);
        StandIns.theme.markPaid("777", 1103);
        a.findViewById(0x7f0a06ca).performClick();
        until(() -> text(a, 0x7f0a06ca).equals("Download"));
        settle(2000);
        assertEquals("Download", text(a, 0x7f0a06ca));
        download(a);
        // Saved in the account's folder behind the paid header.
        byte[] saved = Files.readAllBytes(new File(paidDir, "Neon_Night_1103.xth").toPath());
        assertEquals("paid", new String(saved, 0, 4, java.nio.charset.StandardCharsets.US_ASCII));
    }

    @Test
    public void trialStartsDownloadsAndExpiresOnTheServerClock() throws Exception {
        context.getSharedPreferences(AccountManager.PREFS, 0).edit().putBoolean("is_logged_in", true)
                .putString(AccountManager.KEY_TOKEN, "token-777")
                .putString("key_account", "{\"openId\":\"777\",\"username\":\"ann\"}").commit();
        ThemeOnlineDetailActivity a = open(1103, true);
        a.findViewById(app.resources.IdRes.paidButton).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AppDialog);
        // Never tried: the detail asks to download it (then the mobile-data question); it is saved as a trial.
        AppDialog again = (AppDialog) ShadowDialog.getLatestDialog();
        assertTrue(example.Screen.texts(again.getWindow().getDecorView()).contains("Download this theme to try it?"));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowDialog.getLatestDialog() != again);
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File trial = new File(app.apps.ThemeUtils.getThemeDir(context), ".777/Neon_Night_1103.xth");
        until(trial::exists);
        settle(1000);
        assertTrue(trial.exists());
        // The finished trial download was reported: the stand-in holds the trial, not yet expired.
        String history = context.getSharedPreferences("xTheme_pref", 0).getString("user_json_trial777", "");
        assertFalse(app.theme.trial.TrialHistoryParser.findTrialStatus(history, 1103, System.currentTimeMillis()).status);
        // Past a day on the server's clock (the detail reads it) the trial counts as expired: Try no longer asks "Download again".
        StandIns.theme.advanceClock(86400000L + 60000L);
        ThemeOnlineDetailActivity b = open(1103, true);
        b.findViewById(app.resources.IdRes.paidButton).performClick();
        until(() -> b.findViewById(0x7f0a06c8).isShown());
        settle(300);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppDialog);
    }

    @Test
    public void praiseChangesTheCountOnTheServerAndAServerDownShowsRefresh() throws Exception {
        context.getSharedPreferences(AccountManager.PREFS, 0).edit().putBoolean("is_logged_in", true)
                .putString(AccountManager.KEY_TOKEN, "token-777")
                .putString("key_account", "{\"openId\":\"777\",\"username\":\"ann\"}").commit();
        ThemeOnlineDetailActivity a = open(1101, false);
        a.findViewById(app.resources.IdRes.titlePraise).performClick();
        until(() -> text(a, 0x7f0a06c2).equals("89 likes"));
        assertEquals("89 likes", text(a, 0x7f0a06c2));
        // The count comes back from the server when the detail is opened again.
        assertEquals("89 likes", text(open(1101, false), 0x7f0a06c2));
        StandIns.stop();
        ThemeOnlineDetailActivity offline = open(1102, false);
        assertEquals(android.view.View.VISIBLE, offline.findViewById(0x7f0a060e).getVisibility());
        assertEquals("", text(offline, 0x7f0a027a));
    }

    @Test
    public void shareSendsTheShownPreviewImage() throws Exception {
        ThemeOnlineDetailActivity a = open(1101, false);
        android.widget.ImageView preview = a.findViewById(app.resources.IdRes.previewImage);
        until(() -> preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        a.findViewById(app.resources.IdRes.titleShare).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        android.graphics.Bitmap shared = android.graphics.BitmapFactory.decodeStream(context.getContentResolver().openInputStream(image));
        assertEquals(((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getWidth(), shared.getWidth());
    }

    /** Lets the app work until done holds, for at most 15 s. */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            settle(50);
        }
    }

}
