/*
 * Static helpers for the video show feature: collecting media files from folders, managing the
 * .videoshow directory, recording which video is in use, and setting or restoring ringtones.
 * Ringtone work relies on resolveRingtoneType, which picks the second-slot type from the board
 * platform property, read once into platform. The in-use video is stored in two places, both
 * written by saveUsedVideo: a preference holding the path, and a content provider row holding path
 * and name. One pending Future is tracked, so replaceFuture cancels the previous task before
 * storing the next.
 */
package app.theme.manager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.concurrent.Future;

import app.resources.ThemeManager;

import app.recycler2.PreferenceUtils;
import app.recycler2.SystemPropertiesUtils;

public abstract class VideoShowUtils {

    /**
     * Last task given to replaceFuture. stopFuture cancels it if it is still running, then clears
     * it.
     */
    private static Future pendingTask;

    /**
     * Value of ro.board.platform, read once by isMtkPlatform and reused afterwards.
     */
    public static String platform;

    /**
     * Cached .videoshow directory path. getVideoDir rebuilds it whenever the path is reported as
     * absent.
     */
    public static String videoDir;

    /**
     * Package-level access to resolveRingtoneType, used by the scan callback in setVsRingtone.
     */
    static int getRingtoneType() {
        return resolveRingtoneType();
    }

