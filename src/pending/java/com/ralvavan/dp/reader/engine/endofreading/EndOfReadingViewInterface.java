package com.ralvavan.dp.reader.engine.endofreading;

import cells.CellInfoRecord;

/**
 * Interface for use technical library view.
 */
public interface EndOfReadingViewInterface {

    /**
     * Display the Archive's cells.
     */
    public void showArchiveCells();

    /**
     * Give the duration before the EndOfReading comes.
     *
     * @return Duration before the EndOfReading comes.
     */
    public int getDurationBeforeEndOfReading();

    /**
     * Set the information to display in the CellView.
     *
     * @param cellInfoRecord the information to display.
     */
    public void setCellInfo(CellInfoRecord cellInfoRecord);

    /**
     * Set the visibility of the archive item.
     *
     * @param visible True if you want the archive item visible.
     */
    public void setArchiveItemVisible(boolean visible);

    /**
     * Give the delay between two displayings.
     *
     * @return The delay between two displayings.
     */
    public int getDisplayDelay();

    /**
     * Display the view of the archive related issues.
     */
    public void showArchiveRelatedIssues();
}
