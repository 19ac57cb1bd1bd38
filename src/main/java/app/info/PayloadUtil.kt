package app.info

import android.graphics.Color

/**
 * Helpers for values read from push payloads.
 */
object PayloadUtil {

    /** Colour of a payload colour string such as "#RRGGBB" or "#AARRGGBB"; throws on a bad value. */
    fun parseColor(color: String): Int = Color.parseColor(color)
}
