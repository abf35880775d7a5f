/*
 * A search screen that swaps three fragments inside one container. They are a history list while
 * the input is empty, a hint fragment while text is typed, and a result fragment after a search
 * runs. A text watcher drives the swaps, the clear button's visibility and the action button's
 * label, which switches between search and cancel. The action button either runs a search or
 * closes the screen. Hot words come from saved state or a cached preference before a presenter
 * load is requested, and are handed to the history fragment. The visible fragment's tag and the
 * hot words are saved so both survive recreation.
 */
package com.transsion.theme.search.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import search.HotWordsContract;
import search.HotWordsPresenter;
import search.HotWordsView;

import search.result.LayoutFragment;
import search.result.SearchHistoryFragment;
import search.result.SearchResultFragment;

import app.json.JsonAnalysis;

import java.util.ArrayList;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.recycler2.BaseActivity;
import app.recycler2.PreferenceUtils;

public class SearchActivity extends BaseActivity implements HotWordsView {
    private SearchHistoryFragment historyFragment;
    private SearchResultFragment resultFragment;
    private LayoutFragment hintFragment;
    private FragmentManager fragmentManager;
    private HotWordsContract searchPresenter;
    /**
     * Raw list, but it is saved with putStringArrayList, so it is expected to hold strings.
     */
    private ArrayList hotWords;

    /**
     * Passed to the result search and to the history fragment; defaults to "theme" and can be
     * changed by the type popup.
     */
    private String resType = "theme";
    /**
     * Tag of the visible fragment, "history", "result" or "hint"; saved so currentFragment can be
     * picked again after recreation.
     */
    private String tabName;
    /**
     * Always the fragment last shown through switchFragment or chosen in initFragments; the
     * watcher and search button compare its type to avoid re-switching.
     */
    private Fragment currentFragment;
    private PopupWindow popupWindow;

    private ImageView clearButton;
    private TextView searchButton;
    private EditText searchInput;
    private Button toggleButton;

