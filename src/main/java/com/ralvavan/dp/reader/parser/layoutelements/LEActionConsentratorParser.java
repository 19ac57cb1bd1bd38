/*
 * Parses a layout element into a KeyedActionDescription and hands any actionLists subtree to an
 * ActionListParser. While that parser exists it receives each start, end and character event; when
 * an actionLists end leaves it at top level, its action lists are put into the element and the
 * parser is dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.KeyedActionDescription;
import com.ralvavan.dp.reader.parser.ActionListParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEActionConsentratorParser extends LayoutElementParser<KeyedActionDescription<String>> {
	
	private StringBuilder text = new StringBuilder();
	private ActionListParser actionListParser;

	public LEActionConsentratorParser(AVEDocument document) {
		super(document);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if(actionListParser != null){
			actionListParser.characters(ch, start, length);
		}
		text.append(ch, start, length);
		
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// A nested actionLists end does not finish the delegate, because isAtTopLevel stays false
		// until the outermost one closes.
		if(localName.contentEquals("actionLists")
				&& actionListParser != null){
			actionListParser.endElement(uri,localName,name);
			if(actionListParser.isAtTopLevel()){
				element.putAllActions(actionListParser.getActionLists());
				actionListParser = null;
			}
		} else {
			if(actionListParser != null ){
				actionListParser.endElement(uri, localName, name);
			}
		}
		super.endElement(uri, localName, name);
	}

	@Override
	public KeyedActionDescription<String> createDescription() {
		// Created on the first call with a document-unique id; later calls return the same
		// element.
		if(element == null){
			element = new KeyedActionDescription<String>();
			element.setUniqueId(document.generateUniqueId()); 
		}
		return element;
	}

	@Override
	public boolean shouldSkip() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String name,Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Checking the delegate first sends a nested actionLists to the existing parser instead of
		// starting a second one.
		if(actionListParser != null){
			actionListParser.startElement(uri,localName,name,attributes);
		} else if(localName.contentEquals("actionLists") 
				&& actionListParser == null){
			actionListParser = new ActionListParser(document,this);
			actionListParser.startElement(uri,localName,name,attributes);
		}

	}

}
