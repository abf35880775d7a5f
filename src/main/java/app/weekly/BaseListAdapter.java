/*
 * Base RecyclerView adapter that owns a shared item list and an image loader for its subclasses.
 * The framework's count, create and bind callbacks are passed unchanged to the abstract
 * countItems, createItem and bindItem hooks, which subclasses implement against items.
 */
package app.weekly;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import image.ImageLoader;
import app.recycler2.BaseThemeAdapter;

public abstract class BaseListAdapter extends BaseThemeAdapter {
    protected ArrayList items = new ArrayList();
    protected ImageLoader imageLoader;

    protected abstract int countItems();

    protected abstract RecyclerView.ViewHolder createItem(ViewGroup viewGroup, int viewType);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    public BaseListAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    /**
     * Refills the same list object in place, and a null source leaves it empty. No change
     * notification is sent here, so the caller refreshes the view.
     */
    public void setItems(ArrayList source) {
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        if (source != null) {
            this.items.addAll(source);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return countItems();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }
}
