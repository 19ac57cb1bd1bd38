package com.ralvavan.exceptions;

import android.content.Context;

import java.io.IOException;

import app.res.StringResources;

/**
 * The Class NoSpaceAvailableException.
 */
public class NoSpaceAvailableException extends IOException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4470109392852861130L;

	
	/**
	 * Instantiates a new no space available exception.
	 *
	 * @param context the context
	 */
	public NoSpaceAvailableException(Context context) {
		super(context.getString(StringResources.NO_SPACE_AVAILABLE));
	}
}
