/*
 * Converts a richText or label block into three HTML strings on a TextContentDescription. The
 * first is span markup with the original attributes, stored with setContentText. The second is a
 * div copy where a resolved textStyle becomes a placeholder, stored with setBrutContent. The third
 * is a full document with a style head and a body placeholder. A string state moves from "" to
 * "richTextAction" when the block opens, to "richTextActionInSpan" inside a span, and back on the
 * span's close. An alternateImage's image tag is handed to a nested LEImageParser until that
 * parser finishes.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.TextContentDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LETextParser extends LayoutElementParser<TextContentDescription> {

	/**
	 * Text is captured only while the state is "richTextActionInSpan", and span or br tags are
	 * handled only in the matching state.
	 */
	private String state = "";

	private TextStyle textStyle;

	private boolean inAlternateImage = false;

	private LEImageParser alternateImageParser = null;

	/**
	 * Span markup with every attribute kept, plus br tags.
	 */
	private StringBuilder actionContent = new StringBuilder();

	private StringBuilder bodyContent = new StringBuilder();

	private StringBuilder headBuilder = new StringBuilder();

	/**
	 * Div markup in which a resolved textStyle attribute becomes a placeholder and other
	 * attributes are copied.
	 */
	private StringBuilder actionDivContent = new StringBuilder();

	private StringBuilder spanTag = new StringBuilder();

	private StringBuilder divTag = new StringBuilder();

	public LETextParser(AVEDocument document) {
		super(document);
	}

	@Override
	public TextContentDescription createDescription() {
		// Creates the description once with a fresh unique id, and returns the same instance on
		// later calls.
		if (element == null) {
			element = new TextContentDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		return element;
	}

	@Override
	public boolean shouldSkip() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// While the alternate image is open, its tags go to its parser.
		if (alternateImageParser != null) {
			alternateImageParser.startElement(uri, localName, qName, attributes);
			return;
		}

		if ((localName.contentEquals("richText")) || (localName.contentEquals("label"))) {
			// Opening a block resets the content buffers and starts a new head; the style rule
			// comes from applyTextStyle, or a body rule holding only the placeholder when no
			// textStyle attribute is given.
			state = "richTextAction";
			actionContent.setLength(0);
			actionDivContent.setLength(0);
			headBuilder.setLength(0);
			headBuilder.append("<html><head>");
			headBuilder.append("--afdpaddviewport--");
			headBuilder.append("<meta charset=\"UTF-8\"> <style type=\"text/css\">");
			String textStyleID = attributes.getValue("textStyle");
			if (textStyleID != null) {
				applyTextStyle(textStyleID);
			}
			else {
				headBuilder.append("body{");
				headBuilder.append("--afdpbodystyle--");
				headBuilder.append("}");
			}
		}
		else if (localName.contentEquals("span") && state.contentEquals("richTextAction")) {
			textStyle = null;
			spanTag.setLength(0);
			divTag.setLength(0);
			spanTag.append("<span");
			divTag.append("<div");
			// Attribute values are HTML-encoded into the markup.
			for (int i = 0; i < attributes.getLength(); i++) {
				String localName2 = attributes.getLocalName(i);
				String value = attributes.getValue(i);
				spanTag.append(" ");
				spanTag.append(localName2);
				spanTag.append("=\"");
				spanTag.append(TextUtils.htmlEncode(value));
				spanTag.append("\"");
				if (localName2.equals("textStyle")) {
					textStyle = document.getTextStyle(value);
					if (textStyle != null) {
						// A span's resolved style adds its font-face CSS to the shared head, next
						// to the block-level style.
						headBuilder.append(textStyle.getFontFaceCss());
						divTag.append(" ");
						divTag.append("--adfptextstylehtml--");
					}
				}
				else {
					divTag.append(" ");
					divTag.append(localName2);
					divTag.append("=\"");
					divTag.append(TextUtils.htmlEncode(value));
					divTag.append("\"");

				}
			}
			spanTag.append(">");
			divTag.append(">");
			actionContent.append(spanTag.toString());
			actionDivContent.append(divTag.toString());
			state = "richTextActionInSpan";
		}
		else if (localName.contentEquals("br") && state.contentEquals("richTextActionInSpan")) {
			actionContent.append("<br/>");
		}
		else if (localName.contentEquals("alternateImage")) {
			inAlternateImage = true;
		}
		else if (localName.contentEquals("image") && inAlternateImage) {
			// The image gets a parser that takes its tags until it closes; its result is then
			// stored on the element.
			if (alternateImageParser == null) {
				// Only the first image inside an alternateImage gets a parser; it receives its own
				// opening tag here.
				alternateImageParser = new LEImageParser(document);
				alternateImageParser.setParent(this);
				alternateImageParser.startElement(uri, localName, qName, attributes);
			}
		}
		else if (localName.contentEquals("textStyle") && state.contentEquals("richTextAction")) {
			// A textStyle child of the block adds another body rule through the same path as the
			// attribute.
			applyTextStyle(attributes.getValue("id"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (alternateImageParser != null) {
			alternateImageParser.endElement(uri, localName, qName);
			// The image parser is dropped only once it reports finished, and its description then
			// becomes the alternate image.
			if (alternateImageParser.isFinished()) {
				element.setAlternateImageDescription(alternateImageParser.createDescription());
				alternateImageParser = null;
			}
		}
		else if (localName.contentEquals("span") && state.contentEquals("richTextActionInSpan")) {
			actionContent.append("</span>");
			textStyle = null;
			actionDivContent.append("</div>");
			state = "richTextAction";
		}
		else if ((localName.contentEquals("richText")) || (localName.contentEquals("label"))) {
			// The head is closed with a transparent body, and the body placeholder is inserted
			// literally; all three strings are stored on the description.
			headBuilder.append("</style></head><body style='background-color:transparent;'>");
			bodyContent.append(headBuilder.toString());
			bodyContent.append("--afdpbodytext--");
			bodyContent.append("</body></html>");
			
			element.setUserInteractionEnabled(true);
			element.setBrutContent(actionDivContent.toString());
			element.setContentText(actionContent.toString());
			element.setHtmlContentWithStyle(bodyContent.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (alternateImageParser != null) {
			alternateImageParser.characters(ch, start, length);
		}
		if (state.contentEquals("richTextActionInSpan")) {
			// Text is HTML-encoded for both copies; the div copy also turns code point 8239 into a
			// plain space.
			actionContent.append(TextUtils.htmlEncode(String.valueOf(ch, start, length)));
			actionDivContent.append(TextUtils.htmlEncode(String.valueOf(ch, start, length)).replace((char) 8239, ' '));
		}
	}

	/**
	 * Looks the style up in the document; only a found style is stored on the element and adds its
	 * font-face CSS and style placeholder, while an unknown id yields a body rule with just the
	 * body placeholder.
	 */
	private void applyTextStyle(String styleID) {
		textStyle = document.getTextStyle(styleID);
		if (textStyle != null) {
			element.setTextStyle(textStyle);
			headBuilder.append(textStyle.getFontFaceCss());
		}
		headBuilder.append("body {");
		headBuilder.append("--afdpbodystyle--");
		if (textStyle != null) {
			headBuilder.append("--adfptextstylecss--");
		}
		headBuilder.append("}");
	}
}
