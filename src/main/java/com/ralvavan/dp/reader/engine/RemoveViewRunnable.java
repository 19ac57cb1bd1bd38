/*
 * Runs once a fade-out's delay has passed. It clears the image view's animation and removes the
 * view from the reader. It then re-enables touch events on the event well, clears the reader's
 * orientation lock and refreshes the display, doing the unlock and refresh twice.
 */
package com.ralvavan.dp.reader.engine;

class RemoveViewRunnable implements Runnable {
	final FadeOutListener listener;
	
	RemoveViewRunnable(FadeOutListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.clearAnimation();
		listener.readerView.removeView(listener.view);
		
		EventWellLayout.getInstance(listener.readerView.getContext()).enableEvents();
		listener.readerView.orientationLocked = false;
		listener.readerView.refreshDisplay();
		listener.readerView.orientationLocked = false;
		listener.readerView.refreshDisplay();
	}
}
