package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import app.layout3.LayoutElementParser;

/**
 * The parser of a layout-element tag that no parser knows: it keeps what every element has (frame,
 * id, colours, actions, animation) in a plain LayoutElementDescription.
 */
public class UnknowLEParser extends LayoutElementParser<LayoutElementDescription> {

    public UnknowLEParser(AVEDocument document) {
        super(document);
    }

    @Override
    public LayoutElementDescription createDescription() {
        if (element == null) {
            element = new LayoutElementDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

    @Override
    public boolean shouldSkip() {
        return false;
    }
}
