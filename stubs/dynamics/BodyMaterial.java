/*
 * Stand-in (see dynamics/World.java): a rigid body of the physics world, handing on to a JBox2D Body.
 * The JBox2D body's user data holds this wrapper; the callers' user data is kept here.
 */
package dynamics;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.FixtureDef;

import physics.Transform2D;

public class BodyMaterial {
    final Body body;
    private Object userData;
    private boolean inContact;

    BodyMaterial(Body body) {
        this.body = body;
        this.userData = body.getUserData();
        body.setUserData(this);
    }

    static BodyMaterial of(Body body) {
        return body == null ? null : (BodyMaterial) body.getUserData();
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public BodyMaterial getNext() {
        return of(body.getNext());
    }

    public Fixture createFixture(FixtureDef def) {
        org.jbox2d.dynamics.Fixture fixture = body.createFixture(def);
        return fixture == null ? null : new Fixture(fixture);
    }

    public Fixture getFixtureList() {
        return Fixture.of(body.getFixtureList());
    }

    public Vec2 getPosition() {
        return body.getPosition();
    }

    public float getAngle() {
        return body.getAngle();
    }

    /** A copy of the body's transform: change it, then hand its position to setTransform. */
    public Transform2D getTransform() {
        return new Transform2D(body.getTransform());
    }

    public void setTransform(Vec2 position, float angle) {
        body.setTransform(position, angle);
    }

    public Vec2 getLinearVelocity() {
        return body.getLinearVelocity();
    }

    public void setLinearVelocity(Vec2 velocity) {
        body.setLinearVelocity(velocity);
    }

    public void setAngularVelocity(float omega) {
        body.setAngularVelocity(omega);
    }

    public void setLinearDamping(float damping) {
        body.setLinearDamping(damping);
    }

    public void setAngularDamping(float damping) {
        body.setAngularDamping(damping);
    }

    public void setAwake(boolean awake) {
        body.setAwake(awake);
    }

    public void setFixedRotation(boolean fixed) {
        body.setFixedRotation(fixed);
    }

    public void setBullet(boolean bullet) {
        body.setBullet(bullet);
    }

    /** A body without gravity keeps only the velocity given to it. */
    public void setGravityEnabled(boolean enabled) {
        body.setGravityScale(enabled ? 1f : 0f);
    }

    /** Sets the friction of every fixture of the body. */
    public void setFriction(float friction) {
        for (org.jbox2d.dynamics.Fixture f = body.getFixtureList(); f != null; f = f.getNext())
            f.setFriction(friction);
    }

    /** Marks the body as touching another one while it is dragged. */
    public void setInContact(boolean inContact) {
        this.inContact = inContact;
    }
}
