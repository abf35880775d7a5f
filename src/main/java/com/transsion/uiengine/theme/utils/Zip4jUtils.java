/*
 * Reads theme packages stored as zip archives through zip4j, and also packs, extracts and saves
 * theme files. The readers find entries in the archive, then pass their streams to XML parsers or
 * BitmapFactory, or list icon base names. Each reader opens the archive again through getZip4jFile
 * and returns null when the archive is missing, the entry is absent or any exception occurs.
 * Entries are matched with String.contains, so the first header in archive order whose name holds
 * the fragment wins. unZip extracts into an "unzip" folder beside the archive, and
 * getUnZipFloderPath builds the path of the theme folder inside that directory.
 */
package com.transsion.uiengine.theme.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.transsion.uiengine.theme.plugin.bean.XMLIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

public class Zip4jUtils {

    /**
     * Log tag passed to every ThemeLog call in this class.
     */
    private static final String TAG = "Zip4jUtils";

    /**
     * 读取zip中指定的包名配置文件 package_icons.xml
     * */
    public static HashMap<String, String> getXMLConfigFromZip(String file) {
        HashMap<String, String> hashMap;
        try {
            ZipFile zip4jFile = getZip4jFile(file);
            if (zip4jFile == null){
                return null;
            }

            FileHeader fileHeader = null;
            List fileHeaders = zip4jFile.getFileHeaders();
            Iterator iter = fileHeaders.iterator();

            while (iter.hasNext()) {
                FileHeader entry = (FileHeader) iter.next();
                // The fragment needs a separator before the file name, so a root-level
                // package_icons.xml is not matched. Because contains is used, a name such as
                // theme/package_icons.xml.bak also matches.
                if (entry.getFileName().contains(File.separator + "package_icons.xml")) {
                    fileHeader = entry;
                    break;
                }
            }
            if (fileHeader == null) {
                return null;
            }

            ThemeLog.d(TAG, "getXMLConfigFromZip: zip4j head = " + fileHeader.getFileName());
            InputStream inputStream = zip4jFile.getInputStream(fileHeader);
            // The entry stream goes straight to XMLUtils.parseXmlConfig, and the map it builds
            // becomes the result.
            hashMap = XMLUtils.parseXmlConfig(inputStream);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getXMLConfigFromZip: zip4j error" + e.toString());
            return null;
        }
        return hashMap;
    }

    /**
     * Finds the same package_icons.xml entry as getXMLConfigFromZip, but turns it into XMLIcon
     * objects through XMLUtils.parseXmlIconList. It returns null for a missing archive, a missing
     * entry or any exception.
     */
    public static List<XMLIcon> getXMLIconListFromZip(String file) {
        List<XMLIcon> result;
        try {
            ZipFile zip4jFile = getZip4jFile(file);
            if (zip4jFile == null){
                return null;
            }

            FileHeader fileHeader = null;
            List fileHeaders = zip4jFile.getFileHeaders();
            Iterator iter = fileHeaders.iterator();

            while (iter.hasNext()) {
                FileHeader entry = (FileHeader) iter.next();
                if (entry.getFileName().contains(File.separator + "package_icons.xml")) {
                    fileHeader = entry;
                    break;
                }
            }
            if (fileHeader == null) {
                return null;
            }

            ThemeLog.e(TAG, "getXMLIconListFromZip: zip4j head=" + fileHeader.getFileName());

            InputStream inputStream = zip4jFile.getInputStream(fileHeader);
            result = XMLUtils.parseXmlIconList(inputStream);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getXMLIconListFromZip: zip4j get error" + e);
            return null;
        }
        return result;
    }

    /**
     * 图标包的读取
     * @param zipFile 图标包完整路径
     * @param pkgName 图标名字
     * @return 返回图标的输入流
     */
    public static InputStream getInputStreamFromZip(String zipFile, String pkgName) {
        InputStream inputStream;
        ThemeLog.d(TAG, "getInputStreamFromZip: themefilePath =" + zipFile + " ###iconFileName=" + pkgName);
        try {
            ZipFile zip4jFile = getZip4jFile(zipFile);
            if (zip4jFile == null) {
                return null;
            }
            FileHeader fileHeader = null;
            List fileHeaders = zip4jFile.getFileHeaders();
            Iterator iter = fileHeaders.iterator();

            while (iter.hasNext()) {
                FileHeader entry = (FileHeader) iter.next();
                // Directory entries are skipped. The name must contain separator + pkgName + ".",
                // so pkgName "com.a" matches icons/com.a.png but also icons/com.a.b.png, and
                // whichever comes first in the header list is returned.
                if (!entry.isDirectory() && entry.getFileName().contains(File.separator + pkgName + ".")) {
                    fileHeader = entry;
                    break;
                }
            }
            if (fileHeader == null) {
                return null;
            }

            ThemeLog.d(TAG, "getInputStreamFromZip: zip4j head = " + fileHeader.getFileName());
            // The stream is returned open, so the caller reads it and must close it.
            inputStream = zip4jFile.getInputStream(fileHeader);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getInputStreamFromZip: zip4j error = " + e);
            return null;
        }
        return inputStream;
    }

