/*
 * Checked exception signalling that no value is available to return; the no-argument and
 * cause-only constructors supply a fixed default message, and the others pass the caller's message
 * through.
 */
package com.valtarex.lib.exceptions;

/**
 * Exception that is thrown when no value is available for return.
 * <br>
 */
public class ExceptionNoValue extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE =
        "ExceptionNoValue: No value is available for return";

    public ExceptionNoValue(String message) {
        super(message);
    }

    public ExceptionNoValue() {
        super(DEFAULT_MESSAGE);
    }

    public ExceptionNoValue(String message,
                            Throwable cause) {
        super(message, cause);
    }

    /**
     * Uses the default text rather than the cause's own message.
     */
    public ExceptionNoValue(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
