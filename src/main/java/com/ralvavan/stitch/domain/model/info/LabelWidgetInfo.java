/*
 * Widget description that adds a single label read from "label" after the superclass parses the
 * common fields; it is "" when the key is missing or no map is given.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;

public class LabelWidgetInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    private String _label = "";

    public LabelWidgetInfo() {
        super();
    }

    public LabelWidgetInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        if (dictionary != null) {
            this._label = optStringFromMap(dictionary, "label", "");
        }
    }

    public String getLabel() {
        return _label;
    }
}
