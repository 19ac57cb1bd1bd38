/*
 * Supplies a ZaveFile comparator for a given sort key through the single enum instance, each built
 * as an anonymous class that delegates to the comparison methods on ZaveFile, its issue, or Title.
 * The descending orders come from swapping the two arguments passed to the same comparison that an
 * ascending order would use.
 */
package jp.co.valvilio.magazine.util;

import java.util.Comparator;

import jp.co.valvilio.magazine.model.Title;
import jp.co.valvilio.magazine.model.ZaveFile;

public enum ComparatorFactory {
    INSTANCE;

    /**
     * @param key the sort key
     * @return comparator for ZaveFile
     */
    public Comparator<ZaveFile> getZaveFileComparator(SortKey key) {
        // Stays null for any key without a case below, so callers receive null in that situation.
        Comparator<ZaveFile> comparator = null;
        switch (key) {
            case PUBLICATION_DATE_DESCEND:
                comparator = new Comparator<ZaveFile>() {
                    @Override
                    public int compare(ZaveFile lhs, ZaveFile rhs) {
                        // Arguments are reversed, calling rhs on lhs, which flips the order
                        // produced by compareByPublicationDate to give newest first.
                        return rhs.getIssue().compareByPublicationDate(lhs.getIssue());
                    }
                };
            break;

            case END_PUBLICATION_DATE_ASCEND:
                comparator = new Comparator<ZaveFile>() {
                    @Override
                    public int compare(ZaveFile lhs, ZaveFile rhs) {
                        return lhs.getIssue().compareByEndPublicationDate(rhs.getIssue());
                    }
                };
                break;

            case TITLE_ASCEND:
                comparator = new Comparator<ZaveFile>() {
                    @Override
                    public int compare(ZaveFile lhs, ZaveFile rhs) {
                        // Title order is decided by Title.compare applied to the two files
                        // directly.
                        return Title.compare(lhs, rhs);
                    }
                };
                break;

            case DOWNLOADED_DATE_ASCEND:
                comparator = new Comparator<ZaveFile>() {
                    @Override
                    public int compare(ZaveFile lhs, ZaveFile rhs) {
                        return lhs.compareByDownloadedDate(rhs);
                    }
                };
                break;

            case DOWNLOADED_DATE_DESCEND:
                comparator = new Comparator<ZaveFile>() {
                    @Override
                    public int compare(ZaveFile lhs, ZaveFile rhs) {
                        // The same comparison as the ascending case with the operands swapped, so
                        // the two cases are exact reverses of each other.
                        return rhs.compareByDownloadedDate(lhs);
                    }
                };
                break;

            case DOWNLOADED_SIZE_DESCEND:
                comparator = new Comparator<ZaveFile>() {
                    @Override
                    public int compare(ZaveFile lhs, ZaveFile rhs) {
                        // Swapped operands give largest downloaded size first; the percentage case
                        // below uses the same pattern.
                        return rhs.compareByDownloadedSize(lhs);
                    }
                };
                break;

            case DOWNLOADED_PERCENT_DESCEND:
                comparator = new Comparator<ZaveFile>() {
                    @Override
                    public int compare(ZaveFile lhs, ZaveFile rhs) {
                        return rhs.compareByDownloadedPercentage(lhs);
                    }
                };
                break;
        }
        return comparator;
    }
}
