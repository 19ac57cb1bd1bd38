/*
 * Loads a document from a path on a background thread, builds an AVEDocument from it and reports
 * the outcome to a DocumentListener through a handler. start() calls prepare(). For an existing
 * path ending in ".pdf", prepare() only records the PDF type. For a local path or a remote
 * directory, it runs loadDocument(). loadDocument parses the document info XML once and reuses
 * that DOM for the readers list and the description. It then picks one reader, builds the document
 * through the parser factory, links navigation TOC locations across readers, and fills in the GUI,
 * TOC, browse bars, menu, optional comics assets and stats. The ready and started flags make
 * success reach the listener only after parsing has finished and any pending translated page
 * render has called back.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import gallery.GalleryParser;
import lordemex.LordeMexRender;
import lordemex.RenderListener;
import app.reader.json.JsonModelBuilder;
import app.locales.LocalesLanguage;
import reporting.ErrorReporter;
import app.menu.model.PelnoNixSettings;
import app.reader.stats.ColorRes;
import app.settings.ReaderSettings;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.Constants.ReaderType;
import com.ralvavan.dp.reader.model.DocumentDescription;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.ReaderInfo;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonLocation;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenContent;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.stats.AccountStats;
import com.ralvavan.dp.reader.model.stats.ApiKeyStats;
import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.KioskStats;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads an AVE document and its settings from a path. The loading runs in a background thread;
 * the DocumentListener is notified once it is done.
 */
public class DocumentParser {

    /**
     * Options supplied by the caller: skipGui turns off GUI loading, and loadConfig is passed to
     * the parser factory. If either is missing, loadDocument creates it. It always overwrites
     * loadConfig.fontName with the chosen reader's id, so an instance the caller passes in is
     * changed by the load.
     */
    public static class ReaderOptions {
        public boolean skipGui = false;
        public AbstractDocumentParser.ParseOptions loadConfig = null;
    }

    /**
     * Each success or failure notification from start() and notifyReady() is posted through this
     * handler rather than run on the parsing thread; the handler is created when the parser is
     * constructed.
     */
    private final Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * Set by loadDocument from parseReaders and returned by getReaders. It stays null on the PDF
     * route and before the background parse reaches it.
     */
    private List<DocumentInfo> readers;
    /**
     * Written on the worker thread by loadDocument and passed to the listener by the posted
     * notifications. On the PDF route it is never assigned, so it stays null.
     */
    private AVEDocument document;
    private DocumentListener listener;
    private Context context;
    // False while the translated page rendering is still pending.
    private AtomicBoolean ready = new AtomicBoolean(true);
    // Set once the document has been parsed.
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * May be null; loadDocument creates a default instance only when it needs a parse
     * configuration.
     */
    private ReaderOptions options;
    private String path;
    /**
     * Set by prepare or loadDocument. It decides which parser is used, how browse bars and
     * magazine settings are filled, and whether the transition type is read.
     */
    private AVEDocumentType documentType;
    /**
     * Optional skin GUI file. When it is set, loadDocument loads it as a skin without checking
     * that the file exists.
     */
    private String guiPath;

    /**
     * Turns one "stats" element into a BaseStats. Implementations are looked up in statsParsers by
     * the element's type attribute.
     */
    protected interface StatsParser {
        BaseStats parse(Element element);
    }

    /**
     * Static registry shared by all instances, keyed by the value of the stats element's type
     * attribute. parseStats ignores elements whose type has no entry.
     */
    protected static HashMap<String, StatsParser> statsParsers;

    static {
        // Three parsers are registered, under the keys "2", "4" and "5". Each one reads a missing
        // attribute as an empty string rather than null, so the stats objects never receive null
        // field values from here.
        statsParsers = new HashMap<>();

        statsParsers.put("2", new StatsParser() {
            @Override
            public BaseStats parse(Element element) {
                String siteId = element.hasAttribute("siteId") ? element.getAttribute("siteId") : "";
                String subDomain = element.hasAttribute("subDomain") ? element.getAttribute("subDomain") : "";
                String subsiteId = element.hasAttribute("subsiteId") ? element.getAttribute("subsiteId") : "";
                String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";
                // The constructor takes subDomain before siteId, which is not the order the
                // attributes are read above. The issue id is filled in afterwards by readIssueId.
                KioskStats kioskStats = new KioskStats(subDomain, siteId, subsiteId, pagePattern);
                readIssueId(kioskStats, element);
                return kioskStats;
            }
        });
        statsParsers.put("4", new StatsParser() {
            @Override
            public BaseStats parse(Element element) {
                String accountId = element.hasAttribute("accountId") ? element.getAttribute("accountId") : "";
                String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";
                String issueId = element.hasAttribute("issueId") ? element.getAttribute("issueId") : "";
                // Only the account id and page pattern go into the constructor. The issue id comes
                // from the issueId attribute, or an empty string when it is absent.
                BaseStats baseStats = new AccountStats(accountId, pagePattern);
                baseStats.setIssueId(issueId);
                readIssueId(baseStats, element);
                return baseStats;
            }
        });
        statsParsers.put("5", new StatsParser() {
            @Override
            public BaseStats parse(Element element) {
                String apiKey = element.hasAttribute("apiKey") ? element.getAttribute("apiKey") : "";
                String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";
                // Built from apiKey and pagePattern. As with the other types, readIssueId adds the
                // issue id.
                ApiKeyStats statDescription = new ApiKeyStats(apiKey, pagePattern);
                readIssueId(statDescription, element);
                return statDescription;
            }
        });
    }

    /**
     * Only stores the arguments; no file is touched until start(). options may be null, and
     * loadDocument then fills in defaults.
     */
    public DocumentParser(Context context, String path, ReaderOptions options) {
        this.context = context;
        this.path = path;
        this.options = options;
    }

    /**
     * Same as the three-argument constructor with no options, so GUI loading is not skipped.
     */
    public DocumentParser(Context context, String path) {
        this(context, path, null);
    }

    /**
     * Only records the PDF type. No AVEDocument is built on this route, so the success
     * notification carries a null document.
     */
    private void preparePdf() throws Exception {
        documentType = AVEDocumentType.AVEDocumentTypePdf;
    }

