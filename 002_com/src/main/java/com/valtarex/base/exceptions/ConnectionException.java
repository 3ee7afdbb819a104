/*
 * Checked connection-failure exception; an optional underlying throwable goes into a field of its
 * own.
 */
package com.valtarex.base.exceptions;

public class ConnectionException extends Exception
{
    /**
     * Not passed to super, so getCause stays null; read it through getChildException.
     */
    private Throwable exception;

    public ConnectionException(String message)
    {
        super(message);
    }
    
    public ConnectionException(String message, Throwable childException)
    {
        super(message);
        this.exception = childException;
    }
    
    public Throwable getChildException()
    {
        return exception;
    }
}
