package com.valtarex.base.exceptions;

/**
 * ExceptionConstructorFailed - Exception thrown when construction of an object
 * fails. In general these should always wrap another exception.
 * 
 */
public class ExceptionConstructorFailed extends Exception
{
    /**
     * Used when the caller gives no message.
     */
    private static final String DEFAULT_MESSAGE =
        "ExceptionConstructorFailed: The constructor failed to complete";

    /**
     * The constructors that take a cause are the preferred form, since this normally wraps another
     * failure.
     */
    public ExceptionConstructorFailed(String message)
    {
        super(message);
    }

    public ExceptionConstructorFailed()
    {
        super(DEFAULT_MESSAGE);
    }

    public ExceptionConstructorFailed(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Keeps the default message; the cause's text stays reachable through getCause.
     */
    public ExceptionConstructorFailed(Throwable cause)
    {
        super(DEFAULT_MESSAGE, cause);
    }
}
