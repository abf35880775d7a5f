/*
 * Shows a grid of video resource covers in a RecyclerView and opens a detail screen when one is
 * tapped. The constructor derives one cover height from the screen width and span count, and every
 * bind applies that height, so all cells share it. Items live in a list filled by clearItems and
 * addItems. Binding and clicks both read that list by position through getItemAt, and a click
 * reports the resource id to analytics before starting the detail activity.
 */
package app.theme.resource;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.videoshow.view.ResourceDetailActivity;

import java.util.ArrayList;

import app.analytics.AnalyticsReporter;
import image.ImageLoader;
import app.recycler2.BaseThemeAdapter;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.theme.manager.VideoShowUtils;

public class ResourceAdapter extends BaseThemeAdapter {

    private LayoutInflater inflater;
    private ArrayList<VideoResourceInfo> items = new ArrayList<>();
    /**
     * Pixel height given to every cover; it is fixed once in the constructor, so a different span
     * count needs a new adapter.
     */
    private int coverHeight;
    private ImageLoader imageLoader;

    public ResourceAdapter(Context context, ImageLoader imageLoader, int spanCount) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.context = context;

        int horizontalPadding = spacingLarge * 2;
        int totalSpacing = spacingMini * spanCount;
        // The column width is what remains of screenWidth after one spacingMini gap per column and
        // spacingLarge padding on each side, split evenly; e.g. screenWidth 1080, spacingLarge 16,
        // spacingMini 8 and spanCount 3 give (1080 - 24 - 32) / 3 = 341 after integer division.
        int coverWidth = (screenWidth - totalSpacing - horizontalPadding) / spanCount;
        // Multiplying before dividing keeps precision, so a 300 by 450 design turns 341 into 341 *
        // 450 / 300 = 511; a zero design width throws ArithmeticException.
        int designWidth = getDimenPixelSize(DimenRes.coverWidth);
        // scale the designed cover height to the actual column width
        coverHeight = coverWidth * getDimenPixelSize(DimenRes.coverHeight) / designWidth;
    }

    /**
     * Neither this method nor addItems calls a notify method, so the RecyclerView shows the change
     * only once the caller notifies it.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Appends after the existing items in the given order; a null list throws from addAll.
     */
    public void addItems(ArrayList<VideoResourceInfo> list) {
        items.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored, and the cover is inflated without a
        // parent.
        return new ResourceViewHolder(inflater.inflate(LayoutRes.resourceCoverItem, null));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {

        public ThemeCoverView coverView;

        public ResourceViewHolder(View root) {
            super(root);
            coverView = (ThemeCoverView) root.findViewById(IdRes.coverView);
            // The listener is set once per holder and reads getLayoutPosition at click time, so it
            // acts on whatever item the recycled holder currently shows.
            coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsReporter.INSTANCE.logDiscoveryVideoClick(getItemAt(getLayoutPosition()).getResourceId());
                    openDetail(getLayoutPosition());
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
        viewHolder.coverView.setCoverHeight(coverHeight);
        viewHolder.coverView.setmTitle(getItemAt(position).getName());
        // The download indicator is enabled by VideoShowUtils.isVideoShowExists, checked with both
        // the item's name and its resource id.
        viewHolder.coverView.setDownloadInfoEnable(VideoShowUtils.isVideoShowExists(getItemAt(position).getName(), getItemAt(position).getResourceId()));
        imageLoader.load(getItemAt(position).getCoverUrl(), viewHolder.coverView.getmCoverImageView());

    }

    private VideoResourceInfo getItemAt(int position) {
        return items.get(position);
    }


    /**
     * Passes the item's fields as extras under literal string keys with local set to false, so any
     * reader must use the same spellings; the activity is started from the adapter's context.
     */
    private void openDetail(int position) {
        VideoResourceInfo info = getItemAt(position);
        Intent intent = new Intent(context, ResourceDetailActivity.class);
        intent.putExtra("local", false);
        intent.putExtra("resourceId", info.getResourceId());
        intent.putExtra("name", info.getName());
        intent.putExtra("md5", info.getMd5());
        intent.putExtra("detail_url", info.getDetailUrl());
        intent.putExtra("file_url", info.getFileUrl());
        intent.putExtra("size", info.getSize());
        context.startActivity(intent);
    }
}
