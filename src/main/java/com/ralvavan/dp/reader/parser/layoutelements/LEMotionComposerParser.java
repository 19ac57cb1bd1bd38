/*
 * Builds an LEActionCompositionDescription from a motionComposer tag. The root attributes give the
 * frame and flags, a fileSource or url tag gives a FileSource, and richText gives HTML. An
 * alternate image comes from a nested LEImageParser, and action lists from a nested
 * ActionListParser. The contentState string acts as a small state machine: it decides what
 * characters() collects into textBuffer and what endElement does with it. In startElement the
 * image parser takes every tag before anything else, then the action parser, and only then this
 * class's own tag handling.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEActionCompositionDescription;
import com.ralvavan.dp.reader.parser.ActionListParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEMotionComposerParser extends LayoutElementParser<LEActionCompositionDescription>
{
	/**
	 * Set by an image tag inside alternateImage and cleared once it reports isFinished. While set,
	 * startElement only forwards tags to it.
	 */
	private LEImageParser imageParser;

	private ActionListParser actionsParser;
	
	/**
	 * Once set by an alternateImage tag, it stays true for the rest of this parser's life.
	 */
	private boolean inAlternateImage;
	
	/**
	 * Starts empty. "urlAction" collects raw text, "richTextAction" accepts span and br tags,
	 * "richTextActionInSpan" collects encoded text, and "defaultAction" follows a url end.
	 */
	private String contentState;

	/**
	 * Shared by url text and rich-text HTML, and cleared at each url and richText start.
	 */
	private StringBuilder textBuffer;

	public LEMotionComposerParser(final AVEDocument aveDocument)
	{
		super(aveDocument);
		this.contentState = "";
		this.imageParser = null;
		this.inAlternateImage = false;
		this.textBuffer = new StringBuilder();
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
	{
		// Rich text is collected only inside a span, so text placed directly under richText is not
		// kept. Span text is HTML-encoded, so characters such as < and & become entities in the
		// generated markup.
		if (this.contentState.contentEquals("urlAction"))
		{
			this.textBuffer.append(ch, start, length);
		}
		else if (this.contentState.contentEquals("richTextActionInSpan"))
		{
			this.textBuffer.append(TextUtils.htmlEncode(new String(ch, start, length)));
		}

		if (this.actionsParser != null)
		{
			// This override declares no SAXException, so errors from the nested parser are caught
			// and printed here.
			try
			{				
				this.actionsParser.characters(ch, start, length);
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public LEActionCompositionDescription createDescription()
	{
		if (this.element == null)
		{
			this.element = new LEActionCompositionDescription();
			this.element.setUniqueId(this.document.generateUniqueId());
		}
		return this.element;
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		// For offline content the absolute path is the base path plus a separator plus the text:
		// base "/data/doc" and text "media/a.html" give "/data/doc/media/a.html". The relative
		// path keeps "media/a.html". Online content keeps the text in both paths. The state then
		// leaves urlAction, so later text is not buffered.
		if (localName.contentEquals("url") && this.contentState.contentEquals("urlAction"))
		{
			// The url start only enters urlAction after placing a non-Flux FileSource on the
			// element, so this is non-null here.
			FileSource fileSource = this.element.getFileSource();

			String relativePath = this.textBuffer.toString();
			String absolutePath = this.textBuffer.toString();

			if (this.element.isContentOnline())
			{
				fileSource.setType(Constants.FileSourceType.URL);
			}
			else
			{
				fileSource.setType(Constants.FileSourceType.File);
				absolutePath = this.document.getBasePath() + File.separator + relativePath;
			}

			fileSource.setRelativePath(relativePath);
			fileSource.setAbsoluteFilePath(absolutePath);

			this.contentState = "defaultAction";
		}
		else if (localName.contentEquals("span") && this.contentState.contentEquals("richTextActionInSpan"))
		{
			// Closes the span and returns to richTextAction, so another span or br can follow.
			this.textBuffer.append("</span>");
			this.contentState = "richTextAction";
		}
		else if (localName.contentEquals("richText"))
		{
			// The whole buffer, with its span and br markup, becomes the HTML content.
			this.element.setHtmlContent(this.textBuffer.toString());
		}
		else if (this.imageParser != null)
		{
			// End tags reach the image parser only after the url, span and richText checks above.
			// Once it is finished, its description becomes the alternate image.
			this.imageParser.endElement(uri, localName, qName);
			if (this.imageParser.isFinished())
			{
				this.element.setAlternateImageDescription(this.imageParser.createDescription());
				this.imageParser = null;
			}
		}
		else if (localName.contentEquals("compositionActions") && this.actionsParser != null)
		{
			this.actionsParser.endElement(uri, localName, qName);
			// Lists are attached only when the parser is back at its top level. Which list they
			// join depends on the closing tag's name.
			if (this.actionsParser.isAtTopLevel())
			{
				this.element.addCompositionActions(this.actionsParser.getActionLists());
				this.actionsParser = null;
			}
		}
		else if (localName.contentEquals("willAppearActions") && this.actionsParser != null)
		{
			this.actionsParser.endElement(uri, localName, qName);
			if (this.actionsParser.isAtTopLevel())
			{
				this.element.addWillAppearActions(this.actionsParser.getActionLists());
				this.actionsParser = null;
			}
		}
		else
		{
			if (this.actionsParser != null)
			{				
				this.actionsParser.endElement(uri, localName, qName);
			}
			else
			{
				if (localName.contentEquals("motionComposer"))
				{
					// An alpha below 5 out of 255 forces transparency. For example, alpha 3 marks
					// the element transparent even when the attribute said false. This can only
					// switch transparency on.
					if (Color.alpha(this.element.getBackgroundColor()) < 5)
					{
						this.element.setBackgroundTransparent(true);
					}
				}
			}
		}
	}

	/**
	 * Appends "motionComposerElement.html" to both paths, adding a "/" first if needed:
	 * "content/comp" and "content/comp/" both become "content/comp/motionComposerElement.html".
	 * Only the absolute path is checked, so if it already ends with the file name, neither path
	 * changes.
	 */
	private void resolveFileSource(final FileSource fileSource)
	{
		if (!fileSource.getAbsoluteFilePath().endsWith("motionComposerElement.html"))
		{
			String resolvedAbsolutepath = fileSource.getAbsoluteFilePath();
			String resolvedRelativepath = fileSource.getRelativePath();

			if (!resolvedAbsolutepath.endsWith("/"))
			{
				resolvedAbsolutepath += "/";
			}

			if (!resolvedRelativepath.endsWith("/"))
			{
				resolvedRelativepath += "/";
			}

			resolvedAbsolutepath += "motionComposerElement.html";
			resolvedRelativepath += "motionComposerElement.html";
			fileSource.setRelativePath(resolvedRelativepath);
			fileSource.setAbsoluteFilePath(resolvedAbsolutepath);
		}
	}

	@Override
	public boolean shouldSkip()
	{
		return false;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		// While an alternate image is being parsed, every tag goes to it, even a nested
		// motionComposer.
		if (this.imageParser != null)
		{
			this.imageParser.startElement(uri, localName, qName, attributes);
			return;
		}

		if (localName.contentEquals("motionComposer"))
		{
			float relativeX = Constants.parseFloatValue(attributes.getValue("relativeX"));
			float relativeY = Constants.parseFloatValue(attributes.getValue("relativeY"));
			float relativeWidth = Constants.parseFloatValue(attributes.getValue("relativeWidth"));
			float relativeHeight = Constants.parseFloatValue(attributes.getValue("relativeHeight"));

			// The relative frame is resolved against the parent size, and the absolute x, y, width
			// and height are kept as separate bounds.
			this.element.setFrame(new Constants.Rect(relativeX, relativeY, relativeWidth, relativeHeight), getParentSize());
			float x = Constants.parseFloatValue(attributes.getValue("x"));
			float y = Constants.parseFloatValue(attributes.getValue("y"));
			float width = Constants.parseFloatValue(attributes.getValue("width"));
			float height = Constants.parseFloatValue(attributes.getValue("height"));

			this.element.setNonPageRelativeBounds(new Constants.Rect(x, y, width, height));

			// online and backgroundTransparent use the default of the single-argument parser.
			// canScroll and canScale default to false. interaction is applied only when present,
			// so otherwise the description keeps its own default.
			this.element.setContentOnline(Constants.parseBooleanValue(attributes.getValue("online")));
			this.element.setCanScroll(Constants.parseBooleanValue(attributes.getValue("canScroll"), false));
			this.element.setCanScale(Constants.parseBooleanValue(attributes.getValue("canScale"), false));
			this.element.setBackgroundTransparent(Constants.parseBooleanValue(attributes.getValue("backgroundTransparent")));
			if (attributes.getValue("interaction") != null)
			{
				this.element.setUserInteractionEnabled(Constants.parseBooleanValue(attributes.getValue("interaction")));
			}
		}
		else
		{
			if (this.actionsParser != null)
			{
				this.actionsParser.startElement(uri, localName, qName, attributes);
			}
			else
			{
				if (localName.contentEquals("fileSource"))
				{
					// Only the first fileSource tag counts. Its paths are completed with the HTML
					// file name, unlike paths that come from a url tag.
					if (this.element.getFileSource() == null)
					{
						FileSource fileSource = parseFileSource(attributes);
						resolveFileSource(fileSource);
						this.element.setFileSource(fileSource);
					}
				}
				else if (localName.contentEquals("url"))
				{
					FileSource fileSource = this.element.getFileSource();
					if (fileSource == null)
					{
						fileSource = new FileSource();
					}

					// A Flux source is left as it is and its url text is not captured.
					if (fileSource.getType() != Constants.FileSourceType.Flux)
					{
						this.element.setFileSource(fileSource);

						this.contentState = "urlAction";

						this.textBuffer.setLength(0);
					}
				}
				else if (localName.contentEquals("richText"))
				{
					this.contentState = "richTextAction";
					this.textBuffer.setLength(0);
				}
				else if (localName.contentEquals("span") && this.contentState.contentEquals("richTextAction"))
				{
					// Span attributes are copied into a hand-built HTML start tag, with values
					// HTML-encoded, so rich text keeps its styling.
					this.textBuffer.append("<span");
					// Requiring richTextAction means a span nested inside another span adds no
					// tag, though its text is still collected. For example, color="red" produces
					// <span color="red"  >.
					for (int currentAttributeIndex = 0; currentAttributeIndex < attributes.getLength(); currentAttributeIndex++)
					{
						this.textBuffer.append(" " + attributes.getLocalName(currentAttributeIndex) + "=\"" + TextUtils.htmlEncode(attributes.getValue(currentAttributeIndex))
								+ "\" ");
					}
					this.textBuffer.append(" >");
					this.contentState = "richTextActionInSpan";
				}
				else if (localName.contentEquals("br") && this.contentState.contentEquals("richTextAction"))
				{
					// A br inside a span is ignored because the state is then
					// richTextActionInSpan.
					this.textBuffer.append("<br/>");
				}
				else if (localName.contentEquals("alternateImage"))
				{
					this.inAlternateImage  = true;					
				}
				else if (localName.contentEquals("image") && inAlternateImage )
				{
					// Only one image parser runs at a time. It gets the opening image tag and the
					// same parent as this element.
					if (this.imageParser == null)
					{
						this.imageParser = new LEImageParser(this.document);
						this.imageParser.setParent(this.parent);
						this.imageParser.startElement(uri, localName, qName, attributes);
					}
				}
				else if (localName.contentEquals("compositionActions") && this.actionsParser == null)
				{
					// The opening tag is passed on so the list parser starts at its root level.
					this.actionsParser = new ActionListParser(this.document, this);
					this.actionsParser.startElement(uri, localName, qName, attributes);
				}
				else if (localName.contentEquals("willAppearActions") && this.actionsParser == null)
				{
					this.actionsParser = new ActionListParser(this.document, this);
					this.actionsParser.startElement(uri, localName, qName, attributes);
				}
			}
		}
	}
}
