package image;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import display.DensityConverter;

/**
 * Loads covers and previews (urls, files, uris) into image views through the Glide
 * RequestManager of the screen that owns it. release() clears what this loader started, so a
 * closed screen stops its pending loads.
 */
public class ImageLoader {
    private final RequestManager requestManager;
    private final Set<ImageView> views = Collections.newSetFromMap(new WeakHashMap<>());

    public ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public void load(Object model, ImageView view) {
        into(requestManager.load(model), view);
    }

    /**
     * Shows the colour (not a resource id) until the image arrives, and if it fails.
     */
    public void load(Object model, ImageView view, int placeholderColor) {
        ColorDrawable placeholder = new ColorDrawable(placeholderColor);
        into(requestManager.load(model).placeholder(placeholder).error(placeholder), view);
    }

    public void load(Object model, ImageView view, Priority priority) {
        into(requestManager.load(model).priority(priority), view);
    }

    /**
     * listener may be null.
     */
    public void load(Object model, ImageView view, Priority priority, RequestListener<Drawable> listener,
                     DiskCacheStrategy strategy) {
        into(requestManager.load(model).priority(priority).listener(listener).diskCacheStrategy(strategy), view);
    }

    /**
     * As load, decoded at width x height pixels.
     */
    public void loadResized(Object model, ImageView view, Priority priority, RequestListener<Drawable> listener,
                            DiskCacheStrategy strategy, int width, int height) {
        into(requestManager.load(model).priority(priority).listener(listener).diskCacheStrategy(strategy)
                .override(width, height), view);
    }

    public void loadRounded(Object model, ImageView view, float radiusDp) {
        into(requestManager.load(model).transform(new RoundedCorners(DensityConverter.dpToPx(radiusDp))), view);
    }

    /**
     * Shows the bitmap and hands it to onLoaded; a failed load hands null.
     */
    public void loadImageWithCallback(String url, ImageView view, Consumer<Bitmap> onLoaded) {
        views.add(view);
        requestManager.asBitmap().load(url).into(new BitmapImageViewTarget(view) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                onLoaded.accept(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                onLoaded.accept(null);
            }
        });
    }

    /**
     * Cancels the loads this loader started and frees their images.
     */
    public void release() {
        for (ImageView view : views) {
            requestManager.clear(view);
        }
        views.clear();
    }

    private void into(RequestBuilder<Drawable> request, ImageView view) {
        views.add(view);
        request.into(view);
    }
}
