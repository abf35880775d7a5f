/*
 * Reads and writes theme zip archives through zip4j. Lookups open the archive, scan the entry
 * headers for the first name that matches and decode that entry, either as a bitmap or through
 * PackageIconXml. Extraction checks every entry against a shared unzip/ folder next to the
 * archive, wipes that folder and then extracts. Packing builds a temporary zip and renames it onto
 * the target. Failures are caught and logged only when DebugConfig.debugEnabled, so callers see
 * null, false or no result instead of an exception. No state is kept between calls.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

/**
 * zip包操作工具类:
 * <p>
 * 打包zip、解压、获取zip包中 指定icon的bitmap.
 */
public abstract class Zip4jUtil {

    /**
     * 获取zip包中 指定的icon.
     * @param path      下载的zip包路径
     * @param iconName  获取的icon 名称
     * @return          指定的icon的bitmap
     */
    public static Bitmap loadIcon(String path, String iconName) {
        ZipFile zipFile = null;
        Bitmap bm = null;
        ZipInputStream inputStream = null;
        try {
            zipFile = getZip4jFile(path);
            if (zipFile == null) {
                return null;
            }
            final List fileHeaders = zipFile.getFileHeaders();
            FileHeader h = null;
            Iterator iterator = fileHeaders.iterator();
            while (iterator.hasNext()) {
                FileHeader header = (FileHeader) iterator.next();
                // The first entry containing "/" + iconName + "." wins: "clock" matches
                // "res/clock.png" but not "res/clock_alt.png" or "res/myclock.png", and a
                // root-level "clock.png" has no separator before it, so it never matches.
                if (header.getFileName().contains(File.separator + iconName + ".")) {
                    h = header;
                    break;
                }
            }
            if (h != null){
                if (DebugConfig.debugEnabled) {
                    Log.d("Zip4jUtils","zip4j head="+h.getFileName());
                }
                inputStream = zipFile.getInputStream(h);
                // decodeStream gives null for data it cannot decode; with no matching entry bm
                // also stays null, so null is the single "not found" answer.
                bm = BitmapFactory.decodeStream(inputStream);
                if (DebugConfig.debugEnabled) {
                    Log.d("Zip4jUtils","zip4j get icon="+bm);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Zip4jUtils","zip4j get error" + e.toString());
            }
        } finally {
            // Runs on every path once the try has started, including the early return and any
            // caught exception.
            FileUtil.closeQuietly(inputStream);
        }
        return bm;
    }

    /**
     * 获取zip包中 指定的icon, 先打开输入流再输出日志.
     * @param path      下载的zip包路径
     * @param iconName  获取的icon 名称
     * @return          指定的icon的bitmap
     */
    public static Bitmap loadIconLogged(String path, String iconName) {
        ZipFile zipFile = null;
        Bitmap bm = null;
        ZipInputStream inputStream = null;
        try {
            zipFile = getZip4jFile(path);
            if (zipFile == null) {
                return null;
            }
            final List fileHeaders = zipFile.getFileHeaders();
            FileHeader h = null;
            Iterator iterator = fileHeaders.iterator();
            while (iterator.hasNext()) {
                FileHeader header = (FileHeader) iterator.next();
                if (header.getFileName().contains(File.separator + iconName + ".")) {
                    h = header;
                    break;
                }
            }
            if (h != null) {
                // The lookup and decoding are the same as in loadIcon; here the stream opens
                // before the entry name is logged, so a failure to open skips that log line.
                inputStream = zipFile.getInputStream(h);
                if (DebugConfig.debugEnabled) {
                    Log.d("Zip4jUtils","zip4j head="+h.getFileName());
                }
                bm = BitmapFactory.decodeStream(inputStream);
                if (DebugConfig.debugEnabled) {
                    Log.d("Zip4jUtils","zip4j get icon="+bm);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Zip4jUtils","zip4j get error" + e.toString());
            }
        } finally {
            FileUtil.closeQuietly(inputStream);
        }
        return bm;
    }
    /**
     * 获取zip包的解压根目录.
     * @param zipPath 下载的zip包路径
     * @return 返回zip包的解压根目录
     */
    private static String getUnZipFolderName(String zipPath) {
        String unzipFloderName = null;
        try {
            final ZipFile zipFile = new ZipFile(zipPath);
            final FileHeader fileHeader = (FileHeader) zipFile.getFileHeaders().get(0);
            // Takes the first path segment of the first header: "blue/res/a.png" gives "blue",
            // while a root-level "a.png" gives "a.png" itself. An unreadable or empty archive
            // throws, which leaves null.
            unzipFloderName = fileHeader.getFileName().split("/")[0];
            if (DebugConfig.debugEnabled) {
                Log.d("Zip4jUtils","getUnZipFloder>>>="+fileHeader.getFileName()+">>>unzipFloderName="+unzipFloderName);
            }
        } catch (Exception e){
            // no readable entry, the caller falls back to a default folder
        }
        return unzipFloderName;
    }

    /**
     * 解压后目录：path/unzip/zip包内部根目录名[名字存在].
     * or
     * 解压后目录：path/unzip/[名字不存在][eg:path/unzip/zip_theme].
     *  @param zipPath 下载的zip包路径.
     *  @return  zip包的解压目录.
     */
    public static String getUnZipFolderPath(String zipPath) {
        try {
            String name;
            String folerPath;
            // A path without "/" makes lastIndexOf return -1 and substring throw; the catch below
            // then returns null. Example: "/d/t.xth" gives the parent "/d".
            String upFloer = zipPath.substring(0, zipPath.lastIndexOf("/"));
            String unzipFloderName = getUnZipFolderName(zipPath);
            // Preferred case: the folder is the archive's first segment under parent/unzip, e.g.
            // "/d/t.xth" holding "blue/..." gives "/d/unzip/blue".
            if (!TextUtils.isEmpty(unzipFloderName)) {
                folerPath = upFloer + "/unzip/" + unzipFloderName;
            } else {
                int index = zipPath.lastIndexOf("/");
                int length = zipPath.length();
                if (DebugConfig.debugEnabled) {
                    Log.d("Zip4jUtils","getUnZipFloderPath："+"zipPath="+zipPath);
                }
                // Fallback when no name is found: if "xth" appears anywhere in the path, the last
                // 4 characters are cut from the file name, so "/d/red.xth" gives "/d/unzip/red".
                // Other paths get "zip_theme".
                if (zipPath.contains("xth")) {
                    length = length - 4;// strip the 4-character extension
                    // A file name shorter than the cut, e.g. "/d/xth" (index 2, length 6 - 4 = 2),
                    // fails this test and falls back to "zip_theme".
                    if ((index + 1) <= length) {
                        name = zipPath.substring(index + 1, length);
                    } else {
                        name = "zip_theme";
                    }
                } else {
                    name = "zip_theme";
                }
                folerPath = upFloer + "/unzip/" + name;
                if (DebugConfig.debugEnabled) {
                    Log.d("Zip4jUtils","getUnZipFloderPath>>>unzipfloder=" +folerPath);
                }
            }
            return folerPath;
        } catch (Exception e) {
            Log.e("Zip4jUtils", "getUnZipFloderPath: e = " + e);
            return null;
        }
    }

    private static String getUnZipRoot(String zipPath) {
        String upFloer = zipPath.substring(0, zipPath.lastIndexOf("/"));
        // Every archive in the same folder shares this root, so unZip, which wipes it first,
        // replaces whatever an earlier extraction left there. A path without "/" throws
        // StringIndexOutOfBoundsException here, and unZip does not catch that.
        String rootPath=upFloer+"/unzip/";

        if (DebugConfig.debugEnabled) {
            Log.d("Zip4jUtils","getUnZipRoot>>>root=" +rootPath);
        }
        return rootPath;
    }

    /**
     * 获取zip包中 图标配置文件package_icons.xml 的解析.
     * @param path  下载的zip包路径
     * @return      返回解析package_icons.xml后数据列表
     */
    public static List getPackageIcons(String path) {
        ZipFile zipFile = null;
        List mlists = null;
        ZipInputStream inputStream = null;
        try {
            zipFile = getZip4jFile(path);
            if (zipFile == null) {
                return null;
            }
            final List fileHeaders = zipFile.getFileHeaders();
            FileHeader h = null;
            Iterator iterator = fileHeaders.iterator();
            while(iterator.hasNext()){
                FileHeader header = (FileHeader) iterator.next();
                // The first name containing "/package_icons.xml" is used; a copy at the archive
                // root has no separator before it and is not found.
                if (header.getFileName().contains(File.separator+"package_icons.xml")) {
                    h = header;
                    break;
                }
            }
            if (h != null){
                if (DebugConfig.debugEnabled) {
                    Log.e("Zip4jUtils","zip4j head="+h.getFileName());
                }
                inputStream = zipFile.getInputStream(h);
                // The list is whatever PackageIconXml.parseXml returns; no matching entry or any
                // exception leaves null.
                mlists = PackageIconXml.parseXml(inputStream);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Zip4jUtils","zip4j get error" + e.toString());
            }
        } finally {
            FileUtil.closeQuietly(inputStream);
        }

        return mlists;
    }

    /**
     * 根据zip压缩包的本地路径，创建相应的ZipFile对象，然后返回。
     * <p>
     * 如果zip包不存在或无法打开，返回空。
     * @param zipPath  zip包的本地路径。
     * @return  返回ZipFile对象。
     */
    private static ZipFile getZip4jFile(String zipPath) {
        ZipFile zipFileZip4j = null;
        if (FileUtil.isPathExisting(zipPath)) {
            try {
                zipFileZip4j = new ZipFile(zipPath);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("Zip4jUtils","getZip4jFile error = " + e);
                }
            }
        }
        return zipFileZip4j;
    }


    /**
     * 保存bitmap到本地文件.
     * @param map  要保存的bitmap对象
     * @param fileName  bitmap保存的文件名称
     * @param savePath    保存的icon文件夹(不包括文件名称)
     * @return  返回bitmap保存的完整路径
     */
    public static String saveBitmap(Bitmap map, String fileName, String savePath) {
        String filePath = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            File icon = new File(savePath);
            if (!icon.exists()) {
                icon.mkdirs();// 建立文件夹
            }
            // Example: savePath "/d/icons" and fileName "clock" give "/d/icons/clock.png"; any old
            // file there is deleted first so the write starts from an empty file.
            file = new File(savePath +File.separator + fileName + ".png");
            if (file.exists()) {
                file.delete();
            }
            // The path is recorded before the file is created, so a failure after this point still
            // returns it.
            filePath = file.getPath();
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            // When isBitmapValid rejects the bitmap, the file was already created and remains
            // empty.
            if (ImageUtils.isBitmapValid(map)){
                // The quality argument is ignored for PNG, which is lossless.
                map.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Zip4jUtils","save error" + e.toString());
            }
        } finally {
            FileUtil.closeQuietly(fileOutputStream);
        }
        return filePath;
    }

