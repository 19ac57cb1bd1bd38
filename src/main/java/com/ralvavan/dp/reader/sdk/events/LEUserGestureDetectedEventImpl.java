/*
 * Event 1052 for a layout element, with no fields beyond those its superclass records.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

class LEUserGestureDetectedEventImpl extends LayoutElementEventImpl {
	LEUserGestureDetectedEventImpl(Location location, LayoutElementDescription le) {
		super(1052, location, le);
	}
}
