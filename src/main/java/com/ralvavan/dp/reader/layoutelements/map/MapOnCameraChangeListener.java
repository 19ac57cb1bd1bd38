package com.ralvavan.dp.reader.layoutelements.map;

/**
 * Listener for camera changed position
 */
public interface MapOnCameraChangeListener
{
	/**
	 * Receives the new camera position each time the map camera moves.
	 */
	void onCameraChanged(MapCameraPosition mapCameraPosition);
}
