/*
 * Defines a component that tracks bookmark annotations. Listeners added through addListener hear
 * of single additions, removals and changes, and of a bulk load. Callers can also list a reader's
 * annotations or test whether a location already holds a bookmark.
 */
package com.ralvavan.dp.reader.sdk;

import java.util.Collection;

public interface AnnotationManager extends ReaderComponent {
    interface AnnotationListener {
    void onBookmarkAdded(Annotation2 annotation);
    void onBookmarkRemoved(Annotation2 annotation);
    void onBookmarkChanged(Annotation2 annotation);

    void onBookmarksLoaded(Collection<Annotation2> annotations);
}

    interface Annotation2 {
    Location getLocation();

    int getType();

    String getSummary();

    String getTitle();

    String getId();
}

    void addListener(AnnotationListener listener);

    void removeListener(AnnotationListener listener);

    Collection<Annotation2> getAnnotationsForReader(String readerId);

    /**
     * @param location to test
     * @return true if a bookmark already exists at that location
     */
    boolean hasBookmarkAt(Location location);
}
