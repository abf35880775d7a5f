package font.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.config.FontState;
import app.font.FontUtils;
import app.font.SignatureUtils;
import app.recycler2.ToastUtils;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.util.DebugConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Shows a progress bar while a helper class from another installed package is loaded by reflection
 * on a background thread, then adds the helper's view to the container. Results come back on the
 * UI thread through LoadHandler.
 */
public class FontLoadFragment extends Fragment {

    private static final String TAG = "a";
    private Class<?> utilClass;
    private FrameLayout container;
    private ProgressBar loadingBar;
    private LoadHandler handler;
    private Object reflectUtil;
    private Context appContext;
    /**
     * Set to true in onCreateView so that the first onResume after the view is created skips
     * refresh(), because the load thread is already building the helper then.
     */
    private boolean skipRefresh;

    /**
     * Calls getOnLineView() on the reflection utility.
     * Returns null if the call fails.
     */
    private View callOnLineView() {
        // Any failure yields null, including when utilClass is still null because loading failed;
        // the caller then adds nothing.
        View loadView = null;
        try {
            Method method = utilClass.getMethod("getOnLineView");
            loadView = (View) method.invoke(reflectUtil);
        } catch (Exception e) {
        }
        return loadView;
    }

    /**
     * Creates the reflection utility for loading fonts.
     * The ReflectionUtil class is loaded from the font package's context and
     * instantiated with the application context.
     */
    private void createReflectionUtil() {
        String packageName = FontState.pkgName;
        if (DebugConfig.debugEnabled) Log.d(TAG, "packageName=" + packageName);
        try {
            // CONTEXT_INCLUDE_CODE is needed so the returned class loader can load the other
            // package's classes; without it, Class.forName below fails. That code runs in this
            // process, so the package's signing certificate must first be the one FontUtils
            // accepts for the font app.
            if (!SignatureUtils.verifySignature(appContext, packageName, "SHA1",
                    FontUtils.FONT_APP_SHA1)) {
                throw new SecurityException("signature of " + packageName + " does not match");
            }
            ClassLoader classLoader = appContext.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE)
                    .getClassLoader();
            String clsName = "com.mephone.fonts.custom.ReflectionUtil";
            // Any failure leaves utilClass and reflectUtil null. Later reflective calls then throw
            // inside their own catch blocks and are only logged.
            utilClass = Class.forName(clsName, true, classLoader);
            Constructor<?> constructor = utilClass.getConstructor(Context.class);
            reflectUtil = constructor.newInstance(appContext);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) Log.e(TAG, "init e=" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls the refresh() method on the reflection utility to update font data.
     * It is skipped on the first resume after the view is created.
     */
    private void callRefresh() {
        try {
            // With utilClass null this throws NullPointerException, which the catch below absorbs.
            Method method = utilClass.getMethod("refresh");
            method.invoke(reflectUtil);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) Log.e(TAG, "e =" + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_font_load, container, false);
        // The helper gets the application context rather than the fragment's context, so it holds
        // no reference to the view hierarchy.
        appContext = this.getActivity().getApplicationContext();

        this.container = (FrameLayout) view.findViewById(IdRes.font_container);
        // Created on the calling (main) thread, so handleMessage runs there and may touch views.
        handler = new LoadHandler(this);
        loadingBar = (ProgressBar) view.findViewById(IdRes.loading_progress);
        loadingBar.setVisibility(View.VISIBLE);
        skipRefresh = true;

        LoadRunnable loadRunnable = new LoadRunnable(this);
        // Class loading and reflection run off the main thread; the result is reported only
        // through the handler.
        Thread thread = new Thread(loadRunnable, "TM-LoadingRunnable");
        thread.start();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending messages 0 and 1 so handleMessage never reaches the container after it
            // is nulled below. Nulling handler also stops the load thread from posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (utilClass != null) {
            utilClass = null;
        }
        if (reflectUtil != null) {
            reflectUtil = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first call after onCreateView is skipped; every later call refreshes.
        if (this.skipRefresh) {
            this.skipRefresh = false;
        } else {
            this.callRefresh();
        }
    }

    /**
     * Holds the fragment weakly so a running load does not keep a discarded fragment alive.
     */
    private static class LoadRunnable implements Runnable {

        private WeakReference fragmentRef;

        public LoadRunnable(FontLoadFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        private FontLoadFragment getFragment() {
            return this.fragmentRef != null ? (FontLoadFragment) this.fragmentRef.get() : null;
        }

        @Override
        public void run() {
            FontLoadFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            try {
                // createReflectionUtil rethrows load failures, so a failed load ends in
                // message 1.
                fragment.createReflectionUtil();
                if (fragment.handler != null) {
                    fragment.handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                if (fragment.handler != null) {
                    fragment.handler.sendEmptyMessage(1);
                }
                if (DebugConfig.debugEnabled)
                    Log.d(FontLoadFragment.TAG, "initLoveFont : " + e.toString());
            }
        }
    }

    private static class LoadHandler extends Handler {
        WeakReference fragmentRef;

        public LoadHandler(FontLoadFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        private FontLoadFragment getFragment() {
            return this.fragmentRef != null ? (FontLoadFragment) this.fragmentRef.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FontLoadFragment fragment = this.getFragment();
            switch (msg.what) {
                case 0:
                    if (fragment != null) {
                        View loadView = fragment.callOnLineView();
                        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                            fragment.loadingBar.setVisibility(View.GONE);
                        }
                        // A null view leaves the container empty with the spinner hidden, so it is reported.
                        if (loadView != null) {
                            fragment.container.addView(loadView);
                        } else {
                            ToastUtils.showToastMessage("Can not open FontSetting");
                        }
                    }
                    break;
                case 1:
                    if (fragment != null) {
                        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                            fragment.loadingBar.setVisibility(View.GONE);
                        }
                        ToastUtils.showToastMessage("Can not open FontSetting");
                    }
                    break;
            }
        }
    }
}
