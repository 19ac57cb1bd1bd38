/*
 * Sends fatal messages through LogHelper.error with "FATAL >>> " put in front of the text;
 * priority and tag are ignored, and a throwable goes along.
 */
package com.ralvavan.utils.logger;

import com.ralvavan.utils.LoggerInterface;

import fm.LogHelper;

class FatalLoggerCommon implements LoggerInterface
{
    @Override
    public void log(Priority priority, String tag, String message)
    {
        LogHelper.error("FATAL >>> " + message);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable)
    {
        LogHelper.error(throwable, "FATAL >>> " + message);
    }
}
