package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** An InputStream class which updates an associated JDialogProgress object as the input is consumed.
 */
public class InputStreamProgressMonitoring extends InputStream
{
  /// The JDialogProgress object which holds the UI
  protected JDialogProgress m_jdpProgress;
  /// A reference to the actual stream being read
  protected BufferedInputStream m_bisStream;

  /** Creates a new InputStreamProgressMonitoring object associated with the JDialogProgress
    object
    * @param file The file to read
    * @param jdpProgress A JDialogProgress object which will be updated as data is consumed
    * @exception ExceptionConstructorFailed Thrown if the ProgressMonitoringInputStream cannot be initialized
    */
  public InputStreamProgressMonitoring( File file, JDialogProgress jdpProgress )
    throws ExceptionConstructorFailed
  {
    try
    {
      // A null jdpProgress fails here with a NullPointerException, which is not caught and so is
      // not turned into ExceptionConstructorFailed.
      m_jdpProgress = jdpProgress;
      // File length is cast to int, so a file over Integer.MAX_VALUE bytes gives a wrapped, wrong
      // upper bound for the progress range.
      m_jdpProgress.setRange( 0, (int)file.length() );
      
      // The range is set before the file is opened, so a missing file still leaves the dialog's
      // range changed when the constructor throws.
      m_bisStream = new BufferedInputStream( new FileInputStream( file ) );
    }
    catch( FileNotFoundException fnfe )
    {
      Trace.logError( "Progress Monitor Input Stream", fnfe.getMessage(), fnfe );
      throw new ExceptionConstructorFailed( fnfe.getMessage() );
    }
  }

  /** Creates a new InputStreamProgressMonitoring object associated with the JDialogProgress
    object
    * @param is The InputStream to be read
    * @param iSizeOfDataToRead The total number of bytes to be read by the user
    * @param jdpProgress A JDialogProgress object which will be updated as data is consumed
    * @exception ExceptionConstructorFailed Thrown if the ProgressMonitoringInputStream cannot be initialized
    */
  public InputStreamProgressMonitoring(InputStream is, int iSizeOfDataToRead, 
    JDialogProgress jdpProgress )
    throws ExceptionConstructorFailed
  {  
    m_jdpProgress = jdpProgress;
    m_jdpProgress.setRange( 0, iSizeOfDataToRead );
    
    // An existing BufferedInputStream is reused rather than wrapped a second time; either way the
    // caller's stream is now owned by this object and close() closes it.
    if( is instanceof BufferedInputStream )
    {
      m_bisStream = (BufferedInputStream)is;
    }
    else
    {
      m_bisStream = new BufferedInputStream(is);
    } 
  }

  /** Reads the next byte and advances the JDialogProgress object by one
    * @return The byte that was read, or -1 at the end of the stream
    * @exception IOException Thrown if an IOError occurs reading the bytes or if the 
    * user canceled the operation
    */
  public int read()
    throws IOException
  {
    if( m_jdpProgress.checkCancelButton() )
    {
      throw new IOException("User canceled operation.");  
    }
    
    // Progress advances by one even when the read returns -1 at end of stream, so the count can
    // pass the file size by one.
    m_jdpProgress.offsetValue(1);
    return m_bisStream.read();
  }
  
  /** Reads the requested data and updates the JDialogProgress object with the number 
    of bytes that are read
    * @return The number of bytes that were read
    * @exception IOException Thrown if an IOError occurs reading the bytes or if the 
    * user canceled the operation
    * @param b The byte array of the requested data
    */
  public int read(byte[] b)
    throws IOException
  {
    // The cancel check runs before each read, so a cancel is only noticed on the next call, not
    // during a blocking read.
    if( m_jdpProgress.checkCancelButton() )
    {
      throw new IOException("User canceled operation.");  
    }
    // At end of stream read returns -1, which is passed to offsetValue as a step of minus one.
    int iBytesRead = m_bisStream.read(b);
    m_jdpProgress.offsetValue(iBytesRead);
    
    return iBytesRead;
  }

  /** Reads the requested data and updates the JDialogProgress object with the number 
    * of bytes that are read
    * @return The number of bytes that were read
    * @exception IOException Thrown if an IOError occurs reading the bytes or if the 
    * user canceled the operation
    * @param b The byte array of the requested data
    * @param off The offset into the array at which to start storing data
    * @param len The length of data to be read
    */
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    if( m_jdpProgress.checkCancelButton() )
    {
      throw new IOException("User canceled operation.");  
    }
    int iBytesRead = m_bisStream.read(b,off,len);
    m_jdpProgress.offsetValue(iBytesRead);
    
    return iBytesRead;
  }

  /** Skips the input buffer ahead the requested number of bytes
    * @return The number of bytes that were skipped
    * @exception IOException Thrown if an IOError occurs reading the bytes or if the 
    * user canceled the operation
    * @param n The number of bytes to skip
    */
  public long skip(long n)
    throws IOException
  {
    if( m_jdpProgress.checkCancelButton() )
    {
      throw new IOException("User canceled operation.");  
    }
    long skipped = m_bisStream.skip(n);
    // The skipped count is narrowed to int; a skip of more than Integer.MAX_VALUE bytes reports a
    // wrapped amount.
    m_jdpProgress.offsetValue((int)skipped);
    
    return skipped;
  }

  /** Reports that this stream does not support mark/reset
    * @return always false
    */
  public boolean markSupported()
  {
    // Reports false even though mark and reset below pass through to the buffered stream, and
    // those reads are not subtracted from progress.
    return( false );
  }

  /** Resets the stream back to the marked position
    * @exception IOException Thrown if an IOError occurs resetting the stream
    */
  public void reset()
    throws IOException
  {
    m_bisStream.reset();
  }

  /** Returns the number of bytes available on the stream
    * @exception IOException Thrown if an IOError occurs querying the stream
    * @return The number of bytes available on the stream
    */
  public int available()
    throws IOException
  {
    return( m_bisStream.available() );
  }
  
  /** Closes the stream
    * @exception IOException Thrown if an IOError occurs closing the stream
    */
  public void close()
    throws IOException
  {
    m_bisStream.close();
  }

  /** Notifies the underlying stream that we might want to restart from this point
    @param readlimit The number of bytes where this position could be reset
    */
  public void mark(int readlimit)
  {
    m_bisStream.mark(readlimit);
  }
}
