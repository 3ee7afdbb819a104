package com.valtarex.lib.exceptions;

/**
 * Exception that is thrown when an argument to a method is invalid,
 * i.e. it is not in the format expected, or is out of bounds.
 */
public class ExceptionInvalidArgument extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE =
        "ExceptionInvalidArgument: One or more arguments are invalid";

    public ExceptionInvalidArgument(String message) {
        super(message);
    }

    /**
     * Uses the default text when no reason is given.
     */
    public ExceptionInvalidArgument() {
        super(DEFAULT_MESSAGE);
    }

    /**
     * Keeps the cause so the original failure stays in the stack trace.
     */
    public ExceptionInvalidArgument(String message,
                                    Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is always the default text, not the cause's message.
     */
    public ExceptionInvalidArgument(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
