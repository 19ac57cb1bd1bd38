package app.time

/**
 * A time of day, in hours (0-23) and minutes (0-59).
 */
data class TimeOfDay(val hour: Int, val minute: Int)
