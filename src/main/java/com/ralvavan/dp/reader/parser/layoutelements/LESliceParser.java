/*
 * Builds a LESliceDescription from SAX events, using boolean flags to remember which enclosing tag
 * is open so that nested tags are read in the right context. Image file sources and game settings
 * are buffered while their container is open and handed to the description when it closes. Each
 * objectReference is routed to the chronometer, model or score reference, depending on which of
 * those tags is open. Between the open and close of finishedActions, didSaveScoreActions or
 * loseActions, every start, end and text event is forwarded to an ActionDescriptionHandler. Its
 * collected actions are stored when the matching tag closes.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

/**
 * Every handler dereferences element directly, so createDescription must have run before the first
 * tag arrives.
 */
public class LESliceParser extends LayoutElementParser<LESliceDescription> {

	private boolean inChronometer = false;
	private boolean inModel = false;
	private boolean inScore = false;
	private boolean inImageArray = false;
	private boolean inImage = false;
	private boolean inGameSettings = false;
	private boolean inSettings = false;
	private boolean inNestedSettings = false;
	/**
	 * File sources read inside image tags within the current imageArray; the buffer is passed to
	 * the description and emptied when the imageArray closes.
	 */
	private List<FileSource> fileSources = new ArrayList<FileSource>();
	/**
	 * Settings entries from the current gameSettings block; the buffer is passed to the
	 * description and emptied when gameSettings closes.
	 */
	private List<LESliceDescription.SliceGameSettings> sliceSettings = new ArrayList<LESliceDescription.SliceGameSettings>();

	/**
	 * Non-null only while one of the three action lists is open; it then receives every SAX event.
	 */
	private ActionDescriptionHandler<LESliceDescription> actionHandler;

