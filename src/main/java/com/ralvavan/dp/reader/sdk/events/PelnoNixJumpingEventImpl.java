/*
 * User interface event with code 1034 and the fixed third argument 2 that also carries a target
 * Location, which toMap adds under the key target.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class PelnoNixJumpingEventImpl extends UserInterfaceEventImpl {
    Location target;

    PelnoNixJumpingEventImpl(Location location, Location target) {
        super(1034, location, 2);
        this.target = target;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = super.toMap();
        params.put("target", target);
        return params;
    }
}
