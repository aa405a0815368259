/*
 * Shows one app's detail page from the serialized AppInfo in the launch intent: name, icon,
 * screenshots, an expandable description, gift rows, a download button driven by the download
 * manager's state, and an optional strip of videos played on a SurfaceView. onCreate must run
 * readScreenSize, layoutScreenshots, bindAppDetails and initVideoViews in that order, because each
 * later step reads the screen sides, screenshot sizes or imageLoader set by an earlier one. Video
 * playback is a state machine held in videoViews.playerState. advanceState, the surface callbacks,
 * the background MediaPlayer setup and onPrepared move it from INIT through PREPARING_SURFACE,
 * SURFACE_PREPARED, SURFACE_PREPARED_STARTING_VIDEO and PREPARING_PLAYER to PLAYER_READY. onPause
 * saves a ResumeState that the next start uses to seek back, and subclasses plug in through the
 * protected hook methods.
 */
package com.netease.mkey.gamecenter;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.netease.mkey.R;
import com.netease.mkey.core.Logger;
import com.netease.mkey.gamecenter.cache.BackgroundTask;
import com.netease.mkey.gamecenter.cache.BaseImageLoader;
import com.netease.mkey.gamecenter.cache.ImageLoader;
import com.netease.mkey.gamecenter.CacheConfig.Caches;
import com.netease.mkey.gamecenter.download.AppDownloadManager;
import com.netease.mkey.gamecenter.download.AppStateListener;
import com.netease.mkey.gamecenter.view.ProgressButton;
import com.netease.mkey.util.ActivityHelper;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionRequest2;
import com.viewpagerindicator.CirclePageIndicator;

import app.toast2.ToastHelper;
import app.image2.AlertDialogHelper;
import app.image2.BasePagerAdapter;
import app.image2.PollingWatcher;
import app.image2.ViewUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registered as an AppStateListener for appInfo in onCreate and removed in onDestroy;
 * onStateChanged feeds download changes into refreshDownloadState.
 */
@SuppressLint("ClickableViewAccessibility")
public class GameDetailActivity extends androidx.appcompat.app.AppCompatActivity implements AppStateListener {
	/**
	 * Last gift info shown. The cached-gift callback compares against it to skip redrawing
	 * identical data, and refreshGifts does nothing until it is set.
	 */
	private DataStructure.GameCenterGiftInfo giftInfo;
	private DataStructure.AppInfo appInfo;
	/**
	 * Read from the "auto_download" extra. When true, onCreate asks for storage permission and
	 * starts the download right away, unless the state is 2, 5 or 7.
	 */
	private boolean autoDownload;
	private ViewPager landscapeScreenshots;
	private LinearLayout landscapeScreenshotContainer;
	private LinearLayout portraitScreenshotContainer;
	private HorizontalScrollView portraitScreenshotScroll;
	private LinearLayout giftContainer;
	private Button downloadButton;
	private ProgressButton downloadProgressButton;
	private ImageView appLabelView;
	/**
	 * Created in bindAppDetails with the remote-content cache settings. Screenshots, video posters
	 * and previews all load through it, so it must exist before initVideoViews builds its
	 * callbacks.
	 */
	private ImageLoader imageLoader;
	/**
	 * Used for screenshots in both orientations, even though the name says portrait.
	 */
	private ScreenshotImageCallback portraitImageCallback;
	private VerticalScrollView scrollView;
	/**
	 * Created in onCreate on the UI thread. It carries the control-hiding runnable, the progress
	 * updater's reposts and the failure handling posted back from the background player setup.
	 */
	private Handler handler;

	/**
	 * Set by readScreenSize as the smaller and larger display dimensions in pixels, so the two
	 * values don't swap when the device rotates.
	 */
	private int screenShortSide;
	private int screenLongSide;
	/**
	 * Computed by layoutScreenshots from the short side and padding; every screenshot load and
	 * ScreenshotImageCallback's layout params use these.
	 */
	private int screenshotWidth;
	private int screenshotHeight;

	/**
	 * True between onPostResume and onPause; startPositionPoller stops polling once it turns
	 * false.
	 */
	private boolean resumed;

	/**
	 * Shared dialog helper for the network prompt and for inline playback errors; fullscreen
	 * errors build their own helper with a fullscreen theme.
	 */
	private AlertDialogHelper dialogBuilder;
	private VideoViews videoViews = new VideoViews();

	/**
	 * Groups every view, callback and flag of the video block so all player methods share one set
	 * of state. playerState starts at INIT, fullscreen at false and resumeState at null.
	 */
	private class VideoViews {
		public ImageView coverImage;
		/**
		 * Pixel size of the last poster bitmap; updateVideoScale does nothing while it is null.
		 */
		public Point coverSize;
		public SurfaceHolder surfaceHolder;
		public PosterImageCallback posterCallback;
		public MediaPlayer mediaPlayer;
		public VideoPlayerCallbacks playerCallbacks;
		public PlaybackProgressUpdater progressUpdater;
		public Runnable hideControlsRunnable;

		public View blackOverlay;

		public TextView comingNextView;
		public View controlLayer;
		public ImageView playPauseButton;
		public View previousButton;
		public View nextButton;
		public ProgressBar progressBar;
		public View progressSeeker;
		public ImageView fullscreenButton;
		public View controlBarPlaceholder;
		public View overlayControlBarPlaceholder;
		public TextView timeLeftView;
		public TextView timeRightView;
		public ImageView overlayPlayPause;
		/**
		 * Video being played or prepared, and its index into appInfo.videoConfig.videos. The
		 * previous and next buttons, onCompletion and the finale poster all work from
		 * currentIndex.
		 */
		public DataStructure.VideoInfo currentVideo;
		public int currentIndex;
		public ViewGroup overlayContainer;
		public FrameLayout videoContainer;
		public FrameLayout blockContainer;

		public InterceptableViewPager videoPager;
		public BannerCarousel previewAdapter;
		public View pagerContainer;
		public TextView overlayCcView;
		public SurfaceView surfaceView;
		public View backgroundView;
		/**
		 * Height of the inline video block: the short side scaled by the configured video aspect.
		 */
		public int videoViewHeight;
		public CirclePageIndicator pagerIndicator;

		public PlaceholderImageCallback posterLoader;
		public boolean fullscreen = false;
		/**
		 * Set by setLandscape whenever an orientation is requested, and cleared again in
		 * onConfigurationChanged.
		 */
		public boolean orientationChanging = false;
		/**
		 * Snapshot taken in onPause while the player is ready. advanceState restarts playback from
		 * it only when wasPlaying is true, and startPlayback consumes it once the same index
		 * starts.
		 */
		public ResumeState resumeState = null;

		public PlayerState playerState = PlayerState.INIT;
	}

	/**
	 * Looks up every video view, sizes the block and wires the listeners. An empty video list
	 * hides the whole block and returns early, so none of the listeners below are attached in that
	 * case.
	 */
	private void initVideoViews() {
		videoViews.blockContainer = (FrameLayout) findViewById(R.id.gamecenter__video_block_container);
		videoViews.videoContainer = (FrameLayout) findViewById(R.id.gamecenter__video_container);
		videoViews.surfaceView = (SurfaceView) findViewById(R.id.gamecenter__video);
		videoViews.backgroundView = findViewById(R.id.gamecenter__video_background);

		videoViews.pagerContainer = findViewById(R.id.gamecenter__video_pager_container);
		videoViews.videoPager = (InterceptableViewPager) findViewById(R.id.gamecenter__video_pager);
		videoViews.pagerIndicator = (CirclePageIndicator) findViewById(R.id.gamecenter__indicator);
		videoViews.posterLoader = new PlaceholderImageCallback(imageLoader);

		videoViews.controlLayer = findViewById(R.id.gamecenter__video_control);
		videoViews.playPauseButton = (ImageView) findViewById(R.id.gamecenter__video_play_pause);
		videoViews.progressBar = (ProgressBar) findViewById(R.id.gamecenter__video_progress);
		videoViews.progressSeeker = findViewById(R.id.gamecenter__video_progress_seeker);
		videoViews.fullscreenButton = (ImageView) findViewById(R.id.gamecenter__video_fullscreen);
		videoViews.previousButton = findViewById(R.id.gamecenter__video_previous);
		videoViews.nextButton = findViewById(R.id.gamecenter__video_next);
		videoViews.controlBarPlaceholder = findViewById(R.id.gamecenter__video_control_bar_placeholder);
		videoViews.timeLeftView = (TextView) findViewById(R.id.gamecenter__video_time_left);
		videoViews.timeRightView = (TextView) findViewById(R.id.gamecenter__video_time_right);
		videoViews.blackOverlay = findViewById(R.id.gamecenter__video_overlay_black);

		videoViews.overlayContainer = (ViewGroup) findViewById(R.id.gamecenter__video_overlays);
		videoViews.overlayPlayPause = (ImageView) findViewById(R.id.gamecenter__video_overlay_play_pause);
		videoViews.comingNextView = (TextView) findViewById(R.id.gamecenter__video_overlay_coming_next);
		videoViews.overlayCcView = (TextView) findViewById(R.id.gamecenter__video_overlay_cc);
		videoViews.overlayControlBarPlaceholder = findViewById(R.id.gamecenter__video_overlay_control_bar_mirror_placeholder);
		videoViews.coverImage = (ImageView) findViewById(R.id.gamecenter__video_overlay_cover);
		videoViews.posterCallback = new PosterImageCallback(imageLoader);

		videoViews.playerCallbacks = new VideoPlayerCallbacks();

		// Example: a short side of 1080 with a configured 16 by 9 gives 1080 * 9 / 16 = 607
		// pixels.
		videoViews.videoViewHeight = (int) (screenShortSide * appInfo.videoConfig.height / appInfo.videoConfig.width);
		// Runs while fullscreen is still false, so this only gives the pager and video containers
		// their inline height.
		updateVideoLayout();

		if (appInfo.videoConfig.videos.size() == 0) {
			videoViews.blockContainer.setVisibility(View.GONE);
			return;
		}


		// Hides the floating video block once the page has scrolled by at least its height. With a
		// height of 607, a scroll of 607 or more makes it INVISIBLE, and anything less shows it
		// again.
		scrollView.setOnScrollChangedListener(new VerticalScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged2(VerticalScrollView view, int l, int t, int oldl, int oldt) {
				if (scrollView.getScrollY() >= videoViews.videoViewHeight) {
					videoViews.blockContainer.setVisibility(View.INVISIBLE);
				} else {
					videoViews.blockContainer.setVisibility(View.VISIBLE);
				}
			}
		});

