/*
 * Stand-in (see stubs/dynamics/World.java): a debug-draw colour. JBox2D's colours have no alpha, so
 * they are opaque; the callers read only the alpha.
 */
package physics;

import org.jbox2d.common.Color3f;

public class ColorValue {
    public final float a;

    public ColorValue(Color3f color) {
        a = 1f;
    }
}
