/*
 * Shows a full-screen detail page for one video resource: it reads the resource from the launching
 * Intent, loads a cover image, loops a video preview on a TextureView, and drives one button that
 * downloads, resumes or applies the resource. initData fills a VideoResourceInfo, and
 * updateUiState then asks the ThemePreviewView presenter to load, download or report progress. The
 * presenter answers through the ResourceDetailView callbacks, such as onPreviewLoaded,
 * onDownloadProgress, onDownloadComplete and onApplyResult. Playback needs both a video path and a
 * Surface, so mVideoPath and mVideoSurface are shared between onPreviewLoaded and
 * onSurfaceTextureAvailable, and whichever of the two runs second starts playVideo. The download
 * button's tag, set by updateDownloadButton, decides in onClick whether a tap applies or
 * downloads.
 */
package com.transsion.theme.videoshow.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.recycler2.BaseThemeActivity;
import app.recycler2.ThemeDialog;
import app.recycler2.ThemeDownloadManager;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.theme.download.ThemeResourceManager;
import app.theme.manager.VideoShowUtils;
import app.theme.resource.VideoResourceInfo;
import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ThemeUtilities;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import contract.ResourceDetailView;

import app.download.DownloadItem;
import app.download.ThemeSdk;

import permission.ThemePermissionHelper;

import presenter.ThemePreviewView;

