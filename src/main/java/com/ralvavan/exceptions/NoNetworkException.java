package com.ralvavan.exceptions;

import android.content.Context;

import java.io.IOException;

import app.res.StringResources;

/**
 * The Class NoNetworkException.
 */
public class NoNetworkException extends IOException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -8268427125305196663L;

	
	/**
	 * Instantiates a new no network exception.
	 *
	 * @param context the context
	 */
	public NoNetworkException(Context context) {
		super(context.getString(StringResources.NO_NETWORK));
	}
}
