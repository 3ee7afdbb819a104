package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  =============================================================================
 *  This class displays a progress bar as data is being written to an 
 *  OutputStream.
 *  =============================================================================
 */
public class OutputStreamProgressMonitoring extends OutputStream {
    
	protected JDialogProgress m_jdpProgress;
	
	protected BufferedOutputStream m_bosStream;

    /**
     *  ========================================================================
     *  Creates an OutputStreamProgressMonitoring from a java.io.File
     * 
     *  The file length and progress dialog is provided for monitoring.
     *
     *  @param i_file File to monitor
     *  @param i_ncFileLength The file size
     *  @param jdpProgress Progress Dialog used.
     *  ========================================================================
     */
	public OutputStreamProgressMonitoring(File i_file, long i_ncFileLength, 
	                                        JDialogProgress  jdpProgress)
						  throws ExceptionConstructorFailed {
		try {																	
			m_jdpProgress = jdpProgress;
			// A length over Integer.MAX_VALUE wraps in this int cast and gives a wrong or negative
			// range.
			m_jdpProgress.setRange(0, (int)i_ncFileLength);
			
			// The progress range is set first; if the file cannot be opened, the dialog keeps that
			// range and construction fails.
			m_bosStream = 
				new BufferedOutputStream(new FileOutputStream(i_file));			
		} 
		catch (FileNotFoundException e) {
			Trace.logError("Progress Monitor Input Stream", 
						   e.getMessage(), e);
						   
			throw new ExceptionConstructorFailed(e.getMessage());
		}
	}

    /**
     *  ========================================================================
     *  Creates an OutputStreamProgressMonitoring from an output stream
     *
     *  byte[] write method calls are tracked.
     *  @param i_os The stream to write to
     *  @param i_ncFileLength File length of stream
     *  @param jdpProgress Progress Dialog used.     
     *  ========================================================================
     */
	public OutputStreamProgressMonitoring(OutputStream i_os, int i_ncFileLength, 
	                                        JDialogProgress  jdpProgress)
						  throws ExceptionConstructorFailed {
		m_jdpProgress = jdpProgress;
		m_jdpProgress.setRange(0, i_ncFileLength);
		
		// An existing buffered stream is used directly, so closing this stream also closes it.
		if (i_os instanceof BufferedOutputStream) {
			m_bosStream = (BufferedOutputStream)i_os;
		}
		else {
			m_bosStream = new BufferedOutputStream(i_os);
		}								
	}	
	
    /**
     *  ========================================================================
     *  Writes the byte array to this stream and advances the progress.
     *
     *  @param i_byte The byte array to be written.
     *  ========================================================================
     */
    public void write(byte[ ] i_byte) throws java.io.IOException {
		// If the user canceled the operation
    	if (m_jdpProgress.checkCancelButton()) {
    		throw new IOException("User canceled operation.");
    	}

		// Update the progress
		m_jdpProgress.offsetValue(i_byte.length);
		
		// Write the buffer
		m_bosStream.write(i_byte);
	}
	
    /**
     *  ========================================================================
     *  Writes part of the byte array to this stream and advances the progress.
     *
     *  @param i_byte The byte array to be written.
     *  @param i_iOffset Number of bytes to offset
     *  @param i_iLength Number of bytes to write
     *  ========================================================================
     */
    public void write(byte[ ] i_byte, int i_iOffset, int i_iLength) throws java.io.IOException {
		// If the user canceled the operation
    	if (m_jdpProgress.checkCancelButton()) {
    		throw new IOException("User canceled operation.");
    	}

		// Update the progress
		m_jdpProgress.offsetValue(i_iLength);
		
		// Write the buffer
		m_bosStream.write(i_byte, i_iOffset, i_iLength);
	}	

    /**
     *  
     *  @param i_int The byte to be written.
     */
    public void write(int i_int) throws java.io.IOException {
		// Update the progress
		m_jdpProgress.offsetValue(1);
		
    	// Write the byte
    	m_bosStream.write(i_int);
	}
	
    public void flush() throws java.io.IOException {    	
    	m_bosStream.flush();
	}

	/**
     *  ========================================================================
	 * Closes this output stream and releases any system resources
	 * associated with the stream. The general contract of <code>close</code>
	 * is that it closes the output stream. A closed stream cannot perform
	 * output operations and cannot be reopened.
     *  ========================================================================
	 */
	public void close() throws java.io.IOException {    	
    	m_bosStream.close();
	}
}