    /**
     * 从zip包中解析指定图片
     * @param zipFile zip包完整路径
     * @param previewName 预览图名字
     * @return 返回预览图
     */
    public static Bitmap getPreviewImageFromZip(String zipFile, String previewName) {
        InputStream inputStream = null;
        Bitmap bitmap;
        try {
            ZipFile zip4jFile = getZip4jFile(zipFile);
            if (zip4jFile == null) {
                return null;
            }
            FileHeader fileHeader = null;
            List fileHeaders = zip4jFile.getFileHeaders();
            Iterator iter = fileHeaders.iterator();

            while (iter.hasNext()) {
                FileHeader entry = (FileHeader) iter.next();
                // Uses the same separator-name-dot match as getInputStreamFromZip, but without the
                // directory check.
                if (entry.getFileName().contains(File.separator + previewName + ".")) {
                    fileHeader = entry;
                    break;
                }
            }
            if (fileHeader == null) {
                return null;
            }
            ThemeLog.d(TAG, "getPreviewImageFromZip: zip4j head=" + fileHeader.getFileName());

            inputStream = zip4jFile.getInputStream(fileHeader);
            // decodeStream returns null for data it cannot decode, so a non-image entry yields a
            // null bitmap without an exception.
            bitmap = BitmapFactory.decodeStream(inputStream);

            ThemeLog.d(TAG, "getPreviewImageFromZip: zip4j get icon =" + bitmap);

        } catch (Exception e) {
            ThemeLog.e(TAG, "getPreviewImageFromZip: zip4j get error = " + e);
            bitmap = null;
        } finally {
            // Runs on every exit, including the early returns taken before any stream was opened.
            UiEngineFileUtil.close(inputStream);
        }
        return bitmap;
    }


    /**
     * 从zip包中解析指定图片
     * @param zipFile zip包完整路径
     *  @param previewName 预览图名字
     * @return 返回预览图
     */
    public static Bitmap getThemeImageFromZip(String zipFile, String previewName) {
        InputStream inputStream = null;
        Bitmap bitmap;
        try {
            // Performs the same lookup and decode as getPreviewImageFromZip, and also logs at
            // error level when the archive or the entry is missing.
            ZipFile zip4jFile = getZip4jFile(zipFile);
            if (zip4jFile == null) {
                ThemeLog.e(TAG, "getThemeImageFromZip: zip4jfile is null");
                return null;
            }
            FileHeader fileHeader = null;
            List<FileHeader> fileHeaders = zip4jFile.getFileHeaders();
            Iterator iter = fileHeaders.iterator();

            while (iter.hasNext()) {
                FileHeader entry = (FileHeader) iter.next();
                if (entry.getFileName().contains(File.separator + previewName + ".")) {
                    fileHeader = entry;
                    break;
                }
            }

            if (fileHeader == null) {
                ThemeLog.e(TAG, "getThemeImageFromZip: header = " + fileHeader);
                return null;
            }

            inputStream = zip4jFile.getInputStream(fileHeader);
            ThemeLog.d(TAG, "getThemeImageFromZip: zip4j head = " + fileHeader.getFileName());
            bitmap = BitmapFactory.decodeStream(inputStream);

            ThemeLog.d(TAG, "getThemeImageFromZip: zip4j get icon = " + bitmap);

        } catch (Exception e) {
            ThemeLog.e(TAG, "getThemeImageFromZip: zip4j get error = " + e);
            bitmap = null;
        } finally {
            UiEngineFileUtil.close(inputStream);
        }
        return bitmap;
    }

    /**
     * 读取zip中所有图标文件的名字（不含扩展名）
     * @param zipFile zip包完整路径
     * @return 图标名字列表
     */
    public static ArrayList<String> getThemeIconNamesFromZip(String zipFile) {
        try {
            ZipFile zip4jFile = getZip4jFile(zipFile);
            if (zip4jFile == null) {
                return null;
            }
            ArrayList<String> iconNames = new ArrayList<>();
            List<FileHeader> fileHeaders = zip4jFile.getFileHeaders();
            for (FileHeader entry : fileHeaders) {
                if (!entry.isDirectory() && entry.getFileName() != null) {
                    // Entry names use "/". Entries at the archive root split into a single part
                    // and are skipped, so only files inside some folder count, whatever their
                    // type.
                    String[] parts = entry.getFileName().split("/");
                    if (parts != null && parts.length > 1) {
                        // Keeps the text before the first dot of the last path part:
                        // theme/icons/com.a.b.png gives "com". Duplicates are kept.
                        iconNames.add(parts[parts.length - 1].split("\\.")[0]);
                    }
                }
            }
            // Returns an empty list when no nested files exist, which is distinct from the null
            // returned on failure.
            return iconNames;
        } catch (Exception e) {
            ThemeLog.e(TAG, "getThemeIconNamesFromZip: zip4j " + e.toString());
            return null;
        }
    }




