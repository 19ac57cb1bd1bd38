/*
 * Stand-in (see stubs/dynamics/World.java): the view onto the physics world that a renderer draws
 * through, JBox2D's viewport transform.
 */
package physics;

import org.jbox2d.common.IViewportTransform;

public interface PhysicsScene extends IViewportTransform {
}
