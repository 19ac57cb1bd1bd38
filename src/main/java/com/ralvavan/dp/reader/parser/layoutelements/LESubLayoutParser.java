/*
 * Builds a PagedLayoutDescription from SAX events as a sequence of ScrollPages. Inside a page, the
 * first unhandled tag picks a child parser from LayoutParserFactory. That parser receives every
 * event until the same tag closes and it reports finished, and its description is then added to
 * the page. While a transition tag is open, events go to a TransitionParser instead, and its
 * result replaces the page's parallax settings. Marker elements also register an anchor with the
 * root document parser, carrying the layout id and page position.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.ScrollPage;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AbstractDocumentParser;
import com.ralvavan.dp.reader.parser.TransitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;
import app.layout3.LayoutParserFactory;

public class LESubLayoutParser extends LayoutElementParser<PagedLayoutDescription> {

	private static String logTag = "LESubLayoutParser";

	/**
	 * The page being built; it is non-null from a page tag's open until its close, and pages are
	 * added to the layout in closing order.
	 */
	protected ScrollPage m_page = null;
	/**
	 * Name of the tag that started the current child parser; the child is complete only when a tag
	 * of this name closes and the child reports finished.
	 */
	protected String m_endTag = null;
	protected LayoutElementParser<? extends LayoutElementDescription> m_childParser = null;
	/**
	 * Set once the first subLayout tag is read, so a nested subLayout inside a page falls through
	 * to the child-parser branch instead of overwriting this layout's settings.
	 */
	protected boolean m_isSubLayout = false;
	protected TransitionParser m_transition = null;

	public LESubLayoutParser(AVEDocument document) {
		super(document);
	}

	@Override
	public PagedLayoutDescription createDescription() {
		if (element == null) {
			element = new PagedLayoutDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		return element;
	}

	@Override
	public boolean shouldSkip() {
		// Reports skip while a child parser owns the incoming events.
		return m_childParser != null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Order matters: an open transition takes every tag, then an active child, and only then
		// are structural tags recognised.
		if (m_transition != null) {
			m_transition.parseTransition(uri, localName, qName, attributes);
		} else if (m_childParser != null) {
			m_childParser.startElement(uri, localName, qName, attributes);
		} else if (localName.equalsIgnoreCase("subLayout") && m_isSubLayout == false) {
			// Defaults when an attribute is absent: navigation mode 0, scroll bar and arrows
			// hidden, scroll propagation on, scroll direction 0 and user interaction on.
			element.setPageNavigationMode(Constants.parseIntValue(attributes.getValue("pageNavigationMode"), 0));
			element.setScrollBarShown(Constants.parseBooleanValue(attributes.getValue("showScrollBar"), false));
			element.setArrowsShown(Constants.parseBooleanValue(attributes.getValue("showArrows"), false));
			element.setScrollPropagated(Constants.parseBooleanValue(attributes.getValue("propagateScroll"), true));
			element.setScrollDirection(Constants.parseIntValue(attributes.getValue("scrollDirection"), 0));
			element.setUserInteractionEnabled(Constants.parseBooleanValue(attributes.getValue("userInteractionEnabled"), true));
			m_isSubLayout = true;
		} else if (localName.equalsIgnoreCase("page")) {
			m_page = new ScrollPage();
			m_page.setParallaxSettings(DocumentSettings.create(document.getDocumentType()));
			m_page.setSectionModel(document.getReaderSettings());
			m_page.setThumbnail(attributes.getValue("statsInfo"));
			m_page.setSizeValue(new Constants.Size(Constants.parseFloatValue(attributes.getValue("width")),
					Constants.parseFloatValue(attributes.getValue("height"))));
			m_page.setFadeSize(Constants.parseFloatValue(attributes.getValue("fadeSize"), 5.0f));
			// A page without its own scrollDirection inherits the layout's value set from the
			// subLayout tag.
			m_page.setScrollDirection(Constants.parseIntValue(attributes.getValue("scrollDirection"),
					element.getScrollDirection()));
			m_page.setPageIndexInPdf(Constants.parseIntValue(attributes.getValue("pageContentMode"), 0));
			// The pageContentMode attribute feeds setPageIndexInPdf with default 0, and
			// alignmentPosition feeds setIndexInPdfValue with default -1.
			m_page.setIndexInPdfValue(Constants.parseIntValue(attributes.getValue("alignmentPosition"), -1));

		} else if (m_page != null && localName.equalsIgnoreCase("transition")) {
			m_transition = new TransitionParser();
			m_transition.parseTransition(uri, localName, qName, attributes);
		} else if (m_page != null) {

			if (m_endTag == null) {
				m_endTag = localName;
				m_childParser = LayoutParserFactory.createParser(document, m_endTag);
				// No parser exists for unknown tags; m_endTag stays set until the page closes,
				// so later tags on this page are not delegated.
				if (m_childParser != null) {
					m_childParser.setParent(this);
				}
			}

			if (m_childParser != null) {
				// Both a newly created child and the tag that created it get this event, so the
				// child sees its own opening tag.
				m_childParser.startElement(uri, localName, qName, attributes);
			}

		} else if (localName.equals("start") && !TextUtils.isEmpty(attributes.getValue("location"))
				&& !TextUtils.isEmpty(attributes.getValue("locationType"))) {
			ReaderLocation readerLocation = ReaderLocation.fromString(attributes.getValue("locationType"));
			readerLocation.setLocationValue(attributes.getValue("location"));
			element.setStartLocation(readerLocation);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// The page is added only after any child parser has finished; resetting m_endTag also
		// clears a tag name left behind by an unknown tag.
		if (m_childParser == null && localName.equalsIgnoreCase("page") && m_page != null) {
			// If we had no child when exiting and the element is page we add the page in the layout.
			element.addPage(m_page);
			m_page = null;
			m_endTag = null;
		} else if (m_transition != null && localName.equalsIgnoreCase("transition")) {
			m_transition.endElement(uri, localName, qName);
			if (m_page != null) {
				// The transition result replaces the parallax settings given to the page when it
				// opened.
				m_page.setParallaxSettings(m_transition.getTransition());
			} else {
				Log.w(logTag, "Transition parsed but no page associated with it.");
			}
			m_transition = null;
		} else if (m_childParser != null) {
			m_childParser.endElement(uri, localName, qName);
			// The name test and isFinished are both required, so an inner tag with the same name
			// closing inside the child does not end it early.
			if (localName.contentEquals(m_endTag) && m_childParser.isFinished()) {
				m_page.addElement(m_childParser.createDescription());
				if (m_childParser instanceof LEMarkerParser) {
					LEMarkerParser parser = (LEMarkerParser) m_childParser;
					LEMarkerDescription markerElem = (LEMarkerDescription) m_childParser.createDescription();
					Anchor markerData = parser.getMarker();
					if (markerData != null) {
						markerData.setLayoutElement(element.getId());
						// Pages are added on close, so the offset is the count of earlier pages; a
						// marker on the third page gets 2.
						markerData.setOffset(element.getPages().size());

						AbstractDocumentParser root = (AbstractDocumentParser) getRoot();
						if (root != null) {
							markerData.setArt(root.getPageCount());
							markerData.setPage(root.getPageIndex());
							root.registerElement(markerData);
						} else {
							Log.w(logTag, "Can't retrive root document parser!");
						}

					}
					// The marker description is added to the page as an element and registered as
					// a page listener, whether or not an anchor was found.
					m_page.addListener(markerElem);
				}
				m_childParser = null;
				m_endTag = null;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (m_childParser != null) {
			m_childParser.characters(ch, start, length);
		}
	}

	/**
	 * Returns the page under construction, or null between pages.
	 */
	public Page getPage() {
		return m_page;
	}
}
