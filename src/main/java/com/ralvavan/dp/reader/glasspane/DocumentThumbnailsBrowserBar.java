package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.menu.model.MenuBarItemDescription;
import panel.PanelHiddenHandler;
import app.reader.stats.LayoutIds;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.PelnoNixDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.LocationConverter;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import java.io.File;
import java.util.List;

/**
 * Bar used to display the document thumbnails.
 *
 */
public class DocumentThumbnailsBrowserBar extends Glasspane.GlasspaneBar {
    AnnotationManager annotationManager;

    DocumentThumbnailsBrowserView browserView;

    String documentId;

    private int pageIndex;

    private int pageOffset;

    AnnotationManager.AnnotationListener annotationListener =
            new AnnotationManager.AnnotationListener() {

                @Override
                public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType type) {
                    // Only bookmark changes refresh the thumbnails, because only bookmarks are
                    // drawn on them.
                    if (annotation.getType().equals(AnnotationTypeEnum.BOOKMARK)) {
                        // Annotation de type bookmark modifié
                        // Rafraichissement de la vue
                        browserView.refresh();
                    }
                }

                @Override
                public void onDataChanged() {
                    // Changement dans les données
                    // Rafraichissement de la vue
                    browserView.refresh();
                }
            };

    /**
     * True when the document menu has item id 4. The bar's own bookmark button is then hidden and
     * follows the bar's visibility through onBarState.
     */
    boolean bookmarkMenuEnabled = false;

    /**
     * Main constructor.
     *
     * @param glasspane
     */
    public DocumentThumbnailsBrowserBar(Glasspane glasspane) {
        super(glasspane, 2, 0);
    }

    /**
     * Creates the layout of the bar.
     */
    @Override
    public View createView(android.content.Context context,
                           final String configurationData,
                           final AVEDocument document,
                           List<DocumentInfo> documentInfos,
                           final ReaderView readerView) {

        // The view is built once; later calls return it unchanged and do not add the annotation
        // listener again.
        if (browserView == null) {
            annotationManager = document.getAnnotationManager();
            // documentId stays null when the context is not a ReaderActivity, and the
            // PositionLocation objects below are built with it.
            if (context instanceof ReaderActivity) {
                documentId = ((ReaderActivity) context).getCurrentDescription().getAuthor();
            }
            PelnoNixDescription pelnoNixDescription = getGlasspane().getPelnoNixDescription();

            // Position 1 means top; a missing description or any other value places the bar at the
            // bottom.
            boolean topPosition = pelnoNixDescription != null
                    && (pelnoNixDescription.getPosition() == 1);

            BarContainer.BarLayoutParams.Position position = topPosition ? BarContainer.BarLayoutParams.Position.TOP : BarContainer.BarLayoutParams.Position.BOTTOM;

            // Construit le layout
            browserView = createBrowserView(context);
            // Défini l'implémentation de la barre de navigation
            DocumentThumbnailsBrowserImplementation impl = createBrowserImplementation(context,
                    configurationData,
                    document,
                    readerView);

            browserView.setup(impl, topPosition, document.isRightToLeft() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);

            browserView.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position));

            // Parametres supplémentaires s'il sagit d'une StackBar
            if (pelnoNixDescription != null && pelnoNixDescription instanceof StackBarDescription) {
                StackBarDescription stackBarDescription = (StackBarDescription) pelnoNixDescription;
                // Animation mode 0 gives an 800 ms default duration; any other mode gives 500 ms.
                int defaultAnimationDuration = stackBarDescription.getAnimationMode() == 0 ? 800 : 500;
                browserView.setPagerSpacing(stackBarDescription.getSpacing(),
                        stackBarDescription.getItemOffset(),
                        defaultAnimationDuration);
            }

            getGlasspane().getReaderTheme();

            MenuBarDescription menuBarDescription = document.getMenuBar();
            if (menuBarDescription != null) {
                List<MenuBarItemDescription> tabs = menuBarDescription.getItems();
                for (MenuBarItemDescription tab : tabs) {
                    if (tab.getType() == 4) {
                        bookmarkMenuEnabled = true;
                    }
                }

            }
            browserView.setBookmarkButtonVisible(!bookmarkMenuEnabled, false);

            annotationManager.addListener(annotationListener);
        }

        return browserView;
    }

    @Override
    public void onFloatingChanged(boolean floating) {
        if ( floating ) {
            // A floating bar always hides the bookmark button. It shows again only when the
            // bookmark menu does not handle bookmarks.
            browserView.setBookmarkButtonVisible(false, true);
        } else {
            if (!bookmarkMenuEnabled) {
                browserView.setBookmarkButtonVisible(true, true);
            }
        }
    }

    @Override
    public void onPanelShownChanged(boolean previousShownState) {
        super.onPanelShownChanged(previousShownState);

        // On prévient la vue de l'état de l'arrière plan
        if (browserView != null) {
            // The strip (a sliding panel, gone while closed) slides in as the glass pane fades in and
            // out as it fades out, unless the document's browse bar is disabled.
            browserView.setOpenedAnimated(previousShownState && browserView.getImplementation().isVisibleInBar(), true);
            browserView.updateBrowserHeight(previousShownState);
        }
        // Reselects the item saved by the last onLayoutChanged, so the pager catches up on changes
        // made while the panel was not shown.
        if (previousShownState && browserView != null) {
            // Démarre l'animation pour sélectionner l'item
            browserView.selectItem(pageIndex, pageOffset, getGlasspane().getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void onPanelHiddenChanged(boolean previousHiddenState) {
        super.onPanelHiddenChanged(previousHiddenState);
        PanelHiddenHandler.getInstance().onPanelHidden();
    }

    @Override
    public void onLayoutChanged(int indexArticle, int indexPage, int indexSpread) {
        // Saved even while the glasspane is hidden, so onPanelShownChanged can select the item
        // later.
        pageIndex = indexArticle;
        pageOffset = indexPage;
        if (browserView != null) {
            // Démarre l'animation pour sélectionner l'item
            if (getGlasspane().getVisibility() == View.VISIBLE) {
                browserView.selectItem(indexArticle, indexPage, getGlasspane().getVisibility() == View.VISIBLE);
            }
        }
    }

    @Override
    public void onBarState(boolean visible, boolean animate, Object parameters) {
        super.onBarState(visible, animate, parameters);
        // bookmarkMenuEnabled is set only in createView, so it is true only after browserView
        // exists.
        if (bookmarkMenuEnabled) {
            browserView.setBookmarkButtonVisible(visible, animate);
        }
    }

    /**
     * Builds a view to display thumbnail browsing.
     *
     * @return A builded view.
     */
    public DocumentThumbnailsBrowserView createBrowserView(Context context) {
        DocumentThumbnailsBrowserView view = (DocumentThumbnailsBrowserView) LayoutInflater.
                from(context).
                inflate(LayoutIds.thumbnails_browser_bar, getGlasspane(), false);
        return view;
    }

    @Override
    public View getView2() {
        return browserView;
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme newThemeInfo) {
        browserView.applyTheme(newThemeInfo);
        Context context = getGlasspane().getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            PelnoNixDescription pelnoNixDescription = getGlasspane().getPelnoNixDescription();
            if (pelnoNixDescription != null) {
                // Colours the system bar next to the browse bar: the status bar when it sits on
                // top, the navigation bar when it sits at the bottom.
                boolean topPosition = (pelnoNixDescription.getPosition() == 1);
                if (topPosition) {
                    activity.getWindow().
                            setStatusBarColor(newThemeInfo.getPrimaryColor());
                } else {
                    activity.getWindow().
                            setNavigationBarColor(newThemeInfo.getPrimaryColor());
                }
            }
        }
    }

    /**
     * Initializes the implementation for the browser bar.
     *
     * @return An implementation for the browser.
     */
    private DocumentThumbnailsBrowserImplementation createBrowserImplementation(final Context context, String configData, final AVEDocument document, final ReaderView readerView) {
        return new DocumentThumbnailsBrowserImplementation() {

            boolean iconResolved = false;
            File customThumbnail = null;

            @Override
            public UserInterfaceService.Theme getReaderTheme2() {
                return getGlasspane().getReaderTheme();
            }

            @Override
            public int getPageCount() {
                return document.getArticles().size();
            }

            @Override
            public int getChapterPageCount(int articleIndex) {
                return document.getArticle(articleIndex).getPageCount();
            }

            @Override
            public Page getPage(int articleIndex, int spreadIndex) {
                return document.getPage(context, articleIndex, spreadIndex);
            }

            @Override
            public boolean isSpecialPage(int articleIndex, int pageIndex) {
                return document.getPage(context, articleIndex, pageIndex) instanceof Spread;
            }

            @Override
            public boolean isBookmarked(int articleIndex, int pageIndex, int internalPageIndex) {
                // A sub-page index of -1 is looked up as sub-page 0.
                PagePositionLocation location = document.getPagePositionLocation(context, new PositionLocation(documentId, articleIndex, pageIndex, (internalPageIndex == -1) ? 0 : internalPageIndex));
                return annotationManager.hasBookmark(location);
            }

            @Override
            public void goToPage(int articleIndex, int pageIndex, int pageOffset) {
                // The context must implement AVEReaderContext; otherwise the cast throws.
                AVEReaderContext aveContext = (AVEReaderContext) context;
                UserInterfaceService uiService = (UserInterfaceService) aveContext.getService(9);
                if (uiService != null) {
                    // The location reported to the service uses pageOffset as its page index,
                    // while readerView gets both indices.
                    PositionLocation readerLocation = new PositionLocation(documentId, articleIndex, pageOffset, 0);
                    uiService.navigateTo(LocationConverter.fromReaderLocation(readerLocation));
                }
                readerView.goToPage(articleIndex, pageIndex, pageOffset,null, true);
                // Navigating from a thumbnail toggles the glasspane, which normally hides it.
                getGlasspane().toggleVisibility();
            }

            @Override
            public void openPage(int articleIndex, int pageIndex) {
                AVEReaderContext aveContext = (AVEReaderContext) context;
                UserInterfaceService uiService = (UserInterfaceService) aveContext.getService(9);
                if (uiService != null) {
                    PositionLocation readerLocation = new PositionLocation(documentId, articleIndex, pageIndex, 0);
                    uiService.navigateTo(LocationConverter.fromReaderLocation(readerLocation));
                }
                readerView.openPage(articleIndex, pageIndex);
                getGlasspane().toggleVisibility();
            }

            @Override
            public boolean isSimpleLayout() {
                // Simple means layout mode 1 with at most two articles.
                return document.getLayoutMode() == 1 && document.getArticles().size() <= 2;
            }

            @Override
            public File getCustomThumbnailFile() {
                // The lookup runs only once. A null result is cached too, so changes to the menu
                // later are not picked up.
                if (!iconResolved) {
                    MenuBarDescription menu = getGlasspane().getMenuBarDescription();
                    // getMenuBarDescription must not return null here, or this call throws.
                    MenuBarItemDescription item = menu.getItemByType(11);
                    if (item != null) {
                        String customIcon = item.getCustomIcon();

                        // A custom icon is preferred over the regular icon; empty strings count as
                        // absent.
                        if (!TextUtils.isEmpty(customIcon)) {
                            customThumbnail = new File(customIcon);
                        } else {
                            customIcon = item.getIconPath();
                            if (!TextUtils.isEmpty(customIcon)) {
                                customThumbnail = new File(customIcon);
                            }
                        }
                    }
                    iconResolved = true;
                }
                return customThumbnail;
            }

            @Override
            public Page getCurrentPage() {
                // Updated first so the page returned reflects the reader's current position.
                readerView.updateCurrentPage();
                return readerView.getCurrentPage();
            }

            @Override
            public String getChapterTitle(int articleIndex) {
                Article article = document.getArticle(articleIndex);
                return article != null ? article.getTitle() : null;
            }

            @Override
            public int getVirtualPageCount() {
                int count = 0;
                for (int i = 0; i < document.getArticles().size(); i++) {
                    // Each article adds its page count minus one. For example, articles with 3 and
                    // 4 pages give 2 + 3 = 5.
                    count += document.getArticle(i).getPageCount() - 1;
                }
                return count;
            }

            @Override
            public int[] mapToChapterIndices(int virtualPageOffset) {
                int totalArticleCount = 0;
                int currentArticleIndex = 0;
                int[] indices = new int[2];

                // Walks articles while the offset lies beyond the current one; each article spans
                // pageCount slots counted with its index. For example, with page counts 3 and 4,
                // offset 4 gives article 1 at index 4 - 2 - 1 = 1.
                while (currentArticleIndex < document.getArticles().size() &&
                        virtualPageOffset > (totalArticleCount + currentArticleIndex + document.getArticle(currentArticleIndex).getPageCount() - 1)) {
                    totalArticleCount += (document.getArticle(currentArticleIndex).getPageCount() - 1);
                    currentArticleIndex += 1;
                }
                indices[0] = currentArticleIndex;
                // An offset past the end leaves indices[0] equal to the article count.
                indices[1] = virtualPageOffset - totalArticleCount - currentArticleIndex;

                return indices;
            }

            @Override
            public String getPageLabel(int articleIndex, int spreadIndex) {
                Page page = document.getPage(context, articleIndex, spreadIndex);
                String s = null;
                if (page != null) {
                    // The browser view decodes this as the page's thumbnail file (a spread's
                    // previews joined by ';'): the preview path, else the page's name.
                    s = TextUtils.isEmpty(page.getPreview()) ? page.getName() : page.getPreview();
                    // An empty page number label falls back to the order label; a missing page
                    // gives null.
                    if (TextUtils.isEmpty(s)) {
                        s = page.getPageId();
                    }
                }
                return s;
            }

            @Override
            public boolean isVisibleInBar() {
                // A bar with no browse bar description in the document is always visible.
                return getGlasspane() != null && (getGlasspane().getPelnoNixDescription() == null || getGlasspane().getPelnoNixDescription().isActivated());
            }

            @Override
            public int getAnnotationCount(int articleIndex, int pageIndex) {
                Page page = document.getPage(context, articleIndex, pageIndex);
                // The number of pages in the spread; a plain page (a Mag document's) is one.
                return page instanceof Spread ? ((Spread) page).getPages().size() : 1;
            }
        };
    }

    @Override
    public boolean isAvailable() {
        // Only valid after createView; before that browserView is null.
        return browserView.isShown();
    }

    /**
     * Defines all mandatory methods for browsing a document.
     */
    public interface DocumentThumbnailsBrowserImplementation {

        UserInterfaceService.Theme getReaderTheme2();

        /**
         * Returns the article count of the current document.
         *
         * @return article count of the current document
         */
        int getPageCount();

        /**
         * Returns the page count of a specific chapter. The chapter index is zero based.
         *
         * @param articleIndex zero based chapter index
         * @return the page count of the specified chapter
         */
        int getChapterPageCount(int articleIndex);

        /**
         * Returns the title of the specified chapter.
         *
         * @param articleIndex zero based index
         * @return the title of the chapter specified or null
         */
        String getChapterTitle(int articleIndex);

        /**
         * Gets the global page props for the specified article index and spread index.
         *
         * @param articleIndex zero based article index
         * @param spreadIndex zero based spread index
         * @return a page
         */
        Page getPage(int articleIndex, int spreadIndex);

        /**
         * Indicates whether the specified page is a spread page or not. The page index is a
         * zero based index.
         *
         * @param articleIndex zero based article index
         * @param pageIndex zero based page index
         * @return true if the page is a spread page false otherwise
         */
        boolean isSpecialPage(int articleIndex, int pageIndex);

        /**
         * Indicates whether the specified page is bookmarked or not. The page index is a
         * zero based index.
         *
         * @param articleIndex zero based article index
         * @param pageIndex zero based page index
         * @param subPageIndex zero based sub page index, -1 is treated as 0
         * @return true if the page is bookmarked false otherwise
         */
        boolean isBookmarked(int articleIndex,
                             int pageIndex,
                             int subPageIndex);

        /**
         * Goes in the specified page. The page and the sub page indices are zero based.
         *
         * @param articleIndex zero based article index
         * @param pageIndex zero based page index
         * @param subPageIndex zero based sub page index
         */
        void goToPage(int articleIndex, int pageIndex, int subPageIndex);

        /**
         * Opens in the specified page. The page index is zero based.
         *
         * @param articleIndex zero based article index
         * @param pageIndex zero based page index
         */
        void openPage(int articleIndex, int pageIndex);

        /**
         * Checks if the document layout is simple or not.
         *
         * @return true if the document layout is simple, false otherwise.
         */
        boolean isSimpleLayout();

        /**
         * Gets the custom thumbnail image.
         *
         * @return a file pointing to the custom thumbnail image of null if it doesn't exist.
         */
        File getCustomThumbnailFile();

        /**
         * Returns the page shown currently.
         *
         * @return the current page
         */
        Page getCurrentPage();

        /**
         * Gets the virtual page count of the current document.
         *
         * @return the page count
         */
        int getVirtualPageCount();

        /**
         * Gets the pair of indices (article index and page index inside the article) from the virtual page offset.
         *
         * @param pageOffset zero based page offset inside the document
         * @return the indices
         */
        int[] mapToChapterIndices(int pageOffset);

        /**
         * Gets the label used to indicate the page number of this page.
         *
         * @param articleIndex zero based index of the article
         * @param pageIndex zero based index of the page inside the article
         * @return a page label
         */
        String getPageLabel(int articleIndex, int pageIndex);

        /**
         * Defines if the bar is visible or not.
         * A bar is visible if it is activated in its bar description or if this description doesn't exist in the document.
         *
         * @return true if the bar is visible, false otherwise.
         */
        boolean isVisibleInBar();

        /**
         * Gets the number of pages of the spread at the specified position.
         */
        int getAnnotationCount(int indexArticle, int indexPage);
    }
}
