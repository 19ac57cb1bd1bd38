package com.ralvavan.tasks;

/**
 * How the list of tasks of a {@link TasksManager} changed.
 */
public enum ChangeType {
	ADDED, REMOVED
}
