/*
 * Reads the colour and gradient attributes of a frame tag into an LEGradientDescription created
 * lazily by createDescription. Each colour attribute is set only when present, after being
 * normalized and parsed with Color.parseColor. The gradient direction is passed on as found, even
 * when absent, and the colours list is passed on as the raw string.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEGradientDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEFrameParser extends LayoutElementParser<LEGradientDescription>
{
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        if (localName.contentEquals("frame"))
        {
            // The single string s is reused for each attribute in turn; every null check applies
            // to the value just read.
            String s = attributes.getValue("color");
            if (s != null)
            {
                element.setColor(Color.parseColor(Constants.normalizeColorString(s)));
            }

            s = attributes.getValue("color1");
            if (s != null)
            {
                element.setColor1(Color.parseColor(Constants.normalizeColorString(s)));
            }
            s = attributes.getValue("color2");
            if (s != null)
            {
                element.setColor2(Color.parseColor(Constants.normalizeColorString(s)));
            }
            s = attributes.getValue("gradientDirection");
            // No null check here, so a frame without gradientDirection sets the direction to null.
            element.setGradientDirection(s);

            s = attributes.getValue("colors");
            if (s != null)
            {
                // The colours attribute is handed over unparsed; the description does any
                // splitting.
                element.setColors(s);
            }
        }
    }

    @Override
    public LEGradientDescription createDescription()
    {
        // Built once with a fresh unique id; later calls return the same object.
        if (element == null)
        {
            LayoutElementDescription base = new LEGradientDescription();
            element = (LEGradientDescription) base;
            base.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

    public LEFrameParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }
}
