/*
 * Stand-in (see stubs/dynamics/World.java): a position and rotation, JBox2D's Transform; callers read
 * the position as p or as position.
 */
package physics;

import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

public class Transform2D extends Transform {
    public final Vec2 position = p;

    public Transform2D(Transform transform) {
        super(transform);
    }
}
