/*
 * Checked exception whose constructors take an optional message and an optional cause, using a
 * fixed default message when none is given.
 */
package com.valtarex.base.exceptions;

/**
 * ExceptionAlreadyExists - Specific exception thrown when an object is created
 * that already exists.
 */
public class ExceptionAlreadyExists extends Exception
{
    /**
     * Used by the two constructors that take no message.
     */
    private static final String DEFAULT_MESSAGE = "The value being set already exists";

    public ExceptionAlreadyExists(String message)
    {
        super(message);
    }

    public ExceptionAlreadyExists()
    {
        super(DEFAULT_MESSAGE);
    }

    public ExceptionAlreadyExists(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ExceptionAlreadyExists(Throwable cause)
    {
        super(DEFAULT_MESSAGE, cause);
    }
}
