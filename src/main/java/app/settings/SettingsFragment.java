/*
 * Builds the settings screen as a vertical RecyclerView of five entries: a theme-update switch,
 * three rows that open UserAgreeMentActivity with a title and a web address, and a version row.
 * The update flag and a stored religion index are read from the xTheme_pref preferences when the
 * view is created. The switch writes its flag back at once, and onDestroy reports the final flag
 * and the matching religion name to AnalyticsReporter. Seven quick taps on the version row turn on
 * debug panel mode and close the activity.
 */
package app.settings;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.dialog.AppDialog;
import app.recycler2.PreferenceUtils;
import app.recycler2.ToastUtils;
import app.resources.ArrayRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.theme.list.OnActionListener;
import app.theme.list.OnToggleListener;
import app.theme.list.SettingItem;
import app.theme.list.SettingsAdapter;
import app.util.AppFlags;
import app.util.AppEnvironment;

import com.transsion.theme.local.view.UserAgreeMentActivity;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {
    private AppDialog dialog;
    private RecyclerView recyclerView;
    private SettingsAdapter settingsAdapter;
    private int themeIndex;

    /**
     * Mirrors the stored update preference; initSettingItems and the switch set it, and onDestroy
     * reports it.
     */
    private boolean acceptThemeUpdate = false;

    /**
     * Run length of quick taps on the version row and the time of the last counted tap; only
     * handleDebugClick uses them.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;



    /**
     * Counts taps that come less than 500 ms apart; a longer gap restarts the count at 1. For
     * example, seven quick taps give counts 1 to 7. Taps three to six show how many remain (4, 3,
     * 2, 1) unless debug mode is already on, and the seventh switches it on.
     */
    private void handleDebugClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) { // 连续点击时间阈值
            clickCount++;
            if (clickCount >= 3 && clickCount < 7) {
                // When debug mode is already on, this returns before lastClickTime is updated, so
                // the next tap is timed from the previously recorded tap.
                if (AppEnvironment.isDebugPanelMode()){
                    ToastUtils.showToastMessage("已打开调试面板");
                    return;
                }else {
                    ToastUtils.showToastMessage("再点击 " + (7 - clickCount) + " 次打开调试面板");
                }
            } else if (clickCount >= 7) {
                AppEnvironment.setDebugPanelMode(true);
                ToastUtils.showToastMessage("已打开调试面板");
                // Resetting the count means a fresh series of seven quick taps is needed;
                // finishing the activity leaves the settings screen.
                clickCount = 0;
                getActivity().finish();
            }
        } else {
            // The very first tap also lands here, because lastClickTime starts at 0.
            clickCount = 1;
        }
        lastClickTime = currentTime;
    }

    private void initSettingItems() {
        LinearLayoutManager layoutManagerLinear = new LinearLayoutManager(getActivity());
        layoutManagerLinear.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManagerLinear);

        // A missing update preference counts as accepted (true); a missing religion_id defaults to
        // 0.
        boolean acceptUpdate = (Boolean) PreferenceUtils.getPreference(getActivity(), "xTheme_pref", "isAcceptThemeUpdate", Boolean.valueOf(true));

        // the stored religion id is kept as the index that onDestroy reports
        themeIndex = ((Integer) PreferenceUtils.getPreference(getActivity(), "xTheme_pref", "religion_id", 0)).intValue();

        acceptThemeUpdate = acceptUpdate;

        ArrayList<SettingItem> list = new ArrayList<>();
        SettingItem updateItem = new SettingItem();
        updateItem.setType(1);
        updateItem.setTitle(getResources().getString(StringRes.themeUpdateTitle));
        updateItem.setChecked(acceptThemeUpdate);
        updateItem.setOnToggleListener(new OnToggleListener() {
            @Override
            public void onToggle(boolean checked) {
                // Updates the field as well as the preference, so onDestroy reports the last state
                // the user chose.
                acceptThemeUpdate = checked;
                PreferenceUtils.putPreference(getActivity(), "xTheme_pref", "isAcceptThemeUpdate", Boolean.valueOf(acceptThemeUpdate));
            }
        });
        list.add(updateItem);

        SettingItem feedbackItem = new SettingItem();
        feedbackItem.setType(2);
        feedbackItem.setTitle(getResources().getString(StringRes.feedbackTitle));
        feedbackItem.setOnActionListener(new OnActionListener() {
            @Override
            public void onAction() {
                AnalyticsReporter.instance.logSetDetailFeedbackClick();
                Intent intent = new Intent(getActivity(), UserAgreeMentActivity.class);
                intent.putExtra("title", getResources().getString(StringRes.feedbackTitle));
                intent.putExtra("webUrl", String.format("https://survey.example/share/base/form/FORM_ID", getResources().getConfiguration().locale.getLanguage()));
                startActivity(new Intent(intent));
            }
        });
        list.add(feedbackItem);

        SettingItem agreementType1Item = new SettingItem();
        agreementType1Item.setType(2);
        agreementType1Item.setTitle(getResources().getString(StringRes.agreementType1Title));
        agreementType1Item.setOnActionListener(new OnActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(getActivity(), UserAgreeMentActivity.class);
                intent.putExtra("title", getResources().getString(StringRes.agreementType1Title));
                // The address comes from a format string in AppFlags, filled with the language
                // code of the current locale.
                intent.putExtra("webUrl", String.format(AppFlags.agreementUrlType1, getResources().getConfiguration().locale.getLanguage()));
                startActivity(new Intent(intent));
            }
        });
        list.add(agreementType1Item);

        SettingItem agreementType2Item = new SettingItem();
        agreementType2Item.setType(2);
        agreementType2Item.setTitle(getResources().getString(StringRes.agreementType2Title));
        agreementType2Item.setOnActionListener(new OnActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(getActivity(), UserAgreeMentActivity.class);
                intent.putExtra("title", getResources().getString(StringRes.agreementType2Title));
                intent.putExtra("webUrl", String.format(AppFlags.agreementUrlType2, getResources().getConfiguration().locale.getLanguage()));
                startActivity(new Intent(intent));
            }
        });
        list.add(agreementType2Item);

        SettingItem versionItem = new SettingItem();
        versionItem.setType(4);
        versionItem.setTitle(getResources().getString(StringRes.versionTitle) + " 15.1.2.034");
        // Each tap on the version row feeds the debug tap counter.
        versionItem.setOnActionListener(() -> handleDebugClick());
        list.add(versionItem);


        settingsAdapter = new SettingsAdapter(getActivity(), list);
        recyclerView.setAdapter(settingsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutRes.fragmentSettings, viewGroup, false);
        recyclerView = (RecyclerView) view.findViewById(IdRes.recyclerView);
        // recyclerView must be looked up before this call, because initSettingItems sets its
        // layout manager and adapter.
        initSettingItems();
        return view;
    }

    @Override
    public void onDestroy() {
        /**
         * 在销毁时收集本次用户设置
         */
        AnalyticsReporter.instance.logSetDetailUpdate(acceptThemeUpdate);
        String[] stringArray = getResources().getStringArray(ArrayRes.religionNames);
        // Reports a religion name only when the stored index is smaller than the array length; an
        // index at or past the end is skipped.
        if (stringArray.length > themeIndex) {
            AnalyticsReporter.instance.logSetDetailReligion(stringArray[themeIndex]);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Acts only when a dialog is set and still showing, so it is not left on screen after the
        // view is gone.
        Dialog currentDialog = dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
