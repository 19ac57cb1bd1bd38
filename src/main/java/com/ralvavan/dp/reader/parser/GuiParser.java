/*
 * Reads a GUI description XML, either from app assets or through InputStreamFactory, with a SAX
 * handler. It writes what it finds into an AVEDocument: menu bars with their items and actions,
 * spread and stack views on a layout, reader overlay settings, link and search highlight styles, a
 * side toolbar of layout elements, and a bookmark button. Call load() after construction. While
 * the tags are read, startElement and endElement keep cursor fields, such as the current bar, item
 * and highlighter and the section flags, and these tie nested tags to their parent objects. While
 * a sub-parser for actions or layout elements is open, it receives every SAX event until its own
 * closing tag.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.layout3.LayoutElementParser;
import app.layout3.LayoutParserFactory;
import app.menu.model.PelnoNixSettings;
import app.menu.model.ItemSlot;
import app.menu.model.MenuBarItemDescription;
import app.menu.model.MenuBarTheme;
import app.menu.model.Zone;
import app.menu.model.ZoneHolder;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AnnotationStyles;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightSettings;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as the root ParentParser: each sub-parser created here is given this instance as its
 * parent, and getParent2 returns null.
 */
public class GuiParser extends DefaultHandler implements ParentParser {

    /**
     * Bar position codes set by topToolbar and bottomToolbar; the switches below compare
     * barPosition against the literals 0 and 1, which equal positionTop and positionBottom.
     */
    private final int positionTop = 0;
    private final int positionBottom = 1;
    private final int positionDefault = 2;

    private AVEDocument document;
    private LayoutSpec layout;
    private Context context;

    /**
     * Shared toolbar state. A topToolbar or bottomToolbar start tag sets it, and each spreadView,
     * stackView and menuBar created before that toolbar closes copies it. The toolbar's end tag
     * resets it to hidden but enabled. Documents that are not AVEDocumentTypeMag start with both
     * values false.
     */
    private boolean visible = false;
    private boolean enabled = false;
    /**
     * Stays at positionDefault until the first toolbar tag and is not reset when a toolbar closes,
     * so a bar outside any toolbar gets the position of the last toolbar seen.
     */
    private int barPosition = positionDefault;


    /**
     * Target for item tags: set by menuBar or spreadScreenMenuBar, and cleared when menuBar
     * closes.
     */
    private MenuBarDescription menuBar = null;
    private PelnoNixSettings spreadView = null;
    private MenuBarTheme spreadScreenView = null;

    /**
     * Item currently open; action, actions and item-level spreadScreenView tags attach to it, and
     * its end tag clears it.
     */
    private MenuBarItemDescription item = null;
    /**
     * Open link highlighter and searcher; style, highlight and underline tags fill them, and their
     * end tags hand them to the reader settings.
     */
    private AnnotationStyles linkHighlighter = null;
    private HighlightSettings searcher = null;
    private HighlightStyle highlight = null;
    /**
     * Side toolbar being filled; its elements list collects each finished layout element
     * description.
     */
    private ItemSlot sideToolbar = null;
    /**
     * Sub-parser for one layout element inside sideToolbar content. While it is set, it receives
     * all SAX events, and its result is appended to sideToolbar.elements once it reports finished.
     */
    private LayoutElementParser<? extends LayoutElementDescription> currentElementParser = null;

    /**
     * Nesting flags: sideToolbar counts only inside toolbars, and content only inside sideToolbar.
     */
    private boolean inToolbars = false;
    private boolean inSideToolbar = false;
    private boolean inContent = false;

    /**
     * Bookmark zone holder and its quick action button, built inside bookmarkNote and bookmark.
     */
    private ZoneHolder bookmark = null;
    private Zone quickActionButton = null;

    private boolean inBookmarkNote = false;
    private boolean inBookmark = false;

    /**
     * Sub-parsers for a single action and for an actions list; each is created at its opening tag
     * under an item and dropped after its matching end tag.
     */
    private AveActionParser actionParser;

    private ActionDescriptionHandler actionsParser;

