package com.valtarex.base.exceptions;

/**
 * ExceptionNoValue - Exception thrown when some method that is asked for a
 * value can not generate that value for some reason.
 * 
 */

public class ExceptionNoValue extends Exception
{
    /**
     * Used when no message is supplied.
     */
    private static final String DEFAULT_MESSAGE =
        "ExceptionNoValue: No value is available for return";

    /**
     * Thrown when a requested value cannot be produced.
     */
    public ExceptionNoValue(String message)
    {
        super(message);
    }

    public ExceptionNoValue()
    {
        super(DEFAULT_MESSAGE);
    }

    public ExceptionNoValue(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Keeps the default message rather than using the cause's text.
     */
    public ExceptionNoValue(Throwable cause)
    {
        super(DEFAULT_MESSAGE, cause);
    }
}
