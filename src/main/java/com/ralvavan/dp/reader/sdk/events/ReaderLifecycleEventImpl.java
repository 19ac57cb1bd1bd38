/*
 * Shared by ReaderLaunchedEventImpl and ReaderFinishingEventImpl; adds no fields or map entries.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

public abstract class ReaderLifecycleEventImpl extends ContainerEventImpl {

	ReaderLifecycleEventImpl(int eventType, Location location) {
		super(eventType, location);
	}
}
