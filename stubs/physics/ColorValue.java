/*
 * Stand-in (see stubs/dynamics/World.java): a debug-draw colour. JBox2D's colours have no alpha, so
 * they are opaque.
 */
package physics;

import org.jbox2d.common.Color3f;

public class ColorValue {
    public final float r, g, b, a;

    public ColorValue(Color3f color) {
        r = color.x;
        g = color.y;
        b = color.z;
        a = 1f;
    }
}
