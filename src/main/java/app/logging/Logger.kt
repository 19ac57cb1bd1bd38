package app.logging

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Logging wrapper that writes messages under a fixed tag.
 */
open class Logger(private val tag: String) {
    /**
     * Returns the first stack frame outside this class as "Class#method:line ",
     * or an empty string if there is none.
     */
    private fun callerLocation(): String {
        val stacktraces: Array<StackTraceElement>
        var i: Int
        val l: Int
        var str = ""
        stacktraces = Thread.currentThread().getStackTrace()
        // The index is shared by every Logger instance and is clamped in place, so an
        // out-of-range value is corrected once for all later calls.
        val mStackTraceIndex = Logger.sStackTraceIndex
        if (mStackTraceIndex >= stacktraces.size) {
            Logger.sStackTraceIndex = stacktraces.size - 1
        } else {
            if (mStackTraceIndex < 0) {
                Logger.sStackTraceIndex = 0
            }
        }
        // With the clamp above this start is at most size - 1, so an empty stack trace yields no
        // caller and an empty location string.
        i = Math.min(Logger.sStackTraceIndex, stacktraces.size)
        l = stacktraces.size
        var caller: StackTraceElement? = null
        while (i < l) {
            // Frames from this class are skipped, so the first other frame at or after the start
            // index is taken as the caller.
            if (!stacktraces[i].getClassName().equals(javaClass.getName())) {
                caller = stacktraces[i]
                break
            }
            i++
        }
        if (caller != null) {
            str = caller.className + "#" + caller.methodName + ":" + caller.lineNumber + " "
        }
        return str
    }

    /**
     * Instances serialize their own calls; the companion fields are read and written without a
     * shared lock.
     */
    @Synchronized
    private fun log(level: Int, thrown: Throwable?, format: String?, vararg args: Any?) {
        // Debug and verbose messages are dropped unless setDebug(true) was called; warnings and
        // errors always pass.
        if (level <= Log.DEBUG && !Logger.sDebugMode) return
        val stringWriter = StringWriter(256)
        if (level <= Log.DEBUG) {
            stringWriter.append(callerLocation())
        }
        val formatted: String? = format
        // With no arguments the format is written unchanged, so a literal '%' in a plain message
        // does not throw; a null format appends "null".
        stringWriter.append(if (formatted.isNullOrEmpty() || args.isEmpty()) format else formatted.format(*args))
        if (thrown != null) {
            stringWriter.append("\nCaused by: ")
            val printWriter = PrintWriter(stringWriter, false)
            thrown.printStackTrace(printWriter)
            printWriter.flush()
        }
        val message2: String = stringWriter.toString()
        // Long messages are written line by line, in chunks of at most 4000 characters.
        if (message2.length < 4000 && level == Log.ASSERT) Log.wtf(tag, message2) else if (message2.length < 4000) Log.println(
            level,
            tag,
            message2
        ) else for (segment in message2.split("\n").toTypedArray()) {
            // A 9000-character line is split into pieces of 4000, 4000 and 1000; messages shorter
            // than 4000 characters are written whole.
            for (chunk in segment.chunked(4000)) {
                if (level == Log.ASSERT) Log.wtf(tag, chunk) else Log.println(level, tag, chunk)
            }
        }
    }

    /**
     * Logs at the debug level.
     *
     * @param format a formattable string.
     * @param args   arguments to fill the formatting slot in @format
     */
    fun debug(format: String?, vararg args: Any?) {
        log(Log.DEBUG, null, format, *args)
    }

    /**
     * Logs at the debug level, with a given [Throwable].
     *
     * @param thrown a [Throwable] optionally null if none to display.
     * @param format a formattable string.
     * @param args   arguments to fill the formatting slot in @format
     */
    fun debugWithCause(thrown: Throwable?, format: String?, vararg args: Any?) {
        log(Log.DEBUG, thrown, format, *args)
    }

    /**
     * Logs at the warning level, providing [Throwable] information as well.
     *
     * @param thrown a [Throwable] optionally null if none to display.
     * @param format a formattable string.
     * @param args   arguments to fill the formatting slot in @format
     */
    fun warnWithCause(thrown: Throwable?, format: String?, vararg args: Any?) {
        log(Log.WARN, thrown, format, *args)
    }

    /**
     * Logs at the error level, providing [Throwable] information as well.
     *
     * @param thrown a [Throwable] optionally null if none to display.
     * @param format a formattable string.
     * @param args   arguments to fill the formatting slot in @format
     */
    fun errorWithCause(thrown: Throwable?, format: String?, vararg args: Any?) {
        log(Log.ERROR, thrown, format, *args)
    }

    companion object {
        /**
         * Frame index where the caller search starts.
         */
        private var sStackTraceIndex = 5
        private var sDebugMode = false

        /**
         * Enables debug mode for the [Logger] in general.
         *  @param debugMode flag indicating if debug level messages should be output.
         */
        fun setDebug(debugMode: Boolean) {
            Logger.sDebugMode = debugMode
        }
    }
}
