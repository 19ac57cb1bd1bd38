/*
 * Stand-in: the 2D physics engine that app/parallax was written against is not served under these names
 * (packages dynamics, contacts, callbacks, render, physics). This world hands every call on to JBox2D
 * (org.jbox2d:jbox2d-library, served), wrapping its bodies and fixtures in the callers' types.
 */
package dynamics;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.contacts.Contact;

import callbacks.ContactListener;
import contacts.ContactInfo;
import render.ShapeRenderer;

public class World {
    private final org.jbox2d.dynamics.World world;

    public World(Vec2 gravity) {
        world = new org.jbox2d.dynamics.World(gravity);
    }

    public void setAllowSleep(boolean allow) {
        world.setAllowSleep(allow);
    }

    public void setWarmStarting(boolean warmStarting) {
        world.setWarmStarting(warmStarting);
    }

    /** Contacts reach the listener with the fixtures wrapped as the callers know them. */
    public void setContactListener(final ContactListener listener) {
        world.setContactListener(listener == null ? null : new org.jbox2d.callbacks.ContactListener() {
            public void beginContact(Contact contact) {
                listener.beginContact(new ContactInfo(contact));
            }

            public void endContact(Contact contact) {
                listener.endContact(new ContactInfo(contact));
            }

            public void preSolve(Contact contact, Manifold oldManifold) {
                listener.preSolve(new ContactInfo(contact), oldManifold);
            }

            public void postSolve(Contact contact, ContactImpulse impulse) {
                listener.postSolve(new ContactInfo(contact), impulse);
            }
        });
    }

    public void setDebugDraw(ShapeRenderer renderer) {
        world.setDebugDraw(renderer);
    }

    public void drawDebugData() {
        world.drawDebugData();
    }

    /** Null while the world is locked in a step, as in the engine. */
    public BodyMaterial createBody(BodyDef def) {
        Body body = world.createBody(def);
        return body == null ? null : new BodyMaterial(body);
    }

    public void destroyBody(BodyMaterial body) {
        world.destroyBody(body.body);
    }

    public BodyMaterial getBodyList() {
        return BodyMaterial.of(world.getBodyList());
    }

    public void step(float timeStep, int velocityIterations, int positionIterations) {
        world.step(timeStep, velocityIterations, positionIterations);
    }

    public Vec2 getGravity() {
        return world.getGravity();
    }

    public void setGravity(Vec2 gravity) {
        world.setGravity(gravity);
    }

    /** Clears the forces left on the bodies. */
    public void clear() {
        world.clearForces();
    }
}
