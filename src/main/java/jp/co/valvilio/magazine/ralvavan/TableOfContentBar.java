/*
 * Shows the table of contents as an expandable tree inside a sliding panel with a header close
 * button, and marks and scrolls to the entry matching the reader's visible locations. initPanel
 * looks up the reader services and registers a bookmark listener that rebuilds the header on each
 * bookmark change and load. It also finds the TOC document and the group 2 document. buildTree
 * builds the tree depth-first; each node carries the reflow items under its entry so a
 * TocNodeAdapter can show reflow and bookmark icons and move the reader on click. dispatchEvent
 * rebuilds the panel when event 3 arrives with animation.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import slide.SlidingPanel;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.BarContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.AnnotationManager;
import com.ralvavan.dp.reader.sdk.LocationNavigator;
import com.ralvavan.dp.reader.sdk.ReaderDocumentService;
import com.ralvavan.dp.reader.sdk.ReaderLocationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.provider.ralvavan.BookmarkProvider;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.DeviceUtil;

import com.unnamed.b.atv.view.AndroidTreeView;

import com.unnamed.b.atv.model.TreeNode;

public class TableOfContentBar extends Glasspane.GlasspaneBar implements TreeNode.TreeNodeClickListener {
    /**
     * Stored by initPanel and used by the view-building methods, so those must not run before
     * initPanel.
     */
    private Context context;

    private LocationNavigator readerController;
    private ReaderDocumentService locationProvider;

    /**
     * Document whose root gives the TOC entries, taken from group 0 or, failing that, group 1.
     */
    private ReaderLocationService.ReaderDocumentInfo firstPage;
    /**
     * Group 2 document; its child items under a TOC entry become that entry's reflow items, and
     * while it is null no entry has any.
     */
    private ReaderLocationService.ReaderDocumentInfo bookmarkPage;
    /**
     * Null until initPanel finds firstPage; while it is null the header shows only the close
     * button.
     */
    private ReaderDocumentService.DocumentRoot rootItem;
    private AnnotationManager tocService;

    private SlidingPanel slidingPanel;

    public TableOfContentBar(Glasspane pane) {
        super(pane, 3, 0);
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
    }

    @Override
    public View createView(Context context, String option, AVEDocument aveDocument, List<DocumentInfo> documents,
            ReaderView view) {
        // The panel is built on the first call only; later calls return it unchanged.
        if (this.slidingPanel == null) {
            initPanel(context);
        }

        return this.slidingPanel;
    }

    @Override
    public boolean isAvailable() {
        return this.slidingPanel.isShown();
    }

    @Override
    public View getView2() {
        return this.slidingPanel;
    }

    @Override
    public void dispatchEvent(int event, boolean animate, boolean userInteraction, Object extension) {
        // Refreshes groups 1 and 2 without animation, then rebuilds the header so the tree's
        // current entry and scroll position follow the reader's visible locations.
        if (event == 3 && animate) {
            refreshPage(1);
            refreshPage(2);

            if (this.rootItem != null) {
                configurePanel();
            }
        }

        super.dispatchEvent(event, animate, userInteraction, extension);
    }

    @Override
    public void onBarState(boolean opened, boolean animated, Object extension) {
        super.onBarState(opened, animated, extension);
        this.slidingPanel.setOpenedAnimated(opened, animated);
    }

    /**
     * Inflated with no parent. Each call makes a new header and, when rootItem is set, a new tree,
     * so callers replace the panel's content with the result.
     */
    private View createHeaderView() {
        LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.content_toc_header,
                null);
        ImageView close = header.findViewById(R.id.toc_header_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.toggle();
            }
        });

        if (this.rootItem != null) {
            header.addView(createTocView(rootItem));
        }

        return header;
    }


    /**
     * Asks location service 1 for the given group and returns its first document info, or null
     * when there is none.
     */
    private ReaderLocationService.ReaderDocumentInfo getPageAt(Context context, int page) {
        ReaderLocationService.ReaderDocumentInfo pageInfo = null;
        Map<String, ReaderLocationService.ReaderDocumentInfo> infos = ((ReaderLocationService) ((AVEReaderContext) context).getService(1))
                        .getDocumentInfos(new int[] { page });
        if (!infos.isEmpty()) {
            pageInfo = infos.values().iterator().next();
        }
        return pageInfo;
    }

    /**
     * ReflowPageからTOC位置用の記事を取得.
     *
     * @param tocItem 記事
     * @return Reflow記事アイテムリスト
     */
    private List<ReaderDocumentService.DocumentItem> findReflowItems(ReaderDocumentService.DocumentItem tocItem) {
        // Collects the child items of tocItem in the group 2 document into one flat list; returns
        // an empty list when that document is absent.
        List<ReaderDocumentService.DocumentItem> reflowItems = new ArrayList<>();
        if (this.bookmarkPage != null) {
            Map<ReaderDocumentService.DocumentItem, List<ReaderDocumentService.DocumentItem>> itemsByLocations = locationProvider
                    .getChildItems(Arrays.asList(tocItem), this.bookmarkPage.getDocumentId());
            for (List<ReaderDocumentService.DocumentItem> items : itemsByLocations.values()) {
                reflowItems.addAll(items);
            }
        }
        return reflowItems;
    }

    private void initPanel(Context context) {
        this.context = context;
        readerController = (LocationNavigator) ((AVEReaderContext) context).getService(0);
        locationProvider = (ReaderDocumentService) ((AVEReaderContext) context).getService(3);

        tocService = (AnnotationManager) ((AVEReaderContext) context).getService(7);
        // Each bookmark add, remove or load rebuilds the header so the bookmark icons match; add
        // and remove also sync bookmarks through BookmarkProvider.
        tocService.addListener(new AnnotationManager.AnnotationListener() {
            @Override
            public void onBookmarkAdded(AnnotationManager.Annotation2 annotation) {
                AppLogger.INSTANCE.log(annotation.getTitle());
                slidingPanel.setContentView(createHeaderView());
                BookmarkProvider.getInstance().syncBookmarks();
            }

            @Override
            public void onBookmarkChanged(AnnotationManager.Annotation2 annotation) {
            }

            @Override
            public void onBookmarkRemoved(AnnotationManager.Annotation2 annotation) {
                AppLogger.INSTANCE.log(annotation.getTitle());
                slidingPanel.setContentView(createHeaderView());
                BookmarkProvider.getInstance().syncBookmarks();
            }

            @Override
            public void onBookmarksLoaded(Collection<AnnotationManager.Annotation2> annotations) {
                for (AnnotationManager.Annotation2 annotation : annotations) {
                    AppLogger.INSTANCE.log(annotation.getTitle());
                }
                slidingPanel.setContentView(createHeaderView());
            }
        });

        // The panel is configured before firstPage and rootItem are found, so this first header
        // has no tree. The tree appears on a later rebuild, such as from dispatchEvent or a
        // bookmark callback.
        slidingPanel = new SlidingPanel(context);
        configurePanel();

        this.firstPage = getPageAt(context, 0);
        if (this.firstPage == null) {
            // a magazine issue: the parser keeps its TOC file's entries under its magazine reader
            this.firstPage = getPageAt(context, 1);
        }
        if (this.firstPage != null) {
            this.rootItem = locationProvider.getDocumentRoot(this.firstPage.getDocumentId());
            // Registered only when a TOC document exists; when the panel closes, groups 1 and 2
            // get setVisibilityForGroups with animation.
            this.slidingPanel.addSlideListener(new SlidingPanel.OnSlideListener() {
                @Override
                public void onStateChanged(boolean isOpened) {
                    if (!isOpened) {
                        selectPage(1);
                        selectPage(2);
                    }
                }
            });
        }

        // Found last, so reflow items show only in trees built after initPanel returns.
        this.bookmarkPage = getPageAt(context, 2);
    }

    private void refreshPage(Integer group) {
        this.notifyPageSelection(group, false);
    }

    private void selectPage(Integer group) {
        this.notifyPageSelection(group, true);
    }

    /**
     * Wraps the single group in a list for the glasspane; refreshPage passes animate false and
     * selectPage passes true.
     */
    private void notifyPageSelection(Integer group, boolean animate) {
        final List<Integer> pageSelected = Arrays.asList(group);
        getGlasspane().setVisibilityForGroups(pageSelected, animate);
    }

    private void scrollToItem(final ScrollView scrollView, int currentIndex) {
        Point screenSize = DeviceUtil.getScreenSize(this.context, false);
        float itemHeight = context.getResources().getDimension(R.dimen.reader_toc_item_height)
                + context.getResources().getDimension(R.dimen.reader_toc_item_line_size);
        // Places the bottom edge of the item at mid-screen. With an item of 48 + 1 px, index 39
        // and a screen 1920 px high, the offset is 49 × 40 − 960 = 1000.
        final int offset = (int) (itemHeight * (currentIndex + 1) - (double) screenSize.y / 2);

        // Posted rather than applied at once, so the scroll runs on a later pass of the view's
        // message queue.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.setScrollY(offset);
            }
        });
    }

    private ScrollView createTocView(ReaderDocumentService.DocumentRoot tocItem) {
        // The tree's children are added by findCurrentIndex, which builds the whole tree before
        // the tree view is created.
        TreeNode root = new TreeNode(tocItem);
        int currentIndex = this.findCurrentIndex(root, tocItem.getItems());
        TreeNode.TreeNodeClickListener listener = this;
        AndroidTreeView tocView = new AndroidTreeView(context, root);
        tocView.setDefaultAnimation(true);
        // Auto toggle is off and every node is expanded below, so taps never collapse entries;
        // node views handle their own clicks.
        tocView.setUseAutoToggle(false);
        tocView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tocView.setDefaultNodeClickListener(listener);
        ScrollView scrollView = (ScrollView) tocView.getView(R.style.TocScrollBar);

        /* Let all nodes expanded */
        tocView.expandAll();

        /* Scroll to the current location */
        if (currentIndex != -1) {
            scrollToItem(scrollView, currentIndex);
        }

        return scrollView;
    }

    /**
     * Sets full-size layout params and a minimum content width equal to the screen width, then
     * replaces the content with a freshly built header.
     */
    private void configurePanel() {
        slidingPanel.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, BarContainer.BarLayoutParams.Position.CONTENT));
        slidingPanel.setSlidingSide(80);
        Point windowSize = DeviceUtil.getScreenSize(this.context, false);
        slidingPanel.setContentViewMinimumWidth(windowSize.x);
        slidingPanel.setContentView(createHeaderView());
    }

    /**
     * View holder for one TOC node. The context must be a ReaderActivity, because clicks cast it
     * to reach the glasspane.
     */
    public static class TocNodeAdapter extends TreeNode.BaseNodeViewHolder<TocNode> {
        private LocationNavigator controller;
        private AnnotationManager tocService;

        public TocNodeAdapter(Context context, LocationNavigator controller, AnnotationManager tocService) {
            super(context);
            this.controller = controller;
            this.tocService = tocService;
        }

        @Override
        public View createNodeView(TreeNode node, final TocNode value) {
            final View view = LayoutInflater.from(context).inflate(R.layout.content_toc_item, null, false);

            if (value != null && value.getItem() != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.goToLocation(value.getItem().getLocation(), true, null);
                        // the table (bar 3) closes on the page it opened, so that the toolbar's item opens it again
                        ((ReaderActivity) context).getGlasspane().onEventFlags(3, false, true, null);
                    }
                });

                if (value.getItem().getTitle() != null) {
                    TextView itemView = (TextView) view.findViewById(R.id.toc_item_title);
                    itemView.setText(value.getItem().getTitle());
                    itemView.setTextColor(getTextColor(value));
                }

                // The reflow icon shows when the entry has reflow items, and the bookmark icon
                // shows when any of those items' locations has a bookmark.
                if (value.hasChildren()) {
                    ImageView reflowIcon = (ImageView) view.findViewById(R.id.toc_item_reflow);
                    ImageView reflowBookmarkIcon = (ImageView) view.findViewById(R.id.toc_item_reflow_bookmark);
                    reflowIcon.setVisibility(View.VISIBLE);

                    for (ReaderDocumentService.DocumentItem item : value.getChildren()) {
                        if (tocService.hasBookmarkAt(item.getLocation())) {
                            reflowBookmarkIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            return view;
        }

        /**
         * The entry that contains a visible location gets a separate color.
         */
        private int getTextColor(TocNode value) {
            return context.getResources().getColor(
                    value.isCurrent() ? R.color.reader_toc_current_text_color : R.color.reader_toc_text_color);
        }
    }

    /**
     * Left empty because clicks are handled by the listeners on each node view.
     */
    @Override
    public void onClick(TreeNode node, Object value) {
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Value held by each tree node: the TOC item, its reflow items from the group 2 document, and
     * whether it covers a visible location.
     */
    public static class TocNode {
        private ReaderDocumentService.DocumentItem item;
        private List<ReaderDocumentService.DocumentItem> children;
        private boolean current;

        public TocNode(ReaderDocumentService.DocumentItem item, List<ReaderDocumentService.DocumentItem> children, boolean current) {
            this.item = item;
            this.children = children;
            this.current = current;
        }

        public ReaderDocumentService.DocumentItem getItem() {
            return this.item;
        }

        public List<ReaderDocumentService.DocumentItem> getChildren() {
            return this.children;
        }

        public boolean isCurrent() {
            return this.current;
        }

        /**
         * Null and empty lists both count as having no reflow items.
         */
        public boolean hasChildren() {
            return this.children != null && this.children.size() > 0;
        }
    }

    /**
     * Adds items under root depth-first; index and currentIndex are one-element arrays so the
     * counts are shared across the recursion. For entry A with child A1, followed by B, the
     * indexes are A 0, A1 1, B 2. If A1 and B are both current, currentIndex stays 1, the first in
     * that order.
     */
    private void buildTree(final TreeNode root, final List<ReaderDocumentService.DocumentItem> items, int[] index,
            int[] currentIndex) {
        // A null list, such as that of an entry with no children, ends the recursion.
        if (items == null) {
            return;
        }

        for (ReaderDocumentService.DocumentItem tocItem : items) {
            List<ReaderDocumentService.DocumentItem> children = findReflowItems(tocItem);

            boolean isCurrent = hasCurrentLocation(tocItem);
            if (isCurrent && currentIndex[0] == -1) {
                currentIndex[0] = index[0];
            }

            TocNode node = new TocNode(tocItem, children, isCurrent);
            TreeNode child = new TreeNode(node).setViewHolder(new TocNodeAdapter(this.context, readerController,
                    tocService));

            root.addChild(child);
            // The index is raised before recursing, so children are numbered after their parent.
            index[0]++;
            buildTree(child, tocItem.getChildren(), index, currentIndex);
        }
    }

    /**
     * Builds the tree under root as a side effect and returns the pre-order index of the first
     * current entry, or -1 when none matches.
     */
    private int findCurrentIndex(TreeNode root, List<ReaderDocumentService.DocumentItem> tocItems) {
        int[] index = new int[] { 0 };
        int[] currentIndex = new int[] { -1 };

        buildTree(root, tocItems, index, currentIndex);

        return currentIndex[0];
    }

    /**
     * An entry is current when any of its locations equals any location the navigator reports as
     * visible. The visible locations are fetched again for each of the entry's locations.
     */
    private boolean hasCurrentLocation(ReaderDocumentService.DocumentItem item) {
        if (item.getLocations() == null) {
            return false;
        }

        for (Location tocLocation : item.getLocations()) {
            for (Location visibleLocation : this.readerController.getVisibleLocations()) {
                if (visibleLocation.equals(tocLocation)) {
                    return true;
                }
            }
        }

        return false;
    }
}
