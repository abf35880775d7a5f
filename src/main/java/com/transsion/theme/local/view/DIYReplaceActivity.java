/*
 * Lets the user replace one launcher activity's icon in the installed zip theme and previews each
 * choice before applying it. A background LoadIconTask, started from onCreate, fetches the theme
 * icon, the app's own icon and the theme's mask/background/top layers; its success wires the click
 * listeners, and its failure finishes the activity. The user picks a source (theme, app or an
 * image from the gallery, cropped to a square if needed) and may toggle the overlay layers, which
 * composeIcon blends into resultBitmap. Background work reports back through ResultHandler on the
 * main thread, so Apply runs in a fixed order: save the icon record, then write the bitmap, then
 * return its path as the activity result.
 */
package com.transsion.theme.local.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.apps.AppLoader;
import app.apps.LauncherItem;
import app.recycler2.BaseThemeFragmentActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.LoadImageTask;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.ImagePickerCallback;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.PackageIconXml;
import app.util.PathPair;
import app.util.ThemeUtilities;
import app.util.Zip4jUtil;

import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.plugin.XThemeAgent;
import com.transsion.uiengine.theme.plugin.XThemeImpl;
import com.transsion.uiengine.theme.plugin.ZipXTheme;
import com.transsion.uiengine.theme.plugin.interf.IXThemePlugin;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces an app's icon in the current theme with the theme icon, the app icon or a picked image,
 * optionally composed with the theme's mask, background and top layers.
 */
public class DIYReplaceActivity extends BaseThemeFragmentActivity implements ImagePickerCallback {
    private static final String TAG = "DIYReplaceActivity";
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a crop result.
     */
    private static final int REQUEST_CODE_ALBUM = 100;
    private static final int REQUEST_CODE_CROP = 200;
    /**
     * Width and height in pixels that the crop activity is asked to output, with a 1:1 aspect.
     */
    private static final int TARGET_SIZE = 256;
    /**
     * Message codes that ResultHandler turns into main-thread calls on the activity.
     */
    private static final int MSG_REFRESH_VIEWS = 1;
    private static final int MSG_SAVE_ICON = 2;
    private static final int MSG_SAVE_FILES_OVER = 3;
    private static final int MSG_CROP_PHOTO = 4;
    private static final int MSG_SET_LOAD_IMAGE = 5;
    private static final int MSG_LOAD_FAIL = 6;

    /**
     * Compared with UIBitmapUtils.getBitmapInvisibleAreaPrecent of the trimmed icon; the outcome
     * is passed to getMaskedIcon as a flag.
     */
    private final float invisibleAreaThreshold = 0.05f;
    private ImageView resultView;
    private ImageView themeIconView;
    private ImageView appIconView;
    private ImageView pickedIconView;
    private ImageView maskToggleView;
    private ImageView bgToggleView;
    private ImageView topToggleView;
    private ImageView maskCheckView;
    private ImageView bgCheckView;
    private ImageView topCheckView;
    private TextView appLabelView;
    private Button applyButton;
    private LinearLayout maskLayout;
    private LinearLayout bgLayout;
    private LinearLayout topLayout;
    /**
     * Kept so that onDestroy can cancel the load if it is still running.
     */
    private LoadIconTask loadIconTask;

    /**
     * Source shown in the preview: 0 is the theme icon, 1 is the app icon and 2 is the picked
     * image; updatePreview composes from whichever source this selects.
     */
    private int iconSource;
    private boolean maskEnabled;
    private boolean bgEnabled;
    private boolean topEnabled;
    /**
     * Set once a picked image has been decoded. Until then, tapping the picked slot opens the
     * gallery instead of selecting it.
     */
    private boolean hasFileData;

    /**
     * Filled by LoadIconTask on a worker thread and read by the UI only after onPostExecute.
     * resultBitmap is what Apply writes to disk.
     */
    private Bitmap themeIconBitmap;
    private Bitmap resultBitmap;
    private Bitmap appIconBitmap;
    private Bitmap pickedBitmap;
    private Bitmap maskBitmap; //mask icon in zipTheme
    private Bitmap bgBitmap; //bg icon in zipTheme
    private Bitmap topBitmap; //top icon in zipTheme

