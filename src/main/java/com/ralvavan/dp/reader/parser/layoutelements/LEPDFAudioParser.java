/*
 * Builds a karaoke description for a pdfAudio element out of two child descriptions, a PDF view
 * and a highlight overlay, which the opening pdfAudio tag creates. While the SAX events stream in,
 * fileSource and content fill the PDF part, fileSource inside audioFiles adds audio tracks, and
 * each audioZone gathers rect children into one highlight tied to an audio file id. When pdfAudio
 * closes, a single scroll page holding both children is added to the element. The pdfAudio tag
 * must open before any of the other handled tags, because the PDF and highlight descriptions only
 * exist from that point.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.ScrollPage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEPDFAudioParser extends LayoutElementParser<LEKaraokeDescription>
{
    /**
     * True between the start and end of audioFiles, so the two fileSource branches can tell an
     * audio track apart from the PDF's own file.
     */
    boolean inAudioFiles = false;
    /**
     * Audio file id of the zone being parsed, 0 when the attribute is absent; consumed together
     * with audioZoneRects when the zone closes.
     */
    int audioFileId = 0;
    /**
     * Rects of the current audioZone; a new list is made per zone, so each highlight gets only its
     * own rects.
     */
    List<Constants.Rect> audioZoneRects;
    LEKaraokeDescription.HighlightDetails highlightDetails;
    LEPDFDescription pdfDescription;
    LEHighlightsDescription highlightsDescription;

    public LEPDFAudioParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Both fileSource branches test inAudioFiles, so for any one tag only one of them can
        // match, whatever the branch order.
        if (localName.contentEquals("pdfAudio"))
        {
            element.setAutoPlay(false);
            // -1 leaves no track selected when the description is first loaded.
            element.setCurrentTrackIndex(-1);
            element.setCurrentVersion("2.0");
            element.setPdfAudioCompatEnabled(true);

            // The same HighlightDetails object is later handed to highlightsDescription, so the
            // values set here are the ones the overlay sees.
            highlightDetails = element.createHighlightDetails();
            highlightDetails.setSelected(false);
            // Stores the parsed highlightColor, with Color.RED as the fallback given to
            // parseColor; the end offset then copies it, so both hold the same value.
            highlightDetails.setStartOffset(Constants.parseColor(attributes.getValue("highlightColor"), Color.RED));
            highlightDetails.setEndOffset(highlightDetails.getStartOffset());
            highlightDetails.setStartIndex(250);
            highlightDetails.setEndIndex(5);
            highlightDetails.setLineIndex(250);
            highlightDetails.setBounds(0, 0, 1, 1);

            // PDF
            pdfDescription = new LEPDFDescription();
            pdfDescription.applyFrame(getRect(), getParentSize());
            // Suffixes keep the two child ids distinct from the pdfAudio id; if the id attribute
            // is missing, Java string concatenation yields "null__pdf__".
            pdfDescription.setId(attributes.getValue("id") + "__pdf__");
            pdfDescription.setUniqueId(document.generateUniqueId());
            // pageIndex defaults to 0 when the attribute is missing.
            pdfDescription.setPageIndex(Constants.parseIntValue(attributes.getValue("pageIndex"), 0));

            // HIGHLIGHTS
            highlightsDescription = new LEHighlightsDescription();
            // The highlights get a new Rect built from getRect() rather than the object passed to
            // the PDF description.
            highlightsDescription.applyFrame(new Constants.Rect(getRect()), getParentSize());
            highlightsDescription.setId(attributes.getValue("id") + "__highlights__");
            highlightsDescription.setUniqueId(document.generateUniqueId());
            highlightsDescription.setHighlightDetails(highlightDetails);
        }
        else if (localName.contentEquals("fileSource") && !inAudioFiles)
        {
            // Outside audioFiles, fileSource names the PDF document shown by the PDF child.
            pdfDescription.setFileSource(parseFileSource(attributes));
        }
        else if (localName.contentEquals("content"))
        {
            float relativeX = Constants.parseFloatValue(attributes.getValue("relativeX"));
            float relativeY = Constants.parseFloatValue(attributes.getValue("relativeY"));
            float relativeWidth = Constants.parseFloatValue(attributes.getValue("relativeWidth"));
            float relativeHeight = Constants.parseFloatValue(attributes.getValue("relativeHeight"));
            // A relative rect is only applied when both its width and height are positive;
            // otherwise any earlier relative rect is kept.
            if ((relativeWidth > 0) && (relativeHeight > 0))
            {
                pdfDescription.setSrcRectRelative(new Constants.Rect(relativeX, relativeY, relativeWidth, relativeHeight));
            }

            float x = Constants.parseFloatValue(attributes.getValue("x"));
            float y = Constants.parseFloatValue(attributes.getValue("y"));
            float width = Constants.parseFloatValue(attributes.getValue("width"));
            float height = Constants.parseFloatValue(attributes.getValue("height"));
            // The same positive-size rule applies to the absolute source rect, which the
            // end-of-element fallback later copies.
            if ((width > 0) && (height > 0))
            {
                pdfDescription.setSrcRect(new Constants.Rect(x, y, width, height));
            }
        }
        else if (localName.contentEquals("audioFiles"))
        {
            inAudioFiles = true;
        }
        else if (localName.contentEquals("fileSource") && inAudioFiles)
        {
            element.addAudioTrack(parseFileSource(attributes));
        }
        else if (localName.contentEquals("audioZone"))
        {
            // An audioZone must open before its rect children, because the list they are added to
            // is created only here.
            audioZoneRects = new ArrayList<Constants.Rect>();
            audioFileId = Constants.parseIntValue(attributes.getValue("audioFileId"), 0);
        }
        else if (localName.contentEquals("rect"))
        {
            float x = Constants.parseFloatValue(attributes.getValue("x"));
            float y = Constants.parseFloatValue(attributes.getValue("y"));
            float width = Constants.parseFloatValue(attributes.getValue("width"));
            float height = Constants.parseFloatValue(attributes.getValue("height"));

            audioZoneRects.add(new Constants.Rect(x, y, width, height));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if (localName.contentEquals("audioFiles"))
        {
            inAudioFiles = false;
        }
        else if (localName.contentEquals("audioZone"))
        {
            // One highlight per zone: all of the zone's rects, bound to the zone's audio file id.
            highlightsDescription.addHighlightAt(audioZoneRects, audioFileId);
        }
        else if (localName.contentEquals("pdfAudio"))
        {
            // Fallback when no zone was given: with at least one track, one highlight covers the
            // whole source rect moved to the origin and is bound to id 0; for example a source
            // rect of (50, 80, 400, 300) gives a highlight at (0, 0, 400, 300).
            if (highlightsDescription.getHighlights().size() == 0)
            {
                if (element.getAudioTracks().size() > 0)
                {
                    audioZoneRects = new ArrayList<Constants.Rect>();
                    // A copy is taken so that zeroing the origin leaves pdfDescription's own
                    // source rect unchanged.
                    Constants.Rect rect = new Constants.Rect(pdfDescription.getSrcRect());
                    rect.origin.x = 0;
                    rect.origin.y = 0;
                    audioZoneRects.add(rect);
                    highlightsDescription.addHighlightAt(audioZoneRects, 0);
                }
                else
                {
                    // With neither tracks nor zones, this is only logged; the page is still added
                    // below.
                    Log.d("LEPDFAudioParser", "Invalid description, the enrichment has no audio tracks nor audio zones.");
                }
            }

            // The page is built only after the highlights are final, since it places
            // highlightsDescription as it stands at this point.
            addDefaultLayoutElement();
        }
    }

    /**
     * Puts the PDF and its highlight overlay on one vertically ordered scroll page, both framed to
     * the element's size at origin (0, 0), and appends that page to the karaoke element.
     */
    private void addDefaultLayoutElement()
    {
        ScrollPage scrollPage = new ScrollPage();
        scrollPage.setPageId("0");
        scrollPage.setDocumentFolder(document.getBasePath());
        scrollPage.setResourcesFolder(document.getResourcesFolder());
        scrollPage.setScrollDirection(1);
        // The page takes the element's size, with its origin moved to (0, 0) so the children are
        // placed relative to the page.
        Constants.Rect pageRect = new Constants.Rect(getRect());
        pageRect.origin.x = 0;
        pageRect.origin.y = 0;
        pageRect.size.height = Math.max(getRect().size.height, pageRect.size.height);
        scrollPage.setSizeValue(pageRect.size.clone());
        // Replaces the frame given in startElement, so the PDF fills the page from its top-left
        // corner.
        pdfDescription.applyFrame(pageRect, getParentSize());
        scrollPage.addElement(pdfDescription);
        // The overlay is framed to exactly the page size, so the highlight rects share the PDF's
        // coordinate space.
        highlightsDescription.applyFrame(new Constants.Rect(0.0, 0.0, scrollPage.getSize().width, scrollPage.getSize().height), scrollPage.getSize().clone());
        scrollPage.addElement(highlightsDescription);
        element.addPage(scrollPage);
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }

    /**
     * Creates the description only once and gives it a unique id; later calls return the same
     * object.
     */
    @Override
    public LEKaraokeDescription createDescription()
    {
        if (element == null)
        {
            element = new LEKaraokeDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }
}
