/*
 * Event 1051 for a layout element, adding nothing beyond the location and element its superclass
 * records.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

class LEFullscreenedEventImpl extends LayoutElementEventImpl {
	LEFullscreenedEventImpl(Location location, LayoutElementDescription le) {
		super(1051, location, le);
	}
}
