/*
 * Widget description whose render mode is always Native, overwriting the "render" value that the
 * superclass constructor read from the map.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

public class NativeWidgetInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    public NativeWidgetInfo() {
        super();
        _render = WidgetRender.Native;
    }

    public NativeWidgetInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        _render = WidgetRender.Native;
    }
}
