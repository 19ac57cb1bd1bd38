/*
 * Converts PowerMode values to codes: 3 gives 104, and unknown values give 100.
 */
package app.power

fun powerModeCode(value: Int) = when (value) {
    PowerMode.BALANCED.value -> 102
    PowerMode.LOW.value -> 104
    PowerMode.NO_POWER.value -> 105
    else -> 100 // High default
}
