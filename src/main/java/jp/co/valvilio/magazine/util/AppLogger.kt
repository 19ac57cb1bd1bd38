/*
 * Logging facade over Timber: its many aliases map to Timber's debug, info, warn and error levels.
 * initialize plants a tree that forwards each message, tagged with a call site from the stack, to
 * CrashlyticsWrapper.
 */
package jp.co.valvilio.magazine.util

import timber.log.Timber

object AppLogger {

    /** The form the callers use: AppLogger.instance.log(...). */
    @JvmField
    val instance = this

    /**
     * Each call plants another tree, so calling it twice forwards every message twice.
     */
    fun initialize() = plantTree()

    fun log(msg: String) = logMessage(msg)

    fun debug(msg: String) = Timber.d(msg)

    fun logDebug(msg: String) = Timber.d(msg)

    fun logInfo(msg: String) = Timber.i(msg)

    fun warn(msg: String) = Timber.w(msg)

    fun error(msg: String) = Timber.e(msg)

    fun error(msg: String, e: Throwable) = Timber.e(e, msg)

    fun error(e: Throwable) = Timber.e(e)

    fun info(msg: String) = Timber.i(msg)

    fun logError(msg: String) = Timber.e(msg)

    fun logError(e: Throwable) = Timber.e(e)

    fun logErrorWithException(msg: String, e: Exception) = logWithException(msg, e)

    fun logMessage(msg: String) {
        Timber.d(msg)
    }

    /**
     * Both this and logErrorWithException end in Timber.e with the exception and message.
     */
    fun logException(msg: String, e: Exception) = logWithException(msg, e)

    fun logException(e: Exception) {
        Timber.e(e)
    }

    fun logText(msg: String) {
        Timber.i(msg)
    }

    fun logWithException(msg: String, e: Exception) {
        Timber.e(e, msg)
    }

    /**
     * Plants the tree that forwards log messages to crashlytics.
     */
    fun plantTree() {
        Timber.plant(instance())
    }

    /**
     * Logging tree that adds messages with their call site to crashlytics.
     */
    private class instance : Timber.Tree() {

        /**
         * Only the message and the call site are forwarded; priority, tag and throwable are not
         * part of the line.
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

            // add every log with its call site to crashlytics.

            val stackTraceElement = Throwable().stackTrace[6]

            val className = stackTraceElement.className
            // For a frame class "com.x.Foo", tagName becomes "com.x" and methodName holds the
            // simple class name "Foo".
            val tagName = className.substring(0, className.lastIndexOf("."))
            val methodName = className.substring(className.lastIndexOf(".") + 1)
            val lineNumber = stackTraceElement.lineNumber

            val fileName = stackTraceElement.fileName

            val lineWithFileName = String.format(" at %s(%s:%s)", tagName, fileName, lineNumber)
            val extendedMessage = message + lineWithFileName

            CrashlyticsWrapper.log("$methodName : $extendedMessage")
        }
    }
}