		// Taps on the video background show or hide the controls. The 80 passed to
		// DebouncedViewListener limits how often repeated taps get through.
		videoViews.backgroundView.setOnClickListener(new ViewUtils.DebouncedViewListener(80) {
			@Override
			protected void onDebouncedClick(View v) {
				toggleControls();
			}
		});

		// With only one video, swiping the pager is turned off.
		if (appInfo.videoConfig.videos.size() <= 1) {
			videoViews.videoPager.setSwipeEnabled(false);
		}
		// When the first video is flagged autoStart, its click task is posted through the pager so
		// it runs later on the UI thread instead of inside onCreate, and no carousel is built,
		// which leaves previewAdapter null. Otherwise a BannerCarousel shows one cover per video,
		// each with its own play and CC buttons.
		if (appInfo.videoConfig.videos.get(0).autoStart) {
			videoViews.videoPager.post(new Runnable() {
				@Override
				public void run() {
					new VideoPlayClickTask(0, appInfo.videoConfig.videos.get(0)).onDebouncedClick(null);
				}
			});
		} else {
			videoViews.previewAdapter = new BannerCarousel(videoViews.videoPager, videoViews.pagerIndicator, new BasePagerAdapter() {
				@Override
				public int getCount() {
					return appInfo.videoConfig.videos.size();
				}

				@SuppressLint("InflateParams")
				@Override
				public View createView(ViewGroup parent, final int position) {
					View previewView = ViewGroup.inflate(getApplicationContext(),
						R.layout.gamecenter__video_preview_item, null);

					final DataStructure.VideoInfo videoInfo = appInfo.videoConfig.videos.get(position);

					previewView.findViewById(R.id.gamecenter__video_preview_play_pause).
						setOnClickListener(new VideoPlayClickTask(position, videoInfo));

					previewView.findViewById(R.id.gamecenter__video_preview_cc).
						setOnClickListener(new CcClickListener());

					ImageView image = (ImageView) previewView.findViewById(R.id.gamecenter__preview_image);
					// Covers are requested at the inline block size, short side by
					// videoViewHeight. The placeholder callback shows a loading image until the
					// bitmap arrives.
					imageLoader.loadImage(image, videoInfo.coverUrl, screenShortSide, videoViews.videoViewHeight,
						videoViews.posterLoader);

					return previewView;
				}
			});
		}

		videoViews.playPauseButton.setOnClickListener(playPauseClickListener);
		videoViews.overlayPlayPause.setOnClickListener(playPauseClickListener);

		// The bar works in ten-thousandths of the duration; updateProgress and onBufferingUpdate
		// both scale into this range.
		videoViews.progressBar.setMax(10000);
		videoViews.progressUpdater = new PlaybackProgressUpdater();

