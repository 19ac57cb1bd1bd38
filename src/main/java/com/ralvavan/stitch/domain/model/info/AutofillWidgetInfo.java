/*
 * Widget description that adds autofill settings to the common WidgetInfo fields: an autofill
 * flag, a minimum element count, a see-all button flag and a label. The common fields are parsed
 * first by the superclass constructor. Missing keys fall back to the same defaults the fields
 * start with (false, 10, true, ""), and a null map or the no-argument constructor leaves those
 * defaults in place.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;
import static com.ralvavan.utils.CollectionsUtils.optIntFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;

public class AutofillWidgetInfo extends WidgetInfo {
    private static final long serialVersionUID = 1L;

    private boolean _autofill;
    private int _minNumberOfElements = 10;
    private boolean _hasSeeAllButton = true;
    private String _label = "";

    public AutofillWidgetInfo() {
    }

    public AutofillWidgetInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);

        if (dictionary != null) {
            this._autofill = optBooleanFromMap(dictionary, "autofill", false);
            this._minNumberOfElements = optIntFromMap(dictionary, "minNumberOfElements", 10);
            this._hasSeeAllButton = optBooleanFromMap(dictionary, "hasSeeAllButton", true);
            this._label = optStringFromMap(dictionary, "label", "");
        }
    }

    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public boolean isAutofill() {
        return _autofill;
    }

    public String getLabel() {
        return _label;
    }

    public int getMinNumberOfElements() {
        return _minNumberOfElements;
    }
}
