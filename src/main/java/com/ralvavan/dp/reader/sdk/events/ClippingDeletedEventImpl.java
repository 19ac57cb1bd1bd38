/*
 * Clipping event with the fixed code 1022 and no extra parameters.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

class ClippingDeletedEventImpl extends ClippingEventImpl {
    ClippingDeletedEventImpl(Location location) {
        super(1022, location);
    }
}
