/*
 * Parses a document structure XML stream through SAX callbacks into the shared document model.
 * Spreads and pages become articles with generated background elements, sections become page
 * positions, media entries become media infos, and structure scenes, shots and reader blocks
 * become scene frames, action elements and linked reading motions. startElement and endElement
 * work as a state machine driven by flags such as inPages, inStructure, inSections and inActions,
 * plus the spread, section, media and scene being built. Inside an actions or extra block every
 * element goes to a layout element parser chosen by tag name, and its result is attached to the
 * scene's spread when the block closes. Structure pages find spreads by pageId in a map filled as
 * each spread closes, so the pages block must come before the structure block, and closing
 * structure_info assigns page positions last.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.Constants.MediaType;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.MediaInfo;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PagePositionIndex;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingStyle;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.ScenePositions;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEBookPageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.PdfPreviewDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.types.StringUtils;
import com.ralvavan.utils.crypto.MD5;
import app.layout3.LayoutElementParser;
import app.layout3.LayoutParserFactory;
import app.pdfrender.PagePreviewSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocumentStructureParser extends AbstractDocumentParser {

    /**
     * Spreads keyed by their pageId attribute, filled as each spread closes inside pages; a
     * structure page element looks up its spread here to make it current for the scenes that
     * follow.
     */
    private Map<String, Spread> spreadsById;
    /**
     * Scene id to the spread that was current when the scene element opened; actions, extra and
     * linkShots use it to find where elements and reading motions go.
     */
    private Map<String, Spread> scenePages;
    /**
     * Scene id to the raw frame read from the scene's x, y, width and height attributes; elements
     * and reading zones are later placed with it.
     */
    private Map<String, Rect> sceneRects;
    /**
     * Keyed by scene id, not shot id, so each new shot in a scene overwrites the entry and the
     * type of the last shot seen is the one linkShots uses for that scene's zone.
     */
    private Map<String, String> shotTypes;
    private Map<String, Rect> shotRects;
    /**
     * Shot id to the id of the scene that enclosed it; linkShots scans shotIds and keeps the shots
     * whose entry equals the scene being linked.
     */
    private Map<String, String> shotScenes;

    /**
     * Holds one reading motion per spread, and is non-null only while linkShots runs.
     */
    private Map<Spread, ReadingMotion> pendingSpreads;

    /**
     * Article wrapping the spread being built; its layout at index 0 is the document's default
     * layout, and the spread is appended to that layout's pages when it closes.
     */
    private Article currentSectionList;

    //Defines the spread data on which are added page attributes
    private Spread currentSpread;
    /**
     * Incremented each time a spread opens, explicitly or implicitly, so the first spread gets
     * index 0 and the value also becomes the spread's and its pages' background ratio.
     */
    private int spreadIndex = -1;

    //Index of the current page, used to set it's index.
    private int pageIndex = -1;

    //Indicate that the parser is currently parsing the document structure info
    private boolean inStructure;
    //Indicates that the parser is reading the document spreads.
    private boolean inPages;

    /**
     * Style read from a smartReading element; linkShots applies it to the motions it builds, and
     * it is cleared when an extra block ends.
     */
    private ReadingStyle smartReading;

    /**
     * The reader block's attributes live from its opening tag until the reader or extra element
     * closes; readerType must be set for the extra and smartReading branches to act.
     */
    private boolean inReader;
    private String readerType;
    private String sceneList;
    private String startScene;
    private String endScene;
    private String currentSceneId;
    private String shotId;

    /**
     * Shot ids in document order, so each zone lists its shots in the order they were parsed.
     */
    private List<String> shotIds;

    //Used to notify that the document structure contains no spree information
    private boolean implicitSpread = false;

    private boolean inSection;
    private boolean inSections;
    /**
     * Positions of the section being read; it is added to the document's position index when the
     * section closes.
     */
    private ScenePositions currentSection;

    private boolean inMedias;
    private MediaInfo currentMedia;

    /**
     * True between an extra start and end tag; it stops a closing smartReading inside extra from
     * linking shots, since the extra branch links them itself.
     */
    private boolean inExtra = false;

    /**
     * While true, startElement and characters route everything to actionParser, and endElement
     * routes closing tags to it until it reports it has finished.
     */
    private boolean inActions;
    /**
     * Tag name used to choose the action parser: "actions" for an actions block, or the first
     * child's name inside an extra block, where it starts as null.
     */
    private String actionsElement;

    private LayoutElementParser<? extends LayoutElementDescription> actionParser;

    /**
     * Running page number across the whole parse; being static it is shared by every instance of
     * this parser, and the constructor resets it to 0.
     */
    private static int pageCounter = 0;


    public DocumentStructureParser(Context context, String directory, ParseOptions options) {

        super(context, directory, options);

        spreadsById = new HashMap<String, Spread>();
        scenePages = new HashMap<String, Spread>();
        sceneRects = new HashMap<String, Rect>();
        shotTypes = new HashMap<String, String>();
        shotRects = new HashMap<String, Rect>();
        shotScenes = new HashMap<String, String>();
        shotIds = new ArrayList<String>();
        // Restarts page numbering so each parse numbers its pages from 0.
        pageCounter = 0;
    }

    @Override
    public int getPageCount() {

        // Returns the index of the last spread opened: -1 before any spread, and n - 1 after n
        // spreads.
        return spreadIndex;
    }

    @Override
    public Page getCurrentPage() {

        // The spread being built, or null between spreads and after a structure page id that
        // matches no spread.
        return currentSpread;
    }

    @Override
    public int getPageIndex() {

        return 0;
    }

    /**
     * Adds background elements to a closing spread. With no child pages the spread itself gets one
     * backdrop; otherwise each page gets its own, unless a JSON model builder and external assets
     * are both present, in which case one book-page element covers the whole spread.
     */
    private void addBackgrounds(Spread pdfSpread) {

        if (pdfSpread.getPages().isEmpty()) {
            Point2 topLeft = new Point2(0, 0);
            LayoutElementDescription backdrop;

            // Chooses a PDF page backdrop when the spread's file name contains ".pdf", and an
            // image backdrop otherwise.
            if (pdfSpread.getFileName().contains(".pdf")) {
                backdrop = buildPdfPage(pdfSpread, pdfSpread, topLeft, 0);
            } else {
                backdrop = buildImageBackground(pdfSpread, pdfSpread, topLeft);
            }

            pdfSpread.addElementDescription(backdrop);
        } else {
            int size = pdfSpread.getPages().size();

            // Per-page backdrops are placed side by side: x is the width of all earlier pages, and
            // y centres the page vertically, so a 1000 high spread with an 800 high page gives y =
            // (1000 - 800) / 2 = 100.
            if (document.getJsonModelBuilder() == null || ReaderEngineSettings.externalAssets == null) {
                for (int i = 0; i < size; i ++) {
                    Page page = pdfSpread.getPages().get(i);
                    double x = pdfSpread.totalWidthBefore(i);
                    double y = (pdfSpread.getSize().height - page.getSize().height) / 2.0d;
                    Point2 topLeft = new Point2(x, y);
                    LayoutElementDescription backdrop;

                    if (! TextUtils.isEmpty(page.getFileName()) && page.getFileName().contains(".pdf")) {
                        backdrop = buildPdfPage(pdfSpread, page, topLeft, i);
                    } else {
                        backdrop = buildImageBackground(pdfSpread, page, topLeft);
                    }

                    pdfSpread.addElementDescription(backdrop);
                }
            } else {
                // Only spreads with one or two pages get a book-page background; any other page
                // count gets no background in this branch.
                if (size == 2) {
                    pdfSpread.addElementDescription(buildDoubleBackground(pdfSpread, pdfSpread.getPages().get(0), pdfSpread.getPages().get(1)));
                } else if (size == 1) {
                    pdfSpread.addElementDescription(buildDoubleBackground(pdfSpread, pdfSpread.getPages().get(0), null));
                }
            }
        }

        // Flags the spread once its backgrounds have been added, whichever branch ran.
        pdfSpread.setFlag(true);
    }

    /**
     * Builds documentDirectory/R/sceneName/fileName, where R is the resources directory; the
     * R/sceneName part is left out when sceneName is empty or either argument already starts with
     * R and a separator.
     */
    protected String resolvePath(String sceneName, String fileName) {
        StringBuilder builder = new StringBuilder();

        String baseName = "";

        if (! TextUtils.isEmpty(sceneName)
                && ! sceneName.startsWith(EngineConfig.resourcesDirectory + File.separator)
                && ! fileName.startsWith(EngineConfig.resourcesDirectory + File.separator)) {
            // With directory "/d", scene "s1" and file "a.pdf" the result is "/d/R/s1/a.pdf"; with
            // an empty scene name baseName stays empty and it becomes "/d//a.pdf", because both
            // separators are still appended.
            baseName = EngineConfig.resourcesDirectory + File.separator + sceneName;
        }

        builder.append(documentDirectory);
        builder.append(File.separator);
        builder.append(baseName);
        builder.append(File.separator);
        builder.append(fileName);

        return builder.toString();
    }

    @Override
    public void startDocument() throws SAXException {

        super.startDocument();
        // Sets both navigation modes to scroll before any element is read; no element handled here
        // changes them afterwards.
        document.setNavigationMode(AVEDocument.NavigationModeType.SCROLL);
        document.setSecondaryNavigationMode(AVEDocument.NavigationModeType.SCROLL);
    }


    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {

        // Text always goes to the base handler first, and is copied to the action parser only
        // while inside an actions or extra block.
        super.characters(chars, start, length);

        if (inActions && actionParser != null) {
            actionParser.characters(chars, start, length);
        }
    }

    /**
     * Builds a PDF page backdrop whose frame is the page's size and offset as fractions of the
     * spread's size. The file source resolves the page file name against the spread's name, and
     * the preview path and size come from a PagePreviewSize for the spread and page index.
     */
    public LEPDFDescription buildPdfPage(Spread pdfSpread, Page page, Point2 topLeft, int index) {
        LEPDFDescription backdrop;
        FileSource fileSource = new FileSource();
        fileSource.setType(FileSourceType.File);
        fileSource.setRelativePath(page.getFileName());
        fileSource.setAbsoluteFilePath(resolvePath(pdfSpread.getNameValue(), page.getFileName()));
        boolean hasPdfPreview;
        String imagePreview = pdfSpread.getPreview();

        if (! TextUtils.isEmpty(imagePreview)) {
            // The spread counts as having an image preview only when its preview string contains
            // ".jpg" or ".png".
            hasPdfPreview = imagePreview.contains(".jpg") || imagePreview.contains(".png");
        } else {
            hasPdfPreview = false;
        }

        backdrop = new PdfPreviewDescription();
        Size imageSize = page.getSize();
        Size spreadSize = pdfSpread.getSize();
        // Normalises the frame to the spread: for a 2000 x 1000 spread, a 1000 x 1000 page at x =
        // 1000 gives a frame at (0.5, 0) of size (0.5, 1).
        Size bounds = new Size(imageSize.width / spreadSize.width, imageSize.height / spreadSize.height);

        // Divides the caller's topLeft in place, so the Point2 passed in holds normalised values
        // after this call.
        topLeft.x /= spreadSize.width;
        topLeft.y /= spreadSize.height;

        Rect frame = new Rect(topLeft, bounds);

        ((PdfPreviewDescription)backdrop).setParentSpread(pdfSpread);
        ((PdfPreviewDescription)backdrop).setSrcRectRelative(new Rect(0, 0, 1, 1));
        backdrop.setFrame(frame, spreadSize);
        backdrop.setPage(page);
        ((PdfPreviewDescription)backdrop).setFileSource(fileSource);
        ((PdfPreviewDescription)backdrop).setPageIndex(page.getIndexInPdfValue());

        // Layer -1 keeps the backdrop in its own layer below index 0.
        backdrop.setLayerIndex(- 1);
        ((PdfPreviewDescription)backdrop).setHasImagePreview(hasPdfPreview);
        PagePreviewSize sized = new PagePreviewSize(context, pdfSpread, index);
        Point previewSize = sized.getSize();
        ((PdfPreviewDescription) backdrop).setPreviewWidth(previewSize.x);
        ((PdfPreviewDescription) backdrop).setPreviewHeight(previewSize.y);
        // Previews are cached as JPEG files in a ".previews" folder under the document directory,
        // named by the preview size's cache key.
        String previewPath = documentDirectory + File.separator + ".previews" + File.separator + sized.getCacheKey() + ".jpg";
        ((PdfPreviewDescription) backdrop).setPdfPreviewPath(previewPath);
        // The id key falls back from the page's file name to the spread's file name and then to an
        // empty string.
        String imageId = page.getFileName();

        if (TextUtils.isEmpty(imageId)) {
            imageId = pdfSpread.getFileName();
        }

        if (imageId == null) {
            imageId = "";
        }

        // The key gets the background ratio (the spread index) and the index in the PDF appended,
        // so an MD5 of it gives the same id for the same file, spread and PDF page in every parse.
        imageId += page.getBackgroundRatio() + "-" + page.getIndexInPdfValue();

        String elementId = MD5.getHashString(imageId);
        backdrop.setId(elementId);

        // Only a child page, never the spread itself, passes its preview and group paths on as
        // background image and thumbnail paths, and only when one of them is set.
        if (page != pdfSpread && (! TextUtils.isEmpty(page.getPreview()) || ! TextUtils.isEmpty(page.getGroup()))) {
            ((PdfPreviewDescription) backdrop).setBackgroundImagePath(page.getPreview());
            ((PdfPreviewDescription) backdrop).setBackgroundThumbPath(page.getGroup());
        }

        return backdrop;
    }


    /**
     * Builds a non-interactive, full-content image backdrop framed like the PDF version but
     * without changing the caller's point; it gets a freshly generated unique id instead of a
     * hash.
     */
    private LEImageDescription buildImageBackground(Spread pdfSpread, Page page, Point2 topLeftCorner) {

        Size imageSize = page.getSize();
        Size spreadSize = pdfSpread.getSize();
        Size bounds = new Size(imageSize.width / spreadSize.width, imageSize.height / spreadSize.height);
        Point2 topLeft = new Point2(topLeftCorner.x / spreadSize.width, topLeftCorner.y / spreadSize.height);
        Rect frame = new Rect(topLeft, bounds);
        LEImageDescription backdrop;

        backdrop = new LEImageDescription();
        backdrop.setId(document.generateUniqueId());
        backdrop.setFrame(frame, spreadSize);
        backdrop.setRelContentRectF(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        backdrop.setPanZoom(false);
        backdrop.setFullScreen(false);
        backdrop.setUserInteractionEnabled(false);
        backdrop.setAnimationType(0);
        backdrop.setPreloadEnabled(false);
        backdrop.setBackgroundEnrichment(true);
        // Takes the first non-empty of the path resolved from the page's file name, the page
        // preview and the page group.
        String path = StringUtils.firstNonNullOrEmpty(resolvePath(pdfSpread.getNameValue(), page.getFileName()), page.getPreview(), page.getGroup());
        File file = new File(path);

        // A missing file is only logged; the description is still built and returned with that
        // path.
        if (! file.exists()) {
            Log.e("AVEPDFDocumentParser", "Background image file (" + file + ") don't exists, zave either corrupted or illformed.");
        }

        // The relative path pairs the spread's name with the file's name, dropping any folders
        // between them.
        String relative = pdfSpread.getNameValue() + File.separator + file.getName();
        backdrop.setDefaultFileSource(new FileSource(FileSourceType.File, relative, file.getAbsolutePath()));

        backdrop.setFile(file.getParent(), file.getName());

        return backdrop;
    }

    /**
     * Builds the two page background of a spread.
     *
     * @param rightPage may be null
     */
    private LayoutElementDescription buildDoubleBackground(Spread pdfSpread, Page leftPage, Page rightPage) {

        // One element framed over the whole spread (0, 0, 1, 1), sized at twice the spread's width
        // and height, carries both page images. It is reached only from the branch of
        // addBackgrounds that has checked ReaderEngineSettings.externalAssets is non-null.
        Size size = pdfSpread.getSize();
        Size bounds = new Size(1, 1);
        Rect frame = new Rect(new Point2(0, 0), bounds);

        LEBookPageDescription backdrop = new LEBookPageDescription();
        backdrop.setId(document.generateUniqueId());
        backdrop.setPage(pdfSpread);
        backdrop.setFrame(frame, size);
        backdrop.setDoublePage(true);
        backdrop.setSize(new Size(size.width * 2, size.height * 2));
        // spreadIndex still holds the index of the spread being closed, since it only increases
        // when the next spread opens.
        backdrop.setSpreadIndex(spreadIndex);
        backdrop.setRaldenorUrl(ReaderEngineSettings.externalAssets.raldenorPath);
        backdrop.setTranslationUrl(ReaderEngineSettings.externalAssets.translationPath);

        // Left image path chosen as in buildImageBackground: the first non-empty of the resolved
        // file name, the preview and the group.
        String path = StringUtils.firstNonNullOrEmpty(resolvePath(pdfSpread.getNameValue(), leftPage.getFileName()), leftPage.getPreview(), leftPage.getGroup());
        File file = new File(path);

        if (! file.exists()) {
            Log.e("AVEPDFDocumentParser", "Background left image file (" + file + ") don't exists, zave either corrupted or illformed.");
        }

        String relative = pdfSpread.getNameValue() + File.separator + file.getName();
        LEBookPageDescription leBookPageDescription = backdrop;
        leBookPageDescription.setLeftFileSource(new FileSource(Constants.FileSourceType.File, relative, file.getAbsolutePath()));

        // With a single page only the left file source is set.
        if (rightPage != null) {
            String pathR = StringUtils.firstNonNullOrEmpty(resolvePath(pdfSpread.getNameValue(), rightPage.getFileName()), rightPage.getPreview(), rightPage.getGroup());
            File fileR = new File(pathR);

            if (! fileR.exists()) {
                Log.e("AVEPDFDocumentParser", "Background right image file (" + fileR + ") don't exists, zave either corrupted or illformed.");
            }

            String baseR = pdfSpread.getNameValue() + File.separator + fileR.getName();
            FileSourceType fileType = FileSourceType.File;
            String absolutePath = fileR.getAbsolutePath();
            leBookPageDescription.setRightFileSource(new FileSource(fileType, baseR, absolutePath));
        }

        return backdrop;
    }

    // ----------------------------------
    // DefaultHandler Function
    // ----------------------------------

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {

        // The base handler sees every closing tag, including those inside an actions block.
        super.endElement(uri, localName, name);

        if (inActions && actionParser != null) {
            actionParser.endElement(uri, localName, name);

            // Closing tags are handled here only once the action parser reports it has finished;
            // before that they belong to the nested action element.
            if (! actionParser.isFinished()) {

                return;
            }
        }

        if (localName.equalsIgnoreCase("pages") && inPages) {
            inPages = false;
        } else if ((localName.equalsIgnoreCase("spread") || (localName.equalsIgnoreCase("page") && implicitSpread)) && inPages && currentSpread != null) {
            // A named spread with no child pages gets the next page number and is replaced by a
            // new Spread built from its toPage() result before its backgrounds are added.
            if (currentSpread.getPages().size() == 0 && currentSpread.getName() != null) {
                currentSpread.setPageNumbers(String.valueOf(pageCounter ++));
                Page page = currentSpread.toPage();
                currentSpread = new Spread(page);
            }

            // Resets the per-spread page counter so the next spread's pages are indexed from 0.
            pageIndex = - 1;
            addBackgrounds(currentSpread);
            // Each spread goes into its own article: it is appended to the pages of the article's
            // default layout, that layout is set as its background, and the article is added to
            // the document.
            Layout parent = currentSectionList.getLayouts().get(0);
            List<Page> children = parent.getPages();
            children.add(currentSpread);
            currentSpread.setBackground(currentSectionList.getLayouts().get(0));
            document.addArticle(currentSectionList);

            // Right-to-left documents renumber the pages in reverse: if the spread's two pages
            // took numbers 4 and 5 the counter is now 6, so the first page becomes 6 - 1 = 5 and
            // the second 6 - 2 = 4.
            if (document.isRightToLeft()) {
                int i = 1;

                for (Page currentSpreadPage : currentSpread.getPages()) {
                    currentSpreadPage.setPageNumbers(String.valueOf(pageCounter - i));
                    i ++;
                }
            }

            // Registered by pageId so structure page elements can find the spread again; clearing
            // currentSpread lets the next page or spread start a new one.
            spreadsById.put(currentSpread.getPageId(), currentSpread);
            currentSpread = null;
        } else if (localName.equalsIgnoreCase("sections")) {
            inSections = false;
        } else if (localName.equalsIgnoreCase("section") && inSections) {
            if (currentSection != null) {
                // The finished section's positions are added to the position index created when
                // sections opened.
                document.getPagePositionIndex().addPage(currentSection);
                currentSection = null;
            }

            inSection = false;
        } else if (localName.equalsIgnoreCase("medias") && inMedias) {
            inMedias = false;
        } else if (localName.equalsIgnoreCase("media") && inMedias && currentMedia != null) {
            // The media info is stored by its id; an id that repeats replaces the earlier entry.
            document.getMediaInfos().put(currentMedia.getMediaId(), currentMedia);
        } else if (localName.equalsIgnoreCase("scene") && inStructure && currentSpread != null) {
            // Clearing the scene id ends the scope in which shot and actions elements are
            // accepted.
            currentSceneId = null;
        } else if (localName.equalsIgnoreCase("actions") && inStructure && currentSceneId != null) {
            // A finished actions block becomes one element on the scene's spread, framed by the
            // scene's rectangle normalised to the spread size; any failure, such as a scene with
            // no spread, is logged and the element skipped.
            if (actionParser != null) {
                try {
                    Spread sceneSpread = scenePages.get(currentSceneId);
                    LayoutElementDescription description = actionParser.createDescription();
                    Rect sceneRect = sceneRects.get(currentSceneId);
                    description.setNormalizedFrame(sceneRect, sceneSpread.getSize());
                    sceneSpread.addElement(description);
                } catch (Exception e) {
                    Log.e("AVEPdfDocumentParser", e.toString());
                    e.printStackTrace();
                }
            }

            // Actions state is always cleared, even when no parser could be created.
            inActions = false;
            actionParser = null;
            actionsElement = null;
        } else if (localName.equalsIgnoreCase("reader") && inStructure) {
            // Leaving a reader block drops its attributes, so an extra or smartReading element
            // outside a reader does nothing.
            inReader = false;
            sceneList = null;
            readerType = null;
            startScene = null;
            endScene = null;
        } else if (localName.equalsIgnoreCase("extra") && inReader && readerType != null) {
            try {
                String[] scenes = null;

                // Without a scene list the scenes come from start and end scene: {start, end} when
                // they differ, {start} when they are equal, and none when there is no start scene.
                if (sceneList == null || sceneList.length() == 0) {
                    if (startScene != null) {
                        if (! startScene.equals(endScene)) {
                            scenes = new String[]{startScene, endScene};
                        } else {
                            scenes = new String[]{ startScene };
                        }
                    }
                } else {
                    scenes = sceneList.split(",");
                }

                // Only reader types 711, 712 and 730 link their scenes into reading motions.
                if (readerType.contentEquals("711") || readerType.contentEquals("712") || readerType.contentEquals("730")) {
                    if (scenes != null) {
                        linkShots(scenes);
                    }
                }

                // The action element is cloned once per scene, so a list of three scenes puts
                // three copies on their spreads, each framed by its own scene's rectangle and
                // mapped back to that scene.
                if (actionParser != null && scenes != null) {
                    for (String scene : scenes) {
                        Spread sceneSpread = scenePages.get(scene);
                        LayoutElementParser<? extends LayoutElementDescription> parser = actionParser;
                        LayoutElementDescription description = (LayoutElementDescription) parser.createDescription().clone();
                        Rect rect = sceneRects.get(scene);
                        Size size = sceneSpread.getSize();
                        description.setNormalizedFrame(rect, size);
                        sceneSpread.addElement(description);
                        registerShotScene(scene, description.getId());

                        // For a marker, its anchor is bound to the marker's id and the scene
                        // spread's background ratio and registered, and the marker is added as a
                        // listener on the spread.
                        if (actionParser instanceof LEMarkerParser) {
                            LEMarkerDescription marker = (LEMarkerDescription) parser.createDescription();
                            LEMarkerParser markerParser = (LEMarkerParser) actionParser;
                            Anchor anchor = markerParser.getMarker();

                            if (anchor != null) {
                                anchor.setLayoutElement(marker.getId());
                                anchor.setArt(sceneSpread.getBackgroundRatio());
                                anchor.setPage(0);

                                registerElement(anchor);
                            }

                            sceneSpread.addListener(marker);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("AVEPdfDocumentParser", e.toString());
                e.printStackTrace();
            }

            smartReading = null;
            sceneList = null;
            startScene = null;
            endScene = null;
            readerType = null;
            inActions = false;
            actionsElement = null;
            actionParser = null;
        } else if ((localName.equalsIgnoreCase("smartReading") || localName.equalsIgnoreCase("smartZooming")) && inReader && readerType != null) {
            // A smartReading or smartZooming block links shots only from an explicit scene list,
            // and not inside extra, where the extra branch has already done it.
            if (sceneList != null && sceneList.length() != 0) {
                if (! inExtra) {
                    String[] scenes = sceneList.split(",");

                    if (readerType.contentEquals("711") || readerType.contentEquals("712") || readerType.contentEquals("730")) {
                        linkShots(scenes);
                    }
                }
            }
        } else if (localName.equalsIgnoreCase("structure_info")) {
            // Positions are assigned once the whole structure info has been read, when every
            // article already exists.
            applyPagePositions();
        }

        // Cleared outside the branch chain so it resets even when the extra branch above did not
        // run, for example with no reader type.
        if (localName.equalsIgnoreCase("extra")) {
            inExtra = false;
        }
    }

    /**
     * Gives each article's current page, and each child page of a spread, a location of font name,
     * section index, spread index and page index. With a position index each section takes as many
     * articles, in document order, as it has positions; without one each article is its own
     * section.
     */
    private void applyPagePositions() {
        PagePositionIndex positionIndex = document.getPagePositionIndex();
        List<Article> sections = document.getArticles();
        int sectionIndex;
        int pageIndex;
        Page page;

        if (positionIndex != null) {
            sectionIndex = 0;
            pageIndex = 0;

            // Only the number of positions counts, not their values: sections with 2 and 3
            // positions over 4 articles place articles 0 and 1 at section 0, spreads 0 and 1, and
            // articles 2 and 3 at section 1, spreads 0 and 1, and the last position is skipped.
            for (ScenePositions currentScenePositions : positionIndex.getPages()) {
                int spreadIndex = 0;

                for (Integer position : currentScenePositions.getPositions()) {
                    // This local pageIndex hides the field and counts the articles used so far;
                    // positions past the last article are skipped.
                    if (pageIndex < sections.size()) {
                        page = sections.get(pageIndex).getCurrentPage(context);
                        page.setLocation(new PagePositionLocation(options.fontName, sectionIndex, spreadIndex, 0));
                        pageIndex ++;

                        if (page instanceof Spread) {
                            int pageIndex2 = 0;

                            for (Page currentPage : ((Spread) page).getPages()) {
                                currentPage.setLocation(new PagePositionLocation(options.fontName, sectionIndex, spreadIndex, pageIndex2));
                                pageIndex2 ++;
                            }
                        }

                        spreadIndex ++;
                    }
                }

                sectionIndex ++;
            }
        } else {
            // Without sections, every article gets spread index 0 and its child pages count up
            // from 0.
            sectionIndex = 0;

            for (Article currentSection : document.getArticles()) {
                page = currentSection.getCurrentPage(context);
                page.setLocation(new PagePositionLocation(options.fontName, sectionIndex, 0, 0));

                if (page instanceof Spread) {
                    int pageIndex2 = 0;

                    for (Page currentPage : ((Spread) page).getPages()) {
                        currentPage.setLocation(new PagePositionLocation(options.fontName, sectionIndex, 0, pageIndex2));
                        pageIndex2 ++;
                    }
                }

                sectionIndex ++;
            }
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String name, Attributes attrs) throws SAXException {

        // The base handler sees every opening tag first, including those inside actions.
        super.startElement(namespaceURI, localName, name, attrs);

        // Inside actions every element goes to the action parser and nothing else here runs. In an
        // extra block the first child's name chooses the parser; in an actions block
        // actionsElement is already "actions", so the parser is created for that name on the first
        // child, and creation is retried on later elements while the factory returns null.
        if (inActions) {
            if (actionsElement == null) {
                actionsElement = localName;
                actionParser = LayoutParserFactory.createParser(document, localName);
            } else if (actionParser == null) {
                actionParser = LayoutParserFactory.createParser(document, actionsElement);
            }

            if (actionParser != null) {
                actionParser.setParent(this);
                actionParser.startElement(namespaceURI, localName, name, attrs);
            }

            return;
        }

        String x;
        String y;
        String w;
        String h;
        String t;
        String fs;
        Rect frame;

        if (localName.equalsIgnoreCase("document")) {
            // Missing attributes fall back to zoom allowed, a maximum zoom of 5 and caption type
            // 900.
            document.setCanZoom(Constants.parseBooleanValue(attrs.getValue("canZoom"), true));
            document.setZoomMax(Constants.parseFloatValue(attrs.getValue("zoomMax"), 5));
            document.setPageDisplay(Constants.PageDisplay.fromValue(Constants.parseIntValue(attrs.getValue("pageDisplay"))));
            document.setSnapActivated(Constants.parseBooleanValue(attrs.getValue("singleSnap")));
            document.setRightToLeft(Constants.parseBooleanValue(attrs.getValue("rightToLeft")));
            document.setSkipPreview(Constants.parseBooleanValue(attrs.getValue("skipPreview")));
            document.setPageCaptionType(Constants.PageCaptionType.fromValue(Constants.parseIntValue(attrs.getValue("pageCaptionSummary"), 900)));
        } else if (localName.equalsIgnoreCase("layoutMode")) {
            String skipPreview = attrs.getValue("skipPreview");

            if (! TextUtils.isEmpty(skipPreview)) {
                // Only the exact value "1" turns preview skipping on; any other value leaves the
                // setting as it was.
                if (skipPreview.equals("1")) {
                    document.getReaderSettings().setSkipPreview(true);
                }
            }
        } else if (localName.equalsIgnoreCase("pages") && ! inStructure && ! inPages) {
            inPages = true;
        } else if (localName.equalsIgnoreCase("spread") && ! inSection) {
            spreadIndex ++;

            currentSectionList = new Article();
            // The new article gets the document's default layout at index 0, which the closing
            // branch later relies on.
            currentSectionList.getLayouts().add(document.getDefaultLayout());

            // currentSpread is assigned before readPageAttributes, so the spread reads its own
            // "ressource" attribute as its base name and registers an anchor for its own page
            // name.
            currentSpread = new Spread();
            currentSpread.setSectionModel(document.getReaderSettings());
            currentSpread.setPreviewHeight(0);
            currentSpread.setBackgroundRatio(spreadIndex);
            currentSectionList.setCredits(attrs.getValue("ressource"));
            currentSpread.setPreviews(document.getLayouts());

            readPageAttributes(attrs, currentSpread);

            // A spread that has a preview gets reading motions enabled.
            if (! TextUtils.isEmpty(currentSpread.getPreview())) {
                currentSpread.setReadingMotionsEnabled(true);
            }
        } else if (localName.equalsIgnoreCase("page")) {
            if (inPages) {
                // Pages inside pages are indexed from 0 within their spread and numbered by the
                // running counter, so the page count carries across spreads.
                pageIndex ++;

                Page page = new Page();
                page.setSectionModel(document.getReaderSettings());
                page.setPreviews(document.getLayouts());

                // Attributes are read while currentSpread may still be null, so a page without an
                // enclosing spread resolves its paths against its own "ressource" attribute.
                readPageAttributes(attrs, page);

                page.setPageNumbers(String.valueOf(pageCounter));
                page.setBackgroundRatio(spreadIndex);
                page.setPreviewHeight(0);
                page.setIndex(pageIndex);
                pageCounter ++;

                // A page with no enclosing spread gets its own spread, which takes the page's id
                // and name and switches the parser to implicit-spread mode.
                if (currentSpread == null) {
                    implicitSpread = true;
                    spreadIndex ++;

                    currentSectionList = new Article();
                    currentSectionList.getLayouts().add(document.getDefaultLayout());
                    currentSpread = new Spread();
                    currentSpread.setSectionModel(document.getReaderSettings());
                    currentSpread.setPreviews(document.getLayouts());
                    currentSpread.setPageId(page.getPageId());
                    currentSpread.setNameText(page.getName());
                    currentSpread.setPreviewHeight(0);
                    currentSpread.setBackgroundRatio(spreadIndex);
                }

                currentSpread.getPages().add(page);
            } else if (inStructure) {
                String pageId = attrs.getValue("pageId");

                currentSpread = spreadsById.get(pageId);
            }
        } else if (localName.equalsIgnoreCase("sections")) {
            inSections = true;
            // Creating the index here makes applyPagePositions use the section-based branch.
            document.setPagePositionIndex(new PagePositionIndex());
        } else if (localName.equalsIgnoreCase("spread") && inSection) {
            if (currentSection != null) {
                // The pageId is parsed as an integer, but applyPagePositions later uses only how
                // many positions there are.
                currentSection.addPosition(Constants.parseIntValue(attrs.getValue("pageId")));
            }
        } else if (localName.equalsIgnoreCase("section") && inSections) {
            inSection = true;

            // A section that is still open keeps its ScenePositions, so nested section tags add to
            // the same list.
            if (currentSection == null) {
                currentSection = new ScenePositions();
            }
        } else if (localName.equalsIgnoreCase("textStyles")) {
            // Turns on the inherited reportErrors flag, and style elements are parsed only once it
            // is set.
            reportErrors = true;
        } else if (localName.equalsIgnoreCase("style") && reportErrors) {
            parseTextStyle(attrs);
        } else if (localName.equalsIgnoreCase("medias") && ! inStructure) {
            inMedias = true;
        } else if (localName.equalsIgnoreCase("media") && inMedias) {
            currentMedia = new MediaInfo();
            currentMedia.setMediaId(attrs.getValue("id"));
            currentMedia.setMediaType(MediaType.fromValue(Constants.parseIntValue(attrs.getValue("type"))));
            currentMedia.setMediaSize(new Size(Constants.parseFloatValue(attrs.getValue("width")), Constants.parseFloatValue(attrs.getValue("height"))));
            currentMedia.setDefaultLocale(attrs.getValue("lang"));
        } else if (localName.equalsIgnoreCase("locale") && inMedias && currentMedia != null) {
            // Maps each locale's file name to its language on the media being read.
            currentMedia.putLocale(attrs.getValue("fileName"), attrs.getValue("lang"));
        } else if (localName.equalsIgnoreCase("structure")) {
            inStructure = true;
        } else if (localName.equalsIgnoreCase("scene") && inStructure && currentSpread != null) {
            x = attrs.getValue("x");
            y = attrs.getValue("y");
            w = attrs.getValue("width");
            h = attrs.getValue("height");
            currentSceneId = attrs.getValue("id");

            // The scene belongs to whichever spread the enclosing structure page selected.
            scenePages.put(currentSceneId, currentSpread);
            frame = new Rect(Constants.parseFloatValue(x), Constants.parseFloatValue(y), Constants.parseFloatValue(w), Constants.parseFloatValue(h));
            sceneRects.put(currentSceneId, frame);
            registerScene(currentSceneId, currentSpread);
            // The document gets its own Rect instance, separate from the one kept in sceneRects.
            document.getSceneFrames().put(currentSceneId, new Rect(Constants.parseFloatValue(x), Constants.parseFloatValue(y), Constants.parseFloatValue(w), Constants.parseFloatValue(h)));
        } else if (localName.equalsIgnoreCase("shot") && inStructure && currentSceneId != null) {
            x = attrs.getValue("x");
            y = attrs.getValue("y");
            w = attrs.getValue("width");
            h = attrs.getValue("height");
            shotId = attrs.getValue("id");
            // Shots are accepted only inside an open scene and remember that scene's id.
            shotIds.add(shotId);
            shotScenes.put(shotId, currentSceneId);
            frame = new Rect(Constants.parseFloatValue(x), Constants.parseFloatValue(y), Constants.parseFloatValue(w), Constants.parseFloatValue(h));
            shotRects.put(shotId, frame);
            t = attrs.getValue("type");
            shotTypes.put(currentSceneId, t);
            document.getSceneTypes().put(currentSceneId, attrs.getValue("type"));
        } else if (localName.equalsIgnoreCase("actions") && inStructure && currentSceneId != null) {
            inActions = true;
            // Setting the name to "actions" makes the first nested element create a parser for
            // "actions" instead of for that element's own tag.
            actionsElement = localName;
            actionParser = null;
        } else if (localName.equalsIgnoreCase("reader") && inStructure) {
            inReader = true;
            // Reader attributes are kept as given; the scene list is split on commas later.
            readerType = attrs.getValue("type");
            sceneList = attrs.getValue("scene_list");
            startScene = attrs.getValue("start_scene");
            endScene = attrs.getValue("end_scene");
        } else if (localName.equalsIgnoreCase("smartReading") && inStructure) {
            // The smartReading attributes are stored in ReadingStyle setters with different names:
            // statsInfo as font name, showOverlay as justified, the three colours as margin top,
            // column count and alignment, shadowBlur as left margin, the shadow offsets as line
            // and letter spacing, and borderWidth as font size.
            smartReading = new ReadingStyle();

            fs = attrs.getValue("statsInfo");
            if (fs != null) {
                smartReading.setFontName(attrs.getValue("statsInfo"));
            }

            if (attrs.getValue("showOverlay") != null) {
                smartReading.setJustified(Boolean.parseBoolean(attrs.getValue("showOverlay")));
            } else {
                smartReading.setJustified(true);
            }

            if (attrs.getValue("backgroundColor") != null) {
                // Colour strings are normalised and then parsed by Color.parseColor, which throws
                // IllegalArgumentException on an unknown colour; that exception is not caught
                // here.
                smartReading.setMarginTop(Color.parseColor(Constants.normalizeColorString(attrs.getValue("backgroundColor"))));
            } else {
                // The default is white with alpha 76 out of 255.
                smartReading.setMarginTop(Color.argb(76, 255, 255, 255));
            }

            if (attrs.getValue("borderColor") != null) {
                smartReading.setColumnCount(Color.parseColor(Constants.normalizeColorString(attrs.getValue("borderColor"))));
            } else {
                smartReading.setColumnCount(Color.rgb(216, 216, 216));
            }

            if (attrs.getValue("shadowColor") != null) {
                smartReading.setAlignment(Color.parseColor(Constants.normalizeColorString(attrs.getValue("shadowColor"))));
            } else {
                smartReading.setAlignment(Color.rgb(191, 191, 191));
            }

            if (attrs.getValue("shadowBlur") != null) {
                // Float.parseFloat throws NumberFormatException on a malformed number, which
                // leaves startElement.
                smartReading.setMarginLeft(Float.parseFloat(attrs.getValue("shadowBlur")));
            } else {
                smartReading.setMarginLeft(5.0f);
            }

            if (attrs.getValue("shadowOffsetX") != null) {
                smartReading.setLineSpacing(Float.parseFloat(attrs.getValue("shadowOffsetX")));
            } else {
                smartReading.setLineSpacing(5.0f);
            }

            if (attrs.getValue("shadowOffsetY") != null) {
                smartReading.setLetterSpacing(Float.parseFloat(attrs.getValue("shadowOffsetY")));
            } else {
                smartReading.setLetterSpacing(5.0f);
            }

            if (attrs.getValue("borderWidth") != null) {
                smartReading.setFontSize(Float.parseFloat(attrs.getValue("borderWidth")));
            } else {
                smartReading.setFontSize(5.0f);
            }
        } else if (localName.equalsIgnoreCase("extra") && inReader && readerType != null) {
            // actionsElement is left null so the first child element chooses the action parser.
            inActions = true;
            actionsElement = null;
            inExtra = true;
        }
    }

    /**
     * Copies shared page attributes onto a page or spread. currentSpread may still be null for a
     * page with no enclosing spread. For the spread itself, and for such a page, the base name is its
     * own "ressource" attribute; for any other page it is the spread's name.
     */
    private void readPageAttributes(Attributes attrs, Page page) {

        page.setPageId(attrs.getValue("pageId"));
        // The base name is the spread's name for pages inside a spread, and the element's own
        // "ressource" attribute otherwise.
        String baseName = currentSpread != null && currentSpread != page ? currentSpread.getNameValue() : attrs.getValue("ressource");
        // pageContentMode is read as the index in the PDF with a default of -1; an indexInPdf
        // attribute read further down overwrites it.
        page.setPageIndexInPdf(Constants.parseIntValue(attrs.getValue("pageContentMode"), - 1));
        page.setName(attrs.getValue("ressource"));
        // Stores the base name's resolved folder: with an empty file name the path ends in a
        // separator.
        page.setNote(resolvePath(baseName, ""));
        // Pages are grouped by base name, so a spread and its pages share a group.
        document.addPageToGroup(baseName, page);

        if (attrs.getValue("id") != null) {
            page.setPageName(attrs.getValue("id"));
        } else {
            // The page name comes from "id" and falls back to "singlePageId".
            page.setPageName(attrs.getValue("singlePageId"));
        }

        page.setNameText(attrs.getValue("name"));
        page.setFileName(attrs.getValue("fileName"));

        String previewPath = attrs.getValue("preview");

        if (! TextUtils.isEmpty(previewPath)) {
            previewPath = resolvePath(baseName, previewPath);
            page.setPreview(previewPath);
        }

        String groupSrc = attrs.getValue("thumbnail");

        if (! TextUtils.isEmpty(groupSrc)) {
            // Thumbnails resolve against the document directory alone, without the scene folder.
            page.setGroup(documentDirectory + File.separator + groupSrc);
        }

        String statsInfo = attrs.getValue("statsInfo");

        if (statsInfo == null) {
            statsInfo = attrs.getValue("stat");
        }

        page.setThumbnail(statsInfo);

        String width = attrs.getValue("width");
        String height = attrs.getValue("height");

        // Both width and height are needed to set a size; zoom is the original width over the
        // display width, so 2048 on a 1024 pixel wide display gives 2.
        if (width != null && height != null) {
            Size originalSize;
            Point displaySize = DeviceUtils.getDisplaySize(context);
            float originalWidth = Constants.parseFloatValue(width);
            float originalHeight = Constants.parseFloatValue(height);
            float displayWidth = displaySize.x;
            originalSize = new Size(originalWidth, originalHeight);
            page.setSizeValue(originalSize);
            page.setZoom((originalWidth / displayWidth));
        }

        String indexInPdf = attrs.getValue("indexInPdf");

        if (indexInPdf != null) {
            page.setIndexInPdf(Constants.parseIntValue(indexInPdf));
        }

        page.setBackgroundColor(attrs.getValue("backgroundColor"));

        // Called for a spread and then for each of its pages, this registers one anchor for the
        // spread's page name per call, each pointing at the spread's background ratio and page 0.
        if (currentSpread != null && currentSpread.getPageName() != null) {
            Anchor anchor = new Anchor(currentSpread.getPageName());

            anchor.setArt(currentSpread.getBackgroundRatio());
            anchor.setPage(0);

            registerElement(anchor);
        }
    }

    /**
     * Builds reading motions for a list of scenes. Scenes that follow one another on the same
     * spread share one motion, each adding a zone with that scene's frame, type and shots; moving
     * to another spread starts a new motion linked to the previous one by next and previous
     * references.
     */
    private void linkShots(String scenes[]) {

        pendingSpreads = new HashMap<Spread, ReadingMotion>();
        // The spread of the first scene starts the chain; a scene id with no spread gives null
        // here.
        Spread startSpread = scenePages.get(scenes[0]);
        String speedName;

        // Type 730 names its motions "730"; 711 and 712 both use "711".
        if (readerType.contentEquals("730")) {
            speedName = "730";
        } else {
            speedName = "711";
        }

        for (String currentSceneId : scenes) {
            Spread currentSpread = scenePages.get(currentSceneId);
            // Motions are kept one per spread in pendingSpreads, so the motion for the spread
            // being read is fetched or created each time.
            ReadingMotion layout0 = getOrCreateSpreadLayout(currentSceneId, startSpread);
            layout0.setStyle(smartReading);

            // When the scene stays on the same spread, its zone joins the current motion.
            if (startSpread == currentSpread) {
                ReadingZone zone = new ReadingZone();
                zone.setSceneId(currentSceneId);
                Rect rect = sceneRects.get(currentSceneId);
                zone.setBounds(rect);
                zone.setType(Constants.ReadingZoneType.fromValue(Constants.parseIntValue(shotTypes.get(currentSceneId))));
                String shotKey;

                for (String currentShotId : shotIds) {
                    shotKey = shotScenes.get(currentShotId);
                    if (shotKey.equals(currentSceneId)) {
                        zone.getShots().add(currentShotId);
                        Rect shotRect = shotRects.get(currentShotId);
                        zone.getShotRects().put(currentShotId, shotRect);
                    }
                }

                layout0.getZones().add(zone);
                layout0.setName(speedName);
            } else {
                ReadingMotion layout1 = getOrCreateSpreadLayout(currentSceneId, currentSpread);

                // A spread whose motion already leads on to another was visited earlier in this
                // chain: with scenes on spreads S1, S2 and then S1 again, S1's first motion is
                // stored on S1 and a fresh one starts.
                if (layout1.getNextMotion() != null) {
                    currentSpread.getReadingMotions().add(layout1);
                    pendingSpreads.remove(currentSpread);
                    layout1 = getOrCreateSpreadLayout(currentSceneId, currentSpread);
                }

                ReadingZone zone0 = new ReadingZone();
                Rect rect = sceneRects.get(currentSceneId);

                zone0.setBounds(rect);
                zone0.setSceneId(currentSceneId);
                zone0.setType(Constants.ReadingZoneType.fromValue(Constants.parseIntValue(shotTypes.get(currentSceneId))));
                layout1.getZones().add(zone0);
                layout1.setName(speedName);

                for (String currentShotId : shotIds) {
                    String shotKey0 = shotScenes.get(currentShotId);
                    if (shotKey0.equals(currentSceneId)) {
                        zone0.getShots().add(currentShotId);
                        Rect shotRect = shotRects.get(currentShotId);
                        zone0.getShotRects().put(currentShotId, shotRect);
                    }
                }

                layout0.setNextMotion(layout1);
                layout1.setPreviousMotion(layout0);
                // The scene's spread becomes the start spread for the next scene, so the following
                // scene on it adds to layout1.
                startSpread = currentSpread;
            }
        }

        ReadingMotion layout;
        List<ReadingMotion> motions;

        // The motions still pending, one per spread, are appended to their spreads' reading
        // motions.
        for (Spread current : pendingSpreads.keySet()) {
            motions = current.getReadingMotions();
            layout = pendingSpreads.get(current);
            motions.add(layout);
        }

        pendingSpreads = null;
    }

    /**
     * Returns the pending motion for the spread, creating one with the spread's page id on first
     * use; the scene id does not affect the result.
     */
    private ReadingMotion getOrCreateSpreadLayout(String sceneId, Spread spread) {

        ReadingMotion options = pendingSpreads.get(spread);

        if (options == null) {
            options = new ReadingMotion();
            options.setPageId(spread.getPageId());
            pendingSpreads.put(spread, options);
        }

        return options;
    }

    public void registerShotScene(String sceneId, String shotId) {

        // Maps an element id to the scene it was placed for, in the document's shared map.
        document.getElementScenes().put(shotId, sceneId);
    }

    public void registerScene(String sceneId, Spread spread) {

        // Maps a scene id to its spread in the document; a repeated scene id replaces the earlier
        // spread.
        document.getSceneSpreads().put(sceneId, spread);
    }
}
