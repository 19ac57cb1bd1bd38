package com.ralvavan.exceptions;

import android.content.Context;

import java.io.IOException;

import app.res.StringResources;

/**
 * The Class UnzipIOException.
 */
public class UnzipIOException extends IOException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -2005993858315672229L;

	
	/**
	 * Instantiates a new unzip io exception.
	 *
	 * @param context the context
	 */
	public UnzipIOException(Context context) {
		super(context.getString(StringResources.UNZIP_ERROR));
	}
}
