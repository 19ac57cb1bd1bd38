/*
 * Fills a PDF layout description from a pdf element: its page index, the file to show, and
 * optional relative and absolute source rects from content. fileSource and content are only used
 * while the inherited actionParser is null; otherwise those tags are left alone.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEPDFParser extends LayoutElementParser<LEPDFDescription>
{

    public LEPDFParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("pdf"))
        {
            // Uses the one-argument parseIntValue, so a missing pageIndex gets that method's own
            // default.
            element.setPageIndex(Constants.parseIntValue(attributes.getValue("pageIndex")));
        }
        else if (localName.contentEquals("fileSource") && actionParser == null)
        {
            element.setFileSource(parseFileSource(attributes));
        }
        else if (localName.contentEquals("content") && actionParser == null)
        {
            float relativeX = Constants.parseFloatValue(attributes.getValue("relativeX"));
            float relativeY = Constants.parseFloatValue(attributes.getValue("relativeY"));
            float relativeWidth = Constants.parseFloatValue(attributes.getValue("relativeWidth"));
            float relativeHeight = Constants.parseFloatValue(attributes.getValue("relativeHeight"));
            // A relative source rect is only set when both its width and height are positive; zero
            // or negative sizes leave any earlier one in place.
            if ((relativeWidth > 0) && (relativeHeight > 0))
            {
                element.setSrcRectRelative(new Constants.Rect(relativeX, relativeY, relativeWidth, relativeHeight));
            }

            float x = Constants.parseFloatValue(attributes.getValue("x"));
            float y = Constants.parseFloatValue(attributes.getValue("y"));
            float width = Constants.parseFloatValue(attributes.getValue("width"));
            float height = Constants.parseFloatValue(attributes.getValue("height"));
            // The absolute rect follows the same positive-size rule, independently of the relative
            // rect, so a content tag can set both, one or neither.
            if ((width > 0) && (height > 0))
            {
                element.setSrcRect(new Constants.Rect(x, y, width, height));
            }
        }
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }

    /**
     * Creates the description lazily, once, with a unique id from the document.
     */
    @Override
    public LEPDFDescription createDescription()
    {
        if (element == null)
        {
            element = new LEPDFDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }
}
