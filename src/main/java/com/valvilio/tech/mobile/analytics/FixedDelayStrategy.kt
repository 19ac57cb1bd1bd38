package com.valvilio.tech.mobile.analytics

internal class FixedDelayStrategy internal constructor(private val delayed: Int) :
    BackoffStrategy() {
    override val delay: Int
        get() = delayed

    companion object {
        /**
         * Zero-delay instance; no accessor is shown for it.
         */
        private val immediate = FixedDelayStrategy(0)
        private val delayed = FixedDelayStrategy(1)
        fun getDelayed(): FixedDelayStrategy {
            return delayed
        }

        fun clampDelay(strategy: BackoffStrategy): Int {
            // Keeps the delay within 0 to 60, e.g. -5 becomes 0 and 90 becomes 60.
            return 0.coerceAtLeast(strategy.delay).coerceAtMost(60)
        }
    }
}
