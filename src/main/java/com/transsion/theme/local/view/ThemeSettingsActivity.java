/*
 * Hosts the theme list screens as tagged fragments in one container. It switches between a
 * "normal_theme" tab and an "icon_pack" tab by hiding the previous fragment and then showing, or
 * adding, the requested one. The current tab name is kept in tabName, saved in onSaveInstanceState
 * and read back in onCreate. The tab bar is hidden, so the normal-theme tab shows unless a saved
 * tab is restored. Intent extras decide whether a list-view analytics event is sent, and supply
 * the "from" argument for NormalThemeFragment. Permission and activity results are passed on to
 * the hosted fragments, and back presses go to NormalThemeFragment first.
 */
package com.transsion.theme.local.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.List;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeFragmentActivity;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.settings.ItemListFragment;
import app.settings.NormalThemeFragment;

public class ThemeSettingsActivity extends BaseThemeFragmentActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private String tabName;
    private RadioGroup tabGroup;
    /**
     * When the "internal_jump" extra is true, onCreate skips the analytics report.
     */
    private boolean internalJump;
    /**
     * The "from" extra, 0 by default, passed to each NormalThemeFragment that createFragment
     * builds.
     */
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_theme_settings);
        applyEdgeToEdge(Boolean.TRUE);

        readIntentExtras();
        tabGroup = (RadioGroup) findViewById(IdRes.theme_tab_group);
        String selectedTabName = "";
        // After recreation the saved tab is reopened, and it is also the tab reported to
        // analytics.
        if (savedInstanceState != null) {
            selectedTabName = savedInstanceState.getString("TabName");
        }

        if (!TextUtils.isEmpty(selectedTabName)) {
            switchTab(selectedTabName);
        } else {
            switchTab("normal_theme");
        }

        // tabs are hidden
        tabGroup.setVisibility(View.GONE);

        if (!internalJump) {

            if (!TextUtils.isEmpty(selectedTabName)) {
                reportTabView(selectedTabName);
            } else {
                reportTabView("normal_theme");
            }

        }

    }


    private void readIntentExtras() {
        internalJump = getIntent().getBooleanExtra("internal_jump", false);
        fromSource = getIntent().getIntExtra("from", 0);
    }

    /**
     * Only refreshes the extras; the new "from" value reaches only fragments that createFragment
     * builds afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readIntentExtras();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to every non-null hosted fragment.
        List fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            Iterator iterator = fragments.iterator();
            while (iterator.hasNext()) {
                Fragment fragment = (Fragment) iterator.next();
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Maps a tab name to a new fragment; names other than the two known tabs return null.
     */
    private Fragment createFragment(String tab) {
        if ("normal_theme".equals(tab)) {
            NormalThemeFragment normalThemeFragment = new NormalThemeFragment();
            Bundle bundle = new Bundle();

            bundle.putInt("from", fromSource);
            normalThemeFragment.setArguments(bundle);

            return normalThemeFragment;
        } else if ("icon_pack".equals(tab)) {
            return new ItemListFragment();
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only NormalThemeFragment instances receive activity results.
        List fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            Iterator iterator = fragments.iterator();
            while (iterator.hasNext()) {
                Fragment fragment = (Fragment) iterator.next();
                if (fragment instanceof NormalThemeFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Gets the fragment manager on first use and reuses a fragment already tagged with this name.
     * Otherwise it creates one and adds it under that tag. For example, with "normal_theme"
     * showing, switching to "icon_pack" adds the icon-pack fragment, hides the normal one and
     * shows the new one. commitAllowingStateLoss lets the switch commit even after the state has
     * been saved.
     */
    private void switchTab(String tab) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(tab);
        if (fragment == null) {
            fragment = createFragment(tab);
            transaction.add(IdRes.theme_fragment_container, fragment, tab);
        }

        if (fragmentManager.getFragments() != null &&
                fragmentManager.getFragments().size() != 0 &&
                !TextUtils.isEmpty(tabName)) {
            Fragment oldFragment = fragmentManager.findFragmentByTag(tabName);
            // The old fragment is hidden only when it differs from the target, so switching to the
            // same tab just shows it again.
            if (oldFragment != null && oldFragment != fragment) {
                transaction.hide(oldFragment);
            }
        }
        tabName = tab;
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {

        // tabName is always set by the switchTab call in onCreate before any back press.
        if (tabName.equals("normal_theme")) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabName);
            if (fragment != null && fragment instanceof NormalThemeFragment) {
                ((NormalThemeFragment)fragment).onBackClicked();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String tabName;
        if (id == IdRes.tab_normal_theme) {
            tabName = "normal_theme";
        } else if (id == IdRes.tab_icon_pack) {
            tabName = "icon_pack";
        } else {
            return;
        }
        switchTab(tabName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written so onCreate can reopen the same tab after recreation.
        outState.putString("TabName", tabName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a new fragment through createFragment, reads its theme or item count from it, and
     * logs a list-view event. The event has type "1", entry type "0" and the count, all sent as
     * strings. The fragment is never added to the manager.
     */
    public void reportTabView(String tabName) {

        Fragment fragment = createFragment(tabName);

        int num = 0;

        if (fragment instanceof NormalThemeFragment) {
            num = ((NormalThemeFragment) fragment).getThemeCount();

        } else if (fragment instanceof ItemListFragment) {
            num = ((ItemListFragment)fragment).getItemCount();
        }

        Bundle bundle = new Bundle();
        bundle.putString("pg_type", "1");
        bundle.putString("num", String.valueOf(num));
        bundle.putString("entr_type", "0");

        AnalyticsReporter.logEvent("launcher_thm_list_ex", bundle);
    }
}