    /**
     * 图标包的资源的打包
     * @param zipFilePath 目标压缩包完整路径
     *  @param sourceFile 待压缩的文件夹路径
     */
    public static void toZip(String zipFilePath, String sourceFile) {
        try {
            // Replaces every "zth" in the path, not only the extension: /t/blue.zth becomes
            // /t/blue.zip. Without "zth", both paths are equal and the replace and rename steps
            // below are skipped.
            String zipPath = zipFilePath.replace("zth", "zip");

            ThemeLog.d(TAG, "toZip temp = " + zipPath + "  >> toZipFilePath >> " + zipFilePath);
            File temp = new File(zipPath);
            if (temp.exists()) {
                // Removes any archive left at the temporary path before the folder is added.
                temp.delete();
            }
            ZipFile zip4jFile = new ZipFile(zipPath);

            File sourceDir = new File(sourceFile);

            ZipParameters parameters = new ZipParameters();
            //压缩级别
            parameters.setCompressionLevel(0);

            //文件或者文件夹压缩
            zip4jFile.addFolder(sourceDir, parameters);
            File toZipFile = new File(zipFilePath);
            // When the names differ, the freshly built .zip replaces the target: the old target is
            // deleted, then the temporary file is renamed onto it.
            if (toZipFile.exists() && !zipPath.equals(zipFilePath)) {
                toZipFile.delete();
            }
            if (temp.exists() && !zipPath.equals(zipFilePath)) {
                temp.renameTo(toZipFile);
            }

        } catch (Exception e) {
            // Failures are only logged; the caller gets no result or exception.
            ThemeLog.e(TAG, "toZip fail" + e);
        }
    }

    /**
     * 解压zip到同级目录下的 unzip 文件夹
     *
     * @param zipFile  zip文件地址
     * @return 解压成功返回true，否则返回false
     */
    public static boolean unZip(String zipFile) {
        try {
            ZipFile zip4jFile = new ZipFile(zipFile);
            // The entry-name charset is set before the headers are read, so names are decoded as
            // UTF-8.
            zip4jFile.setFileNameCharset("utf-8");

            List<FileHeader> fileHeaders = zip4jFile.getFileHeaders();
            if (fileHeaders == null || fileHeaders.isEmpty()) {
                ThemeLog.e(TAG, "unZip fail: no entries");
                return false;
            }
            // The first header is used only for the log line below.
            FileHeader fileHeader = fileHeaders.get(0);

            ThemeLog.d(TAG, "unZip: current--" + fileHeader.getFileName());

            String unZipTo = getUnZipRoot(zipFile);
            ThemeLog.d(TAG, "unZip: to directory = " + unZipTo);

            if (zip4jFile.isValidZipFile()) {
                for (FileHeader header : fileHeaders) {
                    // Every entry name is checked before anything is deleted or written, so one
                    // name that resolves outside the destination, such as ../x.png, aborts the
                    // whole extraction.
                    if (!isEntryInsideDir(unZipTo, header.getFileName())) {
                        throw new ZipException("Illegal entry name: " + header.getFileName());
                    }
                }
                File dir = new File(unZipTo);
                // An existing destination folder is deleted with its contents and recreated empty,
                // so files from an earlier extraction do not remain.
                if (dir.exists()) {
                    //同名文件夹已存在，则先删除
                    UiEngineFileUtil.deleteDirAndFile(dir);
                    dir.mkdir();
                }
                zip4jFile.extractAll(unZipTo);
                ThemeLog.d(TAG, "unZip: success");
                return true;
            } else {
                throw new ZipException("Compressed files are illegal and may be damaged.");
            }
        } catch (ZipException e) {
            ThemeLog.e(TAG, "unZip fail" + e.toString());
            return false;
        }
    }

