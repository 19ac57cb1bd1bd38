/*
 * Clipping event with code 1021 that carries a RectF of bounds, which toMap adds unchanged under
 * the key bounds.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.graphics.RectF;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class ClippingCreatedEventImpl extends ClippingEventImpl {

    RectF bounds;

    ClippingCreatedEventImpl(Location location, RectF bounds) {
        super(1021, location);
        this.bounds = bounds;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = super.toMap();
        params.put("bounds", bounds);
        return params;
    }
}
