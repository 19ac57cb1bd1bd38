package com.ralvavan.utils;

/**
 * A log sink: a message with a priority and a tag, with or without a throwable.
 */
public interface LoggerInterface
{
    enum Priority
    {
        FATAL, ERROR, WARN, INFO, DEBUG, TRACE
    }

    void log(Priority priority, String tag, String message);

    void log(Priority priority, String tag, String message, Throwable throwable);
}
