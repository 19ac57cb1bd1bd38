/*
 * Keeps a bookmark button in step with the reader and opens a bookmark list on demand. The
 * constructor wires the listeners. Annotation changes, data changes, container size changes and
 * container changes each re-check whether the current page has a bookmark and update the button,
 * and a bookmark change also shows a toast. A tap passes the current page's locations to
 * AnnotationHelper.addAnnotationsWithTitle. A reader event, registered through the dispatch
 * manager, starts a background task. That task builds search items for all bookmarks and shows
 * them in a grid dialog, where tapping an item jumps the reader to it. The shared loadTask field
 * keeps loads one at a time, and release must be called to unregister.
 */
package app.bookmark;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderEventCallback;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;

import annotation.markup.AnnotationSearchItem;
import annotation.markup.SearchItemFactory;
import app.events.DispatchListenersManager;
import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;
import app.reader.util.AnnotationHelper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController
{

    AVEReaderContext readerContext;
    AnnotationManager annotationManager;
    ReaderView reader;
    private BookmarkButton bookmarkView;
    private final ReloadListener reloadListener;

    /**
     * Null when no bookmark list load is running. ReloadListener sets it, and onPostExecute clears
     * it once the dialog is shown.
     */
    AsyncTask<Object, Object, List<AnnotationSearchItem>> loadTask = null;

    public BookmarkController(final AVEReaderContext readerContext, final AnnotationManager annotationManager, final ReaderView reader, BookmarkButton view)
    {
        this.readerContext = readerContext;
        this.bookmarkView = view;
        this.reader = reader;
        this.annotationManager = annotationManager;
        // The listener holds this controller, so the dispatch manager keeps the controller
        // reachable until release unregisters the listener.
        reloadListener = new ReloadListener(this, readerContext, reader);
        DispatchListenersManager.getInstance().register(ReaderEventCallback.class, reloadListener);

        annotationManager.addListener(new AnnotationManager.AnnotationListener()
        {

            @Override
            public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType)
            {
                // -1 means no toast. A bookmark change of any other kind still updates and flashes
                // the button, and changes to other annotation types do nothing.
                int msg = -1;
                if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                {
                    bookmarkView.setBookmarked(isCurrentPageBookmarked());
                    bookmarkView.flash();
                    if (changeType == AnnotationManager.ChangeType.Deleted)
                    {
                        msg = StringRes.bookmark_deleted;
                    }
                    else if (changeType == AnnotationManager.ChangeType.New)
                    {
                        msg = StringRes.bookmark_added;
                    }
                }
                if (msg != -1)
                {
                    // msg holds a string resource id, which makeText resolves through the reader's
                    // context.
                    Toast.makeText(reader.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDataChanged()
            {
                bookmarkView.setBookmarked(isCurrentPageBookmarked());
            }
        });
        reader.getGlobalListener().addContainerSizeListener(new ReaderGlobalListener.ContainerSizeListener()
        {

            @Override
            public void onContainerSizeChanged(LayoutContainer layoutContainer, int orientation, int layout)
            {
                // wasSelected and the next call read the same state, so the button flashes only
                // when the page is bookmarked after the size change.
                boolean wasSelected = isCurrentPageBookmarked();
                bookmarkView.setBookmarked(isCurrentPageBookmarked());
                if (wasSelected)
                {
                    bookmarkView.flash();
                }

            }

        });
        reader.getGlobalListener().addContainerListener(new ReaderGlobalListener.ContainerListener()
        {

            @Override
            public void onContainerChanged(LayoutContainer layoutContainer)
            {
                bookmarkView.setBookmarked(isCurrentPageBookmarked());
            }

        });

        view.addTapListener(new BookmarkButton.TapListener()
        {

            @Override
            public void onTap()
            {
                AnnotationHelper.addAnnotationsWithTitle(annotationManager, reader.getCurrentPage().getLocations(), readerContext, reader);
            }
        });


    }

    /**
     * Unregisters the reload listener, when the reader that built this controller is destroyed.
     */
    public void release()
    {
        DispatchListenersManager.getInstance().unregister(ReaderEventCallback.class, reloadListener);
    }

    /**
     * Looks the bookmark up by all locations of the page, so any bookmark on the page counts.
     */
    public boolean isCurrentPageBookmarked()
    {
        return annotationManager.hasBookmark(reader.getCurrentPage().getLocationArray());
    }

    /**
     * A static nested class that holds the controller, context and reader explicitly, so the load
     * task and its click listener can reach them through it.
     */
    static class ReloadListener implements ReaderEventCallback
    {

        final BookmarkController controller;
        final AVEReaderContext readerContext;
        final ReaderView reader;

        ReloadListener(BookmarkController controller, AVEReaderContext readerContext, ReaderView reader)
        {
            this.controller = controller;
            this.readerContext = readerContext;
            this.reader = reader;
        }

        /**
         * Plain events are ignored; only the flagged variant can open the bookmark list.
         */
        @Override
        public void onEvent(int arg0, Object arg1)
        {
        }

        @Override
        public void onEventFlags(int eventId, boolean param1, boolean param2, Object param3)
        {
            // The list opens when the event id is 6 or when the first flag is set, whatever the
            // id.
            if (eventId == 6 || param1)
            {
                // only one bookmark list is loaded at a time
                if (controller.loadTask == null)
                {
                    controller.loadTask = new BookmarkLoadTask(this);
                    // AsyncTask runs doInBackground off the main thread and onPostExecute back on
                    // it.
                    controller.loadTask.execute();
                }
            }
        }

        /**
         * Builds one search item per bookmark in the background, then builds and shows the dialog
         * in onPostExecute.
         */
        static class BookmarkLoadTask extends AsyncTask<Object, Object, List<AnnotationSearchItem>>
        {
            final ReloadListener listener;

            BookmarkLoadTask(ReloadListener listener)
            {
                this.listener = listener;
            }

            @Override
            protected List<AnnotationSearchItem> doInBackground(Object... params)
            {
                List<AnnotationSearchItem> bookmarks = new ArrayList<AnnotationSearchItem>();
                // Items keep the order getBookmarks returns. An empty result still opens the
                // dialog, which then shows the empty view.
                List<IAnnotation> allBookmarks = listener.controller.annotationManager.getBookmarks();
                for (IAnnotation annotation : allBookmarks)
                {
                    bookmarks.add(SearchItemFactory.createSearchItem(listener.controller.reader.getContext(), listener.controller.reader.getAveDocument(), annotation));
                }

                return bookmarks;
            }

            @Override
            protected void onPostExecute(List<AnnotationSearchItem> result)
            {
                BaseAdapter adapter = new BookmarkAdapter(listener.readerContext, listener.controller.annotationManager, result, BookmarkItemView.class);

                View layout = View.inflate(listener.readerContext, LayoutIds.bookmark_list, null);

                GridView gridView = (GridView) layout.findViewById(ViewIds.bookmark_grid);
                // With no items, the grid hides itself and shows the bookmark_empty view instead.
                gridView.setEmptyView(layout.findViewById(ViewIds.bookmark_empty));

                AlertDialog.Builder bookmarkDialogBuilder = new AlertDialog.Builder(listener.controller.readerContext);
                bookmarkDialogBuilder.setView(layout);
                // The dialog is created before the click listener is built so that the listener
                // can dismiss it.
                final AlertDialog bookmarkDialog = bookmarkDialogBuilder.create();

                gridView.setOnItemClickListener(new BookmarkClickListener(this, bookmarkDialog));

                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                bookmarkDialog.show();

                // Cleared only here, after the dialog is shown, so any events that arrive while a
                // load runs are dropped rather than queued.
                listener.controller.loadTask = null;
            }

            static class BookmarkClickListener implements AdapterView.OnItemClickListener
            {

                final BookmarkLoadTask task;
                final AlertDialog dialog;


                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long l)
                {
                    // Reads the item through the grid's adapter, so the position maps onto the
                    // list as it stands after any deletions.
                    AnnotationSearchItem searchItem = (AnnotationSearchItem) adapter.getAdapter().getItem(position);
                    IAnnotation annotation = searchItem.getAnnotation();
                    // Moves the reader to the bookmark's location, then closes the list.
                    task.listener.reader.resolveLocation(annotation.getLocation());
                    dialog.dismiss();

                }

                BookmarkClickListener(BookmarkLoadTask task, AlertDialog dialog)
                {
                    this.task = task;
                    this.dialog = dialog;
                }
            }
        }

    }
}
