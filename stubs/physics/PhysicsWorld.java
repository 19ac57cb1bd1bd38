/*
 * Stand-in (see stubs/dynamics/World.java): the plain view onto the physics world (JBox2D's
 * OBBViewportTransform).
 */
package physics;

import org.jbox2d.common.OBBViewportTransform;

public class PhysicsWorld extends OBBViewportTransform implements PhysicsScene {
}
