package com.transsion.uiengine.theme.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class UriUtils {
    private static final String TAG = "UriUtils";
    private static final String CONTENT_TYPE = "content";
    private static final String FILE_PROVIDER_TYPE = "fileprovider";
    public static final int TYPE_NORMAL_THEME = 1;
    public static final int TYPE_DIY_THEME = 2;
    public static final int TYPE_EASY_DIY_THEME = 3;

    /**
     * Copies the content behind the Uri into the backup dir and returns the path of the copied file.
     * @param context Context
     * @param uri source Uri
     * @param bFilePath backup dir
     * @return absolute path of the copied file, or null
     */
    public static String getFileFromFileProviderUri(Context context,final Uri uri, final String bFilePath) {
        if (uri == null) {
            ThemeLog.e(TAG, "getFileFromFileProviderUri: uri is null, return");
            return null;
        }
        String uriPath = uri.getPath();
        File tempFile = null;
        ThemeLog.d(TAG, "getFileFromFileProviderUri: uriPath = " + uriPath + ", backupPath = " + bFilePath);
        if (!TextUtils.isEmpty(uriPath) && !TextUtils.isEmpty(bFilePath)) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Only the last path segment is used, so the copy always lands flat in the backup
                // directory. An existing file with the same name is overwritten.
                String fileName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
                String tempPath = bFilePath + File.separator +fileName;
                // Rejects names that do not resolve to a direct child of the backup dir. For
                // example, a URI path ending in "/.." gives a canonical parent outside bFilePath.
                // An IOException here is caught below and yields null.
                if (!isDirectChild(bFilePath, tempPath)) {
                    ThemeLog.e(TAG, "getFileFromFileProviderUri: invalid file name = " + fileName);
                    return null;
                }
                // tempFile is assigned before the stream is opened. It is reset to null when the
                // stream is null or the copy fails, so a non-null result means the copy completed.
                tempFile = new File(tempPath);
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    ThemeLog.e(TAG, "getFileFromFileProviderUri: inputStream is null");
                    tempFile = null;
                } else {
                    outputStream = Files.newOutputStream(tempFile.toPath());
                    byte[] bytes = new byte[1024];
                    int length;
                    // The loop ends when read returns -1 at end of stream.
                    while ((length = inputStream.read(bytes)) > 0) {
                        outputStream.write(bytes, 0, length);
                    }
                }
            } catch (Exception e) {
                ThemeLog.e(TAG, "getFileFromFileProviderUri: e = " + e);
                tempFile = null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        ThemeLog.e(TAG, "getFileFromFileProviderUri: inputStream.close() e = " + e);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        ThemeLog.e(TAG, "getFileFromFileProviderUri: outputStream.close() e = " + e);
                    }
                }
            }
        }
        String path = null;
        if (tempFile != null) {
            path = tempFile.getAbsolutePath();
        }
        ThemeLog.d(TAG, "getFileFromFileProviderUri: themePath = " + path);
        return path;
    }

    /**
     * Canonical forms resolve "..", "." and symlinks before the parent directory is compared.
     */
    private static boolean isDirectChild(String dirPath, String filePath) throws IOException {
        File dir = new File(dirPath).getCanonicalFile();
        File file = new File(filePath).getCanonicalFile();
        return dir.equals(file.getParentFile());
    }

        /**
         * Determine if the URI's authority is a file provider.
         * @param uri Uri
         * @return true or false
         */
        private static boolean isFileProviderUri(Uri uri) {
            // A case-sensitive substring test on the authority, so any authority containing
            // "fileprovider" qualifies.
            if (uri == null || uri.getAuthority() == null) {
                return false;
            }
            String authority = uri.getAuthority();
            return authority.contains(FILE_PROVIDER_TYPE);
        }

    /**
     * If the Uri is a content Uri from a file provider, copies it into the backup dir for the given type.
     * @param context Context
     * @param uri source Uri
     * @param themeType TYPE_NORMAL_THEME  TYPE_DIY_THEME TYPE_EASY_DIY_THEME
     * @return absolute path of the copied file, or null
     */
    public static String parseThemeFileByUri(Context context, Uri uri,int themeType) {
        // Only content URIs (scheme compared case-insensitively) from file-provider authorities
        // are copied. Everything else gives null.
        if (context == null || uri == null || !CONTENT_TYPE.equalsIgnoreCase(uri.getScheme()) || !isFileProviderUri(uri)) {
            return null;
        }
        String bFilePath = null;
        if (themeType == TYPE_NORMAL_THEME) {
            bFilePath = EnvironmentUtil.getBackUpThemePath(context);
        } else if (themeType == TYPE_DIY_THEME) {
            bFilePath = EnvironmentUtil.getBackUpDiyThemePath(context);
        } else if (themeType == TYPE_EASY_DIY_THEME) {
            bFilePath = EnvironmentUtil.getBackUpEasyDiyThemePath(context);
        }
        // An unknown themeType leaves bFilePath null, and the copy method then returns null.
        return getFileFromFileProviderUri(context,uri, bFilePath);
    }
}
