/*
 * Holds a status message, progress text and progress value sent during task progress. The
 * constructor's increment goes into _progress, read by getProgress, and _incrementProgress is left
 * null here.
 */
package com.ralvavan.tasks;

/**
 * Base class for object that can be sent during progression.
 * 
 * 
 */
public class SimpleProgress {

	protected String _progressText;

	protected Integer _incrementProgress;
	protected Integer _progress;

	protected String _message;

	public SimpleProgress(String message, String progressText, Integer increment) {

		_message = message;
		_progressText = progressText;
		_progress = increment;
	}

	public Integer getIncrementProgress() {
		return _incrementProgress;
	}

	public Integer getProgress() {
		return _progress;
	}

	public String getProgressText() {
		return _progressText;
	}

	public String getStatusMessage() {
		return _message;
	}
}
