/*
 * Shows the wallpaper category list: a title bar with a back icon over one WallpaperSortFragment
 * in the fragment container. It reuses the same layout as the ranking screen. A RESULT_OK for
 * request code 1012 from a screen opened here is handed back to this activity's caller, and then
 * this screen closes too.
 */
package com.transsion.theme.wallpaper.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.recycler2.BaseThemeFragmentActivity;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.wallpaper.ui.WallpaperSortFragment;

public class WallpaperSortActivity extends BaseThemeFragmentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is left to the superclass call above, and this activity
        // stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1012) {
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.layoutWallpaperList);
        applyEdgeToEdge(true);
        bindIconAndText(DrawableIds.backIcon, StringRes.wallpaperSortTitle);
        iconView.setOnClickListener(backClickListener);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // 检查并显示已存在的 Fragment
        Fragment topFragment = getSupportFragmentManager().findFragmentById(IdRes.fragmentContainer);
        // When the activity is recreated, the restored fragment is found here and reused rather
        // than added a second time.
        if (topFragment == null) {
            topFragment = new WallpaperSortFragment();
            transaction.add(IdRes.fragmentContainer, topFragment);
        }

        // 显示最上层的 Fragment
        transaction.show(topFragment);
        transaction.commit();
    }
}
