/*
 * Finds launcher activities through the package manager on an AsyncTask run on the cached thread
 * pool, wraps each in a LauncherItem carrying its theme icon, and appends it to the shared items
 * list. Whenever the list size reaches a multiple of four, the task publishes progress and then
 * holds until setUpdating(false) clears the volatile flag, which lets the listener take each
 * batch. After the scan, one activity from a second intent action is appended. The weakly held
 * listener gets onItemsUpdated for each batch and onLoadFinished at the end. The icon helpers fall
 * back to the system default app icon.
 */
package app.apps;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import app.thread.ThreadUtils;

import com.transsion.uiengine.theme.plugin.XThemeAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppLoader {

    private Context context;
    private PackageManager packageManager;
    /**
     * Passed to getDrawableForDensity so that icons load at the launcher's large-icon density
     * rather than the screen default.
     */
    private int launcherIconDensity;
    private AppLoader.AATask loadTask;
    /**
     * Held weakly so the loader does not keep the listener alive; once the listener is collected,
     * the next progress update cancels the task.
     */
    private WeakReference<AppLoader.AppLoadListener> listener;
    private boolean isSystemApp = false;
    /**
     * Volatile because the main thread sets it through setUpdating and updateProgress while the
     * background loop polls it without locking.
     */
    private volatile boolean updating;
    private boolean loaded;
    /**
     * Raw list of LauncherItem objects appended on the background thread; getItems returns this
     * same list, not a copy.
     */
    private List items = new ArrayList();

    public List getItems() {
        return items;
    }

    public AppLoader(Context context) {
        this.context = context;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = ThemeUtilities.getAppPackageManager(context);
        launcherIconDensity = activityManager.getLauncherLargeIconDensity();
        checkSystemApp(context);
    }

    private AppLoader.AppLoadListener getListener() {
        return listener != null ? listener.get() : null;
    }

    private void checkSystemApp(Context context) {
        PackageInfo packageInfo = AppEnvironment.getPackageInfo(context, context.getPackageName());
        if (packageInfo != null) {
            int flag_system = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
            int flag_system_update = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
            if (DebugConfig.debugEnabled) {
                Log.d("ThemeInit", "flag_system=" + flag_system + "flag_system_update=" + flag_system_update);
            }
            // True only when FLAG_SYSTEM is set and FLAG_UPDATED_SYSTEM_APP is not, so a system
            // app that has had an update installed counts as non-system; if the package info
            // lookup returns null, the default false stays.
            isSystemApp = flag_system != 0 && flag_system_update == 0;
        }
    }

    private boolean isExcludedPackage(String packageName) {
        // Null or empty names are never excluded; otherwise a name matches when it contains either
        // of two substrings or equals one of four exact package names.
        return !TextUtils.isEmpty(packageName) && (packageName.contains("google") || packageName.equals("com.android.vending") || packageName.equals("com.android.chrome") || packageName.contains("facebook") || packageName.equals("com.instagram.android") || packageName.equals("com.whatsapp"));
    }

    public Drawable getDefaultIcon() {
        return loadIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    public Drawable getIcon(ActivityInfo info) {
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // A missing package leaves resources null, and an icon id of 0 means the activity declares
        // no icon; both cases end at the default icon.
        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return loadIcon(resources, iconId);
            }
        }
        return getDefaultIcon();
    }

    public Drawable loadIcon(Resources resources, int id) {
        Drawable drawable = null;
        try {
            // A NotFoundException and a null drawable both fall through to the default icon in the
            // return below.
            drawable = resources.getDrawableForDensity(id, launcherIconDensity);
        } catch (Resources.NotFoundException ignored) {
        }
        return drawable != null ? drawable : getDefaultIcon();
    }

    public void startLoad() {
        // Each call creates a new task and replaces the loadTask reference that cancelLoad acts
        // on.
        loadTask = new AppLoader.AATask(context);
        loadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
    }

    public void reload() {
        startLoad();
    }

    public boolean isLoaded() {
        return loaded;
    }


    public void setListener(AppLoader.AppLoadListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void cancelLoad() {
        // Only a RUNNING task is cancelled and forgotten, and a PENDING or FINISHED task keeps its
        // reference; cancel(true) interrupts the worker, and the loop checks isCancelled before
        // and after each icon fetch.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private class AATask extends AsyncTask<Void, Void, Void> {

        /**
         * Held weakly; once the context is collected, the scan stops adding items and the second
         * lookup adds nothing.
         */
        private WeakReference<Context> contextRef;


        public AATask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        private Context getContext() {
            return contextRef != null ? contextRef.get() : null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so isLoaded reports false for the
            // whole scan.
            loaded = false;
        }

        protected Void loadApps(Void... left) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            Context context = getContext();
            if (context != null) {

                PackageManager pm = ThemeUtilities.getAppPackageManager(context);
                if (pm != null) {

                    List<android.content.pm.ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                    int i = 0;
                    while (i < list.size()) {
                        if (isCancelled()) {
                            return null;
                        }
                        if (DebugConfig.debugEnabled) {
                            Log.d("ALLApps", "AllApps mIsUpdateData >>>>=" + updating + " &&&i =>>>>" + i);
                        }
                        // stays on the same index while an update is pending
                        if (updating) {
                            // updating is set before each progress update, and the loop advances again only after
                            // setUpdating(false) is called.
                            continue;
                        }
                        String pkg = list.get(i).activityInfo.applicationInfo.packageName;

                        // Exclusion applies only when this app is a non-updated system app;
                        // otherwise every launcher activity is kept.
                        if (!isSystemApp || !isExcludedPackage(pkg)) {
                            String cls = list.get(i).activityInfo.name;
                            String title = list.get(i).loadLabel(pm).toString();
                            // An empty label falls back to the activity's class name, so the item
                            // still gets a title.
                            if (TextUtils.isEmpty(title)) {
                                title = list.get(i).activityInfo.name;
                            }
                            ActivityInfo ai = list.get(i).activityInfo;
                            if (getContext() == null) {
                                break;
                            }
                            if (isCancelled()) {
                                return null;
                            }
                            Bitmap icon = XThemeAgent.getInstance().getThemeIcon(getContext(), new ComponentName(pkg, cls));
                            if (isCancelled()) {
                                // The icon was fetched but no item will own it, so it is recycled
                                // here before returning.
                                if (icon != null && !icon.isRecycled()) {
                                    icon.recycle();
                                }
                                return null;
                            }
                            LauncherItem item = new LauncherItem(pkg, cls, title, ai);
                            item.setThemeIcon(icon);
                            items.add(item);
                            // Progress fires when the list reaches 4, 8, 12 and so on items,
                            // counted over the whole list rather than over this pass.
                            if (items.size() % 4 == 0) {
                                updating = true;
                                publishProgress();
                            }
                        }
                        i++;
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // Only the first activity resolved for this second custom action is added,
                    // after the launcher scan, and only while the context is still reachable.
                    List<ResolveInfo> hiosResolves = pm.queryIntentActivities(new Intent("transsion.intent.action.HIOSLAUNCHER"), 0);
                    if (hiosResolves != null && hiosResolves.size() > 0) {
                        ResolveInfo resolveInfo = hiosResolves.get(0);
                        ActivityInfo info = resolveInfo.activityInfo;
                        String pkg = info.applicationInfo.packageName;
                        String cls = info.name;
                        String title = resolveInfo.loadLabel(pm).toString();
                        LauncherItem item = new LauncherItem(pkg, cls, title, resolveInfo.activityInfo);
                        if (getContext() != null) {
                            if (isCancelled()) {
                                return null;
                            }
                            Bitmap icon = XThemeAgent.getInstance().getThemeIcon(getContext(), new ComponentName(pkg, cls));
                            if (isCancelled()) {
                                if (icon != null && !icon.isRecycled()) {
                                    icon.recycle();
                                }
                                return null;
                            }

                            item.setThemeIcon(icon);
                            items.add(item);
                        }
                    }
                }
            }
            // A final progress update delivers the items that did not fill a batch of four; for
            // example, with 23 items the last 3 arrive here.
            publishProgress();
            return null;
        }

        protected void finishLoad(Void result) {
            super.onPostExecute(result);
            AppLoader.AppLoadListener loadListener = getListener();
            if (loadListener != null) {
                // The listener runs before loaded is set, so isLoaded() still returns false inside
                // onLoadFinished.
                loadListener.onLoadFinished();
            }
            loaded = true;
        }

        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);
            // Sets the flag on the main thread, which also covers the final publishProgress, whose
            // caller did not set it.
            updating = true;
            AppLoader.AppLoadListener loadListener = getListener();
            if (loadListener != null) {
                loadListener.onItemsUpdated();
            } else {
                // With no live listener there is nothing to consume the items, so the task cancels
                // itself.
                cancel(true);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoad(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // These three AsyncTask callbacks only forward to loadApps, updateProgress and
            // finishLoad, which hold the logic.
            return loadApps(voids);
        }
    }

    /**
     * Both callbacks arrive on the main thread through AsyncTask: onItemsUpdated after each batch
     * and the final update, and onLoadFinished once the task completes without being cancelled.
     */
    public interface AppLoadListener {

        void onLoadFinished();

        void onItemsUpdated();

    }

}
