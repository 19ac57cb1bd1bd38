/*
 * Holds one process-wide log level, NONE by default, which setLevel overwrites.
 */
package app.core

/**setLevel affects this object*/
object Logger2 {

    enum class LogLevel(private val level: Int) {NONE(0), WARN(1), THROW(2), ASSERT(3)}
    private var level: LogLevel = LogLevel.NONE

    fun setLevel(setLevel: LogLevel) {
        level = setLevel
    }

}
