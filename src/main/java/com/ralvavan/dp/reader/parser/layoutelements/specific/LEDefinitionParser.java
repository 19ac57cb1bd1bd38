/*
 * Builds one WordDefinition from SAX events. createDescription makes the element once, with a
 * unique id from the document; startElement opens text buffers, characters fills whichever buffer
 * is open, and endElement stores the collected text. The first <definition> element is read as a
 * header whose attributes set style, image flag, image path and image position, and its text is
 * not captured. Only later <definition> elements have their text kept. firstDefinition is never
 * reset, so only the first <definition> an instance sees is treated as the header.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

import calmelin.MagazineStyle;
import calmelin.WordDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEDefinitionParser extends LayoutElementParser<WordDefinition> {

    /**
     * True until the first <definition> start tag has been used as the header.
     */
    private boolean firstDefinition = true;
    /**
     * Non-null only between a <word> start and end tag; characters relies on this to decide where
     * text goes.
     */
    private StringBuilder wordBuffer = null;
    private StringBuilder definitionBuffer = null;

    public LEDefinitionParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public boolean shouldSkip() {
        return false;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // The definition buffer is checked first, so the text of a <word> nested inside a later
        // <definition> goes to the definition.
        if (definitionBuffer != null) {
            definitionBuffer.append(ch, start, length);
        } else if (wordBuffer != null) {
            wordBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // The header definition's own end tag also reaches this branch, but no buffer was opened
        // for it, so nothing is set.
        if (localName.contentEquals("definition") && !firstDefinition) {
            if (definitionBuffer != null) {
                element.setDefinition(definitionBuffer.toString());
                definitionBuffer = null;
            }
        } else if (localName.contentEquals("word")) {
            if (wordBuffer != null) {
                element.setWord(wordBuffer.toString());
                wordBuffer = null;
            }
        }
    }

    @Override
    public WordDefinition createDescription() {
        if (element == null) {
            element = new WordDefinition();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.contentEquals("definition")) {
            if (firstDefinition) {
                // Absent type and imagePosition attributes fall back to code 0 and imageEnable to
                // false; the image path is prefixed with the document base path and a slash.
                element.setStyle(MagazineStyle.fromXmlCode(Constants.parseIntValue(attributes.getValue("type"), 0)));
                element.setImageEnabled(Constants.parseBooleanValue(attributes.getValue("imageEnable"), false));
                element.setImagePath(document.getBasePath() + "/" + attributes.getValue("imagePath"));
                element.setImagePosition(WordDefinition.ImagePosition.fromXmlCode(Constants.parseIntValue(attributes.getValue("imagePosition"), 0)));
                firstDefinition = false;
            } else {
                definitionBuffer = new StringBuilder();
            }
        } else if (localName.equals("word")) {
            wordBuffer = new StringBuilder();
        }
    }

}
