package com.ralvavan.dp.reader.engine.navigation;

/**
 * Listener told when a layout container has been reset.
 */
public interface LayoutResetListener 
{
	/**
	 * Called when the layout container has been reset.
	 */
	public void onReset();
}
