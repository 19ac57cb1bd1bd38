package app.counter

/**
 * Implemented by components that expose a count.
 */
interface Countable {
    /**
     * Gets the current count.
     */
    fun count(): Int
}