    /**
     * Created in the constructor and filled by overlay tags such as menuButton and pageOverlay.
     */
    private ReflowSettings overlaySettings;

    private String path;
    private boolean fromAssets;

    /**
     * Attaches the new ReflowSettings to the document before any parsing, so the document holds
     * the same object the overlay tags fill later; nothing is read until load is called.
     */
    public GuiParser(Context context, AVEDocument document, String path, boolean fromAssets) {
        this.context = context;
        this.fromAssets = fromAssets;
        this.document = document;
        this.path = path;

        this.overlaySettings = new ReflowSettings();
        this.document.setReflowSettings(overlaySettings);

    }

    /**
     * Prefixes relative paths with the document base path and returns null and android_asset URLs
     * unchanged; for example "icons/a.png" becomes the base path, a separator, then "icons/a.png".
     */
    private String resolvePath(String path) {
        if (path != null && !path.startsWith("file:///android_asset")) {
            return document.getBasePath() + File.separator + path;
        }
        return path;
    }

    /**
     * A null stream is skipped without a log entry. Any exception, including a
     * NumberFormatException or an IllegalArgumentException from a bad attribute, ends the whole
     * parse and is only logged, so the document keeps whatever was set before the failing tag.
     */
    private void parseStream(InputStream is) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            SAXParser saxParser = factory.newSAXParser();
            if (is != null) {
                saxParser.parse(is, this);
            }
        } catch (Exception e) {
            Log.e("AVEGuiParser", "Parse error :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the path as an app asset or through InputStreamFactory; if opening the asset fails,
     * the stream stays null and parseStream does nothing.
     */
    public void load() {
        InputStream is = null;
        if (fromAssets) {
            try {
                is = context.getAssets().open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            is = InputStreamFactory.getInstance().createInputStream(path);
        }

        parseStream(is);
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }

    /**
     * Returns null because this handler is the top of the parser chain.
     */
    @Override
    public ParentParser getParent2() {
        return null;
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text goes to at most one sub-parser, checked in the same order startElement uses; with
        // none active, the text is ignored.
        if (currentElementParser != null) {
            this.currentElementParser.characters(ch, start, length);
        } else if (actionParser != null) {
            actionParser.characters(ch, start, length);
        } else if (actionsParser != null) {
            actionsParser.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // An open element parser sees every end tag, including those of its nested children; only
        // once it reports finished is its description stored and control returned here.
        if (currentElementParser != null) {
            currentElementParser.endElement(uri, localName, qName);
            if (currentElementParser.isFinished()) {
                this.sideToolbar.elements.add(currentElementParser.createDescription());
                currentElementParser = null;
            }
            return;
        }

        // Only the closing actions tag ends the list parser; the collected list is added to the
        // current item before the parser is dropped.
        if (localName.equals("actions") && actionsParser != null) {
            actionsParser.endElement(uri, localName, qName);
            item.addActions(actionsParser.getActions());
            actionsParser = null;
            return;
        }

        // Any other end tag inside actions belongs to the list parser.
        if (actionsParser != null) {
            actionsParser.endElement(uri, localName, qName);
            return;
        }

        // Same pattern for a single action: its last parsed action is added to the item before the
        // parser is dropped.
        if (localName.equals("action") && actionParser != null) {
            actionParser.endElement(uri, localName, qName);
            item.addAction(actionParser.getLastAction());
            actionParser = null;
            return;
        }

        if (actionParser != null) {
            actionParser.endElement(uri, localName, qName);
            return;
        }

        // Leaving a toolbar resets the shared state to hidden but enabled, the same values
        // startDocument sets for AVEDocumentTypeMag documents.
        if (localName.equals("topToolbar") || localName.equals("bottomToolbar")) {
            visible = false;
            enabled = true;
        } else if (localName.equals("spreadView")) {
            spreadView = null;
        } else if (localName.equals("spreadScreenView")) {
            // Closing a spread screen view outside an item also drops the spread screen menu bar
            // held in menuBar, so later "item" tags are not added to it.
            spreadScreenView = null;
            if (item == null) {
                menuBar = null;
            }
        } else if (localName.equals("menuBar")) {
            menuBar = null;
        } else if (localName.equals("item")) {
            item = null;
        } else if (localName.equals("pdfReader") || localName.equals("reflowReader")) {
            // At the end of either reader section, the overlay object created in the constructor
            // is also set on the reader settings.
            document.getReaderSettings().setReflowSettings(overlaySettings);
        } else if (localName.equals("linkHighlighter")) {
            // The finished highlighter replaces the reader settings' annotation styles, and the
            // cursor is cleared so that later style tags are ignored.
            document.getReaderSettings().setAnnotationStyles(linkHighlighter);
            linkHighlighter = null;
        } else if (localName.equals("searcher")) {
            // Same hand-over for the searcher's highlight settings.
            document.getReaderSettings().setReadingPreferences(searcher);
            searcher = null;
        } else if (inToolbars && localName.equals("toolbars")) {
            inToolbars = false;
        } else if (inSideToolbar && localName.equals("sideToolbar")) {
            inSideToolbar = false;
            // The side toolbar, with the elements collected from its content, is stored on the
            // document only when it closes.
            document.setItemSlot(sideToolbar);
        } else if (inBookmark && localName.equals("bookmark")) {
            // The bookmark gets the button built inside it, or null if none was read.
            bookmark.setZone(quickActionButton);
            quickActionButton = null;
            inBookmark = false;
        } else if (inBookmarkNote && localName.equals("bookmarkNote")) {
            // Stores the bookmark holder on the document; it is null if no bookmark tag was seen.
            document.setZoneHolder(bookmark);
        } else if (inContent && localName.equals("content")) {
            inContent = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        // AVEDocumentTypeMag documents start with bars hidden but enabled before any toolbar tag;
        // other types keep the field defaults, hidden and disabled.
        if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            visible = false;
            enabled = true;
        }
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Delegation order: an open layout element parser, then a single action parser, then an
        // actions list parser. The first one set receives the tag and nothing below runs.
        if (currentElementParser != null) {
            currentElementParser.startElement(uri, localName, qName, attributes);
            return;
        }

        if (actionParser != null) {
            actionParser.startElement(uri, localName, qName, attributes);
            return;
        }

        if (actionsParser != null) {
            actionsParser.startElement(uri, localName, qName, attributes);
            return;
        }

        if (localName.equals("topToolbar")) {
            barPosition = positionTop;
            // visible is true only for the exact value "1". enabled is true unless enable is "0",
            // and EngineConfig.forceToolbarsEnabled forces it on. For example visible="yes" gives
            // false and enable="2" gives true.
            visible = attributes.getValue("visible") != null && attributes.getValue("visible").equals("1");
            enabled = attributes.getValue("enable") == null || !attributes.getValue("enable").equals("0") || EngineConfig.forceToolbarsEnabled;
        } else if (localName.equals("bottomToolbar")) {
            barPosition = positionBottom;
            visible = attributes.getValue("visible") != null && attributes.getValue("visible").equals("1");
            enabled = attributes.getValue("enable") == null || !attributes.getValue("enable").equals("0") || EngineConfig.forceToolbarsEnabled;
        } else if (localName.equals("layout")) {
            // Chooses the layout that later spreadView and stackView tags attach to; without an
            // id, the previous choice stays.
            String layoutName = attributes.getValue("id");
            if (layoutName != null) {
                layout = document.getLayout(layoutName);
            }
        } else if (localName.equals("spreadView")) {
            // With no layout chosen, this takes the first key the enumeration yields, so which
            // layout that is depends on the map's key order.
            if (layout == null) {
                // Uses the first layout found
                Enumeration<String> layouts = document.getLayouts().keys();
                layout = layouts.hasMoreElements() ? document.getLayouts().get(layouts.nextElement()) : null;
                if (layout == null) {
                    // Uses the default layout
                    layout = document.getCurrentLayout(context);
                }
            }
            // Only attributes that are present are applied, so absent ones keep the
            // PelnoNixSettings defaults; boolean flags are true only for "1".
            spreadView = new PelnoNixSettings();
            if (attributes.getValue("color") != null) {
                spreadView.setColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("color"))));
            }
            if (attributes.getValue("height") != null) {
                spreadView.setHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("translucent") != null) {
                spreadView.setTranslucent(attributes.getValue("translucent").equals("1"));
            }
            if (attributes.getValue("usePopup") != null) {
                spreadView.setUsePopup(attributes.getValue("usePopup").equals("1"));
            }
            if (attributes.getValue("paintMode") != null) {
                spreadView.setPaintMode(Integer.parseInt(attributes.getValue("paintMode")));
            }
            if (attributes.getValue("popUpSize") != null) {
                spreadView.setPopUpSize(Integer.parseInt(attributes.getValue("popUpSize")));
            }
            if (attributes.getValue("showArrows") != null) {
                spreadView.setShowArrows(attributes.getValue("showArrows").equals("1"));
            }
            spreadView.setVisible(visible);
            spreadView.setEnabled(enabled);

            // Position mapping: a top toolbar (0) gives 1, a bottom toolbar (1) gives 0, and a
            // spread view outside any toolbar gives 0.
            switch (barPosition) {
                case 0:
                    spreadView.setPosition(1);
                    break;
                case 1:
                    spreadView.setPosition(0);
                    break;
                default:
                    spreadView.setPosition(0);
                    break;
            }
            // The spread view is set on the layout through setPelnoNix, which stackView also
            // calls, so whichever tag comes last is the one the layout ends up holding.
            layout.setPelnoNix(spreadView);
        } else if (localName.equals("stackView")) {
            // Same layout fallback as spreadView.
            if (layout == null) {
                // Uses the first layout found
                Enumeration<String> layouts = document.getLayouts().keys();
                layout = layouts.hasMoreElements() ? document.getLayouts().get(layouts.nextElement()) : null;
                if (layout == null) {
                    // Uses the default layout
                    layout = document.getCurrentLayout(context);
                }
            }
            // This local variable shadows the item field, so the current menu item is untouched.
            StackBarDescription item = new StackBarDescription();
            if (attributes.getValue("articleWidth") != null) {
                item.setArticleWidth((Integer.parseInt(attributes.getValue("articleWidth"))));
            }
            if (attributes.getValue("articleHeight") != null) {
                item.setArticleHeight((Integer.parseInt(attributes.getValue("articleHeight"))));
            }
            if (attributes.getValue("pageGap") != null) {
                item.setPageGap((Integer.parseInt(attributes.getValue("pageGap"))));
            }
            if (attributes.getValue("articleGap") != null) {
                item.setArticleGap((Integer.parseInt(attributes.getValue("articleGap"))));
            }
            if (attributes.getValue("scrollDeceleration") != null) {
                item.setScrollDeceleration((Integer.parseInt(attributes.getValue("scrollDeceleration"))));
            }

            item.setVisible(visible);
            item.setEnabled(enabled);

            // An explicit barPosition attribute is used as it stands. Otherwise a top toolbar maps
            // to 1, a bottom toolbar to 0 and no toolbar to 1, unlike spreadView, which gives 0
            // there.
            if (attributes.getValue("barPosition") != null) {
                item.setPosition(Integer.parseInt(attributes.getValue("barPosition")));
            } else {
                switch (barPosition) {
                    case 0:
                        item.setPosition(1);
                        break;
                    case 1:
                        item.setPosition(0);
                        break;
                    default:
                        item.setPosition(1);
                        break;
                }
            }
            layout.setPelnoNix(item);
        } else if (localName.equals("menuBar")) {
            // Each menuBar tag creates a new bar and hands it to the document at once; item tags
            // add to it afterwards through the menuBar field.
            menuBar = new MenuBarDescription();
            if (attributes.getValue("barType") != null) {
                menuBar.setBarType(Integer.parseInt(attributes.getValue("barType")));
            }
            if (attributes.getValue("height") != null) {
                menuBar.setHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("color") != null) {
                menuBar.setColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("color"))));
            }
            String path = resolvePath(attributes.getValue("backgroundImage"));
            if (path != null) {
                menuBar.setBackgroundImage(path);
            }

            if (attributes.getValue("translucent") != null) {
                menuBar.setTranslucent(attributes.getValue("translucent").equals("1"));
            } else {
                menuBar.setTranslucent(false);
            }

            // A visible attribute here also rewrites the shared visible state, so later bars in
            // the same toolbar inherit it; parseBooleanValue falls back to false.
            if (attributes.getValue("visible") != null) {
                visible = Constants.parseBooleanValue(attributes.getValue("visible"), false);
                menuBar.setHidden(!visible);
            } else {
                menuBar.setHidden(!visible);
            }

            menuBar.setEnabled(enabled);

            switch (barPosition) {
                case 0:
                    menuBar.setPosition(1);
                    break;
                case 1:
                    menuBar.setPosition(0);
                    break;
                default:
                    menuBar.setPosition(1);
                    break;
            }
            document.setMenuBar(menuBar);
        } else if (localName.equals("spreadScreenView") && spreadView != null) {
            spreadView.setSpreadScreenEnabled(true);
            spreadScreenView = new MenuBarTheme();
            String path = resolvePath(attributes.getValue("backgroundImage"));
            if (path != null) {
                spreadScreenView.loadBackground(context.getResources(), path);
            }
            if (attributes.getValue("itemShadow") != null) {
                spreadScreenView.setItemShadow(attributes.getValue("itemShadow").equals("1"));
            }
            if (attributes.getValue("itemStrokeColor") != null) {
                spreadScreenView.setItemStrokeColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("itemStrokeColor"))));
            }
            spreadView.setMenuBar(spreadScreenView);
        } else if (localName.equals("spreadScreenMenuBar") && spreadScreenView != null) {
            // Replaces the menuBar cursor with a bar owned by the theme, so the item tags that
            // follow go there. Its position is always 1, and translucency keeps its default when
            // the attribute is absent.
            menuBar = new MenuBarDescription();
            if (attributes.getValue("barType") != null) {
                menuBar.setBarType(Integer.parseInt(attributes.getValue("barType")));
            }
            if (attributes.getValue("height") != null) {
                menuBar.setHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("color") != null) {
                menuBar.setColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("color"))));
            }
            String path = resolvePath(attributes.getValue("backgroundImage"));
            if (path != null) {
                menuBar.setBackgroundImage(path);
            }

            if (attributes.getValue("translucent") != null) {
                menuBar.setTranslucent((attributes.getValue("translucent").equals("1")));
            }

            menuBar.setHidden(!visible);

            menuBar.setEnabled(enabled);

            menuBar.setPosition(1);

            spreadScreenView.setMenuBar(menuBar);
        } else if (localName.equals("item") && menuBar != null) {
            // Items are accepted only while a bar is open.
            item = new MenuBarItemDescription();
            if (attributes.getValue("type") != null) {

                // A missing type leaves the item's default type, which the duplicate check below
                // then uses.
                int type = Integer.parseInt(attributes.getValue("type"));
                // Type 25 is handled as type 13
                switch (type) {
                    case 25:
                        type = 13;
                        break;
                    default:
                        break;
                }
                item.setType(type);
            }
            // Each image path is resolved against the base path; absent attributes leave those
            // fields unset.
            String path = resolvePath(attributes.getValue("imageName"));
            if (path != null) {
                item.setIconPath(path);
            }
            path = resolvePath(attributes.getValue("selectedImage"));
            if (path != null) {
                item.setSelectedImage(path);
            }
            if (attributes.getValue("title") != null) {
                item.setTitle((attributes.getValue("title")));
            }
            if (attributes.getValue("textColor") != null) {
                item.setColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("textColor"))));
            }
            path = resolvePath(attributes.getValue("backgroundName"));
            if (path != null) {
                item.setBackgroundName(path);
            }

            // An item whose type the bar already has is not added, though it still becomes the
            // current item for nested tags.
            if (!menuBar.hasItemType(item.getType())) {
                menuBar.addItem(item);
            }
        } else if (localName.equals("action") && item != null) {
            if (actionParser == null) {
                actionParser = new AveActionParser(document);
                actionParser.setParent(this);
                // The new parser is given this opening tag so it can read the action's attributes;
                // later events reach it through the delegation at the top of this method.
                actionParser.startElement(uri, localName, qName, attributes);
            }

        } else if (localName.equals("actions") && item != null) {
            if (actionsParser == null) {
                actionsParser = new ActionDescriptionHandler(document, this);
                actionsParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.equals("spreadScreenView") && item != null) {
            // Item-level theme, reached only when no spreadView is open; unlike the spread view
            // form, it does not turn on spread screen mode.
            spreadScreenView = new MenuBarTheme();
            String path = resolvePath(attributes.getValue("backgroundImage"));
            if (path != null) {
                spreadScreenView.loadBackground(context.getResources(), path);
            }
            if (attributes.getValue("itemShadow") != null) {
                spreadScreenView.setItemShadow(attributes.getValue("itemShadow").equals("1"));
            }
            if (attributes.getValue("itemStrokeColor") != null) {
                spreadScreenView.setItemStrokeColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("itemStrokeColor"))));
            }
            item.setTheme(spreadScreenView);
        } else if (localName.equals("menuButton")) {
            // Overlay tags write straight into overlaySettings; each boolean flag is true only for
            // "1".
            overlaySettings.setMenuBarButtonEnabled(attributes.getValue("enable").equals("1"));
        } else if (localName.equals("sceneOverlay")) {
            overlaySettings.setSceneHighlightEnabled(attributes.getValue("enable").equals("1"));
            overlaySettings.setSceneHighlightColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("color"))));
            overlaySettings.setChainedSceneUsed(attributes.getValue("useChainedScene").equals("1"));
        } else if (localName.equals("pageOverlay")) {
            overlaySettings.setPageOverlayEnabled(attributes.getValue("enable").equals("1"));
            overlaySettings.setPageOverlayColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("color"))));
        } else if (localName.equals("articleLabel")) {
            overlaySettings.setArticleLabelEnabled(attributes.getValue("enable").equals("1"));
        } else if (localName.equals("guidedReading")) {
            overlaySettings.setReadingMode(Constants.parseIntValue(attributes.getValue("mode")));
        } else if (localName.equals("reflowToPDFZoomed")) {
            overlaySettings.setReflowToPDFZoomedEnabled(attributes.getValue("enable").equals("1"));
        } else if (localName.equals("linkHighlighter")) {
            linkHighlighter = new AnnotationStyles();
        } else if (localName.equals("searcher")) {
            searcher = new HighlightSettings();
        } else if (localName.equals("style")) {
            // Only inside a link highlighter. A name of "highlight" selects HIGHLIGHT, any other
            // non-empty name selects UNDERLINE, and an empty or absent name keeps the current
            // type. persistence defaults to true and displayDuration to 0.
            if (linkHighlighter != null) {
                String type = attributes.getValue("name");
                if (!TextUtils.isEmpty(type)) {
                    linkHighlighter.setCurrentType(type.equals("highlight") ? AnnotationStyles.AnnotationType.HIGHLIGHT : AnnotationStyles.AnnotationType.UNDERLINE);
                }

                linkHighlighter.setEnabled(Constants.parseBooleanValue(attributes.getValue("persistence"), true));

                int displayDuration = Constants.parseIntValue(attributes.getValue("displayDuration"), 0);
                linkHighlighter.setThickness(displayDuration);
            }
        } else if (localName.equals("highlight")) {
            // One HighlightStyle is built per tag; if a link highlighter and a searcher are both
            // open, both hold the same object.
            if (linkHighlighter != null || searcher != null) {
                highlight = new HighlightStyle();

                String colorStr = attributes.getValue("color");
                if (!TextUtils.isEmpty(colorStr)) {
                    highlight.setNormalColor(Color.parseColor(Constants.normalizeColorString(colorStr)));
                }

                String borderColorStr = attributes.getValue("borderColor");
                if (!TextUtils.isEmpty(borderColorStr)) {
                    highlight.setSelectedColor(Color.parseColor(Constants.normalizeColorString(borderColorStr)));
                }

                // The width is rounded to the nearest int by adding 0.5 and truncating: 1.5
                // becomes 2, 1.4 becomes 1, and an absent value gives 1.
                float borderWidth = Constants.parseFloatValue(attributes.getValue("borderWidth"), 1);
                highlight.setLineWidth((int) (borderWidth + 0.5f));

                // alpha defaults to 1.0 and padding to 0.
                float alpha = Constants.parseFloatValue(attributes.getValue("alpha"), 1.0f);
                highlight.setAlpha(alpha);

                float offset = Constants.parseFloatValue(attributes.getValue("padding"), 0);
                highlight.setOffset(offset);

                if (linkHighlighter != null) {
                    linkHighlighter.setStyle(AnnotationStyles.AnnotationType.HIGHLIGHT, highlight);
                }
                if (searcher != null) {
                    searcher.setHighlightStyle(highlight);
                }
            }

        } else if (localName.equals("underline")) {
            // Only a link highlighter takes an underline style; its color goes into the selected
            // color, and its thickness is rounded the same way as borderWidth.
            if (linkHighlighter != null) {
                highlight = new HighlightStyle();

                String colorStr = attributes.getValue("color");
                if (!TextUtils.isEmpty(colorStr)) {
                    highlight.setSelectedColor(Color.parseColor(Constants.normalizeColorString(colorStr)));
                }

                float lineWidth = Constants.parseFloatValue(attributes.getValue("lineThickness"), 1);
                highlight.setLineWidth((int) (lineWidth + 0.5f));

                linkHighlighter.setStyle(AnnotationStyles.AnnotationType.UNDERLINE, highlight);
            }

        } else if (localName.equals("toolbars")) {
            // inToolbars is cleared only by the matching end tag, which is what limits where
            // sideToolbar is recognised.
            inToolbars = true;

        } else if (inToolbars && localName.equals("sideToolbar")) {
            inSideToolbar = true;
            sideToolbar = new ItemSlot();
            // size is stored in index with a default of 200, and side is decoded by
            // ItemSlot.Side.parseValue with a default of 1.
            sideToolbar.index = Constants.parseIntValue(attributes.getValue("size"), 200);
            sideToolbar.side = ItemSlot.Side.parseValue(Constants.parseIntValue(attributes.getValue("side"), 1));

        } else if (inSideToolbar && localName.equals("content")) {
            inContent = true;
        } else if (inContent) {
            currentElementParser = LayoutParserFactory.createParser(document, localName);
            if (currentElementParser != null) {
                currentElementParser.setParent(this);
                currentElementParser.startElement(uri, localName, qName, attributes);
            } else {
                Log.d("AVEGuiParser", "Unknown tag " + localName);
            }
        } else if (localName.equals("bookmarkNote")) {
            inBookmarkNote = true;

        } else if (inBookmarkNote && localName.equals("bookmark")) {
            // A new holder is made for each bookmark tag, and the one held when bookmarkNote
            // closes is stored.
            bookmark = new ZoneHolder();
            inBookmark = true;

        } else if (inBookmark && localName.equals("quickActionButton")) {
            quickActionButton = new Zone();
            // Both image paths are resolved against the base path, and the geometry values default
            // to 0.
            quickActionButton.setEnabledImagePath(resolvePath(attributes.getValue("enableImage")));
            quickActionButton.setDisabledImagePath(resolvePath(attributes.getValue("disableImage")));
            quickActionButton.setX(Constants.parseIntValue(attributes.getValue("x"), 0));
            quickActionButton.setY(Constants.parseIntValue(attributes.getValue("y"), 0));
            quickActionButton.setWidth(Constants.parseIntValue(attributes.getValue("width"), 0));
            quickActionButton.setHeight(Constants.parseIntValue(attributes.getValue("height"), 0));
            // align indexes Zone.Corner.values(), and an absent value gives the first constant. A
            // number outside the enum's range throws, which ends the parse through parseStream's
            // catch.
            quickActionButton.setCorner(Zone.Corner.values()[Constants.parseIntValue(attributes.getValue("align"), 0)]);
        }
    }
}
