/*
 * Event 1061: a media event built from a location, layout element and progress value.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

class LEMediaStartedEventImpl extends LEMediaEventImpl {
	LEMediaStartedEventImpl(Location location, LayoutElementDescription le, Float p) {
		super(1061, location, le, p);
	}
}
