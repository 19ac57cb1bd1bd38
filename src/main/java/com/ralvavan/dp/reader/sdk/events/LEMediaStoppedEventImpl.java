/*
 * Event 1063: a media event whose layout element and progress come from its caller.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

class LEMediaStoppedEventImpl extends LEMediaEventImpl {
	LEMediaStoppedEventImpl(Location location, LayoutElementDescription le, Float p) {
		super(1063, location, le, p);
	}
}
