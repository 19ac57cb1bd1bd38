/*
 * Progress snapshot: bytes so far, total bytes, and percentage.
 */
package com.ralvavan.framework.utils.net.download

data class ProgressEvent(val bytesDownloaded: Long, val totalBytes: Long, val percentProgress : Float)
