package com.ralvavan.dp.reader.layoutelements.map;

import java.io.Serializable;

import app.map.model.MapElementDescription;

/**
 * Serializable so it can travel as an intent extra between the map activities.
 */
public class MapCameraPosition implements Serializable
{
	/**
	 * Changing the fields without changing this id breaks reading of older serialized instances.
	 */
	private static final long serialVersionUID = 1L;
	
	private double _lat;
	private double _lng;
	private float _zoom;
	private MapElementDescription.MapType _mapType;
	
	public MapCameraPosition()
	{
		// Empty
	}
	
	/**
	 * Create a MapCameraPosition object
	 */
	public MapCameraPosition(double lat, double lng, float zoom, MapElementDescription.MapType type)
	{
		super();
		
		_lat = lat;
		_lng = lng;
		_zoom = zoom;
		_mapType = type;
	}

	/**
	 * Get the latitude
	 */
	public double getLat()
	{
		return _lat;
	}

	/**
	 * Get the longitude
	 */
	public double getLng()
	{
		return _lng;
	}

	/**
	 * Get the map type
	 */
	public MapElementDescription.MapType getMapType()
	{
		return _mapType;
	}

	/**
	 * Get the zoom
	 */
	public float getZoom()
	{
		return _zoom;
	}
}
