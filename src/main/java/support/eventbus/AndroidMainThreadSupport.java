/*
 * Ties EventBus main-thread delivery to Android's main Looper: posters run on it, and the main
 * thread is the one whose Looper is the main Looper.
 */
package support.eventbus;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.Poster;

public class AndroidMainThreadSupport implements MainThreadSupport {
    @Override
    public Poster createPoster(EventBus eventBus) {
        return new HandlerPoster(eventBus, Looper.getMainLooper(), 10);
    }

    @Override
    public boolean isMainThread() {
        // A thread without a Looper gets null from myLooper and so counts as off the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
