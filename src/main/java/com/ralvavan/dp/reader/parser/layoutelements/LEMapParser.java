/*
 * Fills a MapElementDescription from a map element, covering the map settings, start position,
 * toolbar items, annotations and three optional image buttons. startElement reads attributes and
 * creates the sub-objects, while endElement only closes the button contexts. Since a fileSource
 * tag does not name its owner, flags set by the enclosing tag decide whether a source belongs to
 * the map or to one of the buttons. While the inherited actionParser is non-null, neither handler
 * does anything past the superclass call.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

import app.map.model.MapAnnotationDescription;
import app.map.model.MapCoordinatesGPS;
import app.map.model.MapElementDescription;
import app.map.model.MapImageButtonDescription;
import app.map.model.MapStartPosition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEMapParser extends LayoutElementParser<MapElementDescription> {

	/**
	 * Set when map opens and cleared by the first fileSource after it, so only that first source
	 * becomes the map's own.
	 */
	boolean inMap;
	/**
	 * True between the start and end of imageButton; sends fileSource tags to the toolbar button.
	 */
	boolean inImageButton;
	/**
	 * The same role for the full-screen and quit-full-screen buttons.
	 */
	boolean inFullScreenButton;
	boolean inQuitFullScreenButton;

	// ==========================================================================
	// Constructor
	// ==========================================================================
	public LEMapParser(AVEDocument avedocument) {
		super(avedocument);
		inMap = false;
		inImageButton = false;
        inFullScreenButton = false;
        inQuitFullScreenButton = false;
	}
	
	// ==========================================================================
	// LayoutElementParser
	// ==========================================================================
	@Override
	public boolean shouldSkip() {
		return false;
	}

	@Override
	public MapElementDescription createDescription() {
		if (element == null) {
			element = new MapElementDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		return element;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (actionParser != null) {
			return;
		}

		// Each map setting changes only when its attribute is present; mapType is parsed as an
		// integer and converted with MapType.fromValue.
		if (localName.contentEquals("map")) {
			inMap = true;
			if (attributes.getValue("mapType") != null) {
				element.setMapType(MapElementDescription.MapType.fromValue(Constants.parseIntValue(attributes.getValue("mapType"))));
			}
			if (attributes.getValue("panEnabled") != null) {
				element.setPanEnabled(Constants.parseBooleanValue(attributes.getValue("panEnabled")));
			}
			if (attributes.getValue("showUserLocation") != null) {
				element.setUserLocationShowed(Constants.parseBooleanValue(attributes.getValue("showUserLocation")));
			}
			if (attributes.getValue("zoomEnabled") != null) {
				element.setZoomEnabled(Constants.parseBooleanValue(attributes.getValue("zoomEnabled")));
			}
		} else if (localName.contentEquals("startPosition")) {
			// Latitude and longitude form the position, which is stored together with the metre
			// spans and the integer zoom on one start position that replaces any earlier one.
			MapCoordinatesGPS coord = new MapCoordinatesGPS();
			coord.setLatitude(Constants.parseFloatValue(attributes.getValue("latitude")));
			coord.setLongitude(Constants.parseFloatValue(attributes.getValue("longitude")));
			MapStartPosition pos = new MapStartPosition();
			pos.setLatLng(coord);
			pos.setLatitudinalMeters(Constants.parseFloatValue(attributes.getValue("latitudinalMeters")));
			pos.setLongitudinalMeters(Constants.parseFloatValue(attributes.getValue("longitudinalMeters")));
			pos.setZoom(Constants.parseIntValue(attributes.getValue("zoom")));
			element.setStartPosition(pos);
		} else if (localName.contentEquals("imageButton")) {
			// Each imageButton replaces the toolbar button; its file source arrives in a nested
			// fileSource tag.
			inImageButton = true;
			MapImageButtonDescription btn = new MapImageButtonDescription();
			element.setToolBarButton(btn);
		} else if (localName.contentEquals("item")) {
			// Toolbar items are appended in document order, each converted from its integer
			// mapItem code.
			element.addToolBarItem(MapElementDescription.ToolBarItemType.fromValue(Constants.parseIntValue(attributes.getValue("mapItem"))));
		} else if (localName.contentEquals("imageButtonFullScreen")) {
			inFullScreenButton = true;
			MapImageButtonDescription btn = new MapImageButtonDescription();
			element.setFullScreenButton(btn);
		} else if (localName.contentEquals("imageButtonQuitFullScreen")) {
			inQuitFullScreenButton = true;
			MapImageButtonDescription btn = new MapImageButtonDescription();
			element.setQuitFullScreenButton(btn);
		} else if (localName.contentEquals("annotation")) {
			// Each annotation is added to the list returned by getAnnotations(), with its pin
			// color converted from an integer code.
			MapCoordinatesGPS coord = new MapCoordinatesGPS();
			coord.setLatitude(Constants.parseFloatValue(attributes.getValue("latitude")));
			coord.setLongitude(Constants.parseFloatValue(attributes.getValue("longitude")));
			MapAnnotationDescription annotation = new MapAnnotationDescription();
			annotation.setLatLng(coord);
			annotation.setPinColor(MapAnnotationDescription.PinColor.fromValue(Constants.parseIntValue(attributes.getValue("pinColor"))));
			annotation.setTitle(attributes.getValue("title"));
			annotation.setSubTitle(attributes.getValue("subtitle"));
			annotation.setCallOutShowed(Constants.parseBooleanValue(attributes.getValue("showCallOut")));
			element.getAnnotations().add(annotation);
		} else if (localName.contentEquals("fileSource")) {
			// inMap is checked first, so the first fileSource after map opens, even one inside a
			// button, is taken as the map source. A fileSource while no flag is set is ignored.
			if (inMap) {
				element.setFileSource(parseFileSource(attributes));
				inMap = false;
			} else if (inImageButton) {
				element.getToolBarButton().setFileSource(parseFileSource(attributes));
			} else if (inFullScreenButton) {
                element.getFullScreenButton().setFileSource(parseFileSource(attributes));
            } else if (inQuitFullScreenButton) {
                element.getQuitFullScreenButton().setFileSource(parseFileSource(attributes));
            }
		}
	}

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (actionParser != null) {
            return;
        }

        // Closing a button tag ends its routing; closing map leaves inMap as it is.
        if (localName.contentEquals("imageButton")) {
            inImageButton = false;
        } else if (localName.contentEquals("imageButtonFullScreen")) {
            inFullScreenButton = false;
        } else if (localName.contentEquals("imageButtonQuitFullScreen")) {
            inQuitFullScreenButton = false;
        } else if (localName.contentEquals("map")) {

        }
    }
}
