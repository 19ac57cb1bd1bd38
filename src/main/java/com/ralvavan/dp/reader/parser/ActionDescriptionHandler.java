/*
 * A SAX sub-handler that collects the action descriptions inside one element subtree. The first
 * element it receives becomes the root, and depth counts open elements with that name, so
 * isComplete turns true once the root has closed. Each top-level "action" element starts a new
 * AveActionParser that receives every following event until it reports a finished action. Finished
 * actions are kept in a TreeSet, so getActions returns them in their natural order with
 * duplicates, as judged by comparison, dropped.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionDescriptionHandler<T extends LayoutElementDescription> extends DefaultHandler implements ParentParser {
    protected ParentParser listener;

    /**
     * Sorted by AveActionDescription's own ordering; elements that compare equal are stored only
     * once.
     */
    private SortedSet<AveActionDescription> actions;
    private AveActionDescription lastAction;
    private String rootElementName;
    private int depth = 0;
    private AveActionParser actionBuilder;
    private AveActionDescription.TriggerType defaultActionType;

    private AVEDocument document;

    public ActionDescriptionHandler(AVEDocument document, ParentParser listener) {
        this.document = document;
        this.actions = new TreeSet<AveActionDescription>();
        this.listener = listener;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (null != this.actionBuilder) {
            this.actionBuilder.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // startElement must have run first, because rootElementName is set only there.
        if (this.rootElementName.contentEquals(localName)) {
            this.depth--;
        }

        if (localName.contentEquals("action")) {

            if (this.actionBuilder != null) {
                this.actionBuilder.endElement(uri, localName, qName);
                if (this.actionBuilder.isActionComplete()) {
                    this.lastAction = this.actionBuilder.getLastAction();

                    // A builder that finishes without an action is discarded, and nothing is
                    // added.
                    if (this.lastAction != null)
                        this.actions.add(this.lastAction);

                    // Clearing the builder lets the next "action" element start a new one and
                    // stops the forwarding below for this element.
                    actionBuilder = null;

                }
            }

        } else if (localName.contentEquals("actions")) {
            this.defaultActionType = AveActionDescription.TriggerType.Click;
        } else if (localName.contentEquals("scrollActions")) {
            this.defaultActionType = AveActionDescription.TriggerType.Click;
        }

        if (null != this.actionBuilder) {
            this.actionBuilder.endElement(uri, localName, qName);
        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (null == this.rootElementName)
            this.rootElementName = localName;

        if (null != this.rootElementName && this.rootElementName.contentEquals(localName))
            this.depth++;

        // While a builder is active, every nested element goes to it, including nested "action"
        // elements, so those never start builders of their own.
        if (null != this.actionBuilder) {
            this.actionBuilder.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("action") && null == this.actionBuilder) {
            this.actionBuilder = new AveActionParser(this.document);
            // The builder's parent is this handler's listener rather than the handler itself.
            this.actionBuilder.setParent(this.listener);

            this.actionBuilder.startElement(uri, localName, qName, attributes);

        }
    }

    @Override
    public ParentParser getParent2() {
        return listener;
    }

    public List<AveActionDescription> getActions() {
        // Returns a copy, so callers cannot change the collected set.
        return new ArrayList<AveActionDescription>(this.actions);
    }

    public boolean isComplete() {
        // Becomes true only after the root name has closed as many times as it opened; before any
        // element arrives it is false.
        return (this.depth == 0 && this.rootElementName != null);
    }
}
