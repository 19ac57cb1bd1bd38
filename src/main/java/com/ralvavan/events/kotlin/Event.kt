/*
 * Keeps handlers in a copy-on-write list and calls each one with the data; add inserts at index 0,
 * so the newest handler runs first.
 */
package com.ralvavan.events.kotlin

import java.util.concurrent.CopyOnWriteArrayList

class Event<T>: Iterable<(T) -> Unit> {
    private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

    fun handle(data: T) {
        for(handler in this)
            handler(data)
    }

    fun add(handler: (T) -> Unit) {
        handlers.add(0, handler)
    }


    override fun iterator(): Iterator<(T) -> Unit> {
        return handlers.iterator()
    }

}
