/*
 * Immutable record of one cached file's size, issue id, download date and two flags.
 */
package jp.co.valvilio.magazine.ralvavan.memory

import java.util.Date

class MemoryIssueEntry(
    val fileSize: Long,
    private val isZaveFile: Boolean,
    private val isDownloaded: Boolean,
    val issueId: String,
    val downloadedDate: Date
) {
    /**
     * refresh reuses a stored entry without re-measuring the file only while both flags are true.
     */
    fun isZaveFileFlag(): Boolean {
        return isZaveFile
    }

    fun isDownloadedFlag(): Boolean {
        return isDownloaded
    }
}
