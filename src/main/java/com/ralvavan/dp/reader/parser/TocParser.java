/*
 * Reads a table-of-contents XML file through SAX and builds a tree of TocContent entries from it.
 * parse() opens the file via InputStreamFactory, sets inContents and feeds the stream to this
 * handler, and the first element opened creates result and sets rootTag. Each nested content
 * element is handed to a new child TocParser, which then receives every later start, end and
 * character event until it reports itself complete; its result is then added as a child. Text
 * inside title, subTitle, author and preview is gathered in a buffer and stored on result when
 * that element closes.
 */
package com.ralvavan.dp.reader.parser;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TocParser extends DefaultHandler {

    private AVEDocument document;

    private String path;
    /**
     * True only for the top-level parser, from parse() until a contents element ends; child
     * parsers leave it false, so for them the first element creates result only if it is named
     * content.
     */
    private boolean inContents = false;
    /**
     * Counts open elements that share rootTag's name, so a nested element with the same name does
     * not end this parser: content inside content brings depth to 2, and only the second closing
     * tag returns it to 0.
     */
    private int depth = 0;
    private String rootTag;
    /**
     * Reset at the start of title, subTitle, author and preview and read at their end; characters
     * reach it only while no child parser is active.
     */
    private StringBuilder text;
    private boolean inContent = false;
    /**
     * Parser for the content element currently open inside this one; it is set together with
     * inContent and cleared with it once the child is complete.
     */
    TocParser child;
    TocContent result;

    public TocParser(AVEDocument document, String path) {
        this.document = document;
        this.path = path;

        text = new StringBuilder();
    }

    private void parseStream(InputStream stream) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(stream, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the location and locationType attributes into a location on result, which must already
     * exist. When either value is empty nothing happens and result keeps a null location. An
     * anchor location that can be mapped to a page of its spread is replaced by a
     * PagePositionLocation; any other location is added as parsed.
     */
    public void applyLocation(String location, String locationType) {
        boolean handled = false;
        //se si è inserito il tag location procedo all'applicazione della location vera e propria
        if (!TextUtils.isEmpty(locationType) && !TextUtils.isEmpty(location)) {
            //trovo il tipo di location corrispondente
            ReaderLocation readerLocation = ReaderLocation.getNewInstanceFromString(locationType);
            //applico il valore parsato
            readerLocation.setLocationValue(location);

            // 1 = anchor location
            if (readerLocation.getLocationType() == 1) {
                AnchorLocation anchorLocation = (AnchorLocation) readerLocation;
                // The anchor's layout element is looked up in the document extras to get a spread
                // id, and that id selects the spread; a missing anchor or spread leaves handled
                // false.
                Anchor anchor = document.getAnchor(anchorLocation.getAnchorName());
                if (anchor != null) {
                    //trovo l'id di spread corrispondente
                    String spreadId = document.getExtras().get(anchor.getLayoutElement());
                    //se ho trovato uno spread con l'id corrispondente
                    Spread spread = document.getSpreads().get(spreadId);
                    if (spread != null) {
                        //per ogni pagina dello spread trovo in quale si incastra l'elemento
                        //utilizzato come ancora
                        Constants.Rect spreadPlacementRect = new Constants.Rect();
                        Constants.Rect candidate = new Constants.Rect();
                        double maxIntersection = -1;
                        int pageIndex = -1;
                        // Each page is scored by the area of candidate after the intersect with
                        // the spread's placement rect, and the page with the largest area wins;
                        // the strict comparison keeps the earlier page on a tie, and starting
                        // maxIntersection at -1 lets the first page with a non-negative area set
                        // pageIndex.
                        for (Page page : spread.getPages()) {
                            //calcolo la percentuale della pagina corrente utilizzata all'inter dello spread
                            Constants.Rect placementRect = document.getRects().get(spreadId);
                            // The x origin moves right by the width set in the previous pass,
                            // while the size becomes the page's height and width divided by the
                            // spread's, so each pass describes that page's share of the spread.
                            spreadPlacementRect.origin.x = spreadPlacementRect.origin.x + spreadPlacementRect.size.width;
                            spreadPlacementRect.size.height = page.getSize().height / spread.getSize().height;
                            spreadPlacementRect.size.width = page.getSize().width / spread.getSize().width;

                            candidate.set(spreadPlacementRect);
                            placementRect.intersect(candidate);
                            double intersectionSize = candidate.size.width * candidate.size.height;
                            //se supero la precedente percentuale massima aggiorno l'indice della pagina
                            if (intersectionSize > maxIntersection) {
                                maxIntersection = intersectionSize;
                                pageIndex = spread.getPages().indexOf(page);
                            }
                        }
                        if (pageIndex != -1) {
                            //aggiungo la location corrispondente
                            result.addLocation(new PagePositionLocation(spread.getLocation().getSectionNumber(), spread.getLocation().getSpreadNumber(), pageIndex));
                            handled = true;
                        }
                    }
                }
            }

            // Anchors with no matching page, and every non-anchor location, are kept exactly as
            // parsed.
            if (!handled) {
                result.addLocation(readerLocation);
            }
            // the content's location is its first one, as DocumentParser.buildTocEntry sets it
            if (result.getLocation() == null) {
                result.setLocation(result.getLocations().get(0));
            }
        }
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // While a child parser is active the text belongs to its elements, so this parser's buffer
        // only collects text from its own title, subTitle, author and preview.
        if (child != null) {
            child.characters(ch, start, length);
        } else {
            text.append(ch, start, length);
        }
    }

    /**
     * Returns null if no element was ever started, for example when parsing fails at once, because
     * parseStream prints and swallows every exception.
     */
    public TocContent parse() {
        inContents = true;
        InputStream stream = null;
        try {
            stream = InputStreamFactory.getInstance().createInputStream(path);
            parseStream(stream);
        } finally {
            // The stream is closed even when parsing fails, and closeQuietly also accepts the null
            // left when the stream could not be created.
            IOUtils.closeQuietly(stream);
        }
        return result;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // Relies on startElement having set rootTag before any end event arrives.
        if (rootTag.contentEquals(localName)) {
            depth--;
        }

        // The end event reaches the child before completeness is checked below, so the child has
        // already decremented its depth for its own closing tag.
        if (inContent) {
            child.endElement(uri, localName, name);
        }
        if (localName.equals("content") && inContent) {
            // A content end that does not close the child's root, such as that of a nested
            // content, leaves the child active; child results that are null or report isEmpty2 are
            // not added.
            if (child.isComplete()) {
                TocContent subResult = child.getResult();
                if (subResult != null && !subResult.isEmpty2()) {
                    result.addChild(subResult);
                }
                inContent = false;
                child = null;
            }

        } else if (localName.equals("title") && !inContent) {
            result.setTitle(text.toString());
        } else if (localName.equals("subTitle") && !inContent) {
            result.setSubtitle(text.toString());
        } else if (localName.equals("author") && !inContent) {
            result.setSummary(text.toString());
        } else if (localName.equals("preview") && !inContent) {
            result.setFilePath(text.toString());
        } else if (localName.equals("contents") && !inContent) {
            if (inContents) {
                inContents = false;
            }
        }

    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {

        super.startElement(uri, localName, name, attributes);

        // The root element is counted when rootTag is first set, so this only counts later
        // elements with the same name.
        if (rootTag != null && rootTag.contentEquals(localName)) {
            depth++;
        }

        // For the top-level parser the first element, whatever its name, creates result and
        // applies its location attributes. Because rootTag is set here, a root named content also
        // falls into the else branch below and starts a child parser for that same element.
        if (inContents && rootTag == null) {
            result = new TocContent(document.getBasePath());
            applyLocation(attributes.getValue("location"), attributes.getValue("locationType"));
            this.rootTag = localName;
            depth++;
        }

        if (inContent) {
            child.startElement(uri, localName, name, attributes);

        } else if (rootTag == null) {
            if (localName.equals("content")) {
                result = new TocContent(document.getBasePath());
                applyLocation(attributes.getValue("location"), attributes.getValue("locationType"));
            }
            this.rootTag = localName;
            depth++;
        } else {
            // Only content elements directly under this parser's root start a child; deeper ones
            // go to the existing child through the inContent branch above.
            if (localName.equals("content") && !inContent) {
                child = new TocParser(document, path);
                inContent = true;
                child.startElement(uri, localName, name, attributes);
            } else if (localName.equals("title") && !inContent) {
                // Clearing the buffer here keeps out any text that arrived before this element.
                text.setLength(0);
            } else if (localName.equals("subTitle") && !inContent) {
                text.setLength(0);
            } else if (localName.equals("author") && !inContent) {
                text.setLength(0);
            } else if (localName.equals("preview") && !inContent) {
                text.setLength(0);
            }
        }
    }

    public TocContent getResult() {
        return result;
    }

    /**
     * True once a root element was seen and its matching closing tag has brought depth back to
     * zero.
     */
    public boolean isComplete() {
        return depth == 0 && rootTag != null;
    }
}
