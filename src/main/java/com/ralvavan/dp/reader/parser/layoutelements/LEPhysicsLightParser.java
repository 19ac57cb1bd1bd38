/*
 * Builds a physics world description from a physicsLight element: world settings, bodies with
 * their shapes, collision actions with action lists, and collision filter counts. body and shape
 * hold the item being filled; tags that refer to them must come after the body or shape tag that
 * creates them. Inside actions, every event goes to an ActionDescriptionHandler, and at the
 * actions end tag its result is paired with the latest collisionAction. Counts from filter tags
 * add up until the next collideWith end, where they become the body's order.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.engine.EngineConfig;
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

public class LEPhysicsLightParser extends LayoutElementParser<PhysicsWorldDescription>
{

    /**
     * Body being filled; added to the world at its end tag.
     */
    private PhysicsBody body;

    private ElementStyle shape;

    /**
     * Most recent collisionAction; added to the world at once and also paired with the next
     * completed actions block, then cleared.
     */
    private ItemInfo collisionAction;

    private ActionDescriptionHandler<?> actionsParser;


    /**
     * Running sum of collisionNumFilter over filter tags since the last collideWith end.
     */
    private int collisionFilterCount = 0;

    public LEPhysicsLightParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // While an actions block is open, every tag goes to the handler, including tags such as
        // body or shape.
        if (actionsParser != null)
        {
            actionsParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("physicsLight"))
        {

            // Debug is on if the element asks for it or the global EngineConfig.debugMode is set.
            element.setDebugActivated(Constants.parseBooleanValue(attributes.getValue("debug"), false) || EngineConfig.debugMode);
            element.setGravity(Constants.parseFloatValue(attributes.getValue("gravity")));
            element.setAccelerometer(Constants.parseBooleanValue(attributes.getValue("accelerometer"), false));
            element.setIdWorld(attributes.getValue("id"));


        }
        else if (localName.contentEquals("body"))
        {
            body = new PhysicsBody();

            // Each attribute feeds the setter shown; "enable" drives both setDynamic and
            // setLocked, with true passed as the default.
            body.setName(attributes.getValue("name"));
            body.setDynamic(Constants.parseBooleanValue(attributes.getValue("enable"), true));
            body.setLocked(Constants.parseBooleanValue(attributes.getValue("enable"), true));
            body.setActive(Constants.parseBooleanValue(attributes.getValue("isDragable"), false));
            body.setSleeping(Constants.parseBooleanValue(attributes.getValue("isDropable"), false));
            body.setFixed(Constants.parseBooleanValue(attributes.getValue("isStatic"), false));
            body.setEnabled(Constants.parseBooleanValue(attributes.getValue("isBullet"), false));
            body.setGravityEnabled(Constants.parseBooleanValue(attributes.getValue("fixedRotation"), false));
            body.setFriction(Constants.parseFloatValue(attributes.getValue("gravityScale")));
            body.setRestitution(Constants.parseFloatValue(attributes.getValue("damping")));
            body.setCount(Constants.parseIntValue(attributes.getValue("collisionNum")));
        }

        else if (localName.contentEquals("objectReference") && body.getCategory() == null)
        {
            body.setCategory(attributes.getValue("id"));
        }

        else if (localName.contentEquals("shapeDef"))
        {
            String typeId = attributes.getValue("typeId");
            // Only this typeId makes a shape; that shape is not clipped and is added to the body
            // at once, while any other typeId is ignored.
            if ("local.shapeSimpleDef".equals(typeId))
            {
                shape = new ElementStyle();
                shape.setAlignmentValue(Constants.parseIntValue(attributes.getValue("typeShape")));
                shape.setWidth(Constants.parseFloatValue(attributes.getValue("density")));
                shape.setHeight(Constants.parseFloatValue(attributes.getValue("elasticity")));
                shape.setDepth(Constants.parseFloatValue(attributes.getValue("friction")));
                shape.setVisible(Constants.parseBooleanValue(attributes.getValue("isSensor"), false));
                shape.setClipped(false);
                body.addContact(shape);
            }

        }
        else if (localName.contentEquals("shape"))
        {
            // A shape element is clipped and is not added to the body until an objectReference
            // gives it its text.
            shape = new ElementStyle();
            shape.setAlignmentValue(Constants.parseIntValue(attributes.getValue("typeShape")));
            shape.setWidth(Constants.parseFloatValue(attributes.getValue("density")));
            shape.setHeight(Constants.parseFloatValue(attributes.getValue("elasticity")));
            shape.setDepth(Constants.parseFloatValue(attributes.getValue("friction")));
            shape.setVisible(Constants.parseBooleanValue(attributes.getValue("isSensor"), false));
            shape.setClipped(true);


        }
        else if (localName.contentEquals("objectReference") && shape.getText() == null)
        {
            shape.setText(attributes.getValue("id"));
            body.addContact(shape);
        }
        else if (localName.contentEquals("collisionAction"))
        {
            // Each attribute goes to the setter shown, and the action is added to the world right
            // away, before any actions block follows.
            collisionAction = new ItemInfo();
            collisionAction.setId(attributes.getValue("collisionActionName"));
            collisionAction.setPath(attributes.getValue("typeCollision"));
            collisionAction.setLabel(attributes.getValue("bodyA"));
            collisionAction.setType(attributes.getValue("bodyB"));
            element.addCollision(collisionAction);
        }
        else if (localName.contentEquals("actions"))
        {
            if (actionsParser == null)
            {
                actionsParser = new ActionDescriptionHandler<PhysicsWorldDescription>(document, this);
                actionsParser.startElement(uri, localName, qName, attributes);
            }
        }
        else if (localName.contains("filter"))
        {
            collisionFilterCount = collisionFilterCount + Constants.parseIntValue(attributes.getValue("collisionNumFilter"));

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {

        // The base class sees the end event before the local handling.
        super.endElement(uri, localName, qName);
        if (localName.contentEquals("body"))
        {

            element.addBody(body);
        }
        else if (localName.contentEquals("collideWith"))
        {
            // Order is at least 1: with no filter counted it becomes 1, with filters summing to 5
            // it becomes 5; the sum is then reset for the next collideWith.
            if (collisionFilterCount == 0)
                collisionFilterCount = 1;
            body.setOrder(collisionFilterCount);
            collisionFilterCount = 0;
        }
        else if (localName.contentEquals("actions"))
        {
            if (actionsParser != null)
            {
                actionsParser.endElement(uri, localName, qName);
                if (actionsParser.isComplete())
                {
                    // Pairs the actions with the latest collisionAction, which is null if none was
                    // started since the last pairing.
                    element.addAction(collisionAction, actionsParser.getActions());
                    actionsParser = null;
                    collisionAction = null;
                }
            }
        }
        else
        {

            if (actionsParser != null)
            {
                actionsParser.endElement(uri, localName, qName);
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        if (actionsParser != null)
        {
            actionsParser.characters(ch, start, length);
        }
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }

    @Override
    public PhysicsWorldDescription createDescription()
    {
        if (element == null)
        {
            element = new PhysicsWorldDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

}
