/*
 * Turns app interactions into analytics events. Each log method copies its present arguments into
 * an Android Bundle under fixed keys and hands the Bundle and a fixed event name to logEvent,
 * which wraps them in a TrackEvent and sends it. Integer arguments are added only when non-null.
 * String arguments are skipped when null and, in some methods, also when empty, so the same value
 * can reach the event differently depending on which method reports it. Booleans become the
 * integers 1 and 0. The two deferred weekly methods ask AccountManager for the login status and
 * report from its callback, and the class keeps no state between calls.
 */
package app.analytics;

import tracking.TrackEvent;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Locale;

import account.AccountManager;

public final class AnalyticsReporter {
    /**
     * The shared object through which callers reach the instance methods. The static helpers such
     * as logResourceLocalShow also route through it.
     */
    public static final AnalyticsReporter instance = new AnalyticsReporter();

    /** The same instance under the name that most callers use. */
    public static final AnalyticsReporter INSTANCE = instance;

    /**
     * Private, so instance and INSTANCE stay the only object of this class.
     */
    private AnalyticsReporter() {}

    /**
     * Every event in this class ends here. A null params is swapped for an empty Bundle, so
     * TrackEvent always gets one. For example, logThemeOptionsCategoryShow passes null and its
     * event is still sent, just with no parameters. The number 5549 and the null second argument
     * to withParams are the same for every event.
     */
    public static void logEvent(String eventName, Bundle params) {
        Bundle b = params != null ? params : new Bundle();
        new TrackEvent(eventName, 5549).withParams(b, null).send();
    }

