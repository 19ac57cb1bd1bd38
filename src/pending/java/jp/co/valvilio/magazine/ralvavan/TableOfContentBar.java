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

import com.ralvavan.dp.reader.engine.o_2;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.e_2;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.r_2;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.n_2;
import com.ralvavan.dp.reader.sdk.p_2;
import com.ralvavan.dp.reader.sdk.w_2;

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

import um.a_2;

/**
 * Table of contents panel built as a tree, with reflow articles and bookmark markers shown under
 * each entry.
 */
public class TableOfContentBar extends Glasspane.a_2 implements a_2.b_2 {
    private Context context;

    private n_2 readerController;
    private w_2 locationProvider;

    private p_2.a_2 firstPage;
    private p_2.a_2 bookmarkPage;
    private w_2.a_2 rootItem;
    private com.ralvavan.dp.reader.sdk.a_2 tocService;

    private SlidingPanel slidingPanel;

    public TableOfContentBar(Glasspane pane) {
        super(pane, 3, 0);
    }

    @Override
    public void o(UserInterfaceService.Theme theme) {
    }

    @Override
    public View F(Context context, String option, AVEDocument aveDocument, List<r_2> documents,
            o_2 view) {
        if (this.slidingPanel == null) {
            initPanel(context);
        }

        return this.slidingPanel;
    }

    @Override
    public boolean x() {
        return this.slidingPanel.isShown();
    }

    @Override
    public View C() {
        return this.slidingPanel;
    }

    /**
     * On event 3 with animation both groups are refreshed and the tree rebuilt, so the current
     * entry follows the reading position.
     */
    @Override
    public void L(int event, boolean animate, boolean userInteraction, Object extension) {
        if (event == 3 && animate) {
            refreshPage(1);
            refreshPage(2);

            if (this.rootItem != null) {
                configurePanel();
            }
        }

        super.L(event, animate, userInteraction, extension);
    }

    @Override
    public void N(boolean opened, boolean animated, Object extension) {
        super.N(opened, animated, extension);
        this.slidingPanel.setOpenedAnimated(opened, animated);
    }

