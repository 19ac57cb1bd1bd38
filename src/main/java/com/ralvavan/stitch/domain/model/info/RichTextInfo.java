package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;

/**
 * Widget carrying rich text; the text stays "" when the map or key is missing.
 */
public class RichTextInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    private String _text = "";

    public RichTextInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        if (dictionary != null) {
            this._text = optStringFromMap(dictionary, "text", "");
        }
    }

    public String getText() {
        return _text;
    }
}
