/*
 * Turns a video element into a VideoDescription through SAX callbacks. The video tag's attributes
 * supply playback flags, timing, channel and an alternate image path. Nested tags add the file
 * source, caption text, tincan activity data and activity description. An alternate image element
 * is parsed by a child LEImageParser, which receives every start and end tag until it reports that
 * it is finished. Character data goes to one of two buffers, chosen by whether an
 * activityDescription is open.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.VideoDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

/**
 * Layout element parser for Video layout elements.
 */
public class LEVideoParser extends LayoutElementParser<VideoDescription> {
	
	/**
	 * Collects all text outside activityDescription. It is cleared when simpleCaption starts, so
	 * only the text inside simpleCaption normally reaches the caption.
	 */
	private StringBuilder captionBuffer = new StringBuilder();
	private StringBuilder descriptionBuffer = new StringBuilder();
	private boolean inActivityDescription = false;
	private boolean inAlternateImage = false;
	/**
	 * Non-null from the alternate image's image tag until that sub-parser reports finished.
	 */
	private LEImageParser imageParser = null;
	
	public LEVideoParser(AVEDocument doc) {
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
		super.characters(ch, start, length);
		// Text inside an action block belongs to the actions and is kept out of both buffers.
		if(actionParser != null)
			return;
		if(inActivityDescription)
			descriptionBuffer.append(ch, start, length);
		else
			captionBuffer.append(ch, start, length);
	}

	/**
	 * Send an endElement information to the parser.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// An empty simpleCaption leaves the caption taken from the video attribute unchanged.
		if(localName.equals("simpleCaption") && captionBuffer.length() > 0)
		{
			element.setCaption(captionBuffer.toString());
			captionBuffer.setLength(0);
		}
		else if(imageParser != null)
		{
			imageParser.endElement(uri, localName, name);
			// The sub-parser is kept until it reports finished, so nested tags of the image still
			// reach it.
			if(imageParser.isFinished())
			{
				element.setAlternateImageDescription(imageParser.createDescription());
				imageParser = null;
			}
		}
		else if(localName.equals("video") && element.getFileSource() == null)
		{
			Log.w("DEBUG", "LEVideo parsing critical error: no fileSource!");
			element = null;
		}
		else if(inActivityDescription)
		{
			element.setActivityDescription(descriptionBuffer.toString());
			// A new builder is used so that text collected later does not touch the stored
			// description.
			descriptionBuffer = new StringBuilder();
			inActivityDescription = false;
		}
		super.endElement(uri, localName, name);
	}

	@Override
	public VideoDescription createDescription() {
		if (element == null)
		{
			element = new VideoDescription();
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
		
		// While the alternate image is being parsed, every start tag goes to the image sub-parser.
		if(imageParser != null)
		{
			imageParser.startElement(uri, localName, name, atts);
		}
		else if(localName.contentEquals("video"))
		{
			String autoPlay = atts.getValue("autoPlay");
			if (autoPlay != null)
			{
				element.setAutoPlay(autoPlay.equals("1"));
			}
			String closeAtEnd = atts.getValue("closeAtEnd");
			if (closeAtEnd != null)
			{
				element.setCloseAtEnd(closeAtEnd.equals("1"));
			}
			String fullScreenOnly = atts.getValue("fullScreenOnly");
			if (fullScreenOnly != null)
			{
				element.setFullScreenOnly(fullScreenOnly.equals("1"));
			}
			
			if (atts.getValue("alternateImage") != null)
			{
				FileSource fs = new FileSource();
				fs.setType(FileSourceType.File);
				fs.setRelativePath(atts.getValue("alternateImage"));
				// The absolute path joins the document base path and the attribute value with the
				// platform separator.
				fs.setAbsoluteFilePath(document.getBasePath()+File.separator+atts.getValue("alternateImage"));
				element.setAlternateImageFileSource(fs);
			}
			
			if (atts.getValue("fullscreen") != null)
				element.setCanGoFullScreen(atts.getValue("fullscreen").equals("1"));
			
			// This sets the caption even when the attribute is missing. A non-empty simpleCaption
			// read later overrides it.
			element.setCaption(atts.getValue("caption"));
			
			if (atts.getValue("autoPlayDelay") != null)
			{
				// The delay is given in seconds and stored in milliseconds, so "1.5" becomes 1500.
				// The fraction below a millisecond is cut off by the cast.
				float autoPlayDelay = Float.parseFloat(atts.getValue("autoPlayDelay"));
				element.setAutoPlayDelay((long)(autoPlayDelay * 1000));
			}
			boolean hiddenControlBarValue = false;
			if(atts.getValue("hiddenControlBar") != null)
				hiddenControlBarValue = Constants.parseBooleanValue(atts.getValue("hiddenControlBar"));
			
			element.setHiddenControlBar(hiddenControlBarValue);
			
			// Only "1" sets looping on. Any other value leaves the element's default as it is.
			if (atts.getValue("loop") != null)
			{
				if (atts.getValue("loop").equals("1"))
					element.setLoop(true);
			}
			if(atts.getValue("channel") != null)
				element.setChannel(Integer.parseInt(atts.getValue("channel")));
			
			String duration = atts.getValue("duration");
			
			// A missing duration is stored as 0. A non-integer value makes Long.parseLong throw.
			long time = 0;
			if (duration != null)
				time = Long.parseLong(duration);

			element.setDuration(time);
		}
		else if(localName.contentEquals("fileSource"))
		{ //saute si on entre dans un bloc action
			// Only a fileSource directly under the video and outside any action block is the
			// video's own source.
			if(isChildLevel() && actionParser == null)
			{
				element.setFileSource(parseFileSource(atts));
			}
		}
		else if(localName.contentEquals("simpleCaption"))
		{
			captionBuffer.setLength(0);
		}
		else if(localName.contentEquals("alternateImage"))
		{
			inAlternateImage  = true;
		}
		else if(localName.contentEquals("image") && inAlternateImage) {
			
			// Only the first image inside alternateImage starts a sub-parser. Later ones are
			// ignored while it is active.
			if(imageParser == null) {
				imageParser = new LEImageParser(document);
				imageParser.setParent(this);
				imageParser.startElement(uri, localName, name, atts);
			}
			
		}
		else if(localName.contentEquals("tincanAccess"))
		{
			element.setActivityId(atts.getValue("activityId"));
			element.setActivityName(atts.getValue("activityName"));
			element.setTincanActivated(Constants.parseBooleanValue(atts.getValue("activated")));
		}
		else if(localName.contentEquals("activityDescription"))
		{
			inActivityDescription  = true;
		}
	}
}
