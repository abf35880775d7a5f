/*
 * Network operations for the theme screens: config, wallpaper pages, download records, praise data
 * and weekly details. Results come back through HttpCallBack or PraiseHttpCallBack, and cancel
 * methods plus onDestroy handle teardown.
 */
package com.transsion.theme.net;

public interface ThemeNetControl {

    void cancelRequest(int reqType);

    void getThemeConfigData();

    void getWallpapers(int start, int order, String cursor, String count, String type, HttpCallBack callback);

    void recordDownload(int tid);

    void reqPraiseRecord(int tid, int langType, int downStatus, PraiseHttpCallBack callBack);

    void reqUserPraiseHistory(HttpCallBack callback);

    void reqWeeklyDetails(int isOnlineRes, int tid, HttpCallBack callback);

    void cancelUserPraiseHistory();

    void onDestroy();
}
