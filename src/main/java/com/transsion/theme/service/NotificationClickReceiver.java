/*
 * Turns clicks on push and trial notifications into screens. onReceive branches on the broadcast
 * action, builds an explicit or view intent from the extras, and starts it with
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when a non-activity context starts an activity.
 * Theme clicks open a detail screen when the extras carry a positive resourceId, and otherwise
 * open the main screen. Launcher clicks open linkUrl, sometimes with a feeds screen started before
 * it. Font clicks go through FontUtils and wallpaper clicks through a view intent. After every
 * branch except a completed trial click, a positive messageId is reported to PushManager. Failures
 * inside each branch are caught and are logged only when DebugConfig.debugEnabled is set.
 */
package com.transsion.theme.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.font.FontUtils;
import app.util.DebugConfig;
import app.util.LauncherPackage;

import com.transsion.push.PushManager;
import com.transsion.theme.MainActivity;
import com.transsion.theme.theme.view.DiyThemeOnlineDetails;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;

import core.AppInitializer;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Initializes app-wide state before the target screen starts; the trial, font and
        // wallpaper branches never make this call.
        if ("action_fcm_theme_click".equals(intent.getAction())) {
            AppInitializer.init(context);
            try {
                // A missing extra yields -1, so any id of 0 or below falls back to the main
                // screen, which gets the optional tab name.
                int resourceId = intent.getIntExtra("resourceId", -1);
                Intent startIntent;
                if (resourceId > 0) {
                    // isDiy only chooses which detail screen opens; both detail screens receive
                    // the same resourceId extra.
                    if (intent.getBooleanExtra("isDiy", false)) {
                        startIntent = new Intent(context, DiyThemeOnlineDetails.class);
                    } else {
                        startIntent = new Intent(context, ThemeOnlineDetailActivity.class);
                    }
                    startIntent.putExtra("resourceId", resourceId);
                } else {
                    startIntent = new Intent(context, MainActivity.class);
                    String currentTabName = intent.getStringExtra("current_tab_name");
                    if (!TextUtils.isEmpty(currentTabName)) {
                        startIntent.putExtra("current_tab_name", currentTabName);
                    }
                }
                // The wallpaper branch sets the same marker value and preScreen extra.
                LauncherPackage.setCustomLauncherPackage("8");
                startIntent.putExtra("preScreen", "pre_fcm");
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage keeps the intent resolving inside this app's own package.
                startIntent.setPackage(context.getPackageName());
                context.startActivity(startIntent);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("NoticeReceiver", "ThemeNoticeClick error =" + e);
                }
            }
        } else if ("action_fcm_launcher_click".equals(intent.getAction())) {
            String linkUrl = intent.getStringExtra("linkUrl");
            AppInitializer.init(context);
            if(!TextUtils.isEmpty(linkUrl)){
                try {
                    // Trimming stops whitespace around the pushed link from ending up in the
                    // parsed Uri.
                    linkUrl = linkUrl.trim();
                    Intent launcherIntent = new Intent();
                    launcherIntent.setAction(Intent.ACTION_VIEW);
                    launcherIntent.setData(Uri.parse(linkUrl));
                    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Slot 0 is filled only when a feeds screen must come first; startActivities
                    // puts the last intent on top, so launcherIntent shows in front of the feeds
                    // screen.
                    Intent[] intents = new Intent[]{null, launcherIntent};
                    // A failure here leaves slot 0 null, so the plain launcherIntent is still
                    // started on its own.
                    try {
                        // isFeedsEnabled returns true as written, so this block runs only in a
                        // subclass that overrides it to return false, and only for a link
                        // containing this channel text.
                        if(!isFeedsEnabled() && linkUrl.contains("channel=cHVzaA")){
                            Intent feedsIntent = new Intent();
                            feedsIntent.setPackage(context.getPackageName());
                            feedsIntent.setAction("ACTION_FEEDS_JUMP_ZEROSCREEN");
                            feedsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            feedsIntent.putExtra("feeds_entrance", "push");
                            intents[0] = feedsIntent;
                            if (DebugConfig.debugEnabled) {
                                Log.d("NoticeReceiver", "LauncherNoticeClick init feedsIntent: " + feedsIntent);
                            }
                        }
                    } catch (Exception e) {
                        if (DebugConfig.debugEnabled) {
                            Log.e("NoticeReceiver", "LauncherNoticeClick startFeedsActivity error =" + e);
                        }
                    }
                    if (intents[0] == null) {
                        context.startActivity(launcherIntent);
                    }else{
                        context.startActivities(intents);
                    }
                } catch (Exception e) {
                    if (DebugConfig.debugEnabled) {
                        Log.e("NoticeReceiver", "LauncherNoticeClick error =" + e);
                    }
                }
            }
        } else if ("action_trial_theme_click".equals(intent.getAction())) {
            try {
                int resourceId = intent.getIntExtra("resourceId", -1);
                if (resourceId > 0) {
                    Intent startIntent = new Intent(context, ThemeOnlineDetailActivity.class);
                    startIntent.putExtra("resourceId", resourceId);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.setPackage(context.getPackageName());
                    context.startActivity(startIntent);
                }
                // trial clicks are not tracked
                return;
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("NoticeReceiver", "Trial error =" + e);
                }
            }
        } else if ("action_fcm_font_click".equals(intent.getAction())) {
            try {
                int resourceId = intent.getIntExtra("resourceId", -1);
                if (resourceId > 0) {
                    // FontUtils decides what to open for the font id; ids of 0 or below open
                    // nothing.
                    FontUtils.openFontNotification(context, resourceId);
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("NoticeReceiver", "font click error =" + e);
                }
            }
        } else if ("action_fcm_wallpaper_click".equals(intent.getAction())) {
            try {
                String jumpUrl = intent.getStringExtra("jumpUrl");
                // Unlike linkUrl, jumpUrl is not trimmed, and the intent is bound to this app's
                // package, so only an activity in this app can handle the Uri.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    LauncherPackage.setCustomLauncherPackage("8");
                    Intent wallpaperIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                    wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    wallpaperIntent.setPackage(context.getPackageName());
                    wallpaperIntent.putExtra("preScreen", "pre_fcm");
                    context.startActivity(wallpaperIntent);
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("NoticeReceiver", "wallpaper click error =" + e);
                }
            }
        }
        try {
            // A missing extra gives 0, so only positive ids are reported, once per received
            // broadcast.
            long messageId = intent.getLongExtra("messageId", 0);
            if (messageId > 0) {
                PushManager.getInstance().trackClick(messageId);
            }
        } catch (Exception tkCatch) {
            if (DebugConfig.debugEnabled) {
                Log.e("NoticeReceiver", "PushManager trackClick error =" + tkCatch);
            }
        }
    }

    /**
     * Hook read by the launcher branch; a subclass returning false lets a feeds screen open before
     * a matching link.
     */
    public boolean isFeedsEnabled(){
        return true;
    }

}