    /**
     * Describes the target activity (package, class, theme path in tag, label); built in
     * readIntentExtras from the intent extras.
     */
    public LauncherItem launcherItem;

    /**
     * Current theme plugin, used to read the overlay layers, to find the icon name and to register
     * the new name on Apply.
     */
    private ZipXTheme zipTheme;

    /**
     * File name under which the new icon is saved and recorded; it comes from the theme's own
     * match or from the class name.
     */
    private String iconKey;
    /**
     * Folder of the unpacked theme; the icon is written to its "icons" subfolder.
     */
    private String unzipFolderName;
    /**
     * Path returned by Zip4jUtil.saveBitmap and handed back to the caller as the "iconPath" extra.
     */
    private String savedIconPath;

    private String cacheDir;
    /**
     * Fixed file that the crop activity writes into and that loadCroppedFile decodes.
     */
    private String cropPath;
    /**
     * Picked file that must be deleted once cropping ends; it stays null when the file is not
     * marked for deletion.
     */
    private String tempPath;

    /**
     * Chooses the Apply path: when true only the bitmap is written, otherwise the icon record is
     * saved first.
     */
    private boolean skipSave;

    /**
     * defends repeated click.
     */
    private DebouncedClickListener pickClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            pickImage();
        }
    };

    /**
     * Created on the main thread during field initialisation, so its messages run there. onDestroy
     * sets it to null, which makes worker threads skip posting.
     */
    ResultHandler resultHandler = new ResultHandler(this);

    /**
     * The views are bound before readIntentExtras starts LoadIconTask, because its onPostExecute
     * fills and wires those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.diyReplace);
        bindIconAndText(DrawableIds.toolbarIcon, StringRes.diyReplaceTitle);
        resultView = (ImageView) findViewById(IdRes.resultView);
        themeIconView = (ImageView) findViewById(IdRes.themeIconOption);
        appIconView = (ImageView) findViewById(IdRes.appIconOption);
        pickedIconView = (ImageView) findViewById(IdRes.pickedIconOption);
        appLabelView = (TextView) findViewById(IdRes.titleText);
        maskToggleView = (ImageView) findViewById(IdRes.maskToggle);
        bgToggleView = (ImageView) findViewById(IdRes.bgToggle);
        topToggleView = (ImageView) findViewById(IdRes.topToggle);
        maskCheckView = (ImageView) findViewById(IdRes.maskCheck);
        bgCheckView = (ImageView) findViewById(IdRes.bgCheck);
        topCheckView = (ImageView) findViewById(IdRes.topCheck);
        // Overlay check marks start hidden to match the three toggles, which start false.
        maskCheckView.setVisibility(View.GONE);
        bgCheckView.setVisibility(View.GONE);
        topCheckView.setVisibility(View.GONE);
        maskLayout = (LinearLayout) findViewById(IdRes.maskLayout);
        bgLayout = (LinearLayout) findViewById(IdRes.bgLayout);
        topLayout = (LinearLayout) findViewById(IdRes.topLayout);
        applyButton = (Button) findViewById(IdRes.applyButton);
        readIntentExtras();
        initCacheDir();
        //adjust apply button margin when nav is hidden
        adjustButtonMargin();
    }

    /**
     * save extras from intent in preceding activity.
     */
    private void readIntentExtras() {
        // All four extras may be absent; only packageName is checked before use.
        Intent intent = getIntent();
        String packageName = intent.getStringExtra("pkgName");
        String className = intent.getStringExtra("className");
        String tag = intent.getStringExtra("themePath");
        String label = intent.getStringExtra("appName");
        try {
            PackageManager packageManager = ThemeUtilities.getAppPackageManager(this);
            // The label passed in the intent is replaced by the installed app's label when the
            // package can be resolved. Any failure keeps the passed label and is logged only in
            // debug builds.
            if (!TextUtils.isEmpty(packageName)) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    label = packageManager.getApplicationLabel(applicationInfo).toString();
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "get App info error=" + e);
            }
        }
        launcherItem = new LauncherItem();
        launcherItem.packageName = packageName;
        launcherItem.className = className;
        launcherItem.tag = tag;
        launcherItem.label = label;
        // The load runs off the main thread; its result decides whether the screen is usable or is
        // closed.
        loadIconTask = new LoadIconTask(this);
        loadIconTask.executeOnExecutor(ThreadUtils.getCachedPool());
    }

    /**
     * Loads every bitmap the screen needs. Any missing theme icon, unresolved activity or theme
     * error returns false, and onPostExecute then shows a toast and finishes the activity.
     */
    private class LoadIconTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<DIYReplaceActivity> activityRef;

        public LoadIconTask(DIYReplaceActivity context) {
            activityRef = new WeakReference<>(context);
        }

        private DIYReplaceActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        /**
         * Checked between slow steps and again on completion, so a cancelled task or a closing
         * activity stops early and does not touch views.
         */
        private boolean isAborted() {
            DIYReplaceActivity activity = getActivity();
            return isCancelled() || activity == null || activity.isFinishing();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                //fetch the themeIcon
                if (isAborted()) {
                    return false;
                }
                // The theme icon is required: a null result fails the whole load.
                Bitmap originBitmap = XThemeAgent.getInstance().getThemeIcon(getActivity(),
                        new ComponentName(launcherItem.packageName, launcherItem.className));
                if (isAborted()) {
                    return false;
                }
                boolean loadSuccess = false;
                if (originBitmap != null) {
                    loadSuccess = true;
                    launcherItem.setThemeIcon(originBitmap);
                    // The preview starts on the theme icon, so resultBitmap and themeIconBitmap
                    // begin as the same object.
                    resultBitmap = launcherItem.themeIcon;
                    themeIconBitmap = resultBitmap;
                }
                if (!loadSuccess) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            //fetch the default app icon
            ComponentName componentName = new ComponentName(launcherItem.packageName, launcherItem.className);
            if (isAborted()) {
                return false;
            }
            try {
                // MATCH_DEFAULT_ONLY resolves the activity; NameNotFoundException fails the load.
                launcherItem.activityInfo = ThemeUtilities.getAppPackageManager(DIYReplaceActivity.this).getActivityInfo(componentName,
                        PackageManager.MATCH_DEFAULT_ONLY);
                Context context = getActivity();
                Drawable originIcon = new AppLoader(context).getIcon(launcherItem.activityInfo);
                if (isAborted()) {
                    return false;
                }
                // The app icon drawable is rendered to a bitmap so that it can be composed in the
                // same way as the other sources.
                appIconBitmap = drawableToBitmap(originIcon);
            } catch (PackageManager.NameNotFoundException nnfe) {
                return false;
            }

            try {
                XThemeImpl mXtheme = XThemeAgent.getInstance().getXthemeImpl();
                // If the plugin is not a ZipXTheme the cast throws; the catch below clears
                // zipTheme and fails the load.
                zipTheme = (ZipXTheme) mXtheme.getIXThemePlugin();
                if (zipTheme != null) {
                    if (isAborted()) {
                        return false;
                    }
                    // Each layer may come back null; refreshViews hides the toggle of any layer
                    // that is missing.
                    maskBitmap = zipTheme.getIconByName(null, "icon_mask");
                    if (isAborted()) {
                        return false;
                    }
                    bgBitmap = zipTheme.getIconByName(null, "icon_bg");
                    if (isAborted()) {
                        return false;
                    }
                    topBitmap = zipTheme.getIconByName(null, "icon_top");
                }
                if (isAborted()) {
                    return false;
                }
                // Example: with no match in the theme, "com.example.MainActivity" gives the key
                // "com_example_MainActivity".
                iconKey = zipTheme != null
                        ? zipTheme.getMatchIconNameInDefault(new ComponentName(launcherItem.packageName, launcherItem.className))
                        : null;
                if (TextUtils.isEmpty(iconKey)) {
                    iconKey = launcherItem.className.replace(".", "_");
                    skipSave = false;
                }
            } catch (Exception e) {
                zipTheme = null;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            //should return when UI is destroyed.
            if (isAborted()) {
                return;
            }
            // Listeners are attached only after a successful load, so taps before then do nothing
            // and never see null bitmaps.
            if (result) {
                //update UI
                refreshViews();
                setListeners();
            } else {
                ToastUtils.showToastMessage("There is an error happened when get icon.");
                Activity activity = getActivity();
                if (activity != null) {
                    //go back when the icons could not be loaded.
                    activity.finish();
                }
            }
        }
    }

    /**
     * set listeners for icons and buttons
     */
    private void setListeners() {
        iconView.setOnClickListener(backClickListener);
        //theme icon
        themeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultView.setImageBitmap(themeIconBitmap);
                resultBitmap = themeIconBitmap;
                // Choosing a source shows it raw and clears the overlay toggles, so the preview
                // and resultBitmap stay consistent.
                iconSource = 0;
                resetSelections();
            }
        });
        //app icon
        appIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultView.setImageBitmap(appIconBitmap);
                resultBitmap = appIconBitmap;
                iconSource = 1;
                resetSelections();
            }
        });
        pickedIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on an empty picked slot opens the gallery through the debounced
                // listener; later taps select the decoded image.
                if (hasFileData) {
                    resultView.setImageBitmap(pickedBitmap);
                    resultBitmap = pickedBitmap;
                    iconSource = 2;
                    resetSelections();
                } else {
                    //pick an image; pickClickListener guards against repeated clicks
                    pickClickListener.onClick(v);
                }
            }
        });
        // A long press always opens the gallery, so an image can be replaced after one has been
        // loaded.
        pickedIconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pickImage();
                return true;
            }
        });
        //mask, background, top icons
        maskToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle flips its flag and its check mark, then rebuilds the preview from
                // the raw source with every flag that is now set.
                maskEnabled = !maskEnabled;
                setCheckVisible(maskCheckView, maskEnabled);
                updatePreview();
            }
        });
        bgToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgEnabled = !bgEnabled;
                setCheckVisible(bgCheckView, bgEnabled);
                updatePreview();
            }
        });
        topToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topEnabled = !topEnabled;
                setCheckVisible(topCheckView, topEnabled);
                updatePreview();
            }
        });
        //apply button
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getResources().getString(StringRes.applyToast));
                // The new icon name is registered with the live zip theme before the files are
                // written.
                XThemeImpl xThemeImpl = XThemeAgent.getInstance().getXthemeImpl();
                if (xThemeImpl != null) {
                    IXThemePlugin iXthemePlugin = xThemeImpl.getIXThemePlugin();
                    if (iXthemePlugin != null && iXthemePlugin instanceof ZipXTheme) {
                        zipTheme = (ZipXTheme) xThemeImpl.getIXThemePlugin();
                        zipTheme.updateThemeIconNames(iconKey);
                    }
                }
                // Either path ends in finishWithResult via MSG_SAVE_FILES_OVER. The record path
                // first posts MSG_SAVE_ICON, which starts the bitmap write.
                if (skipSave) {
                    prepareIconAsync();
                } else {
                    //save icon to local disk
                    saveIconsAsync();
                }
            }
        });
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    private static class ResultHandler extends Handler {
        WeakReference activityRef;

        ResultHandler(DIYReplaceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            DIYReplaceActivity diyReplaceActivity = (DIYReplaceActivity) activityRef.get();
            if (diyReplaceActivity == null) {
                Log.d(TAG, "handleMessage: diyReplaceActivity is null");
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_VIEWS:
                    diyReplaceActivity.refreshViews();
                    break;
                case MSG_SAVE_ICON:
                    diyReplaceActivity.prepareIconAsync();
                    break;
                case MSG_SAVE_FILES_OVER:
                    diyReplaceActivity.finishWithResult();
                    break;
                case MSG_CROP_PHOTO:
                    diyReplaceActivity.cropPhoto((Uri) msg.obj);
                    break;
                case MSG_SET_LOAD_IMAGE:
                    diyReplaceActivity.setPickedBitmap((Bitmap) msg.obj, (msg.arg1 == 1));
                    break;
                case MSG_LOAD_FAIL:
                    ToastUtils.showToastDuration(StringRes.loadImageFailed);
                    break;
            }
        }
    }

    /**
     * crop.png is reused for every crop.
     */
    private void initCacheDir() {
        cacheDir = FileUtil.getAvatarCacheDir(this);
        cropPath = cacheDir + "/crop.png";
    }

    private void prepareIconPath() {
        // The folder is looked up only when saveIconRecord has not already set it.
        if (TextUtils.isEmpty(unzipFolderName)) {
            unzipFolderName = Zip4jUtil.getUnZipFolderPath(launcherItem.tag);
        }
        // Example: with key "com_example_MainActivity", the preview bitmap is written under that
        // name in <unzipFolderName>/icons.
        savedIconPath = Zip4jUtil.saveBitmap(resultBitmap, iconKey, unzipFolderName + File.separator + "icons");
    }

    /**
     * Writes the bitmap on a worker thread, then asks the handler to finish with the saved path.
     */
    private void prepareIconAsync() {
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                prepareIconPath();
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(MSG_SAVE_FILES_OVER);
                }
            }
        });
    }

    /**
     * save the new icon record of the theme package
     */
    private void saveIconsAsync() {
        // Disk work stays off the main thread; MSG_SAVE_ICON then chains to prepareIconAsync on
        // the main thread.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                saveIconRecord();
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(MSG_SAVE_ICON);
                }
            }
        });
    }

    /**
     * Appends a (package, class, iconKey) pair to the theme's icon list and writes the list back
     * into the unpacked theme folder.
     */
    private void saveIconRecord() {
        if (launcherItem != null) {
            unzipFolderName = Zip4jUtil.getUnZipFolderPath(launcherItem.tag);
            PathPair bean = new PathPair(launcherItem.packageName, launcherItem.className, iconKey);
            List<PathPair> lists = Zip4jUtil.getPackageIcons(launcherItem.tag);
            // A theme with no existing list starts from an empty one.
            if (lists == null) {
                lists = new ArrayList<>();
            }
            lists.add(bean);
            PackageIconXml.saveIconsFile(unzipFolderName, lists);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden check mark takes no layout space.
     */
    public void setCheckVisible(ImageView checkView, boolean visible) {
        if (visible) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setImageResource(DrawableIds.checkIndicator);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread via MSG_SET_LOAD_IMAGE; the fromFile flag decides whether the picked
     * slot counts as filled.
     */
    private void setPickedBitmap(Bitmap bitmap, boolean fromFile) {
        pickedBitmap = bitmap;
        if (pickedIconView != null) {
            pickedIconView.setImageBitmap(bitmap);
        }
        hasFileData = fromFile;
        Log.d(TAG, "setFileLoadedBitmap: bitmap = " + bitmap + ", hasData = " + fromFile);
    }

    /**
     * Always composes from the unmodified source, so toggling a layer off removes it instead of
     * stacking overlays onto earlier results.
     */
    private void updatePreview() {
        switch (iconSource) {
            case 0:
                resultBitmap = applyOverlays(themeIconBitmap, maskEnabled, bgEnabled, topEnabled);
                break;
            case 1:
                resultBitmap = applyOverlays(appIconBitmap, maskEnabled, bgEnabled, topEnabled);
                break;
            case 2:
                resultBitmap = applyOverlays(pickedBitmap, maskEnabled, bgEnabled, topEnabled);
                break;
        }
        resultView.setImageBitmap(resultBitmap);
    }

    private void refreshViews() {
        resultView.setImageBitmap(resultBitmap);
        appIconView.setImageBitmap(appIconBitmap);
        // At this point resultBitmap is still the theme icon from LoadIconTask.
        themeIconView.setImageBitmap(resultBitmap);
        appLabelView.setText(launcherItem.label);
        // The picked slot shows a placeholder until an image is chosen.
        pickedIconView.setImageDrawable(getResources().getDrawable(DrawableIds.placeholderIcon));
        // Layers the theme does not provide have their whole option row removed.
        if (maskBitmap == null) {
            maskLayout.setVisibility(View.GONE);
        } else {
            maskToggleView.setImageBitmap(maskBitmap);
        }
        if (bgBitmap == null) {
            bgLayout.setVisibility(View.GONE);
        } else {
            bgToggleView.setImageBitmap(bgBitmap);
        }
        if (topBitmap == null || 1f == 1f) {
            topLayout.setVisibility(View.GONE);
        } else {
            topToggleView.setImageBitmap(topBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: resultCode = " + resultCode + ", requestCode = " + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                // The returned intent is handed to LoadImageTask whatever the result code is.
                loadPickedImage(data);
                break;
            case REQUEST_CODE_CROP:
                if (Activity.RESULT_OK == resultCode) {
                    loadCroppedFile();
                }
                // A picked file marked for deletion is removed whether or not the crop succeeded.
                FileUtil.deleteFile(tempPath);
                break;
        }
    }

    /**
     * Sends a non-square image to the system crop action with a square output, written into
     * crop.png through a FileProvider URI.
     */
    private void cropPhoto(Uri uri) {
        try {
            // The output file is created before its URI is built, so FileProvider has a real file
            // to expose.
            File pngFile = new File(cropPath);
            if (!pngFile.exists()) {
                pngFile.createNewFile();
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", TARGET_SIZE);
            intent.putExtra("outputY", TARGET_SIZE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // FileUtil.grantCropUriPermission is applied to this output URI so the crop app can
            // write it.
            Uri path = FileProvider.getUriForFile(this, "com.transsion.theme.shareprovider.fileprovider", pngFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
            FileUtil.grantCropUriPermission(this, path, intent);
            startActivityForResult(intent, REQUEST_CODE_CROP);
            Log.d(TAG, "cropPhoto: start com.android.camera.action.CROP");
        } catch (Exception anfe) {
            Log.d(TAG, "cropPhoto: anfe = " + anfe);
            ToastUtils.showToastDuration(StringRes.openImageAppFailed);
        }
    }

    /**
     * Runs on the main thread after a successful crop; a failed decode is logged only in debug
     * builds.
     */
    private void loadCroppedFile() {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
            pickedBitmap = bitmap;
            pickedIconView.setImageBitmap(bitmap);
            hasFileData = true;
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "setPicToView error = " + e);
            }
        }
    }

    /**
     * This activity is passed both as the context and as the ImagePickerCallback.
     */
    private void loadPickedImage(Intent data) {
        new LoadImageTask(this, this, data).executeOnExecutor(ThreadUtils.getCachedPool());
    }

    /**
     * Tears down in order: stop messages, cancel the load, then free the bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed and the field is set to null, so worker threads that check
        // it stop posting.
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
        // cancel(true) makes isAborted true, so doInBackground returns at its next check and
        // onPostExecute skips the UI.
        if (loadIconTask != null && loadIconTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadIconTask.cancel(true);
            loadIconTask = null;
        }
        // The isRecycled check inside recycleBitmaps lets objects that are shared, such as
        // resultBitmap and themeIconBitmap, appear more than once.
        recycleBitmaps(resultBitmap, themeIconBitmap, appIconBitmap, pickedBitmap);
        recycleBitmaps(maskBitmap, bgBitmap, topBitmap);
        if (launcherItem != null) {
            recycleBitmaps(launcherItem.getThemeIcon());
            launcherItem = null;
        }
    }

    /**
     * The bitmap is sized to the drawable's intrinsic size and drawn at full bounds in ARGB_8888,
     * which keeps transparency.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 1.open gallery to select an image
     */
    public void pickImage() {
        // If no app handles the image request, a toast is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (Exception e) {
            ToastUtils.showToastDuration(StringRes.openImageAppFailed);
        }
    }

    /**
     * disable all selection options
     */
    void resetSelections() {
        // Called when a source is chosen; all three layers are switched off.
        maskEnabled = bgEnabled = topEnabled = false;
        setCheckVisible(topCheckView, topEnabled);
        setCheckVisible(bgCheckView, bgEnabled);
        setCheckVisible(maskCheckView, maskEnabled);
    }


    /**
     * Passes null for each layer that is switched off, so composeIcon skips it.
     */
    private Bitmap applyOverlays(Bitmap icon, boolean mask, boolean bg, boolean top) {
        Bitmap maskBt = (mask ? maskBitmap : null);
        Bitmap bgBt = (bg ? bgBitmap : null);
        Bitmap topBt = (top ? topBitmap : null);
        return composeIcon(icon, maskBt, bgBt, topBt);
    }

    /**
     * Trims transparent edges, applies the mask if valid, fits the icon onto the background, and
     * then adds the top layer. Intermediates are recycled, and icon itself is returned when
     * nothing could be composed.
     */
    public Bitmap composeIcon(Bitmap icon, Bitmap mask, Bitmap bg, Bitmap top) {
        if (icon == null) {
            return null;
        }
        int width = icon.getWidth();
        int height = icon.getHeight();
        Bitmap final_bm = null;
        // The trimmed copy is used only for masking and is recycled on both branches below.
        Bitmap cutIcon = UIBitmapUtils.getIconBitmapTransparentCutOff(icon);
        Bitmap maskedIcon = null;
        BitmapDrawable currentDrawable_final = new BitmapDrawable(getResources(), cutIcon);
        boolean validCutIconBitmap = UIBitmapUtils.getBitmapInvisibleAreaPrecent(cutIcon, 0) > invisibleAreaThreshold ? true : false;
        // With no valid mask, an untrimmed copy of the icon is used, so the original is never
        // recycled here.
        if (ImageUtils.isBitmapValid(mask)) {
            maskedIcon = UIBitmapUtils.getMaskedIcon(mask, currentDrawable_final, validCutIconBitmap, 0.75f,1.1f, width,
                    height, mask.getWidth(), mask.getHeight());
        } else {
            maskedIcon = UIBitmapUtils.copyBitmap(icon);
        }

        // An icon wider than the background is shrunk to 80% of it; for example, a 192x192
        // background gives 153x153 (192*0.8=153.6, truncated).
        if (maskedIcon != null && ImageUtils.isBitmapValid(bg) && maskedIcon.getWidth() > bg.getWidth()) {
            maskedIcon = ImageUtils.scaleBitmap(maskedIcon, (int) (bg.getWidth() * 0.8f), (int) (bg.getHeight() * 0.8f));
        }

        // Without both a background and a masked icon, the masked icon (possibly null) is the
        // result.
        if (ImageUtils.isBitmapValid(bg) && ImageUtils.isBitmapValid(maskedIcon)) {
            final_bm = UIBitmapUtils.CenterBlend(maskedIcon, bg);
            // A top layer is blended over the result. Otherwise the result is copied so that both
            // branches recycle the first blend in the same way.
            if (ImageUtils.isBitmapValid(top)) {
                Bitmap temp_final = UIBitmapUtils.CenterBlend(top, final_bm);
                recycleBitmaps(final_bm);
                final_bm = temp_final;
            } else {
                Bitmap temp_final = UIBitmapUtils.copyBitmap(final_bm);
                recycleBitmaps(final_bm);
                final_bm = temp_final;
            }

            recycleBitmaps(cutIcon, maskedIcon);
        } else {
            final_bm = maskedIcon;
            recycleBitmaps(cutIcon);
        }
        // A null result falls back to the unmodified source.
        return (final_bm == null) ? icon : final_bm;
    }

    /**
     * @param file
     * @param needDelete whether to delete the file after it is loaded
     */
    @Override
    public void onImagePicked(String file, boolean needDelete) {
        // The file is loaded with the application context on a worker thread.
        loadFileBitmap(getApplicationContext(), file, needDelete);
    }

    /**
     * load the selected image file and show it; images that are not square are sent to cropping
     */
    private void loadFileBitmap(Context context, String path, boolean needDelete) {
        // Decodes the chosen file on a single-thread pool. A square image goes straight to the
        // picked slot; any other image is sent to cropping; a missing path or any error posts
        // MSG_LOAD_FAIL.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                if (FileUtil.isPathExisting(path)) {
                    File file = new File(path);
                    Uri imageUri = FileProvider.getUriForFile(context, "com.transsion.theme.shareprovider.fileprovider", file);
                    InputStream in = null;
                    try {
                        Bitmap bmp;
                        in = getContentResolver().openInputStream(imageUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions, which are used to choose a
                        // sample size near the picked slot's size.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(in, null, options);
                        options.inSampleSize = ImageUtils.calculateInSampleSize(options, pickedIconView.getWidth(), pickedIconView.getHeight());
                        options.inJustDecodeBounds = false;
                        // The stream has been consumed by the bounds pass, so it is closed and
                        // reopened for the real decode.
                        FileUtil.closeQuietly(in);
                        in = getContentResolver().openInputStream(imageUri);
                        bmp = BitmapFactory.decodeStream(in, null, options);

                        // Example: a 1024x1024 image is used as is, while a 1024x768 image goes to
                        // cropping.
                        if (ImageUtils.isBitmapValid(bmp) && bmp.getWidth() == bmp.getHeight()) {
                            if (resultHandler != null) {
                                // An older pending image is dropped so that only the latest one is
                                // shown.
                                resultHandler.removeMessages(MSG_SET_LOAD_IMAGE);
                                Message msg = resultHandler.obtainMessage();
                                msg.what = MSG_SET_LOAD_IMAGE;
                                msg.obj = bmp;
                                // arg1 of 1 marks the picked slot as holding data, which
                                // setPickedBitmap writes back.
                                msg.arg1 = 1;
                                msg.sendToTarget();

                                // The source file is deleted only after its bitmap has been
                                // decoded and posted.
                                if (needDelete) {
                                    FileUtil.deleteFile(path);
                                }
                            } else {
                                Log.e(TAG, "run: MSG_SET_LOAD_IMAGE handler is null");
                            }
                        } else {
                            if (resultHandler != null) {
                                resultHandler.removeMessages(MSG_CROP_PHOTO);
                                // Remembered so that onActivityResult deletes the file once the
                                // crop returns.
                                tempPath = needDelete ? path : null;
                                Message msg = resultHandler.obtainMessage();
                                msg.what = MSG_CROP_PHOTO;
                                msg.obj = imageUri;
                                msg.sendToTarget();
                            } else {
                                Log.e(TAG, "run: MSG_CROP_PHOTO handler is null");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onFileLoaded: e = " + e);
                        // MSG_LOAD_FAIL shows a toast on the main thread.
                        if (resultHandler != null) {
                            resultHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                        }
                    } finally {
                        FileUtil.closeQuietly(in);
                    }
                } else {
                    if (resultHandler != null) {
                        resultHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Skips null entries and bitmaps that are already recycled, so callers can pass shared or
     * missing bitmaps.
     */
    protected void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The bottom margin of the Apply button is set from one of two dimensions, depending on
     * whether the navigation bar is hidden.
     */
    private void adjustButtonMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) applyButton.getLayoutParams();
        boolean hide = ThemeUtilities.isNavBarHidden(this);
        lp.bottomMargin = getResources().getDimensionPixelSize(hide ? DimenRes.bottomMarginNavHidden : DimenRes.bottomMarginNavShown);
    }

    /**
     * Returns the saved icon path to the caller with RESULT_OK and then closes the screen.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("iconPath", savedIconPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
