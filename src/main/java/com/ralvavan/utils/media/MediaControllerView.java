/*
 * Implements a playback and recording control bar: a play/pause button, a seek bar, time labels,
 * an optional caption and a full-screen button, all inflated from a layout and driven through a
 * MediaPlayerViewListener. Every periodic refresh runs through one main-looper Handler that
 * re-posts its own messages. Progress, time or amplitude loops keep running only while the bar is
 * showing, not being dragged, and the player is playing or recording. show() starts these loops
 * and schedules a FADE_OUT that notifies the inactivity listener and then hides the bar.
 * updateViews decides which widgets fit the current width and re-runs after every size change.
 */
package com.ralvavan.utils.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import app.res.DrawableRes;
import res.LayoutRes;
import res.MediaControllerIds;
import view.utils.Pixels;

public class MediaControllerView extends FrameLayout implements View.OnClickListener
{
    /**
     * Callback bridge to the media source. Positions and durations are milliseconds, since they go
     * straight into stringForTime. The buffer percentage is scaled by 10 onto the 0..1000 seek
     * bar, and the signal value is scaled against 32767.
     */
    public interface MediaPlayerViewListener
    {
        public void onMediaStarted();

        public void onMediaPaused();

        public int getMediaCurrentPosition();

        public int getMediaBufferPercentage();

        public boolean isMediaPlaying();
        
        public int getMediaDuration();

        public void seekMediaTo(int pos);

        public int getMediaSignalValue();

        public boolean isMediaRecording();

    }

    /**
     * Receives this view when a FADE_OUT message fires, just before the bar hides.
     */
    public interface OnInactivityListener
    {
        void onTimeout(View view);
    }

    public interface FullScreenListener
    {
        void gotoFullScreen();
    }

    protected MediaPlayerViewListener mPlayer;
    protected FullScreenListener mFullScreenListener;

    /**
     * True while the bar is visible; the progress, amplitude and time loops stop re-posting once
     * it turns false.
     */
    protected boolean mShowing;
    /**
     * Set while the user drags the seek bar thumb, so periodic updates don't move it under the
     * finger.
     */
    protected boolean mDragging;
    protected boolean mListenersSet;
    protected OnInactivityListener _timeoutListener;
    protected View.OnClickListener mNextListener, mPrevListener;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    protected ImageView mFullScreenButton;
    /**
     * When set, hide() does nothing, so the bar stays visible even after FADE_OUT.
     */
    protected boolean alwaysShown;
    protected boolean mFromXml;
    protected ImageView mPauseButton;
    protected SeekBar mProgress;
    protected TextView mEndTime, mCurrentTime, mSlashView;
    protected TextView captionView;
    protected boolean mUseFastForward;
    protected LinearLayout mRoot;
    protected LinearLayout layoutProgressBar;

    protected LinearLayout timeControlLayout;
    protected long _recorderBeginTime;
    /**
     * Last duration read in setProgressDuration, reused by getMSecondsProgress; it is forced to 0
     * when longer than ten hours.
     */
    protected int mediaDuration;
    protected int mediaMaxAmplitude;
    protected Context mContext;
    protected static final int FADE_OUT = 1;
    protected static final int SHOW_PROGRESS = 2;
    protected static final int SHOW_AMPLITUDE = 3;
    protected static final int REFRESH_TIME  = 4;
    protected static final int POPUP_TIMEOUT = 3000;
    protected static final int RECORDING_AMPLITUDE_REFRESH_DELAY = 40;

