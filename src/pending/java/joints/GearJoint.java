/*
 * Solves a two-body constraint that holds the distance of body A's anchor point from anchorA, plus
 * ratio times body B's distance from anchorB, at a constant. initVelocityConstraints must run
 * first in each step. It caches body indices, masses, lever arms, unit axes and the effective
 * mass, which solveVelocityConstraints and solvePositionConstraints reuse. Velocity solving
 * accumulates an impulse that warm-starts the next step. Position solving recomputes the axes from
 * current positions and reports whether the error is within tolerance.
 */
package joints;

import math.MathUtils;
import math.PictureCache;
import math.Vec2;

import world.LayoutModel;
import world.PushTarget;

import motion.CategoryImageManager;
import motion.LayoutElementItem;

public class GearJoint extends Joint {

    /**
     * Scales body B's length and its share of each impulse; it enters the effective mass squared.
     */
    private float ratio;
    /**
     * Target value of lengthA + ratio * lengthB that solvePositionConstraints drives the error
     * toward.
     */
    private float constant;

    private float mass;
    /**
     * Accumulated impulse along the axes, kept across steps for warm starting and zeroed when warm
     * starting is off.
     */
    private float impulse;
    private int indexA;
    private int indexB;

    private Vec2 jacobianA = new Vec2();
    private Vec2 jacobianB = new Vec2();

    private Vec2 rA = new Vec2();
    private Vec2 rB = new Vec2();
    private Vec2 localCenterA = new Vec2();
    private Vec2 localCenterB = new Vec2();

    private float invMassA;

    private float invMassB;

    private float invIA;

    private float invIB;
    private Vec2 localAnchorA = new Vec2();
    private Vec2 localAnchorB = new Vec2();

    private Vec2 anchorA = new Vec2();
    private Vec2 anchorB = new Vec2();

    public GearJoint() {
        super(JointType.GEAR);
    }

    @Override
    public void initVelocityConstraints(final LayoutModel data) {
        // These indices select this joint's bodies in data.positions and data.velocities, and both
        // solve methods reuse them.
        indexA = bodyA.index;
        indexB = bodyB.index;

        localCenterA.set(bodyA.sweep.localCenter);
        localCenterB.set(bodyB.sweep.localCenter);
        invMassA = bodyA.invMass;
        invMassB = bodyB.invMass;
        invIA = bodyA.invI;
        invIB = bodyB.invI;
        LayoutElementItem[] positions = data.positions;
        CategoryImageManager[] velocities = data.velocities;

        Vec2 cA = positions[indexA].center;
        float aA = positions[indexA].angle;
        Vec2 vA = velocities[indexA].velocity;
        // vA and vB are shared Vec2 references, so the linear velocity changes below apply in
        // place; wA and wB are copies and are stored back at the end.
        float wA = velocities[indexA].angularVelocity;

        Vec2 cB = positions[indexB].center;
        float aB = positions[indexB].angle;
        Vec2 vB = velocities[indexB].velocity;
        float wB = velocities[indexB].angularVelocity;

        PictureCache qA = solver.createRot();
        PictureCache qB = solver.createRot();
        Vec2 temp = solver.createVec();
        qA.setAngle(aA);
        qB.setAngle(aB);

        PictureCache.mulInto(qA, temp.set(localAnchorA).sub(localCenterA), rA);

        PictureCache.mulInto(qB, temp.set(localAnchorB).sub(localCenterB), rB);


        // The axis for A points from anchorA to body A's world anchor point, which is its center
        // plus the rotated lever arm.
        jacobianA.set(cA).add(rA).sub(anchorA);
        jacobianB.set(cB).add(rB).sub(anchorB);


        // Normalize the axes, or zero them when they are too short
        float len1 = jacobianA.length();
        float len2 = jacobianB.length();
        // Axes shorter than this threshold are zeroed rather than divided by a near-zero length,
        // and a zeroed axis removes that body's term from the mass and impulses.
        if (len1 > 0.049999997f)
            jacobianA.mul(1.0f / len1);
        else
            jacobianA.setZero();

        if (len2 > 0.049999997f)
            jacobianB.mul(1.0f / len2);
        else
            jacobianB.setZero();

        float rC = Vec2.dot(rA, jacobianA);
        float Cr = Vec2.dot(rB, jacobianB);
        // Effective mass of the constraint. Example: invMassA 1, invIA 0, ratio 2, invMassB 1 and
        // invIB 0 give 1 + 4 * 1 = 5, which is stored as 0.2.
        float mass = invMassA + invIA * rC * rC + ratio * ratio * (invMassB + invIB * Cr * Cr);

        this.mass = mass;
        // A zero sum is left as 0, so later impulses become zero instead of dividing by zero.
        if (mass > 0f) {
            this.mass = 1.0f / mass;
        }
        PushTarget step = data.step;

        if (step.warmStarting) {
            // Rescales last step's impulse by the time-step ratio and applies it to both bodies
            // before the iterations begin.
            impulse *= step.dtRatio;

            Vec2 mP1 = solver.createVec();
            Vec2 mP2 = solver.createVec();
            mP1.set(jacobianA).mul(-impulse);
            mP2.set(jacobianB).mul(-ratio * impulse);
            vA.x += invMassA * mP1.x;
            vA.y += invMassA * mP1.y;
            wA += invIA * Vec2.dot(rA, mP1);

            vB.x += invMassB * mP2.x;
            vB.y += invMassB * mP2.y;
            wB += invIB * Vec2.dot(rB, mP2);
            solver.removeFlags(2);
        } else {
            impulse = 0.0f;
        }
        velocities[indexA].angularVelocity = wA;
        velocities[indexB].angularVelocity = wB;
        solver.removeFlags(1);
        solver.addFlags(2);
    }


