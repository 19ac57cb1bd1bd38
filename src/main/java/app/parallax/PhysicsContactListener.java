/*
 * Contact callbacks for the physics world that turn collisions into trigger selections and contact
 * flags. Each fixture's body is expected to carry a PhysicsBody as user data; contacts where
 * either lacks one are ignored. A trigger matches when its label equals one body's name and its
 * type the other's, in either order. Contact start selects triggers with path contact or
 * TouchUpInside; contact end selects contactEnd triggers and deselects TouchUpInside ones. While
 * scrolling is set, the in-contact flag on one active body follows the contact.
 */
package app.parallax;

import android.util.Log;

import app.physics.ItemInfo;
import app.physics.PhysicsBody;

import com.ralvavan.dp.reader.engine.EngineConfig;

import java.util.List;

import callbacks.ContactListener;
import org.jbox2d.callbacks.ContactImpulse;

import org.jbox2d.collision.Manifold;

import dynamics.Fixture;

import contacts.ContactInfo;

public class PhysicsContactListener implements ContactListener {


    /**
     * Shared with the caller; results are written into these items through setSelected rather than
     * returned.
     */
    private final List<ItemInfo> triggers;

    /**
     * Changed only through setActive and read through isActive.
     */
    private boolean active;
    /**
     * Gates the in-contact flags; set through setScrolling.
     */
    private boolean scrolling;

    public PhysicsContactListener(List<ItemInfo> triggers)
    {
        this.triggers = triggers;
        this.active = false;
        this.scrolling = false;
    }

    /* Contact info methods */

    @Override
    public void beginContact(ContactInfo info)
    {

        Fixture first = info.getFirstFixture();
        Fixture second = info.getSecondFixture();

        // The cast assumes any non-null user data is a PhysicsBody.
        PhysicsBody firstBody = (PhysicsBody) first.getBody().getUserData();
        PhysicsBody secondBody = (PhysicsBody) second.getBody().getUserData();

        if (firstBody != null && secondBody != null) {
            if (EngineConfig.DEBUG)
                Log.d("DEBUG", "beginContact with " + firstBody.getName() + "." + first.getUserData() +
                        " and " + secondBody.getName() + "." + second.getUserData());

            // A trigger with label X, type Y and path contact is selected whether X is the first
            // or the second body.
            for (ItemInfo info2 : triggers) {

                if (firstBody.getName().equals(info2.getLabel()) && secondBody.getName().equals(info2.getType()) && (info2.getPath().equals("contact") || info2.getPath().equals("TouchUpInside")))
                    info2.setSelected(true);

                else if (secondBody.getName().equals(info2.getLabel()) && firstBody.getName().equals(info2.getType()) && (info2.getPath().equals("contact") || info2.getPath().equals("TouchUpInside")))
                    info2.setSelected(true);
            }

            // Only one body gets the flag: the first if active, otherwise the second.
            if (firstBody.isActive() && scrolling)
                firstBody.getMaterial().setInContact(true);
            else if (secondBody.isActive() && scrolling)
                secondBody.getMaterial().setInContact(true);
        }
    }

    @Override
    public void endContact(ContactInfo info)
    {
        Fixture first = info.getFirstFixture();
        Fixture second = info.getSecondFixture();

        PhysicsBody firstBody = (PhysicsBody) first.getBody().getUserData();
        PhysicsBody secondBody = (PhysicsBody) second.getBody().getUserData();

        if (firstBody != null && secondBody != null) {
            if (EngineConfig.DEBUG)
                Log.d("DEBUG", "endContact with " + firstBody.getName() + "." + first.getUserData() +
                        " and " + secondBody.getName() + "." + second.getUserData());

            for (ItemInfo info2 : triggers) {

                // A TouchUpInside trigger selected at contact start is deselected below, so it
                // stays selected only while the bodies touch.
                if (firstBody.getName().equals(info2.getLabel()) && secondBody.getName().equals(info2.getType()) && info2.getPath().equals("contactEnd")) {
                    info2.setSelected(true);
                } else if (secondBody.getName().equals(info2.getLabel()) && firstBody.getName().equals(info2.getType()) && info2.getPath().equals("contactEnd")) {
                    info2.setSelected(true);
                } else if (secondBody.getName().equals(info2.getLabel()) && firstBody.getName().equals(info2.getType()) && info2.getPath().equals("TouchUpInside")) {
                    info2.setSelected(false);
                } else if (firstBody.getName().equals(info2.getLabel()) && secondBody.getName().equals(info2.getType()) && info2.getPath().equals("TouchUpInside"))
                    info2.setSelected(false);

            }

            // Uses the same body choice as beginContact so the flag set there is the one cleared.
            if (firstBody.isActive() && scrolling)
                firstBody.getMaterial().setInContact(false);
            else if (secondBody.isActive() && scrolling)
                secondBody.getMaterial().setInContact(false);
        }
    }

    /**
     * Solver hooks are required by the interface and left empty.
     */
    @Override
    public void preSolve(ContactInfo info, Manifold manifold)
    {
    }

    @Override
    public void postSolve(ContactInfo info, ContactImpulse impulse)
    {
    }

    /* Practical methods */

    public boolean isActive()
    {
        return this.active;
    }
    /**
     * endContact clears a flag only while scrolling, so turning scrolling off mid-contact leaves
     * the body's in-contact flag set.
     */
    public void setScrolling(boolean value) {
        this.scrolling = value;
    }

    public void setActive(boolean value)
    {
        this.active = value;
    }
}
