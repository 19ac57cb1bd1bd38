/*
 * Base class for solver joints. It holds the two bodies, a type fixed at construction, a link to
 * the next joint, and the solver from which subclasses draw temporaries and call flag methods.
 */
package joints;

import stack.ExecutionState;

import math.Vec2;

import world.BodyMaterial;
import world.LayoutModel;

public abstract class Joint {
    private JointType type;
    public Joint next;
    protected BodyMaterial bodyA;
    protected BodyMaterial bodyB;
    public boolean collideConnected;
    protected ExecutionState solver;

    protected Joint(JointType type) {
        this.type = type;
    }

    public final BodyMaterial getBodyA() {
        return bodyA;
    }

    public final BodyMaterial getBodyB() {
        return bodyB;
    }

    public abstract void setAnchorA(Vec2 anchor);

    public abstract void setAnchorB(Vec2 anchor);


    public Joint getNext() {
        return next;
    }

    public JointType getType() {
        return type;
    }

    /**
     * Called before the solve methods in each step; subclasses such as GearJoint cache per-step
     * state here that the solve methods read.
     */
    public abstract void initVelocityConstraints(final LayoutModel data);

    public abstract void solveVelocityConstraints(final LayoutModel data);

    // This returns true if the position errors are within tolerance.
    public abstract boolean solvePositionConstraints(final LayoutModel data);
}
