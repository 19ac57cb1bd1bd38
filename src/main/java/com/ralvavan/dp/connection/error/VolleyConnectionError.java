/*
 * Wraps the app's own ConnectionError in a Volley error type, so it can be passed wherever Volley
 * expects a VolleyError and read back later.
 */
package com.ralvavan.dp.connection.error;

import com.android.volley.VolleyError;
import com.ralvavan.utils.service.error.ConnectionError;

public class VolleyConnectionError extends VolleyError
{
	/**
	 * Stored exactly as given, which may be null; getConnectionError returns this same instance.
	 */
	private ConnectionError _connectionError;
	public VolleyConnectionError(final ConnectionError connectionError)
	{
		_connectionError = connectionError;
	}
	public ConnectionError getConnectionError()
	{
		return _connectionError;
	}
}
