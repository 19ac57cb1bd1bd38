package jp.co.valvilio.magazine.util;

import jp.co.valvilio.magazine.R;

/**
 * Enum to hold the key values of the interface i.e. The labels and their ids
 */
public enum SortKey {
    /**
     * The label and the SortType it maps to.
     */
    DOWNLOADED_DATE_DESCEND(R.string.sort_by_downloaded_date_descend, SortType.SORT_DL_NEW),
    DOWNLOADED_DATE_ASCEND(R.string.sort_by_downloaded_date_ascend, SortType.SORT_DL_OLD),
    DOWNLOADED_PERCENT_DESCEND(R.string.sort_by_downloaded_percent_descend, SortType.SORT_PERCENT_LARGE),
    DOWNLOADED_SIZE_DESCEND(R.string.sort_by_downloaded_size_descend, SortType.SORT_CACHE_LARGE),
    END_PUBLICATION_DATE_ASCEND(R.string.sort_by_end_publication_date_ascend, SortType.SORT_EXPIRATION_NEW),
    PUBLICATION_DATE_DESCEND(R.string.sort_by_publication_date_descend, SortType.SORT_PUBLICATION_NEW),
    TITLE_ASCEND(R.string.sort_by_title_ascend, SortType.SORT_TITLE_NEW);

    /**
     * The string resource that will be displayed to the user.
     */
    public int stringRes;

    /**
     * Link for the sort. See {@link SortType}
     */
    public SortType sortLink;

    SortKey(int stringRes, SortType sortLink) {
        this.stringRes = stringRes;
        this.sortLink = sortLink;
    }
}
