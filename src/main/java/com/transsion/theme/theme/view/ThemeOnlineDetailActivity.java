package com.transsion.theme.theme.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdRes;
import app.theme.online.OnlineThemeDownloader;
import app.theme.online.ThemeSharePresenter;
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

    /**
     * Shares the preview image shown first in the preview list.
     */
    @Override
    protected void onShare(String content) {
        RecyclerView previews = findViewById(IdRes.detailList);
        View shown = previews.getChildCount() > 0 ? previews.getChildAt(0).findViewById(IdRes.previewImage) : null;
        if (shown != null && ((ImageView) shown).getDrawable() instanceof BitmapDrawable) {
            new ThemeSharePresenter(this).shareImage(((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap(), null, false);
        }
    }
}
