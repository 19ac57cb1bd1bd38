/*
 * Builds log events and publishes them on the bus registered in ServiceLocator, filtered by a
 * process-wide level. The builder checks that level before doing any work and hands back an inert
 * NONE event when the level is filtered out. Post checks the level again and delivers on the main
 * thread, going through a main-looper Handler when it is called from another thread.
 */
package com.ralvavan.framework.event;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class EventLog {

    /**
     * Order matters: isLoggable compares ordinals, so a more detailed level must sit further
     * right.
     */
    public enum Level {
        NONE, ERROR, WARN, INFO, ALL
    }

    /**
     * Stays false until setGlobalLevel is first called, which keeps globalLevel from being read
     * while it is still null.
     */
    private static boolean enabled;
    private static EventLog.Level globalLevel;

    public static final EventLog.Level LEVEL_NONE = EventLog.Level.NONE;
    public static final EventLog.Level LEVEL_ERROR = EventLog.Level.ERROR;
    public static final EventLog.Level LEVEL_WARN = EventLog.Level.WARN;
    public static final EventLog.Level LEVEL_INFO = EventLog.Level.INFO;
    public static final EventLog.Level LEVEL_ALL = EventLog.Level.ALL;

    public static void setGlobalLevel(EventLog.Level level) {
	enabled = true;
	EventLog.globalLevel = level;
    }

    static boolean isLoggable(EventLog.Level level) {
	// Example: with global WARN (ordinal 2), ERROR (1) passes and INFO (3) is dropped. NONE never
	// passes, even when the global level is ALL.
	return (level != Level.NONE) && isEnabled() && (level.ordinal() <= globalLevel.ordinal());
    }

    public static boolean isEnabled() {
	return enabled;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post() {
	if (isLoggable(level)) {
	    final BusProviderInterface busProvider = ServiceLocator.getInstance().getService(BusProviderInterface.class);
	    if (busProvider != null) {
		// On the main thread the bus gets the event synchronously; otherwise the event is queued
		// to run later on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
		    busProvider.post(this);
		} else {
		    handler.post(new Runnable() {
			@Override
			public void run() {
			    busProvider.post(EventLog.this);
			}
		    });
		}
	    }
	}
    }

    private EventLog(Level level) {
	this.level = level;
    }

    private EventLog(Builder builder) {
	this.level = builder.level;
	this.tags = new HashSet<>(builder.tags);
	this.tag = builder.message;
	this.message = builder.resolvedMessage;
	this.throwable = builder.throwable;
    }

    private Level level;
    private Set<String> tags;
    private String tag;
    private String message;
    private Throwable throwable;

    public static class Builder {
	private String resolvedMessage;
	private Callable<String> messageSupplier;
	private Throwable throwable;
	private Set<String> tags = new HashSet<>();
	private final Level level;
	private String message;

	public Builder(Level level) {
	    this.level = level;
	}

	public Builder(Level level, String message, String... tags) {
	    this.level = level;
	    this.message = message;
	    addTags(tags);
	}

	public Builder addTag(String tag) {
	    this.tags.add(tag);

	    return this;
	}

	public Builder addTags(String... tags) {
	    this.tags.addAll(Arrays.asList(tags));

	    return this;
	}

	public Builder setMessage(String message) {
	    this.message = message;

	    return this;
	}

	public Builder setMessageSupplier(Callable<String> messageSupplier) {
	    this.messageSupplier = messageSupplier;

	    return this;
	}

	public Builder setThrowable(Throwable throwable) {
	    this.throwable = throwable;

	    return this;
	}

	/**
	 * The supplier runs only for loggable levels, so costly message text is never built for
	 * filtered events. If the supplier throws, the error goes to Logger and the event is still
	 * built without the supplied text.
	 */
	public EventLog build() {
	    EventLog eventLog;
	    if (isLoggable(level)) {
		try {
		    if (messageSupplier != null) {
			this.resolvedMessage = this.messageSupplier.call();
		    }
		} catch (Exception e) {
		    Logger.getInstance().log(LoggerInterface.Priority.ERROR, "LogEventBuilder", "Error : ", e);
		}
		eventLog = new EventLog(this);
	    } else {
		// Won't get posted anyway
		eventLog = new EventLog(LEVEL_NONE);
	    }

	    return eventLog;
	}
    }

}
