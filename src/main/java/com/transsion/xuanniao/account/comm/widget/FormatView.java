/*
 * Shows a list of format rules through a FormatAdapter and can mark one rule as broken by index.
 * setFormats creates the adapter on its first call; later calls swap the item list and redraw.
 * setError is skipped until that adapter exists, and the two text style setters need it to exist.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutRes;

import ui.FormatAdapter;

public class FormatView extends FrameLayout {
    public FormatAdapter adapter;
    public ListView listView;

    public FormatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(LayoutRes.formatView, this, true);

        initViews();
    }

    public final void initViews() {
        listView = (ListView) findViewById(IdRes.list);
    }

    public void setError(int index) {
        if (adapter != null) {
            // The row whose position equals this index is drawn as broken; notifyDataSetChanged
            // redraws every row with the new value.
            adapter.errorIndex = index;
            adapter.notifyDataSetChanged();
        }
    }

    /** Draws the rules again with none marked as broken. */
    public void refreshFormat() {
        setError(-1);
    }

    public void setFormats(ArrayList<String> formats) {
        if (adapter == null) {
            adapter = new FormatAdapter(getContext());
            adapter.items = formats;
            listView.setAdapter(adapter);
        } else {
            adapter.items = formats;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on the adapter that setFormats creates, so call setFormats first.
     */
    public void setTextStyle(int textStyle) {
        this.adapter.textStyle = textStyle;
    }
    public void setTextStyleError(int textStyleError) {
        this.adapter.textStyleError = textStyleError;
    }
}
