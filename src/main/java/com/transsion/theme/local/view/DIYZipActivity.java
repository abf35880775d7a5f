/*
 * Offers two ways into DIY theming: applying a .zth archive found in the DIY folder, or unpacking
 * the theme in use and going on to the icon editor. Scanning runs on a named thread that posts
 * message 1 with the found files to ZipHandler, which opens a single-choice dialog; applying
 * checks the archive's package name before handing it to ThemeServiceManager. Loading the current
 * theme needs storage permission and a zip-based, non-custom theme, then shows a progress dialog
 * and runs UnzipTask on a pooled thread. The task reports 3, 2 or 4 back to ZipHandler, which
 * opens DIYIconsActivity or shows an error and closes the dialog.
 */
package com.transsion.theme.local.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.apps.ThemeUtils;
import app.dialog.AppDialog;
import permission.ThemePermissionHelper;
import app.recycler2.BaseThemeFragmentActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.ToastUtils;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ThemeUtilities;
import app.util.Zip4jUtil;

import com.transsion.theme.theme.model.ThemeBean;

import app.dialog.ProgressDialogs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class DIYZipActivity extends BaseThemeFragmentActivity {
    /**
     * The zip chooser, kept so the selection listener can reach its positive button and onDestroy
     * can close it.
     */
    private AppDialog dialog;
    /**
     * Replaced by each scan result; its indices match the chooser's item positions.
     */
    private ArrayList zipFiles;
    /**
     * -1 means nothing picked; reset each time the chooser opens.
     */
    private int selectedIndex;
    /**
     * Non-null only between showProgressDialog and dismissProgressDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily, either in loadDiyFiles or in onRequestPermissionsResult.
     */
    private ThemePermissionHelper permissionHelper;
    LinearLayout scanLayout;
    LinearLayout loadLayout;

    private DIYZipActivity.ZipHandler handler = new DIYZipActivity.ZipHandler(this);

    // 1: scan result, 2: unzip failed, 3: unzip done, 4: theme file missing
    private static class ZipHandler extends Handler {
        WeakReference activityRef;
        ZipHandler(DIYZipActivity activity) {
            activityRef = new WeakReference(activity);
        }
        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after the activity is gone or no longer alive are ignored.
            DIYZipActivity activity = null == activityRef ? null : (DIYZipActivity) activityRef.get();
            boolean isAlive = ThemeUtilities.isActivityAlive(activity);

            if (isAlive) {
                int what = message.what;

                if (what == 1) {
                    ((DIYZipActivity) activityRef.get()).zipFiles = (ArrayList) message.obj;

                    // An empty scan shows a toast instead of an empty chooser.
                    if (((DIYZipActivity) activityRef.get()).zipFiles.size() == 0) {
                        ToastUtils.showToastRes(StringRes.zip_not_found);
                        return;
                    }

                    ((DIYZipActivity) activityRef.get()).showZipChooser();

                } else if (what == 3) {
                    // On success the icon editor is started before the progress dialog closes.
                    Intent iconsIntent = new Intent();
                    iconsIntent.setClass(activity, DIYIconsActivity.class);
                    activity.startActivity(iconsIntent);
                    ((DIYZipActivity) activityRef.get()).dismissProgressDialog();

                } else if (what == 2) {
                    ToastUtils.showToastRes(StringRes.zip_invalid);
                    ((DIYZipActivity) activityRef.get()).dismissProgressDialog();

                } else if (what == 4) {
                    ToastUtils.showToastRes(StringRes.zip_not_found);
                    ((DIYZipActivity) activityRef.get()).dismissProgressDialog();

                }
            }
            super.handleMessage(message);
        }
    }

    private void applyZipFile(File zipFile) {
        applyThemeZip(zipFile);
    }

    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog build a new dialog.
            progressDialog = null;
        }
    }

    private void showZipChooser() {
        ArrayList itemNames = new ArrayList();
        // Names are collected in zipFiles order, so a chooser position is also the file's index.
        for (Iterator iterator = zipFiles.iterator(); iterator.hasNext();) {
            File file = (File) iterator.next();
            itemNames.add(file.getName());
        }

        CharSequence[] namesCharSequence = new CharSequence[itemNames.size()];
        itemNames.toArray(namesCharSequence);
        // Passing -1 opens the list with no item checked.
        selectedIndex = -1;
        AppDialog.Builder builder = new AppDialog.Builder(this).setTitle(StringRes.choose_zip_file).setSingleChoiceItems(namesCharSequence, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (DebugConfig.debugEnabled) {
                    Log.d("DIYZipActivity", "which =" + which);
                }
                selectedIndex = which;
                // The positive button is the apply button.
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setEnabled(true);
            }
        }).setNegativeButton(android.R.string.cancel, null).setPositiveButton(StringRes.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skips applying while no item is chosen, so zipFiles is never indexed with -1.
                if (selectedIndex >= 0){
                    applyZipFile((File) zipFiles.get(selectedIndex));
                    dialog.dismiss();
                }

            }
        });

        dialog = builder.show();
        // enabled once an item is chosen
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Disabled right after the dialog shows; the selection listener turns it back on once an
        // item is picked.
        btn.setEnabled(false);
    }

    private void showProgressDialog() {
        if (null == progressDialog) {
            this.progressDialog = ProgressDialogs.create(this, getResources().getString(StringRes.loading));
            progressDialog.show();
        }

    }

    private void applyThemeZip(File zipFile) {
        // The archive's package name must equal the zip-theme package; any other archive gets the
        // invalid-zip toast and is not applied.
        String packageName = AppEnvironment.getArchivePackageName(this, zipFile.getPath());
        if (!packageName.equals("com.xostheme.ziptheme")) {
            ToastUtils.showToastRes(StringRes.zip_invalid);
            return;
        }

        ThemeServiceManager.getInstance().applyDiyTheme(this, zipFile.getPath(), false);
    }

    public void scanDiyFiles() {
        // Scanning runs on its own thread; the result reaches the UI only as message 1 to the
        // handler.
        new Thread("TM-getDIYFile") {
            private ArrayList scannedFiles;
            String zipSuffix;

            {
                zipSuffix = ".zth";
            }
            private void collectZipFiles(File file) {
                // Only the DIY folder's top level is listed, so archives in subfolders are not
                // found; listFiles gives null for a missing or unreadable folder.
                File files[] = file.listFiles();
                if (files == null)
                    return;
                for (int i = 0; i < files.length; i++) {
                    File zipFile = files[i];
                    // A file is kept only if it is visible, a regular file, ends in .zth, passes
                    // isArchiveFile and is not already listed; for example a hidden .zth file or a
                    // visible .zip file is skipped.
                    if (zipFile.isHidden()
                            || zipFile.isDirectory()
                            || !zipFile.getPath().endsWith(zipSuffix)
                            || !FileUtil.isArchiveFile(zipFile)
                            || scannedFiles.contains(zipFile))
                        continue;
                    scannedFiles.add(zipFile);
                }

            }

            @Override
            public void run() {
                super.run();
                // Any exception is swallowed, so then no message is sent and neither chooser nor
                // toast appears.
                try {
                    scannedFiles = new ArrayList();
                    collectZipFiles(new File(ThemeUtils.getDiyDir(DIYZipActivity.this)));
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    // This list becomes zipFiles in the handler.
                    message.obj = scannedFiles;
                    message.sendToTarget();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public void loadDiyFiles() {
        if (null == permissionHelper)
            permissionHelper = new ThemePermissionHelper();
        // Stops when permission is not yet held; the outcome of a request comes back through
        // onRequestPermissionsResult.
        if (!permissionHelper.ensureStoragePermission(this)) {
            return;
        }
        String themePath = "";
        String themePackageName = "";
        boolean isCustomDiy = false;
        ThemeBean themeBean = ThemeServiceManager.getInstance().getUsingThemeInfo(this.getApplicationContext());
        if (null != themeBean) {
            themePath = themeBean.getPath();
            themePackageName = themeBean.getThemePackageName();
            isCustomDiy = themeBean.isCustomDiy();
        } else
            Log.e("DIYZipActivity", "loadDiyFiles: themeBean is null");
        // Resolved even when no theme is in use, in which case it starts from the empty string.
        themePath = resolveDiyThemePath(themePath);
            // DIY is offered only for a zip-based theme: an empty path, a custom DIY theme or any
            // other package gives the not-supported toast.
            if (TextUtils.isEmpty(themePath)
                    || isCustomDiy
                    || !"com.xostheme.ziptheme".equals(themePackageName)) {
                ToastUtils.showToastDuration(StringRes.diy_not_supported);
                return;
            }

            showProgressDialog();
            // The task holds this activity weakly and checks it is alive before reporting.
            ThreadUtils.executeOnCachedPool(new UnzipTask(this, themePath));
    }

    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View view) {
            // Both layouts share this listener and are told apart by view id.
            int viewId = view.getId();
            if (viewId == IdRes.scan_zip_layout) {
                scanDiyFiles();
            } else if (viewId == IdRes.load_current_layout) {
                loadDiyFiles();
            }
        }
    };

    private void initViews() {
        bindIconAndText(DrawableIds.ic_back, StringRes.diy_zip_title);
        scanLayout = (LinearLayout) findViewById(IdRes.scan_zip_layout);
        loadLayout = (LinearLayout) findViewById(IdRes.load_current_layout);
        iconView.setOnClickListener(backClickListener);
        scanLayout.setOnClickListener(clickListener);
        loadLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_diy_zip);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both dialogs so neither outlives the activity.
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
        dismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also created here because this callback can run on an instance where loadDiyFiles never
        // set the field.
        if (null == permissionHelper)
            permissionHelper = new ThemePermissionHelper();
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private class UnzipTask implements Runnable {
        private WeakReference activityRef;
        private String zipPath;

        public UnzipTask(DIYZipActivity activity, String path){
            activityRef = new WeakReference(activity);
            zipPath = path;
        }

        private DIYZipActivity getActivity() {
            return null == activityRef ? null : (DIYZipActivity)this.activityRef.get();
        }

        @Override
        public void run() {
            // Fetched before the unzip; its liveness is checked again afterwards because the unzip
            // may outlast it.
            DIYZipActivity activity = getActivity();
            boolean isSuccess = false;
            if (FileUtil.isPathExisting(zipPath)) {
                if (DebugConfig.debugEnabled) {
                    Log.d("DIYZipActivity", "Unzip file start");
                }
                // unZip's result picks the message: success sends 3, failure sends 2.
                isSuccess = Zip4jUtil.unZip(zipPath);
                if (DebugConfig.debugEnabled) {
                    Log.d("DIYZipActivity", "Unzip file end");
                }
                // If the activity is no longer alive the result is dropped and nothing is sent.
                if (ThemeUtilities.isActivityAlive(activity) && activity.handler != null)
                    activity.handler.sendEmptyMessage(isSuccess ? 3 : 2);
            } else {
                // A missing theme path reports message 4 instead of attempting an unzip.
                if (ThemeUtilities.isActivityAlive(activity) && activity.handler != null) {
                    activity.handler.sendEmptyMessage(4);
                    return;
                }
            }
        }
    }
}
