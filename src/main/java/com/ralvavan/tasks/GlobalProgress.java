package com.ralvavan.tasks;

/**
 * Class representing global task progression.
 * 
 * 
 */
public class GlobalProgress {

	// accumulated progress, capped at size()
	double _progress = 0;

	// explicit size; when 0, the total number of tasks is used
	int _max = 0;
	
	int _nbTotalTasks = 0;
	int _nbFinishedTasks = 0;

	Object _taskProgress;

	/**
	 * Adds to the progress but never goes past size(): with size 10 and progress 9.5, adding 2
	 * gives 10.
	 */
	public void addGlobalProgress(double value) {
		int max = size();
		if (_progress + value < max) {
			_progress += value;
		}
		else {
			_progress = max;
		}
	}

	/**
	 * With size 5, setting 7 stores 5.
	 */
	public void setGlobalProgress(int value) {
		int max = size();
		if (value < max) {
			_progress = value;
		}
		else {
			_progress = max;
		}
	}

	public double getGlobalProgress() {
		return _progress;
	}

	public Object getProgress() {
		return _taskProgress;
	}

	public void setSize(int value) {
		_max = value;
	}

	/**
	 * A size of 0 set here falls back to the total task count.
	 */
	public int size() {
		return (_max == 0 ? _nbTotalTasks : _max);
	}
}
