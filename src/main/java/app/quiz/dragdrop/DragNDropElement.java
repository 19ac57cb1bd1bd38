/*
 * Runs a drag-and-drop matching quiz. At load it resolves the zone and item views from the parent
 * container and works out the correct pairs. Each drop is then recorded as a ZoneAction in
 * placedCouples, with a coloured highlight view added to the zone. Reader actions arrive through
 * onItemClick2 and handleAction, and they score or check the placements, save or restore them
 * through QuizManager, reveal the answers or reset everything. Loading and showing answers only
 * slide items over their zones. scheduleDropCheck then runs 1100 ms later, just after the 1000 ms
 * slides, and turns each item's final position back into placements. While a move animation runs,
 * input on the drag listener stays locked.
 */
package app.quiz.dragdrop;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.quiz.QuizManager;
import app.quiz.QuizResult;
import app.reader.quiz.QuizActivityLayoutElement;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.ActionLoadTask;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.DragDropDescription;

import actions.GenericAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DragNDropElement extends LayoutElement<DragDropDescription> implements LayoutElementLoadListener<Map<String, String>> {

	/**
	 * Gates the verbose logging of scores, results and the zone map.
	 */
	private static boolean debug = false;

	/**
	 * The listener receives this element; this class drives its input lock, its drop switch and
	 * its stale-origin flag.
	 */
	private LayoutDragListener eventWellListener = new LayoutDragListener(this);
	/**
	 * Becomes true on "stopEdition" and then keeps drops disabled on the listener, which
	 * resetElements and resetState re-apply.
	 */
	private boolean editing;
	/**
	 * Couples currently placed, in drop order; scoring, checking and saving all read this list.
	 */
	private List<DragDropDescription.ZoneAction> placedCouples = new ArrayList<DragDropDescription.ZoneAction>();
	/**
	 * Item id to its view in the parent container, filled by loadElementMaps; a value is null when
	 * the container has no child with that id.
	 */
	private HashMap<String, LayoutElement<?>> itemElements = new HashMap<String, LayoutElement<?>>();
	/**
	 * Zone id to its view; addDropView, removeDropView and resetElements cast these views to
	 * FrameLayout.
	 */
	private HashMap<String, LayoutElement<?>> zoneElements = new HashMap<String, LayoutElement<?>>();
	/**
	 * Item origins captured at load before any scaling; returnToOrigin multiplies them by
	 * factorScale.
	 */
	private HashMap<String, Constants.Point2> originPositions = new HashMap<String, Constants.Point2>();
	/**
	 * Zone id to a map of item id to couple, taken from the description's action zones data.
	 */
	private HashMap<String, HashMap<String, DragDropDescription.ZoneAction>> zoneCouples;
	/**
	 * Highlight views per zone id, in the order they were added; resetElements relies on them
	 * being the zone's last children.
	 */
	Map<String, List<PlacedItem>> dropViews = new HashMap<String, List<PlacedItem>>();
	/**
	 * Stays 0 until onLoadFinished reads a "number"; reported as the result id.
	 */
	private int quizNumber;
	/**
	 * Item id to the zones holding its best correct score, built by buildAnswersMap2 and read by
	 * showAnswers.
	 */
	private Map<String, List<String>> candidateZones = new HashMap<String, List<String>>();
	/**
	 * Every correct "item[.]zone" pair, whatever its score.
	 */
	private List<String> responsePattern = new ArrayList<String>();
	/**
	 * Number of items that have at least one correct zone.
	 */
	private int validAnswerCount = 0;
	/**
	 * While true, saveAnswers does nothing, so nothing is stored before loadAnswers has read the
	 * stored answer once.
	 */
	private boolean answersPending = true;

	public DragNDropElement(Context context) {

		super(context);
	}

	/**
	 * Builds a QuizResult from placedCouples and passes it to the view, which must be a
	 * QuizActivityLayoutElement or the cast fails. The score is the sum of the non-negative scores
	 * of correct couples plus the non-positive scores of wrong ones. For example, correct couples
	 * of 2 and 3 plus a wrong one of -1 give 4; a wrong couple with a positive score adds nothing.
	 */
	private void reportScore(View view) {

		if (debug) {
			Log.d("DragNDrop_debug", "All scores (TotalMinScore:" + description.getMinScore() + ", TotalMaxScore:" + description.getMaxScore() + ") :");
			for (DragDropDescription.ZoneAction place : placedCouples) {
				Log.d("DragNDrop_debug", "  " + place.toString());
			}
		}

		Map<String, Object> tinCanData = new HashMap<String, Object>();
		List<String> userResponsePattern = new ArrayList<String>();
		tinCanData.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MATCHING");
		double positiveScore = 0;
		double negativeScore = 0;
		double score;
		boolean success;
		// Pairs are written as "item[.]zone" and joined with "[,]", for example "A[.]Z1[,]B[.]Z2".
		String response = "";
		tinCanData.put("source", getLayoutElementDescription().getSourceItems());
		tinCanData.put("target", getLayoutElementDescription().getTargetZones());
		tinCanData.put("responsePattern", responsePattern);
		for (DragDropDescription.ZoneAction place : placedCouples) {
			if (!TextUtils.isEmpty(response)) {
				response = response + "[,]";
			}

			if (place.isCorrect()) {
				positiveScore = positiveScore + Math.max(0, place.getScore());
			} else {
				negativeScore = negativeScore + Math.min(place.getScore(), 0);
			}
			String pair = place.getDragItemId() + "[.]" + place.getZoneId();
			response = response + pair;
			userResponsePattern.add(pair);
		}

		score = positiveScore + negativeScore;
		// Success needs the user's pairs to remove exactly validAnswerCount entries from the
		// correct pattern. Example: with pattern A[.]Z1, B[.]Z2, B[.]Z3 and two answerable items,
		// placing A on Z1 and B on Z2 leaves 1 = 3 - 2, so it succeeds. Placing only A leaves 2,
		// so it fails. Wrong pairs are not in the pattern and do not change the count.
		int r = responsePattern.size();
		List<String> a = new ArrayList<String>(responsePattern);
		
		a.removeAll(userResponsePattern);
		if (a.size() == (r - validAnswerCount)) {
			success = true;
		} else {
			success = false;
		}

		QuizResult result = new QuizResult();
		result.setResult(score);
		result.setCorrect(success);
		result.setAttempted(true);
		result.setQuestion(getLayoutElementDescription().getQuestion());
		result.setDisplayName(getLayoutElementDescription().getDisplayName());
		result.setMaxScore(getLayoutElementDescription().getMaxScore());
		result.setMinScore(getLayoutElementDescription().getMinScore());
		result.setUserResult(response);
		result.setId(quizNumber + "");
		// Counts as completed as soon as at least one couple is placed.
		result.setCompleted(!TextUtils.isEmpty(result.getUserResult()));
		result.setTincanData(tinCanData);

		if (debug) {
			Log.d("DragNDrop_debug", result.toString());
		}
		((QuizActivityLayoutElement) view).addScore(result);

	}

	// Removes the highlight view of a placed item from its zone
	private void removeDropView(String zoneId, String itemId, int position) {

		// Nothing happens when the zone, its list or a matching entry is missing.
		FrameLayout zone = (FrameLayout) zoneElements.get(zoneId);
		if (zone != null) {
			List<PlacedItem> itemsForThisZone = dropViews.get(zoneId);
			if (itemsForThisZone != null) {
				// Match the view to be removed by item and position
				PlacedItem wantedPlacedItem = null;
				int matched = 0;
				for (PlacedItem item : itemsForThisZone) {
					// Item ids are compared by reference, so the id passed in must be the same
					// String instance stored in the PlacedItem; the position is the highlight
					// colour.
					if (item.getItemId() == itemId && item.getPosition() == position) {
						wantedPlacedItem = item;
						matched = 1;
						break;
					}
				}

				if (wantedPlacedItem != null) {
					LinearLayout rec = wantedPlacedItem.getView();
					// Fade out when this is the only view of this zone
					if (matched == itemsForThisZone.size()) {
						Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
						a.setDuration(1000);
						rec.startAnimation(a);
					}

					zone.removeView(rec);
					itemsForThisZone.remove(wantedPlacedItem);
					// The same list is put back, so the key stays even when the list becomes
					// empty.
					dropViews.put(zoneId, itemsForThisZone);

				}
			}

		}
	}

	/**
	 * Animates every item that has a recorded origin back to it, then strips the highlight views.
	 * For each zone it removes as many trailing children as dropViews lists, which assumes those
	 * views were the zone's last children. Placements are then cleared, and drops stay disabled
	 * while editing.
	 */
	private void resetElements() {
		for (String itemId : originPositions.keySet()) {
			returnToOrigin(itemId);
		}

		for (Map.Entry<String, List<PlacedItem>> item : dropViews.entrySet()) {
			FrameLayout zone = (FrameLayout) zoneElements.get(item.getKey());
			if (zone != null) {
				int count = item.getValue().size();
				zone.removeViews(zone.getChildCount() - count, count);
			}
		}
		dropViews.clear();
		placedCouples.clear();
		if (editing) {
			setEditing(true);
		}
	}

	/**
	 * The target is the load-time origin times the current factorScale, for example (40,10) at
	 * scale 1.5 becomes (60,15). An origin must have been recorded for this id.
	 */
	private void returnToOrigin(String itemId) {
		LayoutElement<?> item = itemElements.get(itemId);
		if (item != null) {
			animateTo(item, new Constants.Point2(originPositions.get(itemId).x * factorScale, originPositions.get(itemId).y * factorScale));
		}
	}

	/**
	 * Clears every current placement and its highlight, then compares the old placements with the
	 * stored ones. Items that are no longer stored go home, and newly stored ones slide to their
	 * zones. Items stored in both stay where they are, and the delayed drop check places them
	 * again.
	 */
	private void loadAnswers(boolean getPreviousAnswer) {
		answersPending = false;
		if (itemElements != null && itemElements.size() > 0) {
			List<String> itemsToAdd = new ArrayList<String>();
			List<DragDropDescription.ZoneAction> itemsToRemove = new ArrayList<DragDropDescription.ZoneAction>();
			for (DragDropDescription.ZoneAction couple : placedCouples) {
				itemsToRemove.add(couple);
				itemsToAdd.add(couple.getZoneId() + "," + couple.getDragItemId() + "," + couple.getHighlightColor());
				removeDropView(couple.getZoneId(), couple.getDragItemId(), couple.getHighlightColor());
			}
			placedCouples.removeAll(itemsToRemove);
			// Entries are in the "zone,item,colour;" form written by saveAnswers; "load" passes
			// true and "autoLoad" passes false.
			String string = QuizManager.getInstance(getContext()).loadAnswer(getLayoutElementDescription().getId(), getPreviousAnswer);
			List<String> responses = new ArrayList<String>(Arrays.asList(string.split(";")));

			// Example: current {Z1,A,c1; Z2,B,c2} and stored "Z1,A,c1;Z3,C,c3;" give
			// responsesToRemove [Z2,B,c2], itemsToAdd [Z1,A,c1] and responses [Z3,C,c3]. B returns
			// to its origin, C slides to Z3 and A stays.
			List<String> responsesToRemove = new CopyOnWriteArrayList<String>(itemsToAdd);
			responsesToRemove.removeAll(responses);
			itemsToAdd.removeAll(responsesToRemove);
			responses.removeAll(itemsToAdd);

			applyLoadedAnswers(responsesToRemove, responses);
		}
	}

	/**
	 * Entries without exactly three comma fields are skipped, including the single "" that
	 * splitting an empty stored string yields. A non-numeric third field throws
	 * NumberFormatException.
	 */
	private void applyLoadedAnswers(List<String> responsesToRemove, List<String> responses) {
		// Remove previous elements positions
		for (String item : responsesToRemove) {
			String[] pair = item.split(",");
			if (pair.length == 3) {
				String zoneId = pair[0];
				String itemId = pair[1];
				int position = Integer.parseInt(pair[2]);
				if (!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(itemId)) {
					returnToOrigin(itemId);
				}
				removeDropView(zoneId, itemId, position);
			}
		}

		for (String item2 : responses) {
			String[] pair2 = item2.split(",");
			if (pair2.length == 3) {
				String zoneId2 = pair2[0];
				String itemId2 = pair2[1];
				if (!TextUtils.isEmpty(zoneId2) && !TextUtils.isEmpty(itemId2)) {
					// This is the top-left corner that puts the item's centre on the zone's
					// centre: a zone centred at (200,100) and an item of 40x20 give (180,90). Both
					// ids must be present in the maps.
					Constants.Point2 positionInParent = new Constants.Point2(zoneElements.get(zoneId2).getBounds().getCenter().x - (itemElements.get(itemId2).getBounds().size.width / 2)
							, zoneElements.get(zoneId2).getBounds().getCenter().y - (itemElements.get(itemId2).getBounds().size.height / 2));
					slideElementTo(itemElements.get(itemId2), positionInParent);
				}
			}
		}
		// Every item resting on a zone is dropped again, including those left in place whose
		// couples loadAnswers cleared.
		scheduleDropCheck();
	}

	/**
	 * Writes each placement as "zone,item,colour;", so no placements store an empty string; "save"
	 * passes true and "autoSave" passes false.
	 */
	private void saveAnswers(boolean getPreviousAnswer) {
		if (!answersPending) {
			String stringAnswers = "";
			for (DragDropDescription.ZoneAction couple : placedCouples) {
				stringAnswers = stringAnswers + couple.getZoneId() + "," + couple.getDragItemId() + "," + couple.getHighlightColor();
				stringAnswers = stringAnswers + ";";
			}
			QuizManager.getInstance(getContext()).saveAnswer(getLayoutElementDescription().getId(), stringAnswers, getPreviousAnswer);
		}
	}

	/**
	 * For each answerable item, chooses its first candidate zone unless the item already sits on
	 * one of its candidates, in which case that zone is kept. The item's current placement is
	 * removed, the item slides to the zone, and the delayed check records the drop. Example:
	 * candidates [Z2,Z3] with the item placed on Z3 give position 1, so it stays on Z3.
	 */
	private void showAnswers() {
		int position;
		if (candidateZones == null || itemElements == null || zoneElements == null || placedCouples == null) {
			Log.d("DragNDrop_debug", "Not initialized !");
		} else {
			for (Map.Entry<String, List<String>> item : candidateZones.entrySet()) {
				position = 0;
				if (item.getValue().size() > 1) {
					// Prefer the candidate zone where the item is already placed
					for (DragDropDescription.ZoneAction action : placedCouples) {
						if (item.getKey().equals(action.getDragItemId())) {
							String zoneId = action.getZoneId();
							if (item.getValue().contains(zoneId)) {
								position = item.getValue().indexOf(zoneId);
							}
							// Only the item's first placed couple is considered.
							break;
						}
					}
				}
				removeAnswer(item.getKey());
				LayoutElement<?> zone = zoneElements.get(item.getValue().get(position));
				LayoutElement<?> element = itemElements.get(item.getKey());
				slideElementTo(element, new Constants.Point2(zone.getBounds().getCenter().x - (element.getBounds().size.width / 2), zone.getBounds().getCenter().y - (element.getBounds().size.height / 2)));
			}
			scheduleDropCheck();
		}
	}

	private void animateTo(final LayoutElement<?> element, final Constants.Point2 target) {
		// Deltas are measured from the current bounds origin; ElementMoveAnimation writes the
		// target into the bounds when it ends.
		TranslateAnimation animate = new ElementMoveAnimation(element, target, 0, (float) (target.x - element.getBounds().origin.x), 0, (float) (target.y - element.getBounds().origin.y));
		animate.setDuration(1000);
		animate.setFillEnabled(true);
		element.startAnimation(animate);
	}

	/**
	 * Does the same move with a plain TranslateAnimation. The listener is attached after start
	 * through getAnimation. Because a view animation only shifts drawing, the end handler writes
	 * the target into the bounds and calls applyLayout.
	 */
	private void slideElementTo(final LayoutElement<?> element, final Constants.Point2 target) {
		float deltaX = (float) (target.x - element.getBounds().origin.x);
		float deltaY = (float) (target.y - element.getBounds().origin.y);
		TranslateAnimation animation = new TranslateAnimation(0F, deltaX, 0F, deltaY);
		animation.setDuration(1000L);
		animation.setFillEnabled(true);
		element.startAnimation(animation);
		Animation localAnimation = element.getAnimation();

		localAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				element.getBounds().origin.x = target.x;
				element.getBounds().origin.y = target.y;
				element.applyLayout();
				eventWellListener.setInputLocked(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				eventWellListener.setInputLocked(true);
			}
		});
	}

	/**
	 * A translate animation that is its own listener: it locks input on start, and on end it
	 * commits the target into the element's bounds, relays out the element and unlocks input.
	 */
	private class ElementMoveAnimation extends TranslateAnimation implements Animation.AnimationListener {
		private LayoutElement<?> element;
		private Constants.Point2 target;
		private boolean started;

		public ElementMoveAnimation(LayoutElement<?> element, Constants.Point2 target, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
			this.element = element;
			this.target = target;
			started = false;
			setAnimationListener(this);
			// The element may delay the start: onComplete starts this animation later, and
			// isComplete tells whether it has already begun.
			element.setAwaitingAnimationListener(new LayoutElement.AwaitingAnimationListener() {
				public void onComplete() {
					ElementMoveAnimation.this.element.startAnimation(ElementMoveAnimation.this);
				}

				public boolean isComplete() {
					return started;
				}
			});
		}

		public void onAnimationEnd(Animation animation) {
			element.getBounds().origin.x = target.x;
			element.getBounds().origin.y = target.y;
			element.applyLayout();
			eventWellListener.setInputLocked(false);
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
			started = true;
			eventWellListener.setInputLocked(true);
		}
	}

	/**
	 * true disables drops on the listener; false enables them.
	 */
	private void setEditing(boolean editable) {
		editing = editable;
		eventWellListener.setDropDisabled(editable);
	}

	/**
	 * Acts only for couples flagged as highlight whose zone exists. It adds a full-size view in
	 * the couple's colour to the zone, records it under the zone id and fades it in over 2 s.
	 * removeDropView and resetElements undo this.
	 */
	private void addDropView(DragDropDescription.ZoneAction action) {

		final FrameLayout zone = (FrameLayout) zoneElements.get(action.getZoneId());
		if (zone != null && action.isHighlight()) {
			LinearLayout dropView = new LinearLayout(getContext());
			dropView.setOrientation(LinearLayout.VERTICAL);
			dropView.setLayoutParams(new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// The highlight colour doubles as the placed item's position value.
			dropView.setBackgroundColor(action.getHighlightColor());

			zone.addView(dropView);
			String zoneId = action.getZoneId();
			List<PlacedItem> list = dropViews.get(zoneId);
			PlacedItem itemPlaced = new PlacedItem(action.getHighlightColor(), zoneId, action.getDragItemId(), dropView);
			if (list == null) {
				list = new ArrayList<PlacedItem>();
			}
			list.add(itemPlaced);
			dropViews.put(zoneId, list);
			
			Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
			a.setDuration(2000);
			dropView.startAnimation(a);
		}
	}

	/**
	 * Ties a highlight view to its zone, item and position (the colour value) so that
	 * removeDropView can find it again.
	 */
	private class PlacedItem {
		private Integer position;
		private String zoneId;
		private String itemId;
		private LinearLayout view;
		
		public PlacedItem(Integer position, String zoneId, String itemId, LinearLayout view) {
			super();
			this.position = position;
			this.zoneId = zoneId;
			this.itemId = itemId;
			this.view = view;
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean equals = false;
			if (obj instanceof PlacedItem) {
				PlacedItem item = (PlacedItem) obj;
				// Ids are compared by reference and position as Integer objects.
				equals = (item.getItemId() == this.itemId && item.getZoneId() == this.zoneId && item.getPosition() == this.position);
			}
			return equals;
		}
		
		@Override
		public int hashCode() {
			// Requires non-null ids and position.
			return this.itemId.hashCode() + this.zoneId.hashCode() + this.position.hashCode();
		}

		public Integer getPosition() {
			return position;
		}

		public String getItemId() {
			return itemId;
		}

		public LinearLayout getView() {
			return view;
		}
		
		public String getZoneId() {
			return zoneId;
		}
		
		
	}

	/**
	 * For each item, the scores of its correct couples are clamped at 0, and the zones with the
	 * highest score become its candidates, with ties kept. Example: Z1 = 3, Z2 = 3 and Z3 = 1 give
	 * [Z1,Z2], and all three pairs go into responsePattern. It throws if any map is null.
	 */
	private void buildAnswersMap2() {
		if (zoneCouples == null || itemElements == null || zoneElements == null || candidateZones == null || responsePattern == null) {
			throw new NullPointerException("LEMultipleDrag&Drop : buildAnswersMap() => Some DragNDrop map aren't initialized !");
		} else {
			for (String itemId : itemElements.keySet()) {
				double max = 0;
				List<String> candidates = new ArrayList<String>();
				for (String zoneId : zoneElements.keySet()) {
					DragDropDescription.ZoneAction currentAction = zoneCouples.get(zoneId).get(itemId);
					if (currentAction != null && currentAction.isCorrect()) {
						double currentScore = currentAction.getScore();
						currentScore = Math.max(0, currentScore);
						if (currentScore > max) {
							max = currentScore;
							candidates.clear();
							candidates.add(zoneId);
						} else if (currentScore == max) {
							candidates.add(zoneId);
						}
						responsePattern.add(itemId + "[.]" + zoneId);
					}
				}
				// Items with no correct zone get no candidates and are not counted.
				if (!candidates.isEmpty()) {
					validAnswerCount++;
					candidateZones.put(itemId, candidates);
				}
			}
		}
	}

	/**
	 * Resolves ids against the parent container's children. An item that appears under several
	 * zones is registered once, with its origin taken from its bounds at that moment; an item
	 * without bounds gets no origin.
	 */
	private void loadElementMaps() {
		zoneCouples = getLayoutElementDescription().getActionZonesDataMap().getZones();
		if (debug) {
			for (Map.Entry<String, HashMap<String, DragDropDescription.ZoneAction>> tmp : zoneCouples.entrySet()) {
				Log.d("DragNDrop_debug", "ZoneID=" + tmp.getKey() + " can contain :");
				for (Map.Entry<String, DragDropDescription.ZoneAction> entry : tmp.getValue().entrySet()) {
					Log.d("DragNDrop_debug", "   DragItemId=" + entry.getKey() + " : Couple(" + entry.getValue().toString() + ")");
				}
			}
		}
		HashMap<String, LayoutElement<?>> fractal = getLayoutContainerParent().getChildrenCollection();
		Iterator<String> it = zoneCouples.keySet().iterator();
		//get the ZoneIds
		while (it.hasNext()) {
			String tmp = it.next();
			if (zoneCouples.get(tmp) != null) {
				if (zoneElements.containsKey(tmp) == false) {
					zoneElements.put(tmp, fractal.get(tmp));
				}
				//get the itemIds for each ZoneId
				Iterator<String> it2 = zoneCouples.get(tmp).keySet().iterator();
				while (it2.hasNext()) {
					String tmp2 = it2.next();
					if (itemElements.containsKey(tmp2) == false) {
						itemElements.put(tmp2, fractal.get(tmp2));
						if (itemElements != null && itemElements.get(tmp2) != null && itemElements.get(tmp2).getBounds() != null) {
							originPositions.put(tmp2, new Constants.Point2(itemElements.get(tmp2).getBounds().origin.x, itemElements.get(tmp2).getBounds().origin.y));
						}
					}
				}
			}
		}
	}

	public void onShow() {
	}

	public void onHide() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * The maps must be filled before buildAnswersMap2 reads them.
	 */
	@Override
	public void loadElement() {
		setBackgroundColor(description.getBackgroundColor());
		loadElementMaps();
		buildAnswersMap2();
	}

	@Override
	public void resetState() {
		// Removing before addWellFirst keeps a single registration of the listener.
		EventWellLayout.getInstance(getContext()).removeWell(eventWellListener);
		EventWellLayout.getInstance(getContext()).addWellFirst(eventWellListener);
		if (editing) {
			setEditing(editing);
		}
	}

	@Override
	public void setFactorScale(double fScale) {
		super.setFactorScale(fScale);
		// A scale change invalidates the origin the listener has cached.
		this.eventWellListener.markOriginStale();
	}

	/**
	 * Clamps the element's bounds inside this element's bounds in place. Example: a container
	 * spanning x 0 to 100 and an element 30 wide at x = 80 ends at x = 70.
	 */
	public void setLegalBounds(LayoutElement<?> element) {

		Constants.Rect elementBounds = element.getBounds();
		Constants.Rect container = this.getBounds();

		if (elementBounds.origin.x < container.origin.x) {
			elementBounds.origin.x = container.origin.x;
		} else if (elementBounds.origin.x + elementBounds.size.width > container.origin.x + container.size.width) {
			elementBounds.origin.x = container.origin.x + container.size.width - elementBounds.size.width;
		}

		if (elementBounds.origin.y < container.origin.y) {
			elementBounds.origin.y = container.origin.y;
		} else if (elementBounds.origin.y + elementBounds.size.height > container.origin.y + container.size.height) {
			elementBounds.origin.y = container.origin.y + container.size.height - elementBounds.size.height;
		}

	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}

	/**
	 * "elementQuizIdentifier" posts an ActionLoadTask whose result arrives in onLoadFinished;
	 * names not handled here go to handleAction.
	 */
	@Override
	public void onItemClick2(View view, GenericAction genericAction) {
		if (genericAction.getActionName().equals("check")) {
			sendCheckResult(view);
		} else if (genericAction.getActionName().equals("getScore")) {
			reportScore(view);
		} else if (genericAction.getActionName().equals("elementQuizIdentifier")) {
			handler.post(new Runnable() {
			    public void run() {
			    	LayoutElementLoadTask mLET = new ActionLoadTask(genericAction);
					mLET.setListener(DragNDropElement.this);
					mLET.execute();
			    }
			});
			
		} else {
			handleAction(genericAction);
		}
	}

	/**
	 * Unknown action names are ignored.
	 */
	public void handleAction(GenericAction actions) {

		if (actions.getActionName().equals("show")) {
			showAnswers();
		} else if (actions.getActionName().equals("reset")) {
			resetElements();
		} else if (actions.getActionName().equals("load")) {
			loadAnswers(true);
		} else if (actions.getActionName().equals("autoLoad")) {
			loadAnswers(false);
		} else if (actions.getActionName().equals("save")) {
			saveAnswers(true);
		} else if (actions.getActionName().equals("autoSave")) {
			saveAnswers(false);
		} else if (actions.getActionName().equals("stopEdition")) {
			editing = true;
			setEditing(editing);
		}
	}

	/**
	 * Reverse lookup by reference identity; returns null when the element is not a registered
	 * item.
	 */
	private String findItemId(LayoutElement<?> item) {
		String itemId = null;

		for (String tmp : itemElements.keySet()) {
			if (item == itemElements.get(tmp)) {
				itemId = tmp;
				break;
			}
		}

		return itemId;
	}

	// Squared distance between p and the center of the element on screen
	public double squaredDistance(Constants.Point2 p, LayoutElement<?> element) {
		double distance = 0;

		Constants.Point2 center = element.getRectInScreenPhone().getCenter();
		double dx = center.x - p.x;
		double dy = center.y - p.y;

		// No square root is taken, since findElementAt only compares these values.
		distance = (dx * dx + dy * dy);
		return distance;
	}
	
	/**
	 * Among the items whose listener contains the point, returns the one whose screen centre is
	 * nearest, or null if none contains it.
	 */
	public String findElementAt(Constants.Point2 p) {
		String elementId = null;
		double distance = 0;

		for (Map.Entry<String, LayoutElement<?>> entry : itemElements.entrySet()) {
			if (entry.getValue() != null && entry.getValue().getEventWellListener().containsPoint(p)) {
				if (elementId == null) {
					elementId = entry.getKey();
					distance = squaredDistance(p, entry.getValue());
				} else {
					double sqDistance = squaredDistance(p, entry.getValue());
					if (sqDistance < distance) {
						distance = sqDistance;
						elementId = entry.getKey();
					}
				}
			}
		}
		return elementId;
	}

	/**
	 * A zone matches when the item's couple there is of type HOOVER or of the requested mode, and
	 * the zone's bounds contain the item's centre. Zones are tried in map iteration order, and the
	 * first match wins.
	 */
	public String findZoneAt(LayoutElement<?> draggedItem, DragDropDescription.ZoneType mode) {
		for (String zone : zoneElements.keySet()) {
			DragDropDescription.ZoneType draggableZoneType = DragDropDescription.ZoneType.UNDEFINED;
			if (zoneCouples.get(zone) != null) {
				String itemId = findItemId(draggedItem);
				if (zoneCouples.get(zone).get(itemId) != null) {
					draggableZoneType = zoneCouples.get(zone).get(itemId).getType();
				}
			}
			if (DragDropDescription.ZoneType.HOOVER == draggableZoneType || draggableZoneType == mode) {
				if (zoneElements.get(zone).getBounds().contains(draggedItem.getBounds().getCenter())) {
					return zone;
				}
			}
		}
		return null;
	}

	/**
	 * Zone and item pairs without a couple are ignored; a couple's actions run only when it
	 * becomes newly placed.
	 */
	public void dropElement(LayoutElement<?> draggedItem, String zone) {
		if (zoneCouples.get(zone) != null) {
			String string = findItemId(draggedItem);
			DragDropDescription.ZoneAction couple = zoneCouples.get(zone).get(string);
			// Skip couples that are already placed
			if (couple != null && placedCouples != null && !placedCouples.contains(couple)) {
				executeActions(couple.getActions());
				placedCouples.add(couple);
				addDropView(couple);	
			}
		}
	}

	/**
	 * Clears the placement of the dragged item, if it is a registered item.
	 */
	public void releaseElement(LayoutElement<?> draggedItem) {
		String fromWhereWeHaveStartedDrag = findItemId(draggedItem);
		if (fromWhereWeHaveStartedDrag != null) {
			removeAnswer(fromWhereWeHaveStartedDrag);
		}
	}

	/**
	 * Removes only the item's first placed couple; itemId must not be null for contentEquals.
	 */
	public void removeAnswer(String itemId) {
		DragDropDescription.ZoneAction oldPlace = null;
		for (DragDropDescription.ZoneAction itemToRemove : placedCouples) {
			if (itemToRemove.getDragItemId().contentEquals(itemId)) {
				oldPlace = itemToRemove;
				break;
			}
		}
		if (oldPlace != null) {
			if (placedCouples.remove(oldPlace)) {
				removeDropView(oldPlace.getZoneId(), oldPlace.getDragItemId(), oldPlace.getHighlightColor());
			}
		}
	}

	/**
	 * Only the first row's "number" is read; a non-numeric value throws NumberFormatException.
	 */
	@Override
	public void onLoadFinished(GenericAction genericAction, List<Map<String, String>> data) {
		if (genericAction.getActionName().equals("elementQuizIdentifier") && data != null && data.size() > 0) {
			Map<String, String> map = data.get(0);
			if (map != null && map.size() > 0 && map.get("number") != null) {
				quizNumber = Integer.valueOf(map.get("number"));
			}
		}
	}

	/**
	 * The Handler binds to the calling thread's Looper. The 1100 ms delay falls just after the
	 * 1000 ms slides end, and dropElement skips couples that are already placed.
	 */
	private void scheduleDropCheck() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
		    @Override
		    public void run () {
		    	for (Map.Entry<String, LayoutElement<?>> entry : itemElements.entrySet()) {
		    		String item = entry.getKey();
		    		LayoutElement<?> element = entry.getValue();
		    		String zone = element == null ? null : findZoneAt(element, DragDropDescription.ZoneType.DROP);
		    		if (zone != null) {
		          	  	dropElement(element, zone);
			          }
		    	}
		      }
		    }, 1100);
	}
	
	/**
	 * Counts placed couples in known zones: score counts the correct ones, and total ends as all
	 * of them. Example: three placed couples with two correct call addSelection(2, 3).
	 */
	private void sendCheckResult(View view) {
		if (view instanceof QuizActivityLayoutElement) {
			int score = 0;
			int total = 0;
			for (String zoneId : this.zoneElements.keySet()) {
				for (DragDropDescription.ZoneAction action : placedCouples) {
					if (action.getZoneId().contentEquals(zoneId) && action.isCorrect()) {
						score++;
					} else if (action.getZoneId().contentEquals(zoneId) && !action.isCorrect()) {
						total++;
					}
				}
			}
			total = total + score;
			((QuizActivityLayoutElement)view).addSelection(score, total);
		}
	}
	
	/**
	 * Returns the live item map, not a copy.
	 */
	public HashMap<String, LayoutElement<?>> getLEMap() {
		return this.itemElements;
	}
}
