/*
 * Shows a video inside a layout element. A poster image is shown until playback starts; then a
 * container holds the platform video view, a bottom controller bar and a loading spinner.
 * startPlayback sets the URI. onPrepared stores the MediaPlayer and marks the element prepared,
 * and configurePlayer then applies looping, any pending seek and the start. Requests made before
 * preparation are kept in flags (allowed start, pendingSeekPosition, started) and applied later.
 * Deferred work runs through a handler and a list of pending runnables that onDetach cancels, and
 * playback events are reported as statements.
 */
package reel.video;

import view.utils.Pixels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.VideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

import actions.VideoPlaybackAction;

import app.reader.stats.ResourceIds;

import events.ElementEvent;
import app.visitors.ReelVideoVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * LEVideo
 * LayoutElement representing a video
 */
public class ReelVideoView extends MediaLayoutElement<VideoDescription>

		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,

		// Listen for controller (play/pause/seek)
		MediaControllerView.MediaPlayerViewListener,

		// Listen for controller fullscreen action
		MediaControllerView.FullScreenListener,

		// Listen for video error
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener {

	/**
	 * Platform video surface. It sits in videoContainer at index 0 during playback and is removed
	 * whenever the poster is shown.
	 */
	private InterfaceVideo videoView;
	private MediaControllerView controller;
	private ProgressBar loadingIndicator;
	/**
	 * Player handed over in onPrepared; null before preparation and after resetState.
	 */
	private MediaPlayer mediaPlayer;
	private LEImage poster;
	private FrameLayout videoContainer;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Animation showControllerAnimation;
	private Animation hideControllerAnimation;
	/**
	 * Set by onStop when a prepared video was suspended, so onStart resumes it once.
	 */
	private boolean resumePending;
	/**
	 * True from onPrepared until resetState or onStop. While it is false, the media queries return
	 * 0 or false.
	 */
	private boolean prepared;
	/**
	 * Set when startPlayback runs; onResume2 then resumes instead of loading again.
	 */
	private boolean playRequested;

	/**
	 * Gate for seekMediaTo. It is false during a seek or buffering, and a seek requested then is
	 * dropped, not queued.
	 */
	private boolean seekComplete;
	private int bufferPercentage;
	/**
	 * Position in milliseconds that configurePlayer seeks to; 0 means no seek.
	 */
	private int pendingSeekPosition;
	private boolean seekable;
	private int videoWidth;
	private int videoHeight;

	/**
	 * Runnables posted to the handler and not yet run, so clearPendingActions can cancel them.
	 * Iteration locks the list, as a synchronized list requires.
	 */
	private List<Runnable> pendingActions;

	/**
	 * Becomes true in onResume; onStop does nothing before that.
	 */
	private boolean resumed;

	private Handler handler;

	private ReelVideoEventListener eventWellListener;

	private boolean errorOccurred;

	/**
	 * One parameter constructor
	 * 
	 * @param inContext
	 */
	public ReelVideoView(Context inContext) {
		super(inContext);
		this.pendingActions = Collections.synchronizedList(new ArrayList<Runnable>());
		this.resumed = false;

		resetState();
		// The handler must exist before initViews, which posts to it.
		this.handler = SafeHandler.getInstance().createHandler();
		this.eventWellListener = new ReelVideoEventListener(this);
		this.errorOccurred = false;
		// initViews must run before initAnimations, which needs the controller.
		initViews();
		initAnimations();
	}

	protected void initAnimations() {
		// The base constructor calls this before initViews has made the controller; the
		// constructor's own call, after initViews, makes the animations.
		if (controller == null) {
			return;
		}
		this.fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		this.fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		// When the fade-in ends, the controller is left fully opaque and refreshTimeout is called,
		// so the inactivity timeout can hide it again.
		this.showControllerAnimation = new AlphaAnimation(0f, 1f) {
			{
				setDuration(250);
				setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						controller.refreshTimeout();
						controller.clearAnimation();
						controller.setAlpha(1f);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						controller.setVisibility(View.VISIBLE);
					}
				});
			}
		};

		// The controller stays VISIBLE while fading out and becomes INVISIBLE only when the fade
		// ends.
		this.hideControllerAnimation = new AlphaAnimation(1f, 0f) {
			{
				setDuration(250);
				setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						controller.setVisibility(View.INVISIBLE);
						controller.clearAnimation();
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						controller.setVisibility(View.VISIBLE);
					}
				});
			}
		};

		// On inactivity the controller is faded out through setControllerVisible.
		controller.setOnInactivityListener(new MediaControllerView.OnInactivityListener() {
			public void onTimeout(View view) {
				setControllerVisible(false);
			}
		});
	}

	/**
	 * Removes each pending runnable from both the handler queue and the list, so none of them runs
	 * after onDetach.
	 */
	private void clearPendingActions() {
		synchronized (this.pendingActions) {
			Iterator<Runnable> iterator = this.pendingActions.iterator();
			while (iterator.hasNext()) {
				Runnable next = iterator.next();
				handler.removeCallbacks(next);
				iterator.remove();
			}
		}
	}

	private void resetPlayback() {
		showPoster();
		notifyPlayCompleted();
	}

	/**
	 * The wrapper, not the action, is queued and tracked, and it removes itself from
	 * pendingActions once the action has run.
	 */
	private void postDelayedAction(final Runnable action, final long delayMillis) {
		Runnable delayedRunnable = new Runnable() {
			public void run() {
				action.run();
				pendingActions.remove(this);
			}
		};
		this.pendingActions.add(delayedRunnable);
		handler.postDelayed(delayedRunnable, delayMillis);
	}

	/**
	 * With a source path, this clears the error flag and registers the element as active on its
	 * channel. It then shows the spinner, attaches the video view and sets the URI; preparation
	 * completes in onPrepared. Without a path, the error state is shown.
	 */
	private void startPlayback() {
		String srcPath = description.getFileSource().getAbsoluteFilePath();
		if (srcPath != null) {
			setAllowedStart(true);
			seekable = true;
			playRequested = true;
			errorOccurred = false;
			MediaLayoutElement.registerActiveElement(description.getChannel(), this);
			controller.setMediaPlayer(this);
			showLoading();
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
			videoView.setVideoURI(Uri.parse(srcPath));
			videoView.getView().requestFocus();
			notifyPlayStarted();
		} else {
			showError();
		}
	}

	/**
	 * Runs from onPrepared once mediaPlayer is set. Example: onStop saves 12000, and when
	 * onPrepared runs again this seeks to 12000, with seekComplete false until onSeekComplete.
	 */
	private void configurePlayer() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnInfoListener(this);

		this.mediaPlayer.setLooping(description.isLoop());

		if (pendingSeekPosition != 0) {
			seekComplete = false;
			mediaPlayer.seekTo(pendingSeekPosition);
		} else {
			seekComplete = true;
		}

		// The start is withheld when the user paused before preparation, or when the video was not
		// playing at the time onStop ran.
		if (isAllowedStart()) {
			mediaPlayer.start();
		}

		// show controller
		this.controller.forceUpdate();
	}

	/**
	 * Poster state: the poster is visible, the container, spinner and controller are invisible,
	 * and the video view is taken out of the container.
	 */
	private void showPoster() {
		setBackgroundColor(Color.TRANSPARENT);
		poster.setVisibility(View.VISIBLE);
		videoContainer.setVisibility(View.INVISIBLE);
		loadingIndicator.setVisibility(View.INVISIBLE);
		controller.setVisibility(View.INVISIBLE);
		detachVideoView();
	}

	/**
	 * The video view is attached last, but at index 0, so it draws under the controller and
	 * spinner.
	 */
	private void showLoading() {
		videoContainer.setVisibility(View.VISIBLE);
		loadingIndicator.setVisibility(View.VISIBLE);
		controller.setVisibility(View.INVISIBLE);
		controller.show();
		attachVideoView();
	}

	/**
	 * Inside the popup full-screen activity this only toggles that activity's bounds. Otherwise it
	 * casts the context to Activity and starts the full-screen activity for a result. Autoplay is
	 * requested for full-screen-only videos or when this view is playing now.
	 */
	private void openFullScreen(int position) {
		boolean canAutoPlay = description.isFullScreenOnly();
		if (getContext() instanceof LEPopupFullScreenActivity) {
			((LEPopupFullScreenActivity) getContext()).toggleBounds();
		} else {
			Intent intent = new Intent(getContext(), LEVideoFullScreenActitvity.class);
			intent.putExtra("ExtraFilePath", description.getFileSource().getAbsoluteFilePath());
			intent.putExtra("ExtraCaption", description.getCaption());
			intent.putExtra("ExtraLoop", description.isLoop());
			intent.putExtra("ExtraAutoPlay", canAutoPlay || videoView.isPlaying());
			intent.putExtra("ExtraSeekTo", position);
			intent.putExtra("ExtraDescription", description);

			if (getContext() instanceof AVEReaderContext) {
				ActivityExtraReference.getInstance().putExtra(LEVideoFullScreenActitvity.class, getContext());
			}

			if (getContext() instanceof AVEReaderContext) {
				EventBusHelper.postEvent((AVEReaderContext) getContext(), 1051, getLayoutElementDescription());
			}
			((Activity) getContext()).startActivityForResult(intent, 5113);
			((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
		}
	}

	private void openFullScreenAt(VideoPlaybackAction lastAction) {
		// A null action opens at position 0.
		int position = lastAction == null ? 0 : lastAction.getTargetPosition();
		openFullScreen(position);
	}

	/** the view moved out of screen **/
	@Override
	public void onStop() {
		super.onStop();

		if (!resumed) {
			return;
		}

		setAllowedStart(false);

		// A prepared video saves whether it was playing as the allowed-start flag and saves its
		// position. It is then suspended and counts as unprepared until prepared again.
		if (isPrepared()) {
			setAllowedStart(videoView.isPlaying());
			this.pendingSeekPosition = videoView.getCurrentPosition();
			videoView.suspend();
			prepared = false;
			this.resumePending = true;
		} else {
			setAllowedStart(false);
			this.resumePending = false;
		}
	}

	/** the view came back into view **/
	@Override
	public void onStart() {
		super.onStart();
		if (resumePending) {
			videoView.resume();
			this.resumePending = false;
		}
	}

	/** The view detached from viewgroup **/
	@Override
	public void onDetach() {
		// Unhooks the controller's listeners and cancels deferred actions such as a pending
		// autoplay.
		if (description.isCanGoFullScreen()) {
			controller.setFullScreenListener(null);
		}
		controller.setMediaPlayer(null);
		controller.setOnInactivityListener(null);
		clearPendingActions();
	}

	/** Toggles between playing and paused **/
	@Override
	public void onReady() {
		// Pauses when playing. Otherwise onResume2 chooses between resuming, a fresh start and
		// full screen.
		if (isMediaPlaying()) {
			onMediaPaused();
		} else {
			onResume2();
		}
	}

	public void attachVideoView() {
		// Adds the view only when it has no parent, so repeated calls do not add it twice.
		if (videoView.getView().getParent() == null) {
			videoView.setZOrderOnTop(false);
			videoContainer.addView(videoView.getView(), 0);
		}
	}

	/** FRAME INIT **/

	public void initViews() {
		// setting background to transparent
		setBackgroundColor(Color.TRANSPARENT);
		// image poster display
		poster = new LEImage(getContext());
		poster.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		poster.setBackgroundColor(Color.TRANSPARENT);
		poster.setVisibility(View.VISIBLE);

		// video controller
		controller = new MediaControllerView(getContext(), false);
		FrameLayout.LayoutParams controllerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		controller.setLayoutParams(controllerParams);
		controller.setAlwaysShown(true);
		controller.setMediaPlayer(this);
		controller.setVisibility(View.INVISIBLE);

		// video view
		videoView = null;
		// The next lines use videoView, so the posted runnable must have run before this call
		// returns.
		SafeHandler.getInstance().postAndWait(new Runnable() {

			@Override
			public void run() {
				videoView = VideoFactory.getAndroidVideoView(getContext());
			}
		});

		videoView.getView().setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		videoView.getView().setLayoutParams(videoViewParams);

		// loading indicator
		loadingIndicator = new ProgressBar(getContext());
		loadingIndicator.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadingIndicator.setVisibility(View.INVISIBLE);
			}
		});

		loadingIndicator.setBackgroundResource(ResourceIds.loadingBackground);
		int padding = Pixels.toDp(8);
		loadingIndicator.setPadding(padding, padding, padding, padding);
		loadingIndicator.setIndeterminate(true);

		// container
		videoContainer = new FrameLayout(getContext());
		videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoContainer.setVisibility(View.INVISIBLE);
		videoContainer.setBackgroundColor(Color.TRANSPARENT);
		videoContainer.addView(controller);
		videoContainer.addView(loadingIndicator);

		// add container to frame
		addView(videoContainer);
		addView(poster);

	}

	/** AVE EVENTS **/
	@Override
	public void onPause() {
		// Pauses the player directly, without the pause notice or the active-element change that
		// onMediaPaused makes.
		if (isMediaPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Returns the playback fields to their pre-start values and allows starting. The video view
	 * and its listeners are left as they are.
	 */
	public void resetState() {
		this.mediaPlayer = null;
		resumePending = false;
		prepared = false;
		playRequested = false;
		seekable = true;
		seekComplete = false;
		bufferPercentage = 0;
		videoHeight = videoWidth = 0;
		pendingSeekPosition = 0;
		setAllowedStart(true);
	}

	@Override
	public void loadElement() {

		// The poster comes from an alternate image description loaded as its own element, or else
		// is decoded from an alternate image file.
		if (description.getAlternateImageDescription() != null) {
			poster.setLayoutElementDescription(description.getAlternateImageDescription());
			poster.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			poster.reloadContent();
		} else if (description.getAlternateImageFileSource() != null) {
			String filePath = description.getAlternateImageFileSource().getAbsoluteFilePath();
			poster.setImageBitmap(BitmapFactory.decodeFile(filePath));
		}

		showPoster();

		if (description.isCanGoFullScreen()) {
			controller.setFullScreenListener(this);
		}

		controller.setCaption(description.getCaption());

		// With an image description, the Loaded state is not set here.
		if (description.getAlternateImageDescription() == null) {
			setLoadContentState(Status.LoadState.Loaded);
		}
	}

	@Override
	public void onResume() {
		this.resumed = true;
		// Autoplay (except for full-screen-only videos) starts after getAutoPlayDelay through the
		// pending-action queue, so onDetach can cancel it.
		if (description.isAutoPlay() && !description.isFullScreenOnly()) {
			postDelayedAction(new Runnable() {

				@Override
				public void run() {
					startPlayback();
				}
			}, description.getAutoPlayDelay());
		}
	}

	@Override
	public void unloadElement() {
		// A failure while unhooking or stopping still lets the state reset, unregistering and
		// poster reset below run.
		try {
			videoView.setOnPreparedListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setOnErrorListener(null);
			if (isVideoPlaying()) {
				videoView.stopPlayback();
			}
			poster.setVisibility(View.VISIBLE);
			poster.clearAnimation();
			poster.setAlpha(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetState();
		MediaLayoutElement.unregisterActiveElement(description.getChannel(), this);
		resetPlayback();
	}

	@Override
	public void accept(ElementEvent evt) {
		if (evt instanceof ReelVideoVisitor) {
			((ReelVideoVisitor) evt).visitReelVideo(this);
		} else {
			super.accept(evt);
		}
	}

	public boolean hasError() {
		return errorOccurred;
	}

	public boolean isPrepared() {
		return this.prepared;
	}

	public boolean isVideoPlaying() {
		// Requires preparation, actual playback and a VISIBLE video view.
		return isPrepared() && videoView.isPlaying() && videoView.getView().getVisibility() == View.VISIBLE;
	}

	public boolean isSyncLoadRequired() {
		return false;
	}

	public void schedulePlayback() {
		// startPlayback runs later on the handler, not inside the caller, and onDetach can cancel
		// it.
		postAction(new Runnable() {

			@Override
			public void run() {
				startPlayback();
			}
		});
	}

	public void enterFullScreen() {
		int progress = controller.getMSecondsProgress();
		openFullScreen(progress);
	}

	public void detachVideoView() {
		if (videoView.getView().getParent() != null) {
			videoView.setZOrderOnTop(true);
			videoContainer.removeView(videoView.getView());
		}
	}

	public void showError() {
		if (isSyncLoadRequired() && syncLoadListener != null) {
			syncLoadListener.onSyncLoad(this);
		}
		// The error display is deferred. It stops playback, clears the poster bitmap, shows the
		// poster and sets the error background.
		postAction(new Runnable() {

			@Override
			public void run() {
				stop();
				poster.setImageBitmap(null);
				showPoster();
				setBackgroundResource(ResourceIds.errorBackground);
				setPadding(0, 0, 0, 0);
			}
		});
	}

	/**
	 * Clears the inactivity timeout first. Showing is skipped when the controller is already
	 * visible or the control bar is hidden, and hiding is skipped when it is not visible.
	 */
	public void setControllerVisible(boolean visible) {
		controller.clearTimeout();
		if (visible) {
			if (controller.getVisibility() != View.VISIBLE && !description.isHiddenControlBar()) {
				controller.startAnimation(showControllerAnimation);
			}
		} else {
			if (controller.getVisibility() == View.VISIBLE) {
				controller.startAnimation(hideControllerAnimation);
			}
		}
	}

	public void setLoadingVisible(boolean visible) {
		if (visible) {
			if (loadingIndicator.getVisibility() == View.INVISIBLE) {
				loadingIndicator.startAnimation(fadeInAnimation);
				loadingIndicator.setVisibility(View.VISIBLE);
			}
		} else if (loadingIndicator.getVisibility() == View.VISIBLE) {
			loadingIndicator.startAnimation(fadeOutAnimation);
			loadingIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getMediaBufferPercentage() {
		return isPrepared() ? videoView.getBufferPercentage() : 0;
	}

	@Override
	public int getMediaCurrentPosition() {
		return isPrepared() ? videoView.getCurrentPosition() : 0;
	}

	@Override
	public int getMediaDuration() {
		return isPrepared() ? videoView.getDuration() : 0;
	}

	@Override
	public float getProgress() {
		// Fraction played, returning 0 before preparation.
		if(mediaPlayer == null || !isPrepared()){
			return 0;
		}
	    // Adding 1 to both terms avoids dividing by zero; e.g. 4999 of 9999 ms gives 5000/10000 =
	    // 0.5.
	    return (mediaPlayer.getCurrentPosition() + 1f) / (mediaPlayer.getDuration() + 1f);
	}

	public void toggleController() {
		// Only toggles the controller while the video view is visible.
		if (videoView.getView().getVisibility() == View.VISIBLE) {
			setControllerVisible(controller.getVisibility() != View.VISIBLE);
		}
	}

	@Override
	public boolean isMediaPlaying() {
		return isPrepared() ? videoView.isPlaying() : false;
	}

	@Override
	public void onResume2() {
		// After a started playback this resumes. Otherwise it schedules a fresh start, or opens
		// full screen at 0 for full-screen-only videos.
		if (playRequested) {
			onMediaStarted();
		} else if (!description.isFullScreenOnly()) {
			schedulePlayback();
		} else {
			openFullScreen(0);
		}
	}

	/**
	 * Stops and resets at once, then defers the poster and the completion notice to the handler.
	 */
	public void stop() {
		setAllowedStart(true);
		resetState();
		videoView.stopPlayback();
		MediaLayoutElement.unregisterActiveElement(description.getChannel(), this);
		postAction(new Runnable() {

			@Override
			public void run() {
				resetPlayback();
			}
		});
	}

	public void startLoading() {

	}

	public void onRectChanged(Constants.Rect oldRect, Constants.Rect newRect) {

	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return this.eventWellListener;
	}

	@Override
	public int getMediaSignalValue() {
		return 0;
	}

	@Override
	public boolean isMediaRecording() {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if (syncLoadListener != null) {
			syncLoadListener.onSyncLoad(this);
		}
		this.mediaPlayer = mediaPlayer;
		// prepared is set before getMediaDuration, which returns 0 until then.
		this.prepared = true;
		// A play notice sent before preparation set started; the play statement is sent now, with
		// currentProgress set to the duration.
		if (started) {
			this.currentProgress = this.getMediaDuration();
			reportPlayProgress();
			started = false;
		}
		setLoadingVisible(false);
		configurePlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With close-at-end, a non-looping prepared video is stopped before the base completion
		// handling.
		if (description.isCloseAtEnd()) {
			if (!description.isLoop() && isPrepared()) {
				stop();
			}
		}
		super.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("LEVideo", "onError : " + what + ", " + extra);
		// The flag lets a tap run the FinishedMedia actions. Returning true marks the error
		// handled, so the platform player does not also call the completion listener.
		this.errorOccurred = true;
		showError();
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (Debug.LOGENABLED) Log.i("LEVideo", "what : " + what + " extra : " + extra);
		// Not-seekable disables seeking. Buffering start and end toggle the spinner via the
		// handler and block or re-enable seeks. Rendering start fades the poster out after 100 ms.
		// Any other code returns false.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			seekable = false;
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			handler.post(new Runnable() {

				@Override
				public void run() {
					loadingIndicator.setVisibility(ProgressBar.VISIBLE);
				}
			});
			seekComplete = false;
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			handler.post(new Runnable() {

				@Override
				public void run() {
					loadingIndicator.setVisibility(ProgressBar.GONE);
				}

			});
			seekComplete = true;
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					poster.animate().alpha(0f).start();
				}
			}, 100);
			break;
		default:
			return false;

		}
		return true;
	}

	// MediaControllerViewListener

	@Override
	public void onMediaPaused() {
		MediaLayoutElement.unregisterActiveElement(description.getChannel(), this);
		// Before preparation, the pause is kept by forbidding the start that configurePlayer would
		// make.
		if (isPrepared()) {
			videoView.pause();
		} else {
			setAllowedStart(false);
		}
		notifyPlayPaused();
	}

	@Override
	public void onMediaStarted() {
		// Before preparation, only the play notice is sent; configurePlayer starts playback later
		// if that is allowed.
		if (isPrepared()) {
			if (!MediaLayoutElement.isActiveElement(description.getChannel(), this)) {
				MediaLayoutElement.registerActiveElement(description.getChannel(), this);
			}
			videoView.start();
		}
		notifyPlayStarted();
	}

	@Override
	public void onProgress(int position) {
		// A seek made before preparation is stored for configurePlayer.
		if (isPrepared()) {
			seekMediaTo(position);
		} else {
			this.pendingSeekPosition = position;
		}
	}

	// listener methods
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (Debug.LOGENABLED) Log.i("", "onSeekComplete");

		// Re-opens the gate in seekMediaTo and hides any spinner shown for the seek.
		seekComplete = true;
		videoView.changeSeekState(false);
		setLoadingVisible(false);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
	}

	@Override
	public void gotoFullScreen() {
		enterFullScreen();
	}

	@Override
	public void applyPlaybackState(VideoPlaybackAction lastAction) {
		// Full-screen-only videos open at the action's position when the action allows it, and
		// nothing happens otherwise. Other videos seek and then start or pause. lastAction is read
		// directly, so it must not be null.
		if (description.isFullScreenOnly() && lastAction.isAllowFullScreen()) {
			openFullScreenAt(lastAction);
		} else if (!description.isFullScreenOnly()) {
			onProgress(lastAction.getTargetPosition());
			if (lastAction.isShouldBePlaying()) {
				setAllowedStart(true);
				onMediaStarted();
			} else {
				setAllowedStart(false);
				onMediaPaused();
			}
		}
	}

	@Override
	public void seekMediaTo(int position) {
		// The seek is dropped unless the video is prepared, no seek is running and it is seekable.
		// For a texture view with an m4v path, the spinner stays until onSeekComplete.
		if (isPrepared() && seekComplete && seekable) {
			seekComplete = false;
			if (videoView instanceof VideoTextureViewImpl && videoView.getUri().getPath().endsWith("m4v")) {
				setLoadingVisible(true);
			}
			videoView.seekTo(position);
		}
	}

	@Override
	protected void notifyMediaFinished() {
		super.notifyMediaFinished();
		// Sends currentProgress as both the position and the progress.
		sendTinCanStatement(PlaybackAction.COMPLETE, MediaType.VIDEO, currentProgress, currentProgress);
	}

	@Override
	protected void notifyPlayPaused() {
		super.notifyPlayPaused();
		sendTinCanStatement(PlaybackAction.PAUSE, MediaType.VIDEO, videoView.getCurrentPosition(), currentProgress);
	}

	@Override
	protected void notifyPlayStarted() {
		super.notifyPlayStarted();
		// Before preparation, the report is deferred through started, which onPrepared consumes.
		if (!prepared) {
			started = true;
		} else {
			reportPlayProgress();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void postAction(Runnable runnable) {
		postDelayedAction(runnable, 0);
	}

	private void reportPlayProgress() {
		sendTinCanStatement(PlaybackAction.PLAY, MediaType.VIDEO, videoView.getCurrentPosition(), currentProgress);
	}

	protected long getMemorySize() {
		return -1;
	}

	public int getReelVideoHeight() {
		return videoHeight;
	}

	public int getReelVideoWidth() {
		return videoWidth;
	}

	@Override
	public void onPause2() {
		onMediaPaused();
	}
}