    /**
     * 将文件压缩为zip包
     * @param destPath  压缩的zip包路径
     * @param srcPath   要压缩的文件（文件夹）路径
     * 这样压缩出来的zip包是包含 该文件夹的.
     */
    public static void toZip(String destPath, String srcPath) {
        try {
            // The archive is built under a name where every "zth" becomes "zip", e.g. "/d/a.zth"
            // is built as "/d/a.zip", then renamed onto destPath. A stale temp file is deleted
            // first, because zip4j would otherwise add to it.
            String temp = destPath.replace("zth", "zip");
            if (DebugConfig.debugEnabled) {
                Log.d("Zip4jUtils","toZip temp="+temp +"  >> toZipFilePath >>"+destPath);
            }
            File tempFile = new File(temp);
            if (tempFile.exists()) {
                tempFile.delete();	// 删除已存在的zip包, 要不会叠加打包
            }
            ZipFile zipfile = new ZipFile(temp);
            File f = new File(srcPath);
            final ZipParameters parameters = new  ZipParameters();
            parameters.setCompressionLevel(0);       // store entries without compression
            // The folder itself becomes the top entry, which is the first segment
            // getUnZipFolderName later reads as the extract folder name.
            zipfile.addFolder(f, parameters);
            File d = new File(destPath);
            // Without "zth" in destPath the temp and target are the same file and must be kept;
            // otherwise any old file at destPath is removed before the rename.
            if (d.exists() && !d.equals(tempFile)) {
                d.delete();
            }
            if (tempFile.exists()) {
                // The boolean from renameTo is ignored; if the rename fails, the archive stays
                // under the temp name.
                tempFile.renameTo(d);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Zip4jUtils", "toZip fail" + e);
            }
        }

    }

