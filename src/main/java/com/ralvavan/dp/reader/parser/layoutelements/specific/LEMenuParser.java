/*
 * Builds a StyledDescription for a menu block. createDescription creates it once, with a unique id
 * from the document, and the only value read is the style from the type attribute of a
 * <menubayard> element.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

import calmelin.MagazineStyle;
import calmelin.StyledDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEMenuParser extends LayoutElementParser<StyledDescription> {

    public LEMenuParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public boolean shouldSkip() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // Other elements leave the description untouched; a missing type attribute falls back to
        // style code 0.
        if (localName.contentEquals("menubayard")) {
            element.setStyle(MagazineStyle.fromXmlCode(Constants.parseIntValue(attributes.getValue("type"), 0)));
        }

    }

    @Override
    public StyledDescription createDescription() {
        if (element == null) {
            element = new StyledDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

}
