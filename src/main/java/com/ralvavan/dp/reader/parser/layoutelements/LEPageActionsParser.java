/*
 * Gathers the actions of each pageDidAppears block into a PageAppearsDescription. When such a
 * block opens, an ActionDescriptionHandler is created and receives every following start, text and
 * end event until a pageDidAppears end tag finds it complete. Its actions are then added to the
 * element and the handler is dropped, so each later block starts with a new one.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.PageAppearsDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEPageActionsParser extends LayoutElementParser<PageAppearsDescription>
{
    /**
     * Non-null only while a pageDidAppears block is being parsed.
     */
    private ActionDescriptionHandler<PageAppearsDescription> actionsParser;

    public LEPageActionsParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Delegation comes first, so a pageDidAppears tag nested in an open block goes to the
        // handler instead of starting a new one.
        if (actionsParser != null)
        {
            actionsParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("pageDidAppears"))
        {
            if (actionsParser == null)
            {
                actionsParser = new ActionDescriptionHandler<PageAppearsDescription>(document, this);
                // The handler is also given the opening tag itself, so it sees the whole block.
                actionsParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (localName.contentEquals("pageDidAppears"))
        {
            if (actionsParser != null)
            {
                actionsParser.endElement(uri, localName, qName);
                // A pageDidAppears end that does not complete the handler, such as one closing a
                // nested tag, keeps the block open and the handler active.
                if (actionsParser.isComplete())
                {
                    element.addPageAppearsActions(actionsParser.getActions());
                    actionsParser = null;
                }
            }
        }
        else
        {
            if (actionsParser != null)
            {
                actionsParser.endElement(uri, localName, qName);
            }
        }

        // Unlike startElement, the base class gets the end event only after the handler has seen
        // it.
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        if (actionsParser != null)
        {
            actionsParser.characters(ch, start, length);
        }
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }

    @Override
    public PageAppearsDescription createDescription()
    {
        if (element == null)
        {
            element = new PageAppearsDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }
}
