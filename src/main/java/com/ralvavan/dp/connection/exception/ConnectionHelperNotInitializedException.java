/*
 * Unchecked exception with no message or cause of its own.
 */
package com.ralvavan.dp.connection.exception;

public class ConnectionHelperNotInitializedException extends RuntimeException
{
    private static final long serialVersionUID = -5544430985266308080L;
}
