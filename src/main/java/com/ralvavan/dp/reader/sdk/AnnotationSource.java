package com.ralvavan.dp.reader.sdk;

import java.io.File;
import java.util.Collection;

/**
 * Gives chapter progress and file access for annotation content.
 */
public interface AnnotationSource extends ReaderComponent {

    void addProgressListener(AnnotationSourceListener listener);
    void removeProgressListener(AnnotationSourceListener listener);

    Collection<AnnotationSourceItem> getChapters();

    /**
     * @return null if source not available
     */
    AnnotationSourceDocument getDocumentSource();

    /**
     * Listener to follow progress of an item
     */
    interface AnnotationSourceListener {
        /**
         * progress is a 0..1 fraction; item is null for a whole-document update.
         */
        void onProgress(float progress, AnnotationSourceItem item);
    }

    /**
     * An item that is part of a document
     */
    interface AnnotationSourceItem {
    }

    /**
     * Provide access to the whole document
     */
    interface AnnotationSourceDocument {

        boolean isLoaded();

        boolean isRightToLeft();

        File getFile(Location location);
    }
}
