/*
 * Lets the user replace the home-screen or lock-screen wallpaper inside an unpacked theme folder,
 * then repack and apply the theme. On start, ApplyWallpaperRunnable loads the theme's current
 * wallpapers into previewBitmaps on a pooled thread. A gallery pick goes through a crop screen,
 * while an online pick is used directly; either way LoadWallpaperRunnable copies the file into
 * unzipPath/wallpaper and renders a preview. Both runnables post message 1013 to ActivityHandler,
 * which refreshes the preview on the main thread. Saving zips unzipPath back into themePath and
 * posts 1014, which applies the theme and finishes; the volatile isApplying flag blocks saving
 * while a load is pending.
 */
package com.transsion.theme.local.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.recycler2.BaseThemeActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.LoadImageTask;
import app.recycler2.ToastUtils;
import app.theme.list.RecyclableBitmaps;
import com.transsion.theme.MainActivity;
import com.transsion.theme.theme.model.ThemeBean;
import app.dialog.ProgressDialogs;
import diy.DiyImageHelper;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.ImagePickerCallback;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.ThemeUtilities;
import app.util.Zip4jUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class DiyWpReplaceActivity extends BaseThemeActivity implements View.OnClickListener, ImagePickerCallback {
    /**
     * Background runnables report back only through this handler, which holds the activity weakly;
     * onDestroy drops any messages still queued.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    // 0: home screen wallpaper, 1: lock screen wallpaper
    private int wallpaperMode;
    /**
     * Packed theme file named by the "themePath" intent extra; SaveThemeRunnable zips unzipPath
     * back into it.
     */
    private String themePath;
    /**
     * Folder holding the unpacked theme, where wallpapers and previews are written; it is kept in
     * saved state so a recreated activity reuses the same folder.
     */
    private String unzipPath;
    private DiyImageHelper wpHelper;
    /**
     * Small bitmap is the home preview with icons drawn on it, large is the lock preview; both are
     * written on pool threads and shown by updatePreview on the main thread.
     */
    private RecyclableBitmaps previewBitmaps;

    private ImageView previewImage;
    private TextView homeTab;
    private TextView lockTab;
    private ProgressDialog progressDialog;
    /**
     * Zero means not yet measured; cropImage fills both from the display once and reuses them.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Original gallery image path, deleted once the crop result arrives.
     */
    private String tempPath;
    /**
     * Path of the crop output file temp.jpg, loaded when request 18 returns.
     */
    private String tempUriPath;
    /**
     * Set at the end of onCreate and cleared in onDestroy; runnables and updatePreview check it
     * before touching bitmaps or views.
     */
    private boolean isAlive;
    /**
     * Volatile because pool threads write it while onClick reads it on the main thread.
     */
    private volatile boolean isApplying;
    private DebouncedClickListener galleryClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Opens the system content picker for any image type under request code 16; if no app
            // can handle it, startActivityForResult throws and a toast is shown instead.
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 16);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) Log.e("DiyWpActivity", "gallery Click error = " + e);
                ToastUtils.showToastDuration(StringRes.gallery_not_found);
            }
        }
    };

    private static class ActivityHandler extends Handler {
        private WeakReference activityRef;

        private ActivityHandler(DiyWpReplaceActivity activity) {
            activityRef = new WeakReference(activity);
        }

        private DiyWpReplaceActivity getActivity() {
            return activityRef != null ? (DiyWpReplaceActivity) activityRef.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiyWpReplaceActivity activity = getActivity();
            // The weak reference may be cleared or the activity finishing, so late messages are
            // dropped.
            if (!ThemeUtilities.isActivityAlive(activity)) return;
            // 1013: preview ready, 1014: theme saved
            if (msg.what == 1013) {
                // This clears the busy flag that is set while a load runnable is queued or running,
                // which allows saving again.
                activity.isApplying = false;
                activity.updatePreview();
            } else if (msg.what == 1014) {
                // If no theme is in use, an empty path is passed to the apply call below, and the
                // activity still finishes.
                ThemeBean themeBean = ThemeServiceManager.getInstance().getUsingThemeInfo(activity.getApplicationContext());
                String themePath = "";
                if (themeBean != null) {
                    themePath = activity.resolveDiyThemePath(themeBean.getPath());

                } else {
                    Log.e("WpReplaceActivity", "handleMessage: themeBean is null");
                }
                ThemeServiceManager.getInstance().applyDiyThemeIconReplace(activity.getApplicationContext(), themePath, false, true);
                // RESULT_OK tells the caller that the theme was repacked and applied.
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }
    }

    private void handleGalleryResult(Intent data) {
        // The activity passes itself as the callback, so the chosen path comes back through
        // onImagePicked.
        LoadImageTask task = new LoadImageTask(this, this, data);
        task.executeOnExecutor(ThreadUtils.getCachedPool());
    }

    @Override
    public void onImagePicked(String path, boolean isWallpaper) {
        // A missing file ends the flow here, so no crop screen opens.
        if (!FileUtil.isPathExisting(path)) return;
        // Only wallpaper picks are remembered, so only they are deleted after cropping.
        if (isWallpaper) tempPath = path;
        File file = new File(path);
        // The file is wrapped in a FileProvider content URI so the crop activity in another
        // process can read it.
        Uri uri = FileProvider.getUriForFile(this, "com.transsion.theme.shareprovider.fileprovider", file);
        cropImage(uri);
    }

    /**
     * Returns a URI for temp.jpg in the avatar cache folder, creating the file if needed and
     * reusing it otherwise; if creation fails it returns null and tempUriPath keeps its earlier
     * value.
     */
    private Uri createTempUri() {
        Uri uri = null;
        String dirpath = FileUtil.getAvatarCacheDir(this);
        File file = new File(dirpath, "temp.jpg");
        if (!file.exists()) {
            boolean success = true;
            try {
                success = file.createNewFile();
            } catch (Exception e) {
                success = false;
                if (DebugConfig.debugEnabled)
                    Log.d("WpReplaceActivity", "getTempUri error= " + e);
            }
            if (!success) return uri;
        }
        // Recorded so that the crop result under request code 18 knows which file to load.
        tempUriPath = file.getPath();
        uri = FileProvider.getUriForFile(this, "com.transsion.theme.shareprovider.fileprovider", file);
        return uri;
    }

    /**
     * Asks for a crop sized to the full screen, written into the temp URI, with result code 18.
     */
    private void cropImage(Uri sourceUri) {
        if (screenWidth == 0 || screenHeight == 0) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            // getRealSize gives the full display size, including areas covered by system bars.
            display.getRealSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        ThemeUtilities.startCropActivity(this, sourceUri, createTempUri(), screenWidth, screenHeight, 18);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            // 16: gallery, 17: online wallpaper list, 18: crop
            if (requestCode == 16) {
                handleGalleryResult(data);
            } else if (requestCode == 17) {
                // The online list hands back a local file path in the "path" extra, which is
                // loaded without cropping.
                if (data == null) return;
                String path = data.getStringExtra("path");
                if (TextUtils.isEmpty(path)) return;
                ThreadUtils.executeOnCachedPool(new LoadWallpaperRunnable(path));
            } else if (requestCode == 18) {
                // The gallery copy is deleted first; the cropped temp.jpg is then loaded, unless
                // no temp file could be created.
                FileUtil.deleteFile(tempPath);
                if (!TextUtils.isEmpty(tempUriPath))
                    ThreadUtils.executeOnCachedPool(new LoadWallpaperRunnable(tempUriPath));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_diy_wp_replace);
        initViews();
        // initData runs after initViews because it starts a load whose result lands in
        // previewImage.
        initData(savedInstanceState);
        isAlive = true;
    }

    private void initData(Bundle savedInstanceState) {
        wpHelper = DiyImageHelper.create();
        wpHelper.setActivity(this);
        themePath = getIntent().getStringExtra("themePath");
        previewBitmaps = new RecyclableBitmaps();
        if (savedInstanceState != null) {
            unzipPath = savedInstanceState.getString("unZipPath");
        }
        // With no saved folder, the path is computed from themePath.
        if (TextUtils.isEmpty(unzipPath)) {
            unzipPath = Zip4jUtil.getUnZipFolderPath(themePath);
        }
        // Set before queuing, so save taps are ignored until the initial load posts 1013 or bails
        // out.
        isApplying = true;
        ThreadUtils.executeOnCachedPool(new ApplyWallpaperRunnable());
    }

    private void initViews() {
        bindTitleViews(DrawableIds.title_icon, StringRes.diy_wallpaper_title, StringRes.diy_title_action);
        previewImage = (ImageView) findViewById(IdRes.wp_preview);
        homeTab = (TextView) findViewById(IdRes.wp_home_tab);
        lockTab = (TextView) findViewById(IdRes.wp_lock_tab);
        subtitleView.setOnClickListener(this);
        findViewById(IdRes.wp_gallery).setOnClickListener(this);
        findViewById(IdRes.wp_online).setOnClickListener(this);
        // The title icon acts as back, using the base class's listener.
        iconView.setOnClickListener(backClickListener);
        homeTab.setOnClickListener(this);
        lockTab.setOnClickListener(this);
        updateTabState();
    }

    private void updateTabState() {
        lockTab.setSelected(1 == wallpaperMode);
        homeTab.setSelected(wallpaperMode == 0);
    }

    /**
     * Shows the bitmap for the current tab, or a random color when it is not valid; for example,
     * on the lock tab before the large bitmap has loaded, a color is shown.
     */
    private void updatePreview() {
        if (!isAlive) return;
        if (wallpaperMode == 0 && ImageUtils.isBitmapValid(previewBitmaps.getSmallBitmap())) {
            previewImage.setImageBitmap(previewBitmaps.getSmallBitmap());
        } else if (wallpaperMode == 1 &&
                ImageUtils.isBitmapValid(previewBitmaps.getLargeBitmap())) {
            previewImage.setImageBitmap(previewBitmaps.getLargeBitmap());
        } else {
            previewImage.setImageDrawable(ThemeUtilities.getRandomColorDrawable());
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        try {
            // Keeps a single dialog and never shows one while the activity is finishing.
            if (progressDialog == null && !isFinishing()) {
                Resources resource = getResources();
                String message = resource.getString(StringRes.applying_theme);
                progressDialog = ProgressDialogs.create(this, message);
                progressDialog.show();
            }
        } catch (Exception e) {
            // Failure to show the dialog is only logged; saving still goes ahead.
            if (DebugConfig.debugEnabled) Log.e("WpReplaceActivity", "showSetThemeDialog failed " + e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.wp_gallery) {
            // Gallery taps are handed to the debounced listener instead of opening the picker
            // here.
            galleryClickListener.onClick(v);
        } else if (id == IdRes.wp_home_tab) {
            // Tapping the tab that is already active does nothing.
            if (wallpaperMode == 0) return;
            wallpaperMode = 0;
            updatePreview();
            updateTabState();
        } else if (id == IdRes.wp_lock_tab) {
            if (wallpaperMode == 1) return;
            wallpaperMode = 1;
            updatePreview();
            updateTabState();
        } else if (id == IdRes.wp_online) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("current_tab_name", "wallpaper");
            intent.putExtra("comeFrom", "diyWpReplace");
            startActivityForResult(intent, 17);
        } else if (id == IdRes.title_action) {
            // While a load is pending, save taps are ignored and no dialog appears.
            if (isApplying) return;
            showProgressDialog();
            Runnable saveTask = new SaveThemeRunnable(this);
            // Zipping runs on the cached pool so the main thread stays free.
            ThreadUtils.executeOnCachedPool(saveTask);
        }
    }

    /**
     * Static and weakly referenced, so a slow zip does not keep a destroyed activity in memory.
     */
    private static class SaveThemeRunnable implements Runnable {
        private WeakReference activityRef;

        public SaveThemeRunnable(DiyWpReplaceActivity activity) {
            activityRef = new WeakReference(activity);
        }

        private DiyWpReplaceActivity getActivity() {
            return activityRef != null ? (DiyWpReplaceActivity) activityRef.get() : null;
        }

        @Override
        public void run() {
            DiyWpReplaceActivity activity = getActivity();
            if (!ThemeUtilities.isActivityAlive(activity)) return;
            // With no unpacked folder, zipping is skipped but 1014 is still sent, so the theme is
            // applied and the activity finishes.
            if (activity.unzipPath != null) {
                Zip4jUtil.toZip(activity.themePath, activity.unzipPath);
            }
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1014);
        }
    }

    /**
     * Inner class that reads the activity's fields directly; its constructor runs on the main
     * thread and sets isApplying at once, so saving is blocked even before run starts.
     */
    private class LoadWallpaperRunnable implements Runnable {
        private String sourcePath;

        public LoadWallpaperRunnable(String path) {
            this.sourcePath = path;
            isApplying = true;
        }

        /**
         * Deletes every file in the folder whose name starts with the prefix; for example, prefix
         * "wallpaper" removes wallpaper.jpg and wallpaper.png but not lockscreen_wallpaper.jpg,
         * and errors are only logged.
         */
        private void deleteOldWallpapers(String path, String name) {
            try {
                if (TextUtils.isEmpty(path)) return;
                File file = new File(path);
                if (!file.isDirectory()) return;
                File[] files = file.listFiles();
                if (files == null || files.length <= 0) return;
                for (File temp : files) {
                    if (temp.getName().startsWith(name)) {
                        temp.delete();
                    }
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled)
                    Log.d("WpReplaceActivity", "deleteOldWp error=" + e);
            }
        }

        @Override
        public void run() {
            isApplying = true;
            // If the activity is going away, the busy flag is cleared and nothing is written.
            if (isFinishing() || isDestroyed()) {
                isApplying = false;
                return;
            }
            // The target follows wallpaperMode as read when run executes.
            if (wallpaperMode == 0) {
                // Old files of any extension are removed first, so the folder holds only the new
                // wallpaper.
                deleteOldWallpapers(unzipPath + "/wallpaper", "wallpaper");
                String extension = FileUtil.getFileExtension(sourcePath);
                if (TextUtils.isEmpty(extension)) extension = "jpg";
                // For a source ending in ".png" the copy becomes wallpaper/wallpaper.png; with no
                // extension it becomes wallpaper.jpg.
                String dest = unzipPath + "/wallpaper/wallpaper." + extension;
                FileUtil.copyFileByPath(sourcePath, dest);
                // A local copy is taken because onDestroy sets wpHelper to null on the main
                // thread.
                DiyImageHelper helper = wpHelper;
                if (helper == null) {
                    isApplying = false;
                    return;
                }
                // The home preview draws the theme's icons from unzipPath/icons over the new
                // image.
                Bitmap preview = helper.composeIconWallpaper(unzipPath + "/icons", sourcePath, null);
                if (preview != null) {
                    RecyclableBitmaps bitmaps = previewBitmaps;
                    // If onDestroy has already released previewBitmaps, the new preview is
                    // recycled instead of kept.
                    if (bitmaps == null) {
                        preview.recycle();
                        isApplying = false;
                        return;
                    }
                    bitmaps.setSmallBitmap(preview);
                    // Written into the preview folder so the repacked theme carries the updated
                    // preview.
                    helper.saveBitmap(preview, "preview_launcher_0", unzipPath + "/preview");
                }
            } else if (wallpaperMode == 1) {
                deleteOldWallpapers(unzipPath + "/wallpaper", "lockscreen_wallpaper");
                String extension = FileUtil.getFileExtension(sourcePath);
                if (TextUtils.isEmpty(extension)) extension = "jpg";
                String dest = unzipPath + "/wallpaper/lockscreen_wallpaper." + extension;
                FileUtil.copyFileByPath(sourcePath, dest);
                DiyImageHelper helper = wpHelper;
                if (helper == null) {
                    isApplying = false;
                    return;
                }
                // The lock preview is composed without icons.
                Bitmap preview = helper.composeWallpaper(sourcePath, null);
                if (preview != null) {
                    RecyclableBitmaps bitmaps = previewBitmaps;
                    if (bitmaps == null) {
                        preview.recycle();
                        isApplying = false;
                        return;
                    }
                    bitmaps.setLargeBitmap(preview);
                    helper.saveBitmap(preview, "preview_lockscreen_0", unzipPath + "/preview");
                }
            }
            // 1013 clears the busy flag and refreshes the preview; it is sent even when no preview
            // bitmap was produced.
            if (handler != null) handler.sendEmptyMessage(1013);
        }
    }

    /**
     * Loads the wallpapers already in the theme into previewBitmaps, then draws icons on the small
     * one and composes the large one.
     */
    private class ApplyWallpaperRunnable implements Runnable {
        @Override
        public void run() {
            isApplying = true;
            DiyImageHelper helper = wpHelper;
            RecyclableBitmaps bitmaps = previewBitmaps;
            if (helper == null || bitmaps == null) {
                isApplying = false;
                return;
            }
            helper.loadWallpapers(themePath, unzipPath, "wallpaper", "lockscreen_wallpaper", bitmaps);
            // If the home bitmap did not load, both compositions are skipped and no 1013 is sent,
            // so the placeholder stays.
            if (isFinishing() || isDestroyed() || !isAlive || previewBitmaps == null || !ImageUtils.isBitmapValid(bitmaps.getSmallBitmap())) {
                isApplying = false;
                return;
            }
            // The loaded bitmap is passed in place of a source path, and the composed result
            // replaces it.
            bitmaps.setSmallBitmap(helper.composeIconWallpaper(unzipPath+"/icons", "", bitmaps.getSmallBitmap()));
            if (!isAlive || previewBitmaps == null || !ImageUtils.isBitmapValid(bitmaps.getLargeBitmap())) {
                isApplying = false;
                return;
            }
            bitmaps.setLargeBitmap(helper.composeWallpaper("", bitmaps.getLargeBitmap()));
            if (handler != null) handler.sendEmptyMessage(1013);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flags are cleared and queued messages removed before bitmaps are recycled, so no refresh
        // runs on recycled bitmaps.
        dismissProgressDialog();
        isApplying = false;
        isAlive = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (wpHelper != null) {
            wpHelper.recycleBitmaps();
            wpHelper = null;
        }
        // The bitmap is detached from the view before recycling so the view never draws a recycled
        // bitmap.
        if (previewImage != null) previewImage.setImageBitmap(null);
        if (previewBitmaps != null) {
            previewBitmaps.recycleSmallBitmap();
            previewBitmaps.recycleLargeBitmap();
            previewBitmaps = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so that initData on recreation reuses the same unpacked folder.
        outState.putString("unZipPath", unzipPath);
        super.onSaveInstanceState(outState);
    }
}
