/*
 * Runs the launch screen: it shows either a configured splash image or a local one under a
 * cover-view animation, may swap in a promotional ad image with a countdown, and then opens
 * MainActivity. Several events can trigger the exit: the cover animation ending, handler message
 * 4, the countdown finishing or being skipped, an ad image failing, a restart, and the helper
 * callback. All except the helper callback go through tryJumpToMain, which lets the
 * ThemePermissionHelper decide whether to proceed. The fields selfAdReady and adShowing keep the
 * animation from leaving while an ad is loading or shown. onDestroy detaches each listener so that
 * late callbacks cannot reach a dead activity.
 */
package com.transsion.theme;

import permission.ThemePermissionHelper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppFlags;
import app.util.ConfigUtil;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.ThemeUtilities;

import resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.ThemeManager;

import app.recycler2.BaseActivity;

import app.thread.ThreadUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.config2.RemoteConfigListener;

import theme.adslot.AdSlotHelper;

import app.theme.manager.ThemeObserver;


import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.transsion.ga.GaSdk;
import com.transsion.theme.common.XThemeMain;
import com.transsion.theme.common.customview.CountTimeView;
import com.transsion.theme.net.ThemeNetControlImp;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private TextView coverView;
    private ImageView splashImage;
    /**
     * True only once requestThemeConfig has started a network fetch; while offline it stays false,
     * so jumpToMainActivity asks for the config again.
     */
    private boolean configLoaded = false;
    private ImageView logoImageView;
    private ThemeLoadTask loadTask;
    private Bitmap bitmap;
    /**
     * Set once the ad image has preloaded; while true, the cover animation's end does not leave
     * the screen.
     */
    private boolean selfAdReady = false;

    /**
     * True from the start of an ad preload until it succeeds or fails; it blocks the
     * animation-driven exit for that time.
     */
    private boolean adShowing = false;
    private boolean animationEnded = false;
    private String adLink;
    private String adUrl;
    private int adType;
    private int startTime;
    private CountTimeView countTimeView;
    /**
     * Holds the activity only weakly; onDestroy clears its queue and sets it to null.
     */
    private MessageHandler handler = new MessageHandler(this);
    private SharedPreferences prefs;
    /**
     * Set in onPause; after that, the countdown finishing or the ad image failing no longer starts
     * MainActivity, and onRestart is left to do it.
     */
    private boolean isPaused;
    /**
     * Delay in milliseconds for message 4, the fallback exit armed by requestSelfAd.
     */
    private int finishDelay;

    private ThemePermissionHelper adLoader;
    /**
     * When the helper reports its result, this goes straight to MainActivity without asking
     * isReadyToProceed again.
     */
    private ThemePermissionHelper.PermissionCallback adListener = new ThemePermissionHelper.PermissionCallback() {
        @Override
        public void onResult() {
            jumpToMainActivity();
        }
    };

    /**
     * fillAfter keeps the cover in its final animated state. When the animation ends, the screen
     * is left only if no ad is loading or ready, since an ad path supplies its own exit through
     * the countdown or the timer.
     */
    public void startCoverAnimation() {
        Animation tempAnimation = AnimationUtils.loadAnimation(this, AnimRes.splashCover);
        tempAnimation.setFillAfter(true);
        tempAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animationEnded = true;
                if (!selfAdReady && !adShowing) {
                    tryJumpToMain();
                }
            }
        });
        coverView.startAnimation(tempAnimation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed: -------------");
        // Runs after super, so the cover's end callback cannot fire tryJumpToMain on an activity
        // that is already finishing.
        cancelCoverBgAnimator();
    }

    private void cancelCoverBgAnimator() {
        if (null != coverView) {
            if (null != coverView.getAnimation()) {
                // The listener is removed before clearAnimation so that the end callback, and with
                // it tryJumpToMain, cannot run during back or destroy.
                coverView.getAnimation().setAnimationListener(null);
            }
            coverView.clearAnimation();
            Log.d(TAG, "cancelCoverBgAnimator: --------");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: start ---------");
        onPrepare();
        setContentView(LayoutRes.activitySplash);
        AppFlags.splashStarted = true;
        // The "privacy_agree" preference defaults to false, so GaSdk is told the user has not
        // agreed until the flag has been stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAgree = prefs.getBoolean("privacy_agree", false);
        GaSdk.setPrivacyAgreed(isAgree);
        ThemeManager.loadThemeInBackground(this);

        bindViews();
        // The remote config fetch is skipped entirely when offline; nothing retries it later in
        // this class.
        if (AppEnvironment.isNetworkConnected(this)) {
            fetchRemoteConfig(); //firebase getConfig
        }

        // Must come after bindViews, because initSplashContent uses coverView and splashImage.
        setupSplash();
        ThemeObserver.getInstance().init();
        Log.d(TAG, "onCreate: end ---------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ----------");
        // Removing every pending message, including the message 4 fallback, keeps the handler from
        // calling tryJumpToMain after destruction.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != splashImage) {
            Glide.with(getApplicationContext()).clear(splashImage);
        }

        Glide.get(this).clearMemory();
        cancelCoverBgAnimator();
        if (null != adLoader) {
            adLoader = null;
        }
        // Cancelling with interruption stops the file check. showPreviewImage does not run for a
        // cancelled task, and it also checks its weak reference.
        if (null != loadTask && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (null != logoImageView) {
            logoImageView.setImageBitmap(null);
        }
        if (null != countTimeView) {
            countTimeView.cancel();
            countTimeView.setCountDownTimerListener(null);
        }

        ImageUtils.recycleBitmap(bitmap);
        Log.d(TAG, "onDestroy: -------------");

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        Log.d(TAG, "onPause: --------");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // adLoader is assigned in setupSplash and set to null in onDestroy.
        adLoader.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: -------");
        // Coming back to this screen, for example after an ad click opened another app, proceeds
        // to MainActivity unless the global flag says otherwise.
        if (!AppFlags.skipJumpOnRestart) {
            tryJumpToMain();
        }
    }

    /**
     * Runs the theme file check off the main thread, then updates the logo on the main thread. The
     * weak reference lets the activity be collected while the task runs.
     */
    private static class ThemeLoadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SplashActivity> activityRef;

        public ThemeLoadTask(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        private SplashActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return checkThemeFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showPreviewImage(result);
        }

        protected Void checkThemeFiles(Void... params) {
            SplashActivity activity = getActivity();
            if (activity != null) {
                ComponentName cp = new ComponentName(activity, XThemeMain.class);
                String path = FileUtil.getThemeUsingFilePath(activity);
                String defPath = ThemeUtilities.getDefaultThemePath(activity);

                // anything other than a system or party theme falls back to the default theme files
                if (TextUtils.isEmpty(path) || !ThemeUtilities.isSystemThemePath(path)
                        && !path.contains("PartyTheme.apk")) {
                    FileUtil.checkDefaultThemeFile(defPath);
                }

            }
            return null;
        }

        protected void showPreviewImage(Void result) {
            SplashActivity activity = getActivity();
            if (activity != null && activity.logoImageView != null) {
                // Uses the activity's bitmap when it is valid and otherwise the bundled default
                // logo, so the logo view is never left without an image.
                if (ImageUtils.isBitmapValid(activity.bitmap)) {
                    activity.logoImageView.setImageBitmap(activity.bitmap);
                } else {
                    activity.logoImageView.setImageResource(DrawableIds.defaultLogo);
                }
            }
        }
    }

    /**
     * Handles messages on the main looper. Codes 1 to 3 request the ad of that type, code 4 tries
     * to leave the screen, and any other code is ignored. Messages are dropped when the activity
     * is gone or no longer alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference activityRef;

        public MessageHandler(SplashActivity activity) {
            activityRef = new WeakReference(activity);
        }

        private SplashActivity getActivity() {
            return activityRef != null ? (SplashActivity) activityRef.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = getActivity();
            if (!ThemeUtilities.isActivityAlive(activity)) {
                return;
            }

            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                    // Passes 1, 2 or 3 through unchanged as the ad type.
                    activity.requestSelfAd(msg.what == 1 ? 1 : (msg.what == 2 ? 2 : 3));
                    break;
                case 4:
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "handleMessage -- FINISH");
                    }
                    activity.tryJumpToMain();
                    break;
            }

        }
    }

    private void bindViews() {
        coverView = (TextView) findViewById(IdRes.splashCover);
        splashImage = (ImageView) findViewById(IdRes.splashImage);
    }

    /**
     * Handle splash content
     */
    private void initSplashContent() {
        // If the remote config is ready, the splash is drawn behind the system bars and loaded by
        // ConfigUtil. Otherwise the local stub is inflated. The cover animation starts in both
        // cases.
        if (ConfigUtil.getConfigReady()) {
            hideSystemUi();
            ConfigUtil.loadSplash(this, splashImage);
        } else {
            showLocalSplash();
        }
        startCoverAnimation();
    }

    /**
     * Initialize firebase config
     */
    private void fetchRemoteConfig() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "getRemoteConfig start");
        }
        try {
            // Applies default settings, then fetches and activates. Any exception, such as
            // Firebase not being set up, is logged only in debug builds and never stops the
            // splash.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);

            RemoteConfigListener remoteConfigListener = new RemoteConfigListener();
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(remoteConfigListener);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "getRemoteConfig error=" + e);
            }
        }
    }

    private void setupSplash() {
        initSplashContent();
        // The helper is created after initSplashContent has started the cover animation. If that
        // animation ended first, tryJumpToMain would see a null adLoader and do nothing.
        adLoader = new ThemePermissionHelper();
        adLoader.setCallback(adListener);
        requestThemeConfig();
    }

    private void jumpToMainActivity() {
        Log.d(TAG, "jumpToMainActivity: mIsConfigLoad = " + configLoaded);
        // configLoaded false means the earlier request ran offline, so the fetch is tried again
        // before leaving; it is not awaited.
        if (!configLoaded) {
            requestThemeConfig();
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Calls super.finish directly, bypassing any finish override in this class.
        super.finish();
    }

    private void loadImage(Object imgObj) {
        try {
            // The image is loaded at high priority with disk caching turned off. A load error is
            // only logged, and the view keeps whatever it showed.
            Glide.with(this).load(imgObj).priority(Priority.HIGH).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(splashImage);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "glide load error = " + e);
            }
        }
    }

    /**
     * Picks the image and link URLs by type: 1 is self, 2 is topic, 3 is detail. An unknown type,
     * or an empty URL or link, returns before startFinishTimer, so no fallback is armed for that
     * case. When an exception is caught, the method still reaches startFinishTimer.
     */
    private void requestSelfAd(int type) {
        try {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "requestSelfAd type=" + type);
            }

            this.adType = type;
            String imgUrl = null;
            if (2 == type) {
                imgUrl = AdSlotHelper.getTopicImgUrl(this);
                adLink = AdSlotHelper.getTopicJumpUrl(this);
            } else if (3 == type) {
                imgUrl = AdSlotHelper.getTdetailImgUrl(this);
                adLink = AdSlotHelper.getTdetailHdUrl(this);
            } else if (1 == type) {
                imgUrl = AdSlotHelper.getSelfImgUrl(this);
                adLink = AdSlotHelper.getSelfJumpUrl(this);
            } else {
                return;
            }
            adUrl = imgUrl;
            if (TextUtils.isEmpty(adUrl) || TextUtils.isEmpty(adLink)) {
                return;
            }
            // Set before the preload so that an animation ending meanwhile does not leave the
            // screen.
            adShowing = true;
            Glide.with(this).load(adUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    adShowing = false;
                    selfAdReady = false;
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (!ThemeUtilities.isActivityAlive(SplashActivity.this)) {
                        Log.e(TAG, "onResourceReady: SplashActivity invalid");
                        return false;
                    }

                    adShowing = false;
                    selfAdReady = true;
                    // Cancels the message 4 fallback because the countdown view now controls the
                    // exit.
                    stopFinishTimer();
                    displayAdView();
                    return false;
                }
            }).preload();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "ad glide load error = " + e);
            }
        }
        // Arms message 4. If the preload does not succeed and cancel it first, the handler calls
        // tryJumpToMain after finishDelay.
        startFinishTimer();
    }

    private void displayAdView() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "displayAdview");
        }

        ViewStub viewStub = (ViewStub) findViewById(IdRes.adViewStub);
        // A ViewStub can only be inflated once, so this path must run at most once for each
        // activity.
        viewStub.inflate();

        countTimeView = (CountTimeView) this.findViewById(IdRes.countTimeView);
        countTimeView.setCountDownTimerListener(new CountTimeView.CountDownTimerListener() {
            @Override
            public void onFinish() {
                if (!ThemeUtilities.isActivityAlive(SplashActivity.this)) {
                    Log.e(TAG, "onFinish: SplashActivity is invalid");
                    return;
                }
                // The countdown exits only in the foreground. Skip always tries to exit.
                if (!isPaused) {
                    tryJumpToMain();
                }
            }

            @Override
            public void onSkip() {
                tryJumpToMain();
            }

            @Override
            public void onTick() {

            }
        });

        ImageView adImage = findViewById(IdRes.adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!AppEnvironment.isNetworkConnected(SplashActivity.this)) {
                        return;
                    }
                    // An exception here, such as adLink being null or malformed, is swallowed and
                    // the click does nothing.
                    adLink = adLink.trim();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(adLink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Topic and detail links are limited to this app's own package. Self ads (type
                    // 1) may open in any handler.
                    if (adType == 2 || adType == 3) {
                        intent.setPackage(getPackageName());
                    }

                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        Glide
                .with(this)
                .load(adUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .centerCrop()
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        if (!ThemeUtilities.isActivityAlive(SplashActivity.this)) {
                            Log.e(TAG, "displayAdview onResourceReady: SplashActivity is invalid");
                            return false;
                        }

                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "displayAdview onResourceReady");
                        }
                        // A startTime of 0 or less keeps the countdown view's own default
                        // duration.
                        if (startTime > 0) {
                            countTimeView.setStartTime(startTime);
                        }
                        countTimeView.start();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "displayAdview onException");
                        }
                        // A failed ad image leaves at once when in the foreground, instead of
                        // showing a blank ad.
                        if (!isPaused) {
                            tryJumpToMain();
                        }
                        return false;
                    }

                })
                .into(adImage);
    }

    private void tryJumpToMain() {
        // Proceeds only when the helper exists and agrees. Otherwise nothing happens, and a later
        // trigger or the helper's onResult must do the jump.
        if (adLoader != null && adLoader.isReadyToProceed(this)) {
            jumpToMainActivity();
        }
    }

    private void requestThemeConfig() {
        if (!AppEnvironment.isNetworkConnected(this)) {
            // Offline, the config is initialised with an empty string and true, and configLoaded
            // stays false.
            ConfigUtil.initConfig(this, "", true);
            return;
        }
        // The fetch is started on the application context, and the flag is set without waiting for
        // its result.
        new ThemeNetControlImp(getApplicationContext(), false).getThemeConfigData();
        configLoaded = true;
    }


    /**
     * Lay the splash out behind the system bars
     */
    private void hideSystemUi() {
        // The global flag keeps the normal window layout.
        if (AppFlags.skipImmersiveSplash) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    private void startFinishTimer() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "startFinishTimer");
        }
        // Only one message 4 is expected at a time; stopFinishTimer removes all of them.
        handler.sendEmptyMessageDelayed(4, finishDelay);
    }

    private void stopFinishTimer() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "stopFinishTimer");
        }
        handler.removeMessages(4);
    }

    private void showLocalSplash() {
        ViewStub viewStub = (ViewStub) findViewById(IdRes.localSplashStub);
        viewStub.inflate();

        logoImageView = (ImageView) findViewById(IdRes.logoImage);
        // The task checks theme files on the shared cached pool and then sets the logo. The cover
        // gets a solid background color, and the default splash drawable is loaded into
        // splashImage.
        loadTask = new ThemeLoadTask(this);
        loadTask.executeOnExecutor(ThreadUtils.getCachedPool());
        coverView.setBackgroundColor(getResources().getColor(ColorRes.splashCoverBackground));
        loadImage(DrawableIds.splashDefault);
    }
}
