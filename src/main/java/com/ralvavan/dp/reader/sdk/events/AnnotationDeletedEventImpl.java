/*
 * Annotation event with the fixed event code 1013 plus a location and an annotation type.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

class AnnotationDeletedEventImpl extends AnnotationEventImpl {
    AnnotationDeletedEventImpl(Location location, Integer type) {
        super(1013, location, type);
    }
}
