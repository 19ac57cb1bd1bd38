/*
 * Contract for a control that shows whether the current page is bookmarked, can flash, and reports
 * taps to listeners.
 */
package app.bookmark;

/**
 * Bouton pour ajouter/supprimer des bookmarks
 */
public interface BookmarkButton
{

    public void flash();

    public void setBookmarked(boolean bookmarked);

    public void addTapListener(BookmarkButton.TapListener listener);

    public static interface TapListener
    {
        public void onTap();
    }

}
