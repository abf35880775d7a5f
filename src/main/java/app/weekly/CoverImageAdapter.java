/*
 * Shows a list of cover images, each given as an image URL string, and loads each URL into the
 * image view inside a ThemeCoverView. When a cover size has been set, every bound cover is resized
 * to it before its image is loaded. Tapping any cover does not open anything: it finishes the
 * hosting screen when the context is an Activity.
 */
package app.weekly;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.common.ThemeCoverView;

import image.ImageLoader;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class CoverImageAdapter extends BaseListAdapter {

    /**
     * Size pushed onto each cover view at bind time. Both stay 0 until setCoverSize runs.
     */
    private int coverWidth;
    private int coverHeight;

    public CoverImageAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    protected int countItems() {
        return items.size();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
        // Both values must be positive. For example, setCoverSize(300, 0) leaves each view at its
        // own layout size.
        if (coverWidth > 0 && coverHeight > 0) {
            coverViewHolder.coverView.setCoverWidth(coverWidth);
            coverViewHolder.coverView.setCoverHeight(coverHeight);
        }
        // The items hold URL strings, and getItem casts each one, so an element of any other type
        // throws ClassCastException here.
        String coverUrl = getItem(position);

        imageLoader.load(coverUrl, coverViewHolder.coverView.getmCoverImageView());
    }

    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.coverImageItem, viewGroup, false);
        return new CoverViewHolder(view);
    }

    public String getItem(int position) {
        return (String) items.get(position);
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {

        public ThemeCoverView coverView;

        public CoverViewHolder(View view) {
            super(view);
            coverView = (ThemeCoverView) view.findViewById(IdRes.coverView);
            // Every row gets the same listener, so a tap on any cover closes the activity whatever
            // its position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context instanceof Activity){
                        ((Activity)context).finish();
                    }
                }
            });
        }
    }

    /**
     * Only rows bound after this call pick up the new size. Rows already on screen keep the old
     * size until they are rebound.
     */
    public void setCoverSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
    }
}
