/*
 * Event 1062: a media event whose layout element and progress value come from its caller.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

class LEMediaPausedEventImpl extends LEMediaEventImpl {
	LEMediaPausedEventImpl(Location location, LayoutElementDescription le, Float p) {
		super(1062, location, le, p);
	}
}
