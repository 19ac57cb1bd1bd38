/*
 * Builds a PhysicsWorldDescription from a simpleMaze2 element and its children. simpleMaze2 fixes
 * several world flags and reads the id, background color and start bounce size; each cursor or
 * actionZone builds a PhysicsBody in currentAction that is added to the world when the element
 * closes. An actionZone also registers an ItemInfo collision, and a following actions block is
 * parsed by an ActionDescriptionHandler whose actions are stored under that ItemInfo once the
 * block is complete.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.PhysicsWorldDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import app.physics.ElementStyle;
import app.physics.ItemInfo;
import app.physics.PhysicsBody;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEDragNDropParser extends LayoutElementParser<PhysicsWorldDescription> {

    /**
     * Body under construction, replaced at each cursor or actionZone start; an objectReference
     * element needs one to exist already.
     */
    private PhysicsBody currentAction;
    private ElementStyle cursorShape;
    /**
     * Collision info of the latest actionZone, used as the key for the next completed actions
     * block; it is null after a block is stored until another actionZone starts.
     */
    private ItemInfo currentActionInfo;
    /**
     * Delegate for an open actions block; while it is non-null it gets every start event and
     * character data, and every end event except cursor and actionZone ends.
     */
    private ActionDescriptionHandler<?> actionParser2;

    public LEDragNDropParser(AVEDocument document) {
        super(document);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (actionParser2 != null) {
            actionParser2.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // Cursor and actionZone bodies are added at their closing tag, after any objectReference
        // child has set the category.
        if (localName.contentEquals("cursor")) {
        	element.addBody(currentAction);
        } else if (localName.contentEquals("actionZone")) {
            element.addBody(currentAction);
        } else if (localName.contentEquals("actions") && actionParser2 != null) {
            actionParser2.endElement(uri, localName, name);
            // An inner actions end is forwarded but leaves the handler active until isComplete
            // reports that the outer block has closed.
            if(actionParser2.isComplete()){
            	element.addAction(currentActionInfo, actionParser2.getActions());
            	actionParser2 = null;
            	currentActionInfo = null;
            }
        } else if(actionParser2 != null){
        	actionParser2.endElement(uri, localName, name);
        }
    }

    @Override
    public PhysicsWorldDescription createDescription() {
        if (element == null) {
            element = new PhysicsWorldDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

    @Override
    public boolean shouldSkip() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Checked first so that elements inside an actions block are not read as world elements.
        if (actionParser2 != null) {
            actionParser2.startElement(uri, localName, name, attributes);
        } else if (localName.contentEquals("simpleMaze2")) {
            element.setDebugActivated(true);
            element.setBordered(true);
            element.setRestitution(0.0f);
            element.setCollisionsEnabled(false);
            element.setIdWorld(attributes.getValue("id"));
            element.setBackgroundColorName(attributes.getValue("backgroundColor"));
            String startBounceSize = attributes.getValue("startBounceSize");
            // Parsed only when present; a non-numeric value makes Float.parseFloat throw
            // NumberFormatException.
            if (startBounceSize != null) {
                element.setStartBounceSize(Float.parseFloat(startBounceSize));
            }
        } else if (localName.contentEquals("cursor")) {
        	currentAction = new PhysicsBody();
        	currentAction.setName("cursor");
        	currentAction.setDynamic(true);
        	currentAction.setLocked(true);
        	currentAction.setActive(true);
        	currentAction.setSleeping(false);
        	currentAction.setFixed(false);
        	// The cursor's enabled flag comes from the isBullet attribute and is false when it is
        	// missing.
        	currentAction.setEnabled(Constants.parseBooleanValue(attributes.getValue("isBullet"),false));
        	currentAction.setGravityEnabled(false);
        	currentAction.setFriction(1);
        	
        	// Both kinds of body get a zero-sized shape with alignment value 2; only the zone's
        	// shape is visible.
        	cursorShape = new ElementStyle();
        	cursorShape.setAlignmentValue(2);
        	cursorShape.setWidth(0);
        	cursorShape.setHeight(0);
        	cursorShape.setDepth(0);
        	cursorShape.setVisible(false);
        	cursorShape.setClipped(false);
        	
        	currentAction.addContact(cursorShape);
        } else if (localName.contentEquals("actionZone")) {
        	currentAction = new PhysicsBody();
        	currentAction.setName("zone");
        	currentAction.setDynamic(true);
        	currentAction.setLocked(true);
        	currentAction.setActive(false);
        	currentAction.setSleeping(false);
        	currentAction.setFixed(true);
        	currentAction.setEnabled(false);
        	
        	cursorShape = new ElementStyle();
        	cursorShape.setAlignmentValue(2);
        	cursorShape.setWidth(0);
        	cursorShape.setHeight(0);
        	cursorShape.setDepth(0);
        	cursorShape.setVisible(true);
        	cursorShape.setClipped(false);
        	
        	currentAction.addContact(cursorShape);
        	
            currentActionInfo = new ItemInfo();
            // The name was set to zone just above, so every zone gets the same id, Action n°zone.
            currentActionInfo.setId("Action n°"+currentAction.getName());
            // A mode equal to 0 gives the contact path; any other value, such as 1, gives
            // TouchUpInside.
            if(Constants.parseFloatValue(attributes.getValue("mode"))==0){
            	currentActionInfo.setPath("contact");
            } else {
            	currentActionInfo.setPath("TouchUpInside");
            }
            currentActionInfo.setLabel("cursor");
            currentActionInfo.setType("zone");
            element.addCollision(currentActionInfo);
        } else if (localName.contentEquals("objectReference") && currentAction.getCategory()==null) {
        	currentAction.setCategory(attributes.getValue("id"));
        } else if (localName.contentEquals("actions") && actionParser2 == null) {
            actionParser2 = new ActionDescriptionHandler<PhysicsWorldDescription>(document, this);
        	actionParser2.startElement(uri, localName, name, attributes);
        }
    }
}
