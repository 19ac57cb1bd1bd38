/*
 * Mutable holder of nullable identifiers and counters. Every getter maps a sentinel to null: the
 * type's maximum value for numbers, and the decimal text of Int.MAX_VALUE for the two ids. Setters
 * store values unchanged, so a stored sentinel is kept and is only hidden when read. The composite
 * key is built from the filtered getters, never from the raw fields.
 */
package com.valvilio.tech.mobile.analytics.rat

class RatSettings {
    private var primaryId: String? = null
    private var secondaryId: String? = null
    private var retryCount: Int? = null
    private var timestamp: Long? = null
    private var sessionCount: Int? = null
    private var batchSize: Int? = null
    private var maxRetries: Int? = null
    private var flushInterval: Int? = null
    private var sampleRate: Int? = null
    private var queueLimit: Int? = null

    /**
     * Joins primary id, secondary id, session count and timestamp with hyphens; ids "a" and "b",
     * count 3 and timestamp 1000 give "a-b-3-1000". Returns null if any of the four is null or a
     * sentinel.
     */
    fun buildCompositeKey(): String? {
        return if (hasRequiredIds() && getSessionCount() != null && getTimestamp() != null) {
            "${getPrimaryId()}-${getSecondaryId()}-${getSessionCount()}-${getTimestamp()}"
        } else null
    }

    private fun hasRequiredIds(): Boolean = getPrimaryId() != null && getSecondaryId() != null

    // Max values (and their string form) are treated as unset
    private fun nullIfMaxInt(v: Int?) = if (v == Int.MAX_VALUE) null else v
    private fun nullIfMaxLong(v: Long?) = if (v == Long.MAX_VALUE) null else v
    /**
     * Only that exact text matches; any other string passes through unchanged.
     */
    private fun nullIfSentinel(v: String?) = if (v == "2147483647") null else v

    fun getTimestamp() = nullIfMaxLong(timestamp)
    fun getFlushInterval() = nullIfMaxInt(flushInterval)
    fun getSessionCount() = nullIfMaxInt(sessionCount)
    fun getPrimaryId() = nullIfSentinel(primaryId)
    fun getSecondaryId() = nullIfSentinel(secondaryId)
    fun getRetryCount() = nullIfMaxInt(retryCount)
    fun getSampleRate() = nullIfMaxInt(sampleRate)
    fun getBatchSize() = nullIfMaxInt(batchSize)
    fun getMaxRetries() = nullIfMaxInt(maxRetries)
    fun getQueueLimit() = nullIfMaxInt(queueLimit)

    fun setTimestamp(value: Long?) { timestamp = value }
    fun setFlushInterval(value: Int?) { flushInterval = value }
    fun setSessionCount(value: Int?) { sessionCount = value }
    fun setPrimaryId(value: String?) { primaryId = value }
    fun setSecondaryId(value: String?) { secondaryId = value }
    fun setRetryCount(value: Int?) { retryCount = value }
    fun setSampleRate(value: Int?) { sampleRate = value }
    fun setBatchSize(value: Int?) { batchSize = value }
    fun setMaxRetries(value: Int?) { maxRetries = value }
    fun setQueueLimit(value: Int?) { queueLimit = value }
}
