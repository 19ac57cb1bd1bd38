/*
 * Sends trace messages to LogHelper.trace and ignores priority and tag; a throwable is printed
 * separately with printStackTrace, so it must be non-null.
 */
package com.ralvavan.utils.logger;

import com.ralvavan.utils.LoggerInterface;

import fm.LogHelper;

class TraceLoggerCommon implements LoggerInterface
{
    @Override
    public void log(Priority priority, String tag, String message)
    {
        LogHelper.trace(message);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable)
    {
        LogHelper.trace(message);
        throwable.printStackTrace();
    }
}
