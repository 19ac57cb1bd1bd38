/*
 * Builds an LEHighlightsDescription from word tags, each holding rect tags. A word start opens a
 * list, each rect inside adds a rectangle parsed from x, y, width and height, and the word end
 * hands the list to the description and drops it.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightsDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEHighlightParser extends LayoutElementParser<LEHighlightsDescription>
{

    /**
     * Non-null only between a word's start and end tags, so rect tags outside a word are ignored.
     */
    private List<Constants.Rect> wordRects;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        if (localName.contentEquals("word"))
        {
            // A nested word start keeps the list already open rather than starting a new one.
            if (wordRects == null)
                wordRects = new ArrayList<>();
        }
        if (localName.contentEquals("rect"))
        {
            if (wordRects != null)
            {
                // Each coordinate goes through Constants.parseFloatValue, so parsing of missing or
                // bad numbers follows that helper.
                float x = Constants.parseFloatValue(attributes.getValue("x"));
                float y = Constants.parseFloatValue(attributes.getValue("y"));
                float width = Constants.parseFloatValue(attributes.getValue("width"));
                float height = Constants.parseFloatValue(attributes.getValue("height"));
                wordRects.add(new Constants.Rect(x, y, width, height));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        if (localName.contentEquals("word"))
        {
            if (wordRects != null)
            {
                // A word with no rect tags still adds an empty list; the list is handed over, and
                // a new one is made for the next word.
                element.addHighlight(wordRects);
                wordRects = null;
            }
        }
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }

    @Override
    public LEHighlightsDescription createDescription()
    {
        if (element == null)
        {
            LayoutElementDescription base = new LEHighlightsDescription();
            element = (LEHighlightsDescription) base;
            base.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

    public LEHighlightParser(AVEDocument document)
    {
        super(document);
    }
}
