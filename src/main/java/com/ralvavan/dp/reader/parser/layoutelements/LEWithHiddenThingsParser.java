/*
 * Parses a hideAndSeek or cyviRix block into an InteractiveItemsDescription that holds one
 * ScrollPage. Most tags are passed to the sublayout parsing in the superclass, which fills the
 * page with child layouts. Tags whose names start with "layout" are not passed on, nor are tags
 * inside a marker that has no id. Alongside that, boolean flags follow the nesting of items, item
 * images, spots and nested spots, and collected spots are paired with their item at item or
 * subLayout end. Each tapActions, finishedActions or resetActions block gets a fresh action
 * handler, and its actions are stored when the block closes. The parser reports finished only
 * after the outer closing tag has handed the page to the element.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.layoutelements.InteractiveItemsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEModelReferenceDescription;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.ScrollPage;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Layout element parser for sublayout elements that have support for hidden things (hide&seek or spotdiff.)
 */
public class LEWithHiddenThingsParser extends LESubLayoutParser {
	
	/**
	 * Set only for a marker without an id. Such a marker and everything inside it are kept from
	 * the superclass.
	 */
	public boolean inMarker = false;
	
	public boolean inItems = false;
	public boolean inItem = false;
	public boolean inItemImage = false;
	public boolean inSpot = false;
	/**
	 * Marks a spot nested inside another spot. Its objectReference names the outer spot, and
	 * closing it does not close the outer spot.
	 */
	public boolean inNestedSpot = false;
	
	private boolean hasHiddenThings = false;
	
	/**
	 * Stays -1 unless findInOrder is true. It then counts from 0 and gives the title of each
	 * default item created at subLayout end.
	 */
	private int nextSpotIndex = -1;
	
	private InteractiveItemsDescription.Item currentItem;
	/**
	 * Created by each spots tag. At item or subLayout end it is paired with an item and then
	 * cleared.
	 */
	private ArrayList<InteractiveItemsDescription.HiddenThing> currentSpots;
	private InteractiveItemsDescription.HiddenThing currentSpot;
	/**
	 * Holds only the action block currently open. Opening a new block replaces it.
	 */
	private ActionDescriptionHandler<LEModelReferenceDescription> actionsParser;
	
	boolean splitOrientation;
	
	public LEWithHiddenThingsParser(AVEDocument doc) {
		super(doc);
	}

