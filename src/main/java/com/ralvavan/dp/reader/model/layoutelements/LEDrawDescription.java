/*
 * Describes a drawing surface element: the active tool, a color channel, a default color, scroll
 * and shake-to-erase flags, one brush and an ordered list of overlays. Tool values arrive as ints
 * and pass through Tool.fromValue, both in the four-argument constructor and in setTool. Brush and
 * Overlay are inner classes, so each instance is tied to an enclosing LEDrawDescription. Overlays
 * are appended with addOverlay and read back by list position or as the live list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class LEDrawDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1880198346957005728L;

    public enum Tool {
        BRUSH(0), FILL(1), ERASER(2);

        private int _value;

        private Tool(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Maps stored ints to tools. Both -1 and 2 give ERASER, and any value without a case gives
         * BRUSH, so the round trip is not exact: fromValue(-1).getValue() is 2 and
         * fromValue(7).getValue() is 0.
         */
        public static Tool fromValue(int value) {
            switch (value) {
                case -1:
                    return ERASER;
                case 0:
                    return BRUSH;
                case 1:
                    return FILL;
                case 2:
                    return ERASER;
                default:
                    return BRUSH;
            }
        }
    }

    /**
     * After the no-argument constructor this stays null until setTool is called.
     */
    private Tool _tool;
    private int _colorChannel;
    /**
     * A packed color int from Color.parseColor or setDefaultColor; it is 0 until either runs.
     */
    private int _defaultColor;
    private boolean _canScroll;
    private Brush _brush;
    /**
     * Kept in insertion order. getOverlay indexes this list by position, which need not match an
     * Overlay's own index field.
     */
    private List<Overlay> _overlays = new ArrayList<LEDrawDescription.Overlay>();
    private boolean _eraseWhenShaked;

    public LEDrawDescription() {
    }

    /**
     * Normalizes the string first, then parses it. If either step throws, the color falls back to
     * black and the stack trace is printed, so a bad name replaces the previous color rather than
     * keeping it.
     */
    public void setDefaultColorName(String colorString) {
        try {
            colorString = Constants.normalizeColorString(colorString);
            _defaultColor = Color.parseColor(colorString);
        } catch (Exception e) {
            _defaultColor = Color.parseColor("black");
            e.printStackTrace();
        }
    }

    /**
     * The int tool is converted through Tool.fromValue. The brush stays null and the default color
     * stays 0.
     */
    public LEDrawDescription(int colorChannel, boolean canScroll, boolean eraseWhenShaked, int tool) {

        _colorChannel = colorChannel;
        _canScroll = canScroll;
        _eraseWhenShaked = eraseWhenShaked;
        _tool = LEDrawDescription.Tool.fromValue(tool);
    }

    // Getters / Setters

    public void addOverlay(Overlay overlay) {
        // Appends without checking for null or for an overlay already in the list.
        this._overlays.add(overlay);
    }

    public boolean isEraseWhenShaked() {
        return _eraseWhenShaked;
    }

    public Brush getBrush() {
        return _brush;
    }

    public int getColorChannel() {
        return _colorChannel;
    }

    public int getDefaultColor() {
        return _defaultColor;
    }

    public Overlay getOverlay(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size minus 1.
        return _overlays.get(index);
    }

    public List<Overlay> getOverlays() {
        // Returns the live list, so changes made through it change this description.
        return _overlays;
    }

    public Tool getTool() {
        return _tool;
    }

    public void setBrush(Brush brush) {
        _brush = brush;
    }

    public void setColorChannel(int colorChannel) {
        _colorChannel = colorChannel;
    }

    public void setDefaultColor(int defaultColor) {
        _defaultColor = defaultColor;
    }

    public void setEraseWhenShaked(boolean eraseWhenShaked) {
        _eraseWhenShaked = eraseWhenShaked;
    }

    public void setCanScroll(boolean canScroll) {
        _canScroll = canScroll;
    }

    public void setTool(int tool) {
        // Uses the same mapping as the constructor, so an int without a case becomes BRUSH.
        _tool = Tool.fromValue(tool);
    }

    /**
     * This is an inner class, created as description.new Brush(). All its fields start at zero,
     * false or null until set.
     */
    public class Brush {
        private int type;
        private int size;
        private float spacing;
        private FileSource tip;
        private float flow;
        private float smoothing;
        private int opacity;
        private int color;
        private float hardness;
        private boolean pressureSensitive;
        private boolean tiltSensitive;

        /**
         * size is stored as an int and widened to float here.
         */
        public float getSize() {
            return size;
        }

        public float getSpacing() {
            return spacing;
        }

        public FileSource getTip() {
            return tip;
        }

        public float getFlow() {
            return flow;
        }

        public float getSmoothing() {
            return smoothing;
        }

        public int getType() {
            return type;
        }

        public float getHardness() {
            return hardness;
        }

        public int getColor() {
            return color;
        }

        public boolean isPressureSensitive() {
            return pressureSensitive;
        }

        public boolean isTiltSensitive() {
            return tiltSensitive;
        }

        // SETTERS //
        public void setSize(int size) {
            this.size = size;
        }

        public void setSpacing(float spacing) {
            this.spacing = spacing;
        }

        public void setPressureSensitive(boolean pressureSensitive) {
            this.pressureSensitive = pressureSensitive;
        }

        public void setTiltSensitive(boolean tiltSensitive) {
            this.tiltSensitive = tiltSensitive;
        }

        public void setTip(FileSource tip) {
            this.tip = tip;
        }

        public void setFlow(float flow) {
            this.flow = flow;
        }

        public void setSmoothing(float smoothing) {
            this.smoothing = smoothing;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setHardness(float hardness) {
            this.hardness = hardness;
        }

        public void setColor(int color) {
            this.color = color;
        }

        // Angle of the tip and its random part, and the settings the simple draw screen gives;
        // no parser sets them.
        private float angle;
        private float angleJitter;
        private int bodyIndex;
        private int bodyRotation;
        private boolean boundaryLimit;
        private boolean clip;
        private int fadeIn;
        private int fadeOut;
        private int textureIndex;

        public float getAngle() {
            return angle;
        }

        public float getAngleJitter() {
            return angleJitter;
        }

        public void setBodyIndex(int bodyIndex) {
            this.bodyIndex = bodyIndex;
        }

        public void setBodyRotation(int bodyRotation) {
            this.bodyRotation = bodyRotation;
        }

        public void setBoundaryLimit(boolean boundaryLimit) {
            this.boundaryLimit = boundaryLimit;
        }

        public void setClip(boolean clip) {
            this.clip = clip;
        }

        public void setFadeIn(int fadeIn) {
            this.fadeIn = fadeIn;
        }

        public void setFadeOut(int fadeOut) {
            this.fadeOut = fadeOut;
        }

        public void setTextureIndex(int textureIndex) {
            this.textureIndex = textureIndex;
        }
    }

    /**
     * This inner class is keyed by name and index. Its file and thumbnail sources are null until
     * their setters run.
     */
    public class Overlay {
        private int index;
        private String name;
        private FileSource fileSource;
        private FileSource thumbSource;

        public Overlay(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public FileSource getFileSource() {
            return fileSource;
        }

        public FileSource getThumbSource() {
            return thumbSource;
        }

        public void setFileSource(FileSource fileSource) {
            this.fileSource = fileSource;
        }

        public void setThumbSource(FileSource mThumbSource) {
            this.thumbSource = mThumbSource;
        }
    }
}
