/*
 * Contract for a downloader that performs a blocking download and publishes start, progress and
 * finish events.
 */
package com.ralvavan.framework.utils.net.download

import com.ralvavan.events.kotlin.Event

interface Downloader {

    @Throws(Exception::class)
    fun download()

    val startEvent : Event<ProgressEvent>

    val progressEvent : Event<ProgressEvent>

    val finishEvent : Event<ProgressEvent>
}
