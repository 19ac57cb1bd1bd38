/*
 * Builds a ButtonDescription from a toggleButton element and its children as SAX events arrive.
 * startElement reads the button, selectedState and colorOverlay attributes. It also sets three
 * state fields that decide where the next fileSource image goes. endElement clears those fields
 * and attaches the finished color overlay, so the start and end calls must come in matching pairs.
 * Events that arrive while the inherited actionParser is active are left to the superclass.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEToggleButtonParser extends LayoutElementParser<ButtonDescription> {
	
	/**
	 * True between a selectedState start and end tag, so that a fileSource found there becomes the
	 * selected image.
	 */
	private boolean selectedStateActive = false;
	/**
	 * True inside defaultImage, where a fileSource becomes the default image.
	 */
	private boolean defaultImageActive = false;
	/**
	 * Non-null only between a colorOverlay start and end tag, and receives any fileSource found
	 * there.
	 */
	private ButtonDescription.ColorOverlay currentColorOverlay = null;

	public LEToggleButtonParser(AVEDocument doc) {
		super(doc);
	}
	
	@Override
	public boolean shouldSkip()
	{
		return false;
	}


	/**
	 * Send a startElement information to the parser.
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		super.startElement(uri, localName, name, atts);
		// While an action block is being parsed, its tags are handled by the superclass and must
		// not be read as button properties.
		if(actionParser != null)
			return;
		if(localName.contentEquals("toggleButton"))
		{
			if(atts.getValue("touchType") != null)
				element.setTouchType(ButtonDescription.TouchType.fromValue(Integer.parseInt(atts.getValue("touchType"))));
			if(atts.getValue("grayedWhenPressed") != null)
				element.setGrayedWhenPressed(atts.getValue("grayedWhenPressed").contentEquals("1"));
			// needHighlight falls back to false when the attribute is missing.
			element.setNeedHighlight(Constants.parseBooleanValue(atts.getValue("needHighlight"), false));
		}
		else if(localName.contentEquals("selectedState"))
		{
			if(atts.getValue("selected") != null)
				element.setInitialySelected(atts.getValue("selected").contentEquals("1"));
			if(atts.getValue("exclusionChannel") != null)
				element.setChannel(Integer.parseInt(atts.getValue("exclusionChannel")));
			selectedStateActive = true;
		}
		else if(localName.contentEquals("fileSource") && (selectedStateActive || currentColorOverlay!=null ||defaultImageActive))
		{
			// If several states are open at once, the selected state wins, then the color overlay,
			// then the default image.
			if(selectedStateActive)
				element.setSelectedImage(parseFileSource(atts));
			else if(currentColorOverlay != null)
				currentColorOverlay.setImage(parseFileSource(atts));
			else //default image active
				element.setDefaultImage(parseFileSource(atts));
		}
		else if(localName.contentEquals("colorOverlay"))
		{
			
			// The overlay is created as an inner instance of the current button and stays pending
			// until its end tag hands it to the element.
			currentColorOverlay = element.new ColorOverlay();
			currentColorOverlay.setMode(Integer.parseInt(atts.getValue("blendMode")));
			currentColorOverlay.setColorValue(parseColor(atts.getValue("color")) );
			currentColorOverlay.setColorAlpha(Integer.parseInt(atts.getValue("colorChannel")));
		}
		else if (localName.contentEquals("defaultImage"))
			defaultImageActive = true;
	}


	/**
	 * Send an endElement information to the parser.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if(actionParser != null)
			return;
		if(localName.contentEquals("selectedState"))
			selectedStateActive = false;
		else if(localName.contentEquals("colorOverlay"))
		{
			// Only the overlay that closes last stays on the element, because each closing
			// colorOverlay replaces it.
			element.setColorOverlay(currentColorOverlay);
			currentColorOverlay = null;
		}
		else if(localName.contentEquals("defaultImage")) {
			defaultImageActive = false;
		}
	}

	
	

	@Override
	public ButtonDescription createDescription() {
		if (element == null)
		{
			element = new ButtonDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		
		return element;
	}
	
	/**
	 * Seven-character strings are passed straight to Color.parseColor. Nine-character strings are
	 * first run through Constants.normalizeColorString. Any other length, for example an empty
	 * string, gives Color.BLACK.
	 */
	protected int parseColor(String value)
	{
		if(value.length() == 7)
			return Color.parseColor(value);
		else if(value.length() == 9)
			return Color.parseColor(Constants.normalizeColorString(value));
		else
			return Color.BLACK;
	}

}
