/*
 * Shows search history and recommended keywords as single-line text chips inside a SearchActivity.
 * History is a comma-joined string in "xTheme_pref", stored under a key chosen by type. onCreate
 * loads it into historyItems, and onViewCreated finds the containers and draws both lists.
 * recordSearch keeps the list and the history container in step, caps both at six and saves the
 * list back. Tapping a chip passes its text to the activity's setKeyword and blocks further taps
 * until the fragment is shown again.
 */
package search.result;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.theme.search.view.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import app.util.TypefaceHolder;

import app.recycler2.PreferenceUtils;

public class SearchHistoryFragment extends Fragment {
    /**
     * "wallpaper" selects the wphistoryLog key; any other value, null included, selects
     * historyLog.
     */
    private String type;
    /**
     * Newest keyword first; recordSearch relies on item i being the view at child i of
     * historyContainer.
     */
    private List historyItems;
    private ViewGroup.LayoutParams itemParams;
    private View emptyView;
    private ViewGroup historyContainer;
    private ViewGroup recommendContainer;
    /**
     * Cleared by the first chip tap and set again by onHiddenChanged when the fragment is shown.
     */
    private boolean itemClickable = true;
    private Typeface typeface;
    private View recommendEmptyView;
    /**
     * Null until setRecommendList runs; showRecommend treats null as nothing to show.
     */
    private List recommendList;

    private void addHistoryView(final String text, ViewGroup container) {
        // Without an activity there is no context for the TextView, so nothing is added.
        if (this.getActivity() != null) {
            TextView historyView = this.createHistoryView(text);
            int containerId = container.getId();
            // History chips go in at index 0 so the newest is first; recommendation chips are
            // appended in list order, and any other container gets nothing.
            if (containerId == IdRes.history_container) {
                container.addView(historyView, 0, this.itemParams);
            } else if (containerId == IdRes.recommend_container) {
                container.addView(historyView, this.itemParams);
            }
        }
    }

    private TextView createHistoryView(final String text) {
        TextView textView = new TextView(this.getActivity());
        if (this.typeface != null) {
            textView.setTypeface(this.typeface);
        }

        textView.setText(text);
        textView.setHeight(this.getResources().getDimensionPixelSize(DimenRes.history_item_height));
        textView.setBackgroundResource(DrawableIds.history_item_bg);
        // setTextSize with a bare float uses scaled pixels, and one ellipsized line keeps long
        // keywords to a single chip height.
        textView.setTextSize(12.0F);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(this.getResources().getColor(ColorRes.history_item_text_color));
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag drops before setKeyword, so a quick second tap is ignored; the host
                // activity must be a SearchActivity or the cast throws ClassCastException.
                if (itemClickable) {
                    itemClickable = false;
                    ((SearchActivity) SearchHistoryFragment.this.getActivity()).setKeyword(text);
                }

            }
        });

        return textView;
    }

    private void loadHistory() {
        typeface = TypefaceHolder.getTypeface(getActivity());
        historyItems = new ArrayList();
        // This is the same key choice saveHistory makes, so loading and saving use one key per
        // type.
        String hisKey = "wallpaper".equals(type) ? "wphistoryLog" : "historyLog";

        String history = (String) PreferenceUtils.getPreference(getActivity(), "xTheme_pref", hisKey, "");
        if (!TextUtils.isEmpty(history)) {
            // Blank pieces are skipped, so "a, ,b" yields [a, b]; kept pieces are not trimmed, so
            // " a" stays " a".
            String[] array = history.split(",");

            for (int i = 0; i < array.length; ++i) {
                if (!"".equals(array[i].trim())) {
                    historyItems.add(array[i]);
                }
            }

        }
    }

    private void showHistory() {
        // emptyView is the whole history section, hidden when there is nothing to list;
        // recordSearch shows it again.
        if (historyItems.size() == 0) {
            emptyView.setVisibility(View.GONE);
        }

        for (int i = 0; i < historyItems.size(); ++i) {
            TextView textView = createHistoryView((String) historyItems.get(i));
            // Appended in list order, so child i holds historyItems item i, the mapping
            // recordSearch depends on.
            historyContainer.addView(textView);
        }

    }

    private void showRecommend() {
        if (recommendList != null) {
            if (recommendList.size() == 0) {
                recommendEmptyView.setVisibility(View.GONE);
            } else {
                recommendEmptyView.setVisibility(View.VISIBLE);
            }

            // Old chips are removed first, so a repeated setRecommendList replaces the shown list
            // rather than adding to it.
            recommendContainer.removeAllViews();

            for (int i = 0; i < recommendList.size(); ++i) {
                String name = (String) recommendList.get(i);
                addHistoryView(name, recommendContainer);
            }
        } else {
            recommendEmptyView.setVisibility(View.GONE);
        }

    }

    private void saveHistory() {
        StringBuilder historyBuilder = new StringBuilder();
        // Only the six newest are written: items [c, b, a] build "c,b,a," and the trailing comma
        // is cut before saving.
        int size = Math.min(historyItems.size(), 6);
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                historyBuilder.append((String) historyItems.get(i));
                historyBuilder.append(",");
            }

            String hisKey = "wallpaper".equals(type) ? "wphistoryLog" : "historyLog";
            PreferenceUtils.putPreference(this.getActivity(), "xTheme_pref",
                    hisKey, historyBuilder.subSequence(0, historyBuilder.length() - 1));
        }

    }

    public void recordSearch(String keyword) {
        if (!emptyView.isShown()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // A repeated keyword moves to the front of the list, and its view moves with it.
        if (!historyItems.contains(keyword)) {
            historyItems.add(0, keyword);
            addHistoryView(keyword, historyContainer);
        } else {
            // The index is taken before removal, so with [a, b, c] and keyword c, index 2 becomes
            // [c, a, b], and child 2 moves to the front if the container has that many children.
            int index = historyItems.indexOf(keyword);
            historyItems.remove(keyword);
            historyItems.add(0, keyword);
            if (index < historyContainer.getChildCount()) {
                View view = historyContainer.getChildAt(index);
                historyContainer.removeViewAt(index);
                historyContainer.addView(view, 0);
            }
        }

        // Trims from the end down to six entries and drops the same positions from the container;
        // with seven items only index 6 is removed.
        for (int j = historyItems.size() - 1; j >= 6; --j) {
            historyItems.remove(j);
            if (j < historyContainer.getChildCount()) {
                historyContainer.removeViewAt(j);
            }
        }

        saveHistory();
    }

    public void setRecommendList(List list) {
        if (this.getActivity() != null) {
            // Copies the list so the caller's later changes don't alter it; before onViewCreated
            // the views are null, so drawing waits for onViewCreated.
            recommendList = new ArrayList(list);
            if (recommendEmptyView != null) {
                showRecommend();
            }
        }

    }

    public void setType(String type) {
        this.type = type;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores type after recreation, which has to happen before loadHistory picks the
            // preference key.
            type = savedInstanceState.getString("type");
        }

        loadHistory();
        itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.search_history_fragment, container, false);
        return rootView;
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            itemClickable = true;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(IdRes.history_layout);
        recommendEmptyView = view.findViewById(IdRes.recommend_layout);
        recommendContainer = (ViewGroup) view.findViewById(IdRes.recommend_container);
        historyContainer = (ViewGroup) view.findViewById(IdRes.history_container);
        // Both sections are drawn once the views exist, including a recommend list that was set
        // before the view was created.
        showRecommend();
        showHistory();
    }
}
