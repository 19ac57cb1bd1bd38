/*
 * Record store contract: add, take or drop up to a count.
 */
package com.valvilio.tech.mobile.analytics

internal interface Buffer<T> {
    fun add(`object`: T)
    fun drop(maxRecords: Int): Boolean
    fun clear()
    fun size(): Int
    fun take(maxRecords: Int): Collection<T>
}
