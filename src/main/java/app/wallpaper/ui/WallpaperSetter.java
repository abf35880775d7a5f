/*
 * Applies a wallpaper or a global theme's wallpapers on a background thread, using paths and types
 * set beforehand through the setters. applyWallpaper runs SetWallpaperTask, which maps
 * wallpaperType to a mode for TrWallpaperManager.setWallpaper. It reports the start to
 * WallpaperProgress, and reports the result two seconds after completion. applyGlobalTheme runs
 * GlobalThemeWallpaperTask, which sets the secondary path, the lock path or both depending on
 * targetType and only logs the outcome. Neither starts when storage is short; the error dialog
 * that finishes the held activity is shown instead, if the activity still exists.
 */
package app.wallpaper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

import app.resources.StringRes;
import app.resources.ThemeManager;
import app.recycler2.ThemeDialog;
import app.thread.ThreadUtils;
import app.thread.TrWallpaperManager;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import progress.WallpaperProgress;

import java.lang.ref.WeakReference;

public class WallpaperSetter {

    private int wallpaperType;
    private int targetType;
    private boolean isLocal;
    private String themeId;
    private String themePath;
    private String lockPath;
    private String secondaryPath;
    /**
     * Weak so this helper does not keep the activity alive; getActivity returns null once it has
     * been collected.
     */
    private WeakReference activityRef;
    /**
     * At most one pending completion timer; restartTimer cancels the old one before creating
     * another.
     */
    private CountDownTimer timer;

    private class GlobalThemeWallpaperTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean runGlobalWallpaper(Void... voidArr) {
            Log.d("GlobalThemeWallpaperTask", "doInBackground...mWallpaperType : " + WallpaperSetter.this.wallpaperType + " mThemeId : " + WallpaperSetter.this.themeId);
            boolean result = false;
            boolean wallpaper;
            // targetType 0 sets secondaryPath with mode 1, 1 sets lockPath with mode 2, 2 sets
            // both, and any other value returns false without calling the manager.
            if (targetType == 0) {
                wallpaper = TrWallpaperManager.setWallpaper(ThemeManager.getContext(), WallpaperSetter.this.secondaryPath, false, 1, null);
            } else if (targetType == 1) {
                wallpaper = TrWallpaperManager.setWallpaper(ThemeManager.getContext(), WallpaperSetter.this.lockPath, false, 2, null);
            } else if (targetType != 2) {
                return false;
            } else {
                // For targetType 2 the result of this first call is discarded; only the lock-path
                // call decides the returned value.
                TrWallpaperManager.setWallpaper(ThemeManager.getContext(), WallpaperSetter.this.secondaryPath, false, 1, null);
                wallpaper = TrWallpaperManager.setWallpaper(ThemeManager.getContext(), WallpaperSetter.this.lockPath, false, 2, null);
            }
            if (wallpaper) {
                result = true;
            }
            return Boolean.valueOf(result);
        }

        protected void onResult(Boolean bool) {
            // Only logs the result; no progress listener is told about global-theme outcomes.
            super.onPostExecute(bool);
            Log.d("GlobalThemeWallpaperTask", "onPostExecute...result=" + bool);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return runGlobalWallpaper((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Boolean) result);
        }
    }

    private class SetWallpaperTask extends AsyncTask {

        private void restartTimer(boolean success) {
            // Cancels any timer from an earlier task so only the latest result is reported.
            if (WallpaperSetter.this.timer != null) {
                WallpaperSetter.this.timer.cancel();
                WallpaperSetter.setTimer(WallpaperSetter.this, null);
            }
            // Waits 2000 ms, ticking each second with no action, then passes success to
            // WallpaperProgress.onSetFinished. It is created in onPostExecute on the main thread,
            // so its callbacks run there.
            WallpaperSetter.setTimer(WallpaperSetter.this, new CountDownTimer(2000, 1000) {
                @Override
                public void onFinish() {
                    Log.d("SetWallpaperTask", "onFinish: -----");
                    WallpaperProgress.getInstance().onSetFinished(success);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            });
            WallpaperSetter.this.timer.start();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so progress listeners see the
            // start first.
            WallpaperProgress.getInstance().onSetStart();
        }

        protected Boolean runSetWallpaper(Void... voidArr) {
            if (DebugConfig.debugEnabled) {
                Log.d("SetWallpaperTask", "doInBackground...mWallpaperType=" + WallpaperSetter.this.wallpaperType);
            }
            // wallpaperType 0 gives mode 1, 1 gives mode 2, 2 gives mode 3; any other value falls
            // back to mode 1.
            int mode = 1;
            if (wallpaperType != 0) {
                if (wallpaperType == 1) {
                    mode = 2;
                } else if (wallpaperType == 2) {
                    mode = 3;
                }
            }
            // themePath and isLocal are read here on the background thread, so they must be set
            // before applyWallpaper is called.
            return TrWallpaperManager.setWallpaper(ThemeManager.getContext(), WallpaperSetter.this.themePath, WallpaperSetter.this.isLocal, mode, null);
        }

        protected void onResult(Boolean bool) {
            super.onPostExecute(bool);
            if (DebugConfig.debugEnabled) {
                Log.d("SetWallpaperTask", "onPostExecute...result=" + bool);
            }
            // The result is held back two seconds by the timer before being reported.
            restartTimer(bool);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return runSetWallpaper((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Boolean) result);
        }
    }

    public WallpaperSetter(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    static CountDownTimer getTimer(WallpaperSetter wallpaperSetter) {
        return wallpaperSetter.timer;
    }

    static void setTimer(WallpaperSetter wallpaperSetter, CountDownTimer countDownTimer) {
        wallpaperSetter.timer = countDownTimer;
    }

    /**
     * Null when no reference exists or the activity has been collected.
     */
    private Activity getActivity() {
        return this.activityRef != null ? (Activity) this.activityRef.get() : null;
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Items are listed as home screen, lock screen, then both, so the caller's listener receives
     * index 0, 1 or 2; the cancel button only dismisses the dialog.
     */
    public static ThemeDialog createChooserDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        return new ThemeDialog.Builder(context).setTitle(StringRes.wallpaperChooserTitle).setPositiveButton(android.R.string.cancel, (dialogInterface, which) -> dismissDialog(dialogInterface, which)).setItems(new String[]{context.getResources().getString(StringRes.homeScreen), context.getResources().getString(StringRes.lockScreen), context.getResources().getString(StringRes.homeAndLockScreen)}, onClickListener).create();
    }

    public void applyWallpaper(int i) {
        // Storage is checked first; when it is short and the activity still exists, the error
        // dialog is shown and the activity finished instead of starting the task.
        if (AppEnvironment.hasEnoughStorage()) {
            new SetWallpaperTask().executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        } else if (getActivity() != null) {
            AppEnvironment.showErrorDialogAndFinish(getActivity());
        }
    }

    public void applyGlobalTheme() {
        if (AppEnvironment.hasEnoughStorage()) {
            // Uses the same storage check and cached thread pool as applyWallpaper.
            new GlobalThemeWallpaperTask().executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        } else if (getActivity() != null) {
            AppEnvironment.showErrorDialogAndFinish(getActivity());
        }
    }

    /**
     * Paths read by GlobalThemeWallpaperTask: secondaryPath is applied with mode 1 and lockPath
     * with mode 2.
     */
    public void setPaths(String secondaryPath, String lockPath) {
        this.secondaryPath = secondaryPath;
        this.lockPath = lockPath;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setWallpaperType(int wallpaperType) {
        this.wallpaperType = wallpaperType;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setThemePath(String themePath) {
        this.themePath = themePath;
    }
}
