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
		return null;
	}

	@Override
	public void loadContent() {
		super.setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription){
		super.setLayoutElementDescription(layoutElementDescription);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void pause() {
	}
	
	@Override
	protected long getLoadingDelay() {
		return 0;
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void unloadContent() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void onBoundsChanged(Constants.Rect previousRect, Constants.Rect currentRect) {
	}

	@Override
	public void release() {
	}
}
