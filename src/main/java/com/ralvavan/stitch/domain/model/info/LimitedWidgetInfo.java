/*
 * Widget description that adds paging limits to the common fields: a limit count, a has-limit
 * flag, a see-all button flag and a label. Missing keys default to 0, true, true and "".
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;
import static com.ralvavan.utils.CollectionsUtils.optIntFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;

public class LimitedWidgetInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    private boolean _hasLimit = true;
    private boolean _hasSeeAllButton = true;
    private int _limit;
    private String _label = "";

    public LimitedWidgetInfo() {
        super();
    }

    public LimitedWidgetInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);

        if (dictionary != null) {
            this._hasSeeAllButton = optBooleanFromMap(dictionary, "hasSeeAllButton", true);
            this._hasLimit = optBooleanFromMap(dictionary, "hasLimit", true);
            // With neither "hasLimit" nor "limit" present, the widget reports hasLimit true
            // together with a limit of 0.
            this._limit = optIntFromMap(dictionary, "limit", 0);
            this._label = optStringFromMap(dictionary, "label", "");
        }
    }

    public boolean hasLimit() {
        return _hasLimit;
    }

    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public String getLabel() {
        return _label;
    }

    public int getLimit() {
        return _limit;
    }

}
