package common

import android.util.Log

/**
 * Tagged logger of the analytics and push SDK. Debug and info messages are written only in debug
 * mode; nothing is written while the logger is disabled or below its log level. Messages are
 * format strings filled with their arguments.
 */
open class Logger(private val tag: String) {

    private var debug = false
    private var enabled = true
    private var logLevel = Log.VERBOSE

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setLogLevel(logLevel: Int) {
        this.logLevel = logLevel
    }

    fun debug(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)

    fun info(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)

    fun info(cause: Throwable?, message: String?, vararg args: Any?) = write(Log.INFO, cause, message, args)

    fun warn(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)

    fun warn(cause: Throwable?, message: String?, vararg args: Any?) = write(Log.WARN, cause, message, args)

    fun error(message: String?, vararg args: Any?) = write(Log.ERROR, null, message, args)

    fun error(cause: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, cause, message, args)

    /** Writes a message at the warning level. */
    fun log(message: String?) = write(Log.WARN, null, message, emptyArray())

    private fun write(level: Int, cause: Throwable?, message: String?, args: Array<out Any?>) {
        if (!enabled || level < logLevel || (level <= Log.INFO && !debug)) {
            return
        }
        val text = if (message == null || args.isEmpty()) message.toString() else message.format(*args)
        if (cause == null) Log.println(level, tag, text) else Log.println(level, tag, text + "\n" + Log.getStackTraceString(cause))
    }
}
