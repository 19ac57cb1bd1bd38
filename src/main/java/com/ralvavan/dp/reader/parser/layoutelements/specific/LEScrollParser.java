package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LESubLayoutParser;

import calmelin.StyledLayoutElement;

/**
 * A sub-layout parser whose element is a StyledLayoutElement in place of the default paged layout.
 */
public class LEScrollParser extends LESubLayoutParser {

    public LEScrollParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public PagedLayoutDescription createDescription() {
        // The element is created lazily, and only one id is generated for each parser instance.
        if (element == null) {
            element = new StyledLayoutElement();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

}
