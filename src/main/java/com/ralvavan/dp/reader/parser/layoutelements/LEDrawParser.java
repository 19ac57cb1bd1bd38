/*
 * Parses a draw element and its children into an LEDrawDescription. The draw start sets the colour
 * channel, scrolling, erasing on shake and the default tool; a color child's text becomes the
 * default colour name; each overlay collects an id, an alpha tolerance and two images before it is
 * added; a brush child is read by the nested BrushParser. The fields inDraw, colorText, overlay,
 * brushParser and inDefaultImage record which child is open, and the matching element start or end
 * sets or clears each one.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.layout3.LayoutElementParser;

public class LEDrawParser extends LayoutElementParser<LEDrawDescription> {
	
	/**
	 * Static, so it is shared by every instance and by BrushParser, and it holds the base path of
	 * the document passed to the most recently constructed parser.
	 */
	private static String basePath = "";
	
	private boolean inDraw = false;
	/**
	 * Non-null only inside a color element; its text may arrive in several characters calls, so it
	 * is appended until the color end.
	 */
	private StringBuilder colorText = null;
	private LEDrawDescription.Overlay overlay = null;
	private BrushParser brushParser = null;
	private boolean inDefaultImage = false;

	public LEDrawParser(AVEDocument document) {
		super(document);
		basePath = document.getBasePath();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		super.characters(ch, start, length);
		if(colorText != null){
			colorText.append(ch,start,length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// The brush end hands the finished brush to the element; only one of these branches runs
		// for each end event.
		if(brushParser != null && localName.contentEquals("brush")){
			element.setBrush(brushParser.getBrush());
			brushParser = null;
		} else if(inDraw && localName.contentEquals("draw")){
			inDraw = false;
		} else if(colorText != null && localName.contentEquals("color")){
			element.setDefaultColorName(colorText.toString());
			colorText = null;
		} else if(overlay != null && localName.contentEquals("overlay")){
			element.addOverlay(overlay);
			overlay = null;
		}
	}

	@Override
	public LEDrawDescription createDescription() {
		if(element == null){
			element = new LEDrawDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		return element;
	}

	@Override
	public boolean shouldSkip() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// While a brush is open, every start element goes to BrushParser, so a fileSource inside a
		// brush sets its tip and not an overlay image.
		if(brushParser != null){
			brushParser.startElement(uri, localName, name, attributes);
		} else if(localName.contentEquals("draw")){
			inDraw = true;
			element.setColorChannel(Constants.parseIntValue(attributes.getValue("colorChannel"), 0));
			element.setCanScroll(Constants.parseBooleanValue(attributes.getValue("canScroll"),false));
			element.setEraseWhenShaked(Constants.parseBooleanValue(attributes.getValue("eraseWhenShaked"),false));
			element.setTool(Constants.parseIntValue(attributes.getValue("defaultTool"),0));
		} else if(inDraw && localName.contentEquals("color")){
			colorText = new StringBuilder();
		} else if(inDraw && localName.contentEquals("overlay")){
			// alphaTolerance is a percentage, 50 when missing, scaled to 0..256 and truncated: 50
			// gives 128 and 100 gives 256.
			int alphaTolerance = (int) (Constants.parseFloatValue(attributes.getValue("alphaTolerance"),50)/100*256);
			overlay = element.new Overlay(attributes.getValue("id"), alphaTolerance);
		} else if(overlay != null && localName.contentEquals("overlayImage")){
			inDefaultImage  = false;
		} else if(overlay != null && localName.contentEquals("defaultImage")){
			inDefaultImage = true;
		} else if(overlay != null && localName.contentEquals("fileSource")){
			if(inDefaultImage){
				overlay.setFileSource(parseFileSource(attributes));
			} else {
				overlay.setThumbSource(parseFileSource(attributes));
			}
		} else if(inDraw && localName.contentEquals("brush")){
			brushParser = new BrushParser(element, attributes);
		}
	}
	
	/**
	 * Reads the brush settings from the brush element's attributes into a new Brush of the given
	 * description, and takes the tip image from a fileSource inside the brush.
	 */
	public static class BrushParser extends DefaultHandler{

		private LEDrawDescription.Brush brush;

		public BrushParser(LEDrawDescription drawElement, Attributes attributes){
			brush = drawElement.new Brush();
			// Each setting below falls back to a default when its attribute is missing, in this
			// order: 25, 0, 1, 0, 0, 0, false, 5, 0 and false.
			brush.setType(Constants.parseIntValue(attributes.getValue("brushSize"), 25));
			brush.setHardness(Constants.parseFloatValue(attributes.getValue("brushSizeScatter"),0));
			brush.setFlow(Constants.parseFloatValue(attributes.getValue("brushOpacity"),1));
			brush.setSmoothing(Constants.parseFloatValue(attributes.getValue("brushOpacityScatter"),0));
			brush.setSize(Constants.parseIntValue(attributes.getValue("brushAngle"), 0));
			brush.setSpacing(Constants.parseFloatValue(attributes.getValue("brushAngleScatter"),0));
			brush.setPressureSensitive(Constants.parseBooleanValue(attributes.getValue("brushAngleTracking"),false));
			brush.setColor(Constants.parseIntValue(attributes.getValue("brushPixelStep"), 5));
			brush.setOpacity(Constants.parseIntValue(attributes.getValue("brushScatteringRadius"), 0));
			brush.setTiltSensitive(Constants.parseBooleanValue(attributes.getValue("drawAssistance"),false));
		}

		@Override
		public void startElement(String uri, String localName, String name,Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if(localName.contentEquals("fileSource")){
				FileSource tip = new FileSource();
				tip.setRelativePath(attributes.getValue("path"));
				// The absolute path joins basePath and the relative path with the platform
				// separator, so base /doc and path tip.png give /doc/tip.png on Android; a later
				// fileSource replaces the tip.
				tip.setAbsoluteFilePath(String.format("%s%s%s", basePath,File.separator,attributes.getValue("path")));
				brush.setTip(tip);
			}
		}
		
		public LEDrawDescription.Brush getBrush(){
			return brush;
		}
		
	}

}