    @Override
    public boolean solvePositionConstraints(final LayoutModel data) {
        PictureCache qA = solver.createRot();
        PictureCache qB = solver.createRot();
        Vec2 rA = solver.createVec();
        Vec2 rB = solver.createVec();
        Vec2 jacA = solver.createVec();
        Vec2 jacB = solver.createVec();
        Vec2 temp = solver.createVec();
        Vec2 impA = solver.createVec();
        Vec2 impB = solver.createVec();

        LayoutElementItem[] positions = data.positions;

        Vec2 cA = positions[indexA].center;
        float angleA = positions[indexA].angle;

        Vec2 cB = positions[indexB].center;
        float angleB = positions[indexB].angle;


        // Get the pulley axes.
        qA.setAngle(angleA);
        qB.setAngle(angleB);
        PictureCache.mulInto(qA, temp.set(localAnchorA).sub(localCenterA), rA);

        PictureCache.mulInto(qB, temp.set(localAnchorB).sub(localCenterB), rB);
        jacA.set(cA).add(rA).sub(anchorA);
        jacB.set(cB).add(rB).sub(anchorB);
        float len1 = jacA.length();
        float len2 = jacB.length();
        if (len1 > 0.049999997f) jacA.mul(1.0f / len1);
        else jacA.setZero();
        if (len2 > 0.049999997f) jacB.mul(1.0f / len2);
        else jacB.setZero();

        float rC = Vec2.dot(rA, jacA);
        float Cr = Vec2.dot(rB, jacB);
        float mass = invMassA + invIA * rC * rC + ratio * ratio * (invMassB + invIB * Cr * Cr);
        float mass1 = mass;
        if (mass1 > 0.0f)
            mass1 = 1.0f / mass1;
        // Position error. Example: constant 10, len1 4, len2 2 and ratio 2 give C = 2 and impulse
        // -2 * mass1, and the joint has not converged because 2 >= 0.005.
        float C = constant - len1 - ratio * len2;
        float C1 = MathUtils.abs(C);
        float impulse = -mass1 * C;
        impA.set(jacA).mul(-impulse);
        impB.set(jacB).mul(-ratio * impulse);

        // Centers change in place through the shared Vec2 references, while the angles are locals
        // and are written back below.
        cA.x += invMassA * impA.x;
        cA.y += invMassA * impA.y;
        angleA += invIA * Vec2.dot(rA, impA);
        cB.x += invMassB * impB.x;
        cB.y += invMassB * impB.y;
        angleB += invIB * Vec2.dot(rB, impB);

        positions[indexA].angle = angleA;
        positions[indexB].angle = angleB;

        solver.addFlags(2);
        solver.removeFlags(7);
        return C1 < 0.005f;
    }


    @Override
    public void solveVelocityConstraints(final LayoutModel data) {

        CategoryImageManager[] velocities = data.velocities;

        Vec2 vA = velocities[indexA].velocity;
        float wA = velocities[indexA].angularVelocity;

        Vec2 vB = velocities[indexB].velocity;
        float wB = velocities[indexB].angularVelocity;


        Vec2 Cdot1 = solver.createVec();
        Vec2 Cdot2 = solver.createVec();

        Vec2 mP1 = solver.createVec();
        Vec2 mP2 = solver.createVec();

        Vec2.crossSV(wA, rA, Cdot1);
        Cdot1.add(vA);

        Vec2.crossSV(wB, rB, Cdot2);
        Cdot2.add(vB);

        // Speed of the constraint along the axes. The new impulse cancels it and is added to the
        // accumulated total used for warm starting.
        float cdot = -Vec2.dotVector(jacobianA, Cdot1) - ratio * Vec2.dotVector(jacobianB, Cdot2);
        float impulse = -mass * cdot;
        this.impulse += impulse;

        mP1.set(jacobianA).mul(-impulse);
        mP2.set(jacobianB).mul(-ratio * impulse);
        vA.x += invMassA * mP1.x;
        vA.y += invMassA * mP1.y;
        wA += invIA * Vec2.dot(rA, mP1);

        vB.x += invMassB * mP2.x;
        vB.y += invMassB * mP2.y;
        wB += invIB * Vec2.dot(rB, mP2);
        velocities[indexA].angularVelocity = wA;
        velocities[indexB].angularVelocity = wB;
        solver.removeFlags(4);
    }


    @Override
    public void setAnchorA(Vec2 anchor) {
        // Passes localAnchorA and the caller's vector to bodyA.getWorldPoint.
        bodyA.getWorldPoint(localAnchorA, anchor);
    }


    @Override
    public void setAnchorB(Vec2 anchor) {
        bodyB.getWorldPoint(localAnchorB, anchor);
    }

    /**
     * Returns the live field, not a copy, so changing it moves the anchor used by the axis
     * computation.
     */
    public Vec2 getAnchorA() {
        return anchorA;
    }

    public Vec2 getAnchorB() {
        return anchorB;
    }

}
