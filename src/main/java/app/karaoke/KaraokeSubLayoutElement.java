/*
 * Plays a karaoke audio track with MediaPlayer and steps a highlight index forward in step with
 * the track position, using a Handler message loop. Playback starts in playAudio, which builds a
 * player and prepares it asynchronously. onPrepared then schedules highlightRunnable, which starts
 * the player and sends the first highlight message; each handled message schedules the next by its
 * highlight start time. The flags prepared, preparing, completed and paused, plus pendingHighlight
 * and lastHighlight, are shared by the lifecycle callbacks, handleCommand, taps from
 * KaraokeTouchLayout and the highlight loop. stopPlayer resets them so the next resume builds a
 * fresh player.
 */
package app.karaoke;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementCallbacks;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfTileLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutEventWellListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.SafeHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.reader.stats.StringRes;

import actions.GenericAction;

public class KaraokeSubLayoutElement extends SubLayoutElement implements LayoutElementCallbacks, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, LayoutElementLoadListener<Map<String, String>> {


	/**
	 * Found by resetState in the first layout container; unloadElement, onCompletion and the
	 * highlight loop dereference it without a null check, so resetState has to run first.
	 */
	private KaraokeLayoutElement karaokeElement;

	/**
	 * Runs after the autoplay delay once the player is prepared: it starts playback and seeds the
	 * highlight loop at index 0 in a fresh bundle. It does nothing if the player was released
	 * during the delay.
	 */
	private Runnable highlightRunnable = new Runnable() {
		@Override
		public void run() {
			if(mediaPlayer != null) {
				mediaPlayer.start();
				highlightBundle = new Bundle();
				pendingMessage = highlightHandler.obtainMessage(0);
				highlightBundle.putInt("highLightIndex", 0);
				pendingMessage.setData(highlightBundle);
				highlightHandler.sendMessage(pendingMessage);
				reportPlaybackEvent(1061);
			}
		}
	};
	/**
	 * Driver of the highlight loop built in initHighlightHandler; only message code 0 is used, so
	 * removeMessages(0) stops the loop.
	 */
	private Handler highlightHandler;
	/**
	 * Reused by the loop for every scheduled message: each step writes the next index under the
	 * key highLightIndex before attaching it.
	 */
	private Bundle highlightBundle 		 	= new Bundle();
	private Message pendingMessage;
	private MediaPlayer mediaPlayer;
	/**
	 * Index a tap asked to jump to, or -1 when there is none; the next unpaused highlight message
	 * consumes it and sets it back to -1.
	 */
	private int pendingHighlight = -1;
	/**
	 * Highest index reached in this run, so a stale lower index in a message is replaced by it;
	 * reset to 0 when the player stops or completes.
	 */
	private int lastHighlight	= 0;
	private boolean prepared;
	private boolean preparing;
	private boolean completed;
	private boolean paused;
	private boolean wasPlayingBeforePause;
	/**
	 * Start time from the karaoke element's timing, added to the player position before it is
	 * compared with highlight start times.
	 */
	private int timeOffset;
	/**
	 * Group id of the track chosen by a tap, used as the index into the audio track list; starts
	 * at 0.
	 */
	private int currentTrack;


	public KaraokeSubLayoutElement(Context context) {
		super(context);
		initHighlightHandler();
	}


	/**
	 * Factory method allowing implementations to instantiate their specific subtype of
	 * {@link SubLayoutEventWellListener} with the specific {@link com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement}.
	 *
	 * @return {@link SubLayoutEventWellListener}
	 */
	@Override
	public SubLayoutEventWellListener createEventWell() {
		return new KaraokeTouchLayout(this);
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Autoplay always begins with track 0, whatever currentTrack holds.
		if(getKaraokeDescription().isAutoPlay()) {
			// play audio :
			playAudio(getAudioPath(0), true);
		}
	}


	@Override
	public void onStop() {
		super.onStop();

		// record whether the media player was playing so we
		// can resume it onReactivated
		if(!paused && mediaPlayer != null && mediaPlayer.isPlaying()) {
			wasPlayingBeforePause = true;
		}
		// Called even when nothing was playing, so a pause event is reported either way.
		onPause2();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only playback that onStop saw running is resumed; a user pause made before stopping
		// stays paused.
		if(wasPlayingBeforePause){
			onResume2();
			wasPlayingBeforePause = false;
		}
	}

