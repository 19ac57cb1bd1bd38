package com.ralvavan.utils;

import com.ralvavan.utils.logger.LoggerCommon;

/**
 * Entry point for logging: forwards to the LoggerInterface registered in the ServiceLocator, or to
 * LoggerCommon while none is registered.
 */
public final class Logger implements LoggerInterface
{
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance()
    {
        return INSTANCE;
    }

    private LoggerInterface target()
    {
        return ServiceLocator.getInstance().getServiceOrDefault(LoggerInterface.class, LoggerCommon.INSTANCE);
    }

    @Override
    public void log(Priority priority, String tag, String message)
    {
        target().log(priority, tag, message);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable)
    {
        target().log(priority, tag, message, throwable);
    }
}