	/**
	 * Send a characters information to the parser.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if(actionsParser != null)
			actionsParser.characters(ch, start, length);
	}

	/**
	 * Send an endElement information to the parser.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
		// The closing tag of an action block is not forwarded here, because the branches below
		// forward it and then read the actions.
		if(!localName.startsWith("layout") && !inMarker)
		{
			super.endElement(uri, localName, name);	
			if(actionsParser != null && !localName.equals("tapActions") && !localName.equals("finishedActions") && !localName.equals("resetActions"))
				actionsParser.endElement(uri, localName, name);
		}
		
		// The page is handed over and cleared, and hasHiddenThings makes isFinished return true.
		if(localName.contentEquals("hideAndSeek")|| localName.contentEquals("cyviRix"))
		{
			hasHiddenThings = true;
			element.addPage(m_page);
			m_page = null;
			
		}
		else if(localName.contentEquals("subLayout")) {
			// Spots that close with their subLayout and have no item are stored under a null item,
			// or under a default item when findInOrder is on. With findInOrder on, the first such
			// group is titled "0" and the next "1".
			if(currentItem == null && currentSpots!=null){
				if (nextSpotIndex == -1) {
					((InteractiveItemsDescription)element).addHiddenThings(null, currentSpots);
					((InteractiveItemsDescription)element).addItem(null);
				}else {
					InteractiveItemsDescription.Item defaultItem = new InteractiveItemsDescription.Item(String.valueOf(nextSpotIndex));
					((InteractiveItemsDescription)element).addHiddenThings(defaultItem, currentSpots);
					((InteractiveItemsDescription)element).addItem(defaultItem);
					nextSpotIndex++;
				}
				currentSpots = null;
			}
			// Each child layout closed by subLayout is added to the current page.
			if(m_childParser != null)
				m_page.addElement(m_childParser.createDescription());
		}
		if(localName.contentEquals("marker") && inMarker)
			inMarker = false;
		else if(localName.equals("items") && inItems)
			inItems = false;
		else if(localName.equals("item")) {
			// The item is stored together with the spots collected inside it, and both are cleared
			// for the next item.
			inItem = false;
			((InteractiveItemsDescription)element).addHiddenThings(currentItem, currentSpots);
			((InteractiveItemsDescription)element).addItem(currentItem);
			currentItem = null;
			currentSpots = null;
		}
		else if(localName.equals("image")) {
			inItemImage = false;
		}
		else if(localName.equals("spot")) {
			if(inNestedSpot)
				inNestedSpot = false;
			else {
				inSpot = false;
				// A spots tag must have opened before any spot closes, because this adds to
				// currentSpots.
				currentSpots.add(currentSpot);
			}
		}
		else if(localName.equals("tapActions")) {
			// The actions belong to the open spot if there is one, otherwise to the open item.
			// Outside both they are dropped.
			actionsParser.endElement(uri, localName, name);	
			if(inSpot)
				currentSpot.addActions(actionsParser.getActions());
			else if(inItem)
				currentItem.addActions(actionsParser.getActions());
			actionsParser = null;
		}
		else if(localName.equals("finishedActions")) {
			actionsParser.endElement(uri, localName, name);
			((InteractiveItemsDescription)element).addFinishedActions(actionsParser.getActions());
			// finishedActions are added to the element, while resetActions replace any earlier
			// ones.
			actionsParser = null;
		}
		else if(localName.equals("resetActions")) {
			actionsParser.endElement(uri, localName, name);
			((InteractiveItemsDescription)element).setResetActions(actionsParser.getActions());
			actionsParser = null;
		}
		
	}

	/**
	 * Send a startElement information to the parser.
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		// The flag is set before the forwarding check, so an id-less marker tag itself is also
		// kept from the superclass.
		if(localName.contentEquals("marker") && atts.getValue("id") == null)
			inMarker = true;
		if(!localName.startsWith("layout") && !inMarker)
		{
			super.startElement(uri, localName, name, atts);	
			// Read from every forwarded tag, so the value used is the one on the hideAndSeek or
			// cyviRix tag itself, which is read just before.
			splitOrientation = Constants.parseBooleanValue(atts.getValue("splitOrientation"));
			if(actionsParser != null)
				actionsParser.startElement(uri, localName, name, atts);
		}
		// The element is created here. The page gets the block's width and height, a zoom level of
		// 5, and a scroll direction of 2 without splitOrientation or 1 with it.
		if(localName.contentEquals("hideAndSeek")|| localName.contentEquals("cyviRix"))
		{
			createDescription();

			if (atts.getValue("findInOrder") != null){
				if (Constants.parseBooleanValue(atts.getValue("findInOrder"))) {
					// Only an explicit true turns on ordered default items.
					nextSpotIndex = 0;
				}
			}
			m_isSubLayout = true;
			this.m_page = new ScrollPage();
			this.m_page.setParallaxSettings(DocumentSettings.create(document.getDocumentType()));
			m_page.setSectionModel(document.getReaderSettings());
			m_page.setThumbnail(atts.getValue("statsInfo"));
			m_page.setSizeValue(new Constants.Size(Constants.parseFloatValue(atts.getValue("width")), Constants.parseFloatValue(atts.getValue("height"))));
			m_page.setZoomLevel(5.0f);
			m_page.setScrollDirection(splitOrientation == false ? 2 : 1);
			m_page.setPageIndexInPdf(0);
			m_page.setIndexInPdfValue(0);
			element.setLayerIndex(0);
			element.setHidden(false);
			element.setPersistent(false);
			element.setVersionManaged(true);
			element.setUserInteractionEnabled(true);
		}
		else if(localName.equals("subLayout")) {
			// A nested sublayout fills the whole page: the frame spans 0 to 1 on both axes and is
			// scaled by the page size.
			if(m_childParser instanceof LESubLayoutParser)
			{
				PagedLayoutDescription pager = (PagedLayoutDescription) m_childParser.createDescription();
				pager.setSubLayout(true);
				Constants.Rect fullRect = new Constants.Rect(0.0, 0.0, 1.0, 1.0);
				pager.applyFrame(fullRect, m_page.getSize());
			}
		}
		else if(localName.equals("items")) {
			inItems = true;
		}
		else if(localName.equals("item") && inItems) {
			inItem = true;
			currentItem = new InteractiveItemsDescription.Item(atts.getValue("title"));
		}
		else if(localName.equals("image") && inItem) {
			inItemImage = true;
		}
		else if(localName.equals("fileSource")) {
			if(inItemImage)
				currentItem.setImage(parseFileSource(atts));
			else if(inMarker)
				((InteractiveItemsDescription)element).setMarkerFile(parseFileSource(atts));
		}
		else if(localName.equals("spots"))
			currentSpots = new ArrayList<InteractiveItemsDescription.HiddenThing>();
		else if(localName.equals("spot")) {
			if(inSpot)
				inNestedSpot = true;
			else {
				inSpot = true;
				currentSpot = new InteractiveItemsDescription.HiddenThing();
			}
		}
		else if(localName.equals("objectReference")) {
			// Only a nested spot's objectReference names the current outer spot.
			if(inNestedSpot)
				currentSpot.setName(atts.getValue("id"));
		}
		else if(localName.equals("tapActions")) {
			// Each of the three action tags starts a new handler. Any handler still open is
			// replaced.
			actionsParser = new ActionDescriptionHandler<LEModelReferenceDescription>(document, this);
			actionsParser.startElement(uri, localName, name, atts);
		}
		else if(localName.equals("finishedActions")) {
			actionsParser = new ActionDescriptionHandler<LEModelReferenceDescription>(document, this);
			actionsParser.startElement(uri, localName, name, atts);
		}
		else if(localName.equals("resetActions")) {
			actionsParser = new ActionDescriptionHandler<LEModelReferenceDescription>(document, this);
			actionsParser.startElement(uri, localName, name, atts);
		}
	}


	@Override
	public boolean isFinished() {
		// Finished only after the hideAndSeek or cyviRix closing tag, which also hands the
		// page to the element.
		return hasHiddenThings;
	}

}
