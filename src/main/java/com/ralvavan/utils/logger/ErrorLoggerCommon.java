/*
 * Sends error messages to LogHelper.error and ignores priority and tag; a throwable is passed to
 * LogHelper together with the message.
 */
package com.ralvavan.utils.logger;

import com.ralvavan.utils.LoggerInterface;

import fm.LogHelper;

class ErrorLoggerCommon implements LoggerInterface
{
    @Override
    public void log(Priority priority, String tag, String message)
    {
        LogHelper.error(message);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable)
    {
        LogHelper.error(throwable, message);
    }
}
