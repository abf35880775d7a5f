/*
 * Runs a font check on a background thread and reports two boolean results to registered listeners
 * through a Handler. initFontList must be called first, because it creates both the listener list
 * and the handler. Without it, addFontListener only logs an error and check results are silently
 * dropped. startFontCheck hands one reused runnable to ThreadUtils. The runnable asks FontUtils
 * two questions, packs the answers as 0 or 1 into arg1 and arg2 of message 1000, and posts it. The
 * handler then unpacks the message and notifies each listener.
 */
package font;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.font.FontUtils;
import app.resources.ThemeManager;
import app.thread.ThreadUtils;

import java.util.ArrayList;

/**
 * 检查字体状态
 */
public class FontManager {
    private static FontManager instance;
    /**
     * An empty array whose only job is to act as the monitor when the singleton is created.
     */
    private static byte[] lock = new byte[0];
    private FontCheckRunnable fontCheckRunnable;
    private ArrayList fontListeners;
    private FontHandler handler;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that calls
     * initFontList, so listener callbacks run on that thread.
     */
    private static class FontHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                boolean canUseFont = true;
                // arg1 carries FontUtils.isFontAvailable and arg2 carries FontUtils.canUseFont,
                // each as 1 or 0. Any value other than 1 reads as false.
                boolean fontAvailable = msg.arg1 == 1;
                if (msg.arg2 != 1) {
                    canUseFont = false;
                }
                // The loop walks a copy of the list, so a listener may remove itself inside
                // onFontStatusChanged without breaking the iteration.
                for (FontListener listener : new ArrayList<FontListener>((ArrayList<FontListener>) getInstance().fontListeners)) {
                    listener.onFontStatusChanged(fontAvailable, canUseFont);
                }
            }
        }
    }

    public interface FontListener {
        void onFontStatusChanged(boolean systemSupport, boolean onlineSupport);
    }

    private class FontCheckRunnable implements Runnable {
        @Override
        public void run() {
            Context context = ThemeManager.getContext();
            if (context == null) {
                Log.e("FontManager", "FontCheckRunnable run: context is null");
                return;
            }
            int canUseFont = 0;
            int fontAvailable = FontUtils.isFontAvailable(context) ? 1 : 0;
            if (FontUtils.canUseFont(context)) {
                canUseFont = 1;
            }
            // If initFontList was never called, the handler is null and the result is discarded
            // without error.
            if (FontManager.this.handler != null) {
                // Dropping any undelivered earlier result means listeners only receive the newest
                // one when checks finish close together.
                FontManager.this.handler.removeMessages(1000);
                Message obtainMessage = FontManager.this.handler.obtainMessage();
                obtainMessage.what = 1000;
                obtainMessage.arg1 = fontAvailable;
                obtainMessage.arg2 = canUseFont;
                obtainMessage.sendToTarget();
            }
        }
    }

    public static FontManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    public void startFontCheck() {
        // The runnable is created on the first call and the same object is reused for every later
        // check.
        if (this.fontCheckRunnable == null) {
            this.fontCheckRunnable = new FontCheckRunnable();
        }
        ThreadUtils.executeOnCachedPool(this.fontCheckRunnable);
    }

    public void initFontList() {
        // Must run before addFontListener and startFontCheck. Calling it again discards every
        // registered listener and replaces the handler.
        this.fontListeners = new ArrayList();
        this.handler = new FontHandler();
    }

    public void removeFontListener(FontListener fontListener) {
        ArrayList listeners = this.fontListeners;
        if (listeners == null) {
            return;
        }
        listeners.remove(fontListener);
    }

    public void addFontListener(FontListener fontListener) {
        if (this.fontListeners == null) {
            Log.e("FontManager", "setFontListeners: mFontListeners is null, please init FontList ArrayList");
        } else if (fontListener != null && !this.fontListeners.contains(fontListener)) {
            this.fontListeners.add(fontListener);
        }
    }
}
