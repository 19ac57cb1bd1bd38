/*
 * Shared defaults: a day running from 00:00 to 23:59, and HIGH mode.
 */
package app.power

import app.time.TimeOfDay

class PowerSchedule {
    companion object {
        val midnight = TimeOfDay(0, 0)

        val endOfDay = TimeOfDay(23, 59)

        val defaultPowerMode = PowerMode.HIGH
    }
}
