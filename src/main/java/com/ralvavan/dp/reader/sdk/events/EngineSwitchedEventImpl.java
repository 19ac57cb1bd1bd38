/*
 * Container event with code 1002 that carries a target Location and an elapsed value, which toMap
 * adds under the keys target and elapsed on top of the inherited parameters.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class EngineSwitchedEventImpl extends ContainerEventImpl {
    Location target;
    long elapsed;

    EngineSwitchedEventImpl(Location location, Location target, Long elapsed) {
        super(1002, location);
        this.target = target;
        this.elapsed = elapsed;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = super.toMap();
        params.put("target", target);
        params.put("elapsed", elapsed);
        return params;
    }
}
