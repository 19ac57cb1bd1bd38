/*
 * Builds a top menu bar whose header view lists bookmarked pages as thumbnails and forwards menu
 * actions to the reader. createView creates, once, an AnnotationListAdapter over the manager's
 * bookmarks, a MenuActions implementation bound to the reader view, and the AnnotationHeaderBar
 * that receives both. The adapter reloads its list on a worker thread at creation, on each
 * BOOKMARK change event and on each bulk data change, and swaps the list in on the UI thread.
 * Reader container size changes load the reported page and move the header's current position.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import app.reader.util.AnnotationHelper;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.NavigationListener;
import com.ralvavan.dp.reader.engine.ReaderEventCallback;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MenuBar extends Glasspane.GlasspaneBar {

    /**
     * Header view created once in createView; the adapter's getView and reloadAnnotations use it,
     * so they work only after it is assigned.
     */
    com.ralvavan.dp.reader.glasspane.AnnotationHeaderBar menuView;
    /**
     * Created in createView just before menuView and handed to the header through
     * MenuActions.getAnnotationAdapter.
     */
    AnnotationListAdapter adapter;


    /**
     * Callbacks used by the header bar; createMenuListener binds them to one reader view, document
     * and annotation manager.
     */
    public interface MenuActions {

        boolean isCurrentPageBookmarked();
        int getPageLabel(int location);
        void goToLocation(ReaderLocation location);
        AnnotationListAdapter getAnnotationAdapter();
        void addBookmark();
        void openClipping();
        void openSettings();
        void openNotes();
    }

    public class AnnotationListAdapter extends BaseAdapter {

        Context context;
        AnnotationManager annotationManager;
        String documentId;
        /**
         * Bookmarks read from the manager; reloadAnnotations replaces the list on the UI thread,
         * and deleteAnnotations shrinks it.
         */
        List<IAnnotation> annotations = new ArrayList<IAnnotation>();
        AVEDocument document;

        public AnnotationListAdapter(Context context, AnnotationManager annotationManager, String documentId, AVEDocument document) {
            this.context = context;
            this.annotationManager = annotationManager;
            this.documentId = documentId;
            this.document = document;
        }

        @Override
        public int getCount() {
            return annotations.size();
        }

        @Override
        public Object getItem(int location) {
            return annotations.get(location);
        }

        @Override
        public long getItemId(int location) {
            IAnnotation anno = annotations.get(location);
            // Cast to PositionLocation. A converted location of any other type throws
            // ClassCastException here, and the same holds in getView and findAnnotationIndex.
            PositionLocation ppl = (PositionLocation) document.convertLocation(anno.getLocation());
            // Packs section and spread into one id: section 3, spread 12 gives 3 * 1000 + 12 =
            // 3012. Different spreads get distinct ids only while spread numbers stay below 1000,
            // and hasStableIds relies on that.
            return ppl.getSectionNumber() * 1000 + ppl.getSpreadNumber();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * The first parameter is the list position despite its name. Recycled views are reused,
         * and new ones are created as PageThumbnailItem inner instances of menuView, so menuView
         * must already exist.
         */
        @Override
        public View getView(int annotationId, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = menuView.new PageThumbnailItem(context);
            }

            IAnnotation annotation = annotations.get(annotationId);
            PositionLocation location = (PositionLocation) document.convertLocation(annotation.getLocation());
            int sectionNumber = location.getSectionNumber();
            int spreadNumber = location.getSpreadNumber();

            String title = getPageTitle(location);
            ((com.ralvavan.dp.reader.glasspane.AnnotationHeaderBar.PageThumbnailItem)convertView).bindPage(title, sectionNumber, spreadNumber);
            return convertView;
        }

        /**
         * Linear scan that returns the first bookmark on the given section and spread, or -1 when
         * none matches.
         */
        public int findAnnotationIndex(int sectionNumber, int spreadNumber) {
            for (int i=0 ; i < annotations.size(); i++) {
                IAnnotation anno = annotations.get(i);
                PositionLocation location = (PositionLocation) document.convertLocation(anno.getLocation());
                int s = location.getSectionNumber();
                int spread = location.getSpreadNumber();
                if (s == sectionNumber && spread == spreadNumber) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Falls back to the page preview when the group is null or empty, since TextUtils.isEmpty
         * treats both alike.
         */
        public String getPageTitle(ReaderLocation location) {
            Page page = document.getPage(context, location);
            String group = page.getGroup();
            if (TextUtils.isEmpty(group)) {
                group = page.getPreview();
            }
            return group;
        }

        /**
         * Indices are applied in array order to a list that shrinks on each removal, so they must
         * be sorted descending to hit the original items. With [2, 0] on four items both targets
         * go, while [0, 2] removes item 0 and what was item 3. An out-of-range index throws.
         */
        public void deleteAnnotations(int[] annotationIds) {
            for (int i : annotationIds) {
                IAnnotation anno = annotations.get(i);
                if (anno != null) {
                    annotationManager.deleteAnnotation(anno);
                    annotations.remove(i);
                }
            }
        }

        /**
         * Does nothing until the manager exists and has loaded. The bookmarks are read on a worker
         * thread, and the list is replaced and the adapter notified on the UI thread through menuView.post.
         */
        private void reloadAnnotations() {
            if (annotationManager == null || !annotationManager.isLoaded())
                return;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Takes a snapshot copy on the worker thread, so the UI-thread runnable reads
                    // only this copy and never the manager's list.
                    final List<IAnnotation> loaded = new ArrayList<IAnnotation>(annotationManager.getBookmarks());
                    menuView.post(new Runnable() {
                        @Override
                        public void run() {
                            annotations.clear();
                            annotations.addAll(loaded);
                            notifyDataSetChanged();
                            // Once the adapter has notified its observers, the header view is
                            // refreshed as well.
                            menuView.refresh();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Every action closes over these arguments, so the menu keeps targeting the reader view and
     * manager that were passed when createView first ran.
     */
    private MenuActions createMenuListener(final Context context, final String documentID, final AVEDocument document, final ReaderView readerView, final AnnotationManager annotationManager) {
        return new MenuActions() {

            @Override
            public boolean isCurrentPageBookmarked() {
                // Checks the current page's location array against the manager's bookmarks.
                return annotationManager.hasBookmark(readerView.getCurrentPage().getLocationArray());
            }

            @Override
            public void goToLocation(ReaderLocation location) {
                // Resolves the location first, then hides the glasspane with animation.
                readerView.resolveLocation(location);
                getGlasspane().setVisibilityWithAnimation(false);
            }

            @Override
            public void openClipping() {
                // Without a reader view nothing happens, not even the hide.
                if (readerView != null) {
                    getGlasspane().setVisibilityWithAnimation(false);
                    ClippingToolActivity.start(context, readerView, null);
                }
            }

            @Override
            public int getPageLabel(int sectionNumber) {
                return document.getSection(sectionNumber).getPageLabel();
            }

            @Override
            public AnnotationListAdapter getAnnotationAdapter() {
                return adapter;
            }

            @Override
            public void addBookmark() {
                // Bookmarks the current page's locations; the context must be an AVEReaderContext,
                // or the cast throws ClassCastException.
                AnnotationHelper.addAnnotationsWithTitle(annotationManager, readerView.getCurrentPage().getLocations(), (AVEReaderContext)context, readerView);
            }

            @Override
            public void openSettings() {
                // Dispatches onPageJump to NavigationListener listeners; no settings screen is
                // opened here.
                DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<NavigationListener>(NavigationListener.class) {
                    @Override
                    public void dispatch(NavigationListener dl) {
                        dl.onPageJump();
                    }
                });
            }

            @Override
            public void openNotes() {
                // Sends event code 3 with a null payload to ReaderEventCallback listeners.
                DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ReaderEventCallback>(ReaderEventCallback.class) {
                    @Override
                    public void dispatch(ReaderEventCallback dl) {
                        dl.onEvent(3, null);
                    }
                });
            }
        };
    }

    public MenuBar(Glasspane glasspane) {
        super(glasspane, 1, 0);
    }

    /**
     * Builds everything on the first call only, and later calls return the same header. The
     * adapter is created before the MenuActions and the header, because getAnnotationAdapter
     * returns it and the header receives those actions on construction.
     */
    @Override
    public View createView(Context context, String documentId, AVEDocument document,
                           List<DocumentInfo> documentInfos, ReaderView readerView) {

        if (menuView == null) {
            final AnnotationManager annotationManager = document.getAnnotationManager();
            adapter = new AnnotationListAdapter(context, annotationManager, documentId, document);
            MenuActions menuListener = createMenuListener(context, documentId, document, readerView, annotationManager);

            menuView = new com.ralvavan.dp.reader.glasspane.AnnotationHeaderBar(context, menuListener);
            menuView.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, BarContainer.BarLayoutParams.Position.TOP));
            // ARGB value: black at about half opacity.
            menuView.setBackgroundColor(0x80000000);
            // Returning true consumes every touch, so touches on the bar never reach the views
            // beneath it.
            menuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // catch all events
                }
            });

            // Only BOOKMARK changes reload, since the adapter lists bookmarks; each reload reads
            // the whole list again.
            annotationManager.addListener(new AnnotationManager.AnnotationListener() {
                @Override
                public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                        adapter.reloadAnnotations();
                    }
                }

                @Override
                public void onDataChanged() {
                    adapter.reloadAnnotations();
                }
            });

            // labelPageNumber is used as a section index here: that section loads the reported
            // page before the header's position is updated.
            readerView.getGlobalListener().addContainerSizeListener(new ReaderGlobalListener.ContainerSizeListener() {
                @Override
                public void onContainerSizeChanged(LayoutContainer container, int labelPageNumber, int fullPageNumber) {
                    document.getSection(labelPageNumber).loadPage(context, fullPageNumber);
                    menuView.setCurrentPosition(labelPageNumber, fullPageNumber);
                }
            });

            // Initial load; it does nothing while the manager is null or not yet loaded.
            adapter.reloadAnnotations();
        }

        return menuView;
    }

    /**
     * Closes only the header popup; the bookmark list is kept.
     */
    @Override
    public void onPanelHiddenChanged(boolean hiddenFull) {
        if (menuView != null) {
            menuView.hidePopup();
        }
    }

    /**
     * The theme is ignored, so the bar keeps the fixed background set in createView.
     */
    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {

    }

    @Override
    public View getView2() {
        return menuView;
    }

    /**
     * Closes the popup when the bar hides, and showing needs no extra step; requires createView to
     * have run.
     */
    @Override
    public void onBarState(boolean show, boolean animation, Object cookie) {
        if (!show) {
            menuView.hidePopup();
        }
    }

}
