/*
 * Carries the state of one simulated body as a mutable bean: position, grid cell, force, velocity,
 * mass, density, restitution, friction, material, naming data, status flags and a list of contact
 * styles. Accessors store and return values directly, with no checks and nothing derived, so for
 * instance mass is never computed from density. The constructor allocates the point objects and
 * the contact list, and the point setters and getters share those objects with callers by
 * reference rather than copying them.
 */
package app.physics;

import android.graphics.Point;
import android.graphics.PointF;

import dynamics.BodyMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to regroup all properties of a physics body
 */
public class PhysicsBody {
    /**
     * Position coordinates
     */
    private PointF position;
    /**
     * Cell coordinates
     */
    private Point cell;
    /**
     * Force to apply
     */
    private PointF force;
    /**
     * Mass
     */
    private float mass;
    /**
     * Velocity
     */
    private PointF velocity;
    /**
     * Density
     */
    private float density;
    /**
     * Restitution
     */
    private float restitution;
    /**
     * Friction
     */
    private float friction;
    /**
     * Material
     */
    private BodyMaterial material;
    /**
     * Label
     */
    private String label;
    /**
     * Category
     */
    private String category = null;
    /**
     * Name
     */
    private String name;
    /**
     * Count
     */
    private int count;
    /**
     * Order
     */
    private int order;
    /**
     * Anchor
     */
    private Point anchor;
    /**
     * Fixed state
     */
    private boolean fixed;
    /**
     * Locked state
     */
    private boolean locked;
    /**
     * Active state
     */
    private boolean active;
    /**
     * Sleeping state
     */
    private boolean sleeping;
    /**
     * Dynamic state
     */
    private boolean dynamic;
    /**
     * Enabled state
     */
    private boolean enabled;
    /**
     * Gravity state
     */
    private boolean gravityEnabled;
    /**
     * World boundary state
     */
    private boolean boundary;
    /**
     * Gravity scale
     */
    private float gravityScale = 1f;
    /**
     * Contacts
     */
    private List<ElementStyle> contacts;

    /**
     * Starts with zeroed, non-null points and an empty contact list, so getters and addContact
     * work before any setter runs; numbers default to 0 and flags to false, except gravityScale,
     * which starts at 1.
     */
    public PhysicsBody() {
        position = new PointF();
        cell = new Point();
        velocity = new PointF();
        force = new PointF();
		anchor = new Point();
        contacts = new ArrayList<ElementStyle>();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setGravityEnabled(boolean gravityEnabled) {
        this.gravityEnabled = gravityEnabled;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRestitution(float restitution) {
        this.restitution = restitution;
    }

    /**
     * Keeps the caller's PointF itself, so that point and this body change together; passing null
     * replaces the allocated point and getPosition then returns null.
     */
    public void setPosition(PointF position) {
        this.position = position;
    }

    public void setForce(PointF force) {
        this.force = force;
    }

    public void setVelocity(PointF velocity) {
        this.velocity = velocity;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * Replaces the allocated cell with the caller's instance, shared by reference like the other
     * point setters.
     */
    public void setCell(Point cell) {
        this.cell = cell;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Appends without checking for duplicates, so a style added twice appears twice in
     * getContacts.
     */
    public void addContact(ElementStyle style) {
        contacts.add(style);
    }

    public float getMass() {
        return this.mass;
    }

    public BodyMaterial getMaterial() {
        return this.material;
    }

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }

    public int getOrder() {
        return this.order;
    }

    public float getFriction() {
        return this.friction;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Null until setCategory is called.
     */
    public String getCategory() {
        return this.category;
    }

    public float getRestitution() {
        return this.restitution;
    }

    /**
     * Returns the live point, so writing its x or y changes the body's stored position directly.
     */
    public PointF getPosition() {
        return this.position;
    }

    public PointF getForce() {
        return this.force;
    }

    public PointF getVelocity() {
        return this.velocity;
    }

    /**
     * Returns the internal list itself; adding or removing through it changes this body's
     * contacts.
     */
    public List<ElementStyle> getContacts() {
        return this.contacts;
    }

    public Point getCell() {
        return this.cell;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isSleeping() {
        return this.sleeping;
    }

    public boolean isDynamic() {
        return this.dynamic;
    }

    public boolean isGravityEnabled() {
        return this.gravityEnabled;
    }

    public boolean isFixed() {
        return this.fixed;
    }

    public boolean isLocked() {
        return this.locked;
    }

    @Override
	public String toString() {
		// Name and category are concatenated as they are, so unset values print as null, e.g.
		// PhysicsBody[null, null] for a fresh body.
		return "PhysicsBody[" + this.getName() + ", " + this.category + "]";
	}

	public void setMass(float mass) {
		this.mass = mass;
	}

	public void setMaterial(BodyMaterial material) {
		this.material = material;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

    public void setCount(int count) {
		this.count = count;
	}

    public void setBoundary(boolean boundary) {
        this.boundary = boundary;
    }

    /**
     * Stored as given; the default of 1 holds until this is called.
     */
    public void setGravityScale(float gravityScale) {
        this.gravityScale = gravityScale;
    }
}
