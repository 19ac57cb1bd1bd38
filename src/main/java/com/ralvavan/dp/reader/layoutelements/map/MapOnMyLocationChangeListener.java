package com.ralvavan.dp.reader.layoutelements.map;

import android.location.Location;

/**
 * MapOnMyLocationChangeListener interface.
 */
public interface MapOnMyLocationChangeListener
{
	/**
	 * Called when user location changed.
	 */
	void onMyLocationChanged(Location location);
}
