package jp.co.valvilio.magazine.util

/**
 * Manager to check and handle the expiry of items.
 */
object ExpiryTimer {
    /**
     * The timer starts when this object is first initialized, not at app launch.
     */
    private var lastResetMillis = System.currentTimeMillis()

    /**
     * Check to see if five minutes have elapsed since the last reset.
     *
     * @return true if expiry period has elapsed, false otherwise.
     */
    fun isExpired() = System.currentTimeMillis() - lastResetMillis > 300000L

    /**
     * Reset expiry timer.
     */
    fun reset() {
        lastResetMillis = System.currentTimeMillis()
    }
}
