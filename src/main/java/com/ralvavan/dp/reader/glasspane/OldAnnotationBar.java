/*
 * Shows a sliding annotation panel in the glasspane, with a list of annotations and a grid of
 * bookmarks, and keeps both in sync with the document's annotation manager. createView builds the
 * panel once. createAnnotationBar supplies an AnnotationBarImpl whose goToLocation forwards to the
 * reader view. setupPanel then installs both adapters, the change listener, swipe-to-delete and a
 * slide listener that reloads the lists whenever the panel opens. The two item lists are shared by
 * the adapters, the async loaders and the change listener. Hiding the glasspane panel detaches the
 * adapters, and showing it reattaches them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import annotation.markup.AnnotationSearchAdapter;
import annotation.markup.AnnotationSearchItem;
import annotation.markup.SearchItemFactory;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import app.reader.persistence.ReaderPersistence;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionController;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import slide.SlidingPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class OldAnnotationBar extends Glasspane.GlasspaneBar {

    /**
     * Built together with annotationBar on the first createView call and null until then;
     * onBarState, applyTheme and isAvailable dereference it without a check, so they need
     * createView to have run.
     */
    private AnnotationPanel panel;
    /**
     * The controller bound to panel; it is assigned in the same createView branch, so a non-null
     * panel implies it is set.
     */
    private AnnotationBarImpl annotationBar;

    /**
     * Operations the panel invokes on its controller; AnnotationBarImpl implements all five of
     * them.
     */
    public interface AnnotationBarControl {

        void filter2(String filter);
        void openAnnotation(IAnnotation anno);

        void clearAnnotations();
        void setSelectionMode(boolean value);
        boolean isPreviewEnabled();
    }

    public OldAnnotationBar(Glasspane glasspane) {
        super(glasspane, 6, 0);
    }

    /**
     * Builds the bar on the first call only, and later calls return the same panel whatever
     * arguments they pass. setupPanel has to follow the AnnotationPanel constructor because it
     * installs adapters on the panel's list and grid.
     */
    @Override
    public View createView(Context context, String documentId, AVEDocument document,
                           List<DocumentInfo> documentInfos, ReaderView readerView) {

        if (panel == null) {
            annotationBar = createAnnotationBar(context, documentId, document, readerView);
            panel = new AnnotationPanel(context, annotationBar);
            panel.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, BarContainer.BarLayoutParams.Position.CONTENT));

            annotationBar.setupPanel(panel);
            // Keeps the content view from shrinking below the glasspane's minimum sliding panel
            // size.
            panel.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }
        return panel;
    }

    /**
     * On any show, full or not, reattaches the adapters detached on hide; before createView this
     * does nothing.
     */
    @Override
    public void onPanelShownChanged(boolean fullShown) {
        if (panel != null) {
            annotationBar.restoreAdapters();
        }
    }

    /**
     * Collapses the sliding panel and detaches both adapters, so the hidden list and grid stop
     * binding rows; onPanelShownChanged undoes the detach.
     */
    @Override
    public void onPanelHiddenChanged(boolean hiddenFull) {
        if (panel != null) {
            panel.setState(false);
            annotationBar.clearAdapters();
        }
    }

    @Override
    public void onBarState(boolean shown, boolean animation, Object cookie) {
        // Lets the base class handle the state first, then opens or closes the sliding panel,
        // animating only when asked.
        super.onBarState(shown, animation, cookie);
        panel.setOpenedAnimated(shown, animation);
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
        // Only the panel chrome takes the new theme here; the row tint used by the adapters comes
        // from the colors captured when the controller was constructed, so rows keep their earlier
        // tint.
        panel.getContentView().setBackgroundColor(theme.getBackgroundColor());
        panel.applyColors(theme.getBackgroundColor(), theme.getTextColor());
    }

    /**
     * Controller that owns the two item lists and their adapters; subclasses supply only
     * goToLocation. The adapters and panel are created in setupPanel, so nothing else here works
     * before that call.
     */
    public static abstract class AnnotationBarImpl implements AnnotationBarControl {

        protected Context context;
        protected AVEDocument document;
        protected AFGenAdapter<AnnotationSearchItem> bookmarkAdapter;
        protected AnnotationSearchAdapter annotationAdapter;
        protected AnnotationPanel panel;
        protected int backgroundColor;
        protected int textColor;

        /**
         * Backs annotationAdapter: filled by loadAnnotations from getAllBookmarks and updated by
         * change events for every type other than BOOKMARK.
         */
        protected List<AnnotationSearchItem> annotations = new ArrayList<AnnotationSearchItem>();
        /**
         * Backs bookmarkAdapter: filled from getBookmarks and updated by BOOKMARK change events.
         */
        protected List<AnnotationSearchItem> bookmarks = new ArrayList<AnnotationSearchItem>();

        /**
         * Reads background and text colors from the theme once; nothing refreshes them later.
         */
        public AnnotationBarImpl(Context context, AVEDocument document, UserInterfaceService.Theme theme) {
            this(context, document, theme.getBackgroundColor(), theme.getTextColor());
        }

        public AnnotationBarImpl(Context context, AVEDocument document, @ColorInt int backgroundColor, @ColorInt int textColor) {
            this.context = context;
            this.document = document;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        @Override
        public void filter2(String filter) {
            // Runs through the annotation adapter's Filter, so only the annotation list is
            // filtered; before setupPanel the adapter is null and this throws
            // NullPointerException.
            annotationAdapter.getFilter().filter(filter);
        }

        @Override
        public void setSelectionMode(boolean value) {
            // The persisted quick-action flag is written inside the dispatch callback, next to the
            // listener notification; isPreviewEnabled reads the same flag back.
            DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<QuickActionController.VisibilityListener>(QuickActionController.VisibilityListener.class) {
                @Override
                public void dispatch(QuickActionController.VisibilityListener dl) {
                    ReaderPersistence.getCurrentInstance().setQuickActionButtons(value);
                    dl.onVisibilityChanged(value);
                }
            });
        }

        @Override
        public void clearAnnotations() {
            // Does not empty the lists itself but asks the manager to sync and reload; any
            // onDataChanged the manager then reports triggers loadAnnotations through the listener
            // added in setupPanel.
            document.getAnnotationManager().syncAndReload();
        }

        @Override
        public boolean isPreviewEnabled() {
            return ReaderPersistence.getCurrentInstance().isQuickActionButtons();
        }

        /**
         * Starts two AsyncTasks, one per list. Each builds search items off the UI thread and
         * drops those for which SearchItemFactory returns null. A list is replaced on the UI
         * thread only when its task returns at least one item, so an empty result leaves the
         * previous rows in place. Loaded items are not passed through the comparator.
         */
        private void loadAnnotations() {

            new AsyncTask<Object, Object, List<AnnotationSearchItem>>() {

                @Override
                protected List<AnnotationSearchItem> doInBackground(Object... params) {
                    AnnotationManager annotationManager = document.getAnnotationManager();
                    List<IAnnotation> searchResults = annotationManager.getAllBookmarks();
                    List<AnnotationSearchItem> items = new ArrayList<AnnotationSearchItem>();
                    for (IAnnotation result : searchResults) {
                        AnnotationSearchItem item = SearchItemFactory.createSearchItem(context, document, result);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                }

                @Override
                protected void onPostExecute(List<AnnotationSearchItem> results) {
                    super.onPostExecute(results);

                    if (results != null && results.size() > 0) {
                        annotations.clear();
                        annotations.addAll(results);
                        annotationAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();

            new AsyncTask<Object, Object, List<AnnotationSearchItem>>() {

                @Override
                protected List<AnnotationSearchItem> doInBackground(Object... params) {
                    AnnotationManager annotationManager = document.getAnnotationManager();
                    List<IAnnotation> searchResults = annotationManager.getBookmarks();
                    List<AnnotationSearchItem> items = new ArrayList<AnnotationSearchItem>();
                    for (IAnnotation result : searchResults) {
                        AnnotationSearchItem item = SearchItemFactory.createSearchItem(context, document, result);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                }

                @Override
                protected void onPostExecute(List<AnnotationSearchItem> results) {
                    super.onPostExecute(results);

                    if (results != null && results.size() > 0) {
                        bookmarks.clear();
                        bookmarks.addAll(results);
                        bookmarkAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }

        @Override
        public void openAnnotation(IAnnotation annotation) {
            if (annotation != null) {
                goToLocation(annotation.getLocation());
                if (!annotation.getType().equals(AnnotationTypeEnum.BOOKMARK)) {
                    ((ReaderActivity)this.context).getSearchController().showAnnotation(annotation);
                }
            }
        }

        /**
         * Navigation hook; createAnnotationBar forwards it to the reader view.
         */
        public abstract void goToLocation(ReaderLocation location);

        /**
         * Must run before filter2, loadAnnotations or restoreAdapters. Rows are tinted with the
         * colors fixed at construction.
         */
        public void setupPanel(AnnotationPanel panel) {
            this.panel = panel;

            // After the base adapter binds a row, the view is cast to AnnotationItemView and
            // tinted, so the item class passed here must be that type.
            annotationAdapter = new AnnotationSearchAdapter(context, annotations, AnnotationItemView.class) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    AnnotationItemView aiv = (AnnotationItemView) view;
                    aiv.setTint(backgroundColor, textColor);
                    return view;
                }
            };
            // The bookmark grid gets the same tint, with its rows cast to BookmarkItemView.
            bookmarkAdapter = new AFGenAdapter<AnnotationSearchItem>(context, bookmarks, BookmarkItemView.class) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    BookmarkItemView biv = (BookmarkItemView) view;
                    biv.setTint(backgroundColor, textColor);
                    return view;
                }
            };

            panel.annotationList.setAdapter(annotationAdapter);
            panel.thumbnailGrid.setAdapter(bookmarkAdapter);

            // Delete requests raised by bookmark rows go straight to the annotation manager; the
            // bookmarks list is not edited here.
            DispatchListenersManager.getInstance().register(BookmarkItemView.AnnotationDeleteListener.class, new BookmarkItemView.AnnotationDeleteListener() {
                @Override
                public void onDeleteRequested(IAnnotation annotation) {
                    document.getAnnotationManager().deleteAnnotation(annotation);
                }
            });

            // Orders by section, then spread, then page, with the page difference negated for
            // right-to-left documents. Example: two items in section 2, spread 5, on pages 1 and 3
            // give 1 - 3 = -2, so page 1 sorts first; in a right-to-left document the result is 2
            // and page 3 comes first.
            Comparator<AnnotationSearchItem> comparator = new Comparator<AnnotationSearchItem>() {
                @Override
                public int compare(AnnotationSearchItem lhs, AnnotationSearchItem rhs) {
                    // Pairs with a null annotation or a null rhs location compare as equal. So do
                    // pairs where either location is not a PagePositionLocation, which includes a
                    // null lhs location, since instanceof fails on null.
                    if (lhs.getAnnotation() == null || rhs.getAnnotation() == null || rhs.getAnnotation().getLocation() == null) return 0;

                    if(!(lhs.getAnnotation().getLocation() instanceof PagePositionLocation) || !(rhs.getAnnotation().getLocation() instanceof PagePositionLocation)) return 0;

                    PagePositionLocation l = (PagePositionLocation)lhs.getAnnotation().getLocation();
                    PagePositionLocation r = (PagePositionLocation)rhs.getAnnotation().getLocation();

                    int diff = l.getSectionNumber() - r.getSectionNumber();
                    if (diff == 0) {
                        diff = l.getSpreadNumber() - r.getSpreadNumber();
                    }
                    if (diff == 0) {
                        diff = l.getPageNumber() - r.getPageNumber();
                        if (document.isRightToLeft())
                            diff = diff * -1;
                    }
                    return diff;
                }
            };

            document.getAnnotationManager().addListener(new AnnotationManager.AnnotationListener() {
                @Override
                public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {

                    // Builds a fresh search item for the changed annotation and ignores the event
                    // if the factory returns null. List.remove matches stored items with equals,
                    // so removal depends on AnnotationSearchItem equality with this fresh item.
                    AnnotationSearchItem searchItem = SearchItemFactory.createSearchItem(context, document, annotation);
                    if (searchItem == null) {
                        return;
                    }

                    // Non-bookmark events edit annotations: Deleted removes, New appends, and
                    // Updated removes and re-appends, after which the sort moves the item back
                    // into place. Bookmark events handle only Deleted and New, but still re-sort
                    // and refresh the grid.
                    if (annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                        if(changeType == AnnotationManager.ChangeType.Deleted) {
                            annotations.remove(searchItem);
                        } else if(changeType == AnnotationManager.ChangeType.New) {
                            annotations.add(searchItem);
                        } else if (changeType == AnnotationManager.ChangeType.Updated) {
                            annotations.remove(searchItem);
                            annotations.add(searchItem);
                        }
                        Collections.sort(annotations, comparator);
                        annotationAdapter.notifyDataSetChanged();
                    } else {
                        if(changeType == AnnotationManager.ChangeType.Deleted) {
                            bookmarks.remove(searchItem);
                        } else if(changeType == AnnotationManager.ChangeType.New) {
                            bookmarks.add(searchItem);
                        }
                        Collections.sort(bookmarks, comparator);
                        bookmarkAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDataChanged() {
                    // A bulk data change reloads both lists from the manager.
                    loadAnnotations();
                }
            });

            // Swipe-to-dismiss on the annotation list, where every row may be dismissed.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(panel.annotationList,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {

                        @Override
                        public boolean canDismiss(int position) {
                            return true;
                        }

                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            // Handles only the first dismissed position, which indexes annotations
                            // directly. The annotation is deleted through the manager, but
                            // annotations is not edited here, so the row changes only when a
                            // change event or a reload updates the list.
                            AnnotationSearchItem searchItem = annotations.get(reverseSortedPositions[0]);
                            AnnotationManager annotationManager = document.getAnnotationManager();
                            annotationManager.deleteAnnotation(searchItem.getAnnotation());
                            annotationAdapter.notifyDataSetChanged();
                        }
            });

            panel.annotationList.setOnTouchListener(touchListener);
            // Opening the sliding panel reloads both lists; closing it does nothing.
            panel.addSlideListener(new SlidingPanel.OnSlideListener() {
                @Override
                public void onStateChanged(boolean state) {
                    if (state)
                        loadAnnotations();
                }
            });
        }

        /**
         * Detaches both adapters but keeps the lists and adapters, so restoreAdapters can reattach
         * them.
         */
        void clearAdapters() {
            panel.annotationList.setAdapter(null);
            panel.thumbnailGrid.setAdapter(null);
        }

        void restoreAdapters() {
            // annotationAdapter is null until setupPanel runs, and bookmarkAdapter is created in
            // the same call, so this one check covers both.
            if (annotationAdapter != null) {
                panel.annotationList.setAdapter(annotationAdapter);
                panel.thumbnailGrid.setAdapter(bookmarkAdapter);
            }

        }
    }

    /**
     * Binds navigation to this reader view, passing true as goToLocation's flag, and takes colors
     * from the glasspane's current reader theme.
     */
    private AnnotationBarImpl createAnnotationBar(Context context, String documentId, AVEDocument document, ReaderView readerView) {
        return new AnnotationBarImpl(context, document, getGlasspane().getReaderTheme()) {
            @Override
            public void goToLocation(ReaderLocation location) {
                readerView.goToLocation(location, true);
            }
        };
    }

    @Override
    public View getView2() {
        return panel;
    }

    /**
     * Reports the panel's current isShown state; requires createView to have run.
     */
    @Override
    public boolean isAvailable() {
        return panel.isShown();
    }
}
