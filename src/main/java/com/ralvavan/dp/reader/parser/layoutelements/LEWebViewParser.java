/*
 * Builds a WebDescription from a webView element, or from the tag named by elementName in
 * subclasses. The outer tag's attributes give the source rectangles, scroll, scale and interaction
 * flags. The text state in currentTextState routes character data into one shared buffer. url text
 * becomes the file source path, and richText is rebuilt as HTML, with span and br children turned
 * into markup. Alternate images and webActions are handed to sub-parsers that take every tag until
 * they finish. At the closing outer tag, a background with very low alpha is marked transparent.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.WebDescription;
import com.ralvavan.dp.reader.parser.ActionListParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEWebViewParser extends LayoutElementParser<WebDescription> {
	
	/**
	 * Holds one of "", "urlAction", "defaultAction", "richTextAction" or "richTextActionInSpan".
	 * Only "urlAction" and "richTextActionInSpan" cause character data to be buffered.
	 */
	private String currentTextState = "";
	private boolean inAlternateImage = false;
	private LEImageParser imageParser = null;
	private ActionListParser webActionsParser;
	/**
	 * Shared by the url and richText paths, and cleared when a url or richText tag starts.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	/**
	 * Subclasses change this to reuse the parser for another outer tag name.
	 */
	protected String elementName = "webView";

	public LEWebViewParser(AVEDocument doc) {
		super(doc);
	}
	
	@Override
	public boolean shouldSkip()
	{
		return false;
	}


	/**
	 * Send a characters information to the parser.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// url text is kept as it is, while span text is HTML-encoded before it joins the markup.
		// Text that sits directly in richText, outside any span, is not buffered.
		if(currentTextState.contentEquals("urlAction")) {
			textBuffer.append(ch,start,length);
		} else if(currentTextState.contentEquals("richTextActionInSpan")) {
			textBuffer.append(TextUtils.htmlEncode(new String(ch, start, length)));
		}
		if(webActionsParser != null)
			webActionsParser.characters(ch, start, length);
	}


	/**
	 * Send an endElement information to the parser.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		
		// The text of the url tag becomes the file source path. The state then moves to
		// "defaultAction" so that later text is not appended.
		if(localName.contentEquals("url") && currentTextState.contentEquals("urlAction")) {
			FileSource fs = element.getFileSource();
			String relativePath = textBuffer.toString();
			String absolutePath = textBuffer.toString();
			// Online content keeps the text as a URL. Offline content is joined to the base path,
			// so a base of "/doc" and the text "a/index.html" give "/doc/a/index.html".
			if(element.isContentOnline())
				fs.setType(FileSourceType.URL);
			else {
				fs.setType(FileSourceType.File);
				absolutePath = document.getBasePath() + File.separator + relativePath;
			}
				
			fs.setRelativePath(relativePath);
			fs.setAbsoluteFilePath(absolutePath);
			
			currentTextState = "defaultAction";
		} else if (localName.contentEquals("span") && currentTextState.contentEquals("richTextActionInSpan")) {
			// Closing the span returns to richTextAction, so any further text outside spans is
			// skipped again.
			textBuffer.append("</span>");
			currentTextState = "richTextAction";
		}else if(localName.contentEquals("richText")) {
			element.setHtmlContent(textBuffer.toString());
		} else if(imageParser != null) {
			imageParser.endElement(uri, localName, name);
			if(imageParser.isFinished())
			{
				element.setAlternateImageDescription(imageParser.createDescription());
				imageParser = null;
			}
		}
		else if (localName.contentEquals("webActions") && webActionsParser != null)
		{
			webActionsParser.endElement(uri, localName, name);
			// The action list is stored only once the parser is back at its top level, so nested
			// end tags do not end it too soon.
			if(webActionsParser.isAtTopLevel())
			{
				element.putAllWebActions(webActionsParser.getActionLists());
				webActionsParser = null;
			}
		}
		else if(webActionsParser != null)
		{
			webActionsParser.endElement(uri, localName, name);
		}
		else if(localName.contentEquals(elementName))
		{	
			// An alpha below 5 counts as transparent, so an alpha of 3 sets the flag. A higher
			// alpha never clears a flag already set from the attribute.
			int color = element.getBackgroundColor();
			int alphaValue = Color.alpha(color);
			if ( alphaValue < 5)
				element.setBackgroundTransparent(true);
		}
		
	}

	@Override
	public WebDescription createDescription() {
		if (element == null)
		{
			element = new WebDescription();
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

		// Active sub-parsers take every start tag before any of the checks below.
		if(imageParser != null) //sub-parser
			imageParser.startElement(uri, localName, name, atts);
		else if(webActionsParser != null)
			webActionsParser.startElement(uri, localName, name, atts);
		else if(localName.contentEquals(elementName))
		{
			float relativeX = Constants.parseFloatValue(atts.getValue("relativeX"));
			float relativeY = Constants.parseFloatValue(atts.getValue("relativeY"));
			float relativeWidth = Constants.parseFloatValue(atts.getValue("relativeWidth"));
			float relativeHeight = Constants.parseFloatValue(atts.getValue("relativeHeight"));
			
			element.setSrcRectRelative(new Constants.Rect(relativeX, relativeY, relativeWidth, relativeHeight));

			float x = Constants.parseFloatValue(atts.getValue("x"));
			float y = Constants.parseFloatValue(atts.getValue("y"));
			float width = Constants.parseFloatValue(atts.getValue("width"));
			float height = Constants.parseFloatValue(atts.getValue("height"));
			
			element.setSrcRect(new Constants.Rect(x, y, width, height));

			element.setContentOnline(Constants.parseBooleanValue(atts.getValue("online")));
			// canScroll and canScale default to true when missing.
			element.setCanScroll(Constants.parseBooleanValue(atts.getValue("canScroll"), true));
			element.setCanScale(Constants.parseBooleanValue(atts.getValue("canScale"), true));
			element.setBackgroundTransparent(Constants.parseBooleanValue(atts.getValue("backgroundTransparent")));
			// Both canScroll and hasScrollableZones must be "true", each read with a default of
			// false. So when canScroll is missing, canScroll is set true but canScrollContents is
			// false.
			element.setCanScrollContents(Constants.parseBooleanValue(atts.getValue("canScroll"), false) && Constants.parseBooleanValue(atts.getValue("hasScrollableZones"), false));
			element.setPreload(Constants.parseBooleanValue(atts.getValue("preload"), false));

			// When interaction is missing, the element keeps its default setting.
			if (atts.getValue("interaction") != null)
				element.setUserInteractionEnabled(Constants.parseBooleanValue(atts.getValue("interaction")));
		}
		else if(localName.contentEquals("fileSource") && isChildLevel())
		{
			FileSource fs;
			// Only the first fileSource is used. A later url tag updates that same object.
			if (element.getFileSource() == null) {
				fs = parseFileSource(atts);
				element.setFileSource(fs);
			}
		}
		else if(localName.contentEquals("url"))
		{
			FileSource fs = element.getFileSource();
			if(fs == null)
				fs = new FileSource();
			
			// A Flux source ignores the url text, because the state is not switched to urlAction.
			if(fs.getType() != FileSourceType.Flux)
			{
				element.setFileSource(fs);
				currentTextState = "urlAction";
				textBuffer.setLength(0);
			}
			
		}else if(localName.contentEquals("richText")) {
			currentTextState = "richTextAction";
			textBuffer.setLength(0);
		} else if (localName.contentEquals("span") && currentTextState.contentEquals("richTextAction")) {
			// Attributes are written with encoded values, so class="a" becomes <span class="a"  >.
			// A missing value becomes an empty string.
			textBuffer.append("<span");
			
			for (int i = 0; i < atts.getLength(); i++) {
				textBuffer.append(" "+atts.getLocalName(i)+"=\""+htmlAttributeValue(atts.getValue(i))+"\" ");
			}
			textBuffer.append(" >");
			currentTextState = "richTextActionInSpan";
		} else if (localName.contentEquals("br") && currentTextState.contentEquals("richTextAction")) {
			// A br is turned into markup only outside a span. Inside a span the state is
			// richTextActionInSpan, so this branch is skipped.
			textBuffer.append("<br/>");
		}else if(localName.contentEquals("alternateImage"))
		{
			inAlternateImage  = true;
		}
		else if(localName.contentEquals("image") && inAlternateImage) {
			
			if(imageParser == null) {
				imageParser = new LEImageParser(document);
				// The image sub-parser is given this parser's parent, not this parser.
				imageParser.setParent(parent);
				imageParser.startElement(uri, localName, name, atts);
			}
		}
		else if(localName.contentEquals("webActions") && webActionsParser == null)
		{
			webActionsParser = new ActionListParser(document, this);
			webActionsParser.startElement(uri, localName, name, atts);
		}
		else if(localName.contentEquals("scrollableZone"))
		{
			element.addScrollableZone(WebDescription.ScrollableZone.fromAttributes(atts));
		}
	}

	private static String htmlAttributeValue(String value) {
		return value == null ? "" : TextUtils.htmlEncode(value);
	}

}
