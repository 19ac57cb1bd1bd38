/*
 * Base clipping event: passes its code and location up, always with 0 as the third argument.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

class ClippingEventImpl extends UserInterfaceEventImpl {
    ClippingEventImpl(int root, Location location) {
        super(root, location, 0);
    }
}
