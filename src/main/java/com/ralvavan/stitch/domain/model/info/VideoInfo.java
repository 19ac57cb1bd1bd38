/*
 * Extends the cached parallax widget data with four video flags read from the widget's map. A null
 * map leaves all four false. Autoplay and loop fall back to the inherited _active value rather
 * than to false.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;

/**
 * Video banner; autoplay and loop default to the active flag.
 */
public class VideoInfo extends CachedParallaxWidgetInfo {

    private static final long serialVersionUID = 1L;

    private boolean _providerPublic;
    private boolean _autoplay;
    private boolean _loop;
    private boolean _resizable;

    public VideoInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        if (dictionary != null) {
            this._providerPublic = optBooleanFromMap(dictionary, "publicProvider", false);
            // _active is read only after super(...) has returned, so it holds whatever the
            // superclass set; for example, a map with active true and no "autoplay" key gives
            // autoplay true, while an explicit "autoplay": false still wins.
            this._autoplay = optBooleanFromMap(dictionary, "autoplay", _active);
            this._loop = optBooleanFromMap(dictionary, "loop", _active);
            this._resizable = optBooleanFromMap(dictionary, "resizable", false);
        }
    }

    public boolean getProviderPublic() {
        return _providerPublic;
    }

    public boolean getAutoplay() {
        return _autoplay;
    }

    public boolean getLoop() {
        return _loop;
    }

    public boolean getResizable() {
        return _resizable;
    }
}
