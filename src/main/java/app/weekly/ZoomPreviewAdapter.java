/*
 * Shows a theme's preview images at a fixed size and opens a zoom screen when one is tapped.
 * setData supplies the URLs together with the theme id and name used in the click report. The
 * tapped position and the whole URL list are handed to the zoom screen.
 */
package app.weekly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import image.ImageLoader;
import app.recycler2.BaseThemeAdapter;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.util.ThemeUtilities;

import com.transsion.theme.theme.view.PreviewZoomActivity;

import java.util.ArrayList;
import java.util.List;

public class ZoomPreviewAdapter extends BaseThemeAdapter {
    public ImageLoader imageLoader;
    private ArrayList imageUrls = new ArrayList();
    private int itemWidth;
    private int itemHeight;
    private boolean showOverlay = false;
    public int themeId;
    public String themeName;

    public ZoomPreviewAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.itemWidth = getDimenPixelSize(DimenRes.zoomPreviewWidth);
        // Fixed 16:9 portrait cell; a width of 270 pixels gives a height of 480.
        this.itemHeight = (this.itemWidth * 16) / 9;
        this.imageLoader = imageLoader;
    }

    /**
     * A null or empty source leaves the list empty. Nothing is notified here, so the caller
     * refreshes the view.
     */
    public void setData(List source, int themeId, String themeName) {
        if (!this.imageUrls.isEmpty()) {
            this.imageUrls.clear();
        }
        if (source != null && !source.isEmpty()) {
            this.imageUrls.addAll(source);
        }
        this.themeId = themeId;
        this.themeName = themeName;
    }

    /**
     * Read only when a holder is created, so holders that already exist keep their overlay state.
     */
    public void setShowOverlay(boolean enabled) {
        this.showOverlay = enabled;
    }

    @Override
    public int getItemCount() {
        return this.imageUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Width and height are forced on every bind so recycled cells keep the fixed size.
        params.width = this.itemWidth;
        params.height = this.itemHeight;
        holder.itemView.setLayoutParams(params);
        String imageUrl = this.imageUrls.isEmpty() ? "" : (String) this.imageUrls.get(position);
        this.imageLoader.load(imageUrl, ((ImageViewHolder) holder).getImageView((ImageViewHolder) holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(LayoutRes.zoomPreviewItem, parent, false);
        return new ImageViewHolder(itemView);
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView overlayView;

        public ImageViewHolder(final View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(IdRes.previewImage);
            this.overlayView = (ImageView) itemView.findViewById(IdRes.previewOverlay);
            // 0 and 8 are View.VISIBLE and View.GONE.
            this.overlayView.setVisibility(ZoomPreviewAdapter.this.showOverlay ? 0 : 8);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position picks the starting image in the zoom screen.
                    ThemeUtilities.startThemeDetailActivity(ZoomPreviewAdapter.this.context, PreviewZoomActivity.class, ImageViewHolder.this.getLayoutPosition(), ZoomPreviewAdapter.this.imageUrls);
                    // The report carries the theme id and, in the field after it, the theme name.
                    AnalyticsReporter.instance.logDetailClick("pic", null, "theme", ZoomPreviewAdapter.this.themeId, ZoomPreviewAdapter.this.themeName, null);
                }
            });
        }

        ImageView getImageView(ImageViewHolder holder) {
            return holder.imageView;
        }
    }

    /**
     * Package-level accessors for the adapter's private state.
     */
    static boolean getShowOverlay(ZoomPreviewAdapter adapter) {
        return adapter.showOverlay;
    }

    static ArrayList getImageUrls(ZoomPreviewAdapter adapter) {
        return adapter.imageUrls;
    }
}
