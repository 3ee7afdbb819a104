/*
 * Checked exception for a requested feature that is not supported; constructors lacking a message
 * use the fixed default text, and any cause is kept for getCause.
 */
package com.valtarex.lib.exceptions;

/**
 * Exception that is thrown when a called function is not supported.
 *
 */

public class ExceptionNotSupported extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE = "The feature is not supported";

    public ExceptionNotSupported(String message) {
        super(message);
    }

    public ExceptionNotSupported() {
        super(DEFAULT_MESSAGE);
    }
    
    public ExceptionNotSupported(String message,
                                 Throwable cause) {
        super(message, cause);
    }

    /**
     * Keeps the default text even when a cause is given, unlike classes here that copy
     * cause.getMessage().
     */
    public ExceptionNotSupported(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
