package com.ralvavan.dp.reader.gui.quickaction;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

/**
 * Quick action buttons for a page: notes, highlights, bookmark.
 */
public interface QuickActionView {

    /**
     * Listener for Quick action buttons.
     */
    public interface ButtonListener {
        void onHighlightClick();

        void onNoteClick();

        void onBookmarkClick();

        void onConfigurationChanged();
    }

    /**
     * Flash buttons.
     */
    public void flashButtons();

    /**
     * Add a button listener if not already set.
     */
    public void addListener(ButtonListener listener);

    /**
     * Remove a button listener if set.
     */
    public void removeListener(ButtonListener listener);

    /**
     * Mark current page as bookmarked; if isBookmarked is true.
     * 
     * @param isBookmarked = true or false.
     */
    public void setBookmarked(boolean isBookmarked);

    /**
     * Set number of notes associated with the current page.
     */
    public void setNumberOfNotes(int nb);

    /**
     * Hide button view.
     */
    public void hide();

    /**
     * Show button view.
     */
    public void show();

    /**
     * Apply theme to button view.
     */
    public void applyTheme(UserInterfaceService.Theme theme);
}
