/*
 * Keeps a QuickActionView in step with the reader's current page. The constructor registers an
 * annotation listener, a button listener and two dispatcher listeners for selection and
 * visibility, and release removes the same four. Annotation events reload the page's notes, push
 * the note count or bookmark state to the view, and flash it; a newly added or deleted note also
 * shows a toast. Button presses open NotesActivity for the current page or add a bookmark through
 * AnnotationHelper.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.widget.Toast;

import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;

import java.util.List;

import app.events.DispatchListenersManager;
import app.reader.util.AnnotationHelper;
import app.annotations2.PageInfoJson;
import app.reader.persistence.ReaderPersistence;
import app.reader.stats.StringRes;
import selection.SelectionListener;

public class QuickActionController {

    /**
     * Visibility Listener interface, to sign up others class get notified from the controller
     * visibility changes.
     */
    public interface VisibilityListener {

        /**
         * Callback of visibility state for the controller.
         */
        public void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Post view creation visibility Listener
     */
    VisibilityListener visibilityListener = new VisibilityListener() {

        // Dispatcher visibility events show the view and flash it, or hide it.
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                view.show();
                view.flashButtons();
            } else {
                view.hide();
            }
        }
    };

    /**
     * An empty SelectionListener that is registered with the dispatcher in the constructor and
     * unregistered in release.
     */
    SelectionListener connectionListener = new SelectionListener() {

    };

    private AVEReaderContext readerContext;
    private AVEDocument document;
    private AnnotationManager annotationManager;
    private QuickActionView view;
    private ReaderView reader;
    /**
     * Written only as a side effect of loadNotes and read by onHighlightClick; it stays 0 until an
     * annotation event has loaded notes.
     */
    private int noteCount;

    AnnotationManager.AnnotationListener annotationListener = new AnnotationManager.AnnotationListener() {

        @Override
        public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {
            List<IAnnotation> notes = loadNotes();
            // A non-bookmark change updates the count only when notes could be loaded, so with no
            // current page the view is left unchanged. A bookmark change re-checks whether the
            // current page is bookmarked.
            if (notes != null && annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                view.setNumberOfNotes(notes.size());
                view.flashButtons();
            }

            else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                view.setBookmarked(annotationManager
                        .hasBookmark(reader.getCurrentPage().getLocationArray()));
                view.flashButtons();
            }
            
            // -1 means no toast. Only NOTE annotations with change type New or Deleted produce
            // one; every other type or change type stays silent.
            int messageId = -1;
            if (annotation.getType() == AnnotationTypeEnum.NOTE) {
                if (changeType == AnnotationManager.ChangeType.Deleted) {
                    messageId = StringRes.NOTE_DELETED;
                } else if (changeType == AnnotationManager.ChangeType.New) {
                    messageId = StringRes.NOTE_ADDED;
                }
            }
            if (messageId != -1) {
                Toast.makeText(reader.getContext(), messageId, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDataChanged() {
            List<IAnnotation> notes = loadNotes();

            // A null list, meaning there is no reader or current page, is shown as zero notes.
            if (notes != null) {
                view.setNumberOfNotes(notes.size());
            } else {
                view.setNumberOfNotes(0);
            }

            // Unlike onAnnotationChanged, a data change always refreshes both the count and the
            // bookmark state before flashing.
            view.setBookmarked(annotationManager.hasBookmark(reader.getCurrentPage().getLocationArray()));

            // Flash buttons
            view.flashButtons();
        }
    };

    QuickActionView.ButtonListener buttonListener = new QuickActionView.ButtonListener() {

        @Override
        public void onHighlightClick() {
            // Passes 1 when the last loaded page had notes and 0 otherwise; with noteCount still
            // at its initial 0 this always passes 0.
            int current = noteCount == 0 ? 0 : 1;
            NotesActivity.start(readerContext, annotationManager, reader.getCurrentPage(), current, null, PageInfoJson.buildPageInfo(reader));
        }

        @Override
        public void onNoteClick() {
            NotesActivity.start(readerContext, annotationManager, reader.getCurrentPage(), 0, null, PageInfoJson.buildPageInfo(reader));
        }

        @Override
        public void onConfigurationChanged() {

        }

        @Override
        public void onBookmarkClick() {
            // Only adds the annotation here; the view's bookmark state is refreshed from
            // annotationListener, not from this method.
            AnnotationHelper.addAnnotationsWithTitle(annotationManager, reader.getCurrentPage().getLocations(), readerContext, reader);
        }
    };

    /**
     * Setup quick action controller.
     */
    public QuickActionController(AVEReaderContext readerContext, AnnotationManager annotationManager,
            ReaderView reader, QuickActionView view) {
        this.readerContext = readerContext;
        this.view = view;
        this.reader = reader;
        this.annotationManager = annotationManager;
        // The flash happens before the preference check, so when quick action buttons are disabled
        // the view is hidden straight after flashing.
        view.flashButtons();
        document = reader.getAveDocument();

        // Only the initial state follows the preference; a later visibility event from the
        // dispatcher can still show the view.
        if (!ReaderPersistence.getCurrentInstance().isQuickActionButtons())
            view.hide();

        // add annotation and button listener
        annotationManager.addListener(annotationListener);
        view.addListener(buttonListener);

        DispatchListenersManager.getInstance().register(SelectionListener.class,
                connectionListener);
        DispatchListenersManager.getInstance().register(VisibilityListener.class, visibilityListener);
    }

    private List<IAnnotation> loadNotes() {
        List<IAnnotation> notes = null;
        // Returns null when the reader or its current page is missing. noteCount changes only when
        // a non-null list comes back.
        if (reader != null && reader.getCurrentPage() != null) {
            // Show notes
            notes = annotationManager.getNotes(reader.getCurrentPage().getLocationArray());
            if (notes != null)
                noteCount = notes.size();
        }
        return notes;
    }

    /**
     * Release listeners for memory cleaning.
     */
    public void release() {
        // Undoes exactly the four registrations made in the constructor; release should be called
        // once the controller is no longer needed.
        annotationManager.removeListener(annotationListener);
        view.removeListener(buttonListener);
        DispatchListenersManager.getInstance().unregister(SelectionListener.class,
                connectionListener);
        DispatchListenersManager.getInstance().unregister(VisibilityListener.class, visibilityListener);
    }
}
