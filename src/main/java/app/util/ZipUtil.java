/*
 * Extracts an archive with java.util.zip into a given folder and returns the folder holding the
 * first regular file it wrote. Entries are processed in archive order. Each entry's resolved path
 * is checked against the target before it is written, and the first one outside ends the whole
 * call with null. Parent folders come from directory entries and from each file name's own prefix,
 * and data is copied through a 1 KB buffer.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ZipUtil {

    /**
     * 将zip包解压到指定目录.
     * @param zipPath       待解压的zip包路径
     * @param unzipToPath   zip包解压的目录
     * @return 返回第一个解压出的文件所在的目录; 如果返回空,表示解压失败.
     */
    public static String unzipArchive(String zipPath, String unzipToPath) {
            ZipFile zipFile = null;
            InputStream zin = null;
            FileOutputStream out = null;
            // Full path of the first regular file written, later trimmed to its folder; an archive
            // holding only directory entries leaves it null.
            String zipUrl = null;
            try {
                byte[] buffer = new byte[1024];
                zipFile = new ZipFile(zipPath);
                Enumeration<?> emu = zipFile.entries();
                final File destDir = new File(unzipToPath);
                destDir.mkdirs();
                final String destRoot = destDir.getCanonicalPath();

                // The loop header resets entry to null on each pass, and the body reads the next
                // entry from the enumeration.
                for (ZipEntry entry = null; emu.hasMoreElements(); entry = null) {
                    entry = (ZipEntry) emu.nextElement();
                    final File file =  new File(unzipToPath, entry.getName());
                    String canonicalPath = file.getCanonicalPath();
                    // Unlike the Zip4jUtil check, this runs per entry as it goes, so files written
                    // for earlier entries stay on disk when a later entry aborts with null.
                    if (!canonicalPath.equals(destRoot)
                            && !canonicalPath.startsWith(destRoot + File.separator)) {
                        // 拒绝解压到目标目录之外的条目
                        return null;
                    }

                    final String zipName = entry.getName();
                    try {
                        // 文件夹的情况
                        if (entry.isDirectory()) {
                            // Directory entry names end in "/", so the last character is dropped:
                            // "theme/res/" becomes "theme/res".
                            String names = zipName.substring(0, zipName.length() - 1);
                            new File(unzipToPath + File.separator + names).mkdirs();
                        } else {
                            // 文件的情况
                            int index;
                            // Parents are made for both "\\" and "/" forms, e.g. "a/b/c.png"
                            // creates unzipToPath/a/b, so FileOutputStream can open the file.
                            index = zipName.lastIndexOf("\\");
                            if (index != -1)
                                new File(unzipToPath + File.separator + zipName.substring(0, index)).mkdirs();
                            index = zipName.lastIndexOf("/");
                            if (index != -1) {// 创建文件所在的父目录
                                new File(unzipToPath+File.separator + zipName.substring(0, index)).mkdirs();
                            }
                            final File f = new File(unzipToPath + File.separator + entry.getName());
                            // Only the first file sets it: with unzipToPath "/d/out" and first
                            // file "blue/a.png" the method later returns "/d/out/blue".
                            if (zipUrl == null) {
                                zipUrl = unzipToPath + File.separator + entry.getName();
                            }
                            zin = zipFile.getInputStream(entry);
                            out = new FileOutputStream(f);
                            int c;
                            while ((c = zin.read(buffer)) != -1) {
                                out.write(buffer, 0, c);
                            }
                            out.flush();
                        }
                    } catch (IOException e1) {
                        if (DebugConfig.debugEnabled) {
                            Log.e("ZipUtil", "unzip e1=" + e1);
                        }
                        // Any read or write failure returns null at once, whatever was written
                        // before.
                        return null;
                    } finally {
                        // Runs after every entry, including directory entries, where it closes the
                        // previous file's streams a second time.
                        FileUtil.closeQuietly(out);
                        FileUtil.closeQuietly(zin);
                    }
                }
            } catch (IOException e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("ZipUtil", "UNZIP error："+e.toString());
                }
            } finally {
                // Also runs on the early null returns inside the loop, so the archive is closed on
                // every path.
                FileUtil.closeQuietly(zipFile);
            }

            if (zipUrl != null) {
                // Cuts the file name off, leaving the folder that holds the first extracted file,
                // e.g. "/d/out/a.png" gives "/d/out".
                zipUrl = zipUrl.substring(0, zipUrl.lastIndexOf("/"));
            }
            return zipUrl;
    }
}
