/*
 * Hosts SettingsFragment below a title bar with a back arrow. onCreate sets the layout and applies
 * the cutout insets, then initFragment binds the header and adds the fragment to the setting
 * container.
 */
package com.transsion.theme.local.view;

import android.app.FragmentTransaction;
import android.os.Bundle;

import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.recycler2.BaseThemeActivity;
import app.settings.SettingsFragment;
import app.util.ThemeUtilities;

public class SettingActivity extends BaseThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_setting);
        ThemeUtilities.applyCutoutInsets(this);
        initFragment();
    }

    /**
     * The empty body never calls super, so nothing is written to the saved-state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {}

    private void initFragment() {
        bindIconAndText(DrawableIds.ic_back, StringRes.setting_title);
        iconView.setOnClickListener(backClickListener);
        adjustTopPadding();

        FragmentTransaction tx = getFragmentManager().beginTransaction();
        SettingsFragment fragment = new SettingsFragment();
        tx.add(IdRes.setting_container, fragment);
        tx.commit();
    }
}