    /**
     * Deletes children depth-first before the directory itself, because a directory that still has
     * entries cannot be deleted. A path that is neither a file nor a directory is left alone, and
     * delete results are not checked.
     */
    public static void deleteRecursive(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            // A null listing (unreadable directory) is handled like an empty one.
            if (listFiles == null || listFiles.length == 0) {
                file.delete();
                return;
            }
            if (listFiles.length > 0) {
                for (File child : listFiles) {
                    deleteRecursive(child);
                }
            }
            file.delete();
        }
    }

    /**
     * The filter is used only for its side effect: matching files go into result, and the array
     * from listFiles is discarded. Only names with a dot are tested for .mp3 or .ogg
     * (case-insensitive). Only dot-less directories are searched recursively, so a folder named
     * "a.b" is never entered.
     */
    public static void collectAudioFiles(final ArrayList result, File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                int lastIndexOf = name.lastIndexOf('.');
                if (lastIndexOf != -1) {
                    String substring = name.substring(lastIndexOf);
                    if (!substring.equalsIgnoreCase(".mp3") && !substring.equalsIgnoreCase(".ogg")) {
                        return false;
                    }
                    result.add(file);
                } else if (file.isDirectory()) {
                    VideoShowUtils.collectAudioFiles(result, file);
                }
                return false;
            }
        });
    }

    /**
     * For the second-slot type it reads default_ringtone2, falling back to default_ringtone_sim2.
     * Any other type reads default_ringtone. Returns null when the setting is absent or the lookup
     * throws.
     */
    public static Uri getDefaultRingtoneUri(Context context, int type) {
        Uri defaultUri = null;
        try {
            if (type == VideoShowUtils.resolveRingtoneType()) {
                String defaultStr = Settings.System.getString(context.getContentResolver(), "default_ringtone2");
                if (defaultStr == null) {
                    defaultStr = Settings.System.getString(context.getContentResolver(), "default_ringtone_sim2");
                }
                if (defaultStr != null) {
                    defaultUri = Uri.parse(defaultStr);
                }
            }
            else {
                String defaultStr = Settings.System.getString(context.getContentResolver(), "default_ringtone");
                if (defaultStr != null) {
                    defaultUri = Uri.parse(defaultStr);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("VsUtils", "getDefaultRingtoneUri error: " + e);
            }
            return null;
        }
        return defaultUri;
    }

    /**
     * Same walk as collectAudioFiles, matching .jpg, .jpeg, .webp or .png in any case.
     */
    public static void collectImageFiles(final ArrayList result, File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                int lastIndexOf = name.lastIndexOf('.');
                if (lastIndexOf != -1) {
                    String substring = name.substring(lastIndexOf);
                    if (!(substring.equalsIgnoreCase(".jpg") || substring.equalsIgnoreCase(".jpeg") || substring.equalsIgnoreCase(".webp") || substring.equalsIgnoreCase(".png"))) {
                        return false;
                    }
                    result.add(file);
                } else if (file.isDirectory()) {
                    VideoShowUtils.collectImageFiles(result, file);
                }
                return false;
            }
        });
    }

    // Ringtone type of the second SIM slot, which differs by platform
    private static int resolveRingtoneType() {
        return isMtkPlatform() ? 32 : 8;
    }

    /**
     * Returns the path last stored by saveUsedVideo, or an empty string if none was saved.
     */
    public static  String getVideoUsingPath(Context context) {
        return (String)PreferenceUtils.getPreference(context, "xTheme_pref", "video_using_path", "");
    }

    /**
     * Reads the video name from the provider's first row. Returns an empty string when there is no
     * context, no cursor or no row.
     */
    public static String getUsedVideoPath(Context context) {
        String result = "";
        if (context != null) {
            android.database.Cursor cursor = context.getContentResolver().query(app.theme.resource.VsInfoProvider.contentUri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex("video_used_video_path"));
                    }
                } finally {
                    // Closing in finally releases the cursor even on the early return from the
                    // first row.
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Same walk as the other collectors, with six video extensions. Returning true on a match only
     * affects the discarded listFiles array, so result is the only output.
     */
    public static void collectVideoFiles(final ArrayList result, File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                int lastIndexOf = name.lastIndexOf('.');
                if (lastIndexOf != -1) {
                    String substring = name.substring(lastIndexOf);
                    if (!(substring.equalsIgnoreCase(".mp4") ||
                            substring.equalsIgnoreCase(".mov") ||
                                    substring.equalsIgnoreCase(".f4v") || substring.equalsIgnoreCase(".flv")
                                    || substring.equalsIgnoreCase(".3gp") || substring.equalsIgnoreCase(".avi"))) {
                        return false;
                    }
                    result.add(file);
                    return true;
                } else if (file.isDirectory()) {
                    VideoShowUtils.collectVideoFiles(result, file);
                }
                return false;
            }
        });
    }

    /**
     * Drops the last "_" segment, then turns spaces into underscores. For "abc_def_3.vs", parts
     * has three entries and the last is "3.vs" (4 chars), so substring(0, 12-4-1=7) gives
     * "abc_def", and the result is "abc_def". With no "_", "movie.mp4" becomes "movie". Spaces in
     * the name come out as underscores.
     */
    public static String stripVideoIndex(String fileName) {
        int length = fileName.length();
        String name;
        String[] parts = fileName.split("_");
        int partCount = parts.length;
        if (partCount < 2) {
            name = fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            name = fileName.substring(0, (length - parts[partCount - 1].length()) - 1).replace("_", " ");
        }
        return name.replace(" ", "_");
    }

    /**
     * When the cached path is reported absent, rebuilds it under the app's external files
     * directory, creates it and caches it.
     */
    public static String getVideoDir(Context context) {
        if (!FileUtil.isPathExisting(videoDir)) {
            videoDir = context.getExternalFilesDir(null) + File.separator + ".videoshow";
            FileUtil.createDirectory(videoDir);
        }
        return videoDir;
    }

    /**
     * A missing path also resets the stored selection: the preference becomes "default_path", and
     * because name is empty, the provider is left with no row.
     */
    public static boolean isValidVideoPath(Context context, String videoPath) {
        if (FileUtil.isPathExisting(videoPath)) {
            return true;
        }
        saveUsedVideo(context, "default_path", "");
        return false;
    }

    private static boolean isMtkPlatform() {
        if (platform == null) {
            platform = SystemPropertiesUtils.getProperty("ro.board.platform");
        }
        return platform.contains("mt");
    }

    /**
     * Builds the name the same way stripVideoIndex expects. For filePath "My Clip" and row 2, it
     * gives "My Clip_2.vs", then "My_Clip_2.vs", which is looked up in the video directory.
     */
    public static boolean isVideoShowExists(String filePath, int row) {
        String name = filePath + '_' + row + ".vs";
        String fileName = name.replace(" ", "_");
        Context context = ThemeManager.getContext();
        if (context != null) {
            String videoDir = getVideoDir(context);
            if (FileUtil.isPathExisting(videoDir + File.separator + fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only where isMtkPlatform is true. The main ringtone and the second-slot ringtone are
     * each set back to the value from getDefaultRingtoneUri. When that value is null, the ringtone
     * is cleared to null unless AppFlags.enableFeatureM is set, in which case it is left
     * unchanged. Exceptions are caught and only logged.
     */
    public static void resetDefaultRingtone(Context context) {
        if (!isMtkPlatform()) {
            return;
        }
        try {
            Uri defaultRingtoneUri = getDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (defaultRingtoneUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, defaultRingtoneUri);
            } else if (!AppFlags.enableFeatureM) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, null);
            }
            Uri secondSlotRingtoneUri = getDefaultRingtoneUri(context, VideoShowUtils.resolveRingtoneType());
            if (secondSlotRingtoneUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, VideoShowUtils.resolveRingtoneType(), secondSlotRingtoneUri);
            } else if (!AppFlags.enableFeatureM) {
                RingtoneManager.setActualDefaultRingtoneUri(context, VideoShowUtils.resolveRingtoneType(), null);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("VsUtils", "resetDefaultRingtone error: " + e);
            }
        }
    }

    /**
     * Cancels any still-running previous task first, so at most one tracked task is active.
     */
    public static void replaceFuture(Future future) {
        VideoShowUtils.stopFuture();
        pendingTask = future;
    }

    /**
     * The file is first scanned into the media store. Only when the scan yields a content uri is
     * it set as both the main and the second-slot ringtone. The callback uses
     * ThemeManager.getContext, not the passed context. file must be non-null, since its path is
     * read before the scan.
     */
    public static void setVsRingtone(Context context, File file) {
        if (context == null) {
            if (DebugConfig.debugEnabled) {
                Log.d("VsUtils", "setVsRingtone context == null");
            }
            return;
        }
        if (DebugConfig.debugEnabled) {
            Log.d("VsUtils", "setVsRingtone file path =" + file.getAbsolutePath());
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(ThemeManager.getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                        RingtoneManager.setActualDefaultRingtoneUri(ThemeManager.getContext(), VideoShowUtils.getRingtoneType(), uri);
                    } catch (Exception e) {
                        if (DebugConfig.debugEnabled) {
                            Log.e("VsUtils", "setActualDefaultRingtoneUri error=" + e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Deletes every provider row before inserting, so the provider holds at most one row, which
     * getUsedVideoPath reads back. The preference is written even for an empty path, but a row is
     * inserted only when both path and name are non-empty.
     */
    public static void saveUsedVideo(Context context, String path, String name) {
        if (context != null) {
            PreferenceUtils.putPreference(context, "xTheme_pref", "video_using_path",path);
            android.content.ContentResolver contentResolver = context.getContentResolver();
            Uri uri = app.theme.resource.VsInfoProvider.contentUri;
            contentResolver.delete(uri, null, null);
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
                android.content.ContentValues contentValues = new android.content.ContentValues();
                contentValues.put("video_used_file_path", path);
                contentValues.put("video_used_video_path", name);
                context.getContentResolver().insert(uri, contentValues);
            }
        }
    }

    /**
     * Cancels with interruption only a task that is neither done nor cancelled, then always drops
     * the reference. A later call does nothing until replaceFuture stores a new task.
     */
    public static void stopFuture() {
        if (DebugConfig.debugEnabled) {
            Log.d("VsUtils", "stopFuture sFuture=" + pendingTask + "  isDone = " + (pendingTask != null && pendingTask.isDone()));
        }
        if (!(pendingTask == null || pendingTask.isDone() || pendingTask.isCancelled())) {
            pendingTask.cancel(true);
        }
        pendingTask = null;
    }
}
