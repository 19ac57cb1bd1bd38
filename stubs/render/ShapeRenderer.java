/*
 * Stand-in (see stubs/dynamics/World.java): draws the physics world's shapes for debugging. JBox2D's
 * debug draw calls arrive here and go on to the subclass in the callers' types.
 */
package render;

import org.jbox2d.callbacks.DebugDraw;
import org.jbox2d.common.Color3f;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

import physics.ColorValue;
import physics.PhysicsScene;
import physics.Transform2D;

public abstract class ShapeRenderer extends DebugDraw {

    public ShapeRenderer(PhysicsScene scene) {
        super(scene);
        setFlags(e_shapeBit);
    }

    public abstract void drawCircle(Vec2 center, float radius, ColorValue color);

    public abstract void drawSegment(Vec2 p1, Vec2 p2, ColorValue color);

    public abstract void drawSolidCircle(Vec2 center, float radius, Vec2 axis, ColorValue color);

    public abstract void drawSolidPolygon(Vec2[] vertices, int vertexCount, ColorValue color);

    public abstract void drawString(float x, float y, String text, ColorValue color);

    public abstract void drawTransform(Transform2D transform);

    @Override
    public void drawPoint(Vec2 point, float radius, Color3f color) {
        drawSolidCircle(point, radius, null, new ColorValue(color));
    }

    @Override
    public void drawCircle(Vec2 center, float radius, Color3f color) {
        drawCircle(center, radius, new ColorValue(color));
    }

    @Override
    public void drawSegment(Vec2 p1, Vec2 p2, Color3f color) {
        drawSegment(p1, p2, new ColorValue(color));
    }

    @Override
    public void drawSolidCircle(Vec2 center, float radius, Vec2 axis, Color3f color) {
        drawSolidCircle(center, radius, axis, new ColorValue(color));
    }

    @Override
    public void drawSolidPolygon(Vec2[] vertices, int vertexCount, Color3f color) {
        drawSolidPolygon(vertices, vertexCount, new ColorValue(color));
    }

    @Override
    public void drawString(float x, float y, String text, Color3f color) {
        drawString(x, y, text, new ColorValue(color));
    }

    @Override
    public void drawTransform(Transform transform) {
        drawTransform(new Transform2D(transform));
    }
}