    /**
     * 解压zip文件
     * @param zipPath   zip的文件path
     * @return 返回解压是否成功
     */
    public static boolean unZip(String zipPath) {
        boolean result = false;
        try {
            final ZipFile zipFile = new ZipFile(zipPath);
            zipFile.setFileNameCharset("utf-8");
            final FileHeader fileHeader = (FileHeader) zipFile.getFileHeaders().get(0);
            if (DebugConfig.debugEnabled) {
                Log.d("Zip4jUtils", "current--" + fileHeader.getFileName());
            }

            // Extraction goes to parent/unzip/; the entries' own top folder becomes the subfolder,
            // which is what getUnZipFolderPath predicts.
            String tempRoot = getUnZipRoot(zipPath);
            if (DebugConfig.debugEnabled) {
                Log.d("Zip4jUtils", "unZip to：" + tempRoot);
            }
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("Compressed files are illegal and may be damaged.");
            }
            Iterator entryIterator = zipFile.getFileHeaders().iterator();
            while (entryIterator.hasNext()) {
                FileHeader entryHeader = (FileHeader) entryIterator.next();
                // Every entry is checked before anything is deleted or written, so one name such
                // as "../x" ends the call with false and leaves the root untouched.
                if (!isEntryInsideFolder(tempRoot, entryHeader.getFileName())) {
                    throw new ZipException("Entry is outside of the target dir: " + entryHeader.getFileName());
                }
            }
            File unzipDir = new File(tempRoot);
            // The old root is wiped so that files from an earlier archive are not mixed with the
            // new ones.
            if (unzipDir.exists()) {
                FileUtil.deleteRecursively(unzipDir);
                unzipDir.mkdir();
            }
            zipFile.extractAll(tempRoot);
            result = true;
            if (DebugConfig.debugEnabled) {
                Log.d("Zip4jUtils", "unZip success");
            }
        } catch (ZipException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Zip4jUtils", "unZip fail" + e.toString());
            }
        }
        return result;
    }

    private static boolean isEntryInsideFolder(String rootPath, String entryName) {
        try {
            String root = new File(rootPath).getCanonicalPath();
            String target = new File(rootPath, entryName).getCanonicalPath();
            // Canonical paths resolve ".." and symlinks, so "a/../../x" under "/d/unzip" becomes
            // "/d/x" and fails. The added separator stops a sibling such as "/d/unzip2" from
            // passing as a prefix. An IOException counts as outside.
            return target.equals(root) || target.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
