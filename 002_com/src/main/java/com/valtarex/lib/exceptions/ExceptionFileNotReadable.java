package com.valtarex.lib.exceptions;

import java.io.File;

/**
 * An exception that throws when a file exists but does not have read
 * permissions.
 */
public class ExceptionFileNotReadable extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE =
        "ExceptionFileNotReadable: Unable to read file";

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
    public ExceptionFileNotReadable(String message, File fFile,
                                    Throwable cause) {
        super(message, cause);
        m_fFile = fFile;
    }

    public ExceptionFileNotReadable(String message, File fFile) {
        super(message);
        m_fFile = fFile;
    }

    /**
     * Uses the default text and keeps only the file.
     */
    public ExceptionFileNotReadable(File fFile) {
        super(DEFAULT_MESSAGE);
        m_fFile = fFile;
    }

    /**
     * The message is taken from the cause, so the cause must not be null or this constructor
     * throws a NullPointerException.
     */
    public ExceptionFileNotReadable(File fFile, Throwable cause) {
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
        // Returns the file exactly as given to the constructor, possibly null.
        return m_fFile;
    }
}
