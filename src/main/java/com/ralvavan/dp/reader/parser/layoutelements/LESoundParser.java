/*
 * Builds a MediaDescription for an audio element from SAX events. Playback settings come from the
 * audio tag's attributes, and the file from a child-level fileSource. Tracking identifiers come
 * from tincanAccess. Text content is collected in two builders: text inside activityDescription
 * goes to the description builder, and all other text goes to the caption builder. When
 * simpleCaption closes with text, that text replaces the caption attribute.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.MediaDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LESoundParser extends LayoutElementParser<MediaDescription> {

	/**
	 * Collects text outside activityDescription; it is emptied when a simpleCaption opens, so only
	 * the text inside the most recent simpleCaption survives to its close.
	 */
	private StringBuilder _captionBuilder = new StringBuilder();
	private StringBuilder _descriptionBuilder = new StringBuilder();
	private boolean inDescription = false;

	public LESoundParser(AVEDocument document) {
		super(document);
	}

	@Override
	public MediaDescription createDescription() {
		if (element == null) {
			element = new MediaDescription();
			element.setUniqueId(document.generateUniqueId());
			// The cache directory is "_cache" under the document's base path, joined with the
			// platform file separator.
			element.setCacheDirPath(document.getBasePath() + File.separator + "_cache");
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
		if (localName.contentEquals("audio")) {

			String attValue = attributes.getValue("autoPlay");
			if (attValue != null) {
				// Only the exact value "1" enables autoplay; a missing attribute leaves the
				// description's default untouched.
				element.setAutoPlay(attValue.equals("1"));
			}

			attValue = attributes.getValue("duration");
			// A missing duration becomes 0; a value that is not an integer makes Long.parseLong
			// throw NumberFormatException.
			long duration = attValue != null ? Long.parseLong(attValue) : 0;
			element.setDuration(duration);
			element.setCaption(attributes.getValue("caption"));

			if (attributes.getValue("autoPlayDelay") != null) {
				float value = Float.parseFloat(attributes.getValue("autoPlayDelay"));
				// The delay is read in seconds and stored in milliseconds, truncated, so "1.5"
				// becomes 1500.
				element.setAutoPlayDelay((long) (value * 1000));
			}
			if (attributes.getValue("loop") != null) {
				element.setLoop(attributes.getValue("loop").equals("1"));
			}
			if (attributes.getValue("channel") != null) {
				element.setChannel(Integer.parseInt(attributes.getValue("channel")));
			}
		} else if (localName.contentEquals("fileSource") && isChildLevel()) {
			FileSource fileSource = parseFileSource(attributes);
			element.setFileSource(fileSource);
		} else if (localName.contentEquals("simpleCaption")) {
			_captionBuilder.setLength(0);
		} else if (localName.contentEquals("tincanAccess")) {
			element.setActivityId(attributes.getValue("activityId"));
			element.setActivityName(attributes.getValue("activityName"));
			element.setTincanActivated(Constants.parseBooleanValue(attributes.getValue("activated")));
		} else if (localName.contentEquals("activityDescription")) {
			this.inDescription = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// An empty simpleCaption keeps the caption taken from the audio tag's attribute.
		if (localName.equals("simpleCaption") && _captionBuilder.length() > 0) {
			element.setCaption(_captionBuilder.toString());
			_captionBuilder.setLength(0);
		} else if (inDescription) {
			element.setActivityDescription(_descriptionBuilder.toString());
			_descriptionBuilder = new StringBuilder();
			this.inDescription = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text is ignored here while the inherited action parser is active.
		if (actionParser != null) {
			return;
		}

		if (inDescription) {
			_descriptionBuilder.append(ch, start, length);
		} else {
			_captionBuilder.append(ch, start, length);
		}
	}
}
