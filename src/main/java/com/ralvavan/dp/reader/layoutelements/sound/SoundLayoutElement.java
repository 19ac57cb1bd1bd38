/*
 * Plays and records audio for one layout element and shows it as a MediaControllerView strip at
 * least 32 pixels high. Playback is prepared off the UI thread: preparePlayer posts a
 * PreparePlaybackTask to one HandlerThread shared by every instance. onMediaPrepared then finishes
 * the setup and may start play, either at once or after the description's auto-play delay.
 * Recording writes one 3GP file per element id; stopRecording releases the recorder and prepares
 * that file, and getSourceFile prefers it over the description's file. Audio focus is requested
 * before each start and abandoned in notifyPlayStarted and notifyMediaFinished. Detach, destroy
 * and error reset the state and release the player.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import view.utils.Pixels;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.MediaDescription;
import com.ralvavan.utils.media.MediaControllerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.reader.persistence.EntriesPersistor;
import app.reader.stats.ConfigResources;
import app.reader.stats.StringRes;

import events.ElementEvent;
import app.visitors.EventWellVisitor;

/**
 * Sound layout element.
 */
public class SoundLayoutElement extends MediaLayoutElement<MediaDescription>
    implements MediaControllerView.MediaPlayerViewListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
            AudioManager.OnAudioFocusChangeListener {

    /**
     * Read from the configuration in {@link #resetState()}; when set, playback
     * is not paused when the host pauses.
     * <p>
     * By default, false.
     */
    protected boolean autoStartEnabled = false;

    /**
     * True once audio focus has been requested for this element and
     * not yet abandoned.
     *
     * @see AudioFocusRequest
     * @see AudioManager.OnAudioFocusChangeListener
     */
    protected boolean audioFocusHeld;

    /**
     * Set when playback was paused by the host or by a transient focus loss,
     * so that it can be resumed later.
     * @see #onResume()
     * @see #pauseElement()
     */
    protected boolean pausedByFocusLoss;

    /**
     * The audio focus request, built once and reused.
     * <p>
     * It is also passed to {@link AudioManager#abandonAudioFocusRequest(AudioFocusRequest)}.
     */
    protected AudioFocusRequest audioFocusRequest;

    /**
     * The system service managing audio focus and similar stuff.
     *
     * @see #acquireAudioFocus()
     */
    protected AudioManager audioManager;

    /**
     * Last percentage from onBufferingUpdate; it is reported only after the player is prepared.
     */
    protected int bufferPercentage;
    /**
     * buffering acts as "a seek may be issued". It is cleared while a seek is in flight or when
     * the player starts buffering, and set again on seek complete or buffering end. seekable is
     * set true by each preparation and cleared by MEDIA_INFO_NOT_SEEKABLE.
     */
    protected boolean buffering, seekable;
    protected MediaControllerView controllerView;
    protected MediaPlayer mediaPlayer;
    protected MediaRecorder mediaRecorder;
    /**
     * Position in milliseconds that onMediaPrepared seeks to when it is above 0. It is saved by
     * pauseElement and by onProgress before preparation, and zeroed by resetState and onError.
     */
    protected int startPosition;
    /**
     * Non-null only when the source is a file inside the app's files directory; unloadElement
     * closes it.
     */
    protected FileInputStream sourceStream;
    /**
     * Posted with the auto-play delay from onMediaPrepared and removed again in pauseElement.
     */
    Runnable delayedStartTask;
    /**
     * Only the value 1 (recording) is tested; stopRecording sets 3, and 0 means idle.
     */
    protected int recordState;
    /**
     * prepared guards every player query below. hasRecording makes onResume2 resume the current
     * player instead of preparing a new one.
     */
    protected boolean prepared, hasRecording;

    public SoundLayoutElement(Context context) {
        super(context);
        delayedStartTask = new Runnable() {
            @Override
            public void run() {
                // The player may have been released or reset during the delay, so both are checked
                // again before starting.
                if (mediaPlayer != null && prepared) {
                    // Starts only on an immediate grant; a delayed grant leaves the start to
                    // AUDIOFOCUS_GAIN in onAudioFocusChange.
                    if (acquireAudioFocus()) {
                        mediaPlayer.start();
                        notifyPlayPaused();
                    }
                }
            }
        };
        // Runs before the views are created; it also reads the auto-start setting from resources.
        resetState();
        setMinimumHeight(Pixels.toPixels(32));
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        controllerView = new MediaControllerView(getContext(), false);
        controllerView.setAlwaysShown(true);
        controllerView.setMediaPlayer(this);
        controllerView.setVisibility(View.VISIBLE);
        addView(controllerView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(32), Gravity.TOP));
    }

    /**
     * Release the audio focus for this element.
     * <p>
     * In contrast to view focus, audio focus is not released automatically.
     * It must be released with an explicit abandon focus request.
     * <p>
     * If no focus was requested, the method does nothing.
     *
     * @see #acquireAudioFocus()
     */
    protected void abandonAudioFocus() {
        if (this.audioFocusHeld) {
            // Uses the same API branch that acquireAudioFocus used, so the matching request is
            // abandoned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            } else {
                audioManager.abandonAudioFocus(this);
            }
            this.audioFocusHeld = false;
        }
    }

    public void onHostAttach() {
    }

    @Override
    public void pauseElement() {
        super.pauseElement();

        // Removing the pending delayed start keeps an auto-play from beginning after the host has
        // paused.
        removeCallbacks(delayedStartTask);
        // When the auto-start setting is on, playback goes on while the host is paused.
        if (!autoStartEnabled && isMediaPlaying()) {
            // Saved so that a later re-preparation resumes here through onMediaPrepared's seek.
            startPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();

            this.pausedByFocusLoss = true;
            // notifyPlayStarted sends the PAUSE statement and abandons audio focus, so onResume
            // has to request it again.
            notifyPlayStarted();
        }
        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedByFocusLoss) {
            // If focus is not granted the flag stays set, and the next onResume tries again.
            if (acquireAudioFocus()) {
                mediaPlayer.start();
                controllerView.forceUpdate();
                notifyPlayPaused();
                pausedByFocusLoss = false;
            }
        }
    }

    public void onHostDetach() {

    }

    @Override
    public void unloadElement() {
        // The recorder is stopped only while a recording runs; otherwise it is just released.
        releaseRecorder(recordState == 1);
        recordState = 0;
        // Only the controller is detached here; the player is released on detach and destroy.
        controllerView.setMediaPlayer(null);
        if (sourceStream != null) {
            try {
                sourceStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            sourceStream = null;
        }
    }

    @Override
    public void destroyElement() {
        unregisterActiveElement(description.getChannel(), this);
        resetState();
        releasePlayer();
        abandonAudioFocus();
    }

    @Override
    public void accept(ElementEvent elementEvent) {
        // Event-well visitors get visitSound, and the event is not passed on to the superclass.
        if (elementEvent instanceof EventWellVisitor) {
            ((EventWellVisitor) elementEvent).visitSound(this);
            return;
        }
        super.accept(elementEvent);
    }

    @Override
    public boolean isMediaRecording() {
        return recordState == 1;
    }

    @Override
    public int getMediaBufferPercentage() {
        // Each getter returns 0 until onMediaPrepared sets prepared, so the controller reads zeros
        // while the background task is still preparing.
        return prepared ? bufferPercentage : 0;
    }

    @Override
    public int getMediaCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getMediaDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getMediaSignalValue() {
        // The recorder's maximum amplitude serves as the level signal, and only while recording.
        return mediaRecorder != null && isMediaRecording() ? mediaRecorder.getMaxAmplitude() : 0;
    }

    @Override
    public float getProgress() {
        if (mediaPlayer == null) {
            return 0;
        }
        // Adding 1 to both terms avoids dividing by zero: position 0 and duration 0 give 1/1 =
        // 1.0, and position 4999 with duration 9999 gives 5000/10000 = 0.5.
        return (mediaPlayer.getCurrentPosition() + 1) / (mediaPlayer.getDuration() + 1f);
    }

    @Override
    public boolean isMediaPlaying() {
        return prepared ? mediaPlayer.isPlaying() : false;
    }

    // region <?> Implementation of MediaPlayer.OnBufferingUpdateListener

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }
    // endregion <?> Implementation of MediaPlayer.OnBufferingUpdateListener

    // region <?> Implementation of MediaPlayer.OnErrorListener

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Also called by PreparePlaybackTask on its background thread, which is why the state
        // reset is posted to the UI thread through the Activity context.
        Log.e("LESound", "onError : " + what + ", " + extra);

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unregisterActiveElement(description.getChannel(), SoundLayoutElement.this);
                prepared = false;
                startPosition = 0;
                // onDetach unregisters again, resets the state and releases the player.
                onDetach();
            }
        });

        // This runs on the calling thread, before the posted reset. Returning true marks the error
        // as handled, so the player does not call the completion listener on its own.
        onCompletion(mediaPlayer);
        return true;
    }
    // endregion <?> Implementation of MediaPlayer.OnErrorListener

    // region <?> Implementation of MediaPlayer.OnInfoListener

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start blocks further seeks and buffering end allows them again. The three
        // handled codes return true, and any other code returns false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffering = false;
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering = true;
                return true;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                seekable = false;
                return true;
        }
        return false;
    }
    // endregion <?> Implementation of MediaPlayer.OnInfoListener

    // region <?> Implementation of MediaPlayer.OnSeekCompleteListener

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Completing a seek allows the next seekMediaTo.
        buffering = true;
    }
    // endregion <?> Implementation of MediaPlayer.OnSeekCompleteListener

    @Override
    public void loadElement() {
        String sourceFile = getSourceFile();
        // The controller is hidden only when the source is neither an existing local file nor an
        // http, https or ftp URL.
        if (!new File(sourceFile).exists() && !sourceFile.startsWith("http://") && !sourceFile.startsWith("https://") && !sourceFile.startsWith("ftp://")) {
            controllerView.setAlwaysShown(false);
            controllerView.setVisibility(View.INVISIBLE);
        } else {
            controllerView.setAlwaysShown(true);
            controllerView.setVisibility(View.VISIBLE);
        }
        // Prepares with autoStart true; onMediaPrepared then schedules delayedStartTask.
        if (description.isAutoPlay()) {
            preparePlayer(getSourceFile(), true);
            // The PLAY statement is sent only if the background task has already created the
            // player by the time this runs.
            post(new Runnable() {
                @Override
                public void run() {
                    notifyPlayPaused();
                }
            });
        }
    }

    protected String getSourceFile() {
        // The order is an existing recording file first, then the description's file source, and
        // otherwise the recording path even if no file exists there.
        String sourceFile = null;
        File f = new File(getRecordingFilePath());
        if (f.exists()) {
            sourceFile = getRecordingFilePath();
        } else {
            if (description != null) {
                if (description.getFileSource() != null && description.getFileSource().getAbsoluteFilePath() != null) {
                    sourceFile = description.getFileSource().getAbsoluteFilePath();
                } else {
                    sourceFile = getRecordingFilePath();
                }
            } else {
                sourceFile = getRecordingFilePath();
            }
        }
        return sourceFile;
    }

    @Override
    public void onContentLoaded() {
        setLoadContentState(Status.LoadState.Loaded);
    }

    protected String getRecordingFilePath() {
        // For example, an id of 12 gives "LESoundRecorder_12.3gp" inside the persistor's
        // directory.
        return EntriesPersistor.getInstance().getDirectory() + File.separator + "LESoundRecorder_" + description.getId() + ".3gp";
    }

    public void startRecording() {
        // Recording takes over the channel just as playback does.
        if (!isActiveElement(description.getChannel(), this)) {
            registerActiveElement(description.getChannel(), this);
        }
        // Ignored while a recording is already running.
        if (recordState != 1) {
            controllerView.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                // The player is stopped but not released; stopRecording prepares a new one
                // afterwards.
                mediaPlayer.stop();

            }
            mediaRecorder = new MediaRecorder();
            File f = new File(getRecordingFilePath());
            // An old recording is deleted so that the new one starts with an empty file.
            if (f.exists()) {
                f.delete();
            }
            // MediaRecorder needs the source set before the output format, and the format before
            // the output file and encoder: a 3GP container with AMR-NB audio.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(getRecordingFilePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mediaRecorder.prepare();
                controllerView.setCaption(description.getCaption());
                controllerView.setAlwaysShown(true);
                mediaRecorder.start();
                // The state becomes 1 only after start succeeds; the begin time drives the
                // controller's elapsed display.
                recordState = 1;
                controllerView.setRecorderBeginTime(System.currentTimeMillis());
                controllerView.forceUpdate();
            } catch (IOException e) {
                Log.e("LESoundRecorder", "compute() failed");
                // A failed prepare returns the element to the idle state and shows the error
                // caption.
                controllerView.setCaption(getContext().getResources().getString(StringRes.RECORDING_ERROR));
                controllerView.setAlwaysShown(false);
                controllerView.setVisibility(View.VISIBLE);
                controllerView.show();
                hasRecording = false;
                recordState = 0;
                e.printStackTrace();
            }
        }
    }

    public void stopRecording() {
        if (recordState == 1) {
            controllerView.show();


            Log.e("LESoundRecorder", "STOPRECORD " + getRecordingFilePath());
            // 3 marks the recording as stopped, so isMediaRecording is false during the release
            // and the preparation below.
            recordState = 3;
            releaseRecorder(true);

            // autoStart is false, so the new recording is prepared paused and ready to play.
            preparePlayer(getRecordingFilePath(), false);
            controllerView.setAlwaysShown(true);
            controllerView.setVisibility(View.VISIBLE);
        }
        controllerView.forceUpdate();
    }

    private void releaseRecorder(boolean stop) {
        if (mediaRecorder != null) {
            // MediaRecorder.stop throws a RuntimeException when it has no valid data to save, for
            // example right after start; that case is only logged.
            if (stop) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Log.e("LESoundRecorder", "stop failed", e);
                }
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void discardRecording() {

        // hasRecording is cleared only when a file was actually deleted.
        if (recordState != 1) {
            File f = new File(getRecordingFilePath());
            if (f.exists()) {
                f.delete();
                hasRecording = false;
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            controllerView.forceUpdate();
        } else {
            // stopRecording sets recordState to 3, so the second call takes the first branch and
            // deletes the file.
            stopRecording();
            discardRecording();
        }
        controllerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach() {
        // The same teardown as destroyElement, except that audio focus is not abandoned here.
        unregisterActiveElement(description.getChannel(), this);
        resetState();
        releasePlayer();
        onHostDetach();
    }

    @Override
    public void onLayoutUpdated() {
        // Assumes FrameLayout parameters; the height is raised to at least Pixels.toPixels(32).
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
        layout.width = (int) layoutRect.size.width;
        layout.height = Math.max((int) layoutRect.size.height, Pixels.toPixels(32));
        layout.setMargins((int) layoutRect.origin.x, (int) layoutRect.origin.y, 0, 0);

        requestLayout();
    }

    @Override
    public void onPause2() {
        onMediaPaused();
    }

    @Override
    public void onResume2() {
        // With a recording, the existing player is resumed; otherwise the source is prepared with
        // autoStart true and plays once prepared.
        if (hasRecording) {
            resumePlayback();
        } else {
            preparePlayer(getSourceFile(), true);
        }
    }

    /**
     * Request the audio focus for this element.
     *
     * @return {@code true} if the focus has been acquired,
     *         {@code false} otherwise, also when focus was already requested
     *
     * @see #audioFocusHeld
     * @see AudioManager.OnAudioFocusChangeListener
     */
    @SuppressWarnings("deprecation")
    protected boolean acquireAudioFocus() {
        if (!this.audioFocusHeld) {
            int result;

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Built once on first use and reused by later requests and by abandonAudioFocus.
                if (audioFocusRequest == null) {
                    final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .setWillPauseWhenDucked(true)
                            .build();
                }
                result = audioManager.requestAudioFocus(audioFocusRequest);

            } else {
                result = audioManager.requestAudioFocus(
                        this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            // Marked as held when the request is granted or delayed, so abandonAudioFocus
            // still releases it; a second call returns false without asking again.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                this.audioFocusHeld = true;
            }
            // AUDIOFOCUS_REQUEST_DELAYED gives false, so callers do not start; the start waits for
            // AUDIOFOCUS_GAIN.
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return false;
    }

    @Override
    public void onMediaPaused() {
        // The element leaves the channel even when the player is not prepared.
        unregisterActiveElement(description.getChannel(), this);
        if (prepared) {
            mediaPlayer.pause();
            notifyPlayStarted();
        }
    }

    public void onHostPauseRequest() {
        // Unlike pauseElement, this saves no position, sets no resume flag and ignores the
        // auto-start setting.
        if (isMediaPlaying()) {
            mediaPlayer.pause();
            notifyPlayStarted();
        }

        if (isMediaRecording()) {
            stopRecording();
        }
    }

    public void resumePlayback() {
        // Does nothing until onMediaPrepared has run.
        if (prepared) {
            if (!isActiveElement(description.getChannel(), this)) {
                registerActiveElement(description.getChannel(), this);
            }
            if (acquireAudioFocus()) {
                mediaPlayer.start();
                controllerView.forceUpdate();
                notifyPlayPaused();
            }
        }
    }

    @Override
    public void onMediaStarted() {
        onResume2();
    }

    public void onMediaPrepared(MediaPlayer mp, boolean autoStart) {
        prepared = true;
        // currentProgress holds the duration and serves as the total in the statements sent by the
        // notify methods.
        currentProgress = getMediaDuration();
        mp.setOnBufferingUpdateListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.setOnInfoListener(this);
        mp.setLooping(description.isLoop());

        // Resumes a saved position; clearing buffering blocks other seeks until onSeekComplete.
        if (startPosition > 0) {
            buffering = false;
            mediaPlayer.seekTo(startPosition);
        } else {
            buffering = true;
        }

        // Without autoStart, as in the preview after recording, only the controller is refreshed.
        if (autoStart) {
            if (!isActiveElement(description.getChannel(), this)) {
                registerActiveElement(description.getChannel(), this);
            }
            if (description.isAutoPlay()) {
                // playback starts after the configured delay in delayedStartTask
                postDelayed(delayedStartTask, description.getAutoPlayDelay());
            } else {
                // Without auto-play, playback starts at once if focus is granted.
                if (acquireAudioFocus()) {
                    mediaPlayer.start();
                    notifyPlayPaused();
                }
            }

            if (description.isAutoPlay()) {
                setLoadContentState(Status.LoadState.Loaded);
            }
        }

        controllerView.forceUpdate();
    }

    @Override
    public void onProgress(int progress) {
        // Before preparation the position is kept for later: a drag to 30000 ms makes
        // onMediaPrepared seek to 30000.
        if (prepared) {
            seekMediaTo(progress);
        } else {
            startPosition = progress;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Transient losses pause the player but keep focus and mark playback for resuming. A full
        // loss and any code not listed go through onMediaPaused, which reports the pause and
        // abandons focus. A gain restarts the player.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                controllerView.forceUpdate();
                pausedByFocusLoss = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            default:
                onMediaPaused();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    controllerView.forceUpdate();
                    pausedByFocusLoss = false;
                }
                break;
        }
    }

    public void releasePlayer() {
        // The player is stopped before release and then set to null; prepared is cleared
        // separately by resetState.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterActiveElement(description.getChannel(), this);
        resetState();
        releasePlayer();
        abandonAudioFocus();
    }

    public void resetState() {

        // The recorder is stopped only if it is recording; the auto-start setting is read again
        // from resources on each call.
        pausedByFocusLoss = false;
        prepared = false;
        hasRecording = false;
        startPosition = 0;
        releaseRecorder(recordState == 1);
        recordState = 0;
        setAllowedStart(false);
        autoStartEnabled = getContext().getResources().getBoolean(ConfigResources.AUTO_START_ENABLED);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Returns no event-well listener; event-well visitors reach this element through accept.
        return null;
    }

    public void onLayoutBounds(Constants.Rect clippedBounds, Constants.Rect notClippedBounds) {

    }

    /**
     * Background thread where the player is prepared, shared by all sound elements.
     */
    private static final Handler taskHandler = createTaskHandler();

    private static Handler createTaskHandler() {
        // Tasks run one at a time in the order they were posted, so a preparation queued later
        // runs only after any earlier one finishes.
        HandlerThread thread = new HandlerThread("SoundLayoutElement");
        thread.start();
        return new Handler(thread.getLooper());
    }

    public void preparePlayer(String sourceUrl, boolean useData) {
        // useData becomes the task's autoStart flag.
        taskHandler.post(new PreparePlaybackTask(this, useData, sourceUrl));
    }

    @Override
    public void onReady() {

        // Toggles the element: it pauses when playing, and otherwise resumes or prepares.
        if (isMediaPlaying()) {
            onMediaPaused();
        } else {
            onResume2();
        }
    }

    @Override
    protected long getLoadTime() {
        return 0;
    }

    @Override
    protected void notifyPlayStarted() {
        super.notifyPlayStarted();
        if (mediaPlayer != null) {
            sendTinCanStatement(PlaybackAction.PAUSE, MediaType.AUDIO, mediaPlayer.getCurrentPosition(), currentProgress);
        }
        abandonAudioFocus();
    }

    @Override
    protected void notifyPlayPaused() {
        super.notifyPlayPaused();
        if (mediaPlayer != null) {
            sendTinCanStatement(PlaybackAction.PLAY, MediaType.AUDIO, mediaPlayer.getCurrentPosition(), currentProgress);
        }
    }

    @Override
    protected void notifyMediaFinished() {
        // The total stands in for the position, since completion means the end was reached.
        super.notifyMediaFinished();
        if (mediaPlayer != null) {
            sendTinCanStatement(PlaybackAction.COMPLETE, MediaType.AUDIO, currentProgress, currentProgress);
        }
        abandonAudioFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The controller's height is the smaller of h and 32 pixels, so a shorter element clips it
        // instead of overflowing.
        if (h < Pixels.toPixels(32)) {
            controllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
            controllerView.invalidate();
        } else {
            controllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(32), Gravity.TOP));
            controllerView.invalidate();
        }
    }

    @Override
    public void seekMediaTo(int msecs) {
        // All three flags must hold. buffering stays cleared until onSeekComplete, so seeks that
        // arrive while one is pending are dropped.
        if (prepared && buffering && seekable) {
            buffering = false;
            mediaPlayer.seekTo(msecs);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Negative heights (MATCH_PARENT, WRAP_CONTENT) pass unchanged; a height of 10 is raised
        // to Pixels.toPixels(32).
        if (params.height >= 0 && params.height < Pixels.toPixels(32)) {
            params.height = Pixels.toPixels(32);
        }
        super.setLayoutParams(params);
    }

}
