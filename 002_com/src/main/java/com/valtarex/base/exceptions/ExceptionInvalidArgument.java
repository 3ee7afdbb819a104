package com.valtarex.base.exceptions;

/**
 * ExceptionInvalidArgument - Exception thrown when the provided argument is not
 * valid in the current context
 * 
 */
public class ExceptionInvalidArgument extends Exception
{
    /**
     * Used when no message is supplied.
     */
    private static final String DEFAULT_MESSAGE =
        "ExceptionInvalidArgument: One or more arguments are invalid";

    /**
     * Thrown when an argument does not fit the current context.
     */
    public ExceptionInvalidArgument(String message)
    {
        super(message);
    }

    public ExceptionInvalidArgument()
    {
        super(DEFAULT_MESSAGE);
    }

    public ExceptionInvalidArgument(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Keeps the default message; the cause's text is still reachable through getCause.
     */
    public ExceptionInvalidArgument(Throwable cause)
    {
        super(DEFAULT_MESSAGE, cause);
    }
}
