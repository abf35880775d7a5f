package com.transsion.theme.theme.view;

import app.theme.online.OnlineThemeDownloadPresenter;
import app.theme.ui.ThemeDetailActivity;

/**
 * Detail of one online DIY theme (extra resourceId): its previews, download into the DIY folder
 * and apply.
 */
public class DiyThemeOnlineDetails extends ThemeDetailActivity {

    @Override
    protected void setupPresenter() {
        setPresenter(new OnlineThemeDownloadPresenter(this, this));
    }

    @Override
    protected void setupLayout() {
        bindDownloadListeners();
    }
}