    private TextView ugcTab;
    private TextView themeTab;
    private String query;
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search);
        // getStringExtra returns null when the extra is absent; isEmpty treats null and "" alike,
        // so both fall back to "theme".
        resType = getIntent().getStringExtra("resType");
        if (TextUtils.isEmpty(resType)) {
            resType = "theme";
        }
        fragmentManager = getFragmentManager();
        // Views come first because the listeners need them, and fragments must exist before
        // onHotWordsLoaded, which writes to historyFragment.
        initViews();
        initFragments(savedInstanceState);
        bindListeners();
        searchPresenter = new HotWordsPresenter(this, this);
        if (savedInstanceState != null) {
            hotWords = savedInstanceState.getStringArrayList("HotWords");
        }
        // Saved hot words are shown as they are, and no network load is made.
        if (hotWords != null && !hotWords.isEmpty()) {
            onHotWordsLoaded(hotWords);
        } else {
            // Otherwise the cached JSON is shown at once, then a fresh load is requested.
            // Wallpaper uses the "wphotwords" key and every other type uses "hotwords".
            String preference = (String) PreferenceUtils.getPreference(this, "xTheme_pref",
                "wallpaper".equals(resType) ? "wphotwords" : "hotwords", "");
            if (!TextUtils.isEmpty(preference)) {
                onHotWordsLoaded(JsonAnalysis.parseKeywords(preference));
            }
            // Any type other than wallpaper, including "ugc", loads theme hot words.
            if ("wallpaper".equals(resType)) {
                searchPresenter.loadHotWords("wallpaper");
            } else {
                searchPresenter.loadHotWords("theme");
            }
        }
        ThemeUtilities.applyStatusAndNavBarColorDefault(this);
    }

    private void bindListeners() {
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTabPopup(v);
            }
        });
        textWatcher = new SearchTextWatcher();
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP counts, so one Enter press searches once. Returning false leaves
                // the key to the EditText as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    searchButton.performClick();
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is trimmed, so surrounding spaces never reach history or the search.
                query = searchInput.getText().toString().trim();
                String searchBtnText = ((TextView) v).getText().toString();
                hideKeyboard(v.getWindowToken());
                // The button reads cancel whenever the trimmed input is empty, so tapping it then
                // closes the screen instead of searching.
                if (!getResources().getString(StringRes.search).equals(searchBtnText)) {
                    finish();
                    return;
                }
                if (!(currentFragment instanceof SearchResultFragment)) {
                    switchFragment(currentFragment, resultFragment, "result");
                }
                // The query is recorded in history before the result fragment starts searching
                // with the current resType.
                historyFragment.recordSearch(query);
                resultFragment.startSearch(query, resType);
            }
        });
    }

    /**
     * Shows next if it is already added, otherwise adds it under tag, then hides current. The
     * commit runs at once, so isAdded is accurate on the next call, and tabName and
     * currentFragment change together.
     */
    private void switchFragment(Fragment current, Fragment next, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (next.isAdded()) {
            ft.show(next);
        } else {
            ft.add(IdRes.search_container, next, tag);
        }
        ft.hide(current).commitNowAllowingStateLoss();
        tabName = tag;
        currentFragment = next;
    }
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    private void hideKeyboard(IBinder iBinder) {
        if (iBinder != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService("input_method");
            try {
                // HIDE_NOT_ALWAYS, so a keyboard opened explicitly by the user is not
                // forced closed.
                inputMethodManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the visible fragment and the buttons in step with the trimmed input text.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed length, so input of only spaces, such as "   ", gives 0 and is handled like
            // empty input: the history list shows and the button reads cancel.
            int length = searchInput.getText().toString().trim().length();
            if (length > 0) {
                // Any nonempty edit, including one made after a search, moves away from results to
                // the hint fragment.
                if (!(currentFragment instanceof LayoutFragment)) {
                    switchFragment(currentFragment, hintFragment, "hint");
                }
                if (clearButton.getVisibility() != View.VISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                setSearchButtonText(getResources().getString(StringRes.search));
            } else {
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                setSearchButtonText(getResources().getString(android.R.string.cancel));
                if (!(currentFragment instanceof SearchHistoryFragment)) {
                    switchFragment(currentFragment, historyFragment, "history");
                }
            }
        }

    }

    private void initViews() {
        // The type toggle and, where present, its divider start hidden; the type popup is only
        // reachable through the toggle.
        toggleButton = (Button) findViewById(IdRes.search_type_button);
        toggleButton.setVisibility(View.GONE);
        View typeDivider = findViewById(IdRes.search_type_divider);
        if (typeDivider != null) {
            typeDivider.setVisibility(View.GONE);
        }
        searchInput = (EditText) findViewById(IdRes.search_input);
        clearButton = (ImageView) findViewById(IdRes.search_clear);
        searchButton = (TextView) findViewById(IdRes.search_action);
        if (AppEnvironment.isRtlLayout()) {
            // Forces right-to-left input on RTL layouts.
            searchInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        // Focus goes to the input at start.
        searchInput.requestFocus();
    }
    private void initFragments(Bundle savedInstanceState) {
        // On recreation the fragment manager has kept the fragments, so they are found by tag
        // rather than created twice. Example: saved tab "hint" but no fragment tagged "hint" gives
        // a null currentFragment, which the fallback below turns into history.
        if (savedInstanceState != null) {
            historyFragment = (SearchHistoryFragment) fragmentManager.findFragmentByTag("history");
            resultFragment = (SearchResultFragment) fragmentManager.findFragmentByTag("result");
            hintFragment = (LayoutFragment) fragmentManager.findFragmentByTag("hint");
            tabName = savedInstanceState.getString("TabName");
            if ("history".equals(tabName)) {
                currentFragment = historyFragment;
            } else if ("result".equals(tabName)) {
                currentFragment = resultFragment;
            } else if ("hint".equals(tabName)) {
                currentFragment = hintFragment;
            }
        }
        if (historyFragment == null) {
            historyFragment = new SearchHistoryFragment();
        }
        if (resultFragment == null) {
            resultFragment = SearchResultFragment.newInstance(resType);
        }
        if (hintFragment == null) {
            hintFragment = new LayoutFragment();
        }
        // Set on every creation, including a restored instance, since resType may come from a new
        // intent.
        historyFragment.setType(resType);
        // The result fragment is added hidden and the history fragment visible; the hint fragment
        // is only added later, by switchFragment.
        if (!resultFragment.isAdded()) {
            fragmentManager.beginTransaction()
                .add(IdRes.search_container, resultFragment, "result")
                .hide(resultFragment).commitNow();
        }
        if (!historyFragment.isAdded()) {
            fragmentManager.beginTransaction()
                .add(IdRes.search_container, historyFragment, "history")
                .commitNow();
        }
        if (currentFragment == null) {
            currentFragment = historyFragment;
            tabName = "history";
        }
    }
    private void showTabPopup(View view) {
        // The popup and its two tab views are built once and reused on later opens.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(LayoutRes.search_type_popup, null);
            themeTab = (TextView) contentView.findViewById(IdRes.search_type_theme);
            ugcTab = (TextView) contentView.findViewById(IdRes.search_type_ugc);
            themeTab.setOnClickListener(tabClickListener);
            ugcTab.setOnClickListener(tabClickListener);
            int width = getResources().getDimensionPixelSize(DimenRes.search_popup_width);
            popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // highlight the type currently shown on the toggle button
        if (getString(StringRes.search_type_theme).equals(toggleButton.getText())) {
            themeTab.setTextColor(getResources().getColor(ColorRes.search_type_selected));
            ugcTab.setTextColor(getResources().getColor(ColorRes.search_type_normal));
        }
        if(getString(StringRes.search_type_ugc).equals(toggleButton.getText())){
            themeTab.setTextColor(getResources().getColor(ColorRes.search_type_normal));
            ugcTab.setTextColor(getResources().getColor(ColorRes.search_type_selected));
        }
        popupWindow.setElevation(getResources().getDimension(DimenRes.search_popup_elevation));
        // A focusable popup that takes outside touches closes when the user touches outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view, 0, 0);
    }
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == IdRes.search_type_theme) {
                toggleButton.setText(StringRes.search_type_theme);
                // When the type really changes and untrimmed text is present, the button is set to
                // search, so the next tap runs a search in the new type.
                if (!"theme".equals(resType) && searchInput.getText().length() > 0) {
                    setSearchButtonText(getResources().getString(StringRes.search));
                }
                resType = "theme";
            } else if (id == IdRes.search_type_ugc) {
                toggleButton.setText(StringRes.search_type_ugc);
                if (!"ugc".equals(resType) && searchInput.getText().length() > 0) {
                    setSearchButtonText(getResources().getString(StringRes.search));
                }
                resType = "ugc";
            }
            dismissPopup();
        }
    };

    /**
     * Disabling also detaches the watcher, so text changes made while disabled do not swap
     * fragments; enabling attaches it again.
     */
    public void setInputEnabled(boolean enabled) {
        searchButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
        searchInput.setEnabled(enabled);
        if (textWatcher != null) {
            if (enabled) {
                searchInput.addTextChangedListener(textWatcher);
            } else {
                searchInput.removeTextChangedListener(textWatcher);
            }
        }
    }

    public void setSearchButtonText(String text) {
        searchButton.setText(text);
    }

    /**
     * setText fires the watcher, which shows the hint fragment and the search label; the cursor
     * then moves to the end, and performClick runs the search and shows the results.
     */
    public void setKeyword(String keyword) {
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        searchButton.performClick();
    }

    @Override
    public void onHotWordsLoaded(ArrayList list) {
        hotWords = list;
        historyFragment.setRecommendList(list);
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached and the presenter released before the activity is torn down.
        if (textWatcher != null) {
            searchInput.removeTextChangedListener(textWatcher);
            searchInput.setOnKeyListener(null);
            clearButton.setOnClickListener(null);
        }
        searchPresenter.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 1012 is passed on unchanged to this screen's caller, and
        // the screen closes.
        if (resultCode == RESULT_OK && requestCode == 1012) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Clearing the restored text fires the watcher, whose empty-input branch shows the history
        // fragment and the cancel label, whatever tab was restored.
        if (searchInput != null) {
            searchInput.setText("");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super, using the same keys that onCreate and initFragments read back.
        outState.putStringArrayList("HotWords", hotWords);
        outState.putString("TabName", tabName);
        super.onSaveInstanceState(outState);
    }
}
