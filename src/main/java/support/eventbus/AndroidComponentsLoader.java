/*
 * Probes through reflection whether the EventBus Android implementation and a main Looper exist,
 * and builds that implementation's components. When those classes are absent, the checks return
 * false or null rather than throwing.
 */
package support.eventbus;

import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.android.AndroidComponents;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

public abstract class AndroidComponentsLoader {
    public static boolean isAndroidAvailable() {
        try {
            // Lets the compiler accept the ClassNotFoundException catch below.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            Class.forName("org.greenrobot.eventbus.android.AndroidComponentsImpl");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Any failure, including a missing class or a constructor error, yields null.
     */
    public static AndroidComponents createComponents() {
        try {
            Class.forName("org.greenrobot.eventbus.android.AndroidComponentsImpl");
            return (AndroidComponents) AndroidComponentsImpl.class.getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * False when the Looper class or method is missing, or when getMainLooper returns null.
     */
    public static boolean isMainLooperAvailable() {
        try {
            if (Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper", new Class[0]).invoke(null, new Object[0]) != null) {
                return true;
            }
            return false;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }
}
