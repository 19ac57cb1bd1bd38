/*
 * Collects the attributes of a transition element and its type child into one DocumentSettings
 * object. MagDocumentParser passes every start tag to parseTransition until the transition closes,
 * then reads the result with getTransition. Text and end tags carry nothing it uses.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TransitionParser {
    /**
     * Each TransitionParser is created for a single transition, so settings never carry over from
     * one page to another.
     */
    private DocumentSettings transition = new DocumentSettings();

    public TransitionParser() {
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // Do nothing
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Do nothing
    }

    public void parseTransition(String uri, String localName, String qName,
                                Attributes attributes) throws SAXException {
        // On the transition tag, duration goes to the zoom factor setter and id to the name.
        if (transition != null && localName.equalsIgnoreCase("transition")) {
            if (attributes.getValue("duration") != null)
                transition.setZoomFactor(Constants.parseFloatValue(attributes.getValue("duration")));
            if (attributes.getValue("id") != null) {
                transition.setName(attributes.getValue("id"));
            }
        } else if (transition != null && localName.equalsIgnoreCase("type")) {
            if (attributes.getValue("useFade") != null) {
                transition.setInverse(Constants.parseBooleanValue(attributes.getValue("useFade")));
            }
            if (attributes.getValue("parallaxType") != null) {
                // The parallaxType value is parsed as an integer and mapped through
                // PagingMode.fromValue.
                transition.setPagingMode(DocumentSettings.PagingMode.fromValue(
                        Constants.parseIntValue(attributes.getValue("parallaxType"))));
            }
            if (attributes.getValue("parallaxAmplitude") != null) {
                transition.setTransitionDuration(Constants.parseFloatValue(attributes.getValue("parallaxAmplitude")));
            }
            if (attributes.getValue("typeId") != null) {
                transition.setTransitionType(DocumentSettings.TransitionType.fromString(attributes.getValue("typeId")));
            }
        }
    }

    public DocumentSettings getTransition() {
        return transition;
    }

}
