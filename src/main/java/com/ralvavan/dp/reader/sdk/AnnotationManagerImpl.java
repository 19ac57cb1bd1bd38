/*
 * Mirrors the document model's annotations as a set of SDK Annotation2 items and forwards model
 * changes to SDK listeners. The constructor takes the document from the reader view, or from the
 * activity when there is none, subscribes to the model, and loads at once if the model is already
 * loaded. Model callbacks for new, updated and deleted annotations, and for full reloads, build
 * items on the calling thread, then change the set and notify listeners on the UI thread. Queries
 * filter the set by location key or by bookmark type, and release detaches from the model and
 * drops all listeners.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.CollectionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

class AnnotationManagerImpl implements AnnotationManager {

    protected ReaderActivity readerActivity;

    /**
     * Plain ArrayList iterated directly by the notify methods, so a listener must not add or
     * remove listeners from inside a callback.
     */
    protected Collection<AnnotationListener> listeners = new ArrayList<>();

    protected com.ralvavan.dp.reader.model.annotations.AnnotationManager annotationsModel;
    /**
     * Uniqueness follows AnnotationItem.equals, so there is at most one item per wrapped
     * IAnnotation.
     */
    protected HashSet<Annotation2> annotations = new HashSet<>();
    protected AVEDocument document;
    protected ReaderView readerEngine;

    /**
     * Model callbacks may arrive off the UI thread; the set is changed and listeners are notified
     * on the UI thread.
     */
    protected com.ralvavan.dp.reader.model.annotations.AnnotationManager.AnnotationListener annotationsListener = new com.ralvavan.dp.reader.model.annotations.AnnotationManager.AnnotationListener() {
        @Override
        public void onAnnotationChanged(final IAnnotation annotation, final com.ralvavan.dp.reader.model.annotations.AnnotationManager.ChangeType type) {
            // Conversion, including the file lookup, runs on the thread that delivered the
            // callback. Only the set change and the notification are posted.
            final AnnotationItem item = toAnnotationItem(annotation);

            readerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
            switch (type) {
                case New:
                    // If an item wrapping an equal annotation is already present, HashSet.add
                    // keeps the old item, but listeners are still told of an addition.
                    annotations.add(item);
                    notifyAdded(item);
                    break;
                case Updated:
                    // Matches by id rather than by equality, so an update carrying a different
                    // IAnnotation instance with the same id still replaces the old item. The
                    // remove must come first because HashSet.add never replaces an equal element,
                    // which would leave the stale location and file in place. If no match comes
                    // back as null, remove(null) changes nothing and the update acts as an insert.
                    Annotation2 find = CollectionsUtils.find(annotations, new CollectionsUtils.Predicate<Annotation2>() {
                        @Override
                        public boolean apply(Annotation2 annotation2) {
                            return item.getId().equals(annotation2.getId());
                        }
                    });
                    annotations.remove(find);
                    annotations.add(item);
                    notifyUpdated(item);
                    break;
                case Deleted:
                    // Matched by id as well. Listeners receive the freshly built item rather than
                    // the instance taken out of the set.
                    Annotation2 find1 = CollectionsUtils.find(annotations, new CollectionsUtils.Predicate<Annotation2>() {
                        @Override
                        public boolean apply(Annotation2 annotation2) {
                            return item.getId().equals(annotation2.getId());
                        }
                    });
                    annotations.remove(find1);
                    notifyDeleted(item);
                    break;
            }
                }
            });
        }

        @Override
        public void onDataChanged() {
            // A data change triggers a full reload, which sends one onBookmarksLoaded call instead
            // of per-item events.
            readerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAnnotations();
                }
            });
        }
    };

    /*package*/ AnnotationManagerImpl(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
        // Both fields come from the same document, so annotationsModel always belongs to document.
        readerEngine = readerActivity.getReaderView();
        if (readerEngine != null) {
            annotationsModel = readerEngine.getAveDocument().getAnnotationManager();
            document = readerEngine.getAveDocument();
        } else {
            annotationsModel = readerActivity.getDocument().getAnnotationManager();
            document = readerActivity.getDocument();
        }

        annotationsModel.addListener(annotationsListener);
        // If the model is not loaded yet, the set stays empty until a model callback arrives.
        if (annotationsModel.isLoaded()) {
            loadAnnotations();
        }
    }

    /**
     * Replaces the set's contents with the annotations the model currently returns.
     */
    private void loadAnnotations() {
        Collection<IAnnotation> annotations1 = annotationsModel.getAnnotations();
        annotations.clear();
        for (IAnnotation annotation : annotations1) {
            annotations.add(toAnnotationItem(annotation));
        }

        // Listeners get a read-only view of the live set rather than a snapshot, so it reflects
        // later additions and removals.
        notifyLoaded(Collections.unmodifiableCollection(annotations));
    }

    /**
     * LocationConverter throws for a reader location type it cannot map. The file is resolved from
     * the raw reader location, not from the converted one.
     */
    private AnnotationItem toAnnotationItem(IAnnotation annotation) {
        ReaderLocation aveLocation = annotation.getLocation();
        Location location = LocationConverter.fromReaderLocation(aveLocation);

        File file = document.getFileForLocation(readerActivity, aveLocation);
        return new AnnotationItem(annotation, location, file);
    }

    @Override
    public Collection<Annotation2> getAnnotationsForReader(final String readerId) {
        return Collections.unmodifiableCollection(
                CollectionsUtils.filter(annotations, new CollectionsUtils.Predicate<Annotation2>() {
                    @Override
                    public boolean apply(Annotation2 annotation2) {
                        return readerId.equals(annotation2.getLocation().getKey());
                    }
                })
        );
    }

    @Override
    public void removeListener(AnnotationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(AnnotationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void release() {
        listeners.clear();
        annotationsModel.removeListener(annotationsListener);
    }

    /**
     * Uses Location.equals, so a bookmark counts only at exactly the given location.
     */
    private Collection<Annotation2> getBookmarks(final Location location) {
        return Collections.unmodifiableCollection(
                CollectionsUtils.filter(annotations, new CollectionsUtils.Predicate<Annotation2>() {
                    @Override
                    public boolean apply(Annotation2 annotation2) {
                        // type 4 is a bookmark
                        return location.equals(annotation2.getLocation()) && annotation2.getType() == 4;
                    }
                })
        );
    }

    @Override
    public boolean hasBookmarkAt(Location location) {
        Collection<Annotation2> bookmarks = getBookmarks(location);
        if (bookmarks.isEmpty()) {
            ArrayList<Location> locations = new ArrayList<>();
            for (Location l : locations) {
                if (!getBookmarks(l).isEmpty()) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sent for every annotation type despite the callback's name. Activity.runOnUiThread runs at
     * once when already on the UI thread, so calls from the model runnable reach listeners
     * synchronously.
     */
    public void notifyAdded(final Annotation2 annotation) {
        readerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AnnotationListener l : listeners) {
                    l.onBookmarkAdded(annotation);
                }
            }
        });
    }

    public void notifyDeleted(final Annotation2 annotation) {
        readerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AnnotationListener l : listeners) {
                    l.onBookmarkRemoved(annotation);
                }
            }
        });
    }

    public void notifyUpdated(final Annotation2 annotation) {
        readerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AnnotationListener l : listeners) {
                    l.onBookmarkChanged(annotation);
                }
            }
        });
    }

    /**
     * Reaches only listeners registered by the time the runnable runs.
     */
    public void notifyLoaded(final Collection<Annotation2> annotationCollection) {
        readerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AnnotationListener l : listeners) {
                    l.onBookmarksLoaded(annotationCollection);
                }
            }
        });
    }

    /**
     * Equality and hashCode use only the wrapped annotation.
     */
    static class AnnotationItem implements Annotation2 {
        /**
         * Location and file are fixed at construction, so a moved annotation needs a new item, as
         * the Updated branch builds.
         */
        Location location;
        IAnnotation annotation;
        File file;

        AnnotationItem(IAnnotation annotation, Location location, File file) {
            this.annotation = annotation;
            this.location = location;
            this.file = file;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (!(o instanceof AnnotationItem)) return false;
            return annotation.equals(((AnnotationItem) o).annotation);
        }

        @Override
        public int getType() {
            // The codes match AnnotationHelper.getTypeName, for example BOOKMARK gives 4 and RECT
            // gives 6. NONE gives 0, which getTypeName reports as "Unknown".
            switch (annotation.getType()) {
                case NONE:
                    return 0;
                case HIGHLIGHT:
                    return 1;
                case UNDERLINE:
                    return 2;
                case CROSS_OUT:
                    return 3;
                case BOOKMARK:
                    return 4;
                case NOTE:
                    return 5;
                case RECT:
                    return 6;
            }
            // Reached for any enum constant outside the seven handled above.
            throw new UnsupportedOperationException("Unknown type " + annotation.getType());
        }

        @Override
        public int hashCode() {
            // Consistent with equals, which compares only the wrapped annotation.
            return annotation.hashCode();
        }

        /**
         * The id is the key the Updated and Deleted branches use to find the previous item.
         */
        @Override
        public String getId() {
            return annotation.getId();
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public String getTitle() {
            return annotation.getTitle();
        }

        /**
         * The summary is the annotation's note text.
         */
        @Override
        public String getSummary() {
            return annotation.getNote();
        }
    }
}
