/*
 * Sets up the process at startup: it starts the SDKs and helpers, schedules a job and, first, a
 * main-thread stall detector. The detector hooks the main Looper's message logging, forwards each
 * log line with a timestamp to a background handler, and times each dispatched message. Every
 * dispatch or finish re-arms a 4-second countdown on a second thread. When the countdown fires,
 * the main queue is dumped, and the main thread's stack is logged if an overdue message is found.
 */
package com.transsion.theme;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Printer;

import app.common.JobScheduleHelper;
import app.resources.ThemeManager;
import app.util.DebugConfig;
import app.util.HttpUrlUtils;

import core.AppInitializer;

import com.transsion.ga.GaSdk;
import com.transsion.gslb.GslbSdk;
import com.transsion.hubsdk.common.init.TranHubSdkManager;
import com.transsion.uiengine.theme.SystemThemeManager;

import java.util.Map;

public class ThemeApplication extends Application {
    /**
     * Host list handed to GslbSdk.init as is.
     */
    private static String[] gslbHosts = {"https://theme.example", "https://theme.example",
            "https://ind-theme.example", "https://rus-theme.example"};
    private HandlerThread mainLooperThread;

    private HandlerThread countdownThread;
    private MainThreadWatchdog countdownHandler;

    /**
     * Runs on the watcher thread and receives one message for each main-Looper log line.
     */
    private Handler watchdogHandler;

    /**
     * Both init callbacks are empty, so success and failure are both ignored here.
     */
    private void initGslb() {

        GslbSdk.init(this, gslbHosts, new GslbSdk.InitListener() {
            @Override
            public void onInitSuccess(Map<String, String> map) {

            }

            @Override
            public void onInitFail() {

            }
        });
    }

    /**
     * Guarded by the null check, so calling it again does nothing. The printer runs on the main
     * thread for each log line, and all timing work happens on the watcher thread.
     */
    private void startMainLooperWatcher() {
        if (mainLooperThread == null) {
            mainLooperThread = new HandlerThread("mainlooperwatcher");
            mainLooperThread.start();
            watchdogHandler = new Handler(mainLooperThread.getLooper()) {

                // Time of the previous log line. Because each line alternates between dispatch
                // start and finish, the gap before a "Finished" line is that message's run time.
                long lastTime = 0;

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);


                    Bundle bundle = msg.getData();
                    long curTime = bundle.getLong("time");
                    String log = bundle.getString("log");
                    // The first line only records its time, since there is no earlier point to
                    // measure from.
                    if (lastTime != 0) {
                        long intervalTime = curTime - lastTime;
                        if (log.contains("Finished")) {   //Finished marks the end of a dispatched message
                            // For example, a dispatch logged at 1000 and its finish at 1250 gives
                            // 250 ms, which is above 100 and so is logged.
                            if (intervalTime > 100) {
                                Log.e("mainLooper", "Main Thread time :"
                                        + curTime
                                        + ", This message in Main Thread consumeTime: " + intervalTime
                                        + "\n");
                            }

                            // The countdown thread is created lazily on the first finished
                            // message. Until then, the printer's own re-arm is skipped because
                            // countdownHandler is null.
                            if (countdownThread == null
                                    || countdownHandler == null) {
                                countdownThread = new HandlerThread("countdownthread");
                                countdownThread.start();
                                countdownHandler = new MainThreadWatchdog(countdownThread.getLooper());
                            }

                            // Dropping the pending countdown before re-arming keeps only one check
                            // queued, due 4000 ms after the latest finish.
                            countdownHandler
                                    .removeCallbacksAndMessages(null);

                            countdownHandler
                                    .sendEmptyMessageDelayed(0, 4000);
                        }
                    }
                    lastTime = curTime;
                }
            };

            // The Looper calls this printer before and after each message it dispatches.
            Looper.getMainLooper().setMessageLogging(
                    new Printer() {

                        public void println(String message) {
                            long curTime = System.currentTimeMillis();
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putLong("time", curTime);
                            bundle.putString("log", message);
                            msg.setData(bundle);
                            watchdogHandler
                                    .sendMessage(msg);

                            // Re-arming at the start of each dispatch means the check fires only
                            // when no dispatch or finish has happened for 4 seconds.
                            if (message.contains("Dispatching to")) {
                                if (countdownHandler != null) {
                                    countdownHandler.removeCallbacksAndMessages(null);
                                    countdownHandler.sendEmptyMessageDelayed(0, 4000);
                                }
                            }
                        }

                    }
            );
        }
    }

    /**
     * Collects every line of a Looper dump into the shared builder and also logs each line.
     */
    static class BuilderPrinter implements Printer {
        private final String tag;
        private final StringBuilder builder;

        public BuilderPrinter(String tag, StringBuilder builder) {
            this.tag = tag;
            this.builder = builder;
        }

        @Override
        public void println(String x) {
            builder.append(x);
            Log.e(tag, "Main Thread Message--->" + x);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        TranHubSdkManager.getInstance().init(getApplicationContext());

        // Started before the other initialisers, so their main-thread messages are timed as well.
        startMainLooperWatcher();

        ThemeManager.initialize(this);

        AppInitializer.init(this);
        // The push SDK's periodic job (1010), which the push settings may close.
        JobScheduleHelper.scheduleJob();
        //Init GSLB sdk
        initGslb();

        // Debug logging is switched on unconditionally.
        DebugConfig.setDebugEnabled(true);
        SystemThemeManager.getInstance().init(this, "com.transsion.theme");

        GaSdk.init(this, "Theme", 5549, HttpUrlUtils.useTestServer, true);
    }

    static class MainThreadWatchdog extends Handler {
        MainThreadWatchdog(Looper looper) {
            super(looper);
        }

        /**
         * Logs the main thread's current stack one frame at a time; any failure is only printed.
         */
        public void dumpMainStack() {

            try {
                StackTraceElement[] mainTrace = Looper.getMainLooper().getThread().getStackTrace();
                for (StackTraceElement trace : mainTrace) {
                    Log.d("MainThreadStack", trace.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The dump lists pending messages with times relative to now. A negative "when" means
            // a message is past due, which is taken as a sign that the main thread is stuck, and
            // then its stack is logged.
            StringBuilder stringBuilder = new StringBuilder();
            Looper.getMainLooper().dump(new BuilderPrinter("DumpTag", stringBuilder), "Theme");
            if (stringBuilder.toString().contains("when=-")) {
                Log.e("looperdump", "match target");
                dumpMainStack();
            }

        }
    }
}
