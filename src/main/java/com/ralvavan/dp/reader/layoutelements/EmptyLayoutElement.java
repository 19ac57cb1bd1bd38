/*
 * A placeholder layout element that finishes loading at once by marking itself Loaded, reports a
 * load time of zero, and offers no touch event well listener. Setting a description also makes its
 * background transparent. Every other lifecycle hook is empty, so it neither draws content nor
 * holds resources.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * A layout element that does nothing.
 */
public class EmptyLayoutElement extends LayoutElement<LayoutElementDescription> {

	/**
	 * Constructs a {@link EmptyLayoutElement}.
	 *
	 * @param application A {@link Context}
	 */
	public EmptyLayoutElement(Context application) {
		super(application);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		// Null tells callers there is no touch well for this element.
		return null;
	}

	@Override
	public void loadElement() {
		// Loading is synchronous and fetches nothing; the state moves straight to Loaded.
		super.setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription){
		super.setLayoutElementDescription(layoutElementDescription);
		// The background is cleared after the description has been stored, so the element stays
		// see-through over whatever lies beneath it.
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void pauseElement() {
	}
	
	@Override
	protected long getLoadTime() {
		return 0;
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void unloadElement() {
	}

	@Override
	public void onStop() {
	}

	public void onBoundsChanged(Constants.Rect previousRect, Constants.Rect currentRect) {
	}

	@Override
	public void destroyElement() {
	}
}
