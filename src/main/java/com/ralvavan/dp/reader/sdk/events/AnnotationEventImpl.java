/*
 * Base for annotation events: passes the given code and location up with the fixed value 7, and
 * toMap adds the annotation type's name, from AnnotationHelper.getTypeName, under the key
 * annotType.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.AnnotationHelper;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AnnotationEventImpl extends UserInterfaceEventImpl {
    int annotationType;

    AnnotationEventImpl(int event, Location location, Integer annotationType) {
        super(event, location, 7);
        this.annotationType = annotationType;
    }


    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = super.toMap();
        params.put("annotType", AnnotationHelper.getTypeName(annotationType));
        return params;
    }
}
