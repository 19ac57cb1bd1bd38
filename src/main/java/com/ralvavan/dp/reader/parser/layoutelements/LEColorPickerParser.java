/*
 * Builds a ColorChannelDescription from a colorPicker element: its attributes set the channel and
 * continuous updating, and a fileSource inside it sets the image.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.ColorChannelDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEColorPickerParser extends LayoutElementParser<ColorChannelDescription> {
	
	/**
	 * True only between the colorPicker start and end, so a fileSource outside that element does
	 * not set the image.
	 */
	private boolean inColorPicker = false;

	public LEColorPickerParser(AVEDocument document) {
		super(document);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if(inColorPicker && localName.contentEquals("colorPicker")){
			inColorPicker = false;
		} 
	}
	@Override
	public ColorChannelDescription createDescription() {
		if(element == null){
			element = new ColorChannelDescription();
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
		if(localName.contentEquals("colorPicker")){
			inColorPicker = true;
			// A missing channel attribute gives 0, and a missing continuslyUpdate attribute gives
			// false.
			element.setColorChannel(Constants.parseIntValue(attributes.getValue("channel"),0));
			element.setContinuouslyUpdated(Constants.parseBooleanValue(attributes.getValue("continuslyUpdate"),false));
		} else if (inColorPicker && localName.contentEquals("fileSource")){
			element.setImage(parseFileSource(attributes));
		} 
	}

}
