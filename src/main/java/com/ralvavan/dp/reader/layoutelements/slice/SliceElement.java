/*
 * Runs a slice puzzle inside a page element. It shows a randomly picked image. When a reveal is
 * requested, it hands that image's bitmap and screen bounds to ImageRevealer listeners, then
 * shrinks the image away and grows the game view in its place. Generic actions come back through
 * ActionLoadTask into onLoadFinished, which changes settings, starts the game, opens the highscore
 * dialog or forces a timeout. Game callbacks start a chronometer element, add to the score shown
 * in a text element and run the finished or lose actions. State goes from WAITING to PLAYING and
 * back, with SAVING_SCORE while the dialog is pending; onStart must run before reset or a start
 * because it builds scoreAction.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch5;
import app.slice.SliceImageView;
import app.slice.SliceTouchListener;
import app.slice2.SliceGameView;

import actions.FileSourceAction;
import actions.GenericAction;

import com.ralvavan.dp.reader.engine.HighscoreDialog;
import com.ralvavan.dp.reader.layoutelements.ActionLoadTask;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class SliceElement extends LayoutElement<LESliceDescription> implements LayoutElementLoadListener<Map<String, String>>, SliceGameListener {
	public interface ImageRevealer {
		public void reveal(Rect to, String fromImageUrl, Bitmap from, Runnable afterAnimation);
	}
	/**
	 * Start, saveScore and settings changes are only honoured in WAITING, and taps only reach the
	 * game in PLAYING.
	 */
	private enum State {
		WAITING,
		PLAYING,
		SAVING_SCORE
	}
	private static final Random random = new Random();
	private SliceGameView game;
	private SliceImageView image;
	private LESliceDescription.SliceGameSettings slice;
	private SliceElement.State state;
	private SliceTouchListener eventWellListener = new SliceTouchListener(this);
	/**
	 * Scales only vertically, from full height to zero about the view's middle; the constructor
	 * delays it 500 ms and keeps the collapsed state after it ends.
	 */
	private Animation shrinkAnimation = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Reverse of shrinkAnimation, opening the game view from zero height back to full height.
	 */
	private Animation growAnimation = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	private GenericAction startAction;
	private GenericAction scoreAction;
	private GenericAction resetAction;
	private int score;
	/**
	 * Wall-clock time taken in onGameStarted, which onGameEnded uses to measure how many seconds
	 * the round took.
	 */
	private long startTime;

	public SliceElement(Context context) {
		super(context);
		shrinkAnimation.setStartOffset(500);
		shrinkAnimation.setDuration(175);
		growAnimation.setDuration(175);
		shrinkAnimation.setFillAfter(true);
		growAnimation.setFillAfter(true);
		// Both animations report to this element, and onAnimationEnd and onAnimationStart tell
		// them apart by reference.
		shrinkAnimation.setAnimationListener(this);
		growAnimation.setAnimationListener(this);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}

	public void onAddedToPage() {
	}

	@Override
	public void loadElement() {
		startAction = new GenericAction("812");
		startAction.setTypeId("start");
		// The start and reset actions both target the chronometer element named in the
		// description.
		startAction.setContentID(description.getChronometer());

		resetAction = new GenericAction("resetSelection");
		resetAction.setTypeId("resetSelection");
		resetAction.setContentID(description.getChronometer());

		// These are the default settings until a changeGameSettings action selects another index.
		int index = description.getDefaultSettingsIndex();
		slice = description.getGameSettings().get(index);
		
		image = new SliceImageView(getContext(), description, slice);
		image.setOffset(0);
		image.setFinalSize(1);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setOrientation(description.getOrientation());

		pickRandomImage();

		addView(image);
	}

	@Override
	public void reset() {
		score = 0;
		// Pushes the zero score to the score element through scoreAction.
		state = State.WAITING;
		
		// scoreAction is created in onStart, so a reset before the first open fails on null.
		scoreAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>");
		executeAction(scoreAction);
	}

	@Override
	public void destroyElement() {
		if (image != null) {
			ViewGroup parent = (ViewGroup) image.getParent();
			if (parent != null) {
				parent.removeView(image);
			}
			image = null;
		}
		
		if (game != null) {
			ViewGroup parent = (ViewGroup) game.getParent();
			if (parent != null) {
				parent.removeView(game);
			}
			game = null;
		}
		
		// After this the element holds no views, animations or actions, so it must not be started
		// or reset again.
		state = null;
		eventWellListener = null;
		shrinkAnimation = null;
		growAnimation = null;
		score = 0;
		scoreAction = null;
		slice = null;
		startAction = null;
		startTime = 0;
		resetAction = null;
	}

	@Override
	public void onStop() {
		// sends an empty file source to the model element
		FileSourceAction fsa = new FileSourceAction();
		// An empty FileSource clears whatever the model element was showing.
		fsa.setFileSource(new FileSource());
		fsa.setContentID(description.getModel());
		executeAction(fsa);
		
		// The game reference is kept and only detached, and a new image is then drawn for the next
		// start.
		if (game != null) {
			ViewGroup parent = (ViewGroup) game.getParent();
			if (parent != null) {
				parent.removeView(game);
			}
		}
		
		pickRandomImage();
	}

	@Override
	public void onStart() {
		// onRevealImage and onAnimationEnd call removeAllViews, so the image may be detached when
		// the page starts again.
		if (image.getParent() == null) {
			addView(image);
		}
		
		// Rebuilt on every start; reset, startGame and onGameEnded all write the score through it.
		scoreAction = new GenericAction("setText");
		scoreAction.setTypeId("setText");
		scoreAction.setContentID(description.getScore());
		
	}

	@Override
	public void onLoadFinished(GenericAction action, List<Map<String, String>> list) {
		if (action.getTypeId().contentEquals("changeGameSettings")) {
			if(list != null && list.size() > 0) {
				Map<String, String> params = list.get(0);
				if(params != null && params.size() > 0) {
					selectSettings(params.get("settingsIndex"));
				}
			}
		} else if (action.getTypeId().contentEquals("start") && state.equals(State.WAITING)) {
			startGame();
		} else if (action.getTypeId().contentEquals("saveScore") && state.equals(State.WAITING)) {
			submitScore();
		} else if (action.getTypeId().contentEquals("notifyEndOfLoop")) {
			onGameEnded(GameResult.TIMEOUT);
		} else {
			Log.e("LESlice@executeGenericParserResult", "Unhandled Generic Action : "+action.getTypeId());
		}
	}

	private void selectSettings(String settingIndex) {
		// Settings cannot change mid-game, and an index outside the settings list makes get throw.
		if (settingIndex == null || !state.equals(State.WAITING)) {
			return;
		}

		int index = Constants.parseIntValue(settingIndex);
		LESliceDescription.SliceGameSettings settings = description.getGameSettings().get(index);

		slice = settings;
	}

	private void pickRandomImage() {
		Constants.Rect bounds = getBounds();
		int width = (int) Math.round(bounds.size.width);
		int height = (int) Math.round(bounds.size.height);
		image.setParentContainer(new Rect(0, 0, width, height));
		
		// Random.nextInt throws on a bound of zero, so the description must hold at least one
		// image.
		int index = random.nextInt(description.getImages().size());
		image.setImageIndex(index);
	}

	@Override
	public void onRevealImage(int imageIndex) {
		removeAllViews();
		// Uses the measured size here, whereas pickRandomImage uses the element's bounds.
		image.setParentContainer(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
		// revealBitmap is handed over as a callback rather than called directly, so it reads the
		// bitmap only when the image view runs it.
		image.setImageIndexThen(imageIndex, new Runnable() {
			@Override
			public void run() {
				revealBitmap();
			}
		});
		addView(image);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// Nothing follows the grow animation. After the shrink, the collapsed image is replaced by
		// the game view, which startGame must already have built.
		if (animation == shrinkAnimation) {
			removeAllViews();
			addView(game);
			game.startAnimation(growAnimation);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Resetting when the grow starts means the game begins as it becomes visible, but only
		// while a round is in play.
		if (animation == growAnimation && state.equals(State.PLAYING)) {
			game.reset();
		}
	}

	@Override
	public void onGameStarted(int size) {
		startTime = System.currentTimeMillis();
		// Rounded into a float, so an allocation of 60 is written into the XML as 60.0.
		float duration = Math.round(game.getAllocatedTime());
		startAction.setActionXml("<action typeId=\"start\" name=\"812\"><actionData duration=\"" + duration + "\"/></action>");
		executeAction(startAction);
	}

	@Override
	public void onItemClick2(View view, GenericAction action) {
		// The ActionLoadTask is created and run through the handler rather than inside the click
		// callback, and its result returns to onLoadFinished.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				final ActionLoadTask parser = new ActionLoadTask(action);
				parser.setListener(SliceElement.this);
				parser.execute();
			}

		};
		handler.post(task);
	}

	void revealBitmap() {
		String model = description.getModel();
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Screen-space rectangle: a view at (100, 200) sized 400 by 300 gives (100, 200, 500,
		// 500).
		final Rect gameBounds = new Rect(location[0], location[1], getWidth() + location[0], getHeight() + location[1]);
		Bitmap bitmap = image.getBitmap();
		DispatchListenersManager.getInstance().dispatch5(new ListenerDispatch5<ImageRevealer, Rect, String, Bitmap, Runnable>(ImageRevealer.class) {
			@Override
			public void dispatch(ImageRevealer l, Rect aRect, String aModelPath, Bitmap aBitmap, Runnable afterAnimation) {
				l.reveal(aRect, aModelPath, aBitmap, afterAnimation);
			}
		}, gameBounds, model, bitmap, new Runnable() {
			@Override
			public void run() {
				image.startAnimation(shrinkAnimation);
			}
		});
	}

	@Override
	public void onGameEnded(GameResult result) {
		// The chronometer is reset on every result, including CONTINUE.
		executeAction(resetAction);
		long now = System.currentTimeMillis();
		// Elapsed time in whole seconds, rounded: 20400 ms gives 20.
		long duration = Math.round((now - startTime)/1000f);
		long totalDuration = game.getAllocatedTime();
		boolean completed = !result.equals(GameResult.TIMEOUT);

		if (completed) {
			// Stripes times images plus leftover seconds divided by the time scale: 4 stripes, 3
			// images, 60 s allocated, 20 s used and scale 2 give 12 + 40 / 2 = 32.
			score += Math.floor(game.getCurrentStripes().size() * game.getCurrentImages().size() + (totalDuration - duration) / game.getCurrentTimeScale());
			scoreAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>");
			executeAction(scoreAction);
		}
		
		// for this game type a timeout is the regular end of the game
		if (slice.getGameType().isSurvival()) {
			// In survival mode a WIN or CONTINUE only adds score and keeps the state at PLAYING.
			if (result.equals(GameResult.TIMEOUT)) {
				state = State.WAITING;
				executeActions(description.getFinishedActions());
			}
		} else {
			// In other modes a TIMEOUT runs the lose actions and a WIN the finished actions, while
			// CONTINUE leaves the state at PLAYING.
			if (result.equals(GameResult.TIMEOUT)) {
				state = State.WAITING;
				executeActions(description.getLoseActions());
			} else if (result.equals(GameResult.WIN)) {
				state = State.WAITING;
				executeActions(description.getFinishedActions());
			}
		}
	}

	private void startGame() {
		score = 0;
		scoreAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>");
		executeAction(scoreAction);

		// A fresh game view is made each round and is attached only later, when the shrink
		// animation ends.
		game = SliceGameView.create(getContext(), description, slice);
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		game.setLayoutParams(layout);
		game.setSliceGameListener(this);
		game.chooseTarget();
		
		// PLAYING lets the grow animation reset the game and lets dispatchTouch forward taps.
		state = State.PLAYING;
	}

	private void submitScore() {
		// Blocks further start and saveScore actions until the dialog's cancel listener sets
		// WAITING again.
		state = State.SAVING_SCORE;

		final HighscoreDialog logger = new HighscoreDialog(getContext(), description.getId(), new HighscoreDialog.DismissListener() {

			@Override
			public void onCancelled() {
				executeActions(description.getDidSaveScoreActions());
				state = State.WAITING;
			}
		}, score);

		if (game != null) {
			game.setTint(-2013265920); // Semi transparent
		}

		// The dialog opens 1.5 s later, and the game's tint is cleared at the same moment.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				logger.show2();
				if (game != null) {
					game.clearTint();
				}
			}
		}, 1500);
	}

	public void dispatchTouch(Constants.Point2 point) {
		if (game != null && state.equals(State.PLAYING)) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			// Converts screen coordinates to the element's own: a tap at (300, 500) on an element
			// at (100, 200) becomes (200, 300).
			Constants.Point2 offset = new Constants.Point2(point.x - location[0], point.y - location[1]);
			game.handleTap(offset);
		}
	}
}