    /**
     * Builds a new header and tree every time, so any annotation change recreates the whole view.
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
     * Returns null when the provider has no page for the given index.
     */
    private p_2.a_2 getPageAt(Context context, int page) {
        p_2.a_2 pageInfo = null;
        Map<String, p_2.a_2> infos = ((p_2) ((AVEReaderContext) context).S0(1))
                        .a0(new int[] { page });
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
    private List<w_2.b_2> findReflowItems(w_2.b_2 tocItem) {
        // Empty unless the bookmark page exists.
        List<w_2.b_2> reflowItems = new ArrayList<>();
        if (this.bookmarkPage != null) {
            Map<Location, List<w_2.b_2>> itemsByLocations = locationProvider
                    .I(Arrays.asList(tocItem), this.bookmarkPage.a());
            for (List<w_2.b_2> items : itemsByLocations.values()) {
                reflowItems.addAll(items);
            }
        }
        return reflowItems;
    }

    /**
     * The context must be an AVEReaderContext; the service indexes 0, 3 and 7 match those used by
     * ReflowBar.
     */
    private void initPanel(Context context) {
        this.context = context;
        readerController = (n_2) ((AVEReaderContext) context).S0(0);
        locationProvider = (w_2) ((AVEReaderContext) context).S0(3);

        tocService = (com.ralvavan.dp.reader.sdk.a_2) ((AVEReaderContext) context).S0(7);
        // Adding or changing an annotation rebuilds the panel and syncs bookmarks; the bulk
        // callback only rebuilds.
        tocService.m(new com.ralvavan.dp.reader.sdk.a_2.b_2() {
            @Override
            public void A(com.ralvavan.dp.reader.sdk.a_2.a_3 annotation) {
                AppLogger.INSTANCE.log(annotation.getTitle());
                slidingPanel.setContentView(createHeaderView());
                BookmarkProvider.getInstance().syncBookmarks();
            }

            @Override
            public void d(com.ralvavan.dp.reader.sdk.a_2.a_3 annotation) {
            }

            @Override
            public void Z(com.ralvavan.dp.reader.sdk.a_2.a_3 annotation) {
                AppLogger.INSTANCE.log(annotation.getTitle());
                slidingPanel.setContentView(createHeaderView());
                BookmarkProvider.getInstance().syncBookmarks();
            }

            @Override
            public void i0(Collection<com.ralvavan.dp.reader.sdk.a_2.a_3> annotations) {
                for (com.ralvavan.dp.reader.sdk.a_2.a_3 annotation : annotations) {
                    AppLogger.INSTANCE.log(annotation.getTitle());
                }
                slidingPanel.setContentView(createHeaderView());
            }
        });

        slidingPanel = new SlidingPanel(context);
        // The first build runs before rootItem is set, so it shows only the header; later rebuilds
        // add the tree.
        configurePanel();

        this.firstPage = getPageAt(context, 0);
        if (this.firstPage != null) {
            this.rootItem = locationProvider.t(this.firstPage.a());
            // When the panel closes both groups are selected again, with animation.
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

        // Set after the first build, so reflow children appear only in later rebuilds.
        this.bookmarkPage = getPageAt(context, 2);
    }

    private void refreshPage(Integer group) {
        this.notifyPageSelection(group, false);
    }

    private void selectPage(Integer group) {
        this.notifyPageSelection(group, true);
    }

    private void notifyPageSelection(Integer group, boolean animate) {
        final List<Integer> pageSelected = Arrays.asList(group);
        z().E(pageSelected, animate);
    }

    /**
     * Centers the item on screen, for example a 100 px row at index 9 on a 1920 px screen scrolls
     * to 1000 - 960 = 40.
     */
    private void scrollToItem(final ScrollView scrollView, int currentIndex) {
        Point screenSize = DeviceUtil.getScreenSize(this.context, false);
        float itemHeight = context.getResources().getDimension(R.dimen.reader_toc_item_height)
                + context.getResources().getDimension(R.dimen.reader_toc_item_line_size);
        final int offset = (int) (itemHeight * (currentIndex + 1) - (double) screenSize.y / 2);

        // Posted so the scroll happens after the tree view has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.setScrollY(offset);
            }
        });
    }

    private ScrollView createTocView(w_2.a_2 tocItem) {
        a_2 root = new a_2(tocItem);
        // Building the tree also finds the current item, so this must run before the tree view is
        // created.
        int currentIndex = this.findCurrentIndex(root, tocItem.a());
        a_2.b_2 listener = this;
        AndroidTreeView tocView = new AndroidTreeView(context, root);
        tocView.l(true);
        tocView.p(false);
        tocView.m(R.style.TreeNodeStyleCustom);
        tocView.o(listener);
        ScrollView scrollView = (ScrollView) tocView.j(R.style.TocScrollBar);

        /* Let all nodes expanded */
        tocView.h();

        /* Scroll to the current location */
        if (currentIndex != -1) {
            scrollToItem(scrollView, currentIndex);
        }

        return scrollView;
    }

    private void configurePanel() {
        slidingPanel.setLayoutParams(new e_2.c_2(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, e_2.c_2.a_2.CONTENT));
        slidingPanel.setSlidingSide(80);
        Point windowSize = DeviceUtil.getScreenSize(this.context, false);
        slidingPanel.setContentViewMinimumWidth(windowSize.x);
        slidingPanel.setContentView(createHeaderView());
    }

    public static class TocNodeAdapter extends a_2.a_3<TocNode> {
        private n_2 controller;
        private com.ralvavan.dp.reader.sdk.a_2 tocService;

        public TocNodeAdapter(Context context, n_2 controller, com.ralvavan.dp.reader.sdk.a_2 tocService) {
            super(context);
            this.controller = controller;
            this.tocService = tocService;
        }

        @Override
        public View a(a_2 node, final TocNode value) {
            final View view = LayoutInflater.from(e).inflate(R.layout.content_toc_item, null, false);

            if (value != null && value.getItem() != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.v(value.getItem().e(), true);
                    }
                });

                if (value.getItem().getTitle() != null) {
                    TextView itemView = (TextView) view.findViewById(R.id.toc_item_title);
                    itemView.setText(value.getItem().getTitle());
                    itemView.setTextColor(getTextColor(value));
                }

                if (value.hasChildren()) {
                    ImageView reflowIcon = (ImageView) view.findViewById(R.id.toc_item_reflow);
                    ImageView reflowBookmarkIcon = (ImageView) view.findViewById(R.id.toc_item_reflow_bookmark);
                    reflowIcon.setVisibility(View.VISIBLE);

                    for (w_2.b_2 item : value.getChildren()) {
                        if (tocService.s(item.e())) {
                            reflowBookmarkIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            return view;
        }

        private int getTextColor(TocNode value) {
            return e.getResources().getColor(
                    value.isCurrent() ? R.color.reader_toc_current_text_color : R.color.reader_toc_text_color);
        }
    }

    @Override
    public void a(a_2 node, Object value) {
    }

    @Override
    public void u() {
        super.u();
    }

    public static class TocNode {
        private w_2.b_2 item;
        private List<w_2.b_2> children;
        private boolean current;

        public TocNode(w_2.b_2 item, List<w_2.b_2> children, boolean current) {
            this.item = item;
            this.children = children;
            this.current = current;
        }

        public w_2.b_2 getItem() {
            return this.item;
        }

        public List<w_2.b_2> getChildren() {
            return this.children;
        }

        public boolean isCurrent() {
            return this.current;
        }

        public boolean hasChildren() {
            return this.children != null && this.children.size() > 0;
        }
    }

    /**
     * Depth-first build; index counts nodes in display order and currentIndex stores the first
     * current one, both in one-element arrays so recursion can update them.
     */
    private void buildTree(final a_2 root, final List<w_2.b_2> items, int[] index,
            int[] currentIndex) {
        if (items == null) {
            return;
        }

        for (w_2.b_2 tocItem : items) {
            List<w_2.b_2> children = findReflowItems(tocItem);

            boolean isCurrent = hasCurrentLocation(tocItem);
            // Only the first matching entry is kept, even if a nested child also matches.
            if (isCurrent && currentIndex[0] == -1) {
                currentIndex[0] = index[0];
            }

            TocNode node = new TocNode(tocItem, children, isCurrent);
            a_2 child = new a_2(node).j(new TocNodeAdapter(this.context, readerController,
                    tocService));

            root.a(child);
            // Counted before recursing so children follow their parent in order, matching the
            // expanded tree.
            index[0]++;
            buildTree(child, tocItem.a(), index, currentIndex);
        }
    }

    private int findCurrentIndex(a_2 root, List<w_2.b_2> tocItems) {
        int[] index = new int[] { 0 };
        int[] currentIndex = new int[] { -1 };

        buildTree(root, tocItems, index, currentIndex);

        return currentIndex[0];
    }

    /**
     * True if any location of the item is currently visible; a null location list counts as not
     * current.
     */
    private boolean hasCurrentLocation(w_2.b_2 item) {
        if (item.c() == null) {
            return false;
        }

        for (Location tocLocation : item.c()) {
            for (Location visibleLocation : this.readerController.w()) {
                if (visibleLocation.equals(tocLocation)) {
                    return true;
                }
            }
        }

        return false;
    }
}
