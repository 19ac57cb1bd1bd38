package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

/**
 * Featured-item widget, always rendered as Pager whatever "render" the map gives.
 */
public class PagerInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    public PagerInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        _render = WidgetRender.Pager;
    }
}
