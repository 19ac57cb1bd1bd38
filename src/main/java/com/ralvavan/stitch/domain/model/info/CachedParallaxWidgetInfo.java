/*
 * Parallax widget description that also reads "active" and "cache" flags. Both are false when the
 * key is missing or no map is given, and they are read after the superclass has parsed the
 * parallax and common fields.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;

public class CachedParallaxWidgetInfo extends ParallaxWidgetInfo {
    private static final long serialVersionUID = 1L;

    protected boolean _active;
    private boolean _cache;

    public CachedParallaxWidgetInfo() {
        super();
    }

    public CachedParallaxWidgetInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        if (dictionary != null) {
            this._active = optBooleanFromMap(dictionary, "active", false);
            this._cache = optBooleanFromMap(dictionary, "cache", false);
        }
    }

    public boolean isActive() {
        return _active;
    }

    public boolean isCached() {
        return _cache;
    }
}
