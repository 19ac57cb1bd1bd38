/*
 * Builds a marker layout-element description from a "marker" tag and sorts the actions nested
 * under it. createDescription creates the description on first call and tags it with a unique id
 * from the document. startElement reads the channel, color and name from the marker tag. When a
 * name is present, it also builds a SublayoutMarker Anchor, which callers read back through
 * getMarker. Start tags for activateActions and deactivateActions flip activateMode, and addAction
 * uses that flag to route each parsed action.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEMarkerParser extends LayoutElementParser<LEMarkerDescription>
{
	/**
	 * Starts false, so any action that arrives before an activateActions tag goes to the on-leave
	 * list.
	 */
	private boolean activateMode = false;
	/**
	 * Stays null unless the marker tag carries a name attribute. It takes the relative frame the
	 * element holds at the moment the tag is read.
	 */
	private Anchor marker = null;

	public LEMarkerParser(final AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LEMarkerDescription createDescription()
	{
		if (this.element == null)
		{
			this.element = new LEMarkerDescription();
			this.element.setUniqueId(this.document.generateUniqueId());
		}
		return this.element;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if ("marker".contentEquals(localName))
		{
			// Channel id
			final String channelId = attributes.getValue("channelId");
			// isEmpty treats a missing attribute and an empty one alike, so both give
			// "ChannelDefault".
			if (TextUtils.isEmpty(channelId))
			{
				this.element.setChannelID("ChannelDefault");
			}
			else
			{
				this.element.setChannelID(channelId);
			}

			// Falls back to the background color when no color is given
			String color = attributes.getValue("color");
			// The fallback also applies when color is present but empty. When neither attribute
			// exists, color stays null and setColor is skipped.
			if (TextUtils.isEmpty(color))
			{
				color = attributes.getValue("backgroundColor");
			}

			if (color != null)
			{
				this.element.setColor(Color.parseColor(Constants.normalizeColorString(color)));
			}

			// Marker
			final String name = attributes.getValue("name");
			if (name != null)
			{
				this.marker = new Anchor(attributes.getValue("name"));
				this.marker.setType(Anchor.AnchorType.SublayoutMarker);
				this.marker.setFrame(this.element.getRelativeFrame());
				this.element.setMarkerName(attributes.getValue("name"));
			}
		}
		else if ("activateActions".contentEquals(localName))
		{
			this.activateMode = true;
		}
		else if ("deactivateActions".contentEquals(localName))
		{
			this.activateMode = false;
		}

	}

	@Override
	public boolean shouldSkip()
	{
		return false;
	}

	@Override
	protected void addAction(final AveActionDescription actionDescription)
	{
		// The most recently opened activateActions or deactivateActions block decides the list;
		// activate goes to the normal actions, anything else to the on-leave list.
		if (this.activateMode)
		{
			this.element.addAveAction(actionDescription);
		}
		else
		{
			this.element.addOnLeaveMarkerAction(actionDescription);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
	}

	public Anchor getMarker()
	{
		return this.marker;
	}

}