	@Override
	public void resetState() {
		super.resetState();

		// get access to internal layout elements, save reference to karaoke element and its time offset,
		// and refresh all PdfTileLayoutElement
		SubLayoutContainer layout = getLayoutContainers().get(0);
		List<? extends LayoutElement> les = layout.getLayoutElements();
		for (LayoutElement le : les) {
			if (le instanceof KaraokeLayoutElement) {
				// If the container holds several karaoke elements, the last one in the list wins.
				karaokeElement = (KaraokeLayoutElement) le;
				timeOffset = karaokeElement.getLayoutElementDescription().getTiming().getStartTime();
			} else if (le instanceof PdfTileLayoutElement) {
				((PdfTileLayoutElement) le).refreshRenderer(true, false);
			}
		}
	}

	@Override
	public void unloadElement() {
		super.unloadElement();
		MediaLayoutElement.unregisterActiveElement(getKaraokeDescription().getChannel(), this);
		stopPlayer();

		karaokeElement.clearHighlights();
	}

	@Override
	public void pauseElement() {
		super.pauseElement();
		highlightHandler.removeMessages(0);
	}

	@Override
	public void onResume2() {
		// Three cases: a player exists and has not finished, so it is restarted (resumePlayback
		// does nothing until prepared); it finished, so it is re-registered and onPrepared reruns
		// the start sequence; or stopPlayer has cleared preparing, so a new player is built for
		// currentTrack.
		if(preparing && !completed)
		{
			resumePlayback();

		}
		else if(completed)
		{
			completed = false;
			MediaLayoutElement.registerActiveElement(getKaraokeDescription().getChannel(), this);
			onPrepared(mediaPlayer);
		}
		else {
			playAudio(getAudioPath(currentTrack), true);
		}
		paused = false;
	}

	@Override
	public void onPause2() {
		onMediaPaused();
		reportPlaybackEvent(1062);
	}

	@Override
	public void onDetach() {
		MediaLayoutElement.unregisterActiveElement(getKaraokeDescription().getChannel(), this);
		stopPlayer();
		reportPlaybackEvent(1063);
	}

