package com.valtarex.lib.exceptions;

/**
 * Exception that is thrown when a fatal condition occurs inside a constructor.
 * <br><br>
 */
public class ExceptionConstructorFailed extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE =
        "ExceptionConstructorFailed: The constructor failed to complete";

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

   /**
    * Constructor that has a parameter for a reason message.
    * @param message the reason for the failure.
    */
    public ExceptionConstructorFailed(String message) {
        super(message);
    }

    /**
     * Uses the default text when no reason is given.
     */
    public ExceptionConstructorFailed() {
        super(DEFAULT_MESSAGE);
    }
    
    /**
     * Keeps the cause so the original failure stays in the stack trace.
     */
    public ExceptionConstructorFailed(String message,
                                      Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is always the default text, not the cause's message.
     */
    public ExceptionConstructorFailed(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
