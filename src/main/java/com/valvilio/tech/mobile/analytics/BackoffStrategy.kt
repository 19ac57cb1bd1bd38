package com.valvilio.tech.mobile.analytics

/**
 * Base class for all backoff strategies.
 */
abstract class BackoffStrategy {
    /**
     * Returns the priority of this strategy.
     */
    abstract val delay: Int

}