	public LESliceParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LESliceDescription createDescription() {
		// Creates the description once with a fresh unique id, and returns the same instance on
		// later calls.
		if (element == null) {
			element = new LESliceDescription();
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
		// The handler is created further down when its opening tag arrives, so it is still null
		// for that tag here; the explicit call after creation delivers the opening tag once.
		if (actionHandler != null) {
			actionHandler.startElement(uri, localName, qName, attributes);
		}

		if (localName.contentEquals("slice")) {
			element.setOrientationIndex(Constants.parseIntValue(attributes.getValue("sliceOrientation")));
		}
		if (localName.contentEquals("imageArray")) {
			this.inImageArray = true;
		}
		if (localName.contentEquals("image")) {
			this.inImage = true;
		}
		// A fileSource is kept only when both an image and an imageArray are open.
		if (localName.contentEquals("fileSource") && this.inImage && this.inImageArray) {
			fileSources.add(this.parseFileSource(attributes));
		}
		if (localName.contentEquals("gameSettings")) {
			this.inGameSettings = true;
			int defaultIndex = Constants.parseIntValue(attributes.getValue("defaultIndex"));
			element.setDefaultSettingsIndex(defaultIndex);
		}
		// A settings tag with no attributes opens the container; settings tags that carry
		// attributes inside it each describe one entry.
		if (localName.contentEquals("settings") && attributes.getLength() == 0) {
			this.inSettings = true;
		}
		if (localName.contentEquals("settings") && attributes.getLength() > 0 && this.inSettings) {
			this.inNestedSettings = true;
			// Attribute names map to differently named setters: maxGameIteration to seed,
			// timeScale to scale, maxTimeScale to ratio, sliceNumber to maxValue, maxSliceNumber
			// to height, sliceMode to sizeMode, imageCount to minValue and maxImageCount to width.
			LESliceDescription.SliceGameSettings settings = element.new SliceGameSettings();
			String id = attributes.getValue("id");
			int maxGameIteration = Constants.parseIntValue(attributes.getValue("maxGameIteration"));
			float timeScale = Constants.parseFloatValue(attributes.getValue("timeScale"));
			float maxTimeScale = Constants.parseFloatValue(attributes.getValue("maxTimeScale"));
			int sliceNumber = Constants.parseIntValue(attributes.getValue("sliceNumber"));
			int maxSliceNumber = Constants.parseIntValue(attributes.getValue("maxSliceNumber"));
			int sliceMode = Constants.parseIntValue(attributes.getValue("sliceMode"));
			int imageCount = Constants.parseIntValue(attributes.getValue("imageCount"));
			int maxImageCount = Constants.parseIntValue(attributes.getValue("maxImageCount"));
			String typeId = attributes.getValue("typeId");
			settings.setName(id);
			settings.setSeed(maxGameIteration);
			settings.setScale(timeScale);
			settings.setRatio(maxTimeScale);
			settings.setMaxValue(sliceNumber);
			settings.setHeight(maxSliceNumber);
			settings.setSizeMode(sliceMode);
			settings.setMinValue(imageCount);
			settings.setWidth(maxImageCount);
			settings.setGameType(typeId);
			sliceSettings.add(settings);
		}
		if (localName.contentEquals("chronometer")) {
			this.inChronometer = true;
		}
		if (localName.contentEquals("model")) {
			this.inModel = true;
		}
		if (localName.contentEquals("score")) {
			this.inScore = true;
		}
		if (localName.contentEquals("objectReference")) {
			// If several of these flags are set, chronometer wins over model, and model wins over
			// score.
			if (inChronometer) {
				element.setChronometer(attributes.getValue("id"));
			} else if (inModel) {
				element.setModel(attributes.getValue("id"));
			} else if (inScore) {
				element.setScore(attributes.getValue("id"));
			}
		}
		if (localName.contentEquals("finishedActions")) {
			// A new handler replaces any earlier one, so each action list is collected by its own
			// handler.
			actionHandler = new ActionDescriptionHandler<>(document, this);
			actionHandler.startElement(uri, localName, qName, attributes);
		}
		if (localName.contentEquals("didSaveScoreActions")) {
			actionHandler = new ActionDescriptionHandler<>(document, this);
			actionHandler.startElement(uri, localName, qName, attributes);
		}
		if (localName.contentEquals("loseActions")) {
			actionHandler = new ActionDescriptionHandler<>(document, this);
			actionHandler.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (actionHandler != null) {
			actionHandler.endElement(uri, localName, qName);
		}
		if (localName.contentEquals("imageArray")) {
			this.inImageArray = false;
			// The collected file sources go to the description in one call, and the buffer is
			// reset for the next imageArray.
			element.addImages(this.fileSources);
			this.fileSources.clear();
		}
		if (localName.contentEquals("image")) {
			this.inImage = false;
		}
		if (localName.contentEquals("gameSettings")) {
			this.inGameSettings = false;
			element.addGameSettings(sliceSettings);
			sliceSettings.clear();
		}
		// Closing a settings tag clears the inner flag first, then the outer flag, so in
		// <settings><settings id="a"/></settings> the first close ends the entry and the second
		// ends the container.
		if (localName.contentEquals("settings")) {
			if (this.inNestedSettings) {
				this.inNestedSettings = false;
			} else {
				this.inSettings = false;
			}
		}
		if (localName.contentEquals("chronometer")) {
			this.inChronometer = false;
		}
		if (localName.contentEquals("model")) {
			this.inModel = false;
		}
		if (localName.contentEquals("score")) {
			this.inScore = false;
		}
		if (localName.contentEquals("finishedActions")) {
			actionHandler.endElement(uri, localName, qName);
			// The actions are taken before the handler is dropped; clearing it stops later tags
			// from being forwarded.
			element.addFinishedActions(actionHandler.getActions());
			actionHandler = null;
		}
		if (localName.contentEquals("didSaveScoreActions")) {
			actionHandler.endElement(uri, localName, qName);
			element.addDidSaveScoreActions(actionHandler.getActions());
			actionHandler = null;
		}
		if (localName.contentEquals("loseActions")) {
			actionHandler.endElement(uri, localName, qName);
			element.addLoseActions(actionHandler.getActions());
			actionHandler = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (actionHandler != null) {
			// Text inside an action list belongs to the handler.
			actionHandler.characters(ch, start, length);
		}
	}

}
