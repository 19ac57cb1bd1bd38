/*
 * Turns a maze physics XML block into a PhysicsWorldDescription holding a cursor body, numbered
 * wall and zone bodies, their shapes, and collision and touch actions. startElement opens a
 * PhysicsBody for each cursor, wall or zone tag and keeps its density, elasticity and friction in
 * fields that later shape tags copy into an ElementStyle's width, height and depth. endElement
 * registers the body, and for walls and zones it first appends a closing style. Collision tags
 * create a pending ItemInfo. A following contactActions or actions tag starts an
 * ActionDescriptionHandler, which receives every event until it reports completion; its actions
 * are then bound to that ItemInfo.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.PhysicsWorldDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import app.layout3.LayoutElementParser;
import app.physics.ElementStyle;
import app.physics.ItemInfo;
import app.physics.PhysicsBody;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMazePhysicsParser extends LayoutElementParser<PhysicsWorldDescription>
{
	/**
	 * The body opened by the latest cursor, wall or zone tag. Shape, objectReference and collision
	 * tags all act on it, so they expect a body tag to come first.
	 */
	private PhysicsBody _currentBody;
	private ElementStyle _currentShape;
	private ItemInfo _currentAction;
	/**
	 * True until the first zoneShape of a zone records zoneShapeType. Each zone end resets it, so
	 * every zone records its own first shape type.
	 */
	private boolean firstZone = true;
	/**
	 * Non-null while a nested action block is parsed. Meanwhile startElement forwards every tag to
	 * it and interprets none itself.
	 */
	private ActionDescriptionHandler<?> actionParser3;
	private PhysicsWorldDescription.BodyShape zoneShapeType;
	/**
	 * Gives walls and zones the sequential names "0", "1", "2"… while the cursor is named "cursor"
	 * and takes no number. For example, wall, zone, wall become "0", "1", "2".
	 */
	private int bodyCounter = 0;
	/**
	 * Set by cursor and wall start tags and reset to 0 at every body end. A zone never sets them,
	 * so zone shapes receive zeros.
	 */
	private float density, elasticity, friction;

	public LEMazePhysicsParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// Text goes to the nested handler only while an action block is open; otherwise it is not
		// used here.
		if (this.actionParser3 != null)
		{
			this.actionParser3.characters(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		// The cursor end only registers the body. Wall and zone ends first add an extra clipped
		// style whose text is the body's category.
		if ("cursor".contentEquals(localName))
		{
			this.element.addBody(this._currentBody);
			this.density = 0f;
			this.elasticity = 0f;
			this.friction = 0f;
		}
		else if ("wall".contentEquals(localName))
		{
			this._currentShape = new ElementStyle();
			// Walls use a fixed alignment value, whereas the zone closing style below reuses the
			// type of the zone's first zoneShape.
			this._currentShape.setAlignmentValue(2);
			this._currentShape.setText(this._currentBody.getCategory());
			this._currentShape.setClipped(true);
			this._currentBody.addContact(this._currentShape);
			this.element.addBody(this._currentBody);
			this.density = 0f;
			this.elasticity = 0f;
			this.friction = 0f;
		}
		else if ("zone".contentEquals(localName))
		{
			this._currentShape = new ElementStyle();
			this._currentShape.setAlignment(this.zoneShapeType);
			this._currentShape.setVisible(true);
			this._currentShape.setText(this._currentBody.getCategory());
			this._currentShape.setClipped(true);
			this._currentBody.addContact(this._currentShape);
			this.element.addBody(this._currentBody);
			this.density = 0f;
			this.elasticity = 0f;
			this.friction = 0f;
			// Re-arms first-shape capture for the next zone.
			this.firstZone = true;
		}
		else if ("contactActions".contentEquals(localName) && this.actionParser3 != null)
		{
			this.actionParser3.endElement(uri, localName, qName);
			if (this.actionParser3.isComplete())
			{
				this.element.addAction(this._currentAction, this.actionParser3.getActions());
				this.actionParser3 = null;
				this._currentAction = null;
			}
		}
		else if ("actions".contentEquals(localName) && this.actionParser3 != null)
		{
			this.actionParser3.endElement(uri, localName, qName);
			if (this.actionParser3.isComplete())
			{
				this.element.addAction(this._currentAction, this.actionParser3.getActions());
				this.actionParser3 = null;
				this._currentAction = null;
			}
		}
		else
		{
			// Other end tags matter only to an active handler; body-level ones were handled above.
			if (this.actionParser3 != null)
			{
				this.actionParser3.endElement(uri, localName, qName);
			}
		}
	}

	@Override
	public PhysicsWorldDescription createDescription()
	{
		if (this.element == null)
		{
			this.element = new PhysicsWorldDescription();
			this.element.setUniqueId(this.document.generateUniqueId());
		}
		return this.element;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// While a handler is active, tags inside the action block that share names with body or
		// shape tags are not treated as bodies.
		if (this.actionParser3 != null)
		{
			this.actionParser3.startElement(uri, localName, qName, attributes);
		}
		else
		{

			if ("mazePhysics".contentEquals(localName))
			{
				this.element.setEnabled(true);
				// Debug is on when the attribute says so or when the engine-wide debug mode is
				// set.
				this.element.setDebugActivated(Constants.parseBooleanValue(attributes.getValue("debug"), false) || EngineConfig.debugMode);
				// Gravity is always 0 here, whatever the attributes say.
				this.element.setGravity(0f);
				this.element.setAccelerometer(Constants.parseBooleanValue(attributes.getValue("accelerometer"), false));
				this.element.setIdWorld(attributes.getValue("id"));
			}

			else if ("cursor".contentEquals(localName))
			{
				// Attributes map to setters as follows: isDragable to setActive (default true),
				// isDropable to setSleeping, isBullet to setEnabled, fixedRotation to
				// setGravityEnabled (all default false). Restitution 0.4 and gravity scale 1 are
				// fixed.
				this._currentBody = new PhysicsBody();
				this._currentBody.setName("cursor");
				this._currentBody.setDynamic(true);
				this._currentBody.setLocked(true);
				this._currentBody.setActive(
						Constants.parseBooleanValue(attributes.getValue("isDragable"), true));
				this.density = Constants.parseFloatValue(attributes.getValue("density"), 0f);
				this.elasticity = Constants.parseFloatValue(attributes.getValue("elasticity"), 0f);
				this.friction = Constants.parseFloatValue(attributes.getValue("friction"), 0f);
				this._currentBody.setSleeping(
						Constants.parseBooleanValue(attributes.getValue("isDropable"), false));
				this._currentBody.setFixed(false);
				this._currentBody.setRestitution(0.4f);
				this._currentBody.setEnabled(
						Constants.parseBooleanValue(attributes.getValue("isBullet"), false));
				this._currentBody.setGravityEnabled(
						Constants.parseBooleanValue(attributes.getValue("fixedRotation"), false));
				this._currentBody.setGravityScale(1.0f);
			}

			else if ("wall".contentEquals(localName))
			{
				// Walls read their material values but are marked fixed, with active, sleeping and
				// enabled all false.
				this._currentBody = new PhysicsBody();
				this._currentBody.setName(this.bodyCounter + "");
				this.bodyCounter++;
				this.density = Constants.parseFloatValue(attributes.getValue("density"), 0f);
				this.elasticity = Constants.parseFloatValue(attributes.getValue("elasticity"), 0f);
				this.friction = Constants.parseFloatValue(attributes.getValue("friction"), 0f);
				this._currentBody.setDynamic(true);
				this._currentBody.setLocked(true);
				this._currentBody.setActive(false);
				this._currentBody.setSleeping(false);
				this._currentBody.setFixed(true);
				this._currentBody.setEnabled(false);
			}
			else if ("zone".contentEquals(localName))
			{
				// Zones get the same flags as walls but read no density, elasticity or friction.
				this._currentBody = new PhysicsBody();
				this._currentBody.setName(this.bodyCounter + "");
				this.bodyCounter++;
				this._currentBody.setDynamic(true);
				this._currentBody.setLocked(true);
				this._currentBody.setActive(false);
				this._currentBody.setSleeping(false);
				this._currentBody.setFixed(true);
				this._currentBody.setEnabled(false);
			}
			else if ("objectReference".contentEquals(localName) && this._currentBody.getCategory() == null)
			{
				this._currentBody.setCategory(attributes.getValue("id"));
			}
			else if ("shapeDef".contentEquals(localName))
			{
				// Only two typeId values are recognised, and any other shapeDef is ignored. Both
				// kinds of style are added to the body at once, unclipped; a zone definition is
				// always visible, while a simple one follows isSensor.
				String type = attributes.getValue("typeId");
				if (type.equals("local.shapeSimpleDef"))
				{
					this._currentShape = new ElementStyle();
					this._currentShape.setAlignment(
							PhysicsWorldDescription.BodyShape.fromValue(Constants.parseIntValue(attributes.getValue("typeShape"))));
					this._currentShape.setWidth(this.density);
					this._currentShape.setHeight(this.elasticity);
					this._currentShape.setDepth(this.friction);
					this._currentShape.setVisible(
							Constants.parseBooleanValue(attributes.getValue("isSensor"), false));
					this._currentShape.setClipped(false);
					this._currentBody.addContact(this._currentShape);

				}
				else if (type.equals("local.zoneSimpleDef"))
				{
					this._currentShape = new ElementStyle();
					this._currentShape.setAlignment(
							PhysicsWorldDescription.BodyShape.fromValue(Constants.parseIntValue(attributes.getValue("typeShape"))));
					this._currentShape.setWidth(this.density);
					this._currentShape.setHeight(this.elasticity);
					this._currentShape.setDepth(this.friction);
					this._currentShape.setVisible(true);
					this._currentShape.setClipped(false);
					this._currentBody.addContact(this._currentShape);
				}
			}
			else if ("shape".contentEquals(localName))
			{
				// Unlike shapeDef, this style is not added yet. It is added only when a later
				// objectReference gives it a text. typeShape defaults to 2.
				this._currentShape = new ElementStyle();
				this._currentShape.setAlignment(
						PhysicsWorldDescription.BodyShape.fromValue(Constants.parseIntValue(attributes.getValue("typeShape"), 2)));
				this._currentShape.setWidth(this.density);
				this._currentShape.setHeight(this.elasticity);
				this._currentShape.setDepth(this.friction);
				this._currentShape.setVisible(Constants.parseBooleanValue(attributes.getValue("isSensor"), false));
				this._currentShape.setClipped(true);
			}
			else if ("zoneShape".contentEquals(localName))
			{
				this._currentShape = new ElementStyle();
				this._currentShape.setAlignment(
						PhysicsWorldDescription.BodyShape.fromValue(Constants.parseIntValue(attributes.getValue("typeShape"), 2)));

				// Only the first zoneShape in a zone fixes the type used for that zone's closing
				// style at its end tag.
				if (this.firstZone)
				{
					this.firstZone = false;
					this.zoneShapeType = this._currentShape.getAlignment();
				}
				// zoneShape defaults isSensor to true, whereas shape defaults it to false.
				this._currentShape.setVisible(Constants.parseBooleanValue(attributes.getValue("isSensor"), true));
				this._currentShape.setClipped(true);
			}
			else if ("objectReference".contentEquals(localName) && this._currentShape.getText() == null)
			{
				this._currentShape.setText(attributes.getValue("id"));
				this._currentBody.addContact(this._currentShape);
			}
			else if ("collisionActionList".contentEquals(localName)
					|| "collisionContactAction".contentEquals(localName))
			{
				this._currentAction = new ItemInfo();
				this._currentAction.setId("Action n°" + this._currentBody.getName());
				this._currentAction.setPath("contact");
				this._currentAction.setLabel("cursor");
				this._currentAction.setType(this._currentBody.getName());
				this.element.addCollision(this._currentAction);
			}
			else if ("collisionEndAction".contentEquals(localName))
			{
				this._currentAction = new ItemInfo();
				this._currentAction.setId("Action n°" + this._currentBody.getName());
				this._currentAction.setPath("contactEnd");
				this._currentAction.setLabel("cursor");
				this._currentAction.setType(this._currentBody.getName());
				this.element.addCollision(this._currentAction);

			}
			else if ("touchUpInsideAction".contentEquals(localName))
			{
				this._currentAction = new ItemInfo();
				this._currentAction.setId("Action n°" + this._currentBody.getName());
				this._currentAction.setPath("TouchUpInside");
				this._currentAction.setLabel("cursor");
				this._currentAction.setType(this._currentBody.getName());
				this.element.addCollision(this._currentAction);
			}
			else if ("contactActions".contentEquals(localName))
			{
				if (this.actionParser3 == null)
				{
					// The handler is handed the opening tag itself, so it tracks nesting from the
					// block's root.
					this.actionParser3 = new ActionDescriptionHandler<PhysicsWorldDescription>(this.document, this);
					this.actionParser3.startElement(uri, localName, qName, attributes);
				}
			}
			else if ("actions".contentEquals(localName) && this.actionParser3 == null)
			{
				this.actionParser3 = new ActionDescriptionHandler<PhysicsWorldDescription>(this.document, this);
				this.actionParser3.startElement(uri, localName, qName, attributes);
			}
		}
	}

	@Override
	public boolean shouldSkip()
	{
		return false;
	}
}
