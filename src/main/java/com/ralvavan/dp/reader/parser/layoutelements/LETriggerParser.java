/*
 * Builds an LETriggersDescription from a trigger-list element. Each trigger tag adds a named
 * trigger with its default boolean value. A triggeredAction block is handled by an
 * ActionDescriptionHandler that exists only for the length of that block. While the handler
 * exists, every start, end and character event goes to it, and its actions are stored on the
 * element when the block closes.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LETriggersDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LETriggerParser extends LayoutElementParser<LETriggersDescription> {

	public LETriggerParser(AVEDocument doc) {
		super(doc);
	}

	/**
	 * Non-null only between a triggeredAction start tag and its matching end tag.
	 */
	private ActionDescriptionHandler<LETriggersDescription> pendingActions;
	
	@Override
	public boolean shouldSkip() {
		return false;
	}

	/**
	 * Send a characters information to the parser.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if(pendingActions != null)
			pendingActions.characters(ch, start, length);
	}

	/**
	 * Send an endElement information to the parser.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// The closing triggeredAction tag is forwarded before the actions are read, so the handler
		// can finish its last action first. The handler is then dropped so that later tags are
		// read as triggers again.
		if(localName.contentEquals("triggeredAction") && pendingActions != null)
		{
			pendingActions.endElement(uri, localName, name);
			element.setTriggeredActions(pendingActions.getActions());
			pendingActions = null;
		}
		else if(pendingActions != null)
			pendingActions.endElement(uri, localName, name);
		super.endElement(uri, localName, name);
	}

	@Override
	public LETriggersDescription createDescription() {
		if (element == null)
		{
			element = new LETriggersDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		return element;
	}



	/**
	 * Send a startElement information to the parser.
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		super.startElement(uri, localName, name, atts);
		// Once a handler is active, trigger tags inside the action block belong to the actions and
		// are not added as triggers.
		if(pendingActions != null)
			pendingActions.startElement(uri, localName, name, atts);
		else if (localName.contentEquals("triggeredAction") && pendingActions == null)
		{
			pendingActions = new ActionDescriptionHandler<LETriggersDescription>(document, this);
			pendingActions.startElement(uri, localName, name, atts);
		}
		else if(localName.contentEquals("trigger"))
		{
			// A missing defaultValue is passed to Constants.parseBooleanValue as null.
			element.addTrigger(atts.getValue("name"),  Constants.parseBooleanValue(atts.getValue("defaultValue")));
		}
	}
}
