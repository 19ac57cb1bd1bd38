/*
 * Callbacks a slice game view sends its host for round start, end and image reveal.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

public interface SliceGameListener {
	public enum GameResult {
		CONTINUE,
		WIN,
		TIMEOUT
	}
	public void onGameStarted(int imageIndex);
	public void onGameEnded(GameResult result);
	public void onRevealImage(int imageIndex);
}
