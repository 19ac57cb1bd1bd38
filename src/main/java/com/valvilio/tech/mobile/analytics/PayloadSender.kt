/*
 * Contract for sending serialized payload strings and swapping the backoff strategy.
 */
package com.valvilio.tech.mobile.analytics

internal interface PayloadSender {
    fun send(data: String?)
    fun updateStrategy(strategy: BackoffStrategy)
}
