/*
 * Reader event subtype that passes its code and location unchanged to ReaderEventImpl.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

public class ContainerEventImpl extends ReaderEventImpl {
    ContainerEventImpl(int root, Location location) {
        super(root, location);
    }
}
