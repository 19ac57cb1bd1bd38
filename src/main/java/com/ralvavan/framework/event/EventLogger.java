/*
 * Routes LoggerInterface calls into EventLog events, turning each priority into an event level and
 * posting the result at once.
 */
package com.ralvavan.framework.event;

import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Map;

public class EventLogger implements LoggerInterface {

	/**
	 * FATAL shares ERROR, and TRACE and DEBUG share INFO, so these priorities cannot be told apart
	 * by level after conversion.
	 */
	private Map<Priority, EventLog.Level> levels = new HashMap<Priority, EventLog.Level>() {
		{
			put(Priority.FATAL, EventLog.Level.ERROR);
			put(Priority.ERROR, EventLog.Level.ERROR);
			put(Priority.WARN, EventLog.Level.WARN);
			put(Priority.INFO, EventLog.Level.INFO);
			put(Priority.TRACE, EventLog.Level.INFO);
			put(Priority.DEBUG, EventLog.Level.INFO);
		}
	};

	private EventLog.Level levelOf(Priority priority) {
		EventLog.Level level = levels.get(priority);
		// Any priority missing from the map becomes NONE, which both build and post discard.
		return level != null ? level : EventLog.Level.NONE;
	}

	@Override
	public void log(Priority priority, String tag, String logString) {
		EventLog.Level level = levelOf(priority);
		new EventLog.Builder(level)
			.setMessage(logString)
			.addTag(tag)
			.build().post();
	}

	@Override
	public void log(Priority priority, String tag, String logString, Throwable cause) {
		EventLog.Level level = levelOf(priority);
		new EventLog.Builder(level)
			.setMessage(logString)
			.addTag(tag)
			.setThrowable(cause)
			.build().post();
	}
}
