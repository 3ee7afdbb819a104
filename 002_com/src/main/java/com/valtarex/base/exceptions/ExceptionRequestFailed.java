/*
 * Checked exception for a failed request, built from a message, a cause, both or neither.
 */
package com.valtarex.base.exceptions;

/**
 * ExceptionRequestFailed - thrown as a result of a message response failing
 * 
 */

public class ExceptionRequestFailed extends Exception
{
    public ExceptionRequestFailed(String message)
    {
        super(message);
    }

    public ExceptionRequestFailed()
    {
        super("");
    }

    public ExceptionRequestFailed(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Takes its message from the cause; a null cause makes cause.getMessage() throw
     * NullPointerException.
     */
    public ExceptionRequestFailed(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
