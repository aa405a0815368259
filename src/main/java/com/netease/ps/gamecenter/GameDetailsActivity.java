/*
 * Shows one game's details from the AppInfo carried in the launching intent: name, description,
 * icon, screenshots, gift list, a download or launch button, and an inline video player with
 * previous/next, seeking and fullscreen. onCreate reads screen metrics, sizes the screenshot area,
 * binds the details (which also creates the shared imageLoader), loads gifts and then wires the
 * video views, and later steps depend on values set by earlier ones. Playback runs as a small
 * state machine in videoViews.state that advancePlayerState moves through INIT, PREPARING_SURFACE,
 * SURFACE_PREPARED, SURFACE_PREPARED_STARTING_VIDEO and PREPARING_PLAYER, and PLAYER_READY gates
 * every call that queries the player. Fullscreen changes system UI flags, requested orientation,
 * container sizes and scroll interception together. onPause records a playback snapshot, and
 * onResume re-runs advancePlayerState so that a video that was playing starts again.
 */
package com.netease.ps.gamecenter;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.dg;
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
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ps.widget.AlertHelper;
import com.netease.ps.widget.DebugLog;
import com.netease.ps.widget.DeferredTask;
import com.netease.ps.widget.ImageLoader;
import com.netease.ps.widget.PollingTimer;
import com.netease.ps.widget.SimplePagerAdapter;
import com.netease.ps.widget.TextViewHelper;
import com.netease.ps.widget.ThrottledClickListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.HashMap;

/**
 * Subclasses can hook into onAppInfoLoaded, onGiftSelected and onAppInfoChanged, and can replace
 * the gift page class and the gift URL; by default each hook does nothing.
 */
@SuppressLint("ClickableViewAccessibility")
public class GameDetailsActivity extends android.support.v7.app.g {

