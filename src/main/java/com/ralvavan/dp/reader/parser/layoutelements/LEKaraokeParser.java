/*
 * Builds an LEKaraokeDescription from a karaoke element, covering a PDF page, a highlight layer
 * for the words, audio tracks, a word-timing file and highlight styling. The pdf and words
 * subtrees are handed to an LEPDFParser or LEHighlightParser held in childParser. That child
 * receives every SAX event until its section closes, and then this parser takes over its
 * description and, for pdf, its rectangle. sectionType records which section is open, so
 * fileSource and style tags reach the right target. When karaoke itself closes, buildLayer
 * combines the collected parts into one scroll page, so pdf and words must have closed before
 * then.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightsDescription;
import com.ralvavan.dp.reader.model.layoutelements.ScrollPage;

import app.layout3.LayoutElementParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEKaraokeParser extends LayoutElementParser<LEKaraokeDescription> {

    private StringBuilder textBuffer = new StringBuilder();
    /**
     * Set once gradientColors opens; from then on, direction and color tags inside highlight are
     * read as gradient data.
     */
    private boolean inGradient;

    /**
     * Taken from the words child parser when words closes; buildLayer frames it to the page.
     */
    private LEHighlightsDescription highlightDescription;
    /**
     * Created when highlight opens and filled by the style tags inside it; buildLayer attaches it
     * to the highlight layer.
     */
    private LEKaraokeDescription.HighlightDetails highlightDetails;
    /**
     * Both taken from the pdf child parser when pdf closes; pdfRect supplies the page width and a
     * minimum page height in buildLayer.
     */
    private LEPDFDescription pdfDescription;
    private Constants.Rect pdfRect;

    private enum SectionType {
        Pdf, Audio, Highlight, Words, WordTiming
    }

    /**
     * Null outside any section; set by each section's opening tag and cleared by its closing tag.
     */
    private SectionType sectionType;

    /**
     * Non-null only between the start and end of a words or pdf tag; while set, it receives every
     * event this parser sees.
     */
    private LayoutElementParser childParser;

    // ==========================================================================
    // Constructor
    // ==========================================================================
    public LEKaraokeParser(AVEDocument avedocument) {
        super(avedocument);
    }

    // ==========================================================================
    // Private Methods
    // ==========================================================================
    private void buildLayer() {
        // Builds one scroll page numbered 0 with scroll direction 1, using the document layouts as
        // previews and the reader settings as section model.
        ScrollPage page = new ScrollPage();
        page.setPageNumbers("0");
        page.setPreviews(document.getLayouts());
        page.setSectionModel(document.getReaderSettings());
        page.setScrollDirection(1);

        element.addPage(page);

        // The page takes the PDF's size with its origin moved to 0,0 and is at least as tall as
        // this element. An element 600 high with a PDF 1400 high gives 1400, and a PDF 400 high
        // gives 600.
        Constants.Rect pdfPageRect = new Constants.Rect(pdfRect);
        pdfPageRect.origin.x = 0;
        pdfPageRect.origin.y = 0;
        pdfPageRect.size.height = Math.max(getRect().size.height, pdfPageRect.size.height);
        page.setSizeValue(pdfPageRect.size.clone());

        // The PDF is added before the highlights, so the highlight layer follows it in the page's
        // element list.
        page.addElement(pdfDescription);

        // The highlight layer is framed to cover the whole page from 0,0, using the page size just
        // set.
        highlightDescription.applyFrame(new Constants.Rect(0 , 0, page.getSize().width, page.getSize().height),
                page.getSize().clone());

        highlightDescription.setHighlightDetails(highlightDetails);

        page.addElement(highlightDescription);
    }

    // ==========================================================================
    // LayoutElementParser
    // ==========================================================================
    // ==========================================================================

    @Override
    public boolean shouldSkip() {
        return false;
    }

    // ==========================================================================
    @Override
    public void characters(char[] ch,
                           int start,
                           int length) throws SAXException {
        super.characters(ch, start, length);
        // Text goes to an open child parser and is also buffered here.
        if (childParser != null) {
            childParser.characters(ch, start, length);
        }
        textBuffer.append(ch, start, length);
    }

    // ==========================================================================
    @Override
    public void endElement(String uri,
                           String localName,
                           String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Unless the element is version managed, nothing is handled, not even forwarding to a
        // child parser.
        if (!element.isVersionManaged()) {
            return;
        }

        // The child sees the closing tag before it is detached below, so words and pdf end tags
        // finish inside the child first.
        if (childParser != null) {
            childParser.endElement(uri, localName, qName);
        }

        if (localName.contentEquals("audio") && sectionType.equals(SectionType.Audio)) {

            sectionType = null;

        }

        else if (localName.contentEquals("highlight") && sectionType.equals(SectionType.Highlight) && highlightDetails != null) {

            sectionType = null;
        }

        else if (localName.contentEquals("wordTiming") && sectionType.equals(SectionType.WordTiming)) {

            sectionType = null;
        }

        else if (localName.contentEquals("words") && sectionType.equals(SectionType.Words) && childParser != null) {

            sectionType = null;
            // The highlight layer is whatever the child built from the words subtree.
            highlightDescription = (LEHighlightsDescription) childParser.createDescription();
            childParser = null;
        }

        else if (localName.contentEquals("pdf") && sectionType.equals(SectionType.Pdf) && childParser != null) {

            sectionType = null;
            // The PDF rectangle is kept for the page size computed in buildLayer.
            pdfDescription = (LEPDFDescription) childParser.createDescription();
            pdfRect = childParser.getRect();
            childParser = null;
        }

        else if (localName.contentEquals("karaoke")) {
            // Closing karaoke assembles the page from the parts gathered above and relies on
            // pdfRect, pdfDescription and highlightDescription having been set.
            buildLayer();
        }
    }

    // ==========================================================================
    @Override
    public LEKaraokeDescription createDescription() {
        if (element == null) {
            element = new LEKaraokeDescription();
            element.setUniqueId(document.generateUniqueId());
            // The cache directory is _cache under the document's base path, set once with the new
            // description.
            element.setCacheDirPath(document.getBasePath() + File.separator + "_cache");
        }
        return element;
    }

    // ==========================================================================
    @Override
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Forwarding happens before the version check here, unlike in endElement.
        if (childParser != null) {
            childParser.startElement(uri, localName, qName, attributes);
        }

        if (!element.isVersionManaged()) {
            return;
        }

        if (localName.contentEquals("karaoke")) {

            // autoPlay defaults to false. channel goes through Integer.parseInt, so a missing or
            // non-integer value throws NumberFormatException.
            element.setAutoPlay(Constants.parseBooleanValue(attributes.getValue("autoPlay"), false));
            element.setChannel(Integer.parseInt(attributes.getValue("channel")));
            element.setCurrentVersion(attributes.getValue("version"));

        }

        else if (localName.contentEquals("audio")) {

            sectionType = SectionType.Audio;
        }

        else if (localName.contentEquals("fileSource") && sectionType != null && sectionType.equals(SectionType.Audio)) {

            // Each fileSource inside audio adds one track, in document order.
            FileSource msgFileSrc = parseFileSource(attributes);
            element.addAudioTrack(msgFileSrc);
        }

        else if (localName.contentEquals("fileSource") && sectionType != null && sectionType.equals(SectionType.WordTiming)) {

            // Inside wordTiming, the fileSource names an XML file that is parsed at once with
            // TimecodesHandler, which adds its timecodes to this element.
            FileSource msgFileSrc = parseFileSource(attributes);

            TimecodesHandler timecodesHandler = new TimecodesHandler(element);

            element.setWordTimingPath(msgFileSrc.getAbsoluteFilePath());

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(msgFileSrc.getAbsoluteFilePath());
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Namespace awareness makes the SAX parser fill localName, which TimecodesHandler
                // compares against.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                sp.parse(fis, timecodesHandler);
            } catch (IOException e) {
                return;
            } catch (ParserConfigurationException e) {
                return;
            } finally {
                // The stream is closed whether parsing succeeds or fails.
                IOUtils.closeQuietly(fis);
            }

        }

        else if (localName.contentEquals("highlight")) {

            sectionType = SectionType.Highlight;
            // Each highlight section gets fresh details, which the style tags below fill until
            // highlight closes.
            highlightDetails = element.createHighlightDetails();
        }

        else if (localName.contentEquals("wordTiming")) {

            sectionType = SectionType.WordTiming;
        }

        else if (localName.contentEquals("words")) {

            sectionType = SectionType.Words;
            // The child is created after the forwarding step above, so the words start tag has to
            // be passed to it directly.
            childParser = new LEHighlightParser(document);
            childParser.setParent(this);
            childParser.startElement(uri, localName, qName, attributes);
        }

        else if (localName.contentEquals("pdf")) {

            sectionType = SectionType.Pdf;
            // As with words, the child gets the pdf start tag directly and all later events by
            // forwarding.
            childParser = new LEPDFParser(document);
            childParser.setParent(this);
            childParser.startElement(uri, localName, qName, attributes);
        }

        else if (sectionType != null && sectionType.equals(SectionType.Highlight) && highlightDetails != null) {

            // Any tag not matched above, inside an open highlight section, is read as styling; the
            // animation and border attributes are parsed as integers and stored through the
            // HighlightDetails setters.
            if (localName.contentEquals("animation")) {

                highlightDetails.setStartIndex(Constants.parseIntValue(attributes.getValue("apparitionDuration")));
                highlightDetails.setLineIndex(Constants.parseIntValue(attributes.getValue("fadeDuration")));
                highlightDetails.setWordIndex(Constants.parseIntValue(attributes.getValue("margin")));
            }

            else if (localName.contentEquals("border")) {

                highlightDetails.setEndIndex(Constants.parseIntValue(attributes.getValue("cornerRadius")));
            }

            else if (localName.contentEquals("solidColor")) {

                String colorToParse = attributes.getValue("color");
                // A solid color is normalized, parsed with Color.parseColor and stored as the
                // start offset.
                highlightDetails.setStartOffset(Color.parseColor(Constants.normalizeColorString(colorToParse)));
            }

            else if (localName.contentEquals("gradientColors")) {

                // gradientColors marks the details as selected and switches later tags to gradient
                // handling.
                inGradient = true;
                highlightDetails.setSelected(true);
            }

            else if (inGradient) {

                if (localName.contentEquals("direction")) {
                    int xBegin = Constants.parseIntValue(attributes.getValue("xBegin"));
                    int xEnd = Constants.parseIntValue(attributes.getValue("xEnd"));
                    int yBegin = Constants.parseIntValue(attributes.getValue("yBegin"));
                    int yEnd = Constants.parseIntValue(attributes.getValue("yEnd"));
                    highlightDetails.setBounds(xBegin, yEnd, xEnd, yBegin);

                }

                else if (localName.contentEquals("color")) {

                    // The first gradient color fills the start offset while it still reads -1, and
                    // each later color overwrites the end offset, so with three colors the last
                    // one wins.
                    if (highlightDetails.getStartOffset() == -1) {

                        String colorToParse = attributes.getValue("color");
                        highlightDetails.setStartOffset(Color.parseColor(Constants.normalizeColorString(colorToParse)));

                    } else {

                        String colorToParse = attributes.getValue("color");
                        highlightDetails.setEndOffset(Color.parseColor(Constants.normalizeColorString(colorToParse)));
                    }
                }
            }
        }
    }

    // ==========================================================================
    // Word timing
    // ==========================================================================
    public class TimecodesHandler extends DefaultHandler {

        /**
         * Holds the text of the current Time or SweepTime tag and is emptied when either tag
         * opens.
         */
        private StringBuilder textBuffer;
        private LEKaraokeDescription karaokeDescription;
        /**
         * The timecode being built; created when Timecodes opens and null between Timecodes
         * elements.
         */
        private LEKaraokeDescription.HighlightTime currentTimecode = null;
        /**
         * Text is kept from an opening tag to the next closing tag, so a value split across several
         * chunks by the parser is joined whole.
         */
        private Boolean textPending = false;
        /**
         * The list returned by getHighlightTimes() at construction; each finished timecode is
         * appended to it.
         */
        private List<LEKaraokeDescription.HighlightTime> timecodes;

        // ==========================================================================
        // Constructor
        // ==========================================================================
        public TimecodesHandler(LEKaraokeDescription karaokeDescription) {
            this.karaokeDescription = karaokeDescription;
            timecodes = karaokeDescription.getHighlightTimes();
            textBuffer = new StringBuilder();
        }

        // ==========================================================================
        // DefaultHandler
        // ==========================================================================
        // ==========================================================================
        @Override
        public void characters(char[] ch,
                               int start,
                               int length) throws SAXException {
            super.characters(ch, start, length);
            // Only text between an opening tag and the next closing tag is kept.
            if (textPending) {
                textBuffer.append(ch, start, length);
            }
        }

        // ==========================================================================
        @Override
        public void endElement(String uri,
                               String localName,
                               String qName) throws SAXException {
            textPending = false;
            // Closing Timecodes appends the built timecode and clears the slot for the next one.
            if (localName.equals("Timecodes")) {
                timecodes.add(currentTimecode);
                currentTimecode = null;
            }

            else if (localName.equals("Time") && currentTimecode != null) {
                // Time text becomes the start and SweepTime text the end: Time 1200 and SweepTime
                // 1800 in one Timecodes give a highlight time from 1200 to 1800.
                currentTimecode.setStart(Constants.parseIntValue(textBuffer.toString()));
            }

            else if (localName.equals("SweepTime") && currentTimecode != null) {
                currentTimecode.setEnd(Constants.parseIntValue(textBuffer.toString()));
            }
        }

        // ==========================================================================
        @Override
        public void startElement(String uri,
                                 String localName,
                                 String qName,
                                 Attributes attributes) throws SAXException {
            textPending = true;
            // A new timecode starts at 0,0 and is created only when none is pending, so a nested
            // Timecodes does not replace it.
            if (localName.equals("Timecodes") && currentTimecode == null) {
                currentTimecode = karaokeDescription.createHighlightTime(0, 0);
            }

            else if (localName.equals("Time") && currentTimecode != null) {
                // Time and SweepTime empty the buffer, so their values never carry text from
                // earlier tags.
                textBuffer.setLength(0);
            }

            else if (localName.equals("SweepTime") && currentTimecode != null) {
                textBuffer.setLength(0);
            }
        }

        // ==========================================================================
        @Override
        public InputSource resolveEntity(String publicId,
                                         String systemId) throws IOException, SAXException {
            // external entities are never loaded
            return new InputSource(new StringReader(""));
        }
    }
}
