package com.ralvavan.stitch.presentation.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerViewHorizontal extends RecyclerView {

	/**
	 * The map is static, so saved positions outlive the view instance and are shared by every
	 * instance. Two views given the same id overwrite each other's position.
	 */
	private static Map<String, Pair<Integer, Integer>> savedScrollStates = new HashMap<>();

	private boolean scrollSaveEnabled = true;
	private String uniqueId; // Identifiant unique

	public RecyclerViewHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The first value is the first visible adapter index. The second is that view's leading edge
	 * minus the padding, horizontal or vertical depending on the layout orientation.
	 */
	private Pair<Integer, Integer> getIndexAndOffset() {
		int index = 0;
		int top = 0;
		LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

		if (layoutManager != null) {
			index = layoutManager.findFirstVisibleItemPosition();
			View v = layoutManager.getChildAt(0);
			if (layoutManager.canScrollHorizontally())
				top = (v == null) ? 0 : v.getLeft() - layoutManager.getPaddingLeft();
			else
				top = (v == null) ? 0 : v.getTop() - layoutManager.getPaddingTop();
		}
		return Pair.create(index, top);
	}

	private void init() {
		// One pointer at a time, and no nested scrolling, so this list does not fight an enclosing
		// vertical scroller.
		setMotionEventSplittingEnabled(false);
		setNestedScrollingEnabled(false);
	}

	/**
	 * Restaure l'état de scroll à partir des données stockées globalement.
	 */
	public void restoreScrollState() {
		// Si la sauvegarde du scroll n'est pas activée ou aucun UniqueId
		// fourni
		if (!scrollSaveEnabled || uniqueId == null) {
			return;
		}

		if (savedScrollStates.containsKey(uniqueId)) {
			// The cast assumes a LinearLayoutManager is set. A null manager at this point would
			// throw.
			LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
			Pair<Integer, Integer> scrollPos = savedScrollStates.get(uniqueId);

			// Si une sauvegarde existe
			if (scrollPos != null) {
				layoutManager.scrollToPositionWithOffset(scrollPos.first, scrollPos.second);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restoreScrollState();
	}

	@Override
	protected void onDetachedFromWindow() {

		// Si la sauvegarde du scroll n'est pas activée ou aucun UniqueId
		// fourni
		if (!scrollSaveEnabled || uniqueId == null) {
			super.onDetachedFromWindow();
			return;
		}

		// Tu sauvegardes ta position
		Pair<Integer, Integer> lastState = getIndexAndOffset();
		// The position is saved before the detach call, while the children are still laid out and
		// measurable.
		savedScrollStates.put(uniqueId, lastState);

		super.onDetachedFromWindow();
	}

	/**
	 * Définit si la position de scroll est sauvegardée et restaurée
	 */
	public void setEnableScrollSave(boolean enable) {
		scrollSaveEnabled = enable;
	}

	/**
	 * Définit la clé de sauvegarde du scroll
	 */
	public void setUniqueId(String key) {
		uniqueId = key;
	}
}
