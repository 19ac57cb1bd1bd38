/*
 * Holds the display settings of one physics element as a mutable bean: visibility, clipping,
 * alignment, offset, width, height, depth, rotation, a size class and optional text. Setters store
 * values without validation, so numbers default to 0, flags to false and references to null until
 * a setter runs.
 */
package app.physics;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.PhysicsWorldDescription;

/**
 * Class used to regroup all styles of a physics element
 */
public class ElementStyle {

    /**
     * Visible
     */
    private boolean visible;

    /**
     * Clipped
     */
    private boolean clipped;

    /**
     * Alignment
     */
    private PhysicsWorldDescription.BodyShape alignment;

    /**
     * Offset (position)
     */
    private PointF offset;

    /**
     * Width
     */
    private float width;

    /**
     * Height
     */
    private float height;

    /**
     * Depth
     */
    private float depth;

    /**
     * Rotation
     */

    private float rotation;
    /**
     * Size
     */
    private Constants.Size size;
    /**
     * Text
     */
    private String text = null;

    /**
     * Default Constructor
     */
    public ElementStyle() {
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getDepth() {
        return this.depth;
    }

    /**
     * Null unless setText has been called.
     */
    public String getText() {
        return this.text;
    }

    public boolean isClipped() {
        return this.clipped;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns the stored PointF itself, so a caller that changes its x or y changes this style;
     * null until setOffset is called.
     */
    public PointF getOffset() {
        return this.offset;
    }

    public float getRotation() {
        return this.rotation;
    }

    public Constants.Size getSize() {
        return this.size;
    }

    public PhysicsWorldDescription.BodyShape getAlignment() {
        return this.alignment;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Keeps the caller's PointF without copying, so later changes to that point show through
     * getOffset.
     */
    public void setOffset(PointF offset) {
        this.offset = offset;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSize(Constants.Size size) {
        this.size = size;
    }

    /**
     * Converts a numeric code to a BodyShape with BodyShape.fromValue and stores it in the same
     * field setAlignment writes, so whichever of the two runs last wins.
     */
    public void setAlignmentValue(int alignmentValue) {
        this.alignment = PhysicsWorldDescription.BodyShape.fromValue(alignmentValue);
    }

    public void setAlignment(PhysicsWorldDescription.BodyShape alignment) {
        this.alignment = alignment;
    }
}
