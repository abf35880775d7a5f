package com.transsion.theme.local.pay;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.R;
import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.local.view.ThemeSettingsActivity;
import com.transsion.theme.pay.PayRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import account.AccountManager;
import app.apps.ThemeUtils;
import app.dialog.AppDialog;
import app.util.FileUtil;
import example.Folders;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid-themes screen, opened from my themes' pay entry: the purchase list and the trial
 * history show what the theme server holds for the signed-in account, and keep it while the
 * server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheBoughtAndTheTriedThemeAndKeepsThemWithTheServerDown() throws Exception {
        signInBuyerOfNeonNight();
        // The trial starts as the detail's Try reports it.
        PayRequestManager.getResourceStatus(777, 1105);
        Intent mine = new Intent(app, ThemeSettingsActivity.class).putExtra("internal_jump", true).putExtra("from", 1);
        ThemeSettingsActivity themes = Robolectric.buildActivity(ThemeSettingsActivity.class, mine).setup().get();
        Screen.settle(3000);
        themes.findViewById(R.id.pay_entry).performClick();
        Intent paid = shadowOf(themes).getNextStartedActivity();
        assertEquals(List.of("Purchased", "Neon Night"), open(paid));
        // Without the list type the screen shows the trial history.
        Intent trials = new Intent(paid);
        trials.removeExtra("paid_list_type");
        assertEquals(List.of("Trials", "Happy Cat"), open(trials));
        // With the server down both lists keep what the account's last answers left.
        StandIns.stop();
        assertEquals(List.of("Purchased", "Neon Night"), open(paid));
        assertEquals(List.of("Trials", "Happy Cat"), open(trials));

        // A long press on a bought theme starts the delete mode; deleting removes its cached file.
        File cached = new File(ThemeUtils.getThemeDir(app) + "/.777", "Neon_Night_1103.xth");
        Files.copy(new File("stubs/themeserver/files/theme.xth").toPath(), cached.toPath());
        PaidThemeActivity screen = Robolectric.buildActivity(PaidThemeActivity.class, paid).setup().get();
        Screen.settle(2000);
        ((RecyclerView) screen.findViewById(R.id.paid_recycler)).getChildAt(0).performLongClick();
        assertTrue(Screen.texts(screen.getWindow().getDecorView()).contains("1 selected"));
        screen.findViewById(R.id.paid_bottom_bar).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.settle(2000);
        assertFalse(cached.exists());
    }

    @Test
    public void aPurchaseAnswerRefillsTheShownGridOnTheMainThread() throws Exception {
        PaidThemeActivity screen = openPaidList(false).get();
        RecyclerView.Adapter grid = ((RecyclerView) screen.findViewById(R.id.paid_recycler)).getAdapter();
        assertEquals(1, grid.getItemCount());
        // The answer is parsed off the main thread; the list the grid shows changes only once the
        // main thread runs.
        screen.onPaymentResult("{\"data\":{\"list\":[]}}");
        for (int i = 0; i < 40 && grid.getItemCount() == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, grid.getItemCount());
        Screen.settle(1000);
        assertEquals(0, grid.getItemCount());
    }

    @Test
    public void droppingTheCachedPreviewsLeavesTheCoverAViewShowsUsable() throws Exception {
        ActivityController<PaidThemeActivity> screen = openPaidList(true);
        RecyclerView grid = screen.get().findViewById(R.id.paid_recycler);
        // A rebind, as on scrolling back, shows the cover from the preview cache.
        grid.getAdapter().notifyDataSetChanged();
        Screen.settle(500);
        ImageView cover = ((ThemeCoverView) grid.getChildAt(0).findViewById(R.id.themeCover)).getmCoverImageView();
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // Closing the screen evicts every cached preview.
        screen.destroy();
        assertFalse(shown.isRecycled());
    }

    /** Signs in account 777, who bought Neon Night on the theme server, with empty folders. */
    private void signInBuyerOfNeonNight() throws Exception {
        StandIns.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Folders.reset();
        app.getSharedPreferences(AccountManager.PREFS, 0).edit().putBoolean("is_logged_in", true)
                .putString(AccountManager.KEY_TOKEN, "token-777")
                .putString("key_account", "{\"openId\":\"777\",\"username\":\"ann\"}").commit();
        StandIns.theme.markPaid("777", 1103);
    }

    /** Opens the purchase list of account 777, who bought Neon Night, with its file stored if asked. */
    private ActivityController<PaidThemeActivity> openPaidList(boolean stored) throws Exception {
        signInBuyerOfNeonNight();
        PayRequestManager.getUserBuyList(777, "theme", null);
        Screen.settle(2000);
        if (stored) {
            // Stored as the download stores a bought theme.
            File file = new File(ThemeUtils.getThemeDir(app) + "/.777", "Neon_Night_1103.xth");
            file.getParentFile().mkdirs();
            FileUtil.copyFileWithPaidHeader(new File("stubs/themeserver/files/theme.xth"), file);
        }
        Intent paid = new Intent(app, PaidThemeActivity.class).putExtra("paid_list_type", "user_paid_list");
        ActivityController<PaidThemeActivity> screen = Robolectric.buildActivity(PaidThemeActivity.class, paid).setup();
        Screen.settle(2000);
        return screen;
    }

    private static List<String> open(Intent intent) throws Exception {
        PaidThemeActivity screen = Robolectric.buildActivity(PaidThemeActivity.class, intent).setup().get();
        Screen.settle(2000);
        return Screen.texts(screen.getWindow().getDecorView());
    }
}