		// Dragging on the seeker works as follows. Each MOVE or UP pauses playback, maps the touch
		// x across the bar width to a time, and seeks there. UP then restarts playback and
		// restores the scroll view's interception. Touches are swallowed while the player is not
		// ready.
		videoViews.progressSeeker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!isPlayerReady()) {
					return true;
				}
				final int action = event.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
					if (videoViews.mediaPlayer.isPlaying()) {
						videoViews.mediaPlayer.pause();
					}

					final float x = event.getX();
					int width = videoViews.progressBar.getWidth();
					int duration = videoViews.mediaPlayer.getDuration();
					// Example: a duration of 120000, with x at 300 on a 1000-pixel bar, gives
					// 36000. A finger dragged to x -20, or past the right edge, is clamped to 0 or
					// to duration - 1.
					int nextTime = Math.max(Math.min((int) (duration * x / width), duration - 1), 0);
					videoViews.mediaPlayer.seekTo(nextTime);
					videoViews.progressUpdater.updateProgress();
					setOverlayVisible(false);
					scheduleHideControls();
					// Stops the vertical scroll view from taking over the drag; updateInterception
					// on UP sets it back according to fullscreen.
					scrollView.setInterceptionEneabled(false);
				}

				if (action == MotionEvent.ACTION_UP) {
					startPlayback();
					scheduleHideControls();
					updateInterception();
				}
				return true;
			}
		});

		videoViews.fullscreenButton.setOnClickListener(new ViewUtils.DebouncedViewListener() {
			@Override
			protected void onDebouncedClick(View v) {
				toggleFullscreen();
				scheduleHideControls();
			}
		});

		// Returning false lets touches on the overlay layer fall through to the views beneath it.
		videoViews.overlayContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Hides the controls only while a ready player is playing, or while in fullscreen, so a
		// paused inline video keeps its controls on screen.
		videoViews.hideControlsRunnable = new Runnable() {
			@Override
			public void run() {
				if (isPlayerReady() && (videoViews.mediaPlayer.isPlaying() || videoViews.fullscreen)) {
					videoViews.controlLayer.setVisibility(View.GONE);
				}
			}
		};
		videoViews.previousButton.setOnClickListener(new ViewUtils.DebouncedViewListener(500) {
			@Override
			protected void onDebouncedClick(View v) {
				int nextIndex = videoViews.currentIndex - 1;
				// On the first video there is no previous one, so the tap is ignored.
				if (nextIndex < 0 || nextIndex >= appInfo.videoConfig.videos.size()) {
					return;
				}
				playVideoAt(nextIndex);
			}
		});
		videoViews.nextButton.setOnClickListener(new ViewUtils.DebouncedViewListener(500) {
			@Override
			protected void onDebouncedClick(View v) {
				int nextIndex = videoViews.currentIndex + 1;
				// On the last video there is no next one, so the tap is ignored.
				if (nextIndex >= appInfo.videoConfig.videos.size()) {
					return;
				}
				playVideoAt(nextIndex);
			}
		});

		videoViews.overlayCcView.setOnClickListener(new CcClickListener());

		// Runs last, after every container it adjusts has been looked up.
		configureLayoutTransitions();
	}

	/**
	 * Registers playerCallbacks on the SurfaceView's holder. advanceState calls this from INIT,
	 * and surfaceCreated then moves the state to SURFACE_PREPARED.
	 */
	private void initVideoSurface() {
		videoViews.surfaceHolder = videoViews.surfaceView.getHolder();
		videoViews.surfaceHolder.addCallback(videoViews.playerCallbacks);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			videoViews.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Below Honeycomb nothing changes, and below Jelly Bean both containers lose their layout
	 * transitions. From Jelly Bean on, the video container keeps its transition without the
	 * appearing animation, and the overlay container keeps its transition without the disappearing
	 * animation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void configureLayoutTransitions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			videoViews.videoContainer.setLayoutTransition(null);
			videoViews.overlayContainer.setLayoutTransition(null);
		} else {
			LayoutTransition transition = videoViews.videoContainer.getLayoutTransition();
			if (transition != null) {
				transition.setAnimator(LayoutTransition.APPEARING, null);
				videoViews.videoContainer.setLayoutTransition(transition);
			}
			transition = videoViews.overlayContainer.getLayoutTransition();
			if (transition != null) {
				transition.setAnimator(LayoutTransition.DISAPPEARING, null);
			}
		}
	}

	private boolean isPlayerReady() {
		return videoViews.playerState == PlayerState.PLAYER_READY;
	}

	/**
	 * Removing before posting means only the latest call's 3500 ms countdown hides the controls,
	 * so repeated taps keep them on screen.
	 */
	private void scheduleHideControls() {
		handler.removeCallbacks(videoViews.hideControlsRunnable);
		handler.postDelayed(videoViews.hideControlsRunnable, 3500);
	}

	/**
	 * Fills in the name and extra text as HTML and wires the download buttons. It then creates
	 * imageLoader, shows the icon and label, lays out screenshots for the app's orientation and
	 * binds the description.
	 */
	private void bindAppDetails() {
		((TextView) findViewById(R.id.gamecenter__gift_desc)).setText(Html.fromHtml(appInfo.name));
		((TextView) findViewById(R.id.gamecenter__app_info_extra)).setText(Html.fromHtml(appInfo.extraInfo));

		bindDownloadButton();

		// Maps the icon URL to a local file path when appInfo.localIcon is set, and hands the map
		// to the loader through setRemoteUrls. A null or empty localIcon leaves the map empty.
		HashMap<String, String> urls = new HashMap<String, String>();
		if (appInfo.localIcon != null && !appInfo.localIcon.equals("")) {
			urls.put(appInfo.iconUrl, GameCenterCache.getAppIconPath(appInfo.localIcon));
		}
		BaseImageLoader loader = new ImageLoader(this, Caches.remoteContent.name,
				Caches.remoteContent.version,
				Caches.remoteContent.sizeLimit,
				GameCenterCache.memoryCache);
		loader.setRemoteUrls(urls);
		imageLoader = (ImageLoader) loader;

		final IconImageCallback iconImageCallback = new IconImageCallback(imageLoader);
		portraitImageCallback = new ScreenshotImageCallback(imageLoader);

		ImageView app_icon = (ImageView) findViewById(R.id.gamecenter__app_icon);
		ImageView app_label = (ImageView) findViewById(R.id.gamecenter__app_label);
		app_icon.setTag("app_icon");
		com.netease.mkey.util.ImageLoader.display(app_icon, appInfo.iconUrl);
		com.netease.mkey.util.ImageLoader.display(app_label, appInfo.labelUrl);

		if (appInfo.isLandscape) {
			showLandscapeScreenshots();
		} else {
			showPortraitScreenshots();
		}

		bindDescription();
	}

	private void bindDescription() {
		final ViewGroup app_description_container = (ViewGroup) findViewById(R.id.gamecenter__app_description_container);
		final TextView app_description = (TextView) findViewById(R.id.gamecenter__app_description);
		final TextView app_description_more = (TextView) findViewById(R.id.gamecenter__app_description_more);

		ViewUtils.enableLinks(app_description);
		app_description.setText(Html.fromHtml(appInfo.desc));
		app_description.setMovementMethod(null);

		// The collapsed line count comes from a string resource. If it doesn't parse as an
		// integer, the default of 5 stays.
		String lines = getString(R.string.gamecenter__details_desc_default_lines);
		int collapsedLines = 5;
		try {
			collapsedLines = Integer.parseInt(lines);
		} catch (NumberFormatException ignored) {
		}
		app_description.setMaxLines(collapsedLines);
		final int finalCollapsedLines = collapsedLines;

		// After each layout pass, hides the toggle when the text fits within the collapsed count,
		// for example 4 lines against a limit of 5.
		app_description_container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				if (app_description.getLineCount() <= finalCollapsedLines) {
					app_description_more.setVisibility(View.GONE);
				}
			}
		});

		// The flag starts true, so the first tap runs collapse(), which lifts the limit to 1000
		// lines and shows the collapse label. The next tap runs expand(), which goes back to
		// finalCollapsedLines. Both scroll the text to its top.
		app_description_more.setOnClickListener(new ViewUtils.DebouncedViewListener(200) {
			private boolean expanded = true;

			private void collapse() {
				app_description.setMaxLines(1000);
				app_description_more.setText(R.string.gamecenter__app_detail_collapse);
				app_description.scrollTo(0, 0);
				expanded = false;
			}

			private void expand() {
				app_description.setMaxLines(finalCollapsedLines);
				app_description_more.setText(R.string.gamecenter__app_detail_expand);
				app_description.scrollTo(0, 0);
				expanded = true;
			}

			@Override
			protected void onDebouncedClick(View v) {
				if (expanded) {
					collapse();
				} else {
					expand();
				}
			}
		});

		// report visit
		new DescriptionFetchTask().execute();

	}

	/**
	 * Two buttons share appInfo.state. For states 0, 1 or 4 the plain button asks for
	 * write-storage permission before starting a download. For 5 it installs the APK, and for 7 it
	 * launches the installed package. The progress button pauses on state 2, and on state 3 asks
	 * for permission again before resuming.
	 */
	private void bindDownloadButton() {
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appInfo.state == 0 ||
						appInfo.state == 1 ||
						appInfo.state == 4) {
					RxPermissions request = PermissionManager.getInstance().getRxPermissionsForActivity(GameDetailActivity.this);
					PermissionCallback callback = new PermissionCallback() {
						@Override
						public void onGranted() {
							// onInstallStart runs first as a subclass hook. The state becomes 2
							// before refreshDownloadState, so the progress button is shown before
							// startDownload is called.
							onInstallStart(appInfo);
							appInfo.state = 2;
							refreshDownloadState();
							AppDownloadManager.getInstance(GameDetailActivity.this).startDownload(appInfo);
						}

						@Override
						public void onDenied(boolean withDontAskAgainChecked) {
							// Only a denial with "don't ask again" checked shows the toast; a
							// plain denial is silent. onShowRationale shows the same toast.
							if (withDontAskAgainChecked) {
								ToastHelper.show(GameDetailActivity.this, "权限不足！请为将军令开启“存储”权限");
							}
						}

						@Override
						public void onShowRationale() {
							ToastHelper.show(GameDetailActivity.this, "权限不足！请为将军令开启“存储”权限");
						}
					};
					PermissionRequest2.Builder permissionRequest =
							new PermissionRequest2.Builder();
					permissionRequest.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					permissionRequest.setRationale(getString(R.string.permission_explanation_storage));
					permissionRequest.setSettingsDialogEnabled(true);
					request.request(callback,
							permissionRequest.build());
				} else if (appInfo.state == 5) {
					AppDownloadManager.getInstance(GameDetailActivity.this).installApk(appInfo);
				} else if (appInfo.state == 7) {
					// getLaunchIntentForPackage returns null when the package is missing or has no
					// launcher activity; in that case the tap does nothing.
					Intent intent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		});

		downloadProgressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only states 2 and 3 react here; any other state ignores the tap.
				if (appInfo.state == 2) {
					AppDownloadManager.getInstance(GameDetailActivity.this).pauseDownload(appInfo);
				} else if (appInfo.state == 3) {
					RxPermissions request = PermissionManager.getInstance().getRxPermissionsForActivity(GameDetailActivity.this);
					PermissionCallback callback = new PermissionCallback() {
						@Override
						public void onGranted() {
							appInfo.state = 2;
							refreshDownloadState();
							AppDownloadManager.getInstance(GameDetailActivity.this).startDownload(appInfo);
						}

						@Override
						public void onDenied(boolean withDontAskAgainChecked) {
							if (withDontAskAgainChecked) {
								ToastHelper.show(GameDetailActivity.this, "权限不足！请为将军令开启“存储”权限");
							}
						}

						@Override
						public void onShowRationale() {
							ToastHelper.show(GameDetailActivity.this, "权限不足！请为将军令开启“存储”权限");
						}
					};
					PermissionRequest2.Builder permissionRequest =
							new PermissionRequest2.Builder();
					permissionRequest.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					permissionRequest.setRationale(getString(R.string.permission_explanation_storage));
					permissionRequest.setSettingsDialogEnabled(true);
					request.request(callback,
							permissionRequest.build());
				}
			}
		});
	}

	/**
	 * Rebuilds giftContainer from scratch. A null info leaves the current rows in place, and an
	 * empty list hides the container. Each gift gets a row with its title, abstract and a
	 * used/total count such as "3/10". A separator goes between rows but not after the last one,
	 * so 3 gifts give 2 separators.
	 */
	@SuppressLint("InflateParams")
	private void showGifts(DataStructure.GameCenterGiftInfo giftInfo) {
		if (giftInfo == null) {
			return;
		}
		if (giftInfo.gifts.size() == 0) {
			giftContainer.setVisibility(View.GONE);
			return;
		}
		giftContainer.removeAllViews();
		giftContainer.setVisibility(View.VISIBLE);
		for (int order = 0; order < giftInfo.gifts.size(); ++order) {
			final DataStructure.GameCenterGiftInfo.GiftItem gift = giftInfo.gifts.get(order);
			LinearLayout viewItem = (LinearLayout) getLayoutInflater().
					inflate(R.layout.gamecenter__gift_item, null);
			TextView title = (TextView) viewItem.findViewById(R.id.gamecenter__gift_title);
			TextView abs = (TextView) viewItem.findViewById(R.id.gamecenter__gift_abstract);
			TextView used = (TextView) viewItem.findViewById(R.id.gamecenter__gift_used);
			TextView getBtn = (TextView) viewItem.findViewById(R.id.gamecenter__get_gift);
			title.setText(gift.title);
			abs.setText(gift.abstractDescription);
			used.setText(String.format("%d/%d", gift.used, gift.total));
			// A gift already marked received in GameCenterCache disables the button first.
			// Otherwise, a used count at or above the total, such as 10/10, disables it. If
			// neither applies, the button keeps its inflated state.
			if (GameCenterCache.isGiftReceived(this, gift.id)) {
				getBtn.setEnabled(false);
				getBtn.setText(getResources().getString(R.string.gamecenter__gift_received));
			} else if (gift.used >= gift.total) {
				getBtn.setEnabled(false);
				getBtn.setText(getResources().getString(R.string.gamecenter__gift_no_left));
			}

			// Tapping the row opens getGiftDetailClass with appInfo and the gift. Tapping the
			// button goes to the onGiftClicked hook, which is empty in this class.
			viewItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameDetailActivity.this, getGiftDetailClass());
					intent.putExtra("app_info", appInfo);
					intent.putExtra("gift_info", gift);
					startActivity(intent);
				}
			});

			getBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onGiftClicked(gift);
				}
			});

			viewItem.setTag(gift); // for finding specific gift view
			giftContainer.addView(viewItem);
			if (order < giftInfo.gifts.size() - 1) {
				getLayoutInflater().
						inflate(R.layout.gamecenter__sep_line, giftContainer);
			}
		}
	}

	/**
	 * Landscape layout: a pager with one page per screenshot, and a row of indicator dots, one per
	 * screenshot, inflated into the indicators container.
	 */
	private void showLandscapeScreenshots() {
		landscapeScreenshotContainer.setVisibility(View.VISIBLE);
		portraitScreenshotScroll.setVisibility(View.GONE);
		landscapeScreenshots.setAdapter(new BasePagerAdapter() {
			@Override
			public int getCount() {
				return appInfo.screenshots.size();
			}

			@SuppressLint("InflateParams")
			@Override
			public View createView(ViewGroup parent, int position) {
				View view = ViewGroup.inflate(
						GameDetailActivity.this,
						R.layout.gamecenter__app_screenshot_item_landscape,
						null);

				ImageView screenshot = (ImageView) view
						.findViewById(R.id.gamecenter__app_screenshot);
				final String previewUrl = appInfo.screenshots.get(position).previewUrl;
				imageLoader.loadImage(screenshot, previewUrl, screenshotWidth,
						screenshotHeight, portraitImageCallback);

				screenshot.setOnClickListener(new ScreenshotClickListener(position));

				return view;
			}
		});
		final LinearLayout indicators = (LinearLayout) findViewById(R.id.gamecenter__screenshot_landscape_indicators);
		LayoutInflater inflater = getLayoutInflater();
		for (int index = 0; index < appInfo.screenshots.size(); ++index) {
			inflater.inflate(R.layout.gamecenter__app_screenshot_indicator, indicators);
		}
		// The first indicator starts lit to match page 0; with no screenshots there is none.
		if (indicators.getChildCount() > 0) {
			ImageView currentIndicator = (ImageView) indicators.getChildAt(0)
					.findViewById(R.id.gamecenter__screenshot_landscape_indicator);
			currentIndicator.setImageResource(R.drawable.gamecenter__app_screenshot_indicator_on);
		}

		// Lights only the dot that matches the selected page and turns every other dot off. For
		// example, selecting page 2 of 4 lights the third dot.
		landscapeScreenshots.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
				for (int index = 0; index < appInfo.screenshots.size(); ++index) {
					int img = index == position
							? R.drawable.gamecenter__app_screenshot_indicator_on
							: R.drawable.gamecenter__app_screenshot_indicator_off;
					ImageView indicator = (ImageView) indicators.getChildAt(index)
							.findViewById(R.id.gamecenter__screenshot_landscape_indicator);
					indicator.setImageResource(img);
				}
			}
		});
	}

	/**
	 * Portrait layout: fills a horizontal strip. Both containers start hidden, and
	 * ScreenshotImageCallback shows the strip once a bitmap arrives. A separator comes before the
	 * first item and after each item, so n screenshots give n + 1 separators, for example 4 for 3.
	 * With no screenshots the strip stays empty and hidden.
	 */
	@SuppressLint("InflateParams")
	private void showPortraitScreenshots() {
		landscapeScreenshotContainer.setVisibility(View.GONE);
		portraitScreenshotScroll.setVisibility(View.GONE);

		portraitScreenshotContainer.removeAllViews();
		for (int index = 0; index < appInfo.screenshots.size(); ++index) {
			if (index == 0) {
				getLayoutInflater().inflate(R.layout.gamecenter__app_screenshot_portrait_sep,
						portraitScreenshotContainer
				);
			}
			DataStructure.ScreenshotInfo screenshot = appInfo.screenshots.get(index);

			FrameLayout item = (FrameLayout) getLayoutInflater()
					.inflate(R.layout.gamecenter__app_screenshot_item_portrait, null);

			ImageView image = (ImageView) item.findViewById(R.id.gamecenter__app_screenshot);
			image.setOnClickListener(new ScreenshotClickListener(index));

			final String previewUrl = screenshot.previewUrl;

			imageLoader.loadImage(image, previewUrl, screenshotWidth,
					screenshotHeight, portraitImageCallback);

			portraitScreenshotContainer.addView(item);

			getLayoutInflater().inflate(R.layout.gamecenter__app_screenshot_portrait_sep, portraitScreenshotContainer);
		}
	}

	private class ScreenshotImageCallback extends ImageLoader.ImageLoadCallback {
		public ScreenshotImageCallback(ImageLoader imageLoader) {
			imageLoader.super();
		}

		@Override
		public void showBitmap(ImageView imageView, Bitmap bitmap,
				Object callbackObject) {
			// Each loaded bitmap reveals the portrait strip and forces the image to
			// screenshotWidth by screenshotHeight.
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
			if (!appInfo.isLandscape) {
				portraitScreenshotScroll.setVisibility(View.VISIBLE);
			}
			imageView.setLayoutParams(new FrameLayout.LayoutParams(screenshotWidth, screenshotHeight));
		}

		@Override
		public void showResource(ImageView imageView, int resourceId,
				Object callbackObject) {

		}

		@Override
		public void hideImage(ImageView imageView, Object callbackObject) {
			// INVISIBLE keeps the page's space in the landscape pager, while GONE collapses the
			// slot in the portrait strip.
			if (appInfo.isLandscape) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing unless the state is SURFACE_PREPARED_STARTING_VIDEO and there is a current
	 * video. For the last video with a finale URL, the finale image is loaded into the cover view
	 * now, so onCompletion only has to show it. The player is built on a BackgroundTask and
	 * prepared asynchronously; onPrepared then sets PLAYER_READY.
	 */
	private void startVideoPlayback() {
		if (videoViews.currentVideo == null) {
			return;
		}
		if (videoViews.playerState != PlayerState.SURFACE_PREPARED_STARTING_VIDEO) {
			return;
		}

		if (videoViews.currentIndex == appInfo.videoConfig.videos.size() - 1
				&& videoViews.currentVideo.finaleUrl != null
				&& !videoViews.currentVideo.finaleUrl.equals("")) {
			imageLoader.loadImage(videoViews.coverImage, videoViews.currentVideo.finaleUrl,
					screenShortSide, videoViews.videoViewHeight, videoViews.posterCallback);
		}

		final DataStructure.VideoInfo videoInfo = videoViews.currentVideo;
		new BackgroundTask() {
			@Override
			public void runInBackground() {
				// Returns without building a player when currentVideo's URL no longer matches the
				// captured one, for example after the user switched videos in the meantime.
				if (!videoInfo.videoUrl.equals(videoViews.currentVideo.videoUrl)) {
					Logger.error("video url changed: " + videoInfo.videoUrl + " -> " + videoViews.currentVideo.videoUrl);
					return;
				}
				boolean success = true;
				try {
					// Buffering, error, completion and prepared events all go to playerCallbacks.
					videoViews.mediaPlayer = new MediaPlayer();
					videoViews.mediaPlayer.setOnBufferingUpdateListener(videoViews.playerCallbacks);
					videoViews.mediaPlayer.setOnErrorListener(videoViews.playerCallbacks);
					videoViews.mediaPlayer.setOnCompletionListener(videoViews.playerCallbacks);
					videoViews.mediaPlayer.setOnPreparedListener(videoViews.playerCallbacks);

					String videoUrl = chooseVideoUrl(videoInfo);
					Logger.error("video source = " + videoUrl);
					videoViews.mediaPlayer.setDataSource(videoUrl);
					videoViews.mediaPlayer.setDisplay(videoViews.surfaceHolder);
					videoViews.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					videoViews.mediaPlayer.setScreenOnWhilePlaying(true);
					videoViews.mediaPlayer.prepareAsync();
				} catch (IOException e) {
					Logger.logException(e);
					success = false;
				} catch (IllegalArgumentException e) {
					Logger.logException(e);
					success = false;
				}
				// On a setup failure, the state returns to SURFACE_PREPARED so a later tap can
				// retry; the dialog and the state change run on the UI thread.
				if (!success) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showPlaybackError();
							videoViews.playerState = PlayerState.SURFACE_PREPARED;
							Logger.error("entered state SURFACE_PREPARED");
							advanceState();
						}
					});
				} else {
					Logger.error("entered state PREPARING_PLAYER");
				}
			}
		}.start2();
	}


	/**
	 * Picks videoLoUrl when getTotalMemory reports less than 700 * 1024 * 1024 = 734003200, when
	 * the screen area is below 640 * 600 = 384000 pixels, or below API 16; otherwise it picks
	 * videoUrl. For example, a 480 x 800 screen has an area of exactly 384000, so it is not below
	 * the limit, while 480 x 640 = 307200 gets videoLoUrl.
	 */
	private String chooseVideoUrl(DataStructure.VideoInfo videoInfo) {
		final long MIN_MEMORY = 700 * 1024 * 1024;
		final int MIN_NORMAL_VIDEO_SCREEN_AREA = 640 * 600;

		if (SystemUtils.getTotalMemory() < MIN_MEMORY || screenLongSide * screenShortSide < MIN_NORMAL_VIDEO_SCREEN_AREA
				|| Build.VERSION.SDK_INT < 16) {
			return videoInfo.videoLoUrl;
		}
		return videoInfo.videoUrl;
	}

	private void showControls() {
		videoViews.controlLayer.setVisibility(View.VISIBLE);
		updateControls();
	}

	/**
	 * In fullscreen a fresh helper with the fullscreen dialog theme is used; inline, the shared
	 * dialogBuilder is used.
	 */
	private void showPlaybackError() {
		AlertDialogHelper alert = videoViews.fullscreen
				? new AlertDialogHelper(GameDetailActivity.this, R.style.NtesPsGameCenter_DialogTheme_FullScreen)
				: dialogBuilder;
		alert.showMessage(getString(R.string.gamecenter__video_playback_error),
				"返回");
	}

	/**
	 * One object serves both the SurfaceHolder lifecycle and every MediaPlayer event.
	 */
	private class VideoPlayerCallbacks implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Example: 45 percent buffered gives 10000 * 45 / 100 = 4500 as the secondary
			// progress.
			Logger.error("setting sec progress " + (videoViews.progressBar.getMax() * percent / 100));
			videoViews.progressBar.setSecondaryProgress(videoViews.progressBar.getMax() * percent / 100);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Plays the next video if there is one. After the last video it leaves fullscreen,
			// shows the finale cover if a finale URL exists, and brings back the overlay and the
			// controls.
			if (videoViews.currentIndex + 1 < appInfo.videoConfig.videos.size()) {
				playVideoAt(videoViews.currentIndex + 1);
			} else {
				if (videoViews.fullscreen) {
					toggleFullscreen();
				}
				if (videoViews.currentVideo.finaleUrl != null
						&& !videoViews.currentVideo.finaleUrl.equals("")) {
					videoViews.coverImage.setVisibility(View.VISIBLE);
				}
				setOverlayVisible(true);
				showControls();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled, so MediaPlayer does not go on to call
			// onCompletion. The state drops back to SURFACE_PREPARED, so play can be tried again.
			releasePlayer();
			videoViews.playerState = PlayerState.SURFACE_PREPARED;
			showPlaybackError();

			updateControls();
			setOverlayVisible(true);
			return true;
		}

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			videoViews.playerState = PlayerState.PLAYER_READY;
			Logger.error("entered state PLAYER_READY");

			// Sizes the surface to the real video dimensions, which are only known once the player
			// is prepared, and then starts playback.
			layoutVideo();
			startPlayback();
			showControlsAndHide();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// advanceState from here resumes playback only when a saved ResumeState has wasPlaying
			// set; otherwise it waits for a play tap.
			videoViews.playerState = PlayerState.SURFACE_PREPARED;
			advanceState();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// releasePlayer sets SURFACE_PREPARED, so INIT has to be assigned after it. The next
			// advanceState, for example from onResume, then calls initVideoSurface again.
			releasePlayer();
			videoViews.playerState = PlayerState.INIT;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}

	/**
	 * From SURFACE_PREPARED, starts right away. Otherwise a PollingWatcher checks the state until
	 * the surface is ready, then calls this method again to take the first branch. On timeout, the
	 * state is forced to SURFACE_PREPARED and advanceState runs, which starts the video only when
	 * a ResumeState with wasPlaying exists.
	 */
	private void waitForSurfaceThenPlay() {
		Logger.error("current state: " + videoViews.playerState);
		if (videoViews.playerState == PlayerState.SURFACE_PREPARED) {
			Logger.error("current state: " + videoViews.playerState);
			videoViews.playerState = PlayerState.SURFACE_PREPARED_STARTING_VIDEO;
			advanceState();
			return;
		}

		new PollingWatcher(100, 10000) {
			@Override
			public boolean isComplete() {
				Logger.error("checking surface: " + videoViews.playerState);
				return videoViews.playerState == PlayerState.SURFACE_PREPARED;
			}

			@Override
			public void onComplete() {
				waitForSurfaceThenPlay();
			}

			@Override
			public void onTimeout() {
				videoViews.playerState = PlayerState.SURFACE_PREPARED;
				advanceState();
			}
		};
	}

	/**
	 * releasePlayer leaves the state at SURFACE_PREPARED, so the branch below moves to
	 * SURFACE_PREPARED_STARTING_VIDEO and starts the chosen video. In fullscreen, enterFullscreen
	 * runs again so the orientation follows the new video's landscape flag.
	 */
	private void playVideoAt(int index) {
		releasePlayer();

		videoViews.currentVideo = appInfo.videoConfig.videos.get(index);
		videoViews.currentIndex = index;
		if (videoViews.playerState == PlayerState.PREPARING_PLAYER
				|| videoViews.playerState == PlayerState.PLAYER_READY
				|| videoViews.playerState == PlayerState.SURFACE_PREPARED
				|| videoViews.playerState == PlayerState.SURFACE_PREPARED_STARTING_VIDEO) {
			videoViews.playerState = PlayerState.SURFACE_PREPARED_STARTING_VIDEO;
			advanceState();
		}
		if (videoViews.fullscreen) {
			enterFullscreen();
		}
		setOverlayVisible(false);
		updateControls();
	}

	/**
	 * Leaving fullscreen scrolls to the top and returns to portrait if the video was landscape. It
	 * then restores the window, shows the action bar and lays the video out at inline size.
	 */
	private void toggleFullscreen() {
		if (videoViews.fullscreen) {
			scrollView.scrollTo(0, 0);
			if (videoViews.currentVideo.landscape) {
				setLandscape(false);
			}
			exitFullscreen();

			updateVideoScale();
			getSupportActionBar().show();
			layoutVideo();
		} else {
			enterFullscreen();
		}
	}

	/**
	 * When the player is not ready, advanceState moves the machine one step; for example, from
	 * INIT it sets up the surface. When ready, it plays, or it pauses and shows the overlay.
	 */
	private void togglePlayback() {
		if (!isPlayerReady()) {
			advanceState();
		} else {
			if (!videoViews.mediaPlayer.isPlaying()) {
				startPlayback();
			} else {
				setOverlayVisible(true);
				videoViews.mediaPlayer.pause();
				showControlsAndHide();
			}
		}
	}

	/**
	 * From SURFACE_PREPARED a press starts the current video. In any other state it restarts the
	 * hide countdown and toggles playback.
	 */
	View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.error("current state " + videoViews.playerState);
			if (videoViews.playerState == PlayerState.SURFACE_PREPARED) {
				videoViews.playerState = PlayerState.SURFACE_PREPARED_STARTING_VIDEO;
				advanceState();
				setOverlayVisible(false);
			} else {
				scheduleHideControls();
				togglePlayback();
			}
		}
	};

	private void toggleControls() {
		if (videoViews.controlLayer.getVisibility() == View.VISIBLE) {
			videoViews.controlLayer.setVisibility(View.GONE);
		} else {
			showControlsAndHide();
		}
	}

	private void showControlsAndHide() {
		showControls();
		scheduleHideControls();
	}

	/**
	 * Always makes the surface visible, but only resizes it with a ready player whose video size
	 * is known; a zero width or height returns early. The bounds are short side by videoViewHeight
	 * inline, long side by short side for fullscreen landscape, and short side by long side for
	 * fullscreen portrait.
	 */
	private void layoutVideo() {
		videoViews.surfaceView.setVisibility(View.VISIBLE);
		if (videoViews.playerState != PlayerState.PLAYER_READY) {
			return;
		}

		int videoWidth = videoViews.mediaPlayer.getVideoWidth();
		int videoHeight = videoViews.mediaPlayer.getVideoHeight();
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}

		int boundWidth = screenShortSide;
		int boundHeight = videoViews.videoViewHeight;
		if (videoViews.fullscreen) {
			if (videoViews.currentVideo.landscape) {
				boundWidth = screenLongSide;
				boundHeight = screenShortSide;
			} else {
				boundWidth = screenShortSide;
				boundHeight = screenLongSide;
			}
		}

		// Example: a 1280 x 720 video in a 1080 x 650 bound fits to 1080 x 607, and 607 is within
		// 15% of 650, so the surface becomes 1080 x 650. A 640 x 480 video in a 1920 x 1080 bound
		// fits to 1440 x 1080, and 1440 is not within 15% of 1920, so it stays 1440 x 1080,
		// centered.
		final Point size = computeFitSizeBounded(videoWidth, videoHeight, boundWidth, boundHeight, 0.15f);
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(size.x, size.y, Gravity.CENTER);
		videoViews.surfaceView.setLayoutParams(videoParams);
	}

	/**
	 * Requests the orientation that matches the current video, then hides the window chrome and
	 * action bar and re-sizes both the surface and the cover scaling.
	 */
	private void enterFullscreen() {
		if (videoViews.currentVideo.landscape) {
			setLandscape(true);
		} else {
			setLandscape(false);
		}
		scrollView.scrollTo(0, 0);
		enterFullscreenMode();
		getSupportActionBar().hide();
		layoutVideo();

		updateVideoScale();
	}

	/**
	 * Posts appInfo.visitUrl with device info in the background. The API object is built in
	 * onPreExecute on the UI thread, and any Throwable from the post is logged and dropped.
	 */
	private class DescriptionFetchTask extends AsyncTask<Void, Void, Void> {
		GameCenterApi descriptionFetcher;


		@Override
		protected Void doInBackground(Void... params) {
			try {
				descriptionFetcher.postWithDeviceInfo(appInfo.visitUrl);
			} catch (Throwable e) {
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			descriptionFetcher = new GameCenterApi(GameDetailActivity.this);
		}
	}

	/**
	 * Runs on each resume once gifts have been shown. It rereads the cached gift info for this app
	 * and re-renders the matching rows through updateGiftItem.
	 */
	private void refreshGifts() {
		if (giftInfo == null || giftContainer == null) {
			return;
		}
		DataStructure.GameCenterGiftInfo _giftInfo = GameCenterCache.getGiftInfo(this, appInfo.id);
		if (_giftInfo == null) {
			return;
		}
		for (DataStructure.GameCenterGiftInfo.GiftItem gift : _giftInfo.gifts) {
			updateGiftItem(gift);
		}
	}

	/**
	 * INVISIBLE keeps the overlay's layout space. Hiding also removes the cover image, but showing
	 * does not bring it back; onCompletion does that itself.
	 */
	private void setOverlayVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		videoViews.overlayPlayPause.setVisibility(visibility);
		videoViews.overlayCcView.setVisibility(visibility);
		if (!visible) {
			videoViews.coverImage.setVisibility(View.GONE);
		}
	}

	private void updateVideoLayout() {
		if (videoViews.fullscreen) {
			if (videoViews.currentVideo.landscape) {
				videoViews.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						screenShortSide));
			} else {
				// Below API 19, portrait fullscreen sets the long side as height.
				// startPositionPoller then sets it again and keeps following the scroll view's
				// height.
				if (Build.VERSION.SDK_INT < 19) {
					videoViews.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							screenLongSide));
				}
				startPositionPoller();
			}
		} else {
			videoViews.pagerContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					videoViews.videoViewHeight));
			videoViews.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					videoViews.videoViewHeight));
		}
	}

	/**
	 * Uses FIT_XY only when both fitted sides snap to the bounds. For example, a 1280 x 720 cover
	 * in a 1080 x 650 bound becomes 1080 x 650 and gets FIT_XY, while a 640 x 480 cover in a 1920
	 * x 1080 bound becomes 1440 x 1080 and gets FIT_CENTER.
	 */
	private void updateVideoScale() {
		if (videoViews.coverSize == null) {
			return;
		}
		int boundWidth = screenShortSide;
		int boundHeight = videoViews.videoViewHeight;
		if (videoViews.fullscreen) {
			if (videoViews.currentVideo.landscape) {
				boundWidth = screenLongSide;
				boundHeight = screenShortSide;
			} else {
				boundWidth = screenShortSide;
				boundHeight = screenLongSide;
			}
		}
		final Point size = computeFitSizeBounded(videoViews.coverSize.x, videoViews.coverSize.y,
				boundWidth, boundHeight, 0.15f);
		if (size.x == boundWidth && size.y == boundHeight) {
			videoViews.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			videoViews.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	/**
	 * The scroll view intercepts touches only inline. In fullscreen it must not, so drags reach
	 * the video controls.
	 */
	private void updateInterception() {
		if (videoViews.fullscreen) {
			scrollView.setInterceptionEneabled(false);
		} else {
			scrollView.setInterceptionEneabled(true);
		}
	}

	private void startPositionPoller() {
		videoViews.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				screenLongSide));
		// Height at start, used to seed lastHeight on the first check so that only later changes
		// resize the container.
		final int height = scrollView.getHeight();
		// keeps the video container as tall as the scroll view while in portrait fullscreen
		new PollingWatcher(10, 300000) {
			private int lastHeight = 0;

			@Override
			public boolean isComplete() {
				// Polling ends once fullscreen is left, the activity is finishing, or it has
				// paused.
				if (!videoViews.fullscreen || isFinishing() || !resumed) {
					return true;
				}
				if (lastHeight == 0) {
					lastHeight = height;
				}
				int newHeight = scrollView.getHeight();
				// The interval grows to a tenth of the elapsed time, capped at 250. For example,
				// after 1000 elapsed the next check comes 100 later, and from 2500 on every 250.
				setInterval(Math.min(getElapsed() / 10L, 250L));

				if (newHeight == lastHeight) {
					return false;
				}

				lastHeight = newHeight;
				videoViews.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						newHeight));

				return false;
			}

			@Override
			public void onComplete() {
			}
		};
	}

	/**
	 * Syncs the buttons with the current index and player state. Previous shows after the first
	 * video, and next shows before the last one.
	 */
	private void updateControls() {

		if (videoViews.currentIndex > 0) {
			videoViews.previousButton.setVisibility(View.VISIBLE);
		} else {
			videoViews.previousButton.setVisibility(View.GONE);
		}
		if (videoViews.currentIndex < appInfo.videoConfig.videos.size() - 1) {
			videoViews.nextButton.setVisibility(View.VISIBLE);
		} else {
			videoViews.nextButton.setVisibility(View.GONE);
		}
		if (!isPlayerReady() || !videoViews.mediaPlayer.isPlaying()) {
			// While the surface is preparing, a video is starting or the player is preparing, the
			// pause icon is shown because playback is on its way.
			if (videoViews.playerState == PlayerState.PREPARING_SURFACE
					|| videoViews.playerState == PlayerState.SURFACE_PREPARED_STARTING_VIDEO
					|| videoViews.playerState == PlayerState.PREPARING_PLAYER) {
				videoViews.playPauseButton.setImageResource(R.drawable.gamecenter__pause);
			} else {
				videoViews.playPauseButton.setImageResource(R.drawable.gamecenter__play);
			}
		} else {
			videoViews.playPauseButton.setImageResource(R.drawable.gamecenter__pause);
		}

		if (videoViews.fullscreen) {
			videoViews.fullscreenButton.setImageResource(R.drawable.gamecenter__fullscreen_exit);
		} else {
			videoViews.fullscreenButton.setImageResource(R.drawable.gamecenter__fullscreen);
		}

		// With no ready player, both progress values go back to zero.
		if (!isPlayerReady()) {
			videoViews.progressBar.setSecondaryProgress(0);
			videoViews.progressBar.setProgress(0);
		}
	}

	/**
	 * Returns size2 when the smaller of the two divided by the larger exceeds 1 - maxDiff;
	 * otherwise it returns size1. With 0.15, fitRatio(607, 650) gives 650 because 0.934 > 0.85,
	 * while fitRatio(1440, 1920) gives 1440 because 0.75 is not.
	 */
	private int fitRatio(int size1, int size2, float maxDiff) {
		int small = Math.min(size1, size2);
		int big = Math.max(size1, size2);

		float ratio = 1 - maxDiff;
		if (small * 1.0 / big > ratio) {
			return size2;
		}
		return size1;
	}

	private class PlaybackProgressUpdater implements Runnable {
		/**
		 * round adds 999 before dividing, so the value rounds up to a whole second. 61001 ms gives
		 * "01:02" with rounding and "01:01" without. Minutes are not capped at 59, so 3600000
		 * gives "60:00".
		 */
		private String formatTime(long milis, boolean round) {
			double sec = milis + (round ? 999 : 0);
			sec = sec / 1000;
			int intSec = (int) sec;
			int min = intSec / 60;
			int rest = intSec % 60;
			return String.format(Locale.ENGLISH, "%02d:%02d", min, rest);
		}

		public void updateProgress() {
			if (!isPlayerReady()) {
				videoViews.comingNextView.setVisibility(View.INVISIBLE);
				return;
			}
			int duration = videoViews.mediaPlayer.getDuration();
			int currentPosition = videoViews.mediaPlayer.getCurrentPosition();

			if (duration != 0) {
				// Position in 1/10000ths of the duration. For example, 30000 ms of 120000 ms gives
				// 2500. A zero duration is skipped to avoid dividing by zero. The product is taken
				// in long, since currentPosition * 10000 passes int past about 3.6 minutes.
				videoViews.progressBar.setProgress((int) ((long) currentPosition * 10000 / duration));
			}

			// The black overlay comes off at the first non-zero position; releasePlayer puts it
			// back.
			if (currentPosition != 0 && videoViews.blackOverlay.getVisibility() != View.GONE) {
				videoViews.blackOverlay.setVisibility(View.GONE);
			}

			// Shown only when a next video exists and less than 5000 ms remain. For example, 4200
			// left gives (4200 + 999) / 1000 = 5 seconds. On the last video this method leaves the
			// label alone.
			if (videoViews.currentIndex < appInfo.videoConfig.videos.size() - 1) {
				int left = duration - currentPosition;
				if (left < 5000) {
					videoViews.comingNextView.setVisibility(View.VISIBLE);
					int seconds = (left + 999) / 1000;
					String text = String.format(getResources().
									getString(R.string.gamecenter__video_coming_up_next),
							"" + seconds);
					videoViews.comingNextView.setText(text);
				} else {
					videoViews.comingNextView.setVisibility(View.INVISIBLE);
				}
			}

			videoViews.timeLeftView.setText(formatTime(currentPosition, false));
			videoViews.timeRightView.setText(formatTime(duration, true));
		}

		/**
		 * Reposts every 300 ms while playing. Removing first keeps a second call from
		 * startPlayback from starting a parallel chain. Once playback is paused the chain stops
		 * until startPlayback calls run again.
		 */
		@Override
		public void run() {
			if (isPlayerReady()) {
				updateProgress();
				if (videoViews.mediaPlayer.isPlaying()) {
					handler.removeCallbacks(this);
					handler.postDelayed(this, 300);
				}
			} else {
				videoViews.comingNextView.setVisibility(View.INVISIBLE);
			}
			updateControls();
		}
	}

	private void startPlayback() {
		if (!isPlayerReady()) {
			return;
		}
		setOverlayVisible(false);
		if (!videoViews.mediaPlayer.isPlaying()) {
			// The saved position is used only if the resumed index matches. It is then cleared, so
			// it applies once.
			if (videoViews.resumeState != null &&
					videoViews.resumeState.videoIndex == videoViews.currentIndex) {
				videoViews.mediaPlayer.seekTo(videoViews.resumeState.position);
				videoViews.resumeState = null;
			}
			videoViews.mediaPlayer.start();

			// The onVideoStarted hook fires only when the player actually goes from stopped to
			// started.
			onVideoStarted(appInfo);
		}

		videoViews.progressUpdater.run();

		showControlsAndHide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getIntent().getExtras();
		appInfo = (DataStructure.AppInfo) bundle.getSerializable("app_info");
		autoDownload = bundle.getBoolean("auto_download");
		// The listener is registered before any view is built, and onDestroy removes it with the
		// same appInfo object.
		AppDownloadManager.getInstance(this).addListener(appInfo, this);

		this.setTitle("" + appInfo.name);
		setContentView(R.layout.gamecenter__game_details);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		handler = new Handler();

		dialogBuilder = new AlertDialogHelper(this, R.style.NtesPsGameCenter_DialogTheme);

		landscapeScreenshots = (ViewPager) findViewById(R.id.gamecenter__screenshot_landscape);
		landscapeScreenshotContainer = (LinearLayout) findViewById(
				R.id.gamecenter__screenshot_landscape_container);

		portraitScreenshotScroll = (HorizontalScrollView) findViewById(
				R.id.gamecenter__screenshot_portrait_scroll);
		portraitScreenshotContainer = (LinearLayout) findViewById(R.id.gamecenter__screenshot_portrait);

		giftContainer = (LinearLayout) findViewById(R.id.gamecenter__gift_container);
		downloadButton = (Button) findViewById(R.id.gamecenter__app_download);
		downloadProgressButton = (ProgressButton) findViewById(R.id.gamecenter__download_progress);
		appLabelView = (ImageView) findViewById(R.id.gamecenter__app_label);

		portraitScreenshotScroll.setScrollBarStyle(HorizontalScrollView.SCROLLBARS_OUTSIDE_OVERLAY);

		scrollView = (VerticalScrollView) findViewById(R.id.gamecenter__scroll);

		// Records this package as visited in VisitedAppStore before the page is laid out.
		VisitedAppStore store = new VisitedAppStore(this);
		store.markVisited(appInfo.packageName);

		readScreenSize();
		layoutScreenshots();

		bindAppDetails();

		loadGiftInfo(appInfo.id);

		initVideoViews();

		if (autoDownload) {
			checkStoragePermission();
		}
	}

	/**
	 * Skips states 7, 5 and 2. Otherwise it makes the same permission request and download start
	 * as the plain download button's first branch.
	 */
	private void checkStoragePermission() {
		if (autoDownload) {
			if (appInfo.state == 7
					|| appInfo.state == 5
					|| appInfo.state == 2) {
				return;
			}
			RxPermissions request = PermissionManager.getInstance().getRxPermissionsForActivity(GameDetailActivity.this);
			PermissionCallback callback = new PermissionCallback() {
				@Override
				public void onGranted() {
					onInstallStart(appInfo);
					appInfo.state = 2;
					refreshDownloadState();
					AppDownloadManager.getInstance(GameDetailActivity.this).startDownload(appInfo);
				}

				@Override
				public void onDenied(boolean withDontAskAgainChecked) {
					if (withDontAskAgainChecked) {
						ToastHelper.show(GameDetailActivity.this, "权限不足！请为将军令开启“存储”权限");
					}
				}

				@Override
				public void onShowRationale() {
					ToastHelper.show(GameDetailActivity.this, "权限不足！请为将军令开启“存储”权限");
				}
			};
			PermissionRequest2.Builder permissionRequest =
					new PermissionRequest2.Builder();
			permissionRequest.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissionRequest.setRationale(getString(R.string.permission_explanation_storage));
			permissionRequest.setSettingsDialogEnabled(true);
			request.request(callback,
					permissionRequest.build());
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppDownloadManager.getInstance(this).removeListener(appInfo, this);
	}

	/**
	 * Takes one step for the current state. INIT sets up the surface and moves to
	 * PREPARING_SURFACE. SURFACE_PREPARED continues only when a ResumeState has wasPlaying set.
	 * SURFACE_PREPARED_STARTING_VIDEO starts the player. PREPARING_SURFACE, PREPARING_PLAYER and
	 * PLAYER_READY fall through with no effect.
	 */
	private void advanceState() {
		Logger.error("entered state " + videoViews.playerState);
		if (videoViews.playerState == PlayerState.INIT) {
			Logger.error("entered state INIT");
			initVideoSurface();
			videoViews.playerState = PlayerState.PREPARING_SURFACE;
			Logger.error("entered state PREPARING_SURFACE");
		} else if (videoViews.playerState == PlayerState.SURFACE_PREPARED) {
			Logger.error("entered state SURFACE_PREPARED, waiting for further instruction");

			if (videoViews.resumeState == null) {
				return;
			}
			if (!videoViews.resumeState.wasPlaying) {
				return;
			}
			videoViews.playerState = PlayerState.SURFACE_PREPARED_STARTING_VIDEO;
			advanceState();
		} else if (videoViews.playerState == PlayerState.SURFACE_PREPARED_STARTING_VIDEO) {
			Logger.error("entered state SURFACE_PREPARED_STARTING_VIDEO");

			startVideoPlayback();
			updateControls();
			// The state becomes PREPARING_PLAYER after startVideoPlayback has launched its
			// background task. If that task fails, it posts the reset to SURFACE_PREPARED to the
			// UI thread, so the reset runs after this assignment.
			videoViews.playerState = PlayerState.PREPARING_PLAYER;
			Logger.error("entered state PREPARING_PLAYER");
		}

	}

	private void releasePlayer() {
		if (videoViews.mediaPlayer != null) {
			// The display is detached before reset and release, and the black overlay covers the
			// surface until the next player shows a non-zero position.
			videoViews.mediaPlayer.setDisplay(null);

			videoViews.mediaPlayer.reset();
			videoViews.mediaPlayer.release();
			videoViews.mediaPlayer = null;
			videoViews.blackOverlay.setVisibility(View.VISIBLE);
		}
		videoViews.comingNextView.setVisibility(View.INVISIBLE);
		videoViews.timeLeftView.setText("0:00");
		videoViews.timeRightView.setText("0:00");
		// Set to SURFACE_PREPARED even when no player existed. surfaceDestroyed overrides this
		// with INIT afterwards.
		videoViews.playerState = PlayerState.SURFACE_PREPARED;
		Logger.error("entered state SURFACE_PREPARED");
	}

	/**
	 * Saves the index, position and playing flag only with a ready player. Otherwise resumeState
	 * stays null, so the next resume waits for a tap.
	 */
	@Override
	protected void onPause() {
		resumed = false;
		videoViews.resumeState = null;
		if (isPlayerReady()) {

			videoViews.resumeState = new ResumeState();
			videoViews.resumeState.videoIndex = videoViews.currentIndex;
			videoViews.resumeState.position = videoViews.mediaPlayer.getCurrentPosition();
			videoViews.resumeState.wasPlaying = videoViews.mediaPlayer.isPlaying();
		}

		super.onPause();
	}

	/**
	 * restoreState runs first, so refreshDownloadState draws the buttons from whatever state the
	 * download manager restores.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		resumed = true;
		AppDownloadManager.getInstance(this).restoreState(appInfo);
		refreshDownloadState();
	}

	/**
	 * advanceState sets the surface up again if it was destroyed while away. Fullscreen is
	 * re-entered to reapply the orientation and system UI hiding, and gift rows are refreshed from
	 * the cache.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		advanceState();
		if (videoViews.fullscreen) {
			enterFullscreen();
		}
		refreshGifts();
	}

	/**
	 * Subclasses override these to swap the activity opened by the CC link, the gift detail screen
	 * and the gift info URL.
	 */
	protected Class<? extends GameDetailActivity> getSelfClass() {
		return GameDetailActivity.class;
	}

	protected Class<? extends GiftDetailActivity> getGiftDetailClass() {
		return GiftDetailActivity.class;
	}

	protected String getGiftInfoUrl() {
		return getResources().getString(R.string.gamecenter__gift_info_url);
	}

	/**
	 * Back leaves fullscreen first; only an inline page finishes.
	 */
	@Override
	public void onBackPressed() {
		if (videoViews.fullscreen) {
			toggleFullscreen();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Clears the flag that setLandscape raised when it requested an orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final boolean wasChanging = videoViews.orientationChanging;
		videoViews.orientationChanging = false;
	}

	/**
	 * The incoming state is copied onto the activity's own appInfo, which the click handlers and
	 * onDestroy's removeListener keep referring to.
	 */
	@Override
	public void onStateChanged(DataStructure.AppInfo appInfo) {
		this.appInfo.copyState(appInfo);
		refreshDownloadState();
	}

	/**
	 * Filled by onPause and read by advanceState and startPlayback; position is in player
	 * milliseconds from getCurrentPosition.
	 */
	private static final class ResumeState {
		public int position;
		public boolean wasPlaying;
		public int videoIndex;
	}

	/**
	 * setFlags(0, FLAG_FULLSCREEN) clears only the fullscreen bit. The placeholders that make room
	 * for the control bar in fullscreen are removed again.
	 */
	private void exitFullscreen() {
		videoViews.fullscreen = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			showSystemUi();
		}
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		updateVideoLayout();
		videoViews.overlayControlBarPlaceholder.setVisibility(View.GONE);
		videoViews.controlBarPlaceholder.setVisibility(View.GONE);

		updateInterception();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(0);
	}

	/**
	 * Locks the requested orientation rather than following the sensor, and marks an orientation
	 * change as pending.
	 */
	public void setLandscape(boolean landscape) {
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		videoViews.orientationChanging = true;
	}

	/**
	 * Empty hooks that subclasses can override; they run when a download starts and when a video
	 * starts playing.
	 */
	protected void onInstallStart(DataStructure.AppInfo appInfo) {
	}

	protected void onVideoStarted(DataStructure.AppInfo appInfo) {
	}

	/**
	 * A null id loads nothing. The cached result is skipped when equalTo matches the gift info
	 * already shown, while a fresh result always replaces and redraws it. Both ignore null.
	 */
	private void loadGiftInfo(String appId) {
		if (appId == null) {
			return;
		}
		GameCenterCache.loadGiftInfo(appId,
				getGiftInfoUrl(),
				getApplicationContext(),
				new GameCenterCache.GiftCallback() {
					@Override
					public void onCachedGift(String appId, DataStructure.GameCenterGiftInfo giftInfo) {
						if (giftInfo == null) {
							return;
						}
						if (giftInfo.equalTo(GameDetailActivity.this.giftInfo)) {
							return;
						}
						GameDetailActivity.this.giftInfo = giftInfo;
						showGifts(giftInfo);
					}

					@Override
					public void onFreshGift(String appId, DataStructure.GameCenterGiftInfo giftInfo) {
						if (giftInfo == null) {
							return;
						}
						GameDetailActivity.this.giftInfo = giftInfo;
						showGifts(giftInfo);
					}
				});
	}

	/**
	 * Sets the fullscreen flag before updateVideoLayout and updateInterception, since both read
	 * it. Jelly Bean and later hide the system UI; older versions use the window's fullscreen
	 * flag.
	 */
	private void enterFullscreenMode() {
		videoViews.fullscreen = true;
		scrollView.setVerticalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			hideSystemUiCompat();
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		videoViews.overlayControlBarPlaceholder.setVisibility(View.INVISIBLE);
		videoViews.controlBarPlaceholder.setVisibility(View.INVISIBLE);
		updateVideoLayout();
		updateInterception();
	}

	/**
	 * API 19 and later go immersive. Jelly Bean up to 18 sets both the window flag and
	 * SYSTEM_UI_FLAG_FULLSCREEN.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void hideSystemUiCompat() {
		if (Build.VERSION.SDK_INT >= 19) {
			hideSystemUiModern();
			return;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/**
	 * Sticky immersive mode hides both the status and navigation bars, which reappear only briefly
	 * on an edge swipe.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUiModern() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Fills the bound's width first and shrinks to its height if the result is too tall; integer
	 * division truncates. A 1280 x 720 size in a 1080 x 650 bound gives 1080 x 607. A 720 x 1280
	 * size in a 1080 x 607 bound first gives a height of 1920, so the height becomes 607 and the
	 * width 720 * 607 / 1280 = 341.
	 */
	private Point computeFitSize(int originalWidth, int originalHeight, int boundWidth, int boundHeight) {
		int azimuthWidth = boundWidth;
		int azimuthHeight = azimuthWidth * originalHeight / originalWidth;
		if (azimuthHeight > boundHeight) {
			azimuthHeight = boundHeight;
			azimuthWidth = originalWidth * azimuthHeight / originalHeight;
		}
		return new Point(azimuthWidth, azimuthHeight);
	}

	/**
	 * After the aspect fit, each side that is within maxDiff of its bound is snapped to the bound,
	 * trading a slight stretch for a filled frame.
	 */
	private Point computeFitSizeBounded(int originalWidth, int originalHeight,
			int boundWidth, int boundHeight,
			float maxDiff) {
		Point fit = computeFitSize(originalWidth, originalHeight, boundWidth, boundHeight);
		fit.x = fitRatio(fit.x, boundWidth, maxDiff);
		fit.y = fitRatio(fit.y, boundHeight, maxDiff);
		return fit;
	}

	/**
	 * Opens the screenshot viewer at the tapped index with appInfo. Below Lollipop it uses custom
	 * enter animations; from Lollipop on it uses a shared-element transition from the tapped view.
	 */
	private class ScreenshotClickListener implements View.OnClickListener {
		private int screenshotIndex;

		public ScreenshotClickListener(int screenshotIndex) {
			this.screenshotIndex = screenshotIndex;
		}

		@Override
		public void onClick(View view) {
			Context context = GameDetailActivity.this;

			Intent intent = new Intent(context, GameScreenshotActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("screenshot_index", screenshotIndex);
			bundle.putSerializable("app_info", appInfo);
			intent.putExtras(bundle);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				startActivity(intent);
				overridePendingTransition(R.anim.gamecenter__screenshot_in, R.anim.gamecenter__screenshot_stay);
			} else {
				ActivityHelper.startTransitionActivityWithName(GameDetailActivity.this, intent, view,
						getString(R.string.transition_gamecenter_screen_shot));
			}
		}
	}

	/**
	 * Reads the default display's metrics; min and max keep the two sides independent of the
	 * current orientation.
	 */
	private void readScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Sizes screenshots from the short side minus twice the horizontal padding. Landscape
	 * screenshots are 16 by 9 in a pager, and portrait ones are 9 by 16 in a horizontal strip.
	 */
	private void layoutScreenshots() {
		Resources resources = getResources();
		int paddingHorizontal = resources
				.getDimensionPixelOffset(R.dimen.gamecenter__detail_screenshot_padding_horizontal);
		int paddingVertical = resources.getDimensionPixelOffset(R.dimen.gamecenter__detail_screenshot_padding_vertical);
		if (appInfo.isLandscape) {
			screenshotWidth = screenShortSide - paddingHorizontal * 2;
			// Adding 8 before dividing by 16 rounds to the nearest pixel. With a short side of
			// 1080 and padding of 30, the width is 1020 and the height is 9188 / 16 = 574.
			screenshotHeight = (screenshotWidth * 9 + 8) / 16;
			landscapeScreenshots.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					screenshotHeight + paddingVertical * 2));
		} else {
			final float screenshotAspect = 1.7f;
			// With a short side of 1080 and padding of 30, the width is 1020 / 1.7 + 0.5 = 600.5,
			// truncated to 600, and the height is (600 * 16 + 4) / 9 = 1067. The strip adds one
			// vertical padding to that height.
			screenshotWidth = (int) ((screenShortSide - paddingHorizontal * 2) / screenshotAspect + 0.5);
			screenshotHeight = (screenshotWidth * 16 + 4) / 9;

			portraitScreenshotScroll.setLayoutParams(
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							screenshotHeight + paddingVertical * 1));
		}
	}

	/**
	 * Empty here. Subclasses handle the claim and then call onGiftReceived, which marks the gift
	 * in GameCenterCache and re-renders its row.
	 */
	protected void onGiftClicked(DataStructure.GameCenterGiftInfo.GiftItem gift) {
	}

	protected void onGiftReceived(DataStructure.GameCenterGiftInfo.GiftItem gift) {
		GameCenterCache.markGiftReceived(this, gift.id);
		updateGiftItem(gift);
	}

	/**
	 * Icon callback that shows either a bitmap or a resource image and leaves the view as it is on
	 * failure.
	 */
	private class IconImageCallback extends ImageLoader.ImageLoadCallback {
		public IconImageCallback(ImageLoader imageLoader2) {
			imageLoader2.super();
		}

		@Override
		public void showBitmap(ImageView imageView, Bitmap bitmap,
				Object callbackObject) {
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void showResource(ImageView imageView, int resourceId,
				Object callbackObject) {
			imageView.setImageResource(resourceId);
		}

		@Override
		public void hideImage(ImageView imageView, Object callbackObject) {
		}
	}

	/**
	 * Draws the label image and shows the button that matches appInfo.state.
	 */
	public void refreshDownloadState() {
		if (appInfo.isInstalled) { // hide label if app has been installed
			com.netease.mkey.util.ImageLoader.display(appLabelView, "");
		} else {
			com.netease.mkey.util.ImageLoader.display(appLabelView, appInfo.labelUrl);
		}
		// State values not listed here, such as 6, leave both buttons as they were.
		switch (appInfo.state) {
			case 0: {
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgressButton.setVisibility(View.GONE);
				downloadButton.setText("下载");
			}
			break;
			case 1: {
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgressButton.setVisibility(View.GONE);
				downloadButton.setText("更新");
			}
			break;
			case 2: {
				downloadButton.setVisibility(View.GONE);
				downloadProgressButton.setVisibility(View.VISIBLE);
				// State 2 shows the progress button with setState(1) and state 3 with setState(0),
				// both using totalSize as the maximum and downloadedSize as the progress.
				downloadProgressButton.setState(1);
				downloadProgressButton.setMaxProgress(appInfo.totalSize);
				downloadProgressButton.setProgress(appInfo.downloadedSize);
			}
			break;
			case 3: {
				downloadButton.setVisibility(View.GONE);
				downloadProgressButton.setVisibility(View.VISIBLE);
				downloadProgressButton.setState(0);
				downloadProgressButton.setMaxProgress(appInfo.totalSize);
				downloadProgressButton.setProgress(appInfo.downloadedSize);
			}
			break;
			case 4:
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgressButton.setVisibility(View.GONE);
				downloadButton.setText("重试");
				break;
			case 5: {
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgressButton.setVisibility(View.GONE);
				downloadButton.setText("安装");
			}
			break;
			case 7: {
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgressButton.setVisibility(View.GONE);
				downloadButton.setText("打开");
			}
			break;
		}
	}

	/**
	 * Finds the row whose tagged gift has the same id; children without a tag, such as separators,
	 * are skipped. It re-renders the button and count, rebinds the click listeners and the tag to
	 * the new gift object, and saves the gift to GameCenterCache even when no row matched.
	 */
	protected void updateGiftItem(final DataStructure.GameCenterGiftInfo.GiftItem gift) {
		// find the view, update it and save it to cache
		for (int index = 0, size = giftContainer.getChildCount(); index < size; ++index) {
			View item = giftContainer.getChildAt(index);
			DataStructure.GameCenterGiftInfo.GiftItem target = (DataStructure.GameCenterGiftInfo.GiftItem) item.getTag();
			if (target == null || gift.id != target.id) {
				continue;
			}

			// get view
			TextView getBtn = (TextView) item.findViewById(R.id.gamecenter__get_gift);
			TextView usedView = (TextView) item.findViewById(R.id.gamecenter__gift_used);

			// update view
			if (GameCenterCache.isGiftReceived(this, gift.id)) {
				getBtn.setEnabled(false);
				getBtn.setText(getResources().getString(R.string.gamecenter__gift_received));
			} else if (gift.used >= gift.total) {
				getBtn.setEnabled(false);
				getBtn.setText(getResources().getString(R.string.gamecenter__gift_no_left));
			}
			usedView.setText(String.format("%d/%d", gift.used, gift.total));

			// add callbacks
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameDetailActivity.this, getGiftDetailClass());
					intent.putExtra("app_info", appInfo);
					intent.putExtra("gift_info", gift);
					startActivity(intent);
				}
			});

			getBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onGiftClicked(gift);
				}
			});

			// replace tag
			item.setTag(gift); // for finding specific gift view
			break;
		}

		// save to cache
		GameCenterCache.saveGiftItem(this, appInfo.id, gift);
	}

	/**
	 * Poster callback for preview covers: a failed or pending load shows the loading placeholder
	 * drawable.
	 */
	private class PlaceholderImageCallback extends ImageLoader.ImageLoadCallback {
		public PlaceholderImageCallback(ImageLoader imageLoader2) {
			imageLoader2.super();
		}

		@Override
		public void showBitmap(ImageView imageView, Bitmap bitmap,
				Object callbackObject) {
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void hideImage(ImageView imageView, Object callbackObject) {
			imageView.setImageResource(R.drawable.gamecenter__loading_placeholder);
		}

		@Override
		public void showResource(ImageView imageView, int resourceId,
				Object callbackObject) {
		}
	}

	/**
	 * Records the cover bitmap's size so updateVideoScale can choose between FIT_XY and
	 * FIT_CENTER. A failed load clears the image to a transparent drawable.
	 */
	private class PosterImageCallback extends ImageLoader.ImageLoadCallback {
		public PosterImageCallback(ImageLoader imageLoader2) {
			imageLoader2.super();
		}

		@Override
		public void showBitmap(ImageView imageView, Bitmap bitmap,
				Object callbackObject) {
			videoViews.coverSize = new Point(bitmap.getWidth(), bitmap.getHeight());
			updateVideoScale();
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void showResource(ImageView imageView, int resourceId,
				Object callbackObject) {
		}

		@Override
		public void hideImage(ImageView imageView, Object callbackObject) {
			imageView.setImageDrawable(new ColorDrawable(getColor(R.color.gamecenter__transparent)));
		}
	}

	/**
	 * Play tap for one video: the video starts right away on Wi-Fi, and otherwise only after the
	 * user confirms the network prompt. The 300 passed to the base class debounces repeated taps.
	 */
	private class VideoPlayClickTask extends ViewUtils.DebouncedViewListener {
		private int videoIndex;
		private DataStructure.VideoInfo videoInfo;

		public VideoPlayClickTask(int index, DataStructure.VideoInfo info) {
			super(300);
			videoIndex = index;
			videoInfo = info;
		}

		private Boolean isWifiConnected() throws SecurityException {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// With no active network the result is null, which onDebouncedClick treats like a
			// non-Wi-Fi connection and answers with the prompt.
			if (info == null) {
				return null;
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}

		/**
		 * Swaps the preview carousel for the video container, stops the carousel's auto scroll if
		 * one exists, makes this video current and waits for the surface before playing.
		 */
		private void startVideo() {
			videoViews.pagerContainer.setVisibility(View.GONE);
			videoViews.videoContainer.setVisibility(View.VISIBLE);
			if (videoViews.previewAdapter != null) {
				videoViews.previewAdapter.stopAutoScroll();
			}

			videoViews.currentVideo = videoInfo;
			videoViews.currentIndex = videoIndex;
			scrollView.scrollTo(0, 0);
			waitForSurfaceThenPlay();
			setOverlayVisible(false);
			updateControls();
		}

		@Override
		protected void onDebouncedClick(View v) {
			// Starts as true, so a SecurityException while checking leaves it true and the video
			// starts without the prompt.
			Boolean connected = true;
			try {
				connected = isWifiConnected();
			} catch (SecurityException e) {
				Logger.logException(e);
			}
			if (connected != null && connected) {
				startVideo();
			} else {
				dialogBuilder.showDialog(getText(R.string.gamecenter__video_network_alert),
						getText(R.string.gamecenter__video_network_alert_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startVideo();
							}
						},
						getText(R.string.gamecenter__video_network_alert_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						},
						true, null
				);
			}
		}
	}

	/**
	 * States in order of the normal path. surfaceDestroyed returns to INIT, and releasePlayer and
	 * errors return to SURFACE_PREPARED.
	 */
	private enum PlayerState {
		INIT,
		PREPARING_SURFACE,
		SURFACE_PREPARED,
		SURFACE_PREPARED_STARTING_VIDEO,
		PREPARING_PLAYER,
		PLAYER_READY
	}

	/**
	 * Looks up an app by the id in a string resource through GameCenterUtils and opens another
	 * detail page of getSelfClass for it. When the lookup returns null, the tap does nothing.
	 */
	private class CcClickListener extends ViewUtils.DebouncedViewListener {
		public CcClickListener() {
			super(300);
		}

		@Override
		protected void onDebouncedClick(View v) {
			DataStructure.AppInfo ccApp = GameCenterUtils.getAppInfo(
					GameDetailActivity.this.getApplicationContext(),
					GameDetailActivity.this.getString(R.string.gamecenter__app_id_cc)
			);
			if (ccApp == null) {
				return;
			}
			Intent intent = new Intent(GameDetailActivity.this, getSelfClass());
			intent.putExtra("app_info", ccApp);
			startActivity(intent);
		}
	}
}