    /**
     * Bound to the main looper, so every message handler runs on the UI thread and may touch
     * views.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            int pos;
            switch (msg.what)
            {
                case FADE_OUT:
                {
                    // The listener is notified before hide(), so it still fires when alwaysShown
                    // keeps the bar on screen.
                    performOnTimeout();
                    hide();
                    break;
                }

                case SHOW_PROGRESS:
                {
                    updatePausePlay();

                    pos = setProgressDuration();
                    if (!mDragging && mShowing && (mPlayer != null) && mPlayer.isMediaPlaying())
                    {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick to a whole second of media time: at pos 12345 the
                        // delay is 1000 - 345 = 655 ms, landing at 13000.
                        sendMessageDelayed(msg, 1000 - pos % 1000);
                    }
                    break;
                }

                case SHOW_AMPLITUDE:
                {
                    setProgressAmplitude();
                    // Stops re-posting once recording ends, the bar hides or a drag begins;
                    // forceUpdate or doRecord restart it.
                    if (!mDragging && mShowing && (mPlayer != null) && mPlayer.isMediaRecording())
                    {
                        msg = obtainMessage(SHOW_AMPLITUDE);
                        sendMessageDelayed(msg, 33);
                    }
                    break;
                }
                case REFRESH_TIME:
                {
                    // Unlike SHOW_PROGRESS, the time is updated only while the conditions hold, so
                    // a stale message after recording ends changes nothing.
                    if (!mDragging && mShowing && (mPlayer != null) && mPlayer.isMediaRecording())
                    {
                        pos = setRecordingTime();
                        msg = obtainMessage(REFRESH_TIME);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                }
            }
        }
    };

    protected OnClickListener mPauseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            doPauseResume();
            show(POPUP_TIMEOUT);
        }
    };

    /**
     * The seek bar runs on a 0..1000 scale set in initControllerView; dragging converts that
     * per-mille value to milliseconds.
     */
    protected SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
            // A one-hour timeout keeps the bar up for the whole drag; onStopTrackingTouch puts
            // back the normal timeout.
            show(3600000);

            mDragging = true;

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            mHandler.removeMessages(SHOW_PROGRESS);

        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
        {
            if (!fromuser || mPlayer == null) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // The long arithmetic avoids int overflow: a 3,000,000 ms duration times 1000 exceeds
            // the int range. Progress 250 on a 120000 ms duration gives 30000 ms.
            long newposition = (long)mPlayer.getMediaDuration() * progress / 1000L;
            mPlayer.seekMediaTo((int) newposition);
            if (mCurrentTime != null) {
                // The label is set here because setProgressDuration returns early while mDragging
                // is true.
                mCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // Called after clearing mDragging, since setProgressDuration returns 0 without
            // touching views while dragging.
            setProgressDuration();
            updatePausePlay();
            show(POPUP_TIMEOUT);

            // Ensure that progress is properly updated in the future.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    protected View.OnClickListener mRewListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int pos = mPlayer.getMediaCurrentPosition();
            // The position is passed to seekMediaTo unclamped, so within the first five seconds it
            // is negative.
            pos -= 5000; // milliseconds
            mPlayer.seekMediaTo(pos);
            setProgressDuration();
            show(POPUP_TIMEOUT);
        }
    };

    protected View.OnClickListener mFfwdListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            int pos = mPlayer.getMediaCurrentPosition();
            // Likewise passed unclamped, so near the end it can exceed the media duration.
            pos += 15000; // milliseconds

            mPlayer.seekMediaTo(pos);
            setProgressDuration();

