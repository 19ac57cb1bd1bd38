/*
 * Sends debug messages to LogHelper.debug and ignores priority and tag; a throwable is printed
 * separately with printStackTrace, so it must be non-null.
 */
package com.ralvavan.utils.logger;

import com.ralvavan.utils.LoggerInterface;

import fm.LogHelper;

class DebugLoggerCommon implements LoggerInterface
{
    @Override
    public void log(Priority priority, String tag, String message)
    {
        LogHelper.debug(message);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable)
    {
        LogHelper.debug(message);
        throwable.printStackTrace();
    }
}
