/*
 * Builds a magazine-type AVEDocument from SAX events. It reads the infos section (layout mode,
 * navigation and layout specs), the text styles, and then the articles, each with layouts of
 * pages. Inside a page, each child element is handed to a parser from LayoutParserFactory until
 * that element closes, and a transition element is handed to a TransitionParser. The section
 * flags, articleIndex and pageIndex are set in startElement and cleared in endElement, so the
 * calls must follow document order. Element positions and anchors are recorded from the current
 * indices at the moment each element or page closes.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.utils.DeviceUtils;
import app.layout3.LayoutElementParser;
import app.layout3.LayoutParserFactory;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MagDocumentParser extends AbstractDocumentParser {
    private static String TAG = "AVEMagDocumentParser";
    /**
     * Static, so it is shared by every instance of this class and reset by each constructor. It
     * numbers pages across all articles: two articles with 3 and 2 pages give the page numbers "0"
     * to "4".
     */
    private static int pageCounter = 0;
    /**
     * Holds the page position within the current article layout. It is reset at each article and
     * each layout start and incremented when a page closes.
     */
    private int pageIndex = 0;
    /**
     * Starts at -1, so the first article's increment makes it 0.
     */
    private int articleIndex = -1;
    private boolean inInfos = false;
    private long timestamp = 0;

    private boolean inLayouts;
    private boolean inArticles;
    private boolean inArticleLayouts;
    private boolean inPage;
    private boolean inTransition;
    private LayoutElementParser<? extends LayoutElementDescription> layoutParser;
    private String layoutElementName;
    private Article currentArticle;
    private Layout currentLayout;
    private Page currentPage;
    private TransitionParser transitionParser;

    /**
     * Fetched from the device once, on first use, and only when skipErrors forces sizes to the
     * screen.
     */
    private Point displaySize = null;

    public MagDocumentParser(Context context, String documentDirectory,
                             ParseOptions options) {
        super(context, documentDirectory, options);
        pageCounter = 0;
        timestamp = 0L;
    }

    private void initDisplaySize() {
        if (displaySize == null) {
            displaySize = DeviceUtils.getDisplaySize(context);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A transition takes precedence over a layout element. Text outside both is ignored.
        if (transitionParser != null) {
            transitionParser.characters(ch, start, length);
        } else if (layoutParser != null) {
            layoutParser.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // While a layout element parser is active, every end tag goes to it and the method
        // returns, so the section flags below cannot change inside an element. The element is
        // complete only when a closing tag has its opening name and the parser reports that it is
        // finished, which keeps nested elements with the same name inside it.
        if (layoutParser != null) {
            layoutParser.endElement(uri, localName, qName);
            if (localName.contentEquals(layoutElementName) && layoutParser.isFinished()) {
                LayoutElementDescription layoutElement = layoutParser.createDescription();
                if (layoutElement != null) {
                    // With skipErrors, the relative frame is overwritten to origin 0,0 and size 1
                    // by 1.
                    if (options.skipErrors) {
                        layoutElement.getRelativeFrame().size.width = 1;
                        layoutElement.getRelativeFrame().size.height = 1;
                        layoutElement.getRelativeFrame().origin.x = 0;
                        layoutElement.getRelativeFrame().origin.y = 0;
                    }
                    currentPage.addElement(layoutElement);
                    registerElementLocation(layoutElement);
                    // For a marker, a second description is created to supply the id that is also
                    // registered as a page listener. That registration happens even when the
                    // parser yields no anchor.
                    if (layoutParser instanceof LEMarkerParser) {
                        LEMarkerDescription pageMarkerId = (LEMarkerDescription) layoutParser.createDescription();
                        Anchor anchor = ((LEMarkerParser) layoutParser).getMarker();
                        if (anchor != null) {
                            anchor.setLayoutElement(pageMarkerId.getId());
                            // The page's background ratio and preview height hold the article and
                            // page indices set when the page started, so the anchor records where
                            // the marker sits.
                            anchor.setArt(currentPage.getBackgroundRatio());
                            anchor.setPage(currentPage.getPreviewHeight());

                            registerElement(anchor);
                        }
                        currentPage.addListener(pageMarkerId);
                    }
                }
                // Clearing both lets the next sibling element start a new parser.
                layoutParser = null;
                layoutElementName = null;
            }
            return;
        }

        // Tracks down the <infos> tag to know if we're in the infos section or not
        if (localName.equals("infos")) {
            inInfos = false;

        } else if (localName.equals("layouts") && inInfos) {
            inLayouts = false;

        } else if (localName.equalsIgnoreCase("textStyles")) {
            // reportErrors doubles as the marker for being inside textStyles. Style elements are
            // parsed only while it is true.
            reportErrors = false;

        } else if (localName.equalsIgnoreCase("articles")) {
            inArticles = false;

        } else if (localName.equalsIgnoreCase("article") && inArticles && currentArticle != null) {
            // A summary article is stored as the summary and is still added to the article list.
            if (currentArticle.isSummary()) {
                document.setSummaryArticle(currentArticle);
            }

            document.addArticle(currentArticle);
            currentArticle = null;

        } else if (localName.equalsIgnoreCase("layouts") && inArticles) {
            inArticleLayouts = false;

        } else if (localName.equalsIgnoreCase("layout") && inArticleLayouts && currentLayout != null) {
            currentArticle.getLayouts().add(currentLayout);
            currentLayout = null;

        } else if (localName.equalsIgnoreCase("page") && inPage && currentPage != null) {
            // The page's background is taken from its layout after the page is attached. A page
            // with an id becomes an anchor carrying its article and page indices.
            currentLayout.getPages().add(currentPage);
            currentPage.setBackground(currentLayout);
            if (currentPage.getPageName() != null) {
                Anchor anchor = new Anchor(currentPage.getPageName());
                anchor.setArt(currentPage.getBackgroundRatio());
                anchor.setPage(currentPage.getPreviewHeight());
                registerElement(anchor);
            }
            currentPage = null;
            inPage = false;
            layoutElementName = null;
            // A page that started with pageIndex 2 leaves it at 3 for its next sibling.
            pageIndex++;
        }else if (localName.equalsIgnoreCase("transition")) {
            // Only the closing transition tag ends it. End tags of its type children match no
            // branch and are ignored.
            if (transitionParser != null && inTransition) {
                transitionParser.endElement(uri, localName, qName);
                if (currentPage != null)
                    currentPage.setParallaxSettings(transitionParser.getTransition());
                else
                    Log.w(TAG, "Transition parsed but no page associated with it.");
                transitionParser = null;
                inTransition = false;
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        return;
    }

    public void registerElementLocation(LayoutElementDescription layoutElement) {
        // Stores x as the article index and y as the page index within the current layout, so it
        // must be called while the element's page is open.
        document.getPoints().put(layoutElement.getId(),new Point(articleIndex,pageIndex));
    }

    @Override
    public int getPageCount() {
        return articleIndex;
    }

    @Override
    public Page getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Element parsers (subLayout, hideAndSeek, cyviRix, scroll) read the type while parsing.
        document.setDocumentType(Constants.AVEDocumentType.AVEDocumentTypeMag);

        // These swipe defaults hold unless articleNavigation or pageNavigation supplies a value
        // other than -1.
        document.setNavigationMode(AVEDocument.NavigationModeType.SWIPE);
        document.setSecondaryNavigationMode(AVEDocument.NavigationModeType.SWIPE);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Both document and page
        if (transitionParser != null && inTransition) {
            transitionParser.parseTransition(uri, localName, qName, attributes);
            return;
        }

        if (layoutParser != null) {
            layoutParser.startElement(uri, localName, qName, attributes);
            return;
        }

        // Tracks down the <infos> tag to know if we're in the infos section or not
        if (localName.equals("infos")) {
            inInfos = true;

            // Specfic to document
        } else if (localName.equals("layoutMode")) {
            // Swiping is on when the attribute is absent or exactly "1", so "0" or any other value
            // turns it off.
            document.setSwipeEnabled(attributes.getValue("swipeEnabled") == null ||
                    attributes.getValue("swipeEnabled").contentEquals("1")  ? true : false);
            // columned maps to 0, linear to 1, and custom to 1 plus the custom flag. Any other
            // mode leaves the layout mode unchanged.
            if (attributes.getValue("mode") != null) {
                if (attributes.getValue("mode").contentEquals("columned")) {
                    document.setLayoutMode(0);

                } if (attributes.getValue("mode").contentEquals("linear")) {
                    document.setLayoutMode(1);

                } if (attributes.getValue("mode").contentEquals("custom")) {
                    document.setLayoutMode(1);
                    document.setCustomLayoutMode(true);
                }
            }
            // true is passed as the fallback for canZoom.
            document.setCanZoom(Constants.parseBooleanValue(attributes.getValue("canZoom"),true));
            document.setRightToLeft(Constants.parseBooleanValue(attributes.getValue("rightToLeft")) ? true
                    : false);
            // Only the value "1" changes the setting. An absent or different value leaves the
            // reader setting as it was.
            String skipPreviewAttribute = attributes.getValue("skipPreview");
            if (!TextUtils.isEmpty(skipPreviewAttribute)) {
                if (skipPreviewAttribute.equals("1")) {
                    document.getReaderSettings().setSkipPreview(true);
                }
            }

        } else if (localName.equals("navigationPersistence")) {
            // Only an explicit "0" turns either persistence option off.
            String lastPageRead = attributes.getValue("saveLastPageRead");
            if (lastPageRead != null && lastPageRead.equals("0")) {
                document.setSaveLastPageRead(false);
            }

            String articleSession = attributes.getValue("articleSessionPersistence");
            if (articleSession != null && articleSession.equals("0")) {
                document.setArticleSessionPersistence(false);
            }

        } else if (localName.equals("articleNavigation")) {
            // A parsed value of -1 is skipped, which keeps the swipe default from startDocument.
            int value = Constants.parseIntValue(attributes.getValue("mode"));
            if (value != -1) {
                document.setNavigationMode(AVEDocument.NavigationModeType.fromValue(value));
            }

        } else if (localName.equals("pageNavigation")) {
            int value = Constants.parseIntValue(attributes.getValue("pageNavigation"));
            if (value != -1) {
                document.setSecondaryNavigationMode(AVEDocument.NavigationModeType.fromValue(value));
            }

        } else if (localName.equals("layouts") && inInfos) {
            // Specific to layouts
            inLayouts = true;

        } else if (localName.equals("layout") && inLayouts) {
            // Declares a layout spec in the infos section. Articles can later reuse it by id.
            String layoutId = attributes.getValue("id");

            /* Create layout spec */
            Constants.Size size = new Constants.Size(Constants.parseFloatValue(attributes
                    .getValue("width")), Constants.parseFloatValue(attributes
                    .getValue("height")));

            // Negative sizes are clamped to 0, so the height fill-in below also covers them.
            if (size.height < 0) {
                size.height = 0;
            }

            if (size.width < 0) {
                size.width = 0;
            }

            /* Missing height: derive it from known screen widths */
            if (size.height == 0) {
                if (size.width == 1024) {
                    size.height = 768;
                } else if (size.width == 480) {
                    size.height = 320;
                } else if (size.width == 960) {
                    size.height = 640;
                } else if (size.width == 768) {
                    size.height = 1024;
                } else if (size.width == 640) {
                    size.height = 960;
                } else if (size.width == 320) {
                    size.height = 480;
                }
            }

            /* Fix the size with screen size when skipErrors */
            if (options.skipErrors) {
                initDisplaySize();
                size.width = displaySize.x;
                size.height = displaySize.y;
            }

            /* If the orientation is specified, impose it */
            int orientation = -1;
            // An explicit orientation wins. A value that parses to -1 falls through to detection
            // from the size, and equal sides give the default type.
            if (attributes.getValue("orientation") != null) {
                orientation = Constants.parseIntValue(attributes.getValue("orientation"));
            }

            /* Detect orientation */
            if (orientation == -1) {
                if (size.width > size.height) {
                    orientation = LayoutSpec.TYPE_LANDSCAPE;
                } else if (size.width < size.height) {
                    orientation = LayoutSpec.TYPE_PORTRAIT;
                } else {
                    orientation = LayoutSpec.TYPE_DEFAULT;
                }
            }

            LayoutSpec spec = new LayoutSpec(layoutId, size);
            spec.setType(orientation);

            document.addLayout(spec);
        } else if (localName.equalsIgnoreCase("textStyles")) {
            // Specific to text styles
            reportErrors = true;

        } else if (localName.equalsIgnoreCase("style") && reportErrors) {
            // Styles are parsed only between the textStyles start and end tags.
            parseTextStyle(attributes);

        } else if (localName.equalsIgnoreCase("articles")) {
            inArticles = true;

        } else if (localName.equalsIgnoreCase("article") && inArticles) {
            // The first article gets index 0. Its page indices restart at 0.
            currentArticle = new Article();
            currentArticle.setId(attributes.getValue("id"));
            currentArticle.setTitle(attributes.getValue("title"));
            currentArticle.setSummary(Constants.parseBooleanValue(attributes.getValue("summary")));
            articleIndex++;

            pageIndex = 0;
        } else if (localName.equalsIgnoreCase("layouts") && inArticles
                && currentArticle != null) {
            // Article layouts are tracked only while an article is open.
            inArticleLayouts = true;

        } else if (localName.equalsIgnoreCase("layout") && inArticleLayouts) {
            // Search already used layouts
            LayoutSpec spec = document.getLayout(attributes.getValue("id"));
            // A spec declared in infos with this id is reused. Otherwise a new spec is built and
            // added only when both id and width are present.
            if (spec == null && attributes.getValue("id") != null
                    && attributes.getValue("width") != null) {

                String layoutId = attributes.getValue("id");

                Constants.Size size = new Constants.Size(Constants.parseFloatValue(attributes
                        .getValue("width")), Constants.parseFloatValue(attributes
                        .getValue("height")));

                if (size.height < 0) {
                    size.height = 0;
                }

                if (size.width < 0) {
                    size.width = 0;
                }

                /* Missing height: derive it from known screen widths */
                if (size.height == 0) {
                    if (size.width == 1024) {
                        size.height = 768;
                    } else if (size.width == 480) {
                        size.height = 320;
                    } else if (size.width == 960) {
                        size.height = 640;
                    }
                }

				/* Fix the size with screen size when skipErrors */
                if (options.skipErrors) {
                    initDisplaySize();
                    size.width = displaySize.x;
                    size.height = displaySize.y;
                }

                /* Detect orientation */
                int orientation = -1;
                if (attributes.getValue("orientation") != null) {
                    orientation = Constants.parseIntValue(attributes.getValue("orientation"));
                }

                if (orientation == -1) {
                    if (size.width > size.height) {
                        orientation = LayoutSpec.TYPE_LANDSCAPE;
                    } else if (size.width < size.height) {
                        orientation = LayoutSpec.TYPE_PORTRAIT;
                    } else {
                        orientation = LayoutSpec.TYPE_DEFAULT;
                    }
                }

                spec = new LayoutSpec(layoutId, size);
                spec.setType(orientation);

                document.addLayout(spec);
            } else if (spec == null) {
                // A layout with no usable id or width gets a "default" spec, which is not added to
                // the document.
                spec = new LayoutSpec("default");
            }

            currentLayout = new Layout();
            currentLayout.setSpec(spec);

            // Page indices count from 0 within each layout, not across the whole article.
            pageIndex = 0;

        } else if (localName.equalsIgnoreCase("page") && inArticleLayouts
                && currentLayout != null) {
            currentPage = new Page();
            currentPage.setSectionModel(document.getReaderSettings());
            // The previews must be set before getPreviewForContext is used below to supply a
            // fallback size.
            currentPage.setPreviews(document.getLayouts());
            if (currentArticle != null) {
                currentPage.setParentArticle(currentArticle.getId());
            }

            currentPage.setPageId(attributes.getValue("index"));
            currentPage.setPageName(attributes.getValue("id"));
            currentPage.setPageIndexInPdf(Constants.parseIntValue(
                    attributes.getValue("pageContentMode"), -1));

            // An absent width or height falls back to the matching side of the preview chosen for
            // this context.
            currentPage.setSizeValue(new Constants.Size(Constants.parseFloatValue(
                    attributes.getValue("width"),
                    (float) currentPage.getPreviewForContext(context).getSize().width),
                    Constants.parseFloatValue(attributes.getValue("height"),
                            (float) currentPage.getPreviewForContext(context).getSize().height)));

            // With skipErrors, the screen size replaces the parsed or fallback size.
            if (options.skipErrors) {
                initDisplaySize();
                // In case sizes are wrong we force them back to the screen size
                currentPage.getSize().width = displaySize.x;
                currentPage.getSize().height = displaySize.y;
            }

            currentPage.setIndexInPdfValue(Constants.parseIntValue(
                    attributes.getValue("alignmentPosition"), -1));

            currentPage.setPreview(
                    documentDirectory + File.separator +
                            attributes.getValue("preview"));
            currentPage.setGroup(attributes.getValue("thumbnail"));

            String resourceName = attributes.getValue("ressource");
            currentPage.setName(resourceName);

            // A resource name that does not already start with the resources directory name and a
            // separator gets them prepended. An empty or absent name leaves the path empty, so the
            // note is the document directory followed by two separators.
            String path = "";
            String resourcesPrefix = EngineConfig.resourcesDirectoryName + File.separator;
            if (!TextUtils.isEmpty(resourceName) && !resourceName.startsWith(resourcesPrefix))
                path = resourcesPrefix + resourceName;
            else if (!TextUtils.isEmpty(resourceName))
                path = resourceName;

            currentPage.setNote(documentDirectory + File.separator +
                    path + File.separator);

            // Pages are grouped by the raw resource name, not by the prefixed path.
            document.addPageToGroup(resourceName, currentPage);

            String statsInfo = attributes.getValue("statsInfo");
            // Uses the older stat attribute when statsInfo is absent.
            if (statsInfo == null) {
                statsInfo = attributes.getValue("stat");
            }
            currentPage.setThumbnail(statsInfo);

            // The article and page indices are stored on the page so that anchors created when the
            // page or a marker closes can read them back.
            currentPage.setBackgroundRatio(articleIndex);
            currentPage.setPreviewHeight(pageIndex);
            currentPage.setLocation(new PagePositionLocation(options.fontName, articleIndex, pageIndex, 0));

            currentPage.setPageNumbers(String.valueOf(pageCounter));
            pageCounter++;

            // The default magazine settings apply unless a transition child replaces them when it
            // closes.
            currentPage.setParallaxSettings(
                    DocumentSettings.create(Constants.AVEDocumentType.AVEDocumentTypeMag));

            inPage = true;
        }else if (localName.equalsIgnoreCase("transition") && inArticles && inArticleLayouts && inPage && currentPage != null) {
            inTransition = true;
            transitionParser = new TransitionParser();
            transitionParser.parseTransition(uri, localName, qName, attributes);

        } else if (inArticles && inArticleLayouts && inPage && currentPage != null) {
            // Any other element inside a page starts a parser chosen by its name. If the factory
            // returns null, the name stays recorded, so no later element in this page starts a
            // parser until the page's end clears it.
            if (layoutElementName == null) {
                layoutElementName = localName;
                layoutParser = LayoutParserFactory.createParser(document, localName);
                if (layoutParser != null) {
                    layoutParser.setParent(this);
                }
            }
            if (layoutParser != null) {
                layoutParser.startElement(uri, localName, qName, attributes);
            }
        }
    }
}
