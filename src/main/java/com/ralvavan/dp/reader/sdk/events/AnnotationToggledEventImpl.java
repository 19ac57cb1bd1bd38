/*
 * Annotation event with code 1011 and annotation type 0 that stores a visibility flag, which toMap
 * adds under the key visible.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AnnotationToggledEventImpl extends AnnotationEventImpl {

    boolean visible;

    AnnotationToggledEventImpl(Location location, Boolean visible) {
        super(1011, location, 0);
        this.visible = visible;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = super.toMap();
        params.put("visible", visible);
        return params;
    }
}
