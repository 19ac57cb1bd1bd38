/*
 * Stand-in (see stubs/dynamics/World.java): what the physics world tells about contacts. As in the
 * engine it hands on to, the manifold comes before solving and the impulse after.
 */
package callbacks;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.collision.Manifold;

import contacts.ContactInfo;

public interface ContactListener {
    void beginContact(ContactInfo info);

    void endContact(ContactInfo info);

    void preSolve(ContactInfo info, Manifold oldManifold);

    void postSolve(ContactInfo info, ContactImpulse impulse);
}
