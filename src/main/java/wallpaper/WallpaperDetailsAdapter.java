/*
 * Shows wallpaper previews as RecyclerView pages and drives each page's apply, download and blur
 * controls. For each bind it picks an image source, loads it through ImageLoader, and, once the
 * image arrives for the still-current position, sets the apply button's label. That label then
 * decides what the button does when clicked. Blur state is kept per wallpaper path in BlurInfo
 * objects held by the activity and is shown live through RenderEffect. A holder's blur radius
 * feeds the blurred bitmap handed back to the activity on apply. The host activity sets
 * sourceFrom, isPaused and pressListener, while isSelecting is shared by every item.
 */
package wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.apps.ThemeUtils;
import app.recycler2.DebouncedClickListener;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FoldingScreenUtils;
import app.util.ImageUtils;
import app.util.ThemeUtilities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.transsion.theme.wallpaper.detail.BlurInfo;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.WallpaperBean;
import com.transsion.widgetslib.widget.seekbar.OSSeekbar;

import java.util.ArrayList;

import image.ImageLoader;

import wallpaper.download.BitmapCallback;

import com.bumptech.glide.request.target.Target;

public class WallpaperDetailsAdapter extends RecyclerView.Adapter {

    private static final String TAG = "WallpaperDetailsAdapter";
    private WallpaperScrollDetailActivity activity;
    /**
     * Built once in the constructor around a Glide request manager for the activity; every preview
     * load in bindWallpaper goes through it.
     */
    private ImageLoader imageLoader;

    /**
     * Set through setComeFrom; only "diyWpReplace" and "diyThemeActivity" change behaviour,
     * turning a loaded local image's button into the replace label.
     */
    private String sourceFrom;
    /**
     * Set by the host through setPaused; while true, tapping the preview does not finish the
     * activity.
     */
    private boolean isPaused;
    /**
     * Computed once in the constructor; when true and a wallpaper has a non-empty sub path,
     * bindWallpaper loads that sub path instead of the other sources.
     */
    private boolean blurSupported;
    /**
     * Bottom margins in pixels used by resetLayoutMargin; the four fields here include the
     * navigation bar height measured at construction, while narrowMargin and navBarMargin are
     * plain dimensions added to a button margin at layout time.
     */
    private final int blurMarginLarge;
    private final int blurMarginDefault;
    private final int applyMarginLarge;
    private final int applyMarginDefault;
    private final int narrowMargin;
    private final int navBarMargin;
    /**
     * Elements are cast to WallpaperBean wherever read; click and blur handlers bounds-check
     * holder positions against its size, but bindWallpaper indexes it directly.
     */
    private ArrayList wallpapers;
    /**
     * Adapter-wide edit state, not per item: the edit button sets it and rebinds everything, the
     * cancel button clears it, and updateButtonVisibility reads it to show either edit or cancel
     * on downloading items.
     */
    private boolean isSelecting = false;

    /**
     * Optional and may be null; receives press and release events from the blur seek bar area.
     */
    private OnPressListener pressListener;

    public WallpaperDetailsAdapter(WallpaperScrollDetailActivity activity, ArrayList wallpapers) {
        this.activity = activity;
        this.wallpapers = wallpapers;
        // Measured once, so the margin fields keep this height; resetLayoutMargin can still
        // replace them through its runtime navigation bar checks.
        int navigationBarHeight = ThemeUtilities.getNavigationBarHeight(activity.getResources());

        applyMarginLarge = activity.getResources().getDimensionPixelSize(DimenRes.blurButtonMargin)
                + navigationBarHeight;
        applyMarginDefault = activity.getResources().getDimensionPixelSize(DimenRes.applyButtonMargin)
                + navigationBarHeight;
        blurMarginLarge = activity.getResources().getDimensionPixelSize(DimenRes.blurButtonMarginLarge)
                + navigationBarHeight;
        blurMarginDefault = activity.getResources().getDimensionPixelSize(DimenRes.blurButtonMargin)
                + navigationBarHeight;
        navBarMargin = activity.getResources().getDimensionPixelSize(DimenRes.navBarMargin);
        narrowMargin = activity.getResources().getDimensionPixelSize(DimenRes.narrowMargin);
        imageLoader = new ImageLoader(Glide.with(activity));
        blurSupported = FoldingScreenUtils.isFoldableScreenSupported()
                && !FoldingScreenUtils.isFoldingScreen(activity);
    }
    /**
     * Bounds-checked lookup that returns null instead of throwing, e.g. position 5 on a list of 5
     * items gives null.
     */
    public WallpaperBean getItem(int position) {
        if (position >= 0 && position < wallpapers.size()) {
            return (WallpaperBean) wallpapers.get(position);
        }
        return null;
    }

