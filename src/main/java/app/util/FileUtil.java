/*
 * Static helpers for theme files: existence checks, copying, deleting, zip detection and
 * extraction, MD5 hashing, and loading preview bitmaps from theme archives or packages. A
 * four-byte paid marker ties three methods together: copyFileWithPaidHeader prepends it,
 * isPaidTheme detects it at offset zero, and moveFileStrippingHeader copies everything after it.
 * The only shared state is the static signature arrays, the marker and the log tag, so the methods
 * can be called in any order. Most methods report failure by returning false, null or an empty
 * string rather than throwing.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.apps.ThemeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Abstract and holding only static members, so it serves as a namespace for helpers rather than as
 * an instance type.
 */
public abstract class FileUtil {

    /**
     * Reads at most the first four bytes and compares them with the two zip signature arrays, so
     * only the header is checked, not the rest of the archive.
     */
    public static boolean isArchiveFile(File file) {
        if (file == null || file.isDirectory()) {
            return false;
        }
        FileInputStream inputStream = null;
        boolean isArchive = false;
        try {
            inputStream = new FileInputStream(file);
            byte[] header = new byte[4];
            int len = inputStream.read(header, 0, header.length);
            // A file shorter than four bytes makes len smaller than the header, so it is reported
            // as not an archive without comparing.
            if (len == header.length && (Arrays.equals(zipLocalMagic, header) || Arrays.equals(zipEndMagic, header))) {
                isArchive = true;
            }
        } catch (Exception e) {
            // Open or read errors are logged only in debug builds and leave isArchive false, so an
            // unreadable file looks like a non-archive.
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "isArchiveFile error--" + e);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return isArchive;
    }

    public static boolean fileExists(File filePath) {
        return filePath != null && filePath.exists();
    }

