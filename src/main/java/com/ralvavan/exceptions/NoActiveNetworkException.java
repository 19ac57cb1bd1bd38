package com.ralvavan.exceptions;

import android.content.Context;

import java.io.IOException;

import app.res.StringResources;

/**
 * The Class NoActiveNetworkException.
 */
public class NoActiveNetworkException extends IOException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -2291089846094302682L;

	
	/**
	 * Instantiates a new no active network exception.
	 *
	 * @param context the context
	 */
	public NoActiveNetworkException(Context context) {
		super(context.getString(StringResources.NO_ACTIVE_NETWORK));
	}
}
