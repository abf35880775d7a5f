/*
 * File, directory and zip helpers for theme packages. Each zip reader first asks Zip4jUtils and
 * only falls back to java.util.zip when that returns null. The fallback scans entries in stream
 * order and stops at the first AndroidManifest.xml entry, so entries after it are never seen.
 * Every stream opened here is closed through close() in finally blocks, except the one handed back
 * by getInputStreamFromZip, which the caller owns. A process-wide flag for forcing the theme
 * background is kept in a static field.
 */
package com.transsion.uiengine.theme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UiEngineFileUtil {
    private static final String TAG = "UiEngineFileUtil";

    private static Boolean isForceUsingThemeBackground;

    /**
     * The result of mkdirs is only logged; false comes back only when mkdirs throws, and an
     * existing path gives true.
     */
    public static boolean buildPath(String path) {
        File file = new File(path);
        ThemeLog.d(TAG, "path =" + path);
        boolean result;
        if (!file.exists()) {
            try {
                result = file.mkdirs();
                ThemeLog.d(TAG, "result =" + result);
            } catch (Exception e) {
                ThemeLog.e(TAG, "e =" + e);
                return false;
            }
        }
        return true;
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                ThemeLog.e(TAG, "closeInputStream error-- e = " + e);
            }
        }
    }

    /**
     * Deletes depth-first, so children go before their directory. A null listing is treated like
     * an empty directory.
     */
    public static void deleteDirAndFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            } else if (childFile.length > 0) {
                for (File file1 : childFile) {
                    deleteDirAndFile(file1);
                }
            }
            file.delete();
        }
    }

    public static String getFileStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * An entry matches when its name contains a separator followed by svgName; for example,
     * "res/drawable/icon.svg" matches "icon.svg". The caller must close the returned stream to
     * release the zip. Null means not found or a parse error.
     */
    public static InputStream getInputStreamFromZip(String zipPath, String svgName) {
        ZipFile zip = null;
        BufferedInputStream bis = null;
        ZipInputStream zippedStream = null;
        try {
            // get input stream of svg file
            InputStream entryStream = Zip4jUtils.getInputStreamFromZip(zipPath, svgName);
            if (entryStream != null) return entryStream;

            zip = getZipFile(zipPath);
            if (zip == null) {
                return null;
            }

            bis = new BufferedInputStream(new FileInputStream(zipPath));
            zippedStream = new ZipInputStream(bis);
            ZipEntry zipEntry;
            while ((zipEntry = zippedStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    if (zipEntry.getName().contains(File.separator + svgName)) {
                        // The zip stays open for the returned stream and is closed with it, when
                        // the caller closes the stream.
                        final ZipFile entryZip = zip;
                        // Clearing zip keeps the finally block from closing the archive that the
                        // returned stream still reads from.
                        zip = null;
                        return new FilterInputStream(entryZip.getInputStream(zipEntry)) {
                            @Override
                            public void close() throws IOException {
                                super.close();
                                entryZip.close();
                            }
                        };
                    }

                    // stop searching once the manifest is reached
                    if (zipEntry.getName().contains("AndroidManifest.xml")) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getInputStreamFromZip: zip-parse-Exception--");
        } finally {
            close(zippedStream);
            close(bis);
            close(zip);
        }

        return null;
    }

    /**
     * Builds base names without extension from entries inside a folder; for example,
     * "res/drawable/com_app.png" gives "com_app". Top-level entries are skipped, and names may
     * repeat. Gives null on any exception, but an empty list when nothing matches.
     */
    public static ArrayList<String> getThemeIconNamesFromZip(String zipPath) {

        ArrayList<String> iconNameList;
        BufferedInputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            iconNameList = Zip4jUtils.getThemeIconNamesFromZip(zipPath);
            if (iconNameList != null) return iconNameList;
            iconNameList = new ArrayList<>();

            inputStream = new BufferedInputStream(Files.newInputStream(Paths.get(zipPath)));
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) continue;
                if (zipEntry.getName() == null) continue;

                if (zipEntry.getName().contains("AndroidManifest.xml")) {
                    break;
                }
                String[] split = zipEntry.getName().split("/");
                if (split != null && split.length > 1) {
                    iconNameList.add(split[split.length - 1].split("\\.")[0]);
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getThemeIconNamesFromZip: zip-parse-Exception--");
            return null;
        } finally {
            close(zipInputStream);
            close(inputStream);
        }
        return iconNameList;
    }

    /**
     * The ZipFile gives random access to the matched entry, while the ZipInputStream only lists
     * entries in order. If decoding a matched entry throws, the scan moves on. If decoding returns
     * null, that null is returned with no further search.
     */
    public static Bitmap getThemeImageFromZip(String zipPath, String imageName) {
        Bitmap bitmap = null;

        ZipFile zip = null;
        BufferedInputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            Bitmap bmp = Zip4jUtils.getThemeImageFromZip(zipPath, imageName);
            if (bmp != null) return bmp;

            zip = getZipFile(zipPath);
            if (zip == null) {
                ThemeLog.d(TAG, "getThemeImageFromZip: zipFile is null return null");
                return null;
            }
            inputStream = new BufferedInputStream(Files.newInputStream(Paths.get(zipPath)));
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    if (zipEntry.getName().contains(File.separator + imageName)) {
                        InputStream entryStream = null;
                        try {
                            entryStream = zip.getInputStream(zipEntry);
                            if (entryStream != null) {
                                bitmap = BitmapFactory.decodeStream(entryStream);
                            }
                        } catch (Exception e1) {
                            ThemeLog.e(TAG, "getThemeImageFromZip e1=" + e1);
                            // keep looking at the following entries
                            continue;
                        } finally {
                            UiEngineFileUtil.close(entryStream);
                        }
                        return bitmap;
                    }
                    if (zipEntry.getName().contains("AndroidManifest.xml")) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getThemeImageFromZip: zip-parse-Exception-- e = " + e);
        } finally {
            close(zipInputStream);
            close(inputStream);
            close(zip);
        }

        return null;
    }

    /**
     * Null when the path is missing or the archive cannot be opened.
     */
    public static ZipFile getZipFile(String zipPath) {
        ZipFile zip = null;

        if(isFileExist(zipPath)){
            try {
                zip = new ZipFile(zipPath);
            } catch (Exception e) {
                ThemeLog.e(TAG, "getZipFile error=" + e);
            }
        }

        return zip;
    }

    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * A null context always gives false, whatever the flag holds. The flag is not persisted, so it
     * starts as false in each process until setIsForceUsingThemeBackground changes it.
     */
    public static boolean isForceUsingThemeBackground(Context context) {
        if (context == null) {
            return false;
        }

        if(isForceUsingThemeBackground == null){
            isForceUsingThemeBackground = Boolean.FALSE;
        }

        return isForceUsingThemeBackground;
    }

    public static void setIsForceUsingThemeBackground(boolean flag) {
        isForceUsingThemeBackground = flag;
    }
}
