/*
 * Reader event subtype that passes its code and location straight through.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

class EngineEventImpl extends ReaderEventImpl {

    EngineEventImpl(int root, Location location) {
        super(root, location);
    }
}
