package com.valtarex.base.exceptions;

/**
 * ExceptionNotSupported - Thrown to indicate that an attempt was made to use a
 * feature that does not exist in the target KVM.
 */
public class ExceptionNotSupported extends Exception
{
    /**
     * Used when no message is supplied.
     */
    private static final String DEFAULT_MESSAGE = "The feature is not supported";

    /**
     * Thrown when the target KVM lacks the requested feature.
     */
    public ExceptionNotSupported(String message)
    {
        super(message);
    }

    public ExceptionNotSupported()
    {
        super(DEFAULT_MESSAGE);
    }

    public ExceptionNotSupported(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Keeps the default message instead of the cause's text.
     */
    public ExceptionNotSupported(Throwable cause)
    {
        super(DEFAULT_MESSAGE, cause);
    }
}