    /**
     * Picks the route from the path. An existing local or remote path ending in ".pdf" goes to
     * preparePdf. Any other existing local path, or an existing remote directory, goes to
     * loadDocument. A remote path that exists but is not a directory raises "unknown file format".
     * Anything else raises "doesn't exist". For example, an existing local "/books/a.pdf" takes
     * the PDF route, and a remote "/books/a" that is a directory is loaded. Every exception
     * propagates to start(), which reports failure.
     */
    private void prepare() throws Exception {

        File path = new File(this.path);
        ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();
        // The PDF check must come first; otherwise an existing local PDF file would match the
        // local-exists test below and be handed to loadDocument.
        if ((path.exists() || zaveStreamManager.remoteFileExists(path.getPath())) && this.path.endsWith(".pdf")) {
            preparePdf();
        } else if (path.exists() || (zaveStreamManager.remoteFileExists(path.getPath()) && zaveStreamManager.isRemoteDirectory(path.getPath()))) {
            loadDocument();
        } else {
            // Reached when the path exists remotely but is neither a PDF name nor a remote
            // directory.
            if (path.exists() || zaveStreamManager.remoteFileExists(path.getPath())) {
                throw new Exception(" document builder exception => unknown file format ! ");
            } else  {
                // Only reached when neither a local nor a remote file exists, so this condition
                // holds whenever it is evaluated.
                if (!path.exists() && !zaveStreamManager.remoteFileExists(path.getPath()))
                    throw new Exception(" document builder exception => file doesn't exist ! ");
            }
        }
    }

