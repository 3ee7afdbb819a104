package com.valtarex.lib.exceptions;

import java.io.File;

/**
 * An exception that throws when something that is specified as a file is
 * not really a file (i.e. a devices or something else like that).
 */
public class ExceptionNotAFile extends Exception {

    //-------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------

    private final static String DEFAULT_MESSAGE =
        "ExceptionNotAFile: File specified is not a file";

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
    public ExceptionNotAFile(String message, File fFile,
                             Throwable cause) {
        super(message, cause);
        m_fFile = fFile;
    }

    public ExceptionNotAFile(String message, File fFile) {
        super(message);
        m_fFile = fFile;
    }

    /**
     * Uses the default text and keeps only the file.
     */
    public ExceptionNotAFile(File fFile) {
        super(DEFAULT_MESSAGE);
        m_fFile = fFile;
    }

    /**
     * The message is taken from the cause, so the cause must not be null or this constructor
     * throws a NullPointerException.
     */
    public ExceptionNotAFile(File fFile, Throwable cause) {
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
