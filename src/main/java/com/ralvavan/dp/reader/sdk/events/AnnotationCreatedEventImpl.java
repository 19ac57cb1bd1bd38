/*
 * Annotation event with the fixed event code 1012 plus a location and an annotation type.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

class AnnotationCreatedEventImpl extends AnnotationEventImpl {
    AnnotationCreatedEventImpl(Location location, Integer type) {
        super(1012, location, type);
    }
}