    /**
     * Render callback path. It marks the document ready and, if parsing has already finished
     * (started), posts the success notification. If parsing is still running, start() sees ready
     * set and posts the notification itself.
     */
    private void notifyReady() {
        ready.set(true);
        if (started.get()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListener(true, document);
                }
            });
        }
    }

    /**
     * Reads the document's info XML into a DOM. documentInfo.proj is preferred; documentInfo.xml
     * is used only when .proj exists neither locally nor remotely. The existence of the fallback
     * file is not checked here. The DOM is built completely before returning, so the stream can be
     * closed in finally, even when parsing throws.
     */
    public static Document parseDocumentInfo(String path) throws Exception {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

        ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();
        String documentInfoPath = path + "/documentInfo.proj";
        File documentInfoFile = new File(documentInfoPath);
        if (!documentInfoFile.exists() && !zaveStreamManager.remoteFileExists(documentInfoPath)) {
            documentInfoPath = path + "/documentInfo.xml";
        }

        InputStream is = null;
        try {
            File file = new File(documentInfoPath);

            is = InputStreamFactory.getInstance().createInputStream(file);
            return dBuilder.parse(is);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Depth-first walk that appends only entries with no children, in document order. An entry
     * whose content list is null or empty counts as a leaf. For example, [A[B, C], D] yields [B,
     * C, D]. The top-level list must not be null, because it is iterated directly.
     */
    private void collectLeafContents(List<JsonTocNextgenContent> list, List<JsonTocNextgenContent> listToAdd) {
        for (JsonTocNextgenContent content : list) {
            if (content.getContent() == null || content.getContent().isEmpty()) {
                listToAdd.add(content);
            } else {
                collectLeafContents(content.getContent(), listToAdd);
            }
        }
    }

    /**
     * We have to link Readers locations with all others readers locations.
     * This is useful, because we want to be able to open a Reader on any Reader location.
     */
    private void linkReaderLocations(List<DocumentInfo> readers, JsonTocNextgen jsonTocNextgen) {
        // Maps each reader id to the leaf entries of that reader's navigation TOC. Each reader is
        // looked up by getAuthor(), which parseReaders fills from the reader's id attribute.
        Map<String, List<JsonTocNextgenContent>> tocNextgenDataMap = buildTocMap(jsonTocNextgen);

        for (DocumentInfo documentInfo : readers) {
            List<JsonTocNextgenContent> jsonTocNextgenDatas = tocNextgenDataMap.get(documentInfo.getAuthor());
            // A reader with no TOC entry of its own gets neither cross-reader links nor a
            // texts-by-location map.
            if (jsonTocNextgenDatas == null)
                continue;

            for (Entry<String, List<JsonTocNextgenContent>> entry : tocNextgenDataMap.entrySet()) {
                // Other reader: each leaf entry there is matched by tocId against this reader's
                // leaves, and every location of a match is mapped to the other entry's default
                // location. For example, if "pdf" has "ch1" at p3 and p4, and "html" has "ch1"
                // with default X, the result is {pdf:p3 → [html:X], pdf:p4 → [html:X]}, stored
                // under "html".
                if (!entry.getKey().equals(documentInfo.getAuthor())) {
                    // A fresh map is built for each target reader and handed to putLocationLinks
                    // under that reader's key, so the links for different targets stay separate.
                    Map<ReaderLocation, List<ReaderLocation>> locationsLinks = new HashMap<>();

                    for (JsonTocNextgenContent jsonTocNextgenData : entry.getValue()) {
                        List<JsonTocNextgenContent> foundDatas = findMatchingContents(jsonTocNextgenDatas, jsonTocNextgenData);

                        if (foundDatas == null || foundDatas.isEmpty())
                            continue;
                        for (JsonTocNextgenContent foundData : foundDatas) {
                            for (JsonLocation jsonLocation : foundData.getLocations()) {
                                ReaderLocation l1 = ReaderLocation.fromName(jsonLocation.getType());
                                l1.setLocationValue(jsonLocation.getLocation());
                                l1.setReaderId(documentInfo.getAuthor());

                                ReaderLocation l2 = ReaderLocation.fromName(jsonTocNextgenData.getDefault_location().getType());
                                l2.setLocationValue(jsonTocNextgenData.getDefault_location().getLocation());
                                l2.setReaderId(entry.getKey());

                                // A source location can collect several targets when more than one
                                // entry matches, so the value is a list that grows rather than a
                                // single location.
                                List<ReaderLocation> locations = locationsLinks.get(l1);
                                if (locations == null) {
                                    locations = new ArrayList<>();
                                    locations.add(l2);
                                    locationsLinks.put(l1, locations);
                                } else {
                                    locations.add(l2);
                                }
                            }
                        }
                    }

                    documentInfo.putLocationLinks(entry.getKey(), locationsLinks);
                } else {
                    // Reader context texts location map.
                    Map<ReaderLocation, List<String>> locationToTexts = new HashMap<>();

                    for (JsonTocNextgenContent jsonTocNextgenData : entry.getValue()) {
                        for (JsonLocation jsonLocation : jsonTocNextgenData.getLocations()) {
                            ReaderLocation l1 = ReaderLocation.fromName(jsonLocation.getType());
                            l1.setLocationValue(jsonLocation.getLocation());
                            l1.setReaderId(entry.getKey());

                            List<String> locations = locationToTexts.get(l1);

                            if (StringUtils.isNotEmpty(jsonTocNextgenData.getTocId())) {
                                if (locations == null) {
                                    locations = new ArrayList<>();
                                    locations.add(jsonTocNextgenData.getTocId());
                                    locationToTexts.put(l1, locations);
                                } else {
                                    locations.add(jsonTocNextgenData.getTocId());
                                }
                            }
                        }
                    }

                    // Replaces the reader's texts-by-location map with the one built from its own
                    // TOC leaves.
                    documentInfo.setTextsByLocation(locationToTexts);
                }
            }
        }
    }

    /**
     * Adds one ReaderInfo per navigation TOC, keyed by reader id. Unlike buildTocMap, it keeps the
     * full tree: top-level entries become children of a root TocContent on the document's base
     * path. The readers map is created when absent. An existing entry with the same reader id is
     * replaced by put.
     */
    private void addTocs(AVEDocument document, JsonTocNextgen jsonTocNextgen) {
        Map<String, ReaderInfo> readersInfo = document.getReaders();
        if (readersInfo == null) {
            readersInfo = new HashMap<>();
            document.setReaders(readersInfo);
        }

        if (jsonTocNextgen.getNavigations() != null && jsonTocNextgen.getNavigations().getTocs() != null) {
            for (Entry<String, JsonTocNextgenData> entry : jsonTocNextgen.getNavigations().getTocs().entrySet()) {
                TocContent tocContent = new TocContent(document.getBasePath());
                // The reader type comes from the TOC's own reader_type string, not from the
                // readers list in documentInfo.
                ReaderInfo readerInfo = new ReaderInfo(entry.getKey(), ReaderType.fromName(entry.getValue().getReader_type()), tocContent);

                for (JsonTocNextgenContent jsonTocNextgenData : entry.getValue().getContent()) {
                    TocContent buildTocEntry = buildTocEntry(document, jsonTocNextgenData, entry.getKey());
                    tocContent.addChild(buildTocEntry);
                }

                readersInfo.put(entry.getKey(), readerInfo);
            }
        }
    }

    /**
     * Returns reader id → leaf entries for every navigation TOC, checking for null at each level.
     * A null TOC gives an empty map. Exceptions, such as a null content list reaching
     * collectLeafContents, are printed and swallowed, and the partly filled map is returned. Only
     * when EngineConfig.debug is set is the exception rethrown.
     */
    private Map<String, List<JsonTocNextgenContent>> buildTocMap(JsonTocNextgen jsonTocNextgen) {
        Map<String, List<JsonTocNextgenContent>> contentMap = new HashMap<>();

        try {
            if (jsonTocNextgen != null) {
                JsonTocNextgenNavigation navigations = jsonTocNextgen.getNavigations();
                if (navigations != null) {
                    Map<String, JsonTocNextgenData> nextGenTocMap = navigations.getTocs();
                    if (nextGenTocMap != null) {
                        for (Entry<String, JsonTocNextgenData> entry : nextGenTocMap.entrySet()) {
                            List<JsonTocNextgenContent> datas = new ArrayList<>();
                            collectLeafContents(entry.getValue().getContent(), datas);
                            contentMap.put(entry.getKey(), datas);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (EngineConfig.debug) {
                throw e;
            }
        }

        return contentMap;
    }

    /**
     * Returns every entry in the list whose non-empty tocId equals the target's tocId. Entries
     * with an empty id are skipped. The result is never null; it is empty when the target is null,
     * the target's id is empty, or the list is null or empty.
     */
    private List<JsonTocNextgenContent> findMatchingContents(List<JsonTocNextgenContent> jsonTocNextgenDatas, JsonTocNextgenContent jsonTocNextgenDataToFind) {
        List<JsonTocNextgenContent> datas = new ArrayList<>();
        if (jsonTocNextgenDataToFind == null || TextUtils.isEmpty(jsonTocNextgenDataToFind.getTocId()) || jsonTocNextgenDatas == null || jsonTocNextgenDatas.isEmpty())
            return datas;
        for (JsonTocNextgenContent jsonTocNextgenData : jsonTocNextgenDatas) {

            if (TextUtils.isEmpty(jsonTocNextgenData.getTocId()))
                continue;

            if (jsonTocNextgenDataToFind.getTocId().equals(jsonTocNextgenData.getTocId())) {
                datas.add(jsonTocNextgenData);
            }
        }

        return datas;
    }

    /**
     * Reads the first "document" element found anywhere under the root. Each child whose node name
     * exactly matches one of the keys sets the matching field; other children, including
     * whitespace text nodes, are ignored. With a null DOM it reads documentInfo.proj directly,
     * without the .xml fallback. It returns null only if reading fails before the description is
     * created; a later failure leaves a partly filled description.
     */
    private DocumentDescription parseDocumentDescription(Document doc) {
        final String TITLE = "title";
        final String COVER = "cover";
        final String AUTHOR = "author";
        final String CREATOR = "creator";
        final String PUBLISHER = "publisher";
        final String BOOK_ID = "bookId";
        final String FREE_TEXT = "freeText";
        DocumentDescription description = null;
        NodeList nodes = null;

        try {
            Document xmlDocument = doc;
            if (xmlDocument == null) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                InputStream is = null;

                try {
                    is = InputStreamFactory.getInstance().createInputStream(path + "/documentInfo.proj");
                    xmlDocument = dBuilder.parse(is);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }

            NodeList tmpNodes = xmlDocument.getDocumentElement().getElementsByTagName("document");
            description = new DocumentDescription();
            // With no "document" element, an empty description is returned rather than null.
            if (tmpNodes.getLength() > 0) {
                nodes = tmpNodes.item(0).getChildNodes();

                String nodeName;
                String value;

                for (int i = 0; i < nodes.getLength(); i++) {
                    Node n = nodes.item(i);

                    nodeName = n.getNodeName();
                    // getTextContent concatenates the text of nested elements too, so a child with
                    // inner markup gives its flattened text.
                    value = n.getTextContent();

                    if (nodeName.contentEquals(TITLE)) {
                        description.setTitle(value);
                    } else if (nodeName.contentEquals(COVER)) {
                        description.setCoverPath(value);
                    } else if (nodeName.contentEquals(AUTHOR)) {
                        description.setAuthor(value);
                    } else if (nodeName.contentEquals(BOOK_ID)) {
                        description.setBookID(value);
                    } else if (nodeName.contentEquals(PUBLISHER)) {
                        description.setPublisher(value);
                    } else if (nodeName.contentEquals(CREATOR)) {
                        description.setCreator(value);
                    } else if (nodeName.contentEquals(FREE_TEXT)) {
                        description.setFreeText(value);
                    }
                }

            }

        } catch (Exception e) {
            // Errors are only logged, so a bad description never stops the document load.
            Log.e("AVEDocumentController", "getDocumentDescription " + e.toString());
            e.printStackTrace();
        }
        return description;
    }

    /**
     * Converts a reader type name into the integer location type used for link locations in
     * parseReaders. Reflow-nextgen readers get 4. PDF, reflow-HTML and any other or unknown type
     * get -2.
     */
    private static int readerTypeCode(String type) {
        ReaderType readerType = ReaderType.fromName(type);

        if (ReaderType.ReaderTypePdf.equals(readerType) || ReaderType.ReaderTypeReflowHTML.equals(readerType)) {
            return -2;
        } else if (ReaderType.ReaderTypeReflowNextgen.equals(readerType)) {
            return 4;
        }

        return -2;
    }

    /**
     * Builds a BaseStats for each "stats" element anywhere under the root whose type attribute has
     * a registered parser, in document order. loadDocument passes null, so documentInfo.proj is
     * read and parsed again here, without the .xml fallback. Any failure is logged, and the stats
     * collected so far are returned.
     */
    private List<BaseStats> parseStats(Document doc) {
        NodeList nodes = null;
        List<BaseStats> stats = new ArrayList<BaseStats>();
        try {
            Document xmlDocument = doc;
            if (xmlDocument == null) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                InputStream is = null;

                try {
                    is = InputStreamFactory.getInstance().createInputStream(path + "/documentInfo.proj");
                    xmlDocument = dBuilder.parse(is);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }

            NodeList nodeList = xmlDocument.getDocumentElement().getElementsByTagName("stats");

            for (int i = 0; i < nodeList.getLength(); i++) {
                // The cast holds because getElementsByTagName only returns element nodes.
                Element e = (Element) nodeList.item(i);
                if (e.hasAttribute("type")) {
                    String type = e.getAttribute("type");
                    if (statsParsers.containsKey(type)) {
                        stats.add(statsParsers.get(type).parse(e));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AVEDocumentController", "getStatDescription " + e.toString());
            e.printStackTrace();
        }
        return stats;
    }

    /**
     * Recursively converts one JSON TOC entry and its children into TocContent, stamping readerId
     * on every location. The default location is used when present; otherwise the first entry of
     * the location list is. For example, no default and locations [p7, p9] gives p7. A null entry
     * yields an empty TocContent on the base path with no children.
     */
    private TocContent buildTocEntry(AVEDocument document, JsonTocNextgenContent jsonTocNextgenData, String readerId) {
        TocContent tocContent = new TocContent(document.getBasePath());

        if (jsonTocNextgenData != null) {
            tocContent.setId(jsonTocNextgenData.getTocId());
            tocContent.setSummary(jsonTocNextgenData.getAuthor());
            tocContent.setFilePath(jsonTocNextgenData.getPreview());
            tocContent.setSubtitle(jsonTocNextgenData.getSubTitle());
            tocContent.setTitle(jsonTocNextgenData.getTitle());

            if (jsonTocNextgenData.getDefault_location() != null) {
                ReaderLocation defaultLocation = ReaderLocation.fromName(jsonTocNextgenData.getDefault_location().getType());
                defaultLocation.setLocationValue(jsonTocNextgenData.getDefault_location().getLocation());
                defaultLocation.setReaderId(readerId);
                tocContent.setLocation(defaultLocation);
            }

            if (jsonTocNextgenData.getLocations() != null && !jsonTocNextgenData.getLocations().isEmpty()) {
                List<ReaderLocation> locations = new ArrayList<>();
                for (JsonLocation jsonLocation : jsonTocNextgenData.getLocations()) {
                    ReaderLocation readerLocation = ReaderLocation.fromName(jsonLocation.getType());
                    readerLocation.setLocationValue(jsonLocation.getLocation());
                    readerLocation.setReaderId(readerId);
                    locations.add(readerLocation);
                }

                tocContent.setLocations(locations);
                // The fallback runs only after the explicit default has been checked, so a default
                // location always wins over the list order.
                if (tocContent.getLocation() == null && !locations.isEmpty()) {
                    tocContent.setLocation(locations.get(0));
                }
            }
        }

        // Children are built with the same readerId, so every location in a subtree belongs to the
        // reader that owns the TOC.
        if (jsonTocNextgenData != null && jsonTocNextgenData.getContent() != null && !jsonTocNextgenData.getContent().isEmpty()) {

            for (JsonTocNextgenContent jsonTocNextgenData2 : jsonTocNextgenData.getContent()) {
                tocContent.addChild(buildTocEntry(document, jsonTocNextgenData2, readerId));
            }
        }

        return tocContent;
    }

    /**
     * Main load on the worker thread, in order: info DOM, readers, chosen reader, document,
     * gallery, navigation TOC, GUI, search database, fallback TOC, browse bars, menu, magazine
     * settings, comics assets, transition and stats. Later steps rely on the document from the
     * earlier ones. The GUI and menu may also read the readers list.
     */
    private void loadDocument() throws Exception {

        // The DOM is parsed once and shared by parseReaders and parseDocumentDescription;
        // parseStats re-reads the file on its own.
        Document doc = DocumentParser.parseDocumentInfo(path);
        readers = DocumentParser.parseReaders(path, doc);
        JsonTocNextgen jsonTocNextgen = null;
        String identifier = null;

        DocumentInfo readerToLoad = null;
        ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();

        // The first reader marked startReader is loaded. When none is marked, the first reader in
        // file order is loaded.
        for (DocumentInfo doc_v : readers) {
            if (doc_v.isLocked()) {
                readerToLoad = doc_v;
                break;
            }
        }
        if (readerToLoad == null && readers.size() > 0) {
            readerToLoad = readers.get(0);
        }

        if (readerToLoad != null) {
            // These getters return what parseReaders stored: title holds the type attribute,
            // version the fileName, pageCount the engineType, and identifier the gallery
            // attribute.
            final String title = readerToLoad.getTitle();
            final String versionPath = readerToLoad.getVersion();
            final int engineType = readerToLoad.getPageCount();
            identifier = readerToLoad.getIdentifier();

            // The reader's type name picks PDF or reflow; any other type name is treated as a
            // magazine.
            if (title.contentEquals(ReaderType.ReaderTypePdf.getPrimaryName())) {
                documentType = AVEDocumentType.AVEDocumentTypePdf;
            } else if (title.contentEquals(ReaderType.ReaderTypeReflowNextgen.getPrimaryName())) {
                documentType = AVEDocumentType.AVEDocumentTypeReflow;
            } else {
                documentType = AVEDocumentType.AVEDocumentTypeMag;
            }

            // Create the AVEDocument
            // If we have a Version of the root content, then load the root content.
            if (!(versionPath == null || versionPath.length() == 0 || documentType == null)) {

                if (options == null) {
                    options = new ReaderOptions();
                }

                if (options.loadConfig == null) {
                    options.loadConfig = new AbstractDocumentParser.ParseOptions();
                }

                // fontName carries the chosen reader's id into the parse configuration.
                options.loadConfig.fontName = readerToLoad.getAuthor();

                // The parser is created for every type and pointed at the reader's fileName under
                // the document path. For reflow its parse() is not called; an empty AVEDocument
                // rooted at the path is used instead.
                AbstractDocumentParser abstractDocumentParser = DocumentParserFactory.getInstance().createParser(context, documentType, path + File.separator + versionPath, options.loadConfig);

                if (documentType.equals(AVEDocumentType.AVEDocumentTypeReflow)) {
                    document = new AVEDocument(path);
                } else {
                    document = abstractDocumentParser.parse();
                }

                document.setDocumentDescription(parseDocumentDescription(doc));
                document.setDocumentType(documentType);
                // Quizzes and media elements read the reader options' learning-record settings here.
                document.getReaderSettings().setQuizzMode(app.reader.stats.ReaderOptions.getInstance().getQuizzModel());
                document.setEngineType(engineType);

                // The gallery file defaults to gallery.xml. A gallery named by the reader replaces
                // it when that file exists locally or remotely.
                String galleryFilePath = path + File.separator + "gallery.xml";
                // When identifier is null this File is only a placeholder; the check below ignores
                // it because identifier is tested first.
                File galleryFile = new File(path, identifier != null ? identifier : "");
                if (identifier != null && (galleryFile.exists() || zaveStreamManager.remoteFileExists(galleryFile.getPath()))) {
                    galleryFilePath = galleryFile.getPath();
                }
                galleryFile = new File(galleryFilePath);

                // The gallery is parsed only when the chosen path exists locally and is readable.
                // A gallery present only remotely passes the check above but is skipped here.
                if (galleryFile.exists() && galleryFile.canRead()) {
                    GalleryParser galleryParser = new GalleryParser(document, path, galleryFilePath);
                    document.setImageGallery(galleryParser.parse());
                }
            }

            // LOAD TOC
            if (!TextUtils.isEmpty(readerToLoad.getDescription())) {
                // The navigationDocument path is relative to the document directory.
                String documentPath = path + File.separator + readerToLoad.getDescription();
                File documentFile = new File(documentPath);

                InputStream is = InputStreamFactory.getInstance().createInputStream(documentFile);

                // Linking runs before addTocs. Both use the same parsed JSON, so the readers'
                // links and the document's TOCs describe the same structure.
                if (is != null) {
                    jsonTocNextgen = JSONTocNextgenParser.parse(is);
                    linkReaderLocations(readers, jsonTocNextgen);

                    addTocs(document, jsonTocNextgen);
                }
            }
        }

        // Fails the load, and so the listener gets a failure, when no document was built, for
        // example when no reader had a fileName.
        Objects.requireNonNull(document, "AVEDocument is null.");

        // LOAD GUI
        String localGuiPath;
        boolean isSkinGui;

        // Picks the GUI file. A skin path set through setGuiPath wins. Otherwise gui.xml is used,
        // except for magazines, where magazine.xml is used when gui.xml exists neither locally nor
        // remotely.
        if (TextUtils.isEmpty(guiPath)) {
            String defaultGuiPath = path + File.separator + "gui.xml";
            String defaultMagazinePath = path + File.separator + "magazine.xml";

            localGuiPath = defaultGuiPath;
            isSkinGui = false;

            File defaultFile = new File(defaultGuiPath);
            if (documentType == AVEDocumentType.AVEDocumentTypeMag && !defaultFile.exists() && !zaveStreamManager.remoteFileExists(defaultFile.getPath())) {
                localGuiPath = defaultMagazinePath;
            }
        } else {
            localGuiPath = guiPath;
            isSkinGui = true;
        }

        File guiFile = new File(localGuiPath);
        // skipGui disables GUI loading entirely. A skin path is loaded without any existence
        // check, while a default path must exist locally or remotely.
        if (((options != null && options.skipGui) == false)
                && (isSkinGui || guiFile.exists() || zaveStreamManager.remoteFileExists(guiFile.getPath()))) {

            GuiParser guiParser;
            if (isSkinGui) {
                // The last argument marks the file as a skin, and it is passed as true only on the
                // setGuiPath route.
                guiParser = new GuiParser(context, document, localGuiPath, true);
            } else {
                guiParser = new GuiParser(context, document, localGuiPath, false);
            }
            guiParser.load();
        }

        // The search database name comes from the first reader that has either attribute. Within
        // that reader, searchDatabaseUnicode61 (subtitle) is preferred over searchDatabase (icon).
        // Later readers are not examined.
        for (DocumentInfo doc_v : readers) {
            if (StringUtils.isNotEmpty(doc_v.getSubtitle())) {
                document.setSearchDbName(doc_v.getSubtitle());
                break;
            } else if (StringUtils.isNotEmpty(doc_v.getIcon())) {
                document.setSearchDbName(doc_v.getIcon());
                break;
            }
        }

        // Build the first reader's TOC from the TOC file when no reader info was loaded.
        String tocPath = path + File.separator + (readers.isEmpty() ? null : readers.get(0).getPublisher());

        // String concatenation writes the word "null" into the path when there are no readers; the
        // existence check below then decides whether the TOC file is used.
        File tocFile = new File(tocPath);
        // The TOC file is used only when the navigation document produced no readers. It is
        // registered as a PDF-type reader under the first reader's id, taken from that reader's
        // toc attribute.
        if ((document.getReaders() == null || document.getReaders().isEmpty())
                && (tocFile.exists() || zaveStreamManager.remoteFileExists(tocPath))) {
            TocParser docParser = new TocParser(document, tocPath);
            document.putReader(readers.get(0).getAuthor(), ReaderType.ReaderTypePdf, docParser.parse());
        }

        // LOADBROWSEBARS
        if (documentType == AVEDocumentType.AVEDocumentTypePdf) {
            // For PDF, each layout without browse-bar settings gets a default PelnoNixSettings;
            // existing settings are kept.
            Enumeration<String> layoutKeys = document.getLayouts().keys();
            while (layoutKeys.hasMoreElements()) {
                String layoutKey = layoutKeys.nextElement();
                LayoutSpec layoutSpec = document.getLayouts().get(layoutKey);

                if (layoutSpec.getPelnoNix() == null) {
                    layoutSpec.setPelnoNix(new PelnoNixSettings());
                }
            }

        } else if (documentType == AVEDocumentType.AVEDocumentTypeMag) {
            // For magazines, a layout without bar settings gets a StackBarDescription sized from a
            // quarter of the longer display side. For example, a 1080x1920 display gives ceil(1920
            // / 4) = 480 for both start and pageCount. For a wider-than-tall layout, pageCount is
            // then scaled by height/width; otherwise start is scaled by width/height. Layouts with
            // a zero dimension keep both values at 480.
            Point size = DeviceUtils.getDisplaySize(context);

            Enumeration<String> layoutKeys = document.getLayouts().keys();
            while (layoutKeys.hasMoreElements()) {
                String layoutKey = layoutKeys.nextElement();
                LayoutSpec layoutSpec = document.getLayouts().get(layoutKey);
                if (layoutSpec.getPelnoNix() == null) {
                    float ratio;
                    ratio = (size.x > size.y) ? size.x : size.y;
                    ratio = (ratio / 4);

                    int start = (int) Math.ceil(ratio);
                    int pageCount = (int) Math.ceil(ratio);

                    if (layoutSpec.getSize().width > 0 && layoutSpec.getSize().height > 0) {
                        double wRatio = layoutSpec.getSize().width / layoutSpec.getSize().height;
                        double hRatio = layoutSpec.getSize().height / layoutSpec.getSize().width;
                        if (wRatio > 1) {
                            pageCount = (int) (start * hRatio);
                        } else {
                            start = (int) (pageCount * wRatio);
                        }
                    }
                    // Only start index and page count vary; selection, spacing, position and max
                    // visible are all set to zero.
                    StackBarDescription bar = new StackBarDescription();
                    bar.setSelectedIndex(0);
                    bar.setSpacing(0);
                    bar.setPosition(0);
                    bar.setMaxVisible(0);
                    bar.setStartIndex(start);
                    bar.setPageCount(pageCount);

                    layoutSpec.setPelnoNix(bar);
                }
            }
        }

        // LOAD MENU
        if (document.getMenuBar() == null) {
            // The menu is built from the readers only when the GUI file did not already supply
            // one.
            document.setMenuBar(MenuBarDescription.buildMenuBar(context, document, readers));
        }

        // LOAD MagParserSettings
        if (documentType == AVEDocumentType.AVEDocumentTypeMag) {
            // Magazines always end with scale 1 and the default page display, overriding any
            // values the GUI set.
            document.getReaderSettings().setScale((float) 1.0);
            document.getReaderSettings().setPageDisplay(PageDisplay.PageDisplayDefault);
        }

        // Load the external comics assets
        if (document.getJsonModelBuilder() != null && ReaderEngineSettings.externalAssets != null) {
            // Cleared before any rendering, so start() does not report success while a translated
            // page is still pending. This branch runs only when the document has a
            // JsonModelBuilder and external asset settings are configured.
            ready.set(false);

            // On SDK levels above M the theme-aware getColor overload is used; older levels use
            // the single-argument call.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ReaderEngineSettings.overlayColor = context.getResources().getColor(ColorRes.overlay, context.getTheme());
            } else {
                ReaderEngineSettings.overlayColor = context.getResources().getColor(ColorRes.overlay);
            }

            // read res from path
            ReaderSettings rAssets = ReaderEngineSettings.externalAssets;
            String localesPath = rAssets.localesPath;
            String raldenorPath = rAssets.raldenorPath;
            String translationPath = rAssets.translationPath;
            String documentPath = rAssets.extraPath;

            JsonModelBuilder builder = document.getJsonModelBuilder();
            // extraPath serves as the builder's document path and, below, as the key into the
            // loaded languages map.
            builder.setDocumentPath(documentPath);

            // load resources
            if (localesPath != null) {
                // Each resource is loaded only when its path is configured: the read model, then
                // raldenor, then translations. The language lookup below relies on the read model.
                builder.loadReadModel(localesPath);
            }
            if (raldenorPath != null) {
                builder.readRaldenor(raldenorPath);
            }
            if (translationPath != null) {
                builder.readTranslations(translationPath);
            }

            // render a page
            if (LordeMexRender.isInitialized()) {
                LocalesLanguage l = builder.getReadModel().getLanguages().get(documentPath);
                // Origin language: no render is needed, so ready is set at once. started is set
                // only after prepare() returns, so on a first start this check is false and
                // start() sends the notification.
                if (l.isOriginLanguage()) {
                    ready.set(true);
                    if (started.get()) {
                        notifyListener(true, document);
                    }
                } else {
                    // Otherwise the translation is rendered at scale 1.0. Bitmaps are ignored, and
                    // isReady goes through notifyReady. If isReady is never called, success is
                    // never reported.
                    LordeMexRender.getInstance()
                            .load(new RenderListener() {
                                          @Override
                                          public void onBitmap(Bitmap bitmap) {
                                          }


                                          @Override
                                          public void isReady() {
                                              notifyReady();
                                          }

                                      },
                                    raldenorPath,
                                    translationPath,
                                    null,
                                    1.0F);
                }
            } else {
                LocalesLanguage l = builder.getReadModel().getLanguages().get(documentPath);
                if (l.isOriginLanguage()) {
                    // The renderer is initialised even when no render follows, so later users find
                    // it ready.
                    LordeMexRender.initInstance(context);
                    ready.set(true);
                    if (started.get()) {
                        notifyListener(true, document);
                    }
                } else {
                    LordeMexRender.initInstance(context)
                            .load(new RenderListener() {
                                          @Override
                                          public void onBitmap(Bitmap bitmap) {
                                          }


                                          @Override
                                          public void isReady() {
                                              notifyReady();
                                          }

                                      },
                                    raldenorPath,
                                    translationPath,
                                    null,
                                    1.0F);
                }
            }

        } else {
            Log.d("AVEDocumentController", "Not using COMICS_SETTINGS.");
        }


        // Init transition type
        if (!documentType.equals(AVEDocumentType.AVEDocumentTypeReflow)) {
            // The transition comes from the first page of the first layout of the first article.
            // Reflow is skipped because its document was created empty.
            DocumentSettings.TransitionType transition = document.getArticles()
                    .get(0).getLayouts()
                    .get(0).getPages()
                    .get(0).getParallaxSettings().getTransitionType();
            document.setTransitionType(transition);
        }
        // Stats are read from the info file again and replace any set on the document.
        List<BaseStats> prepareStats = parseStats(null);
        document.setStats(prepareStats);
    }

    /**
     * Builds one DocumentInfo per "reader" child of the first "readers" element, reusing the given
     * DOM or parsing the info file when it is null. A first pass copies attributes, profiles and
     * link elements. A second pass rewrites each link's target locations to the location type of
     * the reader they point to.
     */
    public static List<DocumentInfo> parseReaders(String documentPath, Document doc) throws Exception {
        Document document = doc;
        if (document == null) {
            document = parseDocumentInfo(documentPath);
        }
        Element rootElement = document.getDocumentElement();

        List<DocumentInfo> readers = new ArrayList<>();
        Map<String, DocumentInfo> readersMap = new HashMap<>();

        // Only the first "readers" element is used, and only its direct children.
        NodeList nodes = rootElement.getElementsByTagName("readers").item(0).getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node readerNode = nodes.item(i);
            // Whitespace text nodes and non-reader elements are skipped.
            if ("reader".equals(readerNode.getNodeName()) == false) {
                continue;
            }

            DocumentInfo reader = new DocumentInfo();

            // Attribute mapping: id goes to author, type to title, fileName to version,
            // searchDatabase to icon, searchDatabaseUnicode61 to subtitle, orientation(s) to
            // coverPath, startReader to locked, toc to publisher, gallery to identifier,
            // navigationDocument to description, and engineType to pageCount.
            reader.setAuthor(Constants.getAttributeValue(readerNode, "id"));
            reader.setTitle(Constants.getAttributeValue(readerNode, "type"));
            // Computed from the reader's own type and used as the type of this reader's source
            // locations in its links.
            int locationType = readerTypeCode(reader.getTitle());

            // With duplicate ids, the later reader replaces the earlier one in the map, but both
            // stay in the returned list.
            readersMap.put(reader.getAuthor(), reader);

            reader.setVersion(Constants.getAttributeValue(readerNode, "fileName"));
            reader.setIcon(Constants.getAttributeValue(readerNode, "searchDatabase"));
            reader.setSubtitle(Constants.getAttributeValue(readerNode, "searchDatabaseUnicode61"));

            // "orientations" is preferred over "orientation". When both are empty, an empty string
            // is stored instead of null.
            String orientation = Constants.getAttributeValue(readerNode, "orientations");
            if (TextUtils.isEmpty(orientation)) {
                orientation = Constants.getAttributeValue(readerNode, "orientation");
            }

            if (TextUtils.isEmpty(orientation)) {
                orientation = "";
            }
            reader.setCoverPath(orientation);

            boolean locked = Constants.parseBooleanValue(Constants.getAttributeValue(readerNode, "startReader"));
            reader.setLocked(locked);
            reader.setPublisher(Constants.getAttributeValue(readerNode, "toc"));
            reader.setIdentifier(Constants.getAttributeValue(readerNode, "gallery"));
            reader.setDescription(Constants.getAttributeValue(readerNode, "navigationDocument"));

            // These three are set only when the attribute is present, so DocumentInfo's own
            // default remains otherwise.
            if (Constants.getAttributeValue(readerNode, "templateName") != null) {
                reader.setCopyright(Constants.getAttributeValue(readerNode, "templateName"));
            }

            if (Constants.getAttributeValue(readerNode, "engineName") != null) {
                reader.setCategory(Constants.getAttributeValue(readerNode, "engineName"));
            }

            if (Constants.getAttributeValue(readerNode, "engineType") != null) {
                reader.setPageCount(Constants.parseIntValue(Constants.getAttributeValue(readerNode, "engineType")));
            }

            NodeList readerChildNodes = readerNode.getChildNodes();
            int readerChildNodesLength = readerChildNodes.getLength();
            for (int n = 0; n < readerChildNodesLength; n++) {
                Node n_node = readerChildNodes.item(n);

                // Each profile child becomes a page title keyed by its integer id.
                if (n_node.getNodeName().equals("profiles")) {
                    NodeList profilesNodes = n_node.getChildNodes();
                    int profilesNodesLength = profilesNodes.getLength();

                    for (int i2 = 0; i2 < profilesNodesLength; i2++) {
                        Node profileNode = profilesNodes.item(i2);
                        int page = Constants.parseIntValue(Constants.getAttributeValue(profileNode, "id"));
                        String title = Constants.getAttributeValue(profileNode, "name");
                        reader.putPageTitle(page, title);
                    }

                } else if (n_node.getNodeName().equals("link")) {

                    // The link element's target attribute names the other reader. Each child with
                    // non-empty source and target becomes a pair: a source location of this
                    // reader's type, and a target location of type -2 with no reader id. The
                    // second pass below corrects the target's type.
                    Map<ReaderLocation, List<ReaderLocation>> locationsLinks = new HashMap<>();

                    NodeList links = n_node.getChildNodes();
                    int linksLength = links.getLength();
                    String target = Constants.getAttributeValue(n_node, "target");

                    for (int i2 = 0; i2 < linksLength; i2++) {
                        Node linkNode = links.item(i2);

                        String v1_str = Constants.getAttributeValue(linkNode, "source");
                        String v2_str = Constants.getAttributeValue(linkNode, "target");

                        if (StringUtils.isNotEmpty(v1_str) && StringUtils.isNotEmpty(v2_str)) {
                            ReaderLocation location1 = ReaderLocation.fromType(locationType);
                            location1.setLocationValue(v1_str);
                            location1.setReaderId(reader.getAuthor());

                            ReaderLocation location2 = ReaderLocation.fromType(-2);
                            location2.setLocationValue(v2_str);

                            List<ReaderLocation> locations = locationsLinks.get(location1);
                            if (locations == null) {
                                locations = new ArrayList<>();
                                locations.add(location2);
                                locationsLinks.put(location1, locations);
                            } else {
                                locations.add(location2);
                            }
                        }
                    }

                    // One map per link element is stored under its target reader id.
                    reader.putLocationLinks(target, locationsLinks);
                }
            }

            readers.add(reader);
        }

        // Convert the linked locations to the location type of the reader they point to.
        for (DocumentInfo readerToFix : readers) {
            // Link targets whose reader id is unknown are left as built. For a known target, each
            // location whose type differs from that reader's code is replaced by a new location
            // with the same value, that code and the reader id. For example, a target reader of
            // type 4 turns -2 placeholders into type 4 locations. Targets already at the matching
            // code are kept unchanged, without a reader id.
            for (Entry<String, Map<ReaderLocation, List<ReaderLocation>>> entry : readerToFix.getLocationLinks().entrySet()) {
                DocumentInfo parentReader = readersMap.get(entry.getKey());

                if (parentReader != null) {
                    int locationType = readerTypeCode(parentReader.getTitle());

                    String readerIdentifier = parentReader.getAuthor();
                    for (Entry<ReaderLocation, List<ReaderLocation>> jsonRelation : entry.getValue().entrySet()) {
                        ListIterator<ReaderLocation> locationIt = jsonRelation.getValue().listIterator();

                        while (locationIt.hasNext()) {
                            ReaderLocation readerLocation = locationIt.next();
                            if (locationType != readerLocation.getLocationType()) {
                                ReaderLocation newReaderLocation = ReaderLocation.fromType(locationType);
                                newReaderLocation.setLocationValue(readerLocation.getLocationValue());
                                newReaderLocation.setReaderId(readerIdentifier);

                                // ListIterator.set swaps the element in place, so the list can be
                                // changed during iteration without a
                                // ConcurrentModificationException.
                                locationIt.set(newReaderLocation);
                            }
                        }
                    }
                }
            }
        }

        return readers;
    }

    /**
     * Missing issueId becomes an empty string, overwriting any issue id set earlier on the stats
     * object.
     */
    private static void readIssueId(BaseStats vs, Element e) {
        String issueId = e.hasAttribute("issueId") ? e.getAttribute("issueId") : "";
        vs.setIssueId(issueId);
    }

    /**
     * Empty or null values are ignored, so an earlier path stays. It must be called before
     * start(), because loadDocument reads it on the worker thread.
     */
    public void setGuiPath(String guiPath) {
        if (!TextUtils.isEmpty(guiPath)) {
            this.guiPath = guiPath;
        }
    }

    /**
     * The process is made in a separate thread. Once ready, the DocumentListener is called.
     */
    public void start() {
        // Each call starts a new thread. Any exception from prepare() is logged and reported, and
        // a failure with a null document is posted.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepare();
                    // Set only after prepare() returns, so notifyReady posts success only once the
                    // document is fully built. If the render is still pending, ready is false here
                    // and notifyReady posts later.
                    started.set(true);
                    if (ready.get()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyListener(true, document);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("AVEDocumentController", "Exception : " + e.toString());
                    e.printStackTrace();
                    // The logged message names the content and its DRM key as the places to check
                    // when parsing fails.
                    ErrorReporter.log("reader", "Parsing error. Verify content and the drm key if zave has DRM.");
                    ErrorReporter.report(e);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListener(false, null);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Does nothing without a listener. It is usually called from handler posts, but loadDocument
     * may also call it directly on the worker thread when started is already set.
     */
    public void notifyListener(boolean success, AVEDocument document) {
        if (listener != null) {
            listener.onDocumentReady(success, document);
        }
    }

    /**
     * success is false only together with a null document. On the PDF route success is true but
     * the document is also null.
     */
    public interface DocumentListener {
        void onDocumentReady(boolean success, AVEDocument document);
    }

    /**
     * The listener field is read when a posted notification runs, so it must be set before the
     * result is posted.
     */
    public void setListener(DocumentListener listener) {
        this.listener = listener;
    }

    /**
     * Null until loadDocument has parsed the readers, and it stays null on the PDF route.
     */
    public List<DocumentInfo> getReaders() {
        return readers;
    }
}