	@Override
	public void onReady() {
		// Works as a play/pause toggle: a playing player is paused, anything else resumes through
		// onResume2.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			onMediaPaused();
		} else {
			onResume2();
		}
	}

	/**
	 * Moves the playing track to the given position, in ms.
	 */
	@Override
	public void onProgress(int progression) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(progression);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is kept, not released, so onResume2() can restart it through onPrepared.
		completed = true;
		MediaLayoutElement.unregisterActiveElement(getKaraokeDescription().getChannel(), this);
		// Resetting lastHighlight lets a replay highlight from index 0 again.
		lastHighlight = 0;
		highlightHandler.removeMessages(0);

		karaokeElement.clearHighlights();

		// Runs each action attached to the finished-media trigger, in the collection's iteration
		// order.
		Collection<AveActionDescription> actions = getKaraokeDescription().getAveActionsByType(AveActionDescription.TriggerType.FinishedMedia);
		Iterator<AveActionDescription> it = actions.iterator();
		AveActionDescription actionDescription;
		while (it.hasNext()) {
			actionDescription = it.next();
			executeAction(actionDescription);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("LESound", "onError : " + what + ", " + extra);
		Toast.makeText(getContext(), StringRes.MEDIA_ERROR, Toast.LENGTH_LONG).show();
		// The teardown is posted, so it runs after this callback returns, while the onCompletion
		// call below clears highlights and fires the finish actions at once.
		handler.post(new Runnable() {
			@Override
			public void run() {
				MediaLayoutElement.unregisterActiveElement(getKaraokeDescription().getChannel(), KaraokeSubLayoutElement.this);
				prepared = false;
				onDetach();
			}
		});

		onCompletion(mediaPlayer);

		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion a
		// second time on its own.
		return true;
	}

	public void onMediaPaused() {
		MediaLayoutElement.unregisterActiveElement(getKaraokeDescription().getChannel(), this);
		// Before prepare finishes there is nothing to pause, and paused is set only when the
		// player was really playing, which is the flag the highlight loop checks.
		if (prepared) {
			if (mediaPlayer.isPlaying()) {
				paused = true;
				mediaPlayer.pause();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Reached from MediaPlayer after prepareAsync, and directly from onResume2 after a
		// completion.
		prepared = true;
		karaokeElement.ensureHighlightViews();


		postDelayed(highlightRunnable, getKaraokeDescription().getAutoPlayDelay());
	}

	public void handleCommand(GenericAction command) {
		// Each command is matched by its name or by the numeric code paired with it; any other
		// name is ignored.
		if (command.getActionName().equals("start") || command.getActionName().equals("812")) {
			onResume2();
		} else if (command.getActionName().equals("pause") || command.getActionName().equals("814")) {
			onPause2();
		} else if (command.getActionName().equals("reset") || command.getActionName().equals("813")) {
			onDetach();
		} else if (command.getActionName().equals("toggle") || command.getActionName().equals("815")) {
			onReady();
		}
	}

	public String getAudioPath(int track) {
		String filePath = null;
		// Returns null when there is no description or track list, when the entry at that index is
		// null, or when the entry has no absolute path.
		if (description != null && getKaraokeDescription().getAudioTracks() != null && getKaraokeDescription().getAudioTracks().get(track) != null) {
			if (getKaraokeDescription().getAudioTracks().get(track).getAbsoluteFilePath() != null) {
				filePath = getKaraokeDescription().getAudioTracks().get(track).getAbsoluteFilePath();
			}
		}
		return filePath;
	}

	public void resumePlayback() {
		if (prepared) {
			// Registers as the channel's active element only if it is not already registered.
			if (!MediaLayoutElement.isActiveElement(getKaraokeDescription().getChannel(), this)) {
				MediaLayoutElement.registerActiveElement(getKaraokeDescription().getChannel(), this);
			}

			mediaPlayer.start();
		}
	}

	@Override
	public void onItemClick2(View v, GenericAction passedObject) {
		handleCommand(passedObject);
	}

	public void onTap(Point point2) {
		// With touch selection on, the tap picks a highlight and its track; otherwise any tap
		// toggles playback.
		if (getKaraokeDescription().isTouchSelectionEnabled()) {
			handleTouchPoint(point2);
		} else {
			onReady();
		}
	}

	private void handleTouchPoint(Point point2) {
		// Example: tapping the highlight at index 7 in group 2 while track 0 plays stops the
		// player and sets currentTrack to 2. onResume2 then builds a player for track 2, and its
		// first highlight message takes 7 from pendingHighlight and shows index 7 at once.
		int highlightIndex = karaokeElement.findHighlightIndexAt(point2);
		if (highlightIndex != -1) {
			int groupIdAt = karaokeElement.getGroupIdAt(highlightIndex);
			if (groupIdAt != -1) {
				if (groupIdAt != currentTrack) {
					// track changed, we reset the player
					onDetach();
					// update track
					currentTrack = groupIdAt;
				} else {
					// same track, restart from beginning on next resume
					if (prepared && !completed) {
						onPause2();
						mediaPlayer.seekTo(0);
					}
				}
				// trigger a resume with pendingHighlight for asap playback
				pendingHighlight = highlightIndex;
				onResume2();
			} else {
				Log.d("LEKaraoke", "Couldn't determine highlight/track for this point = " + point2 + ", highlight = " + highlightIndex + ", track = " + groupIdAt);
			}

		} else {
			// A tap outside every highlight stops playback and clears all highlights.
			stopPlayer();
			highlightHandler.removeMessages(0);
			karaokeElement.clearHighlights();
		}
	}

	/**
	 * Does nothing when no player exists, so repeated resets are harmless. It clears every
	 * playback flag so the next onResume2() builds a fresh player.
	 */
	private void stopPlayer() {
		if(mediaPlayer != null) {
			lastHighlight = 0;
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer				= null;
			prepared 				= false;
			preparing 				= false;
			completed 				= false;
			paused 					= false;
			wasPlayingBeforePause 	= false;
		}
	}

	private boolean shouldAdvanceHighlight(int currentMediaPosition, int highlightIndex){

		// With touch selection on this always returns true, so the loop advances on every message.
		boolean shouldAdvance = getKaraokeDescription().isTouchSelectionEnabled();
		if(!shouldAdvance){
			// Example: with starts of 0, 1200 and 2500 ms and position 1300, index 1 gives 1200 <=
			// 1300 and advances, while index 2 gives false until the position reaches 2500.
			List<LEKaraokeDescription.HighlightTime> leHighlightTimes = ((LEKaraokeDescription)description).getHighlightTimes();
			if(leHighlightTimes.size() > highlightIndex){
				shouldAdvance =  leHighlightTimes.get(highlightIndex).getStart() <= currentMediaPosition;
			}
			else{
				shouldAdvance = false; // we don't have time info for this item
			}
		}

		return shouldAdvance;
	}

	private void reportPlaybackEvent(int type) {
		// Events are posted only when the context is an AVEReaderContext; in any other context
		// this does nothing.
		if (getContext() instanceof AVEReaderContext) {
			// the player is released after a reset, so report position 0 then
			EventBusHelper.postEvent(((AVEReaderContext) getContext()), type, getLayoutElementDescription(), mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
		}
	}

	/**
	 * The highlight time represents the total time since the beginning of the media when the highlight should occur.
	 * To know the delay for the highlight from the current media position we need to subtract the current player time.
	 *
	 * @param mediaPlayerPositon 	current position of the media player
	 * @param highlightPosition 	index of the highlight
	 * @return	delay between the media current position and the highlight
	 */
	private int getHighlightDelay(int mediaPlayerPositon, int highlightPosition){
		// Example: a start of 2500 at position 1300 gives 1200 ms; at position 3000 it gives -500,
		// clamped to 0 so the message fires at once.
		int delay = (((LEKaraokeDescription)description).getHighlightTimes().get(highlightPosition)).getStart() - mediaPlayerPositon;
		return delay < 0 ? 0 : delay;
	}


	@SuppressLint("HandlerLeak")
	private void initHighlightHandler() {
		// A Handler built with no arguments binds to the Looper of the thread that constructs it,
		// so handleMessage runs on the thread SafeHandler uses for this runnable.
		SafeHandler.getInstance().postAndWait(new Runnable() {
			@Override
			public void run() {
				highlightHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg.what == 0) {
							// The index for this step comes from paused and pendingHighlight. In
							// normal flow lastHighlight keeps it from moving backwards. While
							// paused, the message's index is parked in pendingHighlight, and once
							// unpaused it is used once and reset to -1.
							int pendingHighlightCopy;
							// normal flow
							if(!paused && pendingHighlight == -1) {
								pendingHighlightCopy = msg.getData().getInt("highLightIndex");
								// Example: with lastHighlight 5, an incoming 3 continues at 5,
								// while an incoming 6 raises lastHighlight to 6.
								if(lastHighlight <= pendingHighlightCopy){
									lastHighlight = pendingHighlightCopy;
								}
								else{
									pendingHighlightCopy = lastHighlight;
								}
							} else if (paused && pendingHighlight == -1) {
								pendingHighlight = msg.getData().getInt("highLightIndex");
								pendingHighlightCopy = 0;
							}
							// resume with pendingHighlight
							else if (!paused && pendingHighlight != -1) {
								pendingHighlightCopy = pendingHighlight;
								pendingHighlight = -1;
							} else {
								// Still paused with an index parked: the same index keeps being
								// re-sent until playback resumes.
								pendingHighlightCopy = pendingHighlight;
							}
							pendingMessage = highlightHandler.obtainMessage(0);

							if(mediaPlayer!=null&&!paused){
								//Take time offset into account
								if(shouldAdvanceHighlight(mediaPlayer.getCurrentPosition()+timeOffset,pendingHighlightCopy)){
									// On advance the current index is shown and the following
									// index is queued.
									highlightBundle.putInt("highLightIndex", pendingHighlightCopy+1);
									karaokeElement.setItemAtVisible(pendingHighlightCopy); // explicitly highlight the current item
								}
								else{
									highlightBundle.putInt("highLightIndex", pendingHighlightCopy); // highlight the current item
								}
							}
							else{
								highlightBundle.putInt("highLightIndex", pendingHighlightCopy); // highlight the current item
							}

							pendingMessage.setData(highlightBundle);
							// The loop ends once the player is gone or the index passes the last
							// highlight time, because no further message is sent.
							if (mediaPlayer != null && ((LEKaraokeDescription) description).getHighlightTimes().size() > pendingHighlightCopy) {
								if(pendingHighlightCopy>=0){
									highlightHandler.sendMessageDelayed(pendingMessage, getHighlightDelay(mediaPlayer.getCurrentPosition() + timeOffset, pendingHighlightCopy));
								}

							} else {
								// there is no more item in this loop
							}
						}


					}
				};
			}
		});


	}

	public void playAudio(final String filePath, final boolean play) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// preparing stays true after prepare, which onResume2() uses to mean "a player exists".
				preparing = true;
				MediaLayoutElement.registerActiveElement(getKaraokeDescription().getChannel(), KaraokeSubLayoutElement.this);
				try {
					// Any previous player is released first, so only one player is held at a time;
					// prepared stays false until the new one reports ready.
					if (mediaPlayer != null) {
						mediaPlayer.release();
						prepared = false;
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnPreparedListener(KaraokeSubLayoutElement.this);
					mediaPlayer.setOnCompletionListener(KaraokeSubLayoutElement.this);
					mediaPlayer.setOnErrorListener(KaraokeSubLayoutElement.this);
					if (filePath.startsWith("http://")) {
						mediaPlayer.setDataSource(filePath);
					} else {
						mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(filePath));
					}
					// This is an asynchronous prepare, so onPrepared fires once the player is ready.
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					// Failures while building or preparing the player go through the same onError
					// teardown as playback errors.
					preparing = false;
					onError(mediaPlayer, 0, 0);
				}
			}
		});
	}

	public int getMediaPlayerCurrentPosition() {
		// Reports 0 until the player is prepared, and again after stopPlayer clears prepared.
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	private LEKaraokeDescription getKaraokeDescription() {
		return (LEKaraokeDescription) description;
	}

	@Override
	public void onLoadFinished(GenericAction genericAction, List<Map<String, String>> maps) {

	}
}
