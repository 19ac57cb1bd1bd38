/*
 * Four power levels, each carrying an integer value from 1 to 4.
 */
package app.power

enum class  PowerMode(val value : Int) {
    HIGH(1),BALANCED(2), LOW(3), NO_POWER(4)
}
