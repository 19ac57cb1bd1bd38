/*
 * Annotation event with code 1015 that also carries a target Location, which toMap adds under the
 * key target on top of the inherited parameters.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AnnotationJumpingEventImpl extends AnnotationEventImpl {
    Location target;

    AnnotationJumpingEventImpl(Location location, Integer type, Location target) {
        super(1015, location, type);
        this.target = target;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = super.toMap();
        params.put("target", target);
        return params;
    }
}
