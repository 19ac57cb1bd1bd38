/*
 * An IOException subtype adding only a serialVersionUID; it carries no message.
 */
package com.ralvavan.exceptions;

import java.io.IOException;

public class NetworkLostException extends IOException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1172444664405479391L;
}
