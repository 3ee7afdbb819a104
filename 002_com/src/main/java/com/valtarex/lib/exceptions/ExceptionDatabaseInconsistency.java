package com.valtarex.lib.exceptions;

/**
 * Exception that is thrown when a database is inconsistent.
 */
public class ExceptionDatabaseInconsistency extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE =
            "The database has been determined to have conflicting data.";

   /**
    * Constructor that has a parameter for an inconsistency reason message.
    * @param message the reason for the failure.
    */
    public ExceptionDatabaseInconsistency(String message) {
        super(message);
    }

    /**
     * Uses the default text when no reason is given.
     */
    public ExceptionDatabaseInconsistency() {
        super(DEFAULT_MESSAGE);
    }

    /**
     * Keeps the cause so the original failure stays in the stack trace.
     */
    public ExceptionDatabaseInconsistency(String message,
                                          Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is always the default text, not the cause's message.
     */
    public ExceptionDatabaseInconsistency(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
