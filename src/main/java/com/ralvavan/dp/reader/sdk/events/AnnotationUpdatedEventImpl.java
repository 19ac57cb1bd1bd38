/*
 * Annotation event with the fixed event code 1014 plus a location and an annotation type.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

class AnnotationUpdatedEventImpl extends AnnotationEventImpl {
    AnnotationUpdatedEventImpl(Location location, Integer type) {
        super(1014, location, type);
    }
}
