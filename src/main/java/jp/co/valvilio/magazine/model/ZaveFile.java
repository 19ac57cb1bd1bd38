/*
 * Pairs an Issue with its local cache details taken from a MemoryIssueEntry: bytes on disk, a
 * completed flag and a download date. It derives a download percentage from them and offers
 * comparisons by percentage, size and date. The static sort orders a list in place with whatever
 * comparator ComparatorFactory returns for a SortKey.
 */
package jp.co.valvilio.magazine.model;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.valvilio.magazine.ralvavan.memory.MemoryIssueEntry;
import jp.co.valvilio.magazine.util.ComparatorFactory;
import jp.co.valvilio.magazine.util.SortKey;

public class ZaveFile {

    private Issue issue;
    private long cacheSize;
    private boolean isCompletelyDownload;
    private Date downloadedDate;

    public ZaveFile(Issue issue, MemoryIssueEntry memoryIssueEntry) {
        this.issue = issue;
        cacheSize = memoryIssueEntry.getFileSize();
        isCompletelyDownload = memoryIssueEntry.isDownloadedFlag();
        downloadedDate = memoryIssueEntry.getDownloadedDate();
    }

    /**
     * Sorts ascending by percentage and breaks ties by cache size. Example: two entries both at
     * 40% holding 30 MB and 35 MB compare as -1.
     */
    public int compareByDownloadedPercentage(ZaveFile zaveFile) {
        if (this.getDownloadPercent() < zaveFile.getDownloadPercent()) {
            return -1;
        } else if (this.getDownloadPercent() > zaveFile.getDownloadPercent()) {
            return 1;
        }
        return this.compareByDownloadedSize(zaveFile);
    }

    public int compareByDownloadedSize(ZaveFile zaveFile) {
        if (this.getCacheSize() < zaveFile.getCacheSize()) {
            return -1;
        }
        else if (this.getCacheSize() > zaveFile.getCacheSize()) {
            return 1;
        }
        return 0;
    }

    /**
     * Incomplete downloads are scaled against the issue's full size and truncated. Example: 50 MB
     * of 80 MB gives 62.5, which becomes 62. A cache at or over the full size caps at 99. A zero
     * full size gives Infinity, capped to 99, or NaN when the cache is also empty, which casts to
     * 0.
     */
    public int getDownloadPercent() {
        if (isCompletelyDownload())
            return 100;
        float percent = (100f * this.getCacheSize() / this.getIssue().getZaveFileSize());
        // 100 is reserved for a completed download
        if (percent >= 100) {
            percent = 99;
        }
        return (int)percent;
    }

    /**
     * A null list returns null. Otherwise the caller's list is reordered in place and returned as
     * the same instance.
     */
    public static List<ZaveFile> sort(SortKey sortKey, List<ZaveFile> zaveFileList) {
        if(zaveFileList == null){
            return null;
        }
        Collections.sort(zaveFileList, ComparatorFactory.INSTANCE.getZaveFileComparator(sortKey));
        return zaveFileList;
    }

    /**
     * Both entries need a non-null downloadedDate, otherwise compareTo throws.
     */
    public int compareByDownloadedDate(ZaveFile zaveFile) {
        return downloadedDate.compareTo(zaveFile.downloadedDate);
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public Issue getIssue() {
        return issue;
    }

    public boolean isCompletelyDownload() {
        return isCompletelyDownload;
    }
}
