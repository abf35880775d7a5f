/*
 * Holds one shared set of EventBus Android components, created when the class loads and only if a
 * main Looper can be reached; otherwise it stays null. Instances pair a Logger with a
 * MainThreadSupport.
 */
package support.eventbus;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;

public abstract class AndroidComponents {
    /**
     * Also null if createComponents fails, so isAvailable covers both cases.
     */
    private static final org.greenrobot.eventbus.android.AndroidComponents instance = (AndroidComponentsLoader.isMainLooperAvailable() ? AndroidComponentsLoader.createComponents() : null);
    public final Logger logger;
    public final MainThreadSupport mainThreadSupport;

    public AndroidComponents(Logger logger, MainThreadSupport mainThreadSupport) {
        this.logger = logger;
        this.mainThreadSupport = mainThreadSupport;
    }

    public static boolean isAvailable() {
        return instance != null;
    }

    public static org.greenrobot.eventbus.android.AndroidComponents getInstance() {
        return instance;
    }
}
