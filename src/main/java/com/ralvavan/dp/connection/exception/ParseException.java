/*
 * Unchecked exception that carries both a message and the underlying cause.
 */
package com.ralvavan.dp.connection.exception;

public class ParseException extends RuntimeException
{
	public ParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
