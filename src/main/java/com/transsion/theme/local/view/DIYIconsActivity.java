/*
 * Shows a grid of launcher app icons for the theme in use and lets the user pick one to replace.
 * onCreate reads the in-use theme, then a pooled thread notifies XThemeAgent of the theme change
 * and posts message 1 to RefreshHandler, which calls loadIcons on the main thread. The AppLoader
 * then calls back onItemsUpdated to feed the adapter and onLoadFinished to hide the progress bar.
 * Tapping an enabled app opens DIYReplaceActivity with request 1012, and the returned icon file is
 * decoded into that item; the subtitle opens DiyWpReplaceActivity with 1011, whose OK result
 * closes this screen.
 */
package com.transsion.theme.local.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import app.apps.AppLoader;
import app.apps.LauncherItem;
import app.recycler2.BaseThemeFragmentActivity;
import app.recycler2.ToastUtils;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;
import app.theme.list.BitmapListAdapter;
import app.thread.ThreadUtils;
import app.util.FileUtil;
import app.util.ThemeUtilities;

import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.uiengine.theme.plugin.XThemeAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class DIYIconsActivity extends BaseThemeFragmentActivity implements AppLoader.AppLoadListener {

    /**
     * Created in onCreate with no items; filled only through updateAdapter.
     */
    BitmapListAdapter iconAdapter;
    /**
     * Null until the first loadIcons call; each call replaces it with a fresh loader.
     */
    AppLoader iconManager;
    private GridView gridView;
    private ProgressBar progressBar;
    /**
     * Grid position of the item last sent to DIYReplaceActivity, read back when result 1012
     * arrives.
     */
    private int selectedIndex;

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive.
     */
    private static class RefreshHandler extends Handler {
        WeakReference activityRef;
        RefreshHandler(DIYIconsActivity activity) {
            activityRef = new WeakReference(activity);
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The activity may already have been collected or destroyed by the time the message is handled.
            if (activityRef.get() == null || ((DIYIconsActivity) activityRef.get()).isDestroyed()) return;
            int what = message.what;
            if (what == 1) {
                ((DIYIconsActivity) activityRef.get()).loadIcons();
            }
        }
    }
    
    /**
     * Set in onCreate, empty when no theme is in use; passed to both replace screens.
     */
    String themePath;
    String themePackageName;
    /**
     * True from onCreate, and again from each loadIcons call, until onLoadFinished; it blocks the
     * wallpaper entry and icon results meanwhile.
     */
    private boolean loading;
    /**
     * The loader's item list; grid positions index straight into it.
     */
    private List icons = null;
    /**
     * Built during field initialisation, so it posts to the thread that constructs the activity.
     */
    DIYIconsActivity.RefreshHandler handler = new DIYIconsActivity.RefreshHandler(this);

    private void updateAdapter() {
        iconAdapter.setItems(icons);
    }

    @Override
    public void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onItemsUpdated() {
        icons = iconManager.getItems();
        updateAdapter();
        iconManager.setUpdating(false);
    }

    public void loadIcons() {
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        // A new loader on every call, so a reload after a disabled app starts over instead of
        // reusing the earlier loader.
        iconManager = new AppLoader(this);
        iconManager.setListener(this);
        iconManager.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1011: returned from the wallpaper replacement, 1012: returned from an icon replacement
            if (requestCode == 1011)
                finish();
            else if (requestCode == 1012) {
                // A result that arrives during a reload is dropped, since selectedIndex may not
                // match the list being rebuilt.
                if (loading)
                    return;
                if (icons == null || icons.isEmpty())
                    return;
                // If the list shrank since the tap, for example size 3 with selectedIndex 5, the
                // result is dropped rather than indexing past the end.
                if (icons.size() <= selectedIndex)
                    return;
                LauncherItem info = (LauncherItem) icons.get(selectedIndex);
                String iconFile = data.getStringExtra("iconPath");
                // When the returned path does not exist the item keeps its current icon.
                if (FileUtil.isPathExisting(iconFile)) {
                    // The decoded bitmap stays on the item until onDestroy recycles it.
                    info.themeIcon = BitmapFactory.decodeFile(iconFile);
                    iconAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_diy_icons);
        bindTitleViews(DrawableIds.ic_back, StringRes.diy_icons_title, StringRes.diy_wallpaper);
        gridView = (GridView) findViewById(IdRes.icons_grid);
        iconAdapter = new BitmapListAdapter(this, null);
        progressBar = (ProgressBar) findViewById(IdRes.icons_progress);
        iconView.setOnClickListener(backClickListener);
        gridView.setAdapter(iconAdapter);
        ThemeBean themeBean = ThemeServiceManager.getInstance().getUsingThemeInfo(this.getApplicationContext());
        if (themeBean != null) {
            themePackageName = themeBean.getThemePackageName();
            themePath = themeBean.getPath();
            // Both the path passed to the agent and the one later sent to the replace screens are
            // this resolved path.
            themePath = resolveDiyThemePath(themePath);
        } else {
            Log.d("DIYIconsActivity", "onCreate: themeBean is null");
            themePackageName = "";
            themePath = "";
        }
        // Set before the background work starts so the wallpaper entry and icon results stay
        // blocked until onLoadFinished.
        loading = true;
        ThreadUtils.executeOnCachedPool(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; message 1 is posted only after this returns, so icons
                // load after the agent has been told of the theme.
                XThemeAgent.getInstance().notifyThemeChanged(getApplicationContext(),
                        themePackageName,
                        themePath,
                        2,
                        0,
                        0);
                handler.sendEmptyMessage(1);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Taps before the loader reports itself loaded are ignored.
                if (iconManager.isLoaded()) {
                    LauncherItem info = (LauncherItem) icons.get(position);
                    PackageManager pm = ThemeUtilities.getAppPackageManager(DIYIconsActivity.this);
                    // Items with an empty package name do nothing when tapped.
                    if (!TextUtils.isEmpty(info.packageName)) {
                        int state = pm.getApplicationEnabledSetting(info.packageName);
                        // Any state other than default or enabled counts as disabled.
                        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            selectedIndex = position;
                            Intent intent = new Intent(DIYIconsActivity.this, DIYReplaceActivity.class);
                            intent.putExtra("pkgName", info.packageName);
                            intent.putExtra("className", info.className);
                            intent.putExtra("themePath", themePath);
                            intent.putExtra("appName", info.label);
                            startActivityForResult(intent, 1012);
                        } else {
                            // the app is disabled: reload the list
                            ToastUtils.showToastDuration(StringRes.app_disabled);
                            // Emptying the grid first shows the reload right away, before
                            // loadIcons refills it.
                            if (null != icons) {
                                icons.clear();
                                updateAdapter();
                            }
                            loadIcons();
                        }
                    }
                }
            }
        });

        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading)
                    return;
                Intent intent = new Intent(DIYIconsActivity.this, DiyWpReplaceActivity.class);
                intent.putExtra("themePath", themePath);
                startActivityForResult(intent, 1011);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending message 1 so loadIcons cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (iconManager != null)
            iconManager.cancelLoad();
        // Recycles every item's theme bitmap, including ones decoded in onActivityResult, then
        // empties the list.
        if (icons != null && icons.size() > 0) {
            for (int i = 0; i < icons.size(); i++) {
                LauncherItem info = (LauncherItem) icons.get(i);
                if (info.getThemeIcon() != null)
                    (info.getThemeIcon()).recycle();
            }
            icons.clear();
        }
    }
}
