// Stand-in for the device's system theme service (com.transsion.resource.theme.TranThemeManager,
// device feature "tran_theme"), which this machine lacks: the called members only. It keeps each
// installed package unpacked under the app's files, in tran_theme/<id>/, and the one running
// package of each type in tran_theme/running.properties. A package is a zip holding manifest.json
// ({"id", "name", "type", "version", "author", "description"}, the fields of the debug panel's
// ManifestModel; every value is also an extra of the package info, e.g. "name"), previews in
// preview/ and preview_lock/, wallpapers wallpaper/wallpaper.* and wallpaper/lockscreen_wallpaper.*,
// and for a font (type 3) its font file and font/description.xml (<language value="en,fr"/>).
// Each call answers through the given ResultCallback on the given Handler's thread: in place when
// it comes from that thread (GlobalThemeServiceManager prepares a Looper on a pool thread and never
// runs it), else posted to it.
package com.transsion.resource.theme;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;

import com.transsion.resource.annotation.NonNull;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TranThemeManager {

    public static final String FEATURE_NAME = "tran_theme";

    /** The service's version, which ThemeUtils reads by reflection: 1000 and up has TranThemeFilesProvider. */
    public static final int VERSION_CODE = 1000;

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAIL = 1;

    /** No installed package has that id, or the file is not a package. */
    public static final int STATUS_IllGEL_ARGUMENT = 4;

    private static final String MANIFEST = "manifest.json";

    public interface ResultCallback {
        void onResult(int status);
    }

    private final File root;

    public TranThemeManager(@NonNull Context context) {
        root = new File(context.getFilesDir(), "tran_theme");
    }

    /** Unpacks the package into its folder, replacing an earlier version of the same id. */
    public void install(@NonNull File file, boolean deleteOrigin, @NonNull ResultCallback callback, @NonNull Handler handler) {
        int status;
        File temp = new File(root, ".install");
        synchronized (TranThemeManager.class) {
            try {
                delete(temp);
                unzip(file, temp);
                String id = new JSONObject(read(new File(temp, MANIFEST))).getString("id");
                if (id.isEmpty()) {
                    throw new IOException("no id");
                }
                File dir = new File(root, id);
                delete(dir);
                status = temp.renameTo(dir) ? STATUS_SUCCESS : STATUS_FAIL;
                if (deleteOrigin) {
                    file.delete();
                }
            } catch (Exception e) {
                status = STATUS_IllGEL_ARGUMENT;
            }
            delete(temp);
        }
        answer(callback, handler, status);
    }

    public void uninstall(@NonNull String themeId, @NonNull ResultCallback callback, @NonNull Handler handler) {
        int status = STATUS_IllGEL_ARGUMENT;
        synchronized (TranThemeManager.class) {
            TranThemePackageInfo info = getPackageInfo(themeId);
            if (info != null) {
                Properties running = running();
                if (themeId.equals(running.getProperty(String.valueOf(info.type)))) {
                    running.remove(String.valueOf(info.type));
                }
                delete(info.getRootDir());
                status = saveRunning(running);
            }
        }
        answer(callback, handler, status);
    }

    /** The target is not kept: the package runs for its type, as with enable(themeId). */
    public void enable(@NonNull String themeId, int targetType, String targetVal, @NonNull ResultCallback callback, @NonNull Handler handler) {
        enable(themeId, callback, handler);
    }

    /** Makes the package the running one of its type, in place of the one before. */
    public void enable(@NonNull String themeId, @NonNull ResultCallback callback, @NonNull Handler handler) {
        int status = STATUS_IllGEL_ARGUMENT;
        synchronized (TranThemeManager.class) {
            TranThemePackageInfo info = getPackageInfo(themeId);
            if (info != null) {
                Properties running = running();
                running.setProperty(String.valueOf(info.type), themeId);
                status = saveRunning(running);
            }
        }
        answer(callback, handler, status);
    }

    /** The target is not kept: the package stops for its type, as with disable(themeId). */
    public void disable(@NonNull String themeId, int targetType, String targetVal, @NonNull ResultCallback callback, @NonNull Handler handler) {
        disable(themeId, callback, handler);
    }

    public void disable(@NonNull String themeId, @NonNull ResultCallback callback, @NonNull Handler handler) {
        int status = STATUS_IllGEL_ARGUMENT;
        synchronized (TranThemeManager.class) {
            TranThemePackageInfo info = getPackageInfo(themeId);
            if (info != null) {
                Properties running = running();
                running.remove(String.valueOf(info.type), themeId);
                status = saveRunning(running);
            }
        }
        answer(callback, handler, status);
    }

    public List<TranThemePackageInfo> getCurrentRunningPackageInfoList() {
        List<TranThemePackageInfo> list = new ArrayList<>();
        for (TranThemePackageInfo info : getInstalledPackageInfoList()) {
            if (info.running) {
                list.add(info);
            }
        }
        return list;
    }

    /** The installed packages in the order of their ids. */
    public List<TranThemePackageInfo> getInstalledPackageInfoList() {
        List<TranThemePackageInfo> list = new ArrayList<>();
        String[] ids = root.list();
        if (ids != null) {
            Arrays.sort(ids);
            for (String id : ids) {
                TranThemePackageInfo info = getPackageInfo(id);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /** Null when no package of that id is installed. */
    public TranThemePackageInfo getPackageInfo(@NonNull String themeId) {
        try {
            File dir = new File(root, themeId);
            JSONObject manifest = new JSONObject(read(new File(dir, MANIFEST)));
            int type = manifest.getInt("type");
            Bundle extra = new Bundle();
            for (Iterator<String> keys = manifest.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.putString(key, manifest.getString(key));
            }
            // The service hands a package info over as a Parcel; it is built the same way here.
            Parcel parcel = Parcel.obtain();
            parcel.writeString(themeId);
            parcel.writeString(manifest.optString("author"));
            parcel.writeInt(manifest.optInt("version"));
            parcel.writeInt(type);
            parcel.writeString(dir.getPath());
            parcel.writeString(manifest.optString("description"));
            parcel.writeBoolean(themeId.equals(running().getProperty(String.valueOf(type))));
            parcel.writeString(dir.getPath());
            parcel.writeBundle(extra);
            parcel.setDataPosition(0);
            TranThemePackageInfo info = TranThemePackageInfo.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** The file at path inside the installed package, or null when there is none. */
    public File getThemeFile(String themeId, String path) {
        TranThemePackageInfo info = getPackageInfo(themeId);
        File file = info != null ? new File(info.getRootDir(), path) : null;
        return file != null && file.exists() ? file : null;
    }

    private static void answer(ResultCallback callback, Handler handler, int status) {
        if (handler.getLooper().isCurrentThread()) {
            callback.onResult(status);
        } else {
            handler.post(() -> callback.onResult(status));
        }
    }

    private Properties running() {
        Properties running = new Properties();
        try (InputStream in = new FileInputStream(new File(root, "running.properties"))) {
            running.load(in);
        } catch (IOException e) {
            // Nothing runs yet.
        }
        return running;
    }

    private int saveRunning(Properties running) {
        root.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(root, "running.properties"))) {
            running.store(out, null);
            return STATUS_SUCCESS;
        } catch (IOException e) {
            return STATUS_FAIL;
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath());
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
