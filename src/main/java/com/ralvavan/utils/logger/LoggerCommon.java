/*
 * Routes each log call to a per-priority delegate looked up in a map that the constructor fills
 * once. The constructor also passes a new CellInfoRecord to LogHelper.install, and INSTANCE is
 * built when the class loads. The priority, tag and message reach the delegate unchanged.
 */
package com.ralvavan.utils.logger;

import com.ralvavan.utils.LoggerInterface;

import fm.CellInfoRecord;
import fm.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class LoggerCommon implements LoggerInterface
{
    public static final LoggerCommon INSTANCE = new LoggerCommon();

    private final Map<Priority, LoggerInterface> _loggerPriorityMap;

    LoggerCommon()
    {
        _loggerPriorityMap = new HashMap<Priority, LoggerInterface>();

        _loggerPriorityMap.put(Priority.FATAL,  new FatalLoggerCommon());
        _loggerPriorityMap.put(Priority.ERROR,  new ErrorLoggerCommon());
        _loggerPriorityMap.put(Priority.WARN,   new WarnLoggerCommon());
        _loggerPriorityMap.put(Priority.INFO,   new InfoLoggerCommon());
        _loggerPriorityMap.put(Priority.DEBUG,  new DebugLoggerCommon());
        _loggerPriorityMap.put(Priority.TRACE,  new TraceLoggerCommon());

        // install the logger engine
        LogHelper.install(new CellInfoRecord());

    }

    @Override
    public void log(Priority priority, String tag, String message)
    {
        // Only the six priorities put in the constructor have delegates; any other value gets null
        // from the map and throws NullPointerException here.
        _loggerPriorityMap.get(priority).log(priority, tag, message);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable)
    {
        _loggerPriorityMap.get(priority).log(priority, tag, message, throwable);
    }
}
