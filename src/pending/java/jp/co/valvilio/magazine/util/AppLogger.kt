package jp.co.valvilio.magazine.util

object AppLogger {

    fun logMessage(msg: String) {
        oq.a_2.a.a(msg)
    }

    fun logException(e: Exception) {
        oq.a_2.a.c(e)
    }

    fun logText(msg: String) {
        oq.a_2.a.b(msg)
    }

    fun logWithException(msg: String, e: Exception) {
        oq.a_2.a.d(e, msg)
    }

    /**
     * Plants the tree that forwards log messages to crashlytics.
     */
    fun plantTree() {
        // Must run once before log calls reach Crashlytics.
        oq.a_2.a.l(instance())
    }

    /**
     * Logging tree that adds messages with their call site to crashlytics.
     */
    private class instance : oq.a_2.a_3() {

        override fun j(priority: Int, tag: String?, message: String, t: Throwable?) {

            // add every log with its call site to crashlytics.

            val stackTraceElement = Throwable().stackTrace[6]

            val className = stackTraceElement.className
            // Splits the fully qualified class name at the last dot: "a.b.Foo" gives "a.b" here
            // and "Foo" in the next line.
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
