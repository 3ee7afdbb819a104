package com.valtarex.lib.exceptions;

/**
 * Exception that is thrown when a call asks for but then does not receive
 * user input because the user cancelled it.
 *
 * In particular, this Exception helps to distingush user-initiated intervention
 * from other types of unexpected errors.
 *
 */
public class ExceptionUserCancelled extends Exception {

    public ExceptionUserCancelled(String message) {
        super(message);
    }

    /**
     * The message is an empty string, so callers should tell this apart by type, not by text.
     */
    public ExceptionUserCancelled() {
        super("");
    }

    public ExceptionUserCancelled(String message,
                                  Throwable cause) {
        super(message, cause);
    }

    /**
     * The message comes from the cause, so the cause must not be null.
     */
    public ExceptionUserCancelled(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