    /**
     * 获取待解压的zip文件夹地址
     * @param zipFile  zip文件地址
     * @return 返回待解压的zip文件夹地址
     */
    private static boolean isEntryInsideDir(String dirPath, String entryName) {
        // A null name is treated as inside the directory.
        if (entryName == null) {
            return true;
        }
        try {
            // Canonical paths resolve ".." and symlinks, and the trailing separator stops a
            // sibling such as /t/unzip2 from counting as inside /t/unzip. For dir /t/unzip/,
            // "a/b.png" resolves to /t/unzip/a/b.png, which is inside, while "../x.png" resolves
            // to /t/x.png, which is outside.
            String base = new File(dirPath).getCanonicalPath() + File.separator;
            String target = new File(dirPath, entryName).getCanonicalPath();
            // The second test accepts a name that resolves to the directory itself, such as ".".
            return target.startsWith(base) || (target + File.separator).equals(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so unZip rejects the archive.
            return false;
        }
    }

    private static String getUnZipRoot(String zipFile) {
        String zip_file = zipFile;
        // Keeps everything before the last "/": /s/t/a.zip gives /s/t/unzip/. A path with no "/"
        // makes substring throw StringIndexOutOfBoundsException.
        String unzipfloder = zip_file.substring(0, zip_file.lastIndexOf("/")) + "/unzip/";
        ThemeLog.d(TAG, "getUnZipRoot: root=" + unzipfloder);
        return unzipfloder;
    }


    /**
     * 获取zip中的文件夹名称
     * @param zip  zip文件地址
     * @return data = {TestPkg/PACKAGE/A.png, TestPkg/QUICKSTEP/PACKAGE/B.png, ...}
     *  结果为：TestPkg
     */
    private static String getUnZipFloder(String zip) {
        String unzipfloderName = null;
        try {
            ZipFile zipFile = new ZipFile(zip);
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            // Only the first header is used; an empty list makes get(0) throw, and that ends in
            // null.
            FileHeader fileHeader = fileHeaders.get(0);
            String file_name = fileHeader.getFileName();
            // A root-level first entry such as a.png has no "/", so the whole name is returned.
            unzipfloderName = file_name.split("/")[0];

            ThemeLog.d(TAG, "getUnZipFloder>>> = " + fileHeader.getFileName()
                    + ">>>unzipFloderName=" + unzipfloderName);

        } catch (Exception ignored) {
        }
        return unzipfloderName;
    }

    public static String getUnZipFloderPath(String zip) {
        String unZipFloderPath;
        // This index marks both the parent directory and the start of the file name; a path
        // without "/" makes substring throw.
        int cmd = zip.lastIndexOf("/");
        String zipPath = zip.substring(0, cmd);
        String unzipFloder = getUnZipFloder(zip);

        // When the archive has a top folder, the result is that folder under the unzip directory:
        // /s/t/a.zip with entries TestPkg/... gives /s/t/unzip/TestPkg.
        if (!TextUtils.isEmpty(unzipFloder)) {
            unZipFloderPath = zipPath + "/unzip/" + unzipFloder;
        } else {
            String themePutNameDefault = "zip_theme";
            int length = zip.length();
            ThemeLog.d(TAG, "getUnZipFloderPath: zipPath=" + zip);
            // Fallback: if "xth" appears anywhere in the path, the last four characters are cut
            // from the file name, so /s/t/blue.xth gives blue. Otherwise the name stays zip_theme.
            if (zip.contains("xth")) {
                // 去掉 4 个字符的扩展名作为文件夹名
                if (length - 4 >= cmd + 1) {
                    themePutNameDefault = zip.substring(cmd + 1, length - 4);
                }
            }
            unZipFloderPath = zipPath + "/unzip/" + themePutNameDefault;
            ThemeLog.d(TAG, "getUnZipFloderPath>>>unzipfloder=" + unZipFloderPath);
        }
        return unZipFloderPath;
    }



    /**
     * Returns null when UiEngineFileUtil.isFileExist rejects the path or the zip4j constructor
     * throws; the readers treat that null as "no result".
     */
    private static ZipFile getZip4jFile(String zipFile) {
        if (UiEngineFileUtil.isFileExist(zipFile)) {
            try {
                return new ZipFile(zipFile);
            } catch (Exception e) {
                ThemeLog.e(TAG, "getZip4jFile error = " + e);
            }
        }
        return null;
    }

    public static String saveIcon(Bitmap icon, String pkgname, String iconsDirPath) {
        String path = null;
        FileOutputStream output = null;
        try {
            File dir = new File(iconsDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is named after pkgname with a .png suffix, and any existing file is deleted
            // before a new empty one is created.
            File file = new File(iconsDirPath + File.separator + pkgname + ".png");
            if (file.exists()) {
                file.delete();
            }
            // The path is recorded before writing, so it is returned even if creating, compressing
            // or flushing fails afterwards. null comes back only when a failure occurs before this
            // line.
            path = file.getPath();
            file.createNewFile();
            output = new FileOutputStream(file);
            // An unusable bitmap is not compressed, but the empty file stays and its path is still
            // returned.
            if (XBitmapUtils.isBitmapAvailable(icon)) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, output);
            }
            output.flush();
        } catch (Exception e) {
            ThemeLog.e(TAG, "save error" + e.toString());
        } finally {
            UiEngineFileUtil.close(output);
        }
        return path;
    }
}