	/**
	 * Single listener instance.
	 * <p>
	 * Handles users clicking on download button.
	 */
	private View.OnClickListener downloadClickListener = new ThrottledClickListener() {
		// On Wi-Fi the download URL opens at once; on any other network a confirm dialog comes
		// first, and its OK button runs the same three steps: notify onAppInfoLoaded, build the
		// URL through DownloadUrlBuilder, then hand an ACTION_VIEW intent to the system.
		@Override
		protected void onThrottledClick(View v) {
			if (DeviceInfo.isWifiConnected(getApplicationContext())) {
				onAppInfoLoaded(appInfo);
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(DownloadUrlBuilder.build(appInfo.downloadUrl, GameDetailsActivity.this)));
		        startActivity(intent);
			} else {
				dialog.showConfirm(getText(R.string.ntes_ps_gamecenter__download_network_alert),
						getText(R.string.ntes_ps_gamecenter__download_network_alert_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onAppInfoLoaded(appInfo);
						        Intent intent = new Intent(Intent.ACTION_VIEW);
						        intent.setData(Uri.parse(DownloadUrlBuilder.build(appInfo.downloadUrl, GameDetailsActivity.this)));
						        startActivity(intent);
							}
						},
						getText(R.string.ntes_ps_gamecenter__download_network_alert_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Here dialog is the callback's DialogInterface parameter, which
								// hides the AlertHelper field, so cancel only closes this dialog.
								dialog.dismiss();
							}
						}, true, null);
			}
		}
	};

	/**
	 * Videos data and controls bundle.
	 */
	VideoViews videoViews= new VideoViews(this);
	
	/**
	 * Click listener for pause/play button.
	 */
	View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		// In SURFACE_PREPARED no player exists yet, so a tap starts loading the current video and
		// hides the overlay buttons. In every other state it restarts the 3.5 s hide countdown and
		// toggles play/pause, and togglePlayback decides what toggling means.
		@Override
		public void onClick(View v) {
			DebugLog.log("current state " + videoViews.state);
			if (videoViews.state == VideoState.SURFACE_PREPARED) {
				videoViews.state = VideoState.SURFACE_PREPARED_STARTING_VIDEO;
				advancePlayerState();
				setControlsVisible(false);
			} else {
				scheduleHideControls();
				togglePlayback();
			}
		}
	};
	
	VerticalScrollView scrollView;
	HorizontalScrollView portraitScroll;
	/**
	 * Set true in onPostResume and false in onPause; the portrait fullscreen height timer stops
	 * polling once it is false.
	 */
	boolean resumed;// Indicates if the activity is running.
	Handler handler;
	ImageLoader imageLoader;
	AlertHelper dialog;
	private IconLoadListener iconCallback;
	ScreenshotLoadListener screenshotCallback;
	/**
	 * Set by readScreenMetrics as the smaller display dimension, so it stays the same whatever the
	 * current orientation is; it gives the inline video width and the screenshot widths.
	 */
	int shortSide;// Equals to screen's width when portrait.
	private int longSide;// Equals to screen's height when portrait.
	/**
	 * Read from the intent extra "app_info" in onCreate, and every binding step reads it, so it
	 * must be non-null before any of them runs.
	 */
	AppInfo appInfo;// Game's data.
	// Typical size of a screenshot.
	int screenshotWidth;
	int screenshotHeight;
	private ViewPager landscapePager;
	private LinearLayout landscapeContainer;
	private LinearLayout portraitContainer;
	private LinearLayout giftContainer;
	/**
	 * Latest gift list delivered by loadGiftInfo; refreshGifts does nothing while it is null.
	 */
	GiftList gifts;
	
	/**
	 * Starts a timer to listen to the {@code scrollView}'s height and resize
	 * {@code videoViews.videoContainer} accordingly.
	 * <p>
	 * Used in full screen mode for portrait videos.
	 */
	private void startHeightTimer() {
		// The container first gets the full long side so the video fills the screen at once. The
		// timer then follows the scroll view's real height, which can change as system bars hide
		// or show, and resizes the container to match.
		videoViews.videoContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                longSide));
		final int initialHeight = scrollView.getHeight();
		// 5 minutes
		new PollingTimer(10, 5 * 60 * 1000L) {
			private int lastHeight = 0;
			@Override
			public boolean isDone() {
				if (!videoViews.fullscreen || isFinishing() || !resumed) {
					return true;
				}
				// A zero lastHeight marks the first check, which is seeded with the height
				// captured when the timer was created, so the first check resizes only if the
				// height has already changed.
				if (lastHeight == 0) {
					lastHeight = initialHeight;
				}
				int newHeight = scrollView.getHeight();
				// The polling interval grows with elapsed time and is capped: 1 s after start it
				// becomes 100 ms, and from 2.5 s on it stays at 250 ms, so checks are dense only
				// just after entering fullscreen.
				long newDelay = Math.min(getElapsedTime() / 10L, 250L);
				setInterval(newDelay);
				if (newHeight == lastHeight) {
					return false;
				}
				lastHeight = newHeight;

				videoViews.videoContainer.setLayoutParams(new LayoutParams(
		                LayoutParams.MATCH_PARENT,
		                newHeight));
				// Returning false keeps polling; only the exit conditions at the top of isDone end
				// it.
				return false;
			}

			@Override
			public void onDone() {}
		};
	}

	/**
	 * Toggles fullscreen/unfullscreen.
	 */
	final void toggleFullscreen() {
		// Leaving fullscreen scrolls to the top, asks for portrait again if the video had forced
		// landscape, and clears the fullscreen flag before updateScaleType and resizeVideoSurface
		// run, because both choose their target box from that flag.
		if (videoViews.fullscreen) {
			scrollView.scrollTo(0, 0);
			if (videoViews.currentVideo.landscape) {
				setLandscape(false);
			}
			exitFullscreenUi();
			// Update scale type for the new size.
			updateScaleType();
			g().c();

			// Since the size is changed, refresh.
			resizeVideoSurface();
		} else {
			enterFullscreen();
		}
	}

	/**
	 * Enters fullscreen.
	 */
	private void enterFullscreen() {
		// The requested orientation follows the current video. The page scrolls to the top because
		// the video block sits at the top of the scroll content. showFullscreenUi sets the flag
		// that the later resize and scale-type steps read. selectVideo and onResume also call this
		// to apply a new video's orientation or to restore the system UI flags.
		if (videoViews.currentVideo.landscape) {
			setLandscape(true);
		} else {
			setLandscape(false);
		}
		scrollView.scrollTo(0, 0);

		showFullscreenUi();
		g().d();
		resizeVideoSurface();
		updateScaleType();
	}

	/**
	 * Put video into full screen mode.
	 */
	private void showFullscreenUi() {
		// Set first because updateVideoLayout and updateScrollInterception below branch on it.
		videoViews.fullscreen = true;
		scrollView.setVerticalScrollBarEnabled(false);

		// API 16 and above can hide bars through system UI flags; older versions get only the
		// window fullscreen flag.
		if (Build.VERSION.SDK_INT >= 16) {
			enterImmersiveMode();
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// INVISIBLE keeps the placeholders' space in the layout in fullscreen, while
		// exitFullscreenUi uses GONE to drop it.
		videoViews.mirrorPlaceholder.setVisibility(View.INVISIBLE);
		videoViews.controlBarPlaceholder.setVisibility(View.INVISIBLE);
		updateVideoLayout();
		updateScrollInterception();
	}

	/**
	 * Hides the system UI on Android 4.1 and above.
	 */
	@TargetApi(16)
	private void enterImmersiveMode() {
		// API 19 and above get sticky immersive mode; API 16 to 18 set both the window flag and
		// SYSTEM_UI_FLAG_FULLSCREEN, which hides only the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			hideSystemUiSticky();
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * The sticky immersive mode for fullscreen in Android 4.4/API 19 and
	 * above.
	 */
	@TargetApi(19)
	private void hideSystemUiSticky() {
		// With IMMERSIVE_STICKY a swipe from the edge shows the bars for a moment and they hide
		// again without any code here having to reapply the flags.
		getWindow().getDecorView().setSystemUiVisibility(
				  View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Exits fullscreen mode.
	 */
	private void exitFullscreenUi() {
		videoViews.fullscreen = false;
		if (Build.VERSION.SDK_INT >= 16) {
			clearSystemUiFlags();
		}
		// Clearing FLAG_FULLSCREEN on every API level also undoes the pre-16 path, which set only
		// this window flag.
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		updateVideoLayout();
		// GONE removes the space the placeholders reserved while in fullscreen.
		videoViews.mirrorPlaceholder.setVisibility(View.GONE);
		videoViews.controlBarPlaceholder.setVisibility(View.GONE);
		updateScrollInterception();
	}

	/**
	 * Shows the system UI again.
	 */
	@TargetApi(16)
	private void clearSystemUiFlags() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_VISIBLE);
	}

	/**
	 * Enables/disables scroll view's touch interception depending on the
	 * current fullscreen state.
	 */
	final void updateScrollInterception() {
		// The seek bar's touch handler also turns interception off for the length of a drag and
		// calls this method on release to restore the value that matches the fullscreen state.
		if (videoViews.fullscreen) {
			scrollView.setInterceptionEneabled(false);
		} else {
			scrollView.setInterceptionEneabled(true);
		}
	}

	/**
	 * Gets the video surface ready, so when player is ready it can be attached
	 * to it.
	 */
	private void setupSurfaceHolder() {
        // Configure the SurfaceHolder and add the media player.
        videoViews.surfaceHolder = videoViews.surfaceView.getHolder();
        // playerListener gets the surface lifecycle callbacks, so bindVideoViews must have created
        // it before the INIT step of advancePlayerState calls this.
        videoViews.surfaceHolder.addCallback(videoViews.playerListener);
        // Before API 11 a SurfaceView used for video playback needs the push-buffers type; later
        // versions set it automatically and ignore the call.
        if (Build.VERSION.SDK_INT < 11) {
            videoViews.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

	/**
	 * Releases the player and resets state of the UI.
	 */
	final void releasePlayer() {
		// The display is detached before reset and release, and the black overlay is shown over
		// the surface in place of the last frame. Even when no player exists the time labels are
		// reset and the state goes back to SURFACE_PREPARED, which makes this the common reset
		// point that selectVideo uses before switching.
		if (videoViews.player != null) {
			videoViews.player.setDisplay(null);
			videoViews.player.reset();
			videoViews.player.release();
			videoViews.player = null;
			videoViews.blackOverlay.setVisibility(View.VISIBLE);
		}
		videoViews.comingNextText.setVisibility(View.INVISIBLE);
		videoViews.timeLeftText.setText("0:00");
		videoViews.timeRightText.setText("0:00");
		videoViews.state = VideoState.SURFACE_PREPARED;
		DebugLog.log("entered state SURFACE_PREPARED");
	}

	/**
	 * Computes correct video size depends on video's size ratio and
	 * videoViews.videoContainer's size ratio.
	 * <p>
	 * If the video is too lengthy or too wide, in portrait or landscape mode
	 * the surface will need to be resized so that the video is not totally
	 * cropped. Fullscreen mode can make the screen very lengthy, for example
	 * 1280/648=1.97, so the video must be resized.  
	 */
	final void resizeVideoSurface() {
		// The surface is made visible even on the early returns below.
		videoViews.surfaceView.setVisibility(View.VISIBLE);
		// Only a PLAYER_READY player is queried for its size, and getVideoWidth/getVideoHeight
		// return 0 while the size is not yet known, so zeros leave the layout unchanged.
		if (videoViews.state != VideoState.PLAYER_READY) {
			return;
		}
		int vw = videoViews.player.getVideoWidth();
		int vh = videoViews.player.getVideoHeight();
		if (vw == 0 || vh == 0) {
			return;
		}
		// The target box is shortSide by videoHeight inline, longSide by shortSide for a landscape
		// video in fullscreen, and shortSide by longSide for a portrait one.
		int ww = shortSide;
		int wh = videoViews.videoHeight;
		if (videoViews.fullscreen) {
			if (videoViews.currentVideo.landscape) {
				ww = longSide;
				wh = shortSide;
			} else {
				ww = shortSide;
				wh = longSide;
			}
		}
		// Example: a 640x360 video in a 1280x648 box fits to 1152x648; 1152/1280 = 0.9 is above
		// 0.85, so the width snaps to 1280 and the surface fills the box. A 1280x720 video in a
		// 720x1280 box fits to 720x405, and 405/1280 is far below 0.85, so it stays letterboxed.
		Point p = fitSizeWithMargin(vw, vh, ww, wh, 0.15f);
		videoViews.surfaceView.setLayoutParams(new LayoutParams(p.x, p.y, Gravity.CENTER));
	}

	/**
	 * Starts playback once the surface is prepared, polling for it if it is
	 * not prepared yet.
	 */
	final void retryStartPlayback() {
		// From SURFACE_PREPARED it goes straight to loading the video. Otherwise it polls until
		// that state appears and then calls itself again, which now takes the direct branch.
		DebugLog.log("current state: " + videoViews.state);
		if (videoViews.state == VideoState.SURFACE_PREPARED) {
			DebugLog.log("current state: " + videoViews.state);
			videoViews.state = VideoState.SURFACE_PREPARED_STARTING_VIDEO;
			advancePlayerState();
			return;
		}
		new PollingTimer(100, 10 * 1000) {
			@Override
			public boolean isDone() {
				DebugLog.log("checking surface: "
						+ videoViews.state);
				if (videoViews.state == VideoState.SURFACE_PREPARED) {
					return true;
				}
				return false;
			}
			@Override
			public void onDone() {
				retryStartPlayback();
			}
			@Override
			public void onTimeout() {
				// On timeout the state is forced to SURFACE_PREPARED and advanced, which starts
				// playback again only if a saved snapshot says the video was playing.
				videoViews.state = VideoState.SURFACE_PREPARED;
				advancePlayerState();
			}
		};
	}

	/**
	 * Prepare the player to play the current video.
	 * <p>
	 * Sets the callback for {@code MediaPlayer} and call
	 * {@code prepareAsync()}.
	 */
	private void preparePlayer() {
		// The guard makes this act only while advancePlayerState is in its starting step;
		// advancePlayerState sets PREPARING_PLAYER right after this returns, before the deferred
		// task below runs.
		if (videoViews.currentVideo == null || videoViews.state != VideoState.SURFACE_PREPARED_STARTING_VIDEO) {
			return;
		}
		// A cover image is loaded only for the last video in the list, sized to the inline video
		// box; updateScaleType later picks its scale type from coverSize.
		if (videoViews.currentIndex == appInfo.videos.size() - 1) {
			if (videoViews.currentVideo.coverUrl != null
					&& !videoViews.currentVideo.coverUrl.equals("")) {
				imageLoader.load(videoViews.coverImage, videoViews.currentVideo.coverUrl,
						shortSide, videoViews.videoHeight,
						videoViews.coverListener);
			}
		}

		// The video is captured now so the deferred task can tell whether the user switched videos
		// before it ran.
		final VideoInfo videoIns = videoViews.currentVideo;

		// Checks if video item has changed since this call was scheduled.
		(new DeferredTask() {
			@Override
			public void perform() {
				// The match is on highQualityUrl. If selectVideo picked another video in the
				// meantime, this stale task builds no player and leaves that job to the newer
				// call.
				if (!videoIns.highQualityUrl.equals(videoViews.currentVideo.highQualityUrl)) {
					DebugLog.log("video url changed: " + videoIns.highQualityUrl
							+ " -> " + videoViews.currentVideo.highQualityUrl);
					return;
				}

				boolean status;
				try {
					// A new MediaPlayer is built on every attempt, and one playerListener receives
					// its buffering, error, completion and prepared events.
					videoViews.player = new MediaPlayer();
					videoViews.player.setOnBufferingUpdateListener(videoViews.playerListener);
					videoViews.player.setOnErrorListener(videoViews.playerListener);
					videoViews.player.setOnCompletionListener(videoViews.playerListener);
					videoViews.player.setOnPreparedListener(videoViews.playerListener);
					String source = chooseVideoUrl(videoIns);
					DebugLog.log("video source = " + source);
					videoViews.player.setDataSource(source);
					// The display is the holder stored by setupSurfaceHolder.
					videoViews.player.setDisplay(videoViews.surfaceHolder);
					videoViews.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					videoViews.player.setScreenOnWhilePlaying(true);
					// prepareAsync returns at once; readiness arrives later through the prepared
					// listener set above.
					videoViews.player.prepareAsync();
					status = true;
				} catch (IOException e) {
					DebugLog.logException(e);
					status = false;
				} catch (IllegalArgumentException e) {
					DebugLog.logException(e);
					status = false;
				}
				// When the data source is rejected, the error dialog is shown and the state drops
				// back to SURFACE_PREPARED; the advance that follows restarts only if a snapshot
				// says the video was playing.
				if (!status) {
					showPlaybackError();
					videoViews.state = VideoState.SURFACE_PREPARED;
					DebugLog.log("entered state SURFACE_PREPARED");
					advancePlayerState();
				} else {
					DebugLog.log("entered state PREPARING_PLAYER");
				}
			}
		}).start();
	}

	/**
	 * Toggles video control view's visibility.
	 */
	final void toggleControls() {
		// A visible control bar hides at once; a hidden one is shown and its automatic hide is
		// scheduled.
		if (videoViews.controls.getVisibility() == View.VISIBLE) {
			videoViews.controls.setVisibility(View.GONE);
		} else {
			showControlsAndScheduleHide();
		}
	}

	/**
	 * Shows video controls views and updates their state.
	 */
	final void showControls() {
		videoViews.controls.setVisibility(View.VISIBLE);
		updateControls();
	}

	/**
	 * Updates the state of video controls views.
	 */
	final void updateControls() {
		// Previous is hidden on the first video and Next on the last: with three videos, index 0
		// shows only Next and index 2 shows only Previous.
		if (videoViews.currentIndex > 0) {
			videoViews.previousButton.setVisibility(View.VISIBLE);
		} else {
			videoViews.previousButton.setVisibility(View.GONE);
		}
		if (videoViews.currentIndex < appInfo.videos.size() - 1) {
			videoViews.nextButton.setVisibility(View.VISIBLE);
		} else {
			videoViews.nextButton.setVisibility(View.GONE);
		}
		
		// The pause icon shows while playing and during any loading step, so the button reflects
		// the playback the user asked for; a paused ready player or an idle SURFACE_PREPARED shows
		// play. isPlayerReady is tested before isPlaying so the player is only queried in
		// PLAYER_READY.
		if ((isPlayerReady() && videoViews.player.isPlaying())
				|| videoViews.state == VideoState.PREPARING_SURFACE
				|| videoViews.state == VideoState.SURFACE_PREPARED_STARTING_VIDEO
				|| videoViews.state == VideoState.PREPARING_PLAYER) {
			videoViews.playPauseButton.setImageResource(R.drawable.ntes_ps_gamecenter__pause);
		} else {
			videoViews.playPauseButton.setImageResource(R.drawable.ntes_ps_gamecenter__play);
		}
		if (videoViews.fullscreen) {
			videoViews.fullscreenButton.setImageResource(R.drawable.ntes_ps_gamecenter__fullscreen_exit);
		} else {
			videoViews.fullscreenButton.setImageResource(R.drawable.ntes_ps_gamecenter__fullscreen);
		}
		// Without a ready player both progress values go back to zero.
		if (!isPlayerReady()) {
			videoViews.progressBar.setSecondaryProgress(0);
			videoViews.progressBar.setProgress(0);
		}
	}

	final void showControlsAndScheduleHide() {
		showControls();
		scheduleHideControls();
	}

	final boolean isPlayerReady() {
		return videoViews.state == VideoState.PLAYER_READY;
	}

	/**
	 * Posts a task to hide the controls after a predefined time interval.
	 */
	final void scheduleHideControls() {
		// Removing first means repeated calls restart one 3.5 s countdown instead of queuing
		// several; hideControlsTask exists only when the app has videos.
		handler.removeCallbacks(videoViews.hideControlsTask);
		handler.postDelayed(videoViews.hideControlsTask, 3500L);
	}

	/**
	 * Toggles the playback's pause/resume status.
	 * <p>
	 * If the player isn't even ready, calling
	 * {@code advancePlayerState()} which will start playback as soon as
	 * player is ready. If the playback is paused, start it and vice versa.
	 * <p>
	 * Will also update the playback time immediately.
	 */
	final void togglePlayback() {
		// When the player isn't ready this only runs the next step of advancePlayerState for the
		// current state. When pausing, the overlay buttons come back and the bar is shown;
		// hideControlsTask does not hide the bar of a paused inline video, so it stays visible.
		if (!isPlayerReady()) {
			advancePlayerState();
		} else if (!videoViews.player.isPlaying()) {
			startPlayback();
		} else {
			setControlsVisible(true);
			videoViews.player.pause();
			showControlsAndScheduleHide();
		}
	}

	/**
	 * If the playback was paused, position the video back to the paused
	 * place before starting it.
	 */
	final void startPlayback() {
		// The onPause snapshot is used only if it belongs to the current video and is then
		// cleared, so it applies once: a pause at 42000 ms on video 1 seeks there, while a
		// snapshot for another index is kept. onAppInfoChanged fires only when playback actually
		// starts, not when the player was already playing.
		if (isPlayerReady()) {
			setControlsVisible(false);
			if (!videoViews.player.isPlaying()) {
				if (videoViews.savedPlayback != null
						&& videoViews.savedPlayback.videoIndex == videoViews.currentIndex) {
					videoViews.player.seekTo(videoViews.savedPlayback.position);
					videoViews.savedPlayback = null;
				}
				videoViews.player.start();

				onAppInfoChanged(appInfo);
			}
			// Running the progress updater right away shows the current time without waiting for
			// its next tick.
			videoViews.progressUpdater.run();
			showControlsAndScheduleHide();
		}
	}

	/**
	 * If video is put into fullscreen or orientation changes, its surface
	 * might no longer fit the screen.
	 * <p>
	 * Determine the scaling type according to current surface size.
	 */
	final void updateScaleType() {
		// Nothing changes until coverSize is known. The box is chosen as in resizeVideoSurface,
		// and FIT_XY is used only when the fitted cover snaps to the whole box in both dimensions;
		// otherwise FIT_CENTER letterboxes it. Example: a 1280x720 cover in a 720x405 inline box
		// fits exactly, so it gets FIT_XY.
		if (videoViews.coverSize == null) {
			return;
		}
		int ww = shortSide;
		int wh = videoViews.videoHeight;
		if (videoViews.fullscreen) {
			if (videoViews.currentVideo.landscape) {
				ww = longSide;
				wh = shortSide;
			} else {
				ww = shortSide;
				wh = longSide;
			}
		}
		int vw = videoViews.coverSize.x;
		int vh = videoViews.coverSize.y;
		Point p = fitSizeWithMargin(vw, vh, ww, wh, 0.15f);
		if (p.x == ww && p.y == wh) {
			videoViews.coverImage.setScaleType(ScaleType.FIT_XY);
		} else {
			videoViews.coverImage.setScaleType(ScaleType.FIT_CENTER);
		}
	}

	/**
	 * Shows a message dialog indicating there's a playback error.
	 */
	final void showPlaybackError() {
		// The local variable hides the field; in fullscreen a separate AlertHelper with the
		// fullscreen dialog theme is built, and the shared field is left unchanged.
		AlertHelper dialog = this.dialog;
		if (videoViews.fullscreen) {
			dialog = new AlertHelper(GameDetailsActivity.this,
					R.style.NtesPsGameCenter_DialogTheme_FullScreen);
		}
		dialog.showMessage(getString(R.string.ntes_ps_gamecenter__video_playback_error),
				"返回");
	}

	/**
	 * Refreshes all gift items to show up-to-date information.
	 */
	private void refreshGifts() {
		// The field gifts only marks that a list has been loaded; the items are refreshed from
		// GameCenterUtils' saved copies, which updateGiftItem writes, and the local name hides the
		// field.
		if (gifts == null || giftContainer == null) {
			return;
		}
		GiftList gifts = GameCenterUtils.getSavedGifts(this, appInfo.appId);
		if (gifts == null) {
			return;
		}
		for (GiftInfo gift : gifts.gifts) {
			updateGiftItem(gift);
		}
	}

	/**
	 * If two values' ratio is approximately close to {@code 1.0f} (more than
	 * {@code 1.0f - tolerance}), choose the second one.
	 */
	private int chooseDimension(int a, int b, float tolerance) {
		// Example with tolerance 0.15: a=1152, b=1280 gives 0.9 > 0.85, so b is returned; a=405,
		// b=1280 gives about 0.32, so a is kept. The test is symmetric in a and b, and when both
		// are 0 the ratio is NaN, the comparison fails and a is returned.
		if (Math.min(a, b) * 1.0 / Math.max(a, b) > 1.0f - tolerance) {
			return b;
		} else {
			return a;
		}
	}

	/**
	 * Calculates the offset between a view to a ancestor view which its id is
	 * provided.
	 */
	private int getTopOffsetTo(View self, int ancestorId) {
		// Each getTop is relative to the view's parent, so summing them while climbing gives
		// self's top in the ancestor's coordinates, without the ancestor's own top. A view with
		// that id must be an ancestor; otherwise the climb reaches the top of the hierarchy and
		// the cast to View fails.
		int offset = 0;
		View parent = self;
		while (parent.getId() != ancestorId) {
			offset += parent.getTop();
			parent = (View) parent.getParent();
		}
		return offset;
	}

	/**
	 * Compute the fitted size of a canvas of sizeA(width, height) to be
	 * displayed in a container of size sizeB(width, height).
	 */
	private Point fitSize(int aWidth, int aHeight, int bWidth, int bHeight) {
		// The width is fitted first, and the height limits it only if the result is too tall;
		// integer division truncates. Example: 1280x720 into 720x1280 gives 720x405, while 640x360
		// into 1280x648 first gives a height of 720, which is over 648, so it becomes 1152x648.
		// aWidth must be non-zero, and aHeight too on the second branch.
		int width = bWidth;
		int height = bWidth * aHeight / aWidth;
		if (height > bHeight) {
			height = bHeight;
			width = bHeight * aWidth / aHeight;
		}
		return new Point(width, height);
	}
	
	/**
	 * Compute the fitted size of a canvas of sizeA(width, height) to be
	 * displayed in a container of sizeB(width, height), where the actual fitted
	 * size is within a certain size ratio differences of sizeB.
	 */
	private Point fitSizeWithMargin(int aWidth, int aHeight,
			int bWidth, int bHeight, float tolerance) {
		// Each fitted dimension within the tolerance ratio of the container dimension snaps to the
		// container's, so near-fits fill the box with a little stretching instead of thin borders.
		Point p = fitSize(aWidth, aHeight, bWidth, bHeight);
		return new Point(
				chooseDimension(p.x, bWidth, tolerance),
				chooseDimension(p.y, bHeight, tolerance));
	}

	/**
	 * Chooses different URL to start the video depending on the environment.
	 */
	private String chooseVideoUrl(VideoInfo videoIns) {
		// High quality needs at least 700 MiB total memory, a screen area of at least 600x640 =
		// 384000 pixels, and API 16. A 480x800 screen (384000) passes the size test; a 320x480
		// screen (153600) gets the low-quality URL.
		if (DeviceInfo.getTotalMemory() >= 700 * 1024 * 1024
				&& shortSide * longSide >= 600 * 640
				&& Build.VERSION.SDK_INT >= 16) {
			return videoIns.highQualityUrl;
		}
		return videoIns.lowQualityUrl;
	}

	@SuppressLint("InflateParams")
	private void showGifts(GiftList gifts) {
		// A null list leaves the current views unchanged; an empty list hides the whole section.
		if (gifts == null) {
			return;
		}
		if (gifts.gifts.size() == 0) {
			giftContainer.setVisibility(View.GONE);
		} else {
			// The container is rebuilt from scratch each time, so a refreshed list never
			// duplicates items.
			giftContainer.removeAllViews();
			giftContainer.setVisibility(View.VISIBLE);

			for (int i = 0; i < gifts.gifts.size(); i++) {
				final GiftInfo gift = gifts.gifts.get(i);
				LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
						R.layout.ntes_ps_gamecenter__gift_item, null);
				TextView giftTitleView = (TextView) item
						.findViewById(R.id.ntes_ps_gamecenter__gift_title);
				TextView giftAbstractView = (TextView) item
						.findViewById(R.id.ntes_ps_gamecenter__gift_abstract);
				TextView giftUser = (TextView) item
						.findViewById(R.id.ntes_ps_gamecenter__gift_used);
				TextView giftGet = (TextView) item
						.findViewById(R.id.ntes_ps_gamecenter__get_gift);

				giftTitleView.setText(gift.title);
				giftAbstractView.setText(gift.summary);
				// Shows used over total, e.g. "3/10".
				giftUser.setText(String.format("%d/%d", gift.usedCount, gift.totalCount));

				// Already received takes precedence over sold out; otherwise the button keeps the
				// text and enabled state from the item layout.
				if (GameCenterUtils.isGiftReceived(this, gift.id)) {
					giftGet.setEnabled(false);
					giftGet.setText(getResources().getString(
							R.string.ntes_ps_gamecenter__gift_received));
				} else if (gift.usedCount >= gift.totalCount) {
					giftGet.setEnabled(false);
					giftGet.setText(getResources().getString(
							R.string.ntes_ps_gamecenter__gift_no_left));
				}

				// Tapping the row opens the gift page class, which subclasses can replace, with
				// both the app and the gift as extras; the button instead calls the onGiftSelected
				// hook.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GameDetailsActivity.this,
								getGiftActivityClass());
						intent.putExtra("app_info", appInfo);
						intent.putExtra("gift_info", gift);
						startActivity(intent);
					}
				});
				giftGet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onGiftSelected(gift);
					}
				});
				// The tag is how updateGiftItem finds this row again later.
				item.setTag(gift);
				giftContainer.addView(item);
				// A separator follows every item but the last; inflating with the container as
				// root attaches it directly, and its null tag makes updateGiftItem skip it.
				if (i < gifts.gifts.size() - 1) {
					getLayoutInflater().inflate(
							R.layout.ntes_ps_gamecenter__sep_line,
							giftContainer);
				}
			}
		}
	}
	
	/**
	 * Selects a video item to start playing: switch surface, new player
	 * configuration, etc.
	 */
	private void selectVideo(int videoIndex) {
		// releasePlayer has just set SURFACE_PREPARED, so the state check below passes and the
		// chosen video starts loading straight away.
		releasePlayer();
		videoViews.currentVideo = appInfo.videos.get(videoIndex);
		videoViews.currentIndex = videoIndex;
		if (videoViews.state == VideoState.PREPARING_PLAYER
				|| videoViews.state == VideoState.PLAYER_READY
				|| videoViews.state == VideoState.SURFACE_PREPARED
				|| videoViews.state == VideoState.SURFACE_PREPARED_STARTING_VIDEO) {
			videoViews.state = VideoState.SURFACE_PREPARED_STARTING_VIDEO;
			advancePlayerState();
		}

		// Entering fullscreen again applies the new video's orientation and container size.
		if (videoViews.fullscreen) {
			enterFullscreen();
		}

		// Hiding the overlay also removes the cover image, and updateControls refreshes
		// Previous/Next for the new index.
		setControlsVisible(false);
		updateControls();
	}

	/**
	 * Both callbacks store the list in gifts and rebuild the rows; onRefreshed skips the rebuild
	 * when the new list is null or sameAs the current one.
	 */
	private void loadGiftInfo(String appId) {
		if (appId == null) {
			return;
		}
		GameCenterUtils.loadGiftInfo(appId, getGiftInfoUrl(),
				getApplicationContext(), new GiftInfoCallback() {
			@Override
			public void onLoaded(String appId, GiftList giftInfo) {
				if (giftInfo == null) {
					return;
				}
				gifts = giftInfo;
				showGifts(giftInfo);
			}

			@Override
			public void onRefreshed(String appId, GiftList giftInfo) {
				if (giftInfo == null
						|| giftInfo.sameAs(gifts)) {
					return;
				}
				gifts = giftInfo;
				showGifts(giftInfo);
			}
		});
	}

	/**
	 * Hiding uses INVISIBLE so the overlay keeps its layout space. The cover image is removed when
	 * hiding, and showing does not bring it back.
	 */
	private void setControlsVisible(boolean v) {
		int visibility = v ? View.VISIBLE : View.INVISIBLE;
		videoViews.overlayPlayPause.setVisibility(visibility);
		videoViews.ccButton.setVisibility(visibility);
		if (!v) {
			videoViews.coverImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Name and extra info are shown as HTML. When a local icon file is known, iconUrl is mapped to
	 * its URI through the loader's URL mappings.
	 */
	private void bindAppDetails() {
		String appName = appInfo.name;
		((TextView) findViewById(R.id.ntes_ps_gamecenter__app_name))
				.setText(Html.fromHtml(appName));

		((TextView) findViewById(R.id.ntes_ps_gamecenter__app_info_extra))
				.setText(Html.fromHtml(appInfo.extraInfo));

		updateDownloadButton();
		HashMap<String, String> mappings = new HashMap<String, String>();
		if (appInfo.iconFile != null && !appInfo.iconFile.equals("")) {
			mappings.put(appInfo.iconUrl,
					GameCenterUtils.toIconUri(appInfo.iconFile));
		}

		// The loader is created here, and bindVideoViews later builds its listeners from it, so
		// bindAppDetails must run first in onCreate.
		imageLoader = (ImageLoader) new ImageLoader(this,
				GameCenterConfig.imageCache.memoryCacheSize, GameCenterConfig.imageCache.diskCacheSize,
				GameCenterConfig.imageCache.cacheDir, GameCenterUtils.imageLoaderOption).setUrlMappings(mappings);

		iconCallback = new IconLoadListener(this,
				imageLoader);
		screenshotCallback = new ScreenshotLoadListener(this,
				imageLoader);
		ImageView iconView = (ImageView) findViewById(R.id.ntes_ps_gamecenter__app_icon);
		iconView.setTag("app_icon");

		// If the package is installed its own icon is used; only a NameNotFoundException leads to
		// loading the remote icon.
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(appInfo.packageName, 0);
			iconView.setImageDrawable(pi.applicationInfo.loadIcon(packageManager));
		} catch (NameNotFoundException e) {
			imageLoader.loadWithOptions(
					iconView,
					appInfo.iconUrl,
					getResources().getDimensionPixelSize(
							R.dimen.ntes_ps_gamecenter__detail_icon_width),
					getResources().getDimensionPixelSize(
							R.dimen.ntes_ps_gamecenter__detail_icon_height),
					iconCallback, true, null);
		}

		// computeScreenshotSize has already sized the pager or the strip according to the same
		// flag.
		if (appInfo.landscapeScreenshots) {
			showLandscapeScreenshots();
		} else {
			showPortraitScreenshots();
		}

		bindDescription();
	}

	private void bindDescription() {
		final ViewGroup descriptionContainer = (ViewGroup) findViewById(R.id.ntes_ps_gamecenter__app_description_container);
		final TextView description = (TextView) findViewById(R.id.ntes_ps_gamecenter__app_description);
		final TextView moreButton = (TextView) findViewById(R.id.ntes_ps_gamecenter__app_description_more);

		TextViewHelper.configure(description);

		description.setText(Html.fromHtml(appInfo.description));
		description.setMovementMethod(null);
		// The collapsed line count comes from a string resource and falls back to 5 when that is
		// not an integer; "4" gives 4 lines.
		final String defaultLines = getString(R.string.ntes_ps_gamecenter__details_desc_default_lines);
		int maxLines = 5;
		try {
			maxLines = Integer.parseInt(defaultLines);
		} catch (NumberFormatException e) {
		}
		description.setMaxLines(maxLines);

		final int collapsedLines = maxLines;

		// The listener keeps the collapsed state itself; 1000 lines means expanded text is in
		// practice not cut off, and the 200 ms throttle keeps fast taps from interrupting the
		// animation.
		moreButton.setOnClickListener(new ThrottledClickListener(200) {
			private final int expandedLines = 1000;
			private boolean collapsed = true;

			private void expand() {
				description.setMaxLines(expandedLines);
				moreButton.setText(R.string.ntes_ps_gamecenter__app_detail_collapse);
				description.scrollTo(0, 0);
				// Only expanding scrolls the page, so the newly shown text comes into view.
				scrollAfterLayout();
				this.collapsed = false;
			}

			private void collapse() {
				description.setMaxLines(collapsedLines);
				moreButton.setText(R.string.ntes_ps_gamecenter__app_detail_expand);
				description.scrollTo(0, 0);
				this.collapsed = true;
			}

			@TargetApi(16)
			private void scrollAfterLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					// The offset is the description block's distance from the top of the visible
					// area: a block at 900 px in a scroll view scrolled to 300 needs a 600 px
					// scroll.
					int offset = getTopOffsetTo(
							(View) descriptionContainer.getParent(),
							R.id.ntes_ps_gamecenter__scroll) - scrollView.getScrollY();
					// The description container must have a LayoutTransition on API 16 and above,
					// since its CHANGING duration and start delay are read without a null check.
					LayoutTransition transition = descriptionContainer
							.getLayoutTransition();
					final long endTime = transition.getDuration(LayoutTransition.CHANGING)
							+ transition.getStartDelay(LayoutTransition.CHANGING);
					final int _offset = offset;
					// Add a small delay compensating the delay after animation
					// finishes
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollBy(0, _offset);
						}
					}, endTime + 200);
				}
			}

			@Override
			protected void onThrottledClick(View v) {
				if (collapsed) {
					expand();
				} else {
					collapse();
				}
			}
		});

		// The details load task is started last, after the description views are configured.
		new DetailsLoadTask(this).execute();
	}

	/**
	 * Computes screenshot container size.
	 */
	private void computeScreenshotSize() {
		// Landscape: width is shortSide minus both horizontal paddings, height is 9/16 of that
		// rounded to nearest, e.g. 688 gives (6192+8)/16 = 387. Portrait: width is the padded
		// width divided by 1.7 and rounded, height is 16/9 of it, e.g. 688 gives 405 and
		// (6480+4)/9 = 720. The landscape pager adds vertical padding twice, the portrait strip
		// once; the * 1 leaves the values unchanged.
		Resources resources = getResources();
		int horizontalPadding = resources.getDimensionPixelOffset(
				R.dimen.ntes_ps_gamecenter__detail_screenshot_padding_horizontal) * 1;
		int verticalPadding = resources.getDimensionPixelOffset(
				R.dimen.ntes_ps_gamecenter__detail_screenshot_padding_vertical) * 1;
		if (appInfo.landscapeScreenshots) {
			screenshotWidth = shortSide - horizontalPadding * 2;
			screenshotHeight = (screenshotWidth * 9 + 8) / 16;
			landscapePager.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, screenshotHeight + verticalPadding
							* 2));
		} else {
			screenshotWidth = (int) ((shortSide - horizontalPadding * 2) / 1.7f + 0.5);
			screenshotHeight = (screenshotWidth * 16 + 4) / 9;
			portraitScroll.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, screenshotHeight + verticalPadding
							* 1));
		}
	}

	/**
	 * The pager builds its pages on demand and loads each screenshot when its page is created. One
	 * indicator is inflated per screenshot and the first is turned on, so at least one screenshot
	 * is required or getChildAt(0) returns null.
	 */
	private void showLandscapeScreenshots() {
		landscapeContainer.setVisibility(View.VISIBLE);
		portraitScroll.setVisibility(View.GONE);

		landscapePager.setAdapter(new SimplePagerAdapter() {

			@Override
			public int getItemCount() {
				return appInfo.screenshots.size();
			}

			@Override
			public View createItemView(ViewGroup container, int position) {
				View view = ViewGroup.inflate(GameDetailsActivity.this,
						R.layout.ntes_ps_gamecenter__app_screenshot_item_landscape,
						null);

				ImageView screenshot = (ImageView) view.findViewById(R.id.ntes_ps_gamecenter__app_screenshot);
				String url = appInfo.screenshots.get(position).url;
				imageLoader.load(screenshot, url, screenshotWidth,
						screenshotHeight, screenshotCallback);
				return view;
			}
		});

		final ViewGroup indicators = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_indicators);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < appInfo.screenshots.size(); i++) {
			inflater.inflate(R.layout.ntes_ps_gamecenter__app_screenshot_indicator,
					indicators);
		}
		((ImageView) indicators.getChildAt(0).findViewById(
				R.id.ntes_ps_gamecenter__screenshot_landscape_indicator))
				.setImageResource(R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on);

		landscapePager.setOnPageChangeListener(new dg() {
			@Override
			public void a(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void b(int position) {
				// Turns on the indicator at the given position and every other one off.
				for (int i = 0; i < appInfo.screenshots.size(); i++) {
					int resId = R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_off;
					if (i == position) {
						resId = R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on;
					}
					((ImageView) indicators.getChildAt(i).findViewById(
							R.id.ntes_ps_gamecenter__screenshot_landscape_indicator))
							.setImageResource(resId);
				}
			}

			@Override
			public void a_(int state) {
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showPortraitScreenshots() {
		landscapeContainer.setVisibility(View.GONE);
		portraitScroll.setVisibility(View.GONE);

		// Old views are removed so rebinding doesn't add the screenshots twice.
		portraitContainer.removeAllViews();

		for (int i = 0; i < appInfo.screenshots.size(); i++) {
			// A separator comes before the first screenshot and after each one, so three
			// screenshots give four separators.
			if (i == 0) {
				getLayoutInflater().inflate(
						R.layout.ntes_ps_gamecenter__app_screenshot_portrait_sep,
						portraitContainer);
			}

			Screenshot screenshot = appInfo.screenshots.get(i);
			FrameLayout base = (FrameLayout) getLayoutInflater().inflate(
					R.layout.ntes_ps_gamecenter__app_screenshot_item_portrait, null);
			ImageView imageView = (ImageView) base.findViewById(R.id.ntes_ps_gamecenter__app_screenshot);
			String url = screenshot.url;
			imageLoader.load(imageView, url, screenshotWidth,
					screenshotHeight, screenshotCallback);
			portraitContainer.addView(base);

			getLayoutInflater().inflate(
					R.layout.ntes_ps_gamecenter__app_screenshot_portrait_sep,
					portraitContainer);
		}
	}
	
	private void readScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Using min and max makes both values the same in portrait and landscape.
		shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Decides if an app is installed and update download button correspondingly.
	 */
	private void updateDownloadButton() {
		// It runs when the page is bound and again in onPostResume, so an app installed while the
		// user was away switches the button to launch.
		final PackageManager packageManager = getPackageManager();
		TextView downloadButton = (TextView) findViewById(R.id.ntes_ps_gamecenter__app_download);
		final Resources resources = getResources();
		try {
			packageManager.getPackageInfo(appInfo.packageName, 0);
			downloadButton.setText(resources
					.getString(R.string.ntes_ps_gamecenter__app_installed_launch));
			downloadButton.setBackgroundResource(R.drawable.ntes_ps_gamecenter__button_small_bg);
			downloadButton.setTextColor(Color.WHITE);
			downloadButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				protected void onThrottledClick(View view) {
					Intent launchIntent = getPackageManager()
							.getLaunchIntentForPackage(appInfo.packageName);
					// The launch intent is started only if the package has one and something
					// resolves it; otherwise the tap does nothing.
					if (launchIntent != null
							&& launchIntent.resolveActivity(packageManager) != null) {
						startActivity(launchIntent);
					}
				}
			});
		} catch (NameNotFoundException e) {
			downloadButton.setBackgroundResource(R.drawable.ntes_ps_gamecenter__button_small_holo_bg);
			downloadButton.setTextColor(getResources().getColorStateList(
					R.color.ntes_ps_gamecenter__text_small_holo));
			downloadButton.setText(appInfo.downloadLabel);
			downloadButton.setOnClickListener(downloadClickListener);
		}
	}
	
	/**
	 * Sizes the video containers for the current fullscreen state and video
	 * orientation.
	 */
	private void updateVideoLayout() {
		// In landscape fullscreen the container is the short side high. In portrait fullscreen,
		// versions below API 19 get the long side directly, and every version starts the height
		// timer, which sets the long side first and then follows the scroll view. Inline, both the
		// pager container and the video container take videoHeight.
		if (videoViews.fullscreen) {
			if (videoViews.currentVideo.landscape) {
				videoViews.videoContainer.setLayoutParams(new LayoutParams(
		                LayoutParams.MATCH_PARENT,
		                shortSide));
			} else {
				if (Build.VERSION.SDK_INT < 19) {
					videoViews.videoContainer.setLayoutParams(new LayoutParams(
			                LayoutParams.MATCH_PARENT,
			                longSide));
				}
				startHeightTimer();
			}
		} else {
			videoViews.pagerContainer.setLayoutParams(new LayoutParams(
	                LayoutParams.MATCH_PARENT,
	                videoViews.videoHeight));
			videoViews.videoContainer.setLayoutParams(new LayoutParams(
	                LayoutParams.MATCH_PARENT,
	                videoViews.videoHeight));
		}
	}
	
	private void bindVideoViews() {
		videoViews.blockContainer= (FrameLayout) findViewById(R.id.ntes_ps_gamecenter__video_block_container);
		videoViews.videoContainer = (FrameLayout) findViewById(R.id.ntes_ps_gamecenter__video_container);
		videoViews.surfaceView = (SurfaceView) findViewById(R.id.ntes_ps_gamecenter__video);
		videoViews.videoBackground = findViewById(R.id.ntes_ps_gamecenter__video_background);
		videoViews.pagerContainer = findViewById(R.id.ntes_ps_gamecenter__video_pager_container);
		videoViews.videoPager = (InterceptableViewPager) findViewById(R.id.ntes_ps_gamecenter__video_pager);
		videoViews.pageIndicator = (CirclePageIndicator) findViewById(R.id.ntes_ps_gamecenter__indicator);
		videoViews.previewListener = new PreviewLoadListener(this,
				imageLoader);
		videoViews.controls = findViewById(R.id.ntes_ps_gamecenter__video_control);
		videoViews.playPauseButton = (ImageView) findViewById(R.id.ntes_ps_gamecenter__video_play_pause);
		videoViews.progressBar = (ProgressBar) findViewById(R.id.ntes_ps_gamecenter__video_progress);
		videoViews.progressSeeker = findViewById(R.id.ntes_ps_gamecenter__video_progress_seeker);
		videoViews.fullscreenButton = (ImageView) findViewById(R.id.ntes_ps_gamecenter__video_fullscreen);
		videoViews.previousButton = findViewById(R.id.ntes_ps_gamecenter__video_previous);
		videoViews.nextButton = findViewById(R.id.ntes_ps_gamecenter__video_next);
		videoViews.controlBarPlaceholder = findViewById(R.id.ntes_ps_gamecenter__video_control_bar_placeholder);
		videoViews.timeLeftText = (TextView) findViewById(R.id.ntes_ps_gamecenter__video_time_left);
		videoViews.timeRightText = (TextView) findViewById(R.id.ntes_ps_gamecenter__video_time_right);
		videoViews.blackOverlay = findViewById(R.id.ntes_ps_gamecenter__video_overlay_black);
		videoViews.overlays = (ViewGroup) findViewById(R.id.ntes_ps_gamecenter__video_overlays);
		videoViews.overlayPlayPause = (ImageView) findViewById(R.id.ntes_ps_gamecenter__video_overlay_play_pause);
		videoViews.comingNextText = (TextView) findViewById(R.id.ntes_ps_gamecenter__video_overlay_coming_next);
		videoViews.ccButton = (TextView) findViewById(R.id.ntes_ps_gamecenter__video_overlay_cc);
		videoViews.mirrorPlaceholder = findViewById(R.id.ntes_ps_gamecenter__video_overlay_control_bar_mirror_placeholder);
		videoViews.coverImage = (ImageView) findViewById(R.id.ntes_ps_gamecenter__video_overlay_cover);
		videoViews.coverListener = new CoverLoadListener(this,
				imageLoader);

		videoViews.playerListener = new VideoPlayerListener(this);

		// The product is taken as long so large sizes can't overflow int: 720 with a 16:9 ratio
		// gives 720 * 9 / 16 = 405.
		videoViews.videoHeight = (int) ((long) shortSide * appInfo.videoRatio.height / appInfo.videoRatio.width);
		updateVideoLayout();

		// With no videos the block is hidden and none of the controls below are wired, so
		// hideControlsTask and progressUpdater stay unset.
		if (appInfo.videos.size() == 0) {
			videoViews.blockContainer.setVisibility(View.GONE);
		} else {
			scrollView.setOnScrollChangedListener(new OnScrollChangedListener() {
				@Override
				public void onScrollChanged(VerticalScrollView s,
						int x, int y, int oldx,
						int oldy) {
					// The video block is made invisible once the page scrolls past its height.
					if (scrollView.getScrollY() >= videoViews.videoHeight) {
						videoViews.blockContainer.setVisibility(View.INVISIBLE);
					} else {
						videoViews.blockContainer.setVisibility(View.VISIBLE);
					}
				}
			});

			videoViews.videoBackground.setOnClickListener(new ThrottledClickListener(80) {
				@Override
				protected void onThrottledClick(View v) {
					toggleControls();
				}
			});

			// do load the first video.
			if (appInfo.videos.get(0).autoLoad) {
				// Posting to the pager delays the simulated tap on the first video until the
				// current message finishes; the null view is passed where a click would give the
				// tapped view.
				videoViews.videoPager.post(new Runnable() {
					@Override
					public void run() {
						new VideoItemClickListener(GameDetailsActivity.this,
								0, appInfo.videos.get(0)).onThrottledClick(null);
					}
				});
			} else {
				videoViews.pagerBinder = new VideoPagerBinder(
						videoViews.videoPager,
						videoViews.pageIndicator,
						new SimplePagerAdapter() {

							@Override
							public int getItemCount() {
								return appInfo.videos.size();
							}

							@Override
							public View createItemView(ViewGroup container,
									int pos) {
								View view = ViewGroup
										.inflate(
												getApplicationContext(),
												R.layout.ntes_ps_gamecenter__video_preview_item,
												null);
								VideoInfo video = appInfo.videos.get(pos);
								view.setOnClickListener(new VideoItemClickListener(
										GameDetailsActivity.this,
										pos, video));
								view.findViewById(
										R.id.ntes_ps_gamecenter__video_preview_cc)
										.setOnClickListener(
												new CcClickListener(
														GameDetailsActivity.this));
								ImageView previewImage = (ImageView) view
										.findViewById(R.id.ntes_ps_gamecenter__preview_image);
								imageLoader.load(
										previewImage, video.previewUrl,
										shortSide, videoViews.videoHeight, videoViews.previewListener);
								return view;
							}
						});
			}

			videoViews.playPauseButton.setOnClickListener(playPauseClickListener);
			videoViews.overlayPlayPause.setOnClickListener(playPauseClickListener);

			// The bar's range is 0 to 10000.
			videoViews.progressBar.setMax(10000);
			videoViews.progressUpdater = new ProgressUpdater(this);

			videoViews.progressSeeker
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Touches are always consumed, and they act only while the player is
							// ready.
							if (isPlayerReady()) {
								int action = event.getAction() & MotionEvent.ACTION_MASK;
								if (action == MotionEvent.ACTION_MOVE
										|| action == MotionEvent.ACTION_UP) {
									if (videoViews.player.isPlaying()) {
										videoViews.player.pause();
									}
									// The touch x maps linearly to time and is clamped to [0,
									// duration - 1]: x = 360 on a 720-px bar of a 200000 ms video
									// seeks to 100000 ms.
									float x = event.getX();
									int progressWidth = videoViews.progressBar
											.getWidth();
									int duration = videoViews.player
											.getDuration();
									int newTime = (int) (x * duration / progressWidth);
									int newTime2 = Math.min(newTime,
											duration - 1);
									newTime2 = Math.max(newTime2, 0);
									videoViews.player.seekTo(newTime2);
									// Display time change right now.
									videoViews.progressUpdater.update();
									setControlsVisible(false);
									scheduleHideControls();
									// Interception is off during the drag so the scroll view
									// cannot take over the gesture.
									scrollView
											.setInterceptionEneabled(false);
								}
								// Releasing always starts playback, even if it was paused before
								// the drag, then restores interception for the current fullscreen
								// state.
								if (action == MotionEvent.ACTION_UP) {
									startPlayback();
									scheduleHideControls();
									updateScrollInterception();
								}
							}
							return true;
						}
					});

			videoViews.fullscreenButton.setOnClickListener(new ThrottledClickListener() {
						@Override
						protected void onThrottledClick(View view) {
							toggleFullscreen();
							scheduleHideControls();
						}
					});

			// Returning false lets touches on the overlay layer pass through to the views below.
			videoViews.overlays.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});

			// The bar hides automatically only while the player is ready and either playing or in
			// fullscreen; a paused inline video keeps its controls.
			videoViews.hideControlsTask = new Runnable() {
				@Override
				public void run() {
					if (isPlayerReady()
							&& (videoViews.player.isPlaying() || videoViews.fullscreen)) {
						videoViews.controls.setVisibility(View.GONE);
					}
				}
			};

			videoViews.previousButton.setOnClickListener(new ThrottledClickListener(500) {
				@Override
				protected void onThrottledClick(View view) {
					// The bounds check together with the 500 ms throttle keeps fast taps from
					// stepping outside the list or switching videos repeatedly.
					int newId = videoViews.currentIndex - 1;
					if (newId >= 0 && newId < appInfo.videos.size()) {
						selectVideo(newId);
					}
				}
			});

			videoViews.nextButton.setOnClickListener(new ThrottledClickListener(500) {
				@Override
				protected void onThrottledClick(View view) {
					int newId = videoViews.currentIndex + 1;
					if (newId < appInfo.videos.size()) {
						selectVideo(newId);
					}
				}
			});

			videoViews.ccButton.setOnClickListener(new CcClickListener(this));
			
			configureLayoutTransitions();
		} // else -- video list not empty
	}
	
	/**
	 * Disables some layout transition animations of the video containers.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void configureLayoutTransitions() {
		// On API 11 to 15 both transitions are removed entirely. On API 16 and above only the
		// video container's APPEARING animator and the overlays' DISAPPEARING animator are turned
		// off, and the rest of the animations stay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				videoViews.videoContainer.setLayoutTransition(null);
				videoViews.overlays.setLayoutTransition(null);
			} else {
				LayoutTransition lt = videoViews.videoContainer.getLayoutTransition();
				if (lt != null) {
					lt.setAnimator(LayoutTransition.APPEARING, null);
					videoViews.videoContainer.setLayoutTransition(lt);
				}
				LayoutTransition lt2 = videoViews.overlays.getLayoutTransition();
				if (lt2 != null) {
					lt2.setAnimator(LayoutTransition.DISAPPEARING, null);
				}
			}
		}
	}

	/**
	 * Determine next step action according to the status of UI and player.
	 * <p>
	 * Prepares the player according to the current video's URL; asynchronously
	 * starts the player.
	 * <p>
	 * The player's state are encapsulated by variable {@code videoViews.state}.
	 */
	final void advancePlayerState() {
		// INIT sets up the surface holder and waits in PREPARING_SURFACE. SURFACE_PREPARED moves
		// on by itself only when a snapshot says the video was playing, through one recursive call
		// into the starting branch. The starting branch schedules the player, shows the pause icon
		// and records PREPARING_PLAYER. Any other state is only logged.
		DebugLog.log("entered state " + videoViews.state);
		if (videoViews.state == VideoState.INIT) {
			DebugLog.log("entered state INIT");
			setupSurfaceHolder();
			videoViews.state = VideoState.PREPARING_SURFACE;
			DebugLog.log("entered state PREPARING_SURFACE");
		} else if (videoViews.state == VideoState.SURFACE_PREPARED) {
			DebugLog.log("entered state SURFACE_PREPARED, waiting for further instruction");
			if (videoViews.savedPlayback != null) {
				if (videoViews.savedPlayback.wasPlaying) {
					videoViews.state = VideoState.SURFACE_PREPARED_STARTING_VIDEO;
					advancePlayerState();
				}
			}
		} else if (videoViews.state == VideoState.SURFACE_PREPARED_STARTING_VIDEO) {
			DebugLog.log("entered state SURFACE_PREPARED_STARTING_VIDEO");
			preparePlayer();
			updateControls();
			videoViews.state = VideoState.PREPARING_PLAYER;
			DebugLog.log("entered state PREPARING_PLAYER");
		}
	}

	// ============================
	// Callbacks
	// ============================

	/**
	 * Notifies that the user is going to download the app.
	 */
	protected void onAppInfoLoaded(AppInfo appInfo) {
		
	}

	/**
	 * Notifies that a gift was selected.
	 */
	protected void onGiftSelected(GiftInfo gift) {
	}

	/**
	 * Notifies that a video playback was started.
	 */
	protected void onAppInfoChanged(AppInfo appInfo) {
		
	}

	// ============================
	// Public apis below.
	// ============================

	/**
	 * Updates a gift item to newest representation of that gift.
	 */
	public void updateGiftItem(final GiftInfo gift) {
		// The row is matched by the GiftInfo stored in its tag, and only the first match is
		// updated. Its listeners and tag are rebound to the new gift object so later taps use the
		// new data. The gift is saved even when no row matches, so refreshGifts can apply it
		// later.
		for (int k = 0; k < giftContainer.getChildCount(); k++) {
			View giftItem = giftContainer.getChildAt(k);
			GiftInfo item = (GiftInfo) giftItem.getTag();
			if (item != null && gift.id == item.id) {
				TextView status = (TextView) giftItem
						.findViewById(R.id.ntes_ps_gamecenter__get_gift);
				TextView giftUsed = (TextView) giftItem
						.findViewById(R.id.ntes_ps_gamecenter__gift_used);
				// As in showGifts, received takes precedence over sold out.
				if (GameCenterUtils.isGiftReceived(this, gift.id)) {
					status.setEnabled(false);
					status.setText(getResources().getString(
							R.string.ntes_ps_gamecenter__gift_received));
				} else if (gift.usedCount >= gift.totalCount) {
					status.setEnabled(false);
					status.setText(getResources()
							.getString(
									R.string.ntes_ps_gamecenter__gift_no_left));
				}
				giftUsed.setText(String.format("%d/%d", gift.usedCount,
						gift.totalCount));
				giftItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GameDetailsActivity.this,
								getGiftActivityClass());
						intent.putExtra("app_info", appInfo);
						intent.putExtra("gift_info", gift);
						startActivity(intent);
					}
				});
				status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onGiftSelected(gift);
					}
				});
				giftItem.setTag(gift);
				break;
			}
		}
		GameCenterUtils.saveGift(this, appInfo.appId, gift);
	}

	/**
	 * The flag marks an orientation change that this code asked for; onConfigurationChanged clears
	 * it.
	 */
	public void setLandscape(boolean landscape) {
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		videoViews.orientationRequested = true;
	}

	/**
	 * The gift is marked received before updateGiftItem runs, so that method's isGiftReceived
	 * check sees it and disables the button.
	 */
	public void claimGift(GiftInfo gift) {
		GameCenterUtils.markGiftReceived(this, gift.id);
		updateGiftItem(gift);
	}

	@Override
	public boolean h() {
		finish();
		return true;
	}

	/**
	 * Gets the {@code Class} object for this class, ensuring subclass will
	 * fallback to its super class.
	 */
	protected Class<? extends GameDetailsActivity> getActivityClass() {
		return GameDetailsActivity.class;
	}

	/**
	 * Gets the {@code Class} object for gift page, ensuring it can be replaced
	 * by subclasses.
	 */
	protected Class<? extends GameCenterGiftActivity> getGiftActivityClass() {
		return GameCenterGiftActivity.class;
	}

	/**
	 * Gets gifts' server URL.
	 */
	protected String getGiftInfoUrl() {
		// loadGiftInfo uses this URL; subclasses can return another one.
		return getResources().getString(R.string.ntes_ps_gamecenter__gift_info_url);
	}

	// ============================
	// Android APIs below.
	// ============================

	@Override
	public void onBackPressed() {
		// Back leaves fullscreen first, and only a second press leaves the page.
		if (videoViews.fullscreen) {
			toggleFullscreen();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!videoViews.orientationRequested) {
		}
		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
		}
		// Clears the flag set by setLandscape().
		videoViews.orientationRequested = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with an AppInfo under "app_info"; without extras
		// getExtras returns null and onCreate fails here.
		appInfo = (AppInfo) getIntent().getExtras()
				.getSerializable("app_info");
		// Concatenating "" turns a null name into the text "null".
		setTitle(appInfo.name + "");
		setContentView(R.layout.ntes_ps_gamecenter__game_details);
		android.support.v7.app.a_2 actionBar = g();
		actionBar.b(true);
		actionBar.c(true);
		handler = new Handler();
		dialog = new AlertHelper(this, R.style.NtesPsGameCenter_DialogTheme);
		landscapePager = (ViewPager) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape);
		landscapeContainer = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_container);
		portraitScroll = (HorizontalScrollView) findViewById(R.id.ntes_ps_gamecenter__screenshot_portrait_scroll);
		portraitContainer = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_portrait);
		giftContainer = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__gift_container);
		portraitScroll.setScrollBarStyle(
				View.SCROLLBARS_OUTSIDE_OVERLAY);
		scrollView = (VerticalScrollView) findViewById(R.id.ntes_ps_gamecenter__scroll);
		new PackageReporter(this).report(appInfo.packageName);
		
		// Screen metrics come first because the screenshot sizes, the video height and the video
		// quality choice all use shortSide and longSide.
		readScreenMetrics();
		computeScreenshotSize();
		
		bindAppDetails();
		loadGiftInfo(appInfo.appId);
		bindVideoViews();
	}

	@Override
	protected void onPause() {
		// The snapshot is cleared first, so one from an earlier pause is never reused when the
		// player is not ready now. The player itself is not released here.
		resumed = false;
		// Records the current state of video playback.
		videoViews.savedPlayback = null;
		if (isPlayerReady()) {
			videoViews.savedPlayback = new PlaybackSnapshot();
			videoViews.savedPlayback.videoIndex = videoViews.currentIndex;
			videoViews.savedPlayback.position = videoViews.player.getCurrentPosition();
			videoViews.savedPlayback.wasPlaying = videoViews.player.isPlaying();
		}
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		updateDownloadButton();
		// resumed turns true only after the button refresh.
		resumed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume this moves INIT to surface setup; on later resumes in
		// SURFACE_PREPARED it restarts the video if the snapshot says it was playing. Fullscreen
		// is entered again to restore system UI flags and orientation, and gift rows are refreshed
		// from saved data.
		advancePlayerState();
		if (videoViews.fullscreen) {
			enterFullscreen();
		}
		refreshGifts();
	}
}