            show(POPUP_TIMEOUT);
        }
    };

    /**
     * Programmatic constructor that lets the caller choose mUseFastForward and gives the root a
     * vertical padding of 3 converted through Pixels.
     */
    public MediaControllerView(Context context, boolean useFastForward)
    {
        super(context);

        mContext = context;
        mUseFastForward = useFastForward;
        mRoot = makeControllerView();
        mRoot.setPadding(mRoot.getPaddingLeft(), Pixels.toPixels(3), mRoot.getPaddingRight(), Pixels.toPixels(3));
        addView(mRoot );
    }

    /**
     * Keeps the layout's own padding and turns fast-forward on.
     */
    public MediaControllerView(Context context) {
        super(context);
        mContext = context;
        mUseFastForward = true;
        mRoot = makeControllerView();
        addView(mRoot);
    }

    /**
     * Inflation from XML clears the root's vertical padding and records mFromXml.
     */
    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mUseFastForward = true;
        mFromXml = true;
        mRoot = makeControllerView();
        mRoot.setPadding(mRoot.getPaddingLeft(), 0, mRoot.getPaddingRight(), 0);
        addView(mRoot);
    }

    /**
     * Refreshes the icon and layout, then restarts the loops that match the player's mode:
     * amplitude and clock while recording, media progress otherwise.
     */
    public void forceUpdate()
    {
        updatePausePlay();

        updateViews();

        // Both recording loops are needed, since SHOW_AMPLITUDE only moves the seek bar and
        // REFRESH_TIME only updates the elapsed-time label.
        if (mPlayer != null && mPlayer.isMediaRecording())
        {
            mHandler.sendEmptyMessage(SHOW_AMPLITUDE);
            mHandler.sendEmptyMessage(REFRESH_TIME);
        }
        else
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void doPause()
    {
        if (mPlayer != null && mPlayer.isMediaPlaying())
        {
            mPlayer.onMediaPaused();
        }
        updatePausePlay();
        // Sending SHOW_PROGRESS refreshes the bar once; it re-posts itself only if the player is
        // still playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void doPauseResume()
    {
        if (mPlayer != null)
        {
            if (mPlayer.isMediaPlaying())
            {
                mPlayer.onMediaPaused();
            }
            else
            {
                mPlayer.onMediaStarted();
            }
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * A recording session is started through onMediaStarted, the same callback as playback, and
     * the amplitude loop is kicked off right away.
     */
    public void doRecord()
    {
        if (mPlayer != null && !mPlayer.isMediaRecording())
        {
            mPlayer.onMediaStarted();
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_AMPLITUDE);
    }

    public void doStart()
    {
        if (mPlayer != null && !mPlayer.isMediaPlaying())
        {
            mPlayer.onMediaStarted();
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * updateViews is posted rather than called directly, which defers it out of the current layout
     * pass, since it changes visibilities and calls requestLayout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                updateViews();
            }
        });
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isAlwaysShown(){
        return alwaysShown;
    }

    /**
     * Returns the current progress converted to milliseconds of the media duration.
     */
    public int getMSecondsProgress() {
        // Uses the duration cached by the last setProgressDuration call: progress 250 with
        // mediaDuration 120000 gives 0.25 * 120000 = 30000 ms.
        return (int) (((float)getProgress() / (float)1000) * mediaDuration);
    }

    public void show()
    {
        show(POPUP_TIMEOUT);
    }

    /**
     * Any earlier FADE_OUT is removed first, so each call restarts the countdown instead of adding
     * a second one. A timeout of 0 schedules no fade-out, which setAlwaysShown relies on.
     */
    public void show(int timeout)
    {
        clearTimeout();


        if (!mShowing)
        {
            // The progress is refreshed before the view becomes visible, so the bar does not flash
            // stale values.
            setProgressDuration();
	    setVisibility(View.VISIBLE);
            mShowing = true;
        }

        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void clearTimeout() {
        mHandler.removeMessages(FADE_OUT);
    }
    
    /**
     * Restarts the fade-out countdown without making the bar visible or refreshing progress.
     */
    public void refreshTimeout() {
        clearTimeout();
        mHandler.sendEmptyMessageDelayed(FADE_OUT, POPUP_TIMEOUT);
    }

    public void setAlwaysShown(boolean aAlwaysShown)
    {
        alwaysShown = aAlwaysShown;
        show(0);
    }

    /**
     * Changes only the flag; visibility and pending messages are left untouched, so the caller has
     * to keep them consistent.
     */
    public void setMShowing(boolean mShowing)
    {
        this.mShowing = mShowing;
    }


    public void hide()
    {
        if (alwaysShown)
            return;

        if (mShowing)
        {
            try
            {
                // Only SHOW_PROGRESS is removed here; the amplitude and clock loops stop
                // themselves on their next tick because mShowing becomes false.
                mHandler.removeMessages(SHOW_PROGRESS);
                setVisibility(View.INVISIBLE);
            } catch (IllegalArgumentException ex)
            {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    /**
     * Only the play/pause icon is refreshed; the progress loops start on the next show,
     * forceUpdate or do* call.
     */
    public void setMediaPlayer(MediaPlayerViewListener player)
    {
        mPlayer = player;
        updatePausePlay();
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener)
    {
        mFullScreenListener = fullScreenListener;
        // The full-screen button's visibility depends on this listener, so the layout is
        // recomputed at once.
        updateViews();
        requestLayout();
    }

    public void setCaption(String caption)
    {
        if (captionView != null)
        {
            captionView.setText(caption);
            // A null or empty caption collapses the view; the caption's width rules are applied
            // only on the next updateViews.
            if (caption != null && !caption.equals("")) {
                captionView.setVisibility(View.VISIBLE);
            }
            else{
                captionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     * @return The controller view.
     */
    protected LinearLayout makeControllerView()
    {

        // The layout is inflated without a parent, so the root is added later by the constructor
        // through addView.
        View v = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.mediaController, null);
        mRoot = (LinearLayout)v;
        initControllerView(mRoot);

        return mRoot;
    }

    /**
     * captionView is used without a null check, so the layout has to contain the caption view.
     */
    protected void initControllerView(View v)
    {
        layoutProgressBar = (LinearLayout) v.findViewById(MediaControllerIds.progressBarLayout);
        captionView = (TextView) v.findViewById(MediaControllerIds.caption);
        captionView.setVisibility(View.GONE);
        timeControlLayout = (LinearLayout) v.findViewById(MediaControllerIds.timeControl);

        mPauseButton = (ImageView) v.findViewById(MediaControllerIds.pause);
        if (mPauseButton != null)
        {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
            mPauseButton.setPadding(0, 4, 4, 4);
        }

        if (mProgress != null)
        {
            mProgress.setOnClickListener(this);
        }
        mSlashView = (TextView) v.findViewById(MediaControllerIds.slash);

        mProgress = (SeekBar) v.findViewById(MediaControllerIds.progress);
        if (mProgress != null)
        {
            if (mProgress instanceof SeekBar) {
                try {
                    // Removing the thumb turns the seek bar into a plain progress display; an
                    // exception here is only logged and the listener is still attached.
                    mProgress.setThumb(null);
                } catch (Exception e) {
                    android.util.Log.w("", "sending null to the seek bar thumb");
                }
                mProgress.setOnSeekBarChangeListener(mSeekListener);
            }
            // Every position, buffer and amplitude calculation in this class assumes this 0..1000
            // scale.
            mProgress.setMax(1000);
        }


        mFullScreenButton = (ImageView) v.findViewById(MediaControllerIds.fullScreen);
        if (mFullScreenButton != null)
        {
            mFullScreenButton.setPadding(4, 4, 0, 4);
            mFullScreenButton.setScaleType(ScaleType.FIT_CENTER);
            mFullScreenButton.setImageResource(DrawableRes.fullScreen);
            mFullScreenButton.setOnClickListener(this);
            // No full-screen listener exists yet during construction, so the button starts hidden
            // until setFullScreenListener runs updateViews.
            if(mFullScreenListener != null)
                mFullScreenButton.setVisibility(View.VISIBLE);
            else
                mFullScreenButton.setVisibility(View.GONE);
        }

        mEndTime = (TextView) v.findViewById(MediaControllerIds.endTime);
        mCurrentTime = (TextView) v.findViewById(MediaControllerIds.currentTime);
        mFormatBuilder = new StringBuilder();
        // The formatter writes into mFormatBuilder, which stringForTime clears before each use.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
      // Any touch only resets the fade-out timer and is consumed, so it never reaches views behind
      // the bar.
      show(POPUP_TIMEOUT);
      return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        show(POPUP_TIMEOUT);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN toggles playback; holding the key generates repeats that
        // would otherwise flip play and pause over and over.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_SPACE))
        {
            doPauseResume();
            show(POPUP_TIMEOUT);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
        {
            // Stop pauses without calling show(), so the bar's visibility does not change.
            if (mPlayer != null && mPlayer.isMediaPlaying())
            {
                mPlayer.onMediaPaused();
                updatePausePlay();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Volume keys pass through without resetting the fade-out timer.
            return super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
        {
            // The key is consumed even when alwaysShown makes hide() do nothing.
            hide();
            return true;
        }
        else
        {
            // Every other key resets the fade-out timer and then still goes to the default
            // dispatch below.
            show(POPUP_TIMEOUT);
        }
        return super.dispatchKeyEvent(event);
    }

    protected void updatePausePlay()
    {
        if (mRoot == null)
        {
            return;
        }

        // The button is looked up from mRoot on each call rather than through mPauseButton, and
        // nothing is done if the layout has no pause view.
        ImageView button = (ImageView) mRoot.findViewById(MediaControllerIds.pause);
        if (button == null)
        {
            return;
        }

        if (mPlayer != null && mPlayer.isMediaPlaying())
        {
            button.setImageResource(DrawableRes.pause);
        }
        else
        {
            button.setImageResource(DrawableRes.play);
        }

    }

    /**
     * Returns the current media position in ms, which the SHOW_PROGRESS handler uses to align its
     * next tick; it returns 0 and changes nothing while dragging or without a player.
     */
    protected int setProgressDuration()
    {
        if (mPlayer == null || mDragging)
        {
            return 0;
        }

        int position = mPlayer.getMediaCurrentPosition();
        mediaDuration = mPlayer.getMediaDuration();

        if (mProgress != null)
        {
            // A position of 30000 ms in a 120000 ms media gives 1000 * 30000 / 120000 = 250; a
            // non-positive duration gives 0 to avoid dividing by zero.
            long pos = mediaDuration > 0 ? 1000L * position / mediaDuration : 0L;
            mProgress.setProgress((int) pos);
            int percent = mPlayer.getMediaBufferPercentage();
            // Buffer percent 0..100 maps onto the 0..1000 scale, so 45 % becomes 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null){
            // Durations above 36,000,000 ms (ten hours) are shown as 00:00, and the zero is also
            // kept in mediaDuration for getMSecondsProgress.
            if(mediaDuration > 3600000 * 10)
                mediaDuration = 0;
            mEndTime.setText(stringForTime(mediaDuration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    public int getMax() {
        // With no seek bar, a caller that divides progress by getMax gets 0 instead of dividing by
        // zero.
        return mProgress == null ? 1 : mProgress.getMax();
    }

    public int getProgress() {
        return mProgress == null ? 0 : mProgress.getProgress();
    }

    protected int setProgressAmplitude()
    {
        if (mPlayer == null || mDragging || mProgress == null)
        {
            return 0;
        }

        int amplitude = mPlayer.getMediaSignalValue();
        // 32767 is the largest 16-bit signed value, so an amplitude of 16384 moves the bar to 1000
        // * 16384 / 32767 = 500.
        mediaMaxAmplitude = 32767;
        long pos = 1000L * amplitude / mediaMaxAmplitude;
        mProgress.setProgress((int) pos);
        return amplitude;
    }

    protected int setRecordingTime()
    {
        if(mPlayer == null || mDragging || mCurrentTime == null)
            return 0;
        // Elapsed wall-clock time since setRecorderBeginTime; if the begin time was set 65000 ms
        // ago the label reads 01:05.
        int recordingTime = (int) (System.currentTimeMillis() - _recorderBeginTime);
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(recordingTime));
        }
        return recordingTime;
    }

    /**
     * 3725000 ms gives 3725 s, so hours 1, minutes 2, seconds 5 and the text 1:02:05; below an
     * hour 65000 ms gives 01:05. Negative input produces negative fields.
     */
    public String stringForTime(int timeMs)
    {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // The shared builder keeps earlier output, so without this reset each result would carry
        // the text of all previous calls.
        mFormatBuilder.setLength(0);
        if (hours > 0)
        {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else
        {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Sums the current widths of the fixed widgets; the pause button, both time labels, the slash
     * and the caption must all exist in the layout.
     */
    protected int getContentWidthWithoutProgress()
    {
       int width = mPauseButton.getWidth();
       width += mCurrentTime.getWidth();
       width += mEndTime.getWidth();
       width += mSlashView.getWidth();
       if(captionView.getVisibility() == View.VISIBLE)
           width += captionView.getWidth();

       return width;
    }

    public void onClick(View v)
    {
        // The seek bar can share this listener, so the clicked view is checked and only the
        // full-screen button reacts.
        if (v == mFullScreenButton && mFullScreenListener != null)
        {
            mFullScreenListener.gotoFullScreen();
        }
    }

    /**
     * The pause button and seek bar are toggled explicitly, since disabling the FrameLayout alone
     * does not disable its children.
     */
    public void setEnabled(boolean enabled)
    {
        if (mPauseButton != null)
        {
            mPauseButton.setEnabled(enabled);
        }

        if (mProgress != null)
        {
            mProgress.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * During recording the play/pause button is hidden no matter how much space there is.
     */
    private void setPausePlayVisibility() {
        if(mPlayer != null && mPlayer.isMediaRecording())
            mPauseButton.setVisibility(View.GONE);
        else
            mPauseButton.setVisibility(View.VISIBLE);
    }

    private void setEndTimeVisibility() {
        if(mPlayer != null && mPlayer.isMediaRecording())
            mEndTime.setVisibility(View.GONE);
        else
            mEndTime.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one of five width tiers, showing more widgets as the view gets wider; all the widget
     * fields and both layouts must be non-null. With pause and full-screen buttons 48 px wide, no
     * padding and 40 px time labels, the tier limits are 96, 161, 241 and 266 px.
     */
    protected void updateViews()
    {
        mPauseButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int widthRoot = 0;
        mFullScreenButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        widthRoot += mFullScreenButton.getMeasuredWidth();
        if(mFullScreenListener == null) {
            // Without a full-screen listener the button's width is left out of the minimum,
            // because it will be hidden.
            widthRoot = 0;
        }
        mCurrentTime.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        mEndTime.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        int marginsWidth = mRoot.getPaddingLeft() + mRoot.getPaddingRight();
        widthRoot = widthRoot + mPauseButton.getMeasuredWidth();
        // Too narrow even for the bare buttons: everything except play/pause is collapsed.
        if(getWidth() < widthRoot + marginsWidth) {
            //too small
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.GONE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);

        }else if(getWidth() < widthRoot + 65 + marginsWidth){
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);

        }
        else if(getWidth() < widthRoot + 65 + mCurrentTime.getMeasuredWidth()+ mEndTime.getMeasuredWidth() + marginsWidth){
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.VISIBLE);
            mEndTime.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);

            mProgress.setVisibility(View.VISIBLE);

        }else if(getWidth() < widthRoot + 90 + mCurrentTime.getMeasuredWidth() + mEndTime.getMeasuredWidth() + marginsWidth){
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.VISIBLE);
            setEndTimeVisibility();
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);

            mProgress.setVisibility(View.VISIBLE);

        }else{
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            setEndTimeVisibility();
            layoutProgressBar.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);

            // A seek bar measured under 30 pixels is replaced by the slash between the two times;
            // measured widths come from the previous layout pass.
            if (mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() < 30 && mSlashView != null)
            {
                mProgress.setVisibility(View.GONE);
                mSlashView.setVisibility(View.VISIBLE);
            }
            // The bar is brought back when the fixed widgets plus 30 pixels still fit within the
            // current width, so the check can undo the swap above.
            if(getContentWidthWithoutProgress() + 30 < getWidth() )
            {
                mProgress.setVisibility(View.VISIBLE);
                mSlashView.setVisibility(View.GONE);
            }

            // Caption width beyond 150 px; a progress width plus caption width above 300 px lets
            // the caption wrap its content.
            int lAdditionalSize = captionView.getMeasuredWidth() - 150;

            captionView.setVisibility((captionView.getText() != null && !captionView.getText().equals("")) ? View.VISIBLE : View.GONE);

            if(mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() + lAdditionalSize > 150)
            {
                captionView.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            else if(mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() < 150)
            {
                // A progress width of 100 px with a 100 px caption gives 100 + (100 - 150) = 50,
                // not above 150, so the caption is held at a fixed 150 px.
                captionView.setLayoutParams(new LinearLayout.LayoutParams(150, ViewGroup.LayoutParams.FILL_PARENT));
            }
            if(captionView.getVisibility() == View.VISIBLE)
                mRoot.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


        }
        // Overrides whatever each tier set: the full-screen button is shown only when a listener
        // exists, in every tier.
        if(mFullScreenListener != null)
                mFullScreenButton.setVisibility(View.VISIBLE);
        else
            mFullScreenButton.setVisibility(View.GONE);


        // Both layouts are asked to lay out again so the visibility and size changes above take
        // effect.
        mRoot.requestLayout();
        timeControlLayout.requestLayout();
    }

    public void setOnInactivityListener(OnInactivityListener timeoutListener)
    {
        _timeoutListener = timeoutListener;
    }

    protected void performOnTimeout()
    {
        if (_timeoutListener != null)
            _timeoutListener.onTimeout(MediaControllerView.this);
    }

    /**
     * Returns the controller's main-looper handler instead of the View's default, so callers that
     * go through getHandler send messages this class handles.
     */
    @Override
    public Handler getHandler()
    {
        return mHandler;
    }

    /**
     * Takes a System.currentTimeMillis() value; it has to be set when recording starts, since
     * setRecordingTime measures from it.
     */
    public void setRecorderBeginTime(long recorderBeginTime) {
        this._recorderBeginTime = recorderBeginTime;
    }

    public SeekBar getProgressBar() {
        return mProgress;
    }
}
