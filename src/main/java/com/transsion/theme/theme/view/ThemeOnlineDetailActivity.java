package com.transsion.theme.theme.view;

import app.theme.online.OnlineThemeDownloader;
import app.theme.ui.ThemeDetailActivity;

/**
 * Detail of one online theme (extras resourceId and isPaid, or a themeId link): its detail in
 * the new format, similar themes, download and apply, and the purchase of a paid theme.
 */
public class ThemeOnlineDetailActivity extends ThemeDetailActivity {

    @Override
    protected void setupPresenter() {
        setUseNewFormat(true);
        setPresenter(new OnlineThemeDownloader(this, this));
    }

    @Override
    protected void setupLayout() {
        bindDownloadListeners();
    }
}