import image.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ResourceDetailActivity extends BaseThemeActivity
        implements ResourceDetailView, View.OnClickListener, TextureView.SurfaceTextureListener {

    /**
     * Log tag; every log call below is also guarded by DebugConfig.debugEnabled.
     */
    private static final String TAG = "ResourceDetailActivity";

    private View mOverView;

    private ImageView mBackButton;

    private RelativeLayout mThemeCellsLayout;

    private Button mDownloadButton;

    private ImageView mDownloadPauseButton;

    private ImageView mDownloadPlayButton;

    private ProgressBar mDownloadProgressBar;

    private TextView mDownloadProgressText;

    private RelativeLayout mDownloadProgressLayout;

    private TextureView mVideoTextureView;

    private Surface mVideoSurface;

    private ImageView mLoadingImage;

    private ImageView mVideoCoverImage;

    private ProgressBar mLoadingBar;

    private TextView mVideoSizeTextView;

    /**
     * Path of a playable local video, kept so onSurfaceTextureAvailable can start playback when
     * the surface appears after the path is known.
     */
    private String mVideoPath;

    /**
     * Holds what initData read from the Intent; for local entries the description field carries
     * the file path and the downloading flag marks the default theme.
     */
    private VideoResourceInfo mResource;

    private ThemePreviewView presenter;
    
    /**
     * Reused by applyCoverTransform; it is reset instead of reallocated on each video size change.
     */
    private Matrix mMatrix;
    private MediaPlayer mPlayer;
    private boolean isPaused;
    /**
     * Set by onPause only when the player was actually playing, so onResume restarts playback only
     * in that case and then clears it.
     */
    private boolean mPreviousState;
	/**
	 * True when the Intent marks the resource as already on the device; it selects the local or
	 * remote branch in initData, updateUiState and onDestroy.
	 */
	private boolean isLocal;
    /**
     * Formats download progress in updateProgress, which passes a fraction such as 0.42 for 42
     * percent.
     */
    private NumberFormat mNumberInstance;

	private ImageLoader imageLoader;
	private ThemeDialog dialog;
	private ThemeDownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the base class already sees false while its own
		// onCreate runs.
		applyTheme = false;
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_resource_detail);
        hideSystemUi();
		imageLoader=new ImageLoader(com.bumptech.glide.Glide.with(this));
        String localLanguage = Locale.getDefault().toString();
        // Locale names containing fa_IR get a DecimalFormat built from a fixed pattern; every
        // other locale uses the platform percent formatter.
        if (localLanguage.contains("fa_IR")) {
            mNumberInstance = new DecimalFormat("%##");
        } else {
            mNumberInstance = NumberFormat.getPercentInstance();
        }
		downloadManager=new ThemeDownloadManager();

		// When the permission check is active, a granted or refused storage permission result
		// resumes here and starts a download with the progress display, which is the
		// checkAndStart(false) path.
		if (!AppFlags.skipPermissionCheck) {
			storagePermissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
				@Override
				public void onResult() {
					checkAndStart(ResourceDetailActivity.this, false);
				}
			});
		}
        initViews();
        initData();
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void initViews() {
		// The page background gets a random color drawable from ThemeUtilities before any cover
		// image is loaded.
		findViewById(IdRes.detail_background).setBackground(ThemeUtilities.getRandomColorDrawable());
		mOverView = findViewById(IdRes.over_view);
        mThemeCellsLayout = (RelativeLayout) findViewById(IdRes.theme_cells_layout);
        mVideoCoverImage = (ImageView) findViewById(IdRes.video_cover_image);
        mVideoTextureView = (TextureView) findViewById(IdRes.video_texture_view);
        mVideoTextureView.setSurfaceTextureListener(this);
        mVideoSizeTextView = (TextView) findViewById(IdRes.video_size_text);
        mDownloadButton = (Button) findViewById(IdRes.download_button);
        // The tag, not the label, is what onClick reads; it starts as download and the button
        // stays disabled until onPreviewLoaded or updateDownloadButton enables it.
        mDownloadButton.setTag("download");
        mDownloadButton.setEnabled(false);
        mDownloadPauseButton = (ImageView) findViewById(IdRes.download_pause_button);
        mDownloadPlayButton = (ImageView) findViewById(IdRes.download_play_button);
        mDownloadProgressBar  = (ProgressBar) findViewById(IdRes.download_progress_bar);
        mDownloadProgressText = (TextView) findViewById(IdRes.download_progress_text);
        mDownloadProgressLayout = (RelativeLayout) findViewById(IdRes.download_progress_layout);
        mDownloadButton.setOnClickListener(this);
        mDownloadPauseButton.setOnClickListener(this);
        mDownloadPlayButton.setOnClickListener(this);
        mLoadingImage = (ImageView) findViewById(IdRes.loading_image);
        mLoadingImage.setOnClickListener(this);
        mBackButton = (ImageView) findViewById(IdRes.back_button);
        mBackButton.setOnClickListener(this);
        mLoadingBar = (ProgressBar) findViewById(IdRes.loading_bar);
        // Both margin candidates include the navigation bar height; a visible bar selects the low
        // dimension and a hidden bar the high one.
        int navBarHeight = ThemeUtilities.getNavigationBarHeight(getResources());
        int highValue = getResources().getDimensionPixelSize(DimenRes.cells_bottom_margin_high) + navBarHeight;
        int lowerValue = getResources().getDimensionPixelSize(DimenRes.cells_bottom_margin_low) + navBarHeight;
        boolean mNavBarHidden = ThemeUtilities.isNavBarHidden(this);
        RelativeLayout.LayoutParams themeCellsParams = (RelativeLayout.LayoutParams) mThemeCellsLayout.getLayoutParams();
        themeCellsParams.bottomMargin = (!mNavBarHidden) ? lowerValue : highValue;
        // Starts with the action cells hidden and the loading bar shown, until a preview or
        // download state arrives.
        setCellsVisibility(false);
    }

    private void initData() {
        Intent intent = getIntent();
		presenter=new ThemeResourceManager(this,this);
		mResource=new VideoResourceInfo();
		// Local entries carry name, using, file_path, default and preview_path extras; remote
		// entries carry resourceId, size, md5, detail_url and file_url.
		isLocal=intent.getBooleanExtra("local",false);
		String name=intent.getStringExtra("name");
		if(isLocal){
			boolean isDefaultTheme=intent.getBooleanExtra("default",false);
			mResource.setName(name);
			// The using extra is stored as the favorite flag, which updateUiState later maps to
			// the in-use button state 3.
			mResource.setFavorite(intent.getBooleanExtra("using",false));
			String filePath=intent.getStringExtra("file_path");
			mResource.setDescription(filePath);
			if(isDefaultTheme){
				// For the default theme the downloading flag is used only as a marker;
				// updateUiState reads it to show the built-in cover instead of a preview file.
				mResource.setDownloading(true);
			}else {
				String previewPath=intent.getStringExtra("preview_path");
				mResource.setIconUrl(previewPath);

				if (filePath != null) {
					File folder = new File(filePath);
					// A file_path naming a single file gets that file's length as its size; a
					// directory with no videos leaves the size unset, so no size text is shown.
					if (folder.isDirectory()) {
						// the size of a folder is taken from the first video found in it
						ArrayList<File> files = new ArrayList<>();
						VideoShowUtils.collectVideoFiles(files, folder);
						if (!files.isEmpty()) {
							mResource.setSize(files.get(0).length());
						}
					} else {
						mResource.setSize(folder.length());
					}
				}

				mResource.setDownloading(false);
			}

		}else {
			// Missing extras fall back to id 0 and size 0; a zero size keeps the size label empty
			// in updateUiState.
			int id = intent.getIntExtra("resourceId", 0);
			long size = intent.getLongExtra("size", 0);
			String md5 = intent.getStringExtra("md5");
			String detailUrl = intent.getStringExtra("detail_url");
			String url = intent.getStringExtra("file_url");
			mResource.setName(name);
			mResource.setResourceId(id);
			mResource.setSize(size);
			mResource.setMd5(md5);
			mResource.setDetailUrl(detailUrl);
			mResource.setFileUrl(url);
		}
		updateUiState();
    }

	private void updateUiState() {
		// Only positive sizes are formatted, so resources whose size is unknown keep their size
		// label untouched.
		if(mResource.getSize()>0){
			showFileSize(mResource.getSize());
		}
		if(isLocal){
			// Default theme: shows the packaged cover and calls onPreviewLoaded directly with
			// state 3 (in use) if it is the current theme, otherwise state 0 (apply), and with an
			// empty path rather than a video file.
			if(mResource.isDownloading()){
				imageLoader.load(DrawableIds.default_video_cover,mVideoCoverImage, Priority.HIGH,null, DiskCacheStrategy.NONE);
				mOverView.setVisibility(View.VISIBLE);
				onPreviewLoaded(mResource.isFavorite()?3:0,"");
			}else {
				if(FileUtil.isPathExisting(mResource.getIconUrl())){
					File file=new File(mResource.getIconUrl());
					imageLoader.load(file,mVideoCoverImage, Priority.HIGH,null, DiskCacheStrategy.NONE);
				}
				// Local, non-default resources are handed to the presenter with their file path
				// and no md5; its answer comes back through onPreviewLoaded.
				presenter.showPreviewResult(mResource.getDescription(),"");
			}
		}else {
			loadCover(mResource.getDetailUrl(),mVideoCoverImage);
			presenter.showPreviewTitle(mResource.getName());
			presenter.setPreviewProgress(mResource.getResourceId());
			// When the download client reports an entry in state 2 with a file path, the stored
			// progress is restored; otherwise the presenter is given the md5 to check or fetch the
			// preview.
			if(isDownloadComplete()){
				presenter.showPreviewItem(mResource.getResourceId(),mResource.getFileUrl());
				setCellsVisibility(true);
				DownloadItem downloadInfo= downloadManager.getTheme(mResource.getResourceId()+"");
				if(downloadInfo!=null){
					// The stored progress is a fraction, for example 0.37 becomes 37; a value
					// outside 0 to 100 makes the client resume that download and the button falls
					// back to state 2, the plain download label.
					int progress = (int) (downloadInfo.getProgress()* 100);
					if (progress >= 0 && progress <= 100) {
						updateProgress(progress,downloadInfo.getState());
					} else {
						downloadManager.getClient().resume(downloadInfo.getId());
						updateDownloadButton(2);
					}
				}
			}else{
				presenter.showPreviewResult("",mResource.getMd5());
			}
		}
	}

	/**
	 * Returns true only when the download client exists and has an entry for this resource id
	 * whose state is 2 and whose file path is set; a null client or a missing entry gives false.
	 */
	private boolean isDownloadComplete() {
		boolean isComplete=false;
		ThemeSdk client = downloadManager.getClient();
		if(client!=null) {
			DownloadItem downloadItem = downloadManager.getTheme(mResource.getResourceId() + "");
			if (DebugConfig.debugEnabled) Log.d(TAG,"downloadInfo="+downloadItem);
			if (downloadItem !=null && DebugConfig.debugEnabled) Log.d(TAG,"downloadInfo.getState()="+downloadItem.getState());
			if (downloadItem !=null && downloadItem.getState() == 2
					&& downloadItem.getFilePath() != null) {
				isComplete=true;
			}
		}
		return isComplete;
	}

	/**
	 * The loading image doubles as a retry control: it is hidden while loading, shown again on
	 * failure if the cover is visible, and a tap on it in onClick calls loadCover again.
	 */
	private void loadCover(String url, final ImageView view) {
		mLoadingImage.setVisibility(View.GONE);
		imageLoader.load(url,view, Priority.NORMAL, new RequestListener<Drawable>() {
			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				mLoadingImage.setVisibility(View.GONE);
				// Returning false from both listener methods lets Glide carry on with its normal
				// handling of the target.
				return false;
			}

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				if(mVideoCoverImage.getVisibility() == View.VISIBLE){
					mLoadingImage.setVisibility(View.VISIBLE);
				}
				return false;
			}
			}, DiskCacheStrategy.DATA);
	}

	/**
	 * The flag picks the download path: true calls startDownload (resume via
	 * presenter.updatePreview), false calls startDownloadWithProgress. Low storage or no network
	 * re-enables the play button so a retry stays possible.
	 */
	private void checkAndStart(Context context, final boolean flag) {
		if(!AppEnvironment.hasEnoughStorage()) {
			AppEnvironment.showErrorDialogAndFinish(this);
			if(!mDownloadPlayButton.isEnabled()){
				mDownloadPlayButton.setEnabled(true);
			}
		}else if(AppEnvironment.isNetworkConnected(this)){
			// On mobile data a ThemeDialog is built that cannot be cancelled; its yes button runs
			// the chosen download path and its no button only re-enables the play button.
			if(AppEnvironment.isMobileConnected(context)){
				dialog = new ThemeDialog.Builder(this)
						.setTitle(StringRes.mobile_data_title)
						.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(flag){
									startDownload();
								}else {
									startDownloadWithProgress();
								}
							}
						})
						.setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDownloadPlayButton.setEnabled(true);
							}
						})
						.setCanceledOnTouchOutside(false)
						.setCancelable(false)
						.setMessageRes(StringRes.mobile_data_message)
						.create();
			}else{
				if(flag){
					startDownload();
				}else {
					startDownloadWithProgress();
				}
			}
		}else{
            ToastUtils.showToastDuration(StringRes.network_unavailable);
			if(!mDownloadPlayButton.isEnabled()){
				mDownloadPlayButton.setEnabled(true);
			}
            return;
        }
	}

	/**
	 * Switches the UI to the running progress display at 0 percent before the presenter starts the
	 * download, so the pause button is available at once.
	 */
	private void startDownloadWithProgress() {
		updateProgress(0,2);
		presenter.showPreviewDetails(mResource.getResourceId(), mResource.getFileUrl(),mResource.getMd5());
	}

	private void setBackEnabled(boolean enabled) {
		mBackButton.setEnabled(enabled);
	}

	/**
	 * Apply needs two things: media permissions and the system write-settings permission. Each
	 * path that stops early re-enables the back button, while the success path leaves it disabled
	 * until onApplyResult finishes the activity.
	 */
	private void requestWriteSettings() {
		if (!storagePermissionHelper.requestMediaPermissions(this)) {
			setBackEnabled(true);
			return;
		}
		if (!Settings.System.canWrite(this)) {
			dialog = new ThemeDialog.Builder(this)
					.setMessageRes(StringRes.write_settings_message)
					.setNegativeButton(StringRes.go_to_settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system screen where this package can be granted permission
							// to modify system settings, using request code 1.
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:" + getPackageName()));
							startActivityForResult(intent, 1);
						}
					})
					.setPositiveButton(StringRes.cancel, null).create();
			dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					setBackEnabled(true);
				}
			});
		} else {
			// Shows the loading bar and disables the button so a second tap cannot start another
			// apply while the presenter works on the file path.
			mLoadingBar.setVisibility(View.VISIBLE);
			mDownloadButton.setEnabled(false);
			presenter.showPreviewMessage(mResource.getDescription());
		}
	}

	/**
	 * Enables the button, maps downloadState through updateDownloadButton and reveals the cells;
	 * the video plays now if the surface already exists, otherwise onSurfaceTextureAvailable plays
	 * mVideoPath later.
	 */
	@Override
	public void onPreviewLoaded(int downloadState, String path) {
		mDownloadButton.setEnabled(true);
		updateDownloadButton(downloadState);
		if (DebugConfig.debugEnabled) Log.d(TAG, "mDownloadButton.setEnabled true");
		setCellsVisibility(true);
		if (FileUtil.isPathExisting(path)) {
			mVideoPath = path;
			if (mVideoSurface != null) {
				playVideo(path);
			}
		}
	}

	private void startDownload() {
		presenter.updatePreview(mResource.getResourceId(),mResource.getFileUrl(),mResource.getMd5());
	}

	@Override
	public void onDownloadComplete(final String path) {
		// Posted with runOnUiThread before touching views, and the path is always stored but
		// played only while the activity is not paused.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateDownloadButton(0);
				if (FileUtil.isPathExisting(path)) {
					mVideoPath = path;
					if (!isPaused) {
						playVideo(path);
					}
				}
			}
		});

	}

	@Override
	public void onDownloadProgress(int progress, int state) {
		updateProgress(progress, state);
	}

	/**
	 * An error of type 1 offers a redownload and shows the error tip; any other type falls back to
	 * the plain download label and the failed tip.
	 */
	@Override
	public void onDownloadError(final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int tipResId;

				if (type == 1) {
					updateDownloadButton(1);
					tipResId = StringRes.download_error_tip;
				} else {
					updateDownloadButton(2);
					tipResId = StringRes.download_failed_tip;
				}
				ToastUtils.showToastDuration(tipResId);
			}
		});

	}

	/**
	 * Hides the main button and shows the progress layout. Type 3 means paused: the text becomes
	 * the paused label and only the play button shows. Type 2 means running: only the pause button
	 * shows. For example, progress 42 formats 0.42, which the platform percent formatter renders
	 * as 42%.
	 */
	private void updateProgress(int progress, int type) {
		mDownloadButton.setVisibility(View.GONE);
		mDownloadProgressLayout.setVisibility(View.VISIBLE);

		mDownloadProgressBar.setMax(100);
		mDownloadProgressBar.setProgress(progress);
		mDownloadProgressText.setText(mNumberInstance.format((double) progress / 100));

		if (type == 3) {
			mDownloadProgressText.setText(getResources().getText(StringRes.download_paused));
			mDownloadPauseButton.setVisibility(View.GONE);
			mDownloadPlayButton.setVisibility(View.VISIBLE);
			mDownloadPlayButton.setEnabled(true);
		} else if (type == 2) {
			mDownloadPauseButton.setVisibility(View.VISIBLE);
			mDownloadPauseButton.setEnabled(true);
			mDownloadPlayButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves progress mode and shows the single button. State 3 means in use and disables it;
	 * state 0 tags it apply; state 1 tags it download with the redownload label; any other value
	 * tags it download with the plain label.
	 */
	private void updateDownloadButton(int state) {
		mDownloadButton.setVisibility(View.VISIBLE);
		mDownloadProgressLayout.setVisibility(View.GONE);
		mDownloadPlayButton.setVisibility(View.GONE);
		mDownloadPauseButton.setVisibility(View.GONE);

		if (state == 3) {
			mDownloadButton.setText((getResources().getString(StringRes.in_use)));
			mDownloadButton.setBackground(getResources().getDrawable(DrawableIds.button_in_use_bg));
			mDownloadButton.setEnabled(false);
		} else {
			if (!mDownloadButton.isEnabled()) {
				mDownloadButton.setEnabled(true);
			}

			if (state == 0) {
				mDownloadButton.setTag("apply");
				mDownloadButton.setText(getResources().getString(StringRes.apply));
				mDownloadButton.setBackground(getResources().getDrawable(DrawableIds.button_apply_bg));
			} else if (state == 1) {
				mDownloadButton.setTag("download");
				mDownloadButton.setText(getResources().getString(StringRes.redownload));
			} else {
				mDownloadButton.setTag("download");
				mDownloadButton.setText(getResources().getString(StringRes.download));
			}
		}
	}

	/**
	 * Disables back first so the user cannot leave in the middle of an apply; requestWriteSettings
	 * re-enables it on each early exit.
	 */
	private void applyResource() {
		setBackEnabled(false);
		requestWriteSettings();
	}

	@Override
	public void onApplyResult(boolean applied) {
		// Success or failure, the result is shown as a toast and the activity closes.
		ToastUtils.showToastRes(applied?
				StringRes.apply_success:StringRes.apply_failed);
		finish();
	}

	private void checkPermissionAndDownload() {
		// When the helper reports the permission missing, the download starts only later, through
		// the callback registered in onCreate.
		if (storagePermissionHelper.ensureStoragePermission(this)) {
			checkAndStart(this, false);
		}
	}

    /**
     * The cells and the loading bar are always toggled in opposite directions.
     */
    private void setCellsVisibility(boolean visible) {
        if (DebugConfig.debugEnabled) Log.d(TAG, "setCellsVisibility flag=" + visible);
		if(visible){
			mThemeCellsLayout.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.GONE);
		}else {
			mThemeCellsLayout.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.VISIBLE);
		}
    }

	private void releasePlayer() {
		if (mPlayer != null) {
			// stop can throw IllegalStateException when the player never reached a started or
			// prepared state; catching it lets reset and release still run, and nulling the field
			// makes later checks skip the player.
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				if (DebugConfig.debugEnabled) Log.e(TAG, "stop media error =" + e);
			}
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoCoverImage.setImageDrawable(null);
		presenter.showPreviewLoading();
		com.bumptech.glide.Glide.get(this).clearMemory();
		// A dialog still showing is dismissed so it does not outlive the destroyed activity's
		// window.
		if(dialog!=null&&dialog.getDialog().isShowing()){
			dialog.getDialog().dismiss();
		}
		// Only remote resources are reported to the presenter with their id and file URL on the
		// way out.
		if(!isLocal&&mResource!=null) {
			presenter.showPreviewError(mResource.getResourceId(), mResource.getFileUrl());
		}
		releasePlayer();

	}

	@Override
	protected void onPause() {
        super.onPause();
        isPaused = true;
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				mPreviousState = true;
			}
		} catch (Exception e) {
			if(DebugConfig.debugEnabled) Log.e(TAG, "pause media error =" + e);
		}
    }


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		storagePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		try {
			// Restarts only a player that onPause had paused, then clears the marker so a later
			// resume does not start it again.
			if (mPreviousState && mPlayer != null) {
				mPlayer.start();
				mPreviousState = false;
			}
		} catch (Exception e) {
			if (DebugConfig.debugEnabled) Log.e(TAG, "start media error =" + e);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(IdRes.download_button == id) {
			// The tag set by updateDownloadButton chooses apply or download for the same button.
			String tag = (String) v.getTag();
			if ("apply".equals(tag)) {
				applyResource();
			} else {
				checkPermissionAndDownload();
			}
		}else if(IdRes.download_pause_button == id){
			presenter.showPreviewSuccess(mResource.getResourceId(),mResource.getFileUrl());
			// The pause button stays disabled until updateProgress re-enables it for a running
			// download.
			mDownloadPauseButton.setEnabled(false);
		}else if(IdRes.download_play_button == id){
			// Disabled before checkAndStart so repeated taps cannot start several resumes; the
			// paths that do not start a download re-enable it.
			mDownloadPlayButton.setEnabled(false);
			checkAndStart(this, true);
		}else if(IdRes.loading_image == id){
			loadCover(mResource.getDetailUrl(),mVideoCoverImage);
		}else if(IdRes.back_button == id){
			onBackPressed();
		}
	}

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The texture is wrapped in a Surface for MediaPlayer; if a video path is already known,
        // the cover stays visible until the first frame renders.
        mVideoSurface = new Surface(surface);
        if (DebugConfig.debugEnabled) Log.d(TAG, "surfaceCreated mVideoPath=" + mVideoPath);
        if (FileUtil.isPathExisting(mVideoPath)) {
			mVideoCoverImage.setVisibility(View.VISIBLE);
            playVideo(mVideoPath);
        }
    }

    /**
     * Each call releases any earlier player first, so only one MediaPlayer exists. prepare runs
     * synchronously, and setup failures are only logged, leaving the cover image in place.
     */
    private void playVideo(String path) {
        releasePlayer();
        mPlayer= new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (DebugConfig.debugEnabled) Log.d(TAG, "OnPreparedListener onPrepared");
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (DebugConfig.debugEnabled) Log.d(TAG, "OnInfoListener onInfo");
                        // The first rendered frame hides the cover and loading image and shows the
                        // overlay view.
                        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
							hidePreview();
							mOverView.setVisibility(View.VISIBLE);
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts on completion as well as setting looping, so playback repeats either
                // way.
                mp.start();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
				mDownloadButton.setEnabled(false);
                ToastUtils.showToastDuration(StringRes.video_play_error);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.setLooping(true);
            mPlayer.setSurface(mVideoSurface);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) Log.e(TAG, "video player error =" + e);
        }
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
				if (DebugConfig.debugEnabled) Log.d(TAG, "onVideoSizeChanged width =" + width + " height >>" +
						height + "  mPlayer.getVideoWidth() >>" + mPlayer.getVideoWidth() +
						" mPlayer.getVideoHeight() >>" +mPlayer.getVideoHeight());
				// Portrait video (taller than wide) is cropped to fill the screen through a
				// matrix; landscape or square video resizes the view to fit inside the screen.
				if(height>width){
					applyCoverTransform();
				}else {
					changeVideoSize();
				}
			}
		});
    }

	private void hidePreview() {
		mVideoCoverImage.setVisibility(View.GONE);
		mLoadingImage.setVisibility(View.GONE);
	}

	/**
	 * Computed against the real display size, so the result matches the view only while the
	 * TextureView covers the full screen. Steps: undo the stretch to native video size, center it,
	 * then scale by the larger ratio so it covers the screen. Example: screen 1080x2340, video
	 * 720x1280 gives sx 1.5 and sy about 1.83, so the max is 1.83 and the video is drawn about
	 * 1316x2340, cropping the sides.
	 */
	private void applyCoverTransform() {
		int videoWidth = mPlayer.getVideoWidth();
		int videoHeight = mPlayer.getVideoHeight();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int UiWidth=0,UiHeight=0;
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			Point realSize = new Point();
			display.getRealSize(realSize);
			UiWidth= realSize.x;
			UiHeight= realSize.y;
		}
		float sx = (float) UiWidth/(float) videoWidth;
		float sy = (float) UiHeight/(float) videoHeight;
		float max = Math.max(sx, sy);
		if (mMatrix ==null) {
			mMatrix = new Matrix();
		}else {
			mMatrix.reset();
		}
		// Integer division centers the native-size frame; for 1080 minus 720 the offset is 180.
		mMatrix.preTranslate((UiWidth -videoWidth)/2,(UiHeight -videoHeight)/2);
		mMatrix.preScale(((float) videoWidth)/(float) UiWidth, ((float) videoHeight)/(float) UiHeight);
		mMatrix.postScale(max,max, UiWidth/2, UiHeight/2);
		mVideoTextureView.setTransform(mMatrix);
		mVideoTextureView.postInvalidate();
	}
	public void changeVideoSize() {
		try {
			int videoWidth = mPlayer.getVideoWidth();
			int videoHeight = mPlayer.getVideoHeight();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int UiWidth=0,UiHeight=0;
			if (wm != null) {
				Display display = wm.getDefaultDisplay();
				Point realSize = new Point();
				display.getRealSize(realSize);
				UiWidth= realSize.x;
				UiHeight= realSize.y;
			}
			// fit the video inside the screen, keeping its aspect ratio
			if ((float) videoWidth/(float) UiWidth > (float) videoHeight/(float) UiHeight) {
				// Example: screen 1080x2340 with a 1920x1080 video gives width ratio 1.78, which
				// beats height ratio 0.46, so the view becomes 1080 wide and 607 high.
				UiHeight = (int) (videoHeight * ((float) UiWidth/(float) videoWidth));
			} else {
				UiWidth = (int) (videoWidth * ((float) UiHeight/(float) videoHeight));
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoTextureView.getLayoutParams();
			params.width=UiWidth;
			params.height=UiHeight;
			mVideoTextureView.setLayoutParams(params);
		} catch (Exception e) {
			if (DebugConfig.debugEnabled)
				Log.e(TAG, "changeVideoSize error =" + e);
		}
	}

	@Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Frees the Surface and the player together, since the player must not keep drawing to a dead
     * surface; returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (DebugConfig.debugEnabled) Log.d(TAG, "surfaceCreated surfaceDestroyed");
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
		releasePlayer();
        return true;
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

	/**
	 * Bytes are converted to megabytes and rounded to two decimals before formatting: 1572864
	 * bytes is 1.5 MB, so 150 is rounded and divided back to 1.5, and the label shows 1.50
	 * followed by the size unit string.
	 */
	private void showFileSize(long fileSize) {
		if (fileSize > 0) {
			float fileSizeMb = Math.round(fileSize / (float) (1024 * 1024) * 100) / (float) 100;
			String sizeText = String.format(Locale.getDefault(), "%.2f %s", fileSizeMb,
					getResources().getString(StringRes.size_unit_mb));
			mVideoSizeTextView.setText(sizeText);
		}
	}

}
