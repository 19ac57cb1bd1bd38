/*
 * Base description of a screen widget built from a map and kept Serializable. The map constructor
 * reads the id, background colour, height in pixels, extra fields, hidden and sticky flags, type,
 * references, target, images, content size and render mode. The no-argument constructor keeps the
 * field initialisers. Subclasses call this constructor first and then read their own keys, and
 * some then overwrite _render. Order is never read from the map and changes only through setOrder.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import screen.ScreenHeights;
import view.utils.Pixels;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;
import static com.ralvavan.utils.CollectionsUtils.optHashMapFromMap;
import static com.ralvavan.utils.CollectionsUtils.optIntFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringListFromMap;

public abstract class WidgetInfo implements Serializable {

    /**
     * Adds a missing leading '#' and checks the result with Color.parseColor: "ff0000" becomes
     * "#ff0000", while "zz" becomes "#zz", fails and is replaced by white. A null or empty input
     * is returned unchanged.
     */
    private String normalizeColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            if (color.charAt(0) != '#') {
                color = "#" + color;
            }
            try {
                Color.parseColor(color);
            } catch (IllegalArgumentException iae) {
                color = "#FFFFFF"; // Invalid color so reset to white
            }
        }
        return color;
    }

    private WidgetType parseType(String type) {
        // Map backend type names onto the enum constants
        switch (type) {
            case "STORE_MODEL":
                type = "stitchView";
                break;
            case "HTML_WEB":
                type = "web";
                break;
            case "VIDEO":
                type = "video";
                break;
        }
        // Strings other than the three remapped names must match a constant exactly, so "banner"
        // works but "BANNER" throws IllegalArgumentException and aborts the constructor.
        return WidgetType.valueOf(type);
    }

    public enum WidgetType {
        banner, video, web, stitchView, UNKNOWN, CATEGORY, FEATURED_ITEM, VIEW, ISSUE, TITLE, SUBSCRIPTION, richText
    }

    public enum WidgetTarget {
        _self, _blank
    }

    public enum WidgetRender {
        List, Grid, Card, Banner, Pager, Native, Container, RichText
    }

    /**
     * Content width and height in pixels; both stay 0 when the map has no "content" entry.
     */
    public static class ContentSize {

        private int width = 0;
        private int height = 0;

        @Override
        public boolean equals(Object o) {
            // super.equals compares identity; otherwise two sizes are equal when both dimensions
            // match, and null or any other type gives false.
            boolean returnVal = super.equals(o);
            if (!returnVal) {
                if (o instanceof ContentSize) {
                    ContentSize tmp = (ContentSize) o;
                    returnVal = this.width == tmp.width && this.height == tmp.height;
                }
            }
            return returnVal;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal sizes share a hash; for example 100 by
            // 50 gives (17*31+100)*31+50 = 19487.
            int result = 17;

            result = 31 * result + width;
            result = 31 * result + height;
            return result;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            return "Content : width = " + width + ", height = " + height;
        }
    }

    private static final long serialVersionUID = 1L;

    protected String _id = "";
    /**
     * Not read from the map, so it stays 0 until setOrder is called.
     */
    private int _order;
    protected WidgetType _type = WidgetType.UNKNOWN;
    protected String _reference = "";
    protected List<String> _references = new ArrayList<String>();
    protected String _referencesString = "";
    protected WidgetTarget _target = WidgetTarget._self;
    protected List<String> _images = new ArrayList<String>();
    protected String _imagesString = "";
    protected Map<String, Object> _extraFields = new HashMap<String, Object>();
    protected String _extraFieldsString = "";
    protected boolean _hidden;
    protected boolean _sticky;
    protected ContentSize _content = new ContentSize();
    protected WidgetRender _render = WidgetRender.Banner;
    protected boolean _hasBackgroundColor;
    protected String _backgroundColor;
    protected int _height;

    protected WidgetInfo() {
    }

    @SuppressWarnings("unchecked")
    protected WidgetInfo(Context context, Map<String, Object> map) {
        if (map != null) {
            this._id = optStringFromMap(map, "id", "");

            this._hasBackgroundColor = optBooleanFromMap(map, "hasBackgroundColor", false);
            // The colour is read only when hasBackgroundColor is true; otherwise it is null even
            // if the map holds one.
            this._backgroundColor = this._hasBackgroundColor ? normalizeColor(optStringFromMap(map, "backgroundColor", null)) : null;

            // The height is chosen from the map for this context and converted to pixels; a zero
            // result is only logged and still stored.
            this._height = Pixels.toPixels(ScreenHeights.heightFromMap(context, map));
            if (this._height == 0) {
                Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "WidgetInfo", "Warning WidgetInfo: widget height is 0");
            }

            // Extra fields, references and images are each read both as a structured value and as
            // a string, and both forms are kept.
            this._extraFields = optHashMapFromMap(map, "extraFields", new HashMap<String, Object>());
            this._extraFieldsString = optStringFromMap(map, "extraFields", "");

            this._hidden = optBooleanFromMap(map, "hidden", false);

            this._sticky = optBooleanFromMap(map, "sticky", false);

            String value = optStringFromMap(map, "type", "UNKNOWN");
            this._type = parseType(value);

            this._reference = optStringFromMap(map, "reference", "");
            this._references = optStringListFromMap(map, "references", new ArrayList<String>());
            this._referencesString = optStringFromMap(map, "references", "");

            value = optStringFromMap(map, "target", "_self");
            // The target must be exactly "_self" or "_blank"; any other string makes valueOf
            // throw.
            this._target = WidgetTarget.valueOf(value);

            this._images = optStringListFromMap(map, "images", new ArrayList<String>());
            this._imagesString = optStringFromMap(map, "images", "");

            this._content = new ContentSize();
            Map<String, Object> content = optHashMapFromMap(map, "content", new HashMap<String, Object>());
            if (!content.isEmpty()) {
                this._content.setWidth(Pixels.toPixels(optIntFromMap(content, "width", 0)));
                this._content.setHeight(Pixels.toPixels(optIntFromMap(content, "height", 0)));
            }

            value = optStringFromMap(map, "render", "Banner");
            // The render value must match a constant name exactly, such as "Grid", and defaults to
            // "Banner".
            this._render = WidgetRender.valueOf(value);
        }
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public ContentSize getContent() {
        return _content;
    }

    public Map<String, Object> getExtraFields() {
        return _extraFields;
    }

    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public int getHeight() {
        return _height;
    }

    public String getId() {
        return _id;
    }

    public List<String> getImages() {
        return _images;
    }

    public String getImagesString() {
        return _imagesString;
    }

    public int getOrder() {
        return this._order;
    }

    public String getReference() {
        return _reference;
    }

    public List<String> getReferences() {
        return _references;
    }

    public String getReferencesString() {
        return _referencesString;
    }

    public WidgetRender getRender() {
        return _render;
    }

    public WidgetTarget getTarget() {
        return _target;
    }

    public WidgetType getType() {
        return _type;
    }

    public boolean hasBackgroundColor() {
        return _hasBackgroundColor;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public boolean isSticky() {
        return _sticky;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setOrder(int order) {
        this._order = order;
    }

    @Override
    public String toString() {
        return "{WidgetInfo - id:" + _id + " height:" + _height + " type:" + _type + " " + "metadata size:" + (_extraFields == null ? "null" : _extraFields.size()) + "}";
    }

}