    public static boolean isPathExisting(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Returns true only when the file starts with exactly the paidMarker bytes, which is the
     * prefix copyFileWithPaidHeader writes.
     */
    public static boolean isPaidTheme(File file) {
        if (file == null || file.isDirectory()) {
            return false;
        }

        FileInputStream inputStream = null;
        boolean isPaid = false;
        try {
            inputStream = new FileInputStream(file);
            byte[] header = new byte[paidMarker.length];
            int len = inputStream.read(header, 0, header.length);
            if (len == header.length) {
                isPaid = Arrays.equals(paidMarker, header);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "isPaidTheme error--" + e);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return isPaid;
    }

    /**
     * The match is by suffix and case-sensitive, so "a.PNG" or a name with no extension returns
     * false.
     */
    public static boolean isImageFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".webp");
        }
        return false;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a "temp" folder under the external cache dir
     * and returns its absolute path, or null on any failure.
     */
    public static String saveBitmapToCache(Context context, String fileName, Bitmap bitmap) {
        if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "saveBitmapToCacheTemp: filename is null");
            return null;
        }
        if (bitmap == null) {
            Log.e(TAG, "saveBitmapToCacheTemp: bitmap is null");
            return null;
        }
        FileOutputStream outputStream = null;
        String result = null;
        try {
            // If the external cache dir is unavailable and getExternalCacheDir yields null, the
            // resulting exception is caught and the method returns null.
            String path = context.getExternalCacheDir().getPath();
            String folderName = "/temp";
            File cacheFile = new File(path + folderName);
            if (!fileExists(cacheFile) && !cacheFile.mkdirs()) {
                return null;
            }
            File file = new File(cacheFile, fileName);
            // An existing file of the same name is removed first, so each call overwrites the
            // previous image.
            if (fileExists(file)) {
                file.delete();
            }
            outputStream = new FileOutputStream(file);
            // The format is fixed to JPEG whatever extension the given file name carries, so a
            // name ending in ".png" still holds JPEG data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            result = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Zip local-header and end-record signatures, compared against the first four bytes by
     * isArchiveFile.
     */
    private static byte[] zipLocalMagic = { 0x50, 0x4B, 0x3, 0x4 };
    private static byte[] zipEndMagic = { 0x50, 0x4B, 0x5, 0x6 };
    /**
     * Prefix that marks a paid theme file; its length is also the offset that
     * moveFileStrippingHeader skips.
     */
    private static byte[] paidMarker = {'p', 'a', 'i', 'd'};
    private static final String TAG = "FileUtil";


    /**
     * Streams entries in archive order and writes each under targetDir, creating parent folders as
     * needed; returns false on an IOException, possibly after some files were written.
     */
    public static boolean unzip(File zipFile, File targetDir) {
        try (ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry = null;
            while ((entry = zipInput.getNextEntry()) != null) {
                String outputPath = entry.getName();
                File outputFile = new File(targetDir, outputPath);
                // Each entry's canonical path must lie inside the target's canonical path, or
                // unzipping stops with a SecurityException. The IOException handler below does not
                // catch it, so it reaches the caller, and entries already written stay on disk.
                String targetPath = targetDir.getCanonicalPath();
                String entryPath = outputFile.getCanonicalPath();
                // The separator is appended so a sibling such as /data/t2 does not pass as inside
                // /data/t; an entry "../x" under /data/t resolves to /data/x and is rejected.
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                    throw new SecurityException("wrong file path : " + outputPath);
                }
                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    File subFolderFile = outputFile.getParentFile();
                    // Parent folders are created here because an archive may list a file before,
                    // or without, its directory entry.
                    if (!subFolderFile.exists()) {
                        subFolderFile.mkdirs();
                    }
                    try (FileOutputStream outFile = new FileOutputStream(outputFile);
                        BufferedOutputStream bufOut = new BufferedOutputStream(outFile)) {
                        int len = 0;
                        byte[] buffer = new byte[4096];
                        // zipInput.read returns -1 at the end of the current entry, so this loop
                        // copies exactly one entry's bytes.
                        while ((len = zipInput.read(buffer)) != -1) {
                            bufOut.write(buffer, 0, len);
                        }
                        bufOut.flush();
                    }
                }
                zipInput.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "decompression failed, error message:" + e);
            return false;
        }
    }

    /**
     * Returns true when the directory already exists or mkdirs does not throw; the boolean from
     * mkdirs is only logged, so the result reflects only whether an exception occurred.
     */
    public static boolean createDirectory(String path) {
        File file = new File(path);
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "path =" + path);
        }
        if (!file.exists()) {
            try {
                boolean ret = file.mkdirs();
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "result =" + ret);
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e(TAG, "e =" + e);
                }
                return false;
            }
        }
        return true;
    }

    /**
     *  byte Array turn to String
     *
     * @param src source byte Array
     * @return string
     */
    private static String bytesToHex(byte[] src) {
        // Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a" and -1
        // becomes "ff"; a 16-byte MD5 digest yields 32 characters.
        StringBuilder stringBuilder = new StringBuilder("");
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        // A null or empty array returns null rather than an empty string.
        return null;
    }

    /**
     * Any exception from close is swallowed and logged only in debug builds, so callers in finally
     * blocks cannot be interrupted by it.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "closeInputStream error--" + e);
            }
        }
    }

    /**
     * Copy file to destination.
     */
    public static boolean copyFile(File source, File des) {
        // FileOutputStream creates or truncates des before any byte is copied; on an IOException
        // the method returns false and whatever was written stays.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(des);
            byte[] data = new byte[4096];
            int count = 0;
            // Copies in 4096-byte chunks until read returns -1 at end of file.
            while ((count = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return true;
    }

    /**
     * The destination is deleted first, then a missing source returns true without creating a
     * destination, so true does not guarantee the copy exists.
     */
    public static boolean copyFileByPath(String srcFilePath, String desFilePath) {
        FileInputStream mInputStream = null;
        FileOutputStream mOutputStream = null;
        try {
            File orginFile = new File(srcFilePath);
            File newCopyFile = new File(desFilePath);
            if (newCopyFile.exists()) {
                newCopyFile.delete();
            }
            if (orginFile.exists()) {
                mInputStream = new FileInputStream(srcFilePath);
                mOutputStream = new FileOutputStream(desFilePath);
                byte[] data = new byte[1024 * 4];
                int readLength = 0;
                while ((readLength = mInputStream.read(data)) != -1) {
                    mOutputStream.write(data, 0, readLength);
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(mInputStream);
            closeQuietly(mOutputStream);
        }
        return true;
    }

    /**
     * Copies src minus its leading paidMarker bytes into des, then renames des to newName; returns
     * true only if the rename succeeds.
     */
    public static boolean moveFileStrippingHeader(String src, String des, String newName) {
        FileInputStream mFileStream = null;
        FileOutputStream mOutputStream = null;
        FileChannel mInputChannel = null;
        FileChannel mOutputChannel = null;
        boolean result = false;

        try {
            File srcFile = new File(src);
            File desFile = new File(des);
            if (desFile.exists()) {
                desFile.delete();
            }
            if (srcFile.exists()) {
                mFileStream = new FileInputStream(srcFile);
                mInputChannel = mFileStream.getChannel();
                mOutputStream = new FileOutputStream(desFile);
                mOutputChannel = mOutputStream.getChannel();
                long size = mInputChannel.size();
                // Skipping paidMarker.length bytes undoes copyFileWithPaidHeader: a 1000-byte file
                // gives position 4 and count 996.
                long position = paidMarker.length;
                long count = size - position;
                long out = mInputChannel.transferTo(position, count, mOutputChannel);
                // A source holding only the marker gives count 0, so nothing is transferred and
                // result stays false; the rename is attempted only after at least one byte moved.
                if (out > 0) {
                    result = desFile.renameTo(new File(newName));
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(mFileStream);
            closeQuietly(mOutputStream);
            closeQuietly(mInputChannel);
            closeQuietly(mOutputChannel);
        }
        return result;
    }

    /**
     * delete directory tree.
     */
    public static void deleteRecursively(File f) {
        // Deletes depth-first, children before their parent, because a directory must be empty
        // before File.delete can remove it.
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] allFiles = f.listFiles();
            // listFiles returns null on an I/O error; the directory delete is still attempted and
            // simply fails if entries remain.
            if (allFiles == null || allFiles.length == 0) {
                f.delete();
            } else if (allFiles.length > 0) {
                for (File child : allFiles) {
                    deleteRecursively(child);
                }
                f.delete();
            }
        }
    }
    /**
     * Does nothing for an empty path or a missing file, and ignores both the delete result and any
     * exception.
     */
    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Writes the paidMarker bytes before the source content, producing the layout isPaidTheme
     * detects and moveFileStrippingHeader strips.
     */
    public static boolean copyFileWithPaidHeader(File source, File des) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(des);
            outputStream.write(paidMarker, 0, paidMarker.length);
            byte[] data = new byte[4096];
            int count = 0;
            while ((count = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return true;
    }

    /**
     * Returns null for an empty path, and File.listFiles also returns null when the path is not a
     * directory.
     */
    public static File[] listFiles(String dir) {
        if (TextUtils.isEmpty(dir)) return null;
        return new File(dir).listFiles();
    }

    /**
     * Encodes the UTF-8 bytes of the argument as Base64 without line breaks, so "ab" becomes
     * "YWI="; null input or a failure returns an empty string.
     */
    public static String base64Encode(String base64String) {
        try {
            if (base64String != null) {
                byte[] bytes = base64String.getBytes(StandardCharsets.UTF_8);
                byte[] baEncoded = Base64.encode(bytes, Base64.NO_WRAP);
                return new String(baEncoded, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds "<external cache dir>/avatar", creates it if absent on each call and returns the path
     * even if creation failed.
     */
    public static String getAvatarCacheDir(Context context) {
        final String avatarCacheDir = context.getExternalCacheDir().toString()
                                    + File.separator + "avatar";
        createDirectory(avatarCacheDir);
        return avatarCacheDir;
    }
    /**
     * Tries Zip4jUtil.loadIcon first; only if that yields null does it scan the archive's entries
     * in order and decode the first whose name contains a separator followed by name.
     */
    public static Bitmap loadDiyImageFromZip(String apkPath, String name) {
        Bitmap result = null;
        BufferedInputStream bufferedInputStream = null;
        FileInputStream mInputStream = null;
        InputStream is = null;
        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        try {
            result = Zip4jUtil.loadIcon(apkPath, name);
            if (result != null)
                return result;

            zipFile = new ZipFile(apkPath);
            mInputStream = new FileInputStream(apkPath);
            bufferedInputStream = new BufferedInputStream(mInputStream);
            zipInputStream = new ZipInputStream(bufferedInputStream);
            // The ZipInputStream walks entries in stored order to find a match, while the ZipFile
            // opened on the same path supplies that entry's data by random access.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                // Matching is by substring, so name "preview_launcher_0" matches
                // "res/preview_launcher_0.png" and also any longer name containing it.
                if (zipEntry.getName().contains(File.separator + name)) {
                    try {
                        is = zipFile.getInputStream(zipEntry);
                        if (is != null) {
                            result = BitmapFactory.decodeStream(is);
                        }
                    } catch (Exception e) {
                        if (DebugConfig.debugEnabled) {
                            Log.e(TAG, "getDiyImageFromZip e1=" + e);
                        }
                        // A decode failure moves on to later entries; a successful read breaks
                        // even if decodeStream returned null.
                        continue;
                    } finally {
                        closeQuietly(is);
                    }
                    break;
                } else if (zipEntry.getName().contains("AndroidManifest.xml")) {
                    break;
                }
            }
        } catch (Exception e2) {
            if (DebugConfig.debugEnabled)
                Log.e(TAG, "zip-parse-Exception--");
        } finally {
            closeQuietly(zipInputStream);
            closeQuietly(zipFile);
            closeQuietly(bufferedInputStream);
            closeQuietly(mInputStream);
        }
        return result;
    }

    /**
     * Hashes the file in 1024-byte reads and returns the lowercase hex digest, or null when the
     * path is not a regular file or reading fails.
     */
    public static String computeMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
        return bytesToHex(digest.digest());
    }

    /**
     * Guards against an empty path before delegating; the isFile check is repeated inside
     * computeMd5.
     */
    public static String computeMd5ForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return computeMd5(file);
    }

    /**
     * Returns the text after the last separator, so "/a/b/c.zip" gives "c.zip"; a path with no
     * separator gives "".
     */
    public static String getFileName(String path) {
        String name = "";
        try {
            if (!TextUtils.isEmpty(path)) {
                path = path.trim();
                int index = path.lastIndexOf(File.separator);
                if (index != -1) {
                    name = path.substring(index + 1);
                }
            }
        } catch (Exception e) {
            name = "";
        }
        return name;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Splits the whole trimmed path on dots and takes the last piece, so "theme.v2.zip" gives
     * "zip" and "name" gives "".
     */
    public static String getFileExtension(String path) {
        String extension = "";
        try {
            if (!TextUtils.isEmpty(path)) {
                path = path.trim();
                String[] strs = path.split("\\.");
                if (strs.length >= 2) {
                    extension = strs[strs.length - 1];
                }
            }
        } catch (Exception e) {
            extension = "";
        }
        return extension;
    }

    /**
     * Both branches map "idlepreview" to the launcher preview and any other assetPath to the
     * lockscreen preview, so assetPath must be non-null on the zip branch.
     */
    public static Bitmap loadPreviewBitmap(Context context, String apkPath, String pkgName,
            String assetPath) {
        Bitmap bitmap = null;
        // The zip-theme package name selects the archive loader; every other package goes through
        // loadThemeBitmap of ThemeUtilities.
        if (new String("com.xostheme.ziptheme").equals(pkgName)) {
            bitmap = ThemeUtilities.getThemeImageFromZip(apkPath, assetPath.equals(
                    "idlepreview") ? "preview_launcher_0" : "preview_lockscreen_0");
            if (bitmap != null) {
                return bitmap;
            }
        } else {
            bitmap = ThemeUtilities.loadThemeBitmap(context, apkPath, pkgName, assetPath);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /*
     * This method is used to get the theme name via filepath of theme
     */
    public static String getThemeNameFromPath(String path) {
        // Returns null for an empty path, a missing file or an empty file name; only the last path
        // component is passed on.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) return null;

        path = file.getName();
        if (path == null || path.isEmpty()) return null;

        return ThemeUtilities.capitalize(ThemeUtils.getThemeNameFromPath(path));
    }

    /**
     * The zip-theme branch decodes the preview from the archive and crops it to the requested
     * size; other packages get a scaled bitmap loaded through the Context.
     */
    public static Bitmap loadThemeBitmap(Context context, String apkPath, String pkgName,
            String assetPath, int scaledWidth, int scaledHeight) {
        // An empty package name returns null before assetPath is read.
        if (TextUtils.isEmpty(pkgName)) return null;

        Bitmap bitmap = null;
        if (pkgName.equals("com.xostheme.ziptheme")) {
            bitmap = loadDiyImageFromZip(apkPath, assetPath.equals(
                    "idlepreview") ? "preview_launcher_0" : "preview_lockscreen_0");
            if (bitmap != null) {
                return ImageUtils.cropWallpaper(bitmap, scaledWidth, scaledHeight);
            }
        } else {
            return ImageUtils.loadScaledPluginBitmap(context, apkPath, pkgName, assetPath, scaledWidth, scaledHeight);
        }
        return null;
    }

    /**
     * Same selection as loadThemeBitmap, but non-zip themes are loaded from the given Resources
     * instead of a Context.
     */
    public static Bitmap loadThemeBitmapWithResources(Resources res, String apkPath, String pkgName,
            String assetPath, int scaledWidth, int scaledHeight) {
        if (TextUtils.isEmpty(pkgName)) return null;

        Bitmap bitmap = null;
        if (pkgName.equals("com.xostheme.ziptheme")) {
            bitmap = loadDiyImageFromZip(apkPath, assetPath.equals(
                    "idlepreview") ? "preview_launcher_0" : "preview_lockscreen_0");
            if (bitmap != null) {
                return ImageUtils.cropWallpaper(bitmap, scaledWidth, scaledHeight);
            }
        } else {
            return ImageUtils.loadScaledResourceBitmap(res, apkPath, pkgName, assetPath, scaledWidth, scaledHeight);
        }
        return null;
    }

    /**
     * Whether the default theme file is present at path; a missing one is logged, as the splash
     * then has no theme to fall back to.
     */
    public static boolean checkDefaultThemeFile(String path) {
        // The check is existence only; the file is not opened or validated.
        boolean present = isPathExisting(path);
        if (!present) {
            Log.w("FileUtil", "default theme file missing: " + path);
        }
        return present;
    }

    /**
     * A null context or an unset key gives an empty string, so callers can treat "" as no theme in
     * use.
     */
    public static String getThemeUsingFilePath(Context context) {
        if (context == null) return "";
        SharedPreferences pref =  getThemeInfoPreferences(context);
        return pref.getString("theme_using_filepath", "");
    }

    /**
     * Uses device-protected storage so these preferences stay readable before the user unlocks the
     * device; readers and writers must use this same context to see the same file.
     */
    public static SharedPreferences getThemeInfoPreferences(Context context) {
        Context deviceContext = context.createDeviceProtectedStorageContext();
        return deviceContext.getSharedPreferences("theme_using_info", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the path is missing or the archive cannot be opened; a returned ZipFile is
     * owned and must be closed by the caller.
     */
    public static ZipFile openZipFile(String zipPath) {
        if (FileUtil.isPathExisting(zipPath)) {
            try {
                return new ZipFile(zipPath);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e(TAG, "getZipFile error=" + e);
                }
            }
        }
        return null;
    }

    /**
     * Only when AppFlags.enableFeatureN is set, grants read and write on uri to the activities
     * resolving corpIntent, in order, until the fixed gallery package is reached.
     */
    public static void grantCropUriPermission(Context context, Uri uri, Intent corpIntent) {
        if (AppFlags.enableFeatureN) {
            List<ResolveInfo> resInfoList = ThemeUtilities.getAppPackageManager(context)
                    .queryIntentActivities(corpIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfoList.isEmpty()) return;
            for (ResolveInfo resolveInfo : resInfoList) {
                String packName = resolveInfo.activityInfo.packageName;
                // On that match the intent is pinned to the package and the loop stops; with [A,
                // gallery, B], A and gallery get grants and B does not, while with no match every
                // package is granted and the intent stays unpinned.
                if ("com.gallery20".equals(packName)) {
                    corpIntent.setPackage(packName);
                    context.grantUriPermission(packName, uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.d(TAG, "grantCropUriPermission: use the com.gallery20 to crop photo");
                    break;
                }
                context.grantUriPermission(packName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
