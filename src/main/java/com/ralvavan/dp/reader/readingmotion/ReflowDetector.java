/*
 * Gates touch events on their way to an optional TouchCallback. dispatchTouch forwards only while
 * enabled, while forwardTouch passes events on whatever the flag says; with no listener set, both
 * do nothing. The enabled flag starts false, so dispatchTouch drops every event until
 * setEnabled(true) is called.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

import app.reader.touch.TouchCallback;

public class ReflowDetector {

	private boolean enabled;
	private TouchCallback listener;


	public void dispatchTouch(LayoutContainer pageHitlayout, ReadingMotion rm, Constants.Point2 point2, ITouchEventWell.GestureType type) {
		if (enabled) {
			forwardTouch(pageHitlayout, rm, point2, type);
		}
	}

	public void forwardTouch(LayoutContainer pageHitlayout, ReadingMotion rm, Constants.Point2 point2, ITouchEventWell.GestureType type) {
		if (listener != null) {
			this.listener.onTouch(pageHitlayout, rm, point2, type);
		}
	}

	public void clearListener() {
		this.listener = null;
	}

	public void setListener(TouchCallback touchCallback) {
		this.listener = touchCallback;

	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
