/*
 * Fills a CarouselDescription from animatedImage, scroll, autoAnimation and fileSource elements,
 * reading their attributes as each one starts. The loop flag is written by each of animatedImage,
 * scroll and autoAnimation, so the last of them to appear decides it.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.CarouselDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEAnimatedImageParser extends LayoutElementParser<CarouselDescription> {
	
	/**
	 * Once a fileSources start sets it, it stays true for this parser, so every later fileSource
	 * is appended to the source list instead of setting the single source.
	 */
	private boolean inFileSources = false;

	public LEAnimatedImageParser(AVEDocument document) {
		super(document);
	}

	@Override
	public CarouselDescription createDescription() {
		if(element == null){
			element = new CarouselDescription();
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
		if(localName.contentEquals("animatedImage")){
			element.setLoop(Constants.parseBooleanValue(attributes.getValue("loop"),false));
			element.setAutoPlay(Constants.parseBooleanValue(attributes.getValue("autoPlay"),false));
			// animDuration is divided by 1000 and truncated to a long: 2500 gives 2, and any value
			// under 1000 gives 0.
			element.setDuration((long) (Constants.parseFloatValue(attributes.getValue("animDuration"))/1000));
		} else if(localName.contentEquals("scroll")){
			element.setLoop(Constants.parseBooleanValue(attributes.getValue("loop"),false));
			element.setDirection(Constants.parseIntValue(attributes.getValue("direction")));
			element.setScrollStepSize(Constants.parseFloatValue(attributes.getValue("scrollFrameSize")));
			element.setIndicatorStyle(Constants.parseIntValue(attributes.getValue("indicatorStyle")));
		} else if(localName.contentEquals("fileSources")){
			inFileSources = true;
		} else if(localName.contentEquals("fileSource")){
				if(inFileSources){
					element.addFileSource(parseFileSource(attributes));
				} else {
					element.setFileSource(parseFileSource(attributes));
				}
		} else if(localName.contentEquals("autoAnimation")){
			element.setLoop(Constants.parseBooleanValue(attributes.getValue("loop"),false));
			element.setAnimationFrameRate(Constants.parseFloatValue(attributes.getValue("frameRate")));
			// An autoAnimation always turns autoplay on, whatever an earlier autoPlay attribute
			// said.
			element.setAutoPlay(true);
		}
	}

}
