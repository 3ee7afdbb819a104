package com.valtarex.lib.exceptions;

/**
 * Exception that is thrown when an operation failed for some reason.
 *
 */
public class ExceptionRequestFailed extends Exception {


    public ExceptionRequestFailed(String message) {
        super(message);
    }

    /**
     * Unlike the other exceptions here there is no default text; the message is an empty string.
     */
    public ExceptionRequestFailed() {
        super("");
    }

    public ExceptionRequestFailed(String message,
                                  Throwable cause) {
        super(message, cause);
    }

    /**
     * The message comes from the cause, so the cause must not be null.
     */
    public ExceptionRequestFailed(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
