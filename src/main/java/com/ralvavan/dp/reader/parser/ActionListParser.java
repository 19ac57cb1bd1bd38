/*
 * Collects named lists of action descriptions from SAX events. Each actionList element opens a
 * fresh ActionDescriptionHandler, which receives every event until that element closes. Its
 * actions are then stored in a map under the element's id attribute. Alongside this, the parser
 * counts how deep it is inside elements that share the name of the first element it saw, so a
 * caller can use isAtTopLevel to learn whether that outermost element has closed.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionListParser extends DefaultHandler implements ParentParser {

    /**
     * Non-null only between an actionList start tag and its end tag. While it is set, all start,
     * end and character events are forwarded to it.
     */
    private ActionDescriptionHandler<?> currentActionParser;

    private StringBuilder actionIdBuilder = new StringBuilder();

    private StringBuilder textBuilder = new StringBuilder();

    protected AveActionDescription.TriggerType defaultEventType = AveActionDescription.TriggerType.Click;

    private AVEDocument document;

    /**
     * Keyed by actionList id, so a later list with the same id replaces the earlier one. A missing
     * id is stored under the key "null", because StringBuilder appends a null string as those four
     * letters.
     */
    private Map<String, List<AveActionDescription>> actionLists;

    protected ParentParser parent;

    /**
     * Holds the name of the first element seen, and depth counts how many elements with that name
     * are open. For <actionLists><actionList/></actionLists>, depth becomes 1 at the root start
     * and returns to 0 when the root closes.
     */
    private String tagName;
    private int depth;

    public ActionListParser(AVEDocument document, ParentParser parent) {
        this.document = document;
        this.actionLists = new HashMap<String, List<AveActionDescription>>();
        this.parent = parent;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (currentActionParser != null) {
            currentActionParser.characters(ch, start, length);
        }

        textBuilder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (tagName.contentEquals(localName))
            depth--;

        // The handler receives the closing tag before its actions are read, so it can complete the
        // last action. Clearing it afterwards lets the next actionList start a new handler.
        if (localName.contentEquals("actionList")) {
            currentActionParser.endElement(uri, localName, qName);
            actionLists.put(actionIdBuilder.toString(), currentActionParser.getActions());
            currentActionParser = null;
        } else if (currentActionParser != null) {
            currentActionParser.endElement(uri, localName, qName);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // This runs before tagName is first set, so the first element is counted once, by the
        // block below.
        if (tagName != null && tagName.contentEquals(localName))
            depth++;

        if (tagName == null) {
            tagName = localName;
            depth++;
        }

        if (currentActionParser != null) {
            currentActionParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("actionList")) {
            actionIdBuilder.setLength(0);
            actionIdBuilder.append(attributes.getValue("id"));
            if (currentActionParser == null) {
                currentActionParser = new ActionDescriptionHandler<>(document, this);
                currentActionParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public ParentParser getParent2() {
        return parent;
    }

    public Map<String, List<AveActionDescription>> getActionLists() {
        return actionLists;
    }

    /**
     * Returns false before any element has been seen, because tagName is still null even though
     * depth is 0.
     */
    public boolean isAtTopLevel() {
        return depth == 0 && tagName != null;
    }

}
