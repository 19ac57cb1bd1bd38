package com.ralvavan.utils.debug;

import android.content.Context;
import android.util.Log;

/**
 * Util class to manage the debug logs.
 * 
 */
public class AQLog
{
    // to control the debug mode
    private static boolean DEBUG = false;
    // instance that will write the logs to the log file
    static AFAveLogWriter logWriterInstance;

    /**
     * To control the debug mode (High Profile)
     */
    public static void init()
    {
        // Only switches on console and file output; no file writer is created here, so file
        // logging depends on a prior call to init(ctx, path).
        DEBUG = true;
    }

    /**
     * Closes the file writer but leaves DEBUG set and keeps the reference, so later calls still
     * reach the closed writer.
     */
    public static void stop()
    {
        if (logWriterInstance != null)
        {
            logWriterInstance.close();
        }
    }

    /**
     * To send a debug message. To use instead of : <code>Log.d(TAG, msg)</code>.
     * 
     * @param tag Log tag
     * @param msg Message content
     */
    public static void d(final String tag, final String msg)
    {
        // Nothing is written to the console or the file while DEBUG is false, which is the state
        // until one of the init methods runs.
        if (DEBUG)
        {
            Log.d(tag, msg);

            if (logWriterInstance != null)
                logWriterInstance.log(tag, msg);
        }
    }

    /**
     * To send an error message. To use instead of <code>Log.e(TAG, msg)</code>.
     * 
     * @param tag Log tag
     * @param msg Error Message
     */
    public static void e(final String tag, final String msg)
    {
        if (DEBUG)
        {
            Log.e(tag, msg);

            if (logWriterInstance != null)
                logWriterInstance.log(tag, msg);
        }
    }

    /**
     * To print an exception in the log console. To use instead of <code>e.printStackTrace()</code>.
     * 
     * @param tag Log tag
     * @param e Exception to print
     */
    public static void exception(final String tag, final Exception e)
    {
        if (DEBUG)
        {
            // Goes to standard error through printStackTrace, not through Log, so the tag is used
            // only by the file writer.
            e.printStackTrace();

            if (logWriterInstance != null)
                logWriterInstance.log(tag, e);
        }
    }

    /**
     * To send an information message. To use instead of <code>Log.i(TAG, msg)</code>.
     */
    public static void i(final String tag, final String msg)
    {
        if (DEBUG)
        {
            Log.i(tag, msg);

            if (logWriterInstance != null)
                logWriterInstance.log(tag, msg);
        }
    }

    /**
     * To send a verbose message. To use instead of <code>Log.v(TAG, msg)</code>.
     * 
     * @param tag Log tag
     * @param msg Message content
     */
    public static void v(final String tag, final String msg)
    {
        if (DEBUG)
        {
            Log.v(tag, msg);

            if (logWriterInstance != null)
                logWriterInstance.log(tag, msg);
        }
    }

    /**
     * To send an warning message. To use instead of <code>Log.w(TAG, msg)</code>.
     */
    public static void w(final String tag, final String msg)
    {
        if (DEBUG)
        {
            Log.w(tag, msg);

            if (logWriterInstance != null)
                logWriterInstance.log(tag, msg);
        }
    }

    /**
     * To send a critical error message. To use instead of <code>Log.wtf(TAG, msg)</code>.
     */
    public static void wtf(final String tag, final String msg)
    {
        if (DEBUG)
        {
            Log.wtf(tag, msg);

            if (logWriterInstance != null)
                logWriterInstance.log(tag, msg);
        }
    }

    /**
     * Get the status of the log tool
     * 
     * @return boolean DEBUG status
     */
    public static boolean isEnable()
    {
        return DEBUG;
    }

    /**
     * to initiate the log file
     * 
     * @param ctx Applicaion context
     * @param logFilePath Corresponding folder
     */
    public static void init(Context ctx, String logFilePath)
    {
        // DEBUG is turned on even when the writer cannot be created, so a null context or path
        // still gives console logging.
        DEBUG = true;

        // A second call replaces the writer without closing the earlier one.
        if(logFilePath != null && ctx != null)
            logWriterInstance = new AFAveLogWriter(logFilePath, ctx, true);
    }

    /**
     * Logs a close request.
     */
    public static void clear()
    {
        // Logs a line only; the file writer is left open and DEBUG is not changed.
        Log.e("LogDebug","close log request.");
    }
}
