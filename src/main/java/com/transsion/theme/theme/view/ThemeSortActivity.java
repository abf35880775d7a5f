package com.transsion.theme.theme.view;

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
import app.theme.ui.ThemeListFragment;

/**
 * Hosts ThemeListFragment under a title bar, opened from the theme tab's header.
 */
public class ThemeSortActivity extends BaseThemeFragmentActivity {

    /**
     * A RESULT_OK answer to request 1012 is passed up to this screen's caller, and this screen
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1012) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.layoutWallpaperList);
        applyEdgeToEdge(true);
        bindIconAndText(DrawableIds.backIcon, StringRes.themeSortTitle);
        iconView.setOnClickListener(backClickListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A recreated activity finds its fragment again in the container.
        Fragment topFragment = getSupportFragmentManager().findFragmentById(IdRes.fragmentContainer);
        if (topFragment == null) {
            topFragment = new ThemeListFragment();
            transaction.add(IdRes.fragmentContainer, topFragment);
        }
        transaction.show(topFragment);
        transaction.commit();
    }
}
