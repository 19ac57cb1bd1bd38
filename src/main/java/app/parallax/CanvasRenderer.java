/*
 * Draws physics debug shapes, text and body transforms onto an Android Canvas. Every world
 * coordinate goes through scaleX or scaleY, which multiply by 50 and the current scale, flip y and
 * subtract the pan offset set by translate. setCanvas must be called before any draw method, since
 * each one draws straight onto that field. The single shared Paint is recolored on every call.
 */
package app.parallax;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import render.ShapeRenderer;
import physics.ColorValue;
import physics.PhysicsScene;
import physics.Transform2D;
import org.jbox2d.common.Vec2;

public class CanvasRenderer extends ShapeRenderer {
    private Canvas canvas;
    private Paint paint = new TextPaint();
    private float scale = 1;
    private Vec2 offset = new Vec2();

    public CanvasRenderer(PhysicsScene context) {
        super(context);
    }

    @Override
    public void drawCircle(Vec2 center, float radius, ColorValue color) {

        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.STROKE);
        // The radius is only multiplied by 50 times scale; the offset applies to positions alone.
        canvas.drawCircle(scaleX(center.x), scaleY(center.y), radius * 50 * scale, paint);
    }

    @Override
    public void drawSegment(Vec2 p1, Vec2 p2, ColorValue color) {

        paint.setColor(toColor(color));
        canvas.drawLine(scaleX(p1.x), scaleY(p1.y), scaleX(p2.x), scaleY(p2.y), paint);
    }

    @Override
    public void drawSolidCircle(Vec2 center, float radius, Vec2 axis, ColorValue color) {

        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(scaleX(center.x), scaleY(center.y), radius * 50 * scale, paint);
    }

    @Override
    public void drawSolidPolygon(Vec2[] vertices, int vertexCount, ColorValue color) {

        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);
        // The rectangle path uses vertices 0 and 2 as opposite corners, which isRectangle
        // guarantees by requiring 0 and 3 to share x, 1 and 2 to share x, 0 and 1 to share y, and
        // 2 and 3 to share y.
        if (isRectangle(vertices, vertexCount)) {

            float left = vertices[0].x;
            float bottom = vertices[2].y;
            float top = vertices[0].y;
            float right = vertices[2].x;
            canvas.drawRect(scaleX(left), scaleY(bottom), scaleX(right), scaleY(top), paint);
        } else {

            // Other polygons are traced as a closed path over the first vertexCount points.
            Path path = new Path();
            path.moveTo(scaleX(vertices[0].x), scaleY(vertices[0].y));
            for (int i = 1; i < vertexCount; i++) {
                path.lineTo(scaleX(vertices[i].x), scaleY(vertices[i].y));
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void drawString(float x, float y, String text, ColorValue color) {

        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, scaleX(x), scaleY(y), paint);
    }

    @Override
    public void drawTransform(Transform2D transform) {
        Matrix matrix = new Matrix();
        // The translation uses the same factor 50, y flip and offset as the other draw calls.
        matrix.setRotate(-(float) Math.toDegrees(transform.q.getAngle()));
        matrix.postTranslate(scaleX(transform.p.x), scaleY(transform.p.y));
        // Saving and restoring keeps the rotation and translation from leaking into later draw
        // calls on the same canvas; the angle is negated because scaleY flips the y axis.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawLine(0, 0, 50 * scale, 0, paint);
        canvas.drawLine(0, 0, 0, -50 * scale, paint);
        canvas.restore();
    }

    private boolean isRectangle(Vec2[] vertices, int vertexCount) {
        return vertexCount == 4 &&
                vertices[0].x == vertices[3].x && vertices[1].x == vertices[2].x &&
                vertices[0].y == vertices[1].y && vertices[2].y == vertices[3].y;
    }

    /**
     * Alpha is fixed at 0x60, so every debug color is partly transparent; e.g. r 1.0, g 0.5, b 0
     * gives 0x60FF7F00.
     */
    private int toColor(ColorValue color) {
        // Each channel is taken from its own component and masked to 8 bits.
        return 0x60000000 | ((int) (color.r * 255) & 0xFF) << 16 | ((int) (color.g * 255) & 0xFF) << 8 | ((int) (color.b * 255) & 0xFF);
    }

    /**
     * Example: x 2 at scale 1.5 with offset.x 10 maps to 2 * 50 * 1.5 - 10 = 140 pixels.
     */
    private float scaleX(float value) {
        return value * 50 * scale - offset.x;
    }

    /**
     * The sign flip means a larger world y lands higher on screen; y 2 at scale 1 with offset.y 0
     * maps to -100.
     */
    private float scaleY(float value) {
        return -value * 50 * scale - offset.y;
    }

    public void translate(float dx, float dy) {
        offset.set(dx, dy);
    }

    public void setScale(double scale) {
        this.scale = (float) scale;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
