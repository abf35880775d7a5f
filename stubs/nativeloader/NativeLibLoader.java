// Stand-in for the loader that finds a native library through the app's context
// (nativeloader.NativeLibLoader). The maker's image library it is asked for (libtranssiontheme)
// can't be had here: the library is loaded from the app's native library folder when it is there,
// otherwise its absence is logged, UIBitmapUtils's Java parts keep working and its native calls
// throw UnsatisfiedLinkError.
package nativeloader;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class NativeLibLoader {

    public static void loadLibrary(Context context, String library) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        File file = new File(dir == null ? "" : dir, System.mapLibraryName(library));
        if (dir == null || !file.isFile()) {
            Log.w("NativeLibLoader", "no native library " + file.getName() + " in " + dir);
            return;
        }
        System.load(file.getAbsolutePath());
    }
}
