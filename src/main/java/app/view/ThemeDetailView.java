package app.view;

import java.util.ArrayList;

import app.apps.ThemeInfo;

/**
 * What a theme detail presenter tells its screen: the detail, download progress and results,
 * praise, the purchase steps and the similar themes.
 */
public interface ThemeDetailView {

    void showThemeDetail(ThemeInfo item);

    void onThemeDetailError(int code);

    /**
     * Progress 0 to 100 and the download state (2 downloading, 3 paused).
     */
    void updateProgress(int progress, int state);

    /**
     * 1 when a part was downloaded, -1 otherwise.
     */
    void onDownloadError(int code);

    void onDownloadDone(boolean trial, String path);

    /**
     * 0 downloaded, 1 part downloaded, 2 not downloaded, 3 in use.
     */
    void updateThemeState(int state);

    /**
     * 4 the file is unreadable, 5 the file is missing.
     */
    void onApplyFailed(int code);

    void onPraiseResult(String json, int code);

    void onPraiseRecordResult(String json, int code);

    /**
     * The purchase state: 0 bought, 2 pending, -2 request failed, others not bought.
     */
    void onPayResult(int state);

    void onPayResultChecked(int state);

    void onOrderCreated(String orderNo);

    void onOrderSubmitted();

    /**
     * The server time, which trial expiry is measured against.
     */
    void showCoinBalance(long time);

    /**
     * The user's trial history JSON, or "" when it could not be had.
     */
    void showAccountInfo(String json);

    void onListLoaded(ArrayList list);

    void onListAppended(ArrayList list);
}
