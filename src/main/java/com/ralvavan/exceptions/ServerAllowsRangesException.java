package com.ralvavan.exceptions;

/**
 * The Class ServerAllowsRangesException.
 */
public class ServerAllowsRangesException extends Exception {
	
	/**
	 * Instantiates a new server allows ranges exception.
	 */
	public ServerAllowsRangesException() {
		
		super("Server doesn't allow ranges request");
	}
}
