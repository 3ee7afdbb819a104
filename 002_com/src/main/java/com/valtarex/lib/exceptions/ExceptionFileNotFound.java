package com.valtarex.lib.exceptions;

import java.io.File;

/**
 * An exception that throws when a file does not exist.
 */
public class ExceptionFileNotFound extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE =
        "ExceptionFileNotFound: Unable to find file";

    /**
     * The file the failure refers to; it may be null if a caller passes null.
     */
    private File m_fFile = null;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

   /**
    * Constructor that has a parameter for a reason message, and the file that
    * generated the exception.
    * @param message the reason for the failure.
    */
    public ExceptionFileNotFound(String message, File fFile,
                                 Throwable cause) {
        super(message, cause);
        m_fFile = fFile;
    }

    public ExceptionFileNotFound(String message, File fFile) {
        super(message);
        m_fFile = fFile;
    }

    /**
     * Uses the default text and keeps only the file.
     */
    public ExceptionFileNotFound(File fFile) {
        super(DEFAULT_MESSAGE);
        m_fFile = fFile;
    }

    /**
     * The message is taken from the cause, so the cause must not be null or this constructor
     * throws a NullPointerException.
     */
    public ExceptionFileNotFound(File fFile, Throwable cause) {
        super(cause.getMessage(), cause);
        m_fFile = fFile;
    }
    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

   /**
    * Method that returns the file that generated the exception.
    * @return the file that generated the exception.
    */
    public File getFile() {
        // Returns the file exactly as given to the constructor, possibly null or an empty path.
        return m_fFile;
    }
}
