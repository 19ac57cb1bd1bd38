/*
 * Widget description with an optional parallaxed element read from the "parallaxedElement" map. An
 * element of type "image" fills both the id list and the id string from "value", and "text/html"
 * fills the HTML. When the element map is present and not empty, hasParallax is set true whatever
 * the "hasParallax" key says. The no-argument constructor leaves the empty defaults and
 * hasParallax false.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;
import static com.ralvavan.utils.CollectionsUtils.optHashMapFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringListFromMap;

public class ParallaxWidgetInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    /**
     * These start empty, so a map without a parallaxed element leaves empty values rather than
     * null.
     */
    private List<String> _parallaxedElementIds = new ArrayList<>();
    private String _parallaxedElementIdsString = "";
    private String _parallaxedElementHtml = "";
    private boolean _hasParallax;

    @SuppressWarnings("unchecked")
    public ParallaxWidgetInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        if (dictionary != null) {
            this._hasParallax = optBooleanFromMap(dictionary, "hasParallax", false);

            Map<String, Object> parallaxedElement = optHashMapFromMap(dictionary, "parallaxedElement", new HashMap<String, Object>());

            if (!parallaxedElement.isEmpty()) {

                String type = optStringFromMap(parallaxedElement, "type", "");

                if (type.equals("image")) {
                    this._parallaxedElementIds = optStringListFromMap(parallaxedElement, "value", new ArrayList<String>());
                    this._parallaxedElementIdsString = optStringFromMap(parallaxedElement, "value", "");
                }
                if (type.equals("text/html")) {
                    this._parallaxedElementHtml = optStringFromMap(parallaxedElement, "value", "");
                }

                // Any other type also sets the flag; for example {"type":"video"} gives
                // hasParallax true while the ids, id string and HTML all stay empty.
                this._hasParallax = true;
            }
        }
    }

    public ParallaxWidgetInfo() {
    }

    public String getParallaxedElementIdsString() {
        return _parallaxedElementIdsString;
    }

    public boolean hasParallax() {
        return _hasParallax;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public List<String> getParallaxedElementIds() {
        return _parallaxedElementIds;
    }
}