    /**
     * Reports xtm_weekly_card_show with card_id, source_type, category_id and login_status.
     */
    private static void logWeeklyCardShow(@Nullable Integer cardId, @Nullable String sourceType, @Nullable String categoryId, boolean isLoggedIn) {
        // Private and reached only through logWeeklyCardShowDeferred, which supplies isLoggedIn
        // once the login check answers.
        Bundle b = new Bundle();

        // Only null is tested for numbers, so a cardId of 0 is still sent as card_id 0.
        if (cardId != null) {
            b.putInt("card_id", cardId);
        }

        // Empty strings are dropped as well as null, so a sourceType of "" adds no source_type key
        // at all.
        if (sourceType != null && !sourceType.isEmpty()) {
            b.putString("source_type", sourceType);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        // login_status is always present, 1 when logged in and 0 otherwise, even if every other
        // field was left out.
        b.putInt("login_status", isLoggedIn ? 1 : 0);

        // logEvent is static, so calling it through instance behaves exactly like a direct call.
        instance.logEvent("xtm_weekly_card_show", b);
    }

    /**
     * Reached only through logWeeklyShowDeferred. The event carries just login_status as 1 or 0.
     */
    private static void logWeeklyShow(boolean isLoggedIn) {
        Bundle b = new Bundle();
        b.putInt("login_status", isLoggedIn ? 1 : 0);
        instance.logEvent("xtm_weekly_show", b);
    }

    /**
     * Static, so callers need no instance. Only null is tested here, so an empty categoryId is
     * sent as an empty category_id string, whereas logTopicShow drops it.
     */
    public static void logResourceLocalShow(@Nullable Integer num, @Nullable String categoryId) {
        Bundle b = new Bundle();
        if (num != null) {
            b.putInt("num", num);
        }
        if (categoryId != null) {
            b.putString("category_id", categoryId);
        }
        instance.logEvent("xtm_resource_local_show", b);
    }

    /**
     * The search events up to logSearchWordClick test only for null. Empty type or word strings
     * are therefore sent as they are.
     */
    public final void logSearchClick(@Nullable String type) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }
        logEvent("xtm_search_click", b);
    }

    /**
     * sourceid uses the key without an underscore, unlike the source_id key written by
     * logTopicClick and logApply. Reports from the two groups therefore carry the id under
     * different names.
     */
    public final void logSearchResultClick(@Nullable String type, @Nullable String word, @Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }

        if (word != null) {
            b.putString("word", word);
        }

        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }

        logEvent("xtm_search_result_click", b);
    }

    /**
     * result is always written, 1 for true and 0 for false, even when type and word are both null.
     */
    public final void logSearchResultShow(@Nullable String type, @Nullable String word, boolean result) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }
        if (word != null) {
            b.putString("word", word);
        }
        b.putInt("result", result ? 1 : 0);
        logEvent("xtm_search_result_show", b);
    }

    /**
     * With both arguments null the event is still sent, carrying an empty Bundle.
     */
    public final void logSearchWordClick(@Nullable String type, @Nullable String word) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }

        if (word != null) {
            b.putString("word", word);
        }

        logEvent("xtm_search_word_click", b);
    }

    /**
     * Only religion is attached, and only when non-null, so an empty string is sent as is.
     */
    public final void logSetDetailReligion(@Nullable String religion) {
        Bundle b = new Bundle();
        if (religion != null) {
            b.putString("religion", religion);
        }
        logEvent("xtm_set_detail_religion", b);
    }

    /**
     * The boolean becomes result 1 or 0, so this event never lacks that key.
     */
    public final void logSetDetailUpdate(boolean result) {
        Bundle b = new Bundle();
        b.putInt("result", result ? 1 : 0);
        logEvent("xtm_set_detail_update", b);
    }

    /**
     * Both fields are optional and tested only for null. The integer goes under sourceid and the
     * string under category_id.
     */
    public final void logSourceUpdateShow(@Nullable Integer sourceid, @Nullable String categoryId) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }

        if (categoryId != null) {
            b.putString("category_id", categoryId);
        }

        logEvent("xtm_source_update_show", b);
    }

    /**
     * Both ids are optional integers. A null id leaves its key out rather than writing 0, and the
     * show variant below writes the same two keys.
     */
    public final void logThemeBannerClick(@Nullable Integer bannerid, @Nullable Integer topicid) {
        Bundle b = new Bundle();
        if (bannerid != null) {
            b.putInt("bannerid", bannerid);
        }

        if (topicid != null) {
            b.putInt("topicid", topicid);
        }

        logEvent("xtm_theme_banner_click", b);
    }

    public final void logThemeBannerShow(@Nullable Integer bannerid, @Nullable Integer topicid) {
        Bundle b = new Bundle();
        if (bannerid != null) {
            b.putInt("bannerid", bannerid);
        }
        if (topicid != null) {
            b.putInt("topicid", topicid);
        }
        logEvent("xtm_theme_banner_show", b);
    }

    /**
     * btn_name, topicid and sourceid are each optional. If all three are null, the event goes out
     * with an empty Bundle.
     */
    public final void logThemeOptionClick(@Nullable String btnName, @Nullable Integer topicid, @Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (btnName != null) {
            b.putString("btn_name", btnName);
        }
        if (topicid != null) {
            b.putInt("topicid", topicid);
        }

        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }

        logEvent("xtm_theme_option_click", b);
    }

    /**
     * The theme options category events from here on test strings only for null, so an empty type
     * is still sent.
     */
    public final void logThemeOptionsCategoryClick(@Nullable String type) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }
        logEvent("xtm_theme_options_category_click", b);
    }

    /**
     * sourceid is written before type. Bundle order carries no meaning, so only the keys matter to
     * the receiver.
     */
    public final void logThemeOptionsCategoryDetailClick(@Nullable Integer sourceid, @Nullable String type) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }

        if (type != null) {
            b.putString("type", type);
        }

        logEvent("xtm_theme_options_category_detail_click", b);
    }

    public final void logThemeOptionsCategoryDetailShow(@Nullable String type) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }
        logEvent("xtm_theme_options_category_detail_show", b);
    }

    /**
     * Passes null rather than building an empty Bundle; logEvent supplies the empty one.
     */
    public final void logThemeOptionsCategoryShow() {
        logEvent("xtm_theme_options_category_show", null);
    }

    /**
     * The three fields are independent. For example, logThemeOptionsLocalClick(9, null, "x") sends
     * sourceid 9 and name x with no from key.
     */
    public final void logThemeOptionsLocalClick(@Nullable Integer sourceid, @Nullable String from, @Nullable String name) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }

        if (from != null) {
            b.putString("from", from);
        }

        if (name != null) {
            b.putString("name", name);
        }

        logEvent("xtm_theme_options_local_click", b);
    }

    /**
     * num and from are optional; a num of 0 is sent because only null is checked.
     */
    public final void logThemeOptionsLocalShow(@Nullable Integer num, @Nullable String from) {
        Bundle b = new Bundle();
        if (num != null) {
            b.putInt("num", num);
        }
        if (from != null) {
            b.putString("from", from);
        }
        logEvent("xtm_theme_options_local_show", b);
    }

    /**
     * The rank total and rank weekly click events each carry at most a sourceid. Their show
     * counterparts carry nothing.
     */
    public final void logThemeOptionsRankTotalClick(@Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_theme_options_rank_total_click", b);
    }

    public final void logThemeOptionsRankTotalShow() {
        logEvent("xtm_theme_options_rank_total_show", null);
    }

    public final void logThemeOptionsRankWeeklyClick(@Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_theme_options_rank_weekly_click", b);
    }

    public final void logThemeOptionsRankWeeklyShow() {
        logEvent("xtm_theme_options_rank_weekly_show", null);
    }

    /**
     * Worked example: logTopicClick(12, "", "video") puts source_id 12 and type video. The empty
     * categoryId is dropped by the isEmpty test.
     */
    public final void logTopicClick(@Nullable Integer sourceId, @Nullable String categoryId, @Nullable String type) {
        Bundle b = new Bundle();
        if (sourceId != null) {
            b.putInt("source_id", sourceId);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        if (type != null && !type.isEmpty()) {
            b.putString("type", type);
        }

        logEvent("xtm_topic_click", b);
    }

    /**
     * topic_id is an integer key with an underscore, unlike topicid in the banner and option
     * events.
     */
    public final void logTopicShow(@Nullable Integer topicId, @Nullable String categoryId) {
        Bundle b = new Bundle();
        if (topicId != null) {
            b.putInt("topic_id", topicId);
        }
        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }
        logEvent("xtm_topic_show", b);
    }

    /**
     * The videoshow local pair sends btn for clicks and num for shows, each only when non-null.
     */
    public final void logVideoshowLocalClick(@Nullable String btn) {
        Bundle b = new Bundle();
        if (btn != null) {
            b.putString("btn", btn);
        }
        logEvent("xtm_videoshow_local_click", b);
    }

    public final void logVideoshowLocalShow(@Nullable Integer num) {
        Bundle b = new Bundle();
        if (num != null) {
            b.putInt("num", num);
        }
        logEvent("xtm_videoshow_local_show", b);
    }

    /**
     * Mirrors the theme banner pair with the same bannerid and topicid keys. Only the event name
     * differs.
     */
    public final void logWallpaperBannerClick(@Nullable Integer bannerid, @Nullable Integer topicid) {
        Bundle b = new Bundle();
        if (bannerid != null) {
            b.putInt("bannerid", bannerid);
        }
        if (topicid != null) {
            b.putInt("topicid", topicid);
        }
        logEvent("xtm_wallpaper_banner_click", b);
    }

    public final void logWallpaperBannerShow(@Nullable Integer bannerid, @Nullable Integer topicid) {
        Bundle b = new Bundle();
        if (bannerid != null) {
            b.putInt("bannerid", bannerid);
        }

        if (topicid != null) {
            b.putInt("topicid", topicid);
        }

        logEvent("xtm_wallpaper_banner_show", b);
    }

    /**
     * Unlike its siblings, btn_name is written without a null test. Bundle.putString accepts null,
     * so a null btnName still creates the btn_name key holding null.
     */
    public final void logWallpaperOptionClick(@Nullable String btnName, @Nullable Integer sourceid) {
        Bundle b = new Bundle();
        b.putString("btn_name", btnName);
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_wallpaper_option_click", b);
    }

    /**
     * The wallpaper options category events below follow the same null-only string checks as the
     * theme options ones.
     */
    public final void logWallpaperOptionsCategoryClick(@Nullable String type) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }
        logEvent("xtm_wallpaper_options_category_click", b);
    }

    /**
     * Besides the optional language, every call adds the current time and a version string, so
     * this event always carries at least two keys.
     */
    public final void logPrivacyPolicyClick(@Nullable String language) {
        Bundle bundle = new Bundle();
        // A constant literal, so every report carries the same version whatever the input.
        String version = "20240310V1.0";
        if (language != null) {
            bundle.putString("language", language);
        }
        // The timestamp is taken when the method runs, not when the click happened, so any delay
        // before this call shifts it.
        long currentTime = System.currentTimeMillis();
        // A new formatter per call means no SimpleDateFormat instance is shared between calls. It
        // uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // format receives the long millisecond count as a Number. The pattern yields a
        // 19-character text: four-digit year, two-digit month and day, then 24-hour hours, minutes
        // and seconds.
        String time = sdf.format(currentTime);
        bundle.putString("time", time);
        bundle.putString("version", version);
        logEvent("privacy_policy_click", bundle);
    }

    /**
     * sourceid and type are optional. An empty type is sent as an empty string.
     */
    public final void logWallpaperOptionsCategoryDetailClick(@Nullable Integer sourceid, @Nullable String type) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        if (type != null) {
            b.putString("type", type);
        }
        logEvent("xtm_wallpaper_options_category_detail_click", b);
    }

    public final void logWallpaperOptionsCategoryDetailShow(@Nullable String type) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("type", type);
        }
        logEvent("xtm_wallpaper_options_category_detail_show", b);
    }

    public final void logWallpaperOptionsCategoryShow() {
        logEvent("xtm_wallpaper_options_category_show", null);
    }

    /**
     * btn and sourceid are each added only when non-null.
     */
    public final void logWallpaperOptionsLocalClick(@Nullable String btn, @Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (btn != null) {
            b.putString("btn", btn);
        }
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_wallpaper_options_local_click", b);
    }

    /**
     * A num of 0 is still sent; only a null num is left out.
     */
    public final void logWallpaperOptionsLocalShow(@Nullable Integer num) {
        Bundle b = new Bundle();
        if (num != null) {
            b.putInt("num", num);
        }
        logEvent("xtm_wallpaper_options_local_show", b);
    }

    /**
     * The rank total and weekly wallpaper clicks carry only an optional sourceid. Their show
     * events send no parameters.
     */
    public final void logWallpaperOptionsRankTotalClick(@Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_wallpaper_options_rank_total_click", b);
    }

    public final void logWallpaperOptionsRankTotalShow() {
        logEvent("xtm_wallpaper_options_rank_total_show", null);
    }

    public final void logWallpaperOptionsRankWeeklyClick(@Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_wallpaper_options_rank_weekly_click", b);
    }

    public final void logWallpaperOptionsRankWeeklyShow() {
        logEvent("xtm_wallpaper_options_rank_weekly_show", null);
    }

    /**
     * Seven optional fields. Integers are dropped only when null, strings when null or empty. For
     * instance, logApply(7, "3", "", null, 2, "fail", 5) yields source_id 7, category_id 3,
     * version 2, result fail and error_code 5, with no type or category keys.
     */
    public final void logApply(@Nullable Integer sourceId, @Nullable String categoryId, @Nullable String type, @Nullable String category, @Nullable Integer version, @Nullable String result, @Nullable Integer errorCode) {
        Bundle b = new Bundle();
        if (sourceId != null) {
            b.putInt("source_id", sourceId);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        if (type != null && !type.isEmpty()) {
            b.putString("type", type);
        }

        if (category != null && !category.isEmpty()) {
            b.putString("category", category);
        }

        if (version != null) {
            b.putInt("version", version);
        }

        if (result != null && !result.isEmpty()) {
            b.putString("result", result);
        }

        if (errorCode != null) {
            b.putInt("error_code", errorCode);
        }

        logEvent("xtm_apply", b);
    }

    /**
     * An empty btn is dropped here, unlike logDiyLocalClick, which sends it.
     */
    public final void logBtmClick(@Nullable String btn) {
        Bundle b = new Bundle();
        if (btn != null && !btn.isEmpty()) {
            b.putString("btn", btn);
        }
        logEvent("xtm_btm_click", b);
    }

    /**
     * favResult is passed through as an integer fav_result, not mapped from a boolean, so whatever
     * value the caller gives is sent unchanged.
     */
    public final void logDetailClick(@Nullable String btn, @Nullable Integer favResult, @Nullable String categoryId, @Nullable Integer sourceId, @Nullable String labelName, @Nullable String type) {
        Bundle b = new Bundle();
        if (btn != null && !btn.isEmpty()) {
            b.putString("btn", btn);
        }

        if (favResult != null) {
            b.putInt("fav_result", favResult);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        if (sourceId != null) {
            b.putInt("source_id", sourceId);
        }

        if (labelName != null && !labelName.isEmpty()) {
            b.putString("label_name", labelName);
        }

        if (type != null && !type.isEmpty()) {
            b.putString("type", type);
        }

        logEvent("xtm_detail_click", b);
    }

    /**
     * Same null-or-empty rules as logApply. btn_type is the last optional string and follows the
     * same test.
     */
    public final void logDetailDownloadResult(@Nullable Integer sourceId, @Nullable String categoryId, @Nullable String type, @Nullable String result, @Nullable Integer errorCode, @Nullable String btnType) {
        Bundle b = new Bundle();
        if (sourceId != null) {
            b.putInt("source_id", sourceId);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        if (type != null && !type.isEmpty()) {
            b.putString("type", type);
        }

        if (result != null && !result.isEmpty()) {
            b.putString("result", result);
        }

        if (errorCode != null) {
            b.putInt("error_code", errorCode);
        }

        if (btnType != null && !btnType.isEmpty()) {
            b.putString("btn_type", btnType);
        }

        logEvent("xtm_detail_download_result", b);
    }

    /**
     * Five optional fields; only sourceId is numeric. Each string must be non-empty to be
     * attached.
     */
    public final void logDetailShow(@Nullable Integer sourceId, @Nullable String status, @Nullable String categoryId, @Nullable String type, @Nullable String label) {
        Bundle b = new Bundle();
        if (sourceId != null) {
            b.putInt("source_id", sourceId);
        }

        if (status != null && !status.isEmpty()) {
            b.putString("status", status);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        if (type != null && !type.isEmpty()) {
            b.putString("type", type);
        }

        if (label != null && !label.isEmpty()) {
            b.putString("label", label);
        }

        logEvent("xtm_detail_show", b);
    }

    /**
     * The DIY icon, lockscreen and wallpaper click events share one shape: an optional btn string
     * and an optional sourceid integer.
     */
    public final void logDiscoveryDiyIconClick(@Nullable String btn, @Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (btn != null) {
            b.putString("btn", btn);
        }
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_discovery_diy_icon_click", b);
    }

    /**
     * Show and gallery-save events in this group send no parameters; logEvent fills in the empty
     * Bundle.
     */
    public final void logDiscoveryDiyIconShow() {
        logEvent("xtm_discovery_diy_icon_show", null);
    }

    /**
     * Same keys as the icon click. Only the event name tells the two apart.
     */
    public final void logDiscoveryDiyLockscreenClick(@Nullable String btn, @Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (btn != null) {
            b.putString("btn", btn);
        }
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_discovery_diy_lockscreen_click", b);
    }

    public final void logDiscoveryDiyLockscreenGallerySave() {
        logEvent("xtm_discovery_diy_lockscreen_gallery_save", null);
    }

    public final void logDiscoveryDiyLockscreenShow() {
        logEvent("xtm_discovery_diy_lockscreen_show", null);
    }

    public final void logDiscoveryDiyWallpaperClick(@Nullable String btn, @Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (btn != null) {
            b.putString("btn", btn);
        }
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_discovery_diy_wallpaper_click", b);
    }

    public final void logDiscoveryDiyWallpaperGallerySave() {
        logEvent("xtm_discovery_diy_wallpaper_gallery_save", null);
    }

    public final void logDiscoveryDiyWallpaperShow() {
        logEvent("xtm_discovery_diy_wallpaper_show", null);
    }

    /**
     * The discovery video click carries only an optional sourceid.
     */
    public final void logDiscoveryVideoClick(@Nullable Integer sourceid) {
        Bundle b = new Bundle();
        if (sourceid != null) {
            b.putInt("sourceid", sourceid);
        }
        logEvent("xtm_discovery_video_click", b);
    }

    public final void logDiscoveryVideoShow() {
        logEvent("xtm_discovery_video_show", null);
    }

    /**
     * The event name is sent exactly as written, including its uppercase DIY, so changing the case
     * would report a different event.
     */
    public final void logDiyLocalClick(@Nullable String btn) {
        Bundle b = new Bundle();
        if (btn != null) {
            b.putString("btn", btn);
        }
        logEvent("xtm_DIY_local_click", b);
    }

    /**
     * num is optional; 0 is still sent.
     */
    public final void logDiyLocalShow(@Nullable Integer num) {
        Bundle b = new Bundle();
        if (num != null) {
            b.putInt("num", num);
        }
        logEvent("xtm_DIY_local_show", b);
    }

    /**
     * Only btn is attached, and only when non-null.
     */
    public final void logMineDetailClick(@Nullable String btn) {
        Bundle b = new Bundle();
        if (btn != null) {
            b.putString("btn", btn);
        }
        logEvent("xtm_mine_detial_click", b);
    }

    public final void logMineShow() {
        logEvent("xtm_mine_show", null);
    }

    /**
     * Same seven fields and the same null-or-empty rules as logApply. Only the event name differs,
     * so keep the two in step if the parameter rules change.
     */
    public final void logPaperApply(@Nullable Integer sourceId, @Nullable String categoryId, @Nullable String type, @Nullable String category, @Nullable Integer version, @Nullable String result, @Nullable Integer errorCode) {
        Bundle b = new Bundle();
        if (sourceId != null) {
            b.putInt("source_id", sourceId);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        if (type != null && !type.isEmpty()) {
            b.putString("type", type);
        }

        if (category != null && !category.isEmpty()) {
            b.putString("category", category);
        }

        if (version != null) {
            b.putInt("version", version);
        }

        if (result != null && !result.isEmpty()) {
            b.putString("result", result);
        }

        if (errorCode != null) {
            b.putInt("error_code", errorCode);
        }

        logEvent("xtm_paper_apply", b);
    }

    /**
     * Static like logResourceLocalShow. sourceId is a String here and stored with putString, so
     * source_id arrives as text, while logTopicClick and logApply store it as an integer.
     */
    public static void logResourceLocalClick(@Nullable String sourceId, @Nullable String categoryId, @Nullable String btn) {
        Bundle b = new Bundle();
        if (sourceId != null) {
            b.putString("source_id", sourceId);
        }

        if (categoryId != null) {
            b.putString("category_id", categoryId);
        }

        if (btn != null) {
            b.putString("btn", btn);
        }

        instance.logEvent("xtm_resource_local_click", b);
    }

    /**
     * Sends no parameters, like the other show-only and click-only events without arguments.
     */
    public final void logSetDetailFeedbackClick() {
        logEvent("xtm_set_detail_feedback_click", null);
    }

    /**
     * Sends no parameters.
     */
    public final void logWallpaperShow() {
        logEvent("xtm_wallpaper_show", null);
    }

    /**
     * Carries the card's id and context plus optional topic_id and source_id. Unlike the card show
     * event, no login_status is added.
     */
    public final void logWeeklyCardClick(@Nullable Integer cardId, @Nullable String sourceType, @Nullable String categoryId, @Nullable Integer topicId, @Nullable Integer sourceId) {
        Bundle b = new Bundle();
        if (cardId != null) {
            b.putInt("card_id", cardId);
        }

        if (sourceType != null && !sourceType.isEmpty()) {
            b.putString("source_type", sourceType);
        }

        if (categoryId != null && !categoryId.isEmpty()) {
            b.putString("category_id", categoryId);
        }

        if (topicId != null) {
            b.putInt("topic_id", topicId);
        }

        if (sourceId != null) {
            b.putInt("source_id", sourceId);
        }

        logEvent("xtm_weekly_card_click", b);
    }

    // Resolves the login status first, then reports the weekly card show event.
    public final void logWeeklyCardShowDeferred(@Nullable Integer cardId, @Nullable String sourceType, @Nullable String categoryId) {
        // The event is sent only if and when checkLoginStatus invokes the callback, and the timing
        // is up to AccountManager. The lambda captures the three arguments, so the values given at
        // call time are the ones reported.
        AccountManager.getInstance().checkLoginStatus(isLoggedIn -> logWeeklyCardShow(cardId, sourceType, categoryId, isLoggedIn));
    }

    // Resolves the login status first, then reports the weekly show event.
    public final void logWeeklyShowDeferred() {
        // As with the card variant, nothing is reported until the callback runs. The callback's
        // boolean becomes login_status 1 or 0.
        AccountManager.getInstance().checkLoginStatus(isLoggedIn -> logWeeklyShow(isLoggedIn));
    }
}