    /**
     * Binds one page: restores blur state, lays out the buttons, chooses a source and starts an
     * asynchronous load. The button label is set later by the load listener, not here.
     */
    public void bindWallpaper(WallpaperDetailViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position = " + position);
        final WallpaperBean wallpaper = (WallpaperBean) wallpapers.get(position);
        boolean hasLocalPath = true;
        String loadPath;
        Runnable fallbackHandler = null;
        // The tag records the position this view was bound for; load callbacks compare against it
        // so a result arriving after the holder is recycled to another page is ignored.
        holder.previewImage.setTag(position);
        // Hides the blur toggle and restores this wallpaper's saved blur state before loading;
        // updateApplyButton shows the toggle again once the image is ready.
        holder.initBlurInfo(position);
        updateButtonVisibility(holder, wallpaper);

        // Local files skip Glide's disk cache; only the remote thumbnail case switches to
        // AUTOMATIC.
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;
        // Source order: with blur support and a sub path, the sub path wins; otherwise the
        // wallpaper's path, then the cached file for its id, and finally the remote thumbnail URL.
        if (!blurSupported || TextUtils.isEmpty(wallpaper.getSubPath())) {
            if (!TextUtils.isEmpty(wallpaper.getPath())) {
                loadPath = wallpaper.getPath();
            } else if (ThemeUtils.isWallpaperCached(wallpaper.getId())) {
                loadPath = ThemeUtils.getWallpaperFilePath(wallpaper.getId());
            } else {
                loadPath = wallpaper.getThumbnailUrl();
                // Remote case: shows the spinner, hides the retry placeholder and arms the failure
                // fallback.
                holder.loadingProgress.setVisibility(View.VISIBLE);
                holder.placeholderView.setVisibility(View.GONE);
                // Marks the source as not full, so updateApplyButton offers download rather than
                // apply.
                hasLocalPath = false;
                diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
                fallbackHandler = () -> showFallbackThumbnail(holder);
            }
        } else {
            loadPath = wallpaper.getSubPath();
        }

        // Copied into effectively final locals because the anonymous listener can only capture
        // such values.
        final boolean sourceIsLocal = hasLocalPath;
        final Runnable loadFailedFallback = fallbackHandler;
        imageLoader.load(loadPath, holder.previewImage, Priority.HIGH,
                new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target imageRequestTarget,
                                     DataSource dataSource, boolean isFirstResource) {
                        // Returning false from these callbacks leaves Glide to place the drawable
                        // or run its own error handling on the target.
                        return applyTagIfCurrent((Drawable)resource, model, imageRequestTarget, dataSource,
                                isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                     Target imageRequestTarget, boolean isFirstResource) {
                        // Only the remote thumbnail branch sets a fallback; a failed local load
                        // runs nothing here.
                        if (loadFailedFallback != null) {
                            loadFailedFallback.run();
                        }
                        return false;
                    }

                    // Updates the button only if the view's tag still holds this bind's position,
                    // e.g. a holder rebound from page 3 to page 7 ignores the late result for page
                    // 3.
                    public boolean applyTagIfCurrent(Drawable drawable, Object model,
                                                     Target imageRequestTarget, DataSource dataSource, boolean isFirstResource) {
                        if ((holder.previewImage.getTag() instanceof Integer)
                                && (Integer)holder.previewImage.getTag() == position) {
                            updateApplyButton(holder, false, sourceIsLocal, wallpaper, position);
                        }
                        return false;
                    }
                }, diskCacheStrategy);
    }

    /** Shows the retry placeholder when the thumbnail could not be loaded. */
    private void showFallbackThumbnail(WallpaperDetailViewHolder holder) {
        // Swaps the spinner for the tappable placeholder, whose click handler asks the activity to
        // retry the thumbnail.
        holder.loadingProgress.setVisibility(View.GONE);
        holder.placeholderView.setVisibility(View.VISIBLE);
        // The toast appears only when offline, so a failure with a working connection shows just
        // the placeholder.
        if (!AppEnvironment.isNetworkConnected(activity)) {
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
        }
    }

    /** Adjusts the view's bottom margin to the current navigation bar setup. */
    private void resetLayoutMargin(Context context, View view, String type) {
        // The cast assumes each target view sits in a RelativeLayout; the bottom margin is written
        // into its existing params object.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        Log.i(TAG, "resetLayoutMargin: type = " + type);
        // Any type other than "apply_button" and "blur_button" keeps a margin of 0.
        int bottomMargin = 0;
        // Checks run in order: hidden navigation bar, then the input-method case, then foldable,
        // then default. For example, with the bar hidden, a button margin of 48 px and a bar
        // height of 126 px, the apply button gets 174.
        if ("apply_button".equals(type)) {
            if (ThemeUtilities.isNavBarHidden(context)) {
                bottomMargin = applyMarginLarge;
            } else if (ThemeUtilities.shouldFixInputMethodLeak(context)) {
                bottomMargin = narrowMargin + context.getResources().getDimensionPixelSize(DimenRes.applyButtonMargin);
            } else if (ThemeUtilities.isFoldableDevice(context)) {
                bottomMargin = navBarMargin + context.getResources().getDimensionPixelSize(DimenRes.applyButtonMargin);
            } else {
                bottomMargin = applyMarginDefault;
            }
        } else if ("blur_button".equals(type)) {
            if (ThemeUtilities.isNavBarHidden(context)) {
                bottomMargin = blurMarginLarge;
            } else if (ThemeUtilities.shouldFixInputMethodLeak(context)) {
                bottomMargin = narrowMargin + context.getResources().getDimensionPixelSize(DimenRes.blurButtonMargin);
            } else if (ThemeUtilities.isFoldableDevice(context)) {
                bottomMargin = navBarMargin + context.getResources().getDimensionPixelSize(DimenRes.blurButtonMargin);
            } else {
                bottomMargin = blurMarginDefault;
            }
        }

        // With a navigation bar and a positive height from getNavBarHeightWhenOobe, that height
        // replaces the earlier result, e.g. 100 + 48 = 148 for the apply button.
        if (ThemeUtilities.hasNavigationBar(context)) {
            int navHeight = ThemeUtilities.getNavBarHeightWhenOobe(context);
            Log.i(TAG, "resetLayoutMargin: getNavBarHeightWhenOOBE: " + navHeight);
            if (navHeight > 0) {
                // The apply button adds blurButtonMargin and the blur button adds
                // blurButtonMarginLarge to the reported height.
                if ("apply_button".equals(type)) {
                    bottomMargin = navHeight
                            + context.getResources().getDimensionPixelSize(DimenRes.blurButtonMargin);
                } else if ("blur_button".equals(type)) {
                    bottomMargin = navHeight
                            + context.getResources().getDimensionPixelSize(DimenRes.blurButtonMarginLarge);
                }
            }
        }
        Log.i(TAG, "resetLayoutMargin: bottomMargin = " + bottomMargin);
        params.bottomMargin = bottomMargin;
    }

    /** Sets the apply button label once the image for this position has loaded. */
    private void updateApplyButton(WallpaperDetailViewHolder holder, boolean isLoadFailed,
            boolean loadSourceFull, WallpaperBean wallpaper, int position) {
        // Same staleness check as the load listener: a holder now bound to another position is
        // left untouched.
        if (!(holder.previewImage.getTag() instanceof Integer)
                || (Integer)holder.previewImage.getTag() != position) {
            return;
        }
        holder.loadingProgress.setVisibility(View.GONE);
        holder.placeholderView.setVisibility(View.GONE);
        int buttonText;
        // The only caller passes false, so in practice loadSourceFull chooses the label.
        if (isLoadFailed) {
            buttonText = StringRes.applyLabel;
            holder.setBlurToggleVisible(true);
        } else if (loadSourceFull) {
            if ("diyWpReplace".equals(sourceFrom) || "diyThemeActivity".equals(sourceFrom)) {
                buttonText = StringRes.replaceLabel;
                holder.setBlurToggleVisible(false);
            } else if (activity.isDownloading(wallpaper.getId())) {
                buttonText = StringRes.downloadingLabel;
                holder.setBlurToggleVisible(true);
            } else {
                buttonText = StringRes.applyLabel;
                holder.setBlurToggleVisible(true);
            }
        } else {
            // Thumbnail only: the button offers download, or shows downloading if the activity
            // reports one running for this id, and the blur toggle stays hidden.
            if (activity.isDownloading(wallpaper.getId())) {
                buttonText = StringRes.downloadingLabel;
            } else {
                buttonText = StringRes.downloadLabel;
            }
            holder.setBlurToggleVisible(false);
        }
        holder.previewImage.setTag(position);
        // The label doubles as state: the apply button's click handler compares it with the string
        // resources to choose its action.
        holder.applyButton.setText(buttonText);
        holder.applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Holds one page's views and blur state, and wires their listeners once at creation; handlers
     * read the current position when they fire because holders are reused.
     */
    public class WallpaperDetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private ProgressBar loadingProgress;
        private Button applyButton;
        private ImageView placeholderView;
        private RelativeLayout blurToggleLayout;
        private ImageView blurIcon;
        private RelativeLayout blurSeekBarLayout;
        private OSSeekbar blurSeekBar;

        public ProgressBar downloadProgress;
        public TextView downloadText;
        private ImageView editButton;
        private ImageView cancelButton;

        /**
         * Last radius applied by applyBlurEffect, truncated to int; blurEnabled is true exactly
         * when it is non-zero. Both set the wallpaper's blur radius on apply.
         */
        private int blurRadius;
        private boolean blurEnabled;
        /**
         * Receives the blurred preview bitmap from ImageUtils.blurView and hands it to the
         * activity with the index and radius set on the wallpaper.
         */
        private BitmapCallback blurCallback = new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (ThemeUtilities.isActivityAlive(activity)
                        && ImageUtils.isBitmapValid(bitmap)) {
                    // Position is read when the bitmap arrives and bounds-checked, because the
                    // holder or list may have changed since the blur started.
                    int position = getLayoutPosition();
                    if (position >= 0 && position < wallpapers.size()) {
                        WallpaperBean wallpaper = (WallpaperBean) wallpapers.get(position);
                        wallpaper.setIndex(position);
                        wallpaper.setBlurRadius(blurEnabled ? blurRadius : 0);
                        activity.saveBitmapAsWallpaper(wallpaper, bitmap);
                    }
                } else {
                    Log.e(TAG, "result: mActivity is invalid or bitmap unavailable");
                }
            }
        };

        public WallpaperDetailViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(IdRes.previewImage);
            loadingProgress = (ProgressBar) itemView.findViewById(IdRes.loadingProgress);
            applyButton = (Button) itemView.findViewById(IdRes.applyButton);
            placeholderView = (ImageView) itemView.findViewById(IdRes.placeholderView);
            blurToggleLayout = (RelativeLayout) itemView.findViewById(IdRes.blurToggleLayout);
            blurIcon = (ImageView) itemView.findViewById(IdRes.blurIcon);
            blurSeekBarLayout = (RelativeLayout) itemView.findViewById(IdRes.blurSeekBarLayout);
            blurSeekBar = (OSSeekbar) itemView.findViewById(IdRes.blurSeekBar);
            downloadProgress = (ProgressBar) itemView.findViewById(IdRes.downloadProgress);
            downloadText = (TextView) itemView.findViewById(IdRes.downloadText);
            editButton = (ImageView) itemView.findViewById(IdRes.editButton);
            cancelButton = (ImageView) itemView.findViewById(IdRes.cancelButton);
            // Tapping the preview closes the screen unless the adapter is paused or the activity
            // is no longer alive.
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (!isPaused && ThemeUtilities.isActivityAlive(activity)) {
                        activity.finish();
                    }
                }
            });
            // Retry: asks the activity to load the thumbnail URL again for this position.
            placeholderView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int position = getLayoutPosition();
                    if (position >= 0 && position < wallpapers.size()) {
                        WallpaperBean preWallpaper = (WallpaperBean) wallpapers.get(position);
                        String imgUrl = preWallpaper.getThumbnailUrl();
                        activity.loadItemImage(imgUrl, position);
                    }
                }
            });
            // Records index and blur radius on the wallpaper, then dispatches on the button's
            // current label.
            applyButton.setOnClickListener(new DebouncedClickListener() {
                @Override protected void onSafeClick(View v) {
                    int position = getLayoutPosition();
                    if (position >= 0 && position < wallpapers.size()) {
                        WallpaperBean wallpaper = (WallpaperBean) wallpapers.get(position);
                        wallpaper.setIndex(position);
                        wallpaper.setBlurRadius(blurEnabled ? blurRadius : 0);
                        if (v instanceof Button) {
                            Button button = (Button) v;
                            // Compares against the resource text, so the label set by
                            // updateApplyButton fully decides the action.
                            if (activity.getResources().getText(StringRes.applyLabel)
                                    .equals(button.getText())) {
                                Log.d(TAG, "onNoDoubleClick: mIsBlur = " + blurEnabled);
                                if (blurEnabled) {
                                    // With blur on, the preview is rendered into a bitmap and
                                    // blurCallback saves it; with blur off the activity handles
                                    // action 1 directly.
                                    ImageUtils.blurView(previewImage, blurCallback, blurRadius);
                                } else {
                                    activity.handleDialogAction(1, wallpaper);
                                }
                            } else if (activity.getResources().getText(StringRes.replaceLabel)
                                    .equals(button.getText())) {
                                activity.handleDialogAction(2, wallpaper);
                            } else {
                                // Any other label, such as download or downloading, calls
                                // startDownload for this position.
                                activity.startDownload(wallpaper, position);
                            }
                        }
                    }
                }
            });
            // Ignores taps before the holder has a layout position; otherwise enters the
            // adapter-wide edit state and asks the activity to download this position.
            editButton.setOnClickListener(new DebouncedClickListener() {
                @Override protected void onSafeClick(View v) {
                    if (getLayoutPosition() < 0) {
                        return;
                    }
                    isSelecting = true;
                    activity.downloadWallpaper(getLayoutPosition());
                    // Rebinds every item so updateButtonVisibility can show cancel instead of edit
                    // on downloading items.
                    notifyDataSetChanged();
                }
            });
            cancelButton.setOnClickListener(new DebouncedClickListener() {
                @Override protected void onSafeClick(View v) {
                    // Clears the edit state and calls startDownload; it does not rebind, so edit
                    // and cancel visibility change on the next bind.
                    int position = getLayoutPosition();
                    if (position >= 0 && position < wallpapers.size()) {
                        isSelecting = false;
                        WallpaperBean wallpaper = (WallpaperBean) wallpapers.get(position);
                        activity.startDownload(wallpaper, position);
                    }
                }
            });
            blurToggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    setBlurSeekBarVisible();
                }
            });
            // Reports press on ACTION_DOWN and release on ACTION_UP or ACTION_CANCEL to the
            // optional listener.
            blurSeekBarLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (pressListener != null) {
                            pressListener.onPressChanged(true);
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (pressListener != null) {
                            pressListener.onPressChanged(false);
                        }
                    }
                    // Returning true consumes every touch in this area, so it is not passed on to
                    // the views behind it.
                    return true;
                }
            });
            blurSeekBar.setOnProgressChangedListener(new OSSeekbar.OnProgressChangedListener() {

                @Override public void onStartTrackingTouch(OSSeekbar osSeekbar) {
                }

                @Override public void onStopTrackingTouch(OSSeekbar osSeekbar) {
                }

                @Override public void onProgressChanged(OSSeekbar osSeekbar, int progress,
                        float v, boolean b) {
                    // Stores the new radius in this wallpaper's BlurInfo, keyed by path like
                    // initBlurInfo, so it survives the holder being recycled.
                    final int position = getAdapterPosition();
                    if (position >= 0 && position < wallpapers.size()
                            && ThemeUtilities.isActivityAlive(activity)) {
                        final WallpaperBean wallpaper = (WallpaperBean) wallpapers.get(position);
                        BlurInfo blurInfo = activity.getBlurInfo(wallpaper.getPath());
                        if (blurInfo != null) {
                            blurInfo.setBlurRadius(progress);
                            activity.putBlurInfo(wallpaper.getPath(), blurInfo);
                        } else {
                            Log.d(TAG, "onProgressChanged: blurInfo is null");
                        }
                    }
                    // Applied even when the position is invalid or no BlurInfo exists; a progress
                    // of 0 removes the effect.
                    applyBlurEffect(progress, progress);
                }
            });
        }

        /** Initialize the blur related info of the current picture. */
        private void initBlurInfo(int position) {
            Log.d(TAG, "initBlurInfo: position = " + position);
            // Hidden first so a recycled holder never shows the toggle before its image has
            // loaded.
            setBlurToggleVisible(false);
            if (position >= 0 && position < wallpapers.size()
                    && ThemeUtilities.isActivityAlive(activity)) {
                WallpaperBean wallpaper = (WallpaperBean) wallpapers.get(position);
                BlurInfo blurInfo = activity.getBlurInfo(wallpaper.getPath());
                // First visit to a path creates and stores an empty BlurInfo, so later lookups for
                // this path find one.
                if (blurInfo == null) {
                    blurInfo = new BlurInfo();
                    blurInfo.setId(wallpaper.getPath());
                    activity.putBlurInfo(wallpaper.getPath(), blurInfo);
                }
                Log.d(TAG, "initBlurInfo: info = " + blurInfo.toString());
                setBlurControlsVisible(blurInfo.isBlurSwitch());
                if (blurInfo.isBlurSwitch()) {
                    // The saved radius is restored only when it lies within the seek bar's min and
                    // max; otherwise the bar keeps its current progress.
                    if (null != blurSeekBar
                            && blurInfo.getBlurRadius() >= blurSeekBar.getMin()
                            && blurInfo.getBlurRadius() <= blurSeekBar.getMax()) {
                        blurSeekBar.setProgress(blurInfo.getBlurRadius());
                    }
                } else {
                    // Switch off: clears any blur left on the preview from a previous binding.
                    applyBlurEffect(0, 0);
                }
            }
        }

        /**
         * Handles the visibility of the blur seek bar, updates its state accordingly.
         */
        private void setBlurSeekBarVisible() {
            if (blurSeekBar != null) {
                // Toggles: the new state is the opposite of whether the bar is VISIBLE, so GONE
                // and INVISIBLE both count as hidden.
                boolean visible = blurSeekBar.getVisibility() != View.VISIBLE;
                setBlurControlsVisible(visible);

                BlurInfo blurInfo = null;
                int position = getAdapterPosition();
                if (position >= 0 && position < wallpapers.size()
                        && ThemeUtilities.isActivityAlive(activity)) {
                    WallpaperBean wallpaper = (WallpaperBean) wallpapers.get(position);
                    blurInfo = activity.getBlurInfo(wallpaper.getPath());
                    if (blurInfo != null) {
                        // Persists the switch state for this path so initBlurInfo restores it on
                        // the next bind.
                        blurInfo.setBlurSwitch(visible);
                        activity.putBlurInfo(wallpaper.getPath(), blurInfo);
                    } else {
                        Log.d(TAG, "setBlurSeekBarVisible: blurInfo is null");
                    }
                }
                // Showing restores the saved radius through the seek bar; with no BlurInfo it
                // reapplies the bar's current progress. Hiding removes the effect.
                if (visible) {
                    if (blurInfo != null) {
                        blurSeekBar.setProgress(blurInfo.getBlurRadius());
                    } else {
                        applyBlurEffect(blurSeekBar.getProgress(), blurSeekBar.getProgress());
                    }
                } else {
                    applyBlurEffect(0, 0);
                }
            }
        }

        /**
         * Applies a live blur to the preview and records it, e.g. progress 25 sets blurRadius 25
         * and blurEnabled true, which the apply button then uses.
         */
        private void applyBlurEffect(float xRadius, float yRadius) {
            if (previewImage != null) {
                RenderEffect previewRenderEffect;
                // Both radii zero clears the effect by passing null; RenderEffect is available
                // from Android 12 (API 31).
                if (xRadius == 0 && yRadius == 0) {
                    previewRenderEffect = null;
                } else {
                    previewRenderEffect = RenderEffect.createBlurEffect(
                            xRadius, yRadius, Shader.TileMode.CLAMP);
                }
                previewImage.setRenderEffect(previewRenderEffect);
                blurRadius = (int) xRadius;
                blurEnabled = blurRadius != 0;
            }
        }

        /**
         * Shows or removes the blur toggle entirely, using GONE so it takes no space.
         */
        public void setBlurToggleVisible(boolean visible) {
            if (blurToggleLayout != null) {
                blurToggleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Sets the visibility of the blur seek bar and its associated UI elements.
         */
        public void setBlurControlsVisible(boolean visible) {
            if (blurSeekBar != null) {
                blurSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (blurSeekBarLayout != null) {
                blurSeekBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            // The icon is swapped only while the activity is alive; the seek bar visibility
            // changes regardless.
            if (ThemeUtilities.isActivityAlive(activity)) {
                if (visible) {
                    blurIcon.setImageDrawable(activity.getDrawable(DrawableIds.blurOn));
                } else {
                    blurIcon.setImageDrawable(activity.getDrawable(DrawableIds.blurOff));
                }
            }
        }
    }

    /**
     * Managing the visibility of views based on an
     * item's update status and user interaction state
     */
    private void updateButtonVisibility(WallpaperDetailViewHolder holder, WallpaperBean wallpaper){
        // Margins are recomputed on every bind; download progress and text use the apply button
        // rule so they line up with it.
        resetLayoutMargin(activity.getApplicationContext(), holder.blurToggleLayout,
                "blur_button");
        resetLayoutMargin(activity.getApplicationContext(), holder.applyButton,
                "apply_button");
        resetLayoutMargin(activity.getApplicationContext(), holder.downloadProgress,
                "apply_button");
        resetLayoutMargin(activity.getApplicationContext(), holder.downloadText,
                "apply_button");

        // Downloading items show progress and text, and isSelecting decides which of edit or
        // cancel is visible; the other is INVISIBLE, so it keeps its space.
        if (wallpaper.ismIsDownLoading()) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadText.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);

            if (!isSelecting) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.INVISIBLE);
            } else {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.INVISIBLE);
            }

        } else {
            // Not downloading: progress views are GONE while edit and cancel stay INVISIBLE.
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadText.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.editButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public WallpaperDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; every holder
        // is a WallpaperDetailViewHolder, which onBindViewHolder's cast relies on.
        View layout = LayoutInflater.from(activity).inflate(LayoutRes.wallpaperDetailItem, parent, false);
        Log.d(TAG, "onCreateViewHolder: -----");
        return new WallpaperDetailViewHolder(layout);
    }

    /**
     * updateApplyButton reads the value when a load finishes, so it affects loads completing after
     * this call.
     */
    public void setComeFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public void setOnPressListener(OnPressListener listener) {
        this.pressListener = listener;
    }

    /**
     * Lets the host react while the blur seek bar area is held down, with true on press and false
     * on release or cancel.
     */
    public interface OnPressListener {
        void onPressChanged(boolean isPressed);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return wallpapers != null ? wallpapers.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates to bindWallpaper, which indexes the list without a bounds check and relies on
        // RecyclerView passing positions below getItemCount.
        bindWallpaper((WallpaperDetailViewHolder)holder, position);
    }
}
