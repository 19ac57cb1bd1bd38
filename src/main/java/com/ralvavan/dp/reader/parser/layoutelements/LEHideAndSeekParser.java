/*
 * Parses a hideAndSeek block on top of LEWithHiddenThingsParser, recording which layout element
 * ids serve as the model, the spot counter and the spot title. Model, spotCount and spotTitle tags
 * set flags, and an objectReference is routed to whichever flag is open. Tags named layout are
 * kept from the base class in both directions. Parsing counts as finished only once the
 * hideAndSeek end tag is seen.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.InteractiveItemsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEModelReferenceDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHideAndSeekParser extends LEWithHiddenThingsParser
{
    /**
     * Typed handle on the same object stored in element, so the reference setters can be called
     * without casting.
     */
    private LEModelReferenceDescription hideAndSeekDescription;
    /**
     * Set by the hideAndSeek end tag and returned by isFinished in place of the base class's
     * state.
     */
    public boolean finished2 = false;
    public boolean inModel = false;
    public boolean inSpotTitle = false;
    public boolean inSpotCount = false;


    public LEHideAndSeekParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Layout end tags are not passed on, matching startElement so the base class sees balanced
        // tags.
        if (!localName.equals("layout"))
            super.endElement(uri, localName, qName);

        if (localName.equals("hideAndSeek"))
            finished2 = true;
        else if (localName.equals("model"))
            inModel = false;
        else if (localName.equals("spotTitle"))
            inSpotTitle = false;
        else if (localName.equals("spotCount"))
            inSpotCount = false;
    }


    @Override
    public InteractiveItemsDescription createDescription()
    {
        if (element == null)
        {
            // Created on first call only; both fields then point to one
            // LEModelReferenceDescription with one unique id.
            hideAndSeekDescription = new LEModelReferenceDescription();
            hideAndSeekDescription.setUniqueId(document.generateUniqueId());
            element = hideAndSeekDescription;
        }
        return (LEModelReferenceDescription) element;

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (!localName.equals("layout"))
            super.startElement(uri, localName, qName, attributes);

        if (localName.equals("objectReference"))
        {
            // Flags are checked in the order model, spotCount, spotTitle; a reference outside all
            // three is ignored.
            if (inModel)
                hideAndSeekDescription.setModelReference(attributes.getValue("id"));
            else if (inSpotCount)
                hideAndSeekDescription.setSpotCountReference(attributes.getValue("id"));
            else if (inSpotTitle)
                hideAndSeekDescription.setSpotTitleReference(attributes.getValue("id"));
        }
        else if (localName.equals("model"))
            inModel = true;
        else if (localName.equals("spotTitle"))
            inSpotTitle = true;
        else if (localName.equals("spotCount"))
            inSpotCount = true;
    }

    @Override
    public boolean isFinished()
    {
        return finished2;
    }
}
