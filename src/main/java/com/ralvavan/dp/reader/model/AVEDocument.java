/*
 * AVEDocument holds the parsed model of a reader document: its ordered articles, whose layouts
 * hold plain pages or spreads of inner pages, plus anchors, scenes, layouts, readers, media and
 * settings that the parsers fill through the setters and map getters. Reader locations of several
 * kinds are turned into a concrete page by resolvePage. Position locations are first normalized,
 * through the page position index when one is set. Anchor, scene and element locations are looked
 * up and then narrowed to one page of a spread by their frame. Page-counting helpers feed
 * getProgress, and getCurrentLayout picks the layout from the device orientation.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.PdfPreviewDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.model.stats.BaseStats;

import app.gallery.ImageGallery;
import app.menu.model.ItemSlot;
import app.menu.model.ZoneHolder;
import app.reader.json.JsonModelBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AVEDocument implements Parcelable {

    /**
     * Root folder of the document; the search database, web reflow, resource and file-source paths
     * are all built by appending to it.
     */
    private String                  basePath;
    private String                  name;
    private String                  description;
    private String                  credits;
    /**
     * Order matters: section numbers in locations and page indexes are positions in this list.
     */
    private List<Article>           articles;
    /**
     * Keyed by anchor name; resolvePage looks anchor locations up here.
     */
    private Map<String, Anchor>     anchors;
    private Map<String, Point>      points;
    private Map<String, String>     attributes;
    private ReaderSettings          readerSettings;
    private ReflowSettings          reflowSettings;
    private NavigationModeType      navigationMode;
    private NavigationModeType      secondaryNavigationMode;
    private Boolean                 printable;
    /**
     * Keyed by scene id, like rects below; a scene location uses the same id in both maps to get
     * its spread and the frame inside it.
     */
    private Map<String, Spread>     spreads;
    private Map<String, Constants.Rect> rects;
    private Map<String, String>     extras;
    /**
     * Created empty by the public constructor; putReader recreates it if setReaders stored null.
     */
    private Map<String, ReaderInfo> readers;
    private Map<String, MediaInfo>  mediaInfos;
    private Map<String, TextStyle>  textStyles;
    private MenuBarDescription      menuBar;
    private ZoneHolder              zoneHolder;
    private ItemSlot                itemSlot;
    private boolean                 rightToLeft;
    private CommentSettings         commentSettings;
    private ImageGallery            imageGallery;

    /**
     * Group id to the pages added with addPageToGroup, in insertion order.
     */
    private Map<String, List<Page>> pageGroups;

    /**
     * When set, normalizeLocation hands every location to it instead of doing its own conversion.
     */
    private PagePositionIndex       pagePositionIndex;
    private List<BaseStats>         stats;

    private boolean                 readable;
    private Boolean                 cachedFlag;
    private String                  fileName;
    private Boolean                 navigable;
    private AnnotationManager       annotationManager;
    private String                  searchDbName;
    /**
     * Null until isSearchDbAvailable first runs, then holds that first answer for the life of this
     * object.
     */
    private Boolean                 searchDbAvailable;
    private DocumentDescription     documentDescription;
    private boolean                 versionEnabled;
    /**
     * Backs nextId; separate from lastUniqueId, so the "1", "2" ids and the "LE1", "LE2" ids are
     * counted independently.
     */
    private AtomicInteger           idCounter                       = new AtomicInteger();
    /**
     * Built with a reference to this document.
     */
    private ResourceStatus          resourceStatus                  = new ResourceStatus( this );

    private boolean                 pending                         = false;
    /**
     * Layout id to spec; a Hashtable, so its enumeration order is not the insertion order.
     */
    private Hashtable<String, LayoutSpec> layouts;

    // The total amount of pages in the document.
    private int                     totalPageCount                  = 0;
    /**
     * Starts at 0, so the first id generateUniqueId hands out is "LE1".
     */
    private int                     lastUniqueId                    = 0;

    private boolean                 ready                           = false;

    private boolean                 downloaded                      = false; 

    private Article                 currentArticle;

    /**
     * Created in the public constructor with this document as its model.
     */
    private JsonModelBuilder        jsonModelBuilder;

    /**
     * Linear scan by article id; returns the position of the first match, or -1 when no article
     * has that id.
     */
    public int indexOfArticle(String articleId) {
        int index = 0;

        for (Article article : articles) {
            if (article.getId().equals(articleId))
                return index;

            index++;
        }

        return -1;
    }

    /**
     * The loop does not stop at a match, so the last summary article wins: with summaries at
     * positions 2 and 5 the result is 5. With no summary the result is 0, the same as when the
     * first article is the summary.
     */
    public int getSummaryIndex() {
        int index = 0;
        int summaryIndex = 0;

        for (Article section : articles) {
            if (section.isSummary()) {
                summaryIndex = index;
            }

            index++;
        }

        return summaryIndex;
    }

    public Constants.AVEDocumentType getDocumentType() {
        return readerSettings.getDocumentType();
    }

    /**
     * Chooses between the first two inner pages of the spread by how much the given frame overlaps
     * each fixed half rect; a tie goes to the left page, index 0.
     */
    private Pair<Page, Spread> getPageByRect(Spread spread, Constants.Rect rect) {
        Constants.Rect leftRect = new Constants.Rect( 0, 0, 0.5, 1 );
        Constants.Rect rightRect = new Constants.Rect( 0.5, 0, 1, 1 );
        double leftDiff = leftRect.getOverlapPercentage( rect );
        double rightDiff = rightRect.getOverlapPercentage( rect );

        Page page = spread.getPages().get( leftDiff >= rightDiff ? 0 : 1 );

        return new Pair<Page, Spread>( page, spread );
    }

    /**
     * A page that has element descriptions is ready once each PDF preview element among them has a
     * background image path; other element kinds are not checked. A page with no elements is ready
     * once it has a preview.
     */
    private boolean isPageReady(Page page) {
        List<LayoutElementDescription> elementsDescriptions = page.getElementDescriptions();
        int elementsDescriptionsCount = elementsDescriptions.size();
        if (elementsDescriptionsCount > 0) {
            for (int j = 0; j < elementsDescriptionsCount; j++) {
                LayoutElementDescription elementDescription = elementsDescriptions.get( j );
                if (elementDescription instanceof PdfPreviewDescription) {
                    PdfPreviewDescription pdfElementDescription = (PdfPreviewDescription) elementDescription;
                    if (TextUtils.isEmpty( pdfElementDescription.getBackgroundImagePath() )) {
                        return false;
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty( page.getPreview() )) {
                return false;
            }
        }

        return true;
    }

    /**
     * Picks a file for the resolved page. When the spread's group holds several paths joined by
     * ";", the page's position inside the spread selects one: group "a.pdf;b.pdf" and page index 1
     * give "b.pdf". Otherwise the page's own group, then its preview, are used; null when neither
     * is set or the location does not resolve.
     */
    public File getFileForLocation( Context context, ReaderLocation location ) {
        Pair<Page, Spread> pair = resolvePage( context, location );
        if (pair != null) {
            Page page = pair.first;
            Spread spread = pair.second;

            // Only position locations can reach this branch, since resolvePageForRect always pairs
            // its page with a null spread.
            if (spread != null && !TextUtils.isEmpty( spread.getGroup() ) && spread.getGroup().contains( ";" )) {
                int pageIndex = spread.getPages().indexOf( page );
                String[] group = spread.getGroup().split( ";" );

                return new File( group[pageIndex] );
            } else if (!TextUtils.isEmpty( page.getGroup() )) {
                return new File( page.getGroup() );
            } else if (!TextUtils.isEmpty( page.getPreview() )) {
                return new File( page.getPreview() );
            }
        }
        return null;
    }

    /**
     * Null when no readers map exists or no reader is stored under this id.
     */
    public TocContent getReaderToc( String readerId ) {
        if (readers != null) {
            ReaderInfo readerInfo = readers.get( readerId );
            if (readerInfo != null) {
                return readerInfo.getTocContent();
            }
        }
        return null;
    }

    /**
     * A second call with the same reader id replaces the earlier entry.
     */
    public void putReader( String readerId, Constants.ReaderType readerType, TocContent toc ) {
        if (null == readers) {
            readers = new HashMap<String, ReaderInfo>();
        }
        readers.put( readerId, new ReaderInfo( readerId, readerType, toc ) );
    }

    /**
     * Returns the first PDF reader met while iterating a HashMap, so with several PDF readers the
     * one chosen is not defined; null when there is none.
     */
    public TocContent getPdfToc() {
        for (ReaderInfo readerInfo : readers.values()) {
            if (readerInfo.getReaderType() == Constants.ReaderType.ReaderTypePdf) {
                return readerInfo.getTocContent();
            }
        }
        return null;
    }

    /**
     * Walks every page of every article in the layout chosen for the current orientation and stops
     * at the first page that is not ready. A spread is judged by its inner pages, and a spread
     * with no inner pages by itself. An empty document counts as ready.
     */
    public boolean isAllPagesReady( Context context ) {
        LayoutSpec layoutSpec = getCurrentLayout( context );

        int articlesCount = articles.size();

        for (int a = 0; a < articlesCount; ++a) {
            Article article = articles.get( a );
            List<Page> pages = article.getLayout( layoutSpec ).getPages();
            int pagesCount = pages.size();
            for (int p = 0; p < pagesCount; ++p) {
                Page page = pages.get( p );
                if (page instanceof Spread) {
                    Spread spread = (Spread) page;
                    List<Page> spreadPages = spread.getPages();
                    if (spreadPages.size() > 0) {
                        int spreadPagesCount = spreadPages.size();
                        for (int s = 0; s < spreadPagesCount; ++s) {
                            Page spreadPage = spreadPages.get( s );
                            if (!isPageReady( spreadPage )) {
                                return false;
                            }
                        }
                    } else {
                        if (!isPageReady( page )) {
                            return false;
                        }
                    }
                } else {
                    if (!isPageReady( page )) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * The sum is computed once and cached; 0 means "not yet computed", so a document whose
     * articles total zero pages is summed again on every call, and articles added after a nonzero
     * count are not included.
     */
    public int getTotalPageCount(){
        if(totalPageCount == 0){
            for (Article article : articles){
                totalPageCount += article.getPageCount();
            }
        }

        return totalPageCount;
    }

    /**
     * Expects an already normalized location (type -1); debug builds throw when given anything
     * else.
     */
    private Pair<Page, Spread> getPageForPositionLocation(Context context, PositionLocation internalPagePositionLocation) {
        if (EngineConfig.DEBUG && internalPagePositionLocation.getLocationType() != -1) {
            throw new RuntimeException( "getPageForInternalPagePositionLocation got a non converted location" );
        }
        if (internalPagePositionLocation != null) {
            Article article = getArticle( internalPagePositionLocation.getSectionNumber() );
            // The spread number picks the page inside the article, then the page number picks the
            // inner page of that spread.
            Page spread = ((article == null) ? null : article.getPage( context, internalPagePositionLocation.getSpreadNumber() ));
            if (spread != null) {
                if (spread instanceof Spread) {
                    Spread spreadObject = (Spread) spread;
                    if (spreadObject.getPages().size() > 0) {
                        Page page = spreadObject.getPages().get( internalPagePositionLocation.getPageNumber() );
                        return new Pair<Page, Spread>( page, spreadObject );
                    } else {
                        // A spread without inner pages stands for itself, both as page and as
                        // spread.
                        return new Pair<Page, Spread>( spreadObject, spreadObject );
                    }
                } else {
                    // A plain page has no spread, so the second half of the pair is null.
                    return new Pair<Page, Spread>( spread, null );
                }
            }
        }
        return null;
    }

    /**
     * Dispatches on the location type and returns the page together with its spread, or null for a
     * null location or an unhandled type.
     */
    private Pair<Page, Spread> resolvePage( Context context, ReaderLocation location ) {
        if (location != null) {
            switch (location.getLocationType()) {
            case -1:
                return getPageForPositionLocation( context, (PositionLocation) location );
            // Type 0 goes through normalizeLocation first, which turns it into a type -1 position
            // location.
            case 0:
                return getPageForPositionLocation( context, (PositionLocation) normalizeLocation( location ) );
            // An anchor gives the article, the page within it and a frame; the frame then chooses
            // the half of a spread.
            case 1: {
                AnchorLocation anchorLocation = (AnchorLocation) location;
                Anchor anchor = anchors.get( anchorLocation.getAnchorName() );
                return resolvePageForRect( getArticle( anchor.getArt() ).getPage( context, anchor.getPage() ), anchor.getFrame() );
            }
            // The scene id keys both the spread and the frame used to pick a page in it.
            case 2: {
                SceneLocation sceneLocation = (SceneLocation) location;
                return resolvePageForRect( spreads.get( sceneLocation.getSceneId() ), rects.get( sceneLocation.getSceneId() ) );
            }
            // Uses the element that findElementById returns, which is the last one with this id;
            // its page and relative frame decide the result.
            case 3: {
                LayoutElementDescription description = findElementById( ((ElementLocation) location).getElementId() );
                return resolvePageForRect( description.getPage(), description.getRelativeFrame() );
            }
            }
        }
        return null;
    }

    /**
     * A single-page spread resolves to its only page; a spread with several pages resolves to the
     * page its frame overlaps most, or to the first page when the frame is null or empty. Every
     * returned pair here has a null spread.
     */
    private Pair<Page, Spread> resolvePageForRect( Page page, Constants.Rect rect ) {
        if (page instanceof Spread) {
            Spread spread = (Spread) page;
            if (spread.getPages().size() == 1) {
                return new Pair<Page, Spread>( spread.getPages().get( 0 ), null );
            } else {
                if ((rect != null) && !rect.isEmpty()) {
                    return getPageByRect( spread, rect );
                } else {
                    return new Pair<Page, Spread>( spread.getPages().get( 0 ), null );
                }
            }
        } else {
            return new Pair<Page, Spread>( page, null );
        }
    }

    /**
     * Keeps scanning after a match, so when several layouts share a type the last one in Hashtable
     * enumeration order wins, an order not tied to insertion; null when none has the type.
     */
    private LayoutSpec findLayoutByType( int layoutType ) {
        Enumeration<String> e = layouts.keys();
        LayoutSpec landscapeLayoutSpec = null;
        while (e.hasMoreElements()) {
            String layoutId = e.nextElement();
            if (layouts.get( layoutId ).getType() == layoutType) {
                landscapeLayoutSpec = layouts.get( layoutId );
            }
        }
        return landscapeLayoutSpec;
    }

    /**
     * The hidden database is the file ".search.db" directly under the base path.
     */
    public boolean isHiddenSearchDbPresent() {
        return new File( getHiddenSearchDbPath() ).exists();
    }

    /**
     * Checks the named or default database, then the hidden one, and caches the answer; a database
     * that appears later is not seen by this object.
     */
    public boolean isSearchDbAvailable() {
        if (searchDbAvailable == null) {
            searchDbAvailable = isSearchDbPresent() || isHiddenSearchDbPresent();
        }

        return searchDbAvailable;
    }

    /**
     * A default layout counts as usable in landscape.
     */
    public boolean hasLandscapeOrDefaultLayout() {
        Enumeration<String> e = layouts.keys();
        boolean hasLandscapeLayoutSpec = false;
        while (e.hasMoreElements()) {
            String layoutId = e.nextElement();
            if ((layouts.get( layoutId ).getType() == LayoutSpec.TYPE_LANDSCAPE) || (layouts.get( layoutId ).getType() == LayoutSpec.TYPE_DEFAULT)) {
                hasLandscapeLayoutSpec = true;
            }
        }
        return hasLandscapeLayoutSpec;
    }

    /**
     * A default layout counts as usable in portrait as well.
     */
    public boolean hasPortraitOrDefaultLayout() {
        Enumeration<String> e = layouts.keys();
        boolean hasPortraitLayoutSpec = false;
        while (e.hasMoreElements()) {
            String layoutId = e.nextElement();
            if ((layouts.get( layoutId ).getType() == LayoutSpec.TYPE_PORTRAIT) || (layouts.get( layoutId ).getType() == LayoutSpec.TYPE_DEFAULT)) {
                hasPortraitLayoutSpec = true;
            }
        }
        return hasPortraitLayoutSpec;
    }

    /**
     * Adds the page counts of all earlier articles to the page number: articles of 3 and 4 pages,
     * section 2, page 1 give 3 + 4 + 1 = 8.
     */
    public int getAbsolutePageIndex( PagePositionLocation location ) {
        int sectionNumber = location.getSectionNumber();
        int pageIndex = 0;
        for (int i = 0; i < sectionNumber; i++) {
            pageIndex += articles.get( i ).getPageCount();
        }
        return pageIndex + location.getPageNumber();
    }

    // Counts spreads by their inner pages (an empty spread counts as one page).
    public int getPdfPageIndex( Context context, PagePositionLocation location ) {
        int sectionNumber = location.getSectionNumber();
        int pageIndex = 0;
        for (int i = 0; i < sectionNumber; i++) {
            // Only the first page of each earlier article is counted, so an article adds the
            // inner-page count of its first spread, or 1 for a plain page: first pages that are a
            // 2-page spread, an empty spread and a plain page add up to 4.
            Page page = articles.get( i ).getFirstPage( context );
            if (page instanceof Spread) {
                int pageSize = ((Spread) page).getPages().size();
                pageIndex += (pageSize == 0 ? 1 : pageSize);
            } else {
                pageIndex++;
            }
        }
        return pageIndex + location.getPageNumber();
    }

    /**
     * Maps a zero-based global page index to (article index, page within that article's first
     * spread, or within its plain pages).
     */
    public Point getPointForPage( int page ) {
        // Stays (-1, -1) when the page lies beyond every article; the loop stops as soon as x is
        // set.
        Point point = new Point( -1, -1 );
        // Starting at -1 makes the cursor, after adding an article's size, hold that article's
        // last zero-based global page.
        int cursor = -1;

        for (int i = 0; i < articles.size() && point.x == -1; i++) {
            // Always measures the first page of the article's first layout, not the layout for the
            // current orientation.
            Page p = articles.get( i ).getLayouts().get( 0 ).getPages().get( 0 );
            // A spread counts its inner pages; an article of plain pages counts them all.
            int pageSize = p instanceof Spread ? ((Spread) p).getPages().size() : articles.get( i ).getPageCount();
            cursor += (pageSize == 0 ? 1 : pageSize);

            // With plain articles of 3 and 2 pages and page 3, the cursor goes 2 then 4; at 4 the
            // test passes, giving x = 1 and y = (2 - 1) - (4 - 3) = 0.
            if (cursor >= page) {
                point.x = i;
                // Converts the running cursor back to a page inside article i (inside its spread,
                // or among its plain pages): cursor is the last global page of this article, so
                // with a 2-page spread, cursor 5 and page 4, y = (2 - 1) - (5 - 4) = 0.
                point.y = (pageSize - 1) - (cursor - page);
            }
        }

        return point;
    }

    /**
     * Returns the resolved page's own location, or null when the location resolves to nothing.
     */
    public PagePositionLocation getPagePositionLocation( Context context, PositionLocation positionLocation ) {
        Page page = getPageForLocation( context, positionLocation );
        return page != null ? page.getLocation() : null;
    }

    /**
     * Registers a "defaultLayout" spec of default type on first call, so later getLayout and
     * findLayoutByType calls see it too; each call wraps the spec in a new Layout.
     */
    public Layout getDefaultLayout() {
        LayoutSpec layoutSpec = layouts.get( "defaultLayout" );
        if (layoutSpec == null) {
            layoutSpec = new LayoutSpec( "defaultLayout" );
            layoutSpec.setType( LayoutSpec.TYPE_DEFAULT );
            layouts.put( layoutSpec.getId(), layoutSpec );
        }
        return new Layout( layoutSpec );
    }

    /**
     * Out-of-range indexes, negative ones included, give null instead of throwing.
     */
    public Article getArticle(int index) {
        return (index >= 0 && index < articles.size() ? articles.get( index ) : null);
    }

    /**
     * Every article is searched and a later match replaces an earlier one, so the last article
     * holding the identifier wins; null when none does.
     */
    public Page findPage(Context context, String identifier) {
        Page result = null;

        for (Article section : articles) {
            Page pageResult = section.findPage(context, identifier);
            if (pageResult != null) {
                result = pageResult;
            }
        }

        return result;
    }

    /**
     * Page names of all articles concatenated in article order.
     */
    public List<String> getPageNames() {
        List<String> pageNames = new ArrayList<String>();
        for (Article section : articles) {
            pageNames.addAll(section.getPageNames());
        }
        return pageNames;
    }

    /**
     * Null when the section index is out of range.
     */
    public Page getPage(Context context, int sectionIndex, int pageIndex) {
        Article article = getArticle(sectionIndex);
        return ((article != null) ? article.getPage(context, pageIndex) : null);
    }

    public ItemSlot getItemSlot() {
        return itemSlot;
    }

    public void setItemSlot( ItemSlot itemSlot ) {
        this.itemSlot = itemSlot;
    }

    /** A new id, unique within this document, for a layout element that the parsers create. */
    public synchronized String generateUniqueId() {
        lastUniqueId++;
        return "LE" + lastUniqueId;
    }

    /** Whether the pages are read from right to left, as the document's XML says. */
    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public void setRightToLeft( boolean rightToLeft ) {
        this.rightToLeft = rightToLeft;
    }

    /** The document's comment settings; null when the document declares none. */
    public CommentSettings getCommentSettings() {
        return commentSettings;
    }

    /**
     * Needs both settings and at least one entry.
     */
    public boolean hasComments() {
        return commentSettings != null && !commentSettings.getEntries().isEmpty();
    }

    /**
     * With a page position index every location is delegated to it. Without one, only type 0 is
     * converted: a new type -1 location copies the value and reader id. Other types, and null,
     * come back unchanged.
     */
    public ReaderLocation normalizeLocation( ReaderLocation readerLocation ) {
        if (readerLocation != null) {
            if (pagePositionIndex != null) {
                return pagePositionIndex.resolveLocation( readerLocation );
            } else {
                if (readerLocation.getLocationType() == 0) {
                    ReaderLocation normalizedLocation = ReaderLocation.fromType( -1 );
                    normalizedLocation.setLocationValue( readerLocation.getLocationValue() );
                    normalizedLocation.setReaderId( readerLocation.getReaderId() );
                    return normalizedLocation;
                }
            }
        }
        return readerLocation;
    }

    /**
     * Searches every layout of every article, not only the current one, and keeps the last
     * description whose id matches; null for a null id or no match.
     */
    public LayoutElementDescription findElementById( String elementId ) {
        LayoutElementDescription layoutElementDesc = null;
        if (elementId != null) {
            for (Article section : articles) {
                for (Layout layout : section.getLayouts()) {
                    for (Page page : layout.getPages()) {
                        for (LayoutElementDescription description : page.getElements()) {
                            if (description.getId() != null) {
                                if (description.getId().equals( elementId )) {
                                    layoutElementDesc = description;
                                }
                            }
                        }
                    }
                }
            }
        }
        return layoutElementDesc;
    }
    
    /**
     * Returns every match in article, layout, page and element order; comparing from elementId
     * makes descriptions with a null id simply not match. Empty list for a null id.
     */
    public List<LayoutElementDescription> findElementsById( String elementId ) {
        List <LayoutElementDescription> layoutElementsDesc = new ArrayList<LayoutElementDescription>();
        if (elementId != null) {
            for (Article section : articles) {
                for (Layout layout : section.getLayouts()) {
                    for (Page page : layout.getPages()) {
                        for (LayoutElementDescription description : page.getElements()) {
                            if (elementId.equals(description.getId()) )
                                layoutElementsDesc.add(description);
                        }
                    }
                }
            }
        }
        return layoutElementsDesc;
    }

    public Map<String, TextStyle> getTextStyles() {
        return textStyles;
    }

    /**
     * Null when no style has this name.
     */
    public TextStyle getTextStyle( String style ) {
        return textStyles.get( style );
    }

    /**
     * Falls back to "search.db" under the base path when no database name was set.
     */
    public String getSearchDbPath() {
        if (searchDbName != null) {
            return getBasePath() + "/" + searchDbName;
        }
        return getBasePath() + "/search.db";
    }

    public String getHiddenSearchDbPath() {
        return getBasePath() + "/.search.db";
    }

    public String getWebReflowPath() {
        return getBasePath() + "/webReflow"; 
    }

    public boolean isSearchDbPresent() {
        return new File( getSearchDbPath() ).exists();
    }

    /**
     * Same resolution as getFileForLocation, keeping only the page and dropping the spread.
     */
    public Page getPageForLocation( Context context, ReaderLocation location ) {
        Pair<Page, Spread> pair = resolvePage( context, location );
        if (pair != null) {
            return pair.first;
        }
        return null;
    }

    /**
     * The first id returned is "1", since incrementAndGet runs before the conversion.
     */
    public synchronized String nextId(){
        return Integer.toString(idCounter.incrementAndGet());
    }

    /**
     * Calling this runs, and may cache, the search database check.
     */
    public boolean isDownloadedOrAvailable() {
        return isSearchDbAvailable() || downloaded;
    }

    public String getPathForFileSource( FileSource fileSource ) {
        String relativePath = null;
        if ((fileSource != null) && !TextUtils.isEmpty( fileSource.getRelativePath() )) {
            if (fileSource.getType() == Constants.FileSourceType.File) {
                relativePath = basePath + File.separator + fileSource.getRelativePath();
            } else {
                if (fileSource.getType() == Constants.FileSourceType.MediaList) {
                    MediaInfo mediaInfo = getMediaInfos().get( fileSource.getRelativePath() );
                    // No media info under that key leaves the result null.
                    if (mediaInfo != null) {
                        String localizedResource = mediaInfo.getDefaultLocalized();
                        // Absolute web addresses are returned as they are; anything else is taken
                        // as relative to the base path.
                        if (localizedResource.startsWith( "http://" ) || localizedResource.startsWith( "https://" )) {
                            relativePath = localizedResource;
                        } else {
                            relativePath = basePath + File.separator + localizedResource;
                        }
                    }
                } else {
                    if ((fileSource.getType() == Constants.FileSourceType.URL) && (fileSource.getRelativePath().startsWith( "http://" ) || fileSource.getRelativePath().startsWith( "https://" ))) {
                        relativePath = fileSource.getRelativePath();
                    } else {
                        relativePath = basePath + File.separator + fileSource.getRelativePath();
                    }
                }
            }
        } else {
            // A null source or an empty relative path yields null after this warning.
            Log.w( "AVEDocument", "getPathForFileSource : fileSource is null or contains null or empty relative path ." );
        }
        return relativePath;
    }

    /**
     * No file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the base path and the articles; the private Parcel constructor must read them
     * back in this same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString( basePath );
        out.writeList( articles );
    }

    public static final Parcelable.Creator<AVEDocument> CREATOR = new Parcelable.Creator<AVEDocument>() {
        @Override
        public AVEDocument createFromParcel(Parcel in) {
            return new AVEDocument( in );
        }

        @Override
        public AVEDocument[] newArray(int size) {
            return new AVEDocument[size];
        }
    };

    /**
     * Creates every map and list empty, so their getters return empty collections rather than
     * null, and sets the defaults: readable, navigable and printable true, both navigation modes
     * SWIPE. The reflow settings object is shared with readerSettings.
     */
    public AVEDocument( String basePath ) {
        this.basePath = basePath;
        this.readerSettings = new ReaderSettings();
        this.articles = new ArrayList<Article>();
        this.anchors = new HashMap<String, Anchor>();
        this.points = new HashMap<String, Point>();
        this.attributes = new HashMap<String, String>();
        this.readerSettings.setReflowSettings(this.reflowSettings = new ReflowSettings());
        this.spreads = new HashMap<String, Spread>();
        this.rects = new HashMap<String, Constants.Rect>();
        this.extras = new HashMap<String, String>();
        this.readers = new HashMap<String, ReaderInfo>();
        this.mediaInfos = new HashMap<String, MediaInfo>();
        this.textStyles = new HashMap<String, TextStyle>();
        this.layouts = new Hashtable<String, LayoutSpec>();
        this.pageGroups = new HashMap<String, List<Page>>();
        this.stats = new ArrayList<BaseStats>();
        this.readable = true;
        this.cachedFlag = null;
        this.navigable = this.printable = Boolean.TRUE;
        this.secondaryNavigationMode = this.navigationMode = NavigationModeType.SWIPE;
        this.jsonModelBuilder = new JsonModelBuilder(this);
    }

    /**
     * Reads the two parceled values in write order. Fields not in the parcel keep their
     * initializers or Java defaults, so readerSettings, layouts and the other maps set up by the
     * public constructor are null here.
     */
    private AVEDocument( Parcel in ) {
        basePath = in.readString();
        in.readList( articles = new ArrayList<Article>(), Article.class.getClassLoader() );
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits( String credits ) {
        this.credits = credits;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Null when the attribute is absent.
     */
    public String getAttribute( String attribute ) {
        return attributes.get( attribute );
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public Map<String, Point> getPoints() {
        return points;
    }

    public String getBasePath() {
        return basePath;
    }

    public Map<String, MediaInfo> getMediaInfos() {
        return mediaInfos;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public Map<String, Constants.Rect> getRects() {
        return rects;
    }

    public Map<String, Spread> getSpreads() {
        return spreads;
    }

    public Map<String, Anchor> getAnchors() {
        return anchors;
    }

    /**
     * Null when no anchor has this name.
     */
    public Anchor getAnchor( String anchorName ) {
        return anchors.get( anchorName );
    }

    public ReaderSettings getReaderSettings() {
        return readerSettings;
    }

    /**
     * Keeps Object's identity-based text.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public ReflowSettings getReflowSettings() {
        return reflowSettings;
    }

    public Map<String, ReaderInfo> getReaders() {
        return readers;
    }

    public void setReaders( Map<String, ReaderInfo> readers ) {
        this.readers = readers;
    }

    public ReaderInfo getReaderInfo( String readerId ) {
        return readers.get( readerId );
    }

    public int getPagingMode() {
        return readerSettings.getPagingMode();
    }

    public void setPagingMode( int pagingMode ) {
        readerSettings.setPagingMode( pagingMode );
    }

    /**
     * Compares the type stored in readerSettings.
     */
    public boolean isMagazine() {
        return getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable( boolean readable ) {
        this.readable = readable;
    }

    /**
     * navigable is a Boolean object that is unboxed here.
     */
    public boolean isNavigable() {
        return navigable;
    }

    public void setNavigable( boolean navigable ) {
        this.navigable = navigable;
    }

    /**
     * A null or empty group id is ignored and the page is left untagged. Otherwise the page is
     * appended to the group, created on first use, with duplicates allowed, and the group id is
     * stored on the page as its part id.
     */
    public void addPageToGroup( String groupId, Page page ) {
        if (!TextUtils.isEmpty( groupId )) {
            List<Page> group = pageGroups.get( groupId );
            if (group == null) {
                group = new ArrayList<Page>();
                pageGroups.put( groupId, group );
            }
            group.add( page );
            page.setPartId( groupId );
        }
    }

    /**
     * Null for an unknown group id.
     */
    public List<Page> getPageGroup( String groupId ) {
        return pageGroups.get( groupId );
    }

    public Map<String, List<Page>> getPageGroups() {
        return pageGroups;
    }

    public void addArticle(Article article) {
        articles.add(article);
    }

    public void setCurrentArticle( Article currentArticle ) {
        this.currentArticle = currentArticle;
    }

    public NavigationModeType getNavigationMode() {
        return navigationMode;
    }

    public void setNavigationMode( NavigationModeType navigationMode ) {
        this.navigationMode = navigationMode;
    }

    public NavigationModeType getSecondaryNavigationMode() {
        return secondaryNavigationMode;
    }

    public void setSecondaryNavigationMode( NavigationModeType navMode ) {
        this.secondaryNavigationMode = navMode;
    }

    public MenuBarDescription getMenuBar() {
        return menuBar;
    }

    public void setMenuBar( MenuBarDescription menuBar ) {
        this.menuBar = menuBar;
    }

    public void setReady( boolean ready ) {
        this.ready = ready;
    }

    public void setDownloaded( boolean downloaded ) {
        this.downloaded = downloaded;
    }

    public boolean isReady() {
        return ready;
    }

    public AnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    public void setAnnotationManager( AnnotationManager managerAnnotation ) {
        annotationManager = managerAnnotation;
    }

    public DocumentDescription getDocumentDescription() {
        return documentDescription;
    }

    public void setDocumentDescription( DocumentDescription documentDescription ) {
        this.documentDescription = documentDescription;
    }

    public boolean isVersionEnabled() {
        return versionEnabled;
    }

    public void setVersionEnabled(boolean versionEnabled) {
        this.versionEnabled = versionEnabled;
    }

    public ResourceStatus getResourceStatus() {
        return resourceStatus;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending( boolean pending ) {
        this.pending = pending;
    }

    public Hashtable<String, LayoutSpec> getLayouts() {
        return layouts;
    }

    public LayoutSpec getLayout( String id ) {
        return layouts.get( id );
    }

    public void addLayout(LayoutSpec layout) {
        layouts.put(layout.getId(), layout);
    }

    /**
     * Portrait orientation asks for a portrait layout and any other orientation for a landscape
     * one. Missing that, the default layout is used, then any layout at all in enumeration order;
     * null only when there are no layouts.
     */
    public LayoutSpec getCurrentLayout( Context context ) {
        LayoutSpec layoutSpec = findLayoutByType( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LayoutSpec.TYPE_PORTRAIT : LayoutSpec.TYPE_LANDSCAPE );
        if (layoutSpec == null) {
            layoutSpec = findLayoutByType( LayoutSpec.TYPE_DEFAULT );
        }
        if ((layoutSpec == null) && !layouts.isEmpty()) {
            Enumeration<String> e = layouts.keys();
            layoutSpec = layouts.get( e.nextElement() );
        }
        return layoutSpec;

    }

    public boolean canZoom() {
        return readerSettings.isCanZoom();
    }

    public void setCanZoom( boolean canZoom ) {
        readerSettings.setCanZoom( canZoom );
    }

    public boolean isFixedLayout() {
        return readerSettings.isFixedLayout();
    }

    public void setAnimated( boolean animated ) {
        readerSettings.setAnimated( animated );
    }

    public void setReadInverse( boolean readInverse ) {
        readerSettings.setReadInverse( readInverse );
    }

    public void setZoomMax( float zoomMax ) {
        readerSettings.setZoomMax( zoomMax );
    }

    public void setTransitionType( DocumentSettings.TransitionType transitionType ) {
        readerSettings.setTransitionType( transitionType );
    }

    /**
     * A magazine always gets smart-fill display, replacing any display set earlier. Other types
     * keep their display or get the default when none is set. A later setPageDisplay call still
     * overrides either choice.
     */
    public void setDocumentType(  Constants.AVEDocumentType avDocumentType  ) {
        readerSettings.setDocumentType(  avDocumentType );

        Constants.PageDisplay pageDisplay = readerSettings.getPageDisplay();
        if (avDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            pageDisplay = Constants.PageDisplay.PageDisplaySmartFill;
        } else {
            if (pageDisplay == null) {
                pageDisplay = Constants.PageDisplay.PageDisplayDefault;
            }
        }
        readerSettings.setPageDisplay( pageDisplay );
    }

    public void setPageDisplay( Constants.PageDisplay pageDisplay ) {
        readerSettings.setPageDisplay( pageDisplay );
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName( String fileName ) {
        this.fileName = fileName;
    }

    public PagePositionIndex getPagePositionIndex() {
        return pagePositionIndex;
    }

    public void setPagePositionIndex( PagePositionIndex pagePositionIndex ) {
        this.pagePositionIndex = pagePositionIndex;
    }

    public void setPageCaptionType( Constants.PageCaptionType pageCaptionType ) {
        readerSettings.setPageCaptionSummary( pageCaptionType );
    }

    public List<BaseStats> getStats() {
        return stats;
    }

    public void setStats( List<BaseStats> stats ) {
        this.stats = stats;
    }

    public void setSearchDbName( String searchDbName ) {
        this.searchDbName = searchDbName;
    }

    public void setPrintable( boolean printable ) {
        this.printable = printable;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setEdgeSwipe( boolean edgeSwipe ) {
        readerSettings.setEdgeSwipe( edgeSwipe );
    }

    public void setSnapActivated( boolean snapActivated ) {
        readerSettings.setSnapActivated( snapActivated );
    }

    public ImageGallery getImageGallery() {
        return imageGallery;
    }

    public void setImageGallery( ImageGallery imageGallery ) {
        this.imageGallery = imageGallery;
    }

    /**
     * The page index is made one-based and divided by the total: PDFs count pages with
     * getPdfPageIndex, other types with getAbsolutePageIndex. Absolute index 4 in a 10-page
     * document gives (4 + 1) / 10 = 0.5.
     */
    public float getProgress(Context context, PagePositionLocation pagePositionLocation){
        float progress = 0;
        if(getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf){
            progress = (getPdfPageIndex(context, pagePositionLocation) + 1f) / getTotalPageCount();
        } else {
            progress = (getAbsolutePageIndex(pagePositionLocation)+ 1f) / getTotalPageCount();
        }

        return progress;
    }

    /**
     * Only this field changes; readerSettings keeps the reflow settings it was given in the
     * constructor.
     */
    public void setReflowSettings( ReflowSettings reflowSettings ) {
        this.reflowSettings = reflowSettings;
    }

    public void setZoneHolder( ZoneHolder zoneHolder ) {
        this.zoneHolder = zoneHolder;
    }

    public ZoneHolder getZoneHolder() {
        return zoneHolder;
    }

    public void setScrollable( boolean scrollable ) {
        readerSettings.setScrollable( scrollable );
    }

    public void setFullScreen( boolean fullScreen ) {
        readerSettings.setFullScreen( fullScreen );
    }

    public JsonModelBuilder getJsonModelBuilder() {
        return jsonModelBuilder;
    }

    // Read by the parsers from documentInfo.xml and the document's infos (layoutMode,
    // navigationPersistence, scenes): kept here as given.
    private int                     engineType;
    private int                     layoutMode;
    private boolean                 customLayoutMode;
    private boolean                 swipeEnabled                    = true;
    private boolean                 saveLastPageRead                = true;
    private boolean                 articleSessionPersistence       = true;
    private boolean                 startAtFirstPage;
    private boolean                 indexable;
    private boolean                 indexing;
    private boolean                 menuDropdownEnabled;
    private boolean                 barStyle;
    private Article                 summaryArticle;
    private StackBarDescription     thumbnailsBrowserDescription;
    /**
     * Unlike the maps created in the public constructor, these final maps are created by field
     * initializers, so they also exist after unparceling.
     */
    private final Map<String, Constants.Rect> sceneFrames       = new HashMap<String, Constants.Rect>();
    private final Map<String, String> sceneTypes                = new HashMap<String, String>();
    private final Map<String, String> elementScenes             = new HashMap<String, String>();
    private final Map<String, Spread> sceneSpreads              = new HashMap<String, Spread>();

    public void setEngineType( int engineType ) {
        this.engineType = engineType;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode( int layoutMode ) {
        this.layoutMode = layoutMode;
    }

    public void setCustomLayoutMode( boolean customLayoutMode ) {
        this.customLayoutMode = customLayoutMode;
    }

    /** Pages of an article follow each other by a swipe (layoutMode's swipeEnabled). */
    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled( boolean swipeEnabled ) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setSaveLastPageRead( boolean saveLastPageRead ) {
        this.saveLastPageRead = saveLastPageRead;
    }

    /** An article opens again on the page last read in it. */
    public boolean isSaveLastPageRead() {
        return saveLastPageRead;
    }

    public boolean isArticleSessionPersistence() {
        return articleSessionPersistence;
    }

    /** No document asks for it: going back into an article shows its last page. */
    public boolean isStartAtFirstPage() {
        return startAtFirstPage;
    }

    public void setArticleSessionPersistence( boolean articleSessionPersistence ) {
        this.articleSessionPersistence = articleSessionPersistence;
    }

    /** The pages show no preview while they load. */
    public void setSkipPreview( boolean skipPreview ) {
        readerSettings.setSkipPreview( skipPreview );
    }

    /** Set once an index could be built for a document without a search database. */
    public boolean isIndexable() {
        return indexable;
    }

    public void setIndexable( boolean indexable ) {
        this.indexable = indexable;
    }

    public void setIndexing( boolean indexing ) {
        this.indexing = indexing;
    }

    /** Search is offered when the document's menu has the search item (type 24). */
    public boolean isSearchEnabled() {
        return menuBar != null && menuBar.hasItemType(24);
    }

    /** Nothing sets one: the glasspane then starts in group 0. */
    public StackBarDescription getThumbnailsBrowserDescription() {
        return thumbnailsBrowserDescription;
    }

    public boolean isMenuDropdownEnabled() {
        return menuDropdownEnabled;
    }

    public boolean getBarStyle() {
        return barStyle;
    }

    public void setSummaryArticle( Article summaryArticle ) {
        this.summaryArticle = summaryArticle;
    }

    /** The article a "first article" action goes to: the summary when there is one, else the first. */
    public int getFirstArticleIndex() {
        // indexOf gives -1 when the summary article is not in the list, and the max turns that
        // into 0.
        return summaryArticle != null ? Math.max( 0, articles.indexOf( summaryArticle ) ) : 0;
    }

    /** The folder of the document's resources (images, sounds of the elements). */
    public String getResourcesFolder() {
        // The resources directory name comes from EngineConfig and is joined to the base path.
        return getBasePath() + File.separator + EngineConfig.resourcesDirectory;
    }

    public Map<String, Constants.Rect> getSceneFrames() {
        return sceneFrames;
    }

    public Map<String, String> getSceneTypes() {
        return sceneTypes;
    }

    public Map<String, String> getElementScenes() {
        return elementScenes;
    }

    public Map<String, Spread> getSceneSpreads() {
        return sceneSpreads;
    }

    /**
     * Navigation modes with the integer values the document stores for them.
     */
    public enum NavigationModeType {
        NONE( -2 ),
        SCROLL( -1 ),
        SWIPE( 0 ),
        TAB( 1 ),
        TAB_OVERLAY( 2 );

        private int _value;

        NavigationModeType( int value ) {
            _value = value;
        }

        /**
         * Linear search over the constants; an integer matching no constant, such as 3, gives
         * null.
         */
        public static NavigationModeType fromValue( int value ) {
            for (NavigationModeType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public int getValue() {
            return _value;
        }
    }

}
