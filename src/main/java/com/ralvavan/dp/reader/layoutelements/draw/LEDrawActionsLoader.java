/*
 * Parses the XML of one action into a DrawAction in the background and returns it in a list of
 * zero or one item. A SAX handler sets the action type from the name attribute of an action
 * element, then reads type-specific attributes from a later actionData element. It hands every
 * element inside a brush element to a brush parser until that brush closes. The list holds the
 * action only if some type was recognised, and any exception during parsing is printed and gives
 * an empty list.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.parser.layoutelements.LEDrawParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import actions.GenericAction;
import app.drawing.DrawAction;
import app.drawing.DrawAction.DrawActionType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadTask;

/**
 * Keeps the draw element so the handler can pass its layout description to the brush parser; the
 * XML itself comes from the action given to the base task.
 */
public class LEDrawActionsLoader extends LayoutElementLoadTask<DrawAction> {

	private DrawLayoutElement2 layoutElement;
	
	public LEDrawActionsLoader(DrawLayoutElement2 le, GenericAction data) {
		super(data);
		layoutElement = le;
	}

	@Override
	public List<DrawAction> doInBackground() {
		List<DrawAction> result = new ArrayList<DrawAction>();
		
		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				// External general and parameter entities are switched off on the factory, which
				// has to happen before newSAXParser for the parser to pick them up.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception featureException) {
				// the parser does not support these features, keep its defaults
			}
			SAXParser saxParser = factory.newSAXParser();

			ActionsHandler handler = new ActionsHandler();
			// Parsing relies on localName, so the factory is made namespace-aware to fill it in.
			saxParser.parse(IOUtils.toInputStream(_data.getActionXml()), handler);
			
			// getResult is never null here, since the handler starts with a new DrawAction, so the
			// test that matters is whether a type was recognised.
			DrawAction action = handler.getResult();
			if (action != null && action.getBrushAction() != null)
				result.add(action);
		} catch (Exception e1) {
			// Because the add comes after parse, a failure anywhere, including a bad index number,
			// leaves the list empty.
			e1.printStackTrace();
		}
		
		return result;
	}
	
	class ActionsHandler extends DefaultHandler {
	    /**
	     * One DrawAction per handler: later action elements overwrite the type, so the last
	     * recognised name wins.
	     */
	    private DrawAction result = new DrawAction();
		/**
		 * Non-null only between a brush start and its end; while set, nested elements are routed
		 * to it instead of being matched here.
		 */
		private LEDrawParser.BrushParser currentParser = null;
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			
			// The closing brush tag itself is not forwarded: the finished brush is stored as the
			// draw type and the parser dropped, so following elements are matched here again.
			if(localName.equals("brush")) {
				result.setDrawType(currentParser.getBrush());
				currentParser = null;
			} else if(currentParser != null) {
				currentParser.endElement(uri, localName, qName);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if(currentParser != null) {
				currentParser.startElement(uri, localName, qName, attributes);
			} else {
				// Names are matched exactly; both changeColor and changeColorAction mean
				// CHANGE_COLOR, and an unknown name leaves the type as it was.
				if (localName.equals("action")) {
					if (attributes.getValue("name").equals(
							"changeBrushAction")) {
						result.setBrushAction(DrawActionType.CHANGE_BRUSH);
					} else if (attributes.getValue("name").equals(
							"changeColor") || attributes.getValue("name").equals(
							"changeColorAction")) {
						result.setBrushAction(DrawActionType.CHANGE_COLOR);
					} else if (attributes.getValue("name").equals(
							"eraserAction")) {
						result.setBrushAction(DrawActionType.ERASER);
					} else if (attributes.getValue("name").equals("fillAction")) {
						result.setBrushAction(DrawActionType.FILL);
					} else if (attributes.getValue("name").equals(
							"nextModelAction")) {
						result.setBrushAction(DrawActionType.NEXT);
					} else if (attributes.getValue("name").equals(
							"previousModelAction")) {
						result.setBrushAction(DrawActionType.PREVIOUS);
					} else if (attributes.getValue("name").equals("snapshot")) {
						result.setBrushAction(DrawActionType.SNAPSHOT);
					} else if (attributes.getValue("name").equals(
							"resetCurrentDraw")) {
						result.setBrushAction(DrawActionType.RESET);
					} else if (attributes.getValue("name").equals(
							"resetAll")) {
						result.setBrushAction(DrawActionType.RESET_ALL);
					} else if (attributes.getValue("name").equals(
							"modelAtIndexAction")) {
						result.setBrushAction(DrawActionType.CHOOSE_OVERLAY);
					}
					
				} else if (localName.equals("actionData")
								&& result.getBrushAction() == DrawActionType.SNAPSHOT) {
						// actionData is read only for the type already set, so it must follow its
						// action element; for a snapshot the alert title becomes the id and the
						// alert message the name.
						result.setActionId(attributes.getValue("alertTitle"));
						result.setActionName(attributes.getValue("alertMessage"));
				} else if (localName.equals("actionData")
						&& result.getBrushAction() == DrawActionType.CHOOSE_OVERLAY) {
					// A missing or non-numeric index makes parseInt throw, which ends the parse
					// and is caught in doInBackground.
					result.setSceneIndex(Integer.parseInt(attributes.getValue("index")));
				}
				else if (localName.equals("actionData")
						&& result.getBrushAction() == DrawActionType.CHANGE_COLOR) {
					// The color attribute is parsed by Constants.parseColor with Color.BLACK given
					// alongside, and the value is stored through setSlideIndex.
					result.setSlideIndex(Constants.parseColor(attributes.getValue("color"), Color.BLACK));
				} else if(localName.equals("brush")) {
					// A brush start begins a nested parse with the element's layout description
					// and the brush attributes; elements matching no branch are ignored.
					currentParser = new LEDrawParser.BrushParser(layoutElement.getLayoutElementDescription(), attributes);
				}
			}
				
		}
		
		public DrawAction getResult() {
			return result;
		}
	}

}
