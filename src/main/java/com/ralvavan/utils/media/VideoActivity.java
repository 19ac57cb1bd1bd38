package com.ralvavan.utils.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener;
import com.ralvavan.utils.media.MediaControllerView.OnInactivityListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.io.File;

/**
 * Activity to use the media player. The video to play is given by a local
 * file path or an http:// URL in {@link #EXTRA_FILE_PATH}.
 */
public class VideoActivity extends Activity implements OnCompletionListener,
		OnPreparedListener, MediaPlayerViewListener,
		OnGestureListener, OnDoubleTapListener, OnErrorListener,
		OnBufferingUpdateListener, OnSeekCompleteListener, OnInfoListener {

	/**
	 * Log tag
	 */
	private static final String LOG_TAG = "VideoActivity";
	
	/**
	 * Parameter's key : define the file path.
	 */
	public static final String EXTRA_FILE_PATH = "ExtraFilePath";

	/**
	 * Parameter's key : define if the media player must play on loop.
	 */
	public static final String EXTRA_LOOP = "ExtraLoop";

	/**
	 * Parameter's key : define if the media player starts directly when the
	 * player is loaded.
	 */
	public static final String EXTRA_AUTO_PLAY = "ExtraAutoPlay";

	/**
	 * Parameter's key : define the video position (time in milliseconds) where
	 * the video must start.
	 */
	public static final String EXTRA_ON_START_SEEK_TO = "ExtraSeekTo";
	
	/**
	 * Parameter's key : define the text to display at the bottom of the media player.
	 */
	public static final String EXTRA_CAPTION_STRING= "ExtraCaption";

	/**
	 * Result's key : the video position (time in milliseconds) when the player
	 * is exited.
	 */
	public static final String EXTRA_RESULT_CURRENT_POSITION = "resultPosition";

	/**
	 * Result's key : if the video is playing or not.
	 */
	public static final String EXTRA_RESULT_IS_PLAYING = "resultIsPlaying";

	/**
	 * Media Player Controller
	 */
	protected MediaControllerView _mediaController;

	/**
	 * Video View containing the video
	 */
	protected InterfaceVideo _videoView;

	/**
	 * Video File Path
	 */
	protected String _extraVideoFilePath;

	/**
	 * Video On Prepared,로딩 완료 여부
	 */
	private boolean _isMediaPlayerPrepared;

	/**
	 * video file does start with http:// ?
	 */
	private boolean _isStreaming;

	/**
	 * Is the video ready to be seek (on preparing / on seek complete)
	 */
	private boolean _isSeekReady;

	/**
	 * is the video supporting seek
	 */
	private boolean _isSeekable;

	/**
	 * Buffer percent value
	 */
	private int _currentBufferPercent;

	/**
	 * Video player should loop ?
	 */
	protected boolean _extraVideoShouldLoop;

	/**
	 * Video player should start on its own
	 */
	private boolean _extraAutoStart;

	/**
	 * Start video at this position
	 */
	protected int _extraVideoOnStartSeekTo;

	/**
	 * Detector for user gesture
	 */
	private GestureDetector _gestureDetector;

	/**
	 * Layout containg the media player controller
	 */
	protected RemoveableLinearLayout _controllerLayout;

	/**
	 * Layout containing the video
	 */
	private LinearLayout _videoLayout;

	/**
	 * Root layout
	 */
	private FrameLayout _rootLayout;

	/**
	 * Media Player at Pause
	 */
	private boolean _isPauseActivated;

	protected String _extraVideoCaption;

	private OnInactivityListener _inactivityListener = new MediaControllerView.OnInactivityListener() {

		@Override
		public void onTimeout(View view) {
			// The controller layout is null when onCreate ended early on a bad file path.
			if (_controllerLayout != null) {
				_controllerLayout.hide();
			}
		}
	};

	/**
	 * Show a {@link Toast} and returns with an error.
	 * 
	 * @param reason
	 */
	private void finishWithError(String reason) {
		Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		backWithResult(true);
	}

	/**
	 * 뒤로 가기
	 * 
	 * @param withError
	 */
	protected void backWithResult(boolean withError) {
		// With an error no position is returned; otherwise the current position goes back to the
		// caller under EXTRA_RESULT_CURRENT_POSITION.
		if (withError) {
			setResult(RESULT_CANCELED);
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(
					VideoActivity.EXTRA_RESULT_CURRENT_POSITION,
					_videoView.getCurrentPosition());
			setResult(RESULT_OK, resultIntent);
		}
		finish();
	}

	/**
	 * 버퍼의 퍼센테이지 가져오기
	 * 
	 * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#getMediaBufferPercentage()
	 */
	@Override
	public int getMediaBufferPercentage() {
		if (_isMediaPlayerPrepared) {
			return _videoView.getBufferPercentage();
		} else {
			return 0;
		}
	}

	/**
	 * 현재 미디어의 position 가져오기
	 * 
	 * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#getMediaCurrentPosition()
	 */
	@Override
	public int getMediaCurrentPosition() {
		if (_isMediaPlayerPrepared) {
			return _videoView.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * 미디어의 끝 부분 가져오기
	 * 
	 * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#getMediaDuration()
	 */
	@Override
	public int getMediaDuration() {
		if (_isMediaPlayerPrepared) {
			return _videoView.getDuration();
		} else {
			return 0;
		}
	}

	public float getProgress() {
		if (_mediaController == null) {
			return 0;
		}
		// Both values are shifted by one so an empty controller (max 0) gives 1/1 instead of a
		// division by zero; e.g. progress 49 of max 99 gives 0.5.
		return ((float) _mediaController.getProgress() + 1)
				/ (_mediaController.getMax() + 1);
	}

	/**
	 * 녹화 여부 확인
	 * 
	 * @return
	 */
	public boolean isMediaRecording() {
		return false;
	}

	/**
	 * 한창 진행 중인지 확인
	 * 
	 * @return
	 */
	public boolean isMediaPlaying() {
		if (_isMediaPlayerPrepared) {
			return _videoView.isPlaying();
		}
		return false;
	}

	/**
	 * 신호 값 가져오기
	 * 
	 * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#getMediaSignalValue()
	 */
	@Override
	public int getMediaSignalValue() {
		return 0;
	}

	/**
	 * Activity의 Entry 함수. Initialization of all the activity parameters / components /
	 * listeners + Force fullscreen + Initialize the 사용자 gestures
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_gestureDetector = new GestureDetector(this);
		_gestureDetector.setOnDoubleTapListener(this);
		_isPauseActivated = false;
		_isMediaPlayerPrepared = false;
		_isStreaming = false;
		_isSeekReady = false;
		_isSeekable = true;
		_currentBufferPercent = 0;

		// get Extras
		Bundle args = getIntent().getExtras();

		// ### Video File Path ### (mandatory)

		// Validation of the FilePath. If it is not functional, the activity
		// finishes.
		_extraVideoFilePath = args != null ? args.getString(EXTRA_FILE_PATH) : null;
		// Without a path there is nothing to play: the activity ends with RESULT_CANCELED before
		// any view or player is created.
		if (_extraVideoFilePath == null) {
			finishWithError("No file path sent: use EXTRA_FILE_PATH");
			return;
		} else {
			if (!_extraVideoFilePath.startsWith("http://")
					&& !new File(_extraVideoFilePath).exists()) {
				finishWithError("File Not Found. Check the video file Path");
				return;
			} else if (_extraVideoFilePath.startsWith("http://")) {
				_isStreaming = true;
			}
		}

		// ### Other parameters ###
		_extraVideoShouldLoop = args.getBoolean(EXTRA_LOOP, false);
		_extraAutoStart = args.getBoolean(EXTRA_AUTO_PLAY, false);
		_extraVideoOnStartSeekTo = args.getInt(EXTRA_ON_START_SEEK_TO, 0);
		_extraVideoCaption = args.getString(EXTRA_CAPTION_STRING);

		_mediaController = new MediaControllerView(this, false);
		_mediaController.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_mediaController.setAlwaysShown(true);
		_mediaController.setMediaPlayer(this);
		_mediaController.setCaption(_extraVideoCaption);
		_mediaController.setOnInactivityListener(_inactivityListener);

		_controllerLayout = new RemoveableLinearLayout(this);
		_controllerLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		_controllerLayout.addView(_mediaController);

		_rootLayout = new FrameLayout(this);
		_rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_rootLayout.setBackgroundColor(Color.TRANSPARENT);
		AFMultiOSWrapper.setSystemUiStatusBarVisible(_rootLayout, false);
		// The video's own size is read once, from a decoded frame of the source, and the view is
		// then resized to keep that aspect ratio inside the measured area.
		_videoLayout = new LinearLayout(this) {

			private MediaMetadataRetriever _retriever = new MediaMetadataRetriever();

			/**
			 * Video Size
			 */
			int _videoHeight;
			// Starting width at -100 and height at 0 makes the first measure pass try to read the
			// frame; once both are positive the read is never repeated.
			int _videoWidth = -100;

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// If the frame read throws, both sizes stay non-positive, so every later measure
				// pass tries the read again and the view keeps its default size.
				if (_videoHeight <= 0 && _videoWidth <= 0) {
					try {
						_retriever.setDataSource(_extraVideoFilePath);
						Bitmap bmp = _retriever.getFrameAtTime();
						_videoHeight = bmp.getHeight();
						_videoWidth = bmp.getWidth();
						bmp.recycle();
					} catch (Exception e) {
						Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG,
								"Error : ", e);
					}

				}

				if (getMeasuredHeight() >= 0 && getMeasuredWidth() >= 0
						&& _videoWidth > 0 && _videoHeight > 0) {
					if (getLayoutParams().width != _videoWidth
							&& getLayoutParams().height != _videoHeight) {
						// Example: a 1280x720 video on a 1080x1920 area gives heightRatio 0.5625
						// and screen ratio about 1.78, so the width is kept at 1080 and the height
						// becomes 1080*720/1280 = 607.
						float heightRatio = (float) _videoHeight
								/ (float) _videoWidth;
						float heightScreenRatio = (float) getMeasuredHeight()
								/ (float) getMeasuredWidth();
						if (heightRatio >= heightScreenRatio) {
							// Integer math multiplies before dividing so the result keeps its
							// precision; the second super.onMeasure applies the new layout size in
							// the same pass.
							getLayoutParams().width = getMeasuredHeight()
									* _videoWidth / _videoHeight;
							getLayoutParams().height = getMeasuredHeight();
							super.onMeasure(widthMeasureSpec, heightMeasureSpec);
						} else {
							if (heightRatio < heightScreenRatio) {
								getLayoutParams().width = getMeasuredWidth();
								getLayoutParams().height = getMeasuredWidth()
										* _videoHeight / _videoWidth;
								super.onMeasure(widthMeasureSpec,
										heightMeasureSpec);
							}
						}
					}
				}
			}
		};
		_videoLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		_videoLayout.setGravity(Gravity.CENTER);
		_rootLayout.addView(_videoLayout);

		setContentView(_rootLayout);
		_rootLayout.setBackgroundColor(Color.BLACK);

		_videoView = VideoFactory.getAndroidVideoView(this);
		LinearLayout.LayoutParams videoLayoutparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 17);
		_videoView.getView().setLayoutParams(videoLayoutparams);
		_videoView.setOnPreparedListener(this);
		_videoView.setOnCompletionListener(this);
		_videoView.setOnErrorListener(this);
		_videoLayout.addView(_videoView.getView());
		// The controller layout is not added here, so this call has no effect until the layout is
		// shown; display() in showContoller adds it to the root.
		_rootLayout.bringChildToFront(_controllerLayout);

		// Set the Video path
		_videoView.setVideoURI(Uri.parse(_extraVideoFilePath));
		_videoView.getView().requestFocus();
		_mediaController.setMediaPlayer(this);

	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onBackPressed() {
		// backWithResult already calls finish(); the result has to be set here because the default
		// back handling would finish with RESULT_CANCELED.
		backWithResult(false);
		super.onBackPressed();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With looping on, the player is set to loop in onPrepared, so completion only closes the
		// activity when it plays once.
		if (!_extraVideoShouldLoop) {
			backWithResult(false);
		}
	}

	/**
	 * Destroy the activity
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The error listener is cleared first so an error raised while stopping cannot call
		// finishWithError on an activity being destroyed.
		try {
			_videoView.setOnErrorListener(null);
			_videoView.stopPlayback();
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
		}

		super.onDestroy();
	}

	@Override
	public void onMediaPaused() {
		if (_isMediaPlayerPrepared) {
			_videoView.pause();
		}
	}

	@Override
	public void onMediaStarted() {
		if (_isMediaPlayerPrepared) {
			_videoView.start();
		}
	}

	/**
	 * Method from the Activity : see onPause from Activity
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Only a video that is playing is suspended; _isPauseActivated records this so onResume,
		// onWindowFocusChanged or onPrepared can restart it.
		if (_isMediaPlayerPrepared) {
			if (_videoView.isPlaying()) {
				_extraVideoOnStartSeekTo = _videoView.getCurrentPosition();
				_videoView.suspend();
				_isPauseActivated = true;
			}
		}
		// _controllerLayout is null when onCreate returned early, so this line assumes the file
		// path check passed.
		_controllerLayout.hide();
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Seek stays blocked until the first seekTo below completes and onSeekComplete sets
		// _isSeekReady.
		_isMediaPlayerPrepared = true;
		_isSeekReady = false;
		mp.setOnBufferingUpdateListener(this);
		mp.setOnSeekCompleteListener(this);
		mp.setOnInfoListener(this);
		mp.setLooping(_extraVideoShouldLoop);
		mp.seekTo(_extraVideoOnStartSeekTo);
		if (_extraAutoStart) {
			_mediaController.doStart();
		} else if (_isPauseActivated) {
			_mediaController.doStart();
		}
		_mediaController.forceUpdate();
		showContoller();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Resuming is held back until the window has focus; if it does not yet,
		// onWindowFocusChanged does the same resume later.
		if (hasWindowFocus()) {
			if (_isMediaPlayerPrepared && _isPauseActivated) {
				_videoView.resume();
				_isPauseActivated = false;
			}
		}
	}

	/**
	 * 한번만 터치
	 * 
	 * @see android.view.GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {

		// A removed controller view is shown again before the layout visibility is toggled, so the
		// toggle brings it back on screen.
		if (_controllerLayout.getDisplayStateType() == DisplayStateType.REMOVED) {
			_mediaController.show();
		}
		_controllerLayout.toggleVisibility(_rootLayout);

		return false;
	}

	/**
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			if (_isMediaPlayerPrepared && _isPauseActivated) {
				_videoView.resume();
				_isPauseActivated = false;
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return _gestureDetector.onTouchEvent(event);
	}

	public void seekMediaTo(int i) {
		// Seeks are dropped, not queued, while a seek or buffering is in progress; _isSeekReady
		// comes back on seek complete or buffering end.
		if (_isMediaPlayerPrepared && _isSeekReady) {
			_isSeekReady = false;
			_videoView.seekTo(i);
		}
	}

	/**
	 * 컨트롤러 보여주기
	 */
	public void showContoller() {
		_mediaController.show();
		_controllerLayout.display(_rootLayout);
	}

	/**
	 * 비디오 컨트롤러 보이지 않게 하기
	 */
	public void hideController() {
		_controllerLayout.hide();
	}

	/**
	 * @return the _isMediaPlayerPrepared
	 */
	public boolean isVideoPrepared() {
		return _isMediaPlayerPrepared;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		_currentBufferPercent = percent;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		_isSeekReady = true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false for other codes tells the player that the info was not handled here.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			_isSeekable = false;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			_isSeekReady = false;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			_isSeekReady = true;
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		finishWithError("Can't read video file !");
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown is needed for the detector to go on and report taps and
		// double taps.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// A double tap leaves the player and returns the current position as a normal result.
		backWithResult(false);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

}
