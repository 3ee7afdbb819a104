package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class can be used to log all data written to the
 * output stream. 
 */
public class TraceOutputStream extends OutputStream
{
	OutputStream m_out = null;
	FileOutputStream m_fos = null;
	String m_szName;

    /**
     * Constructor
     * @param name name to register the stream as
     * @param toCheckForLogging instance of which the logging level is to be checked
     * @param out the underlying stream used 
     */
    public TraceOutputStream( String name, Object toCheckForLogging, OutputStream out )
    {
        // The wrapped stream is always kept, so writes pass through whether or not a log file gets
        // opened.
        m_out  = out;
		if ( Trace.isStreamLogged( name, toCheckForLogging ) )
		{
			m_szName = Trace.getFullStreamName( name, toCheckForLogging ) + ".ostream";
			try
			{
				// If the file cannot be opened, m_fos stays null and the stream behaves as a plain
				// pass-through.
				m_fos = new FileOutputStream(m_szName);
				Trace.logInfo( "TraceOutputStream:<init>","Opened Log: " + m_szName );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceOutputStream:<init>","Could Not Open Log: " + m_szName, ioe );
			}
		}
    }

	/**
	 * Flushes the stream.
	 */
	public void flush() throws IOException
	{ 
		// Only the wrapped stream is flushed; the log file is flushed when it is closed.
		m_out.flush();
	}

	/**
	 * Closes the stream.
	 */
	public void close() throws IOException
	{
		// The log file is closed in finally so it is released even when closing the wrapped stream
		// throws.
		try { m_out.close(); }
		finally
		{
			if ( m_fos != null )
			{
				try
				{ 
					m_fos.close();
					// Nulling the field makes a second close skip the log file.
					m_fos = null;
					Trace.logInfo( "TraceOutputStream:close","Closed Log: " + m_szName );
				}
				catch (IOException ioe)
				{
					Trace.logError( "TraceOutputStream:close","Could Not Close Log: " + m_szName, ioe );
				}
			}
		}
	}
	
	/**
	 * Writes next byte to the stream.
	 * @param b the next byte to write
	 */
	public void write( int b ) throws IOException
	{
		// The real write comes first, so a failure there throws before anything reaches the log.
		m_out.write( b );
		if ( m_fos != null )
		{
			try
			{
				m_fos.write( b );
			}
			catch(IOException ioe)
			{
				// A log failure is never passed to the caller; the log is closed and later writes
				// go only to the wrapped stream.
				Trace.logError( "TraceOutputStream:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fos.close();
					m_fos = null;
					Trace.logInfo( "TraceOutputStream:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceOutputStream:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
	
	/**
	 * Writes new array of bytes to the stream.
	 * @param bytes array of bytes to write
	 */
	public void write(byte[] bytes) throws IOException
	{
		m_out.write( bytes );
		if ( m_fos != null )
		{
			try
			{
				m_fos.write( bytes );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceOutputStream:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fos.close();
					m_fos = null;
					Trace.logInfo( "TraceOutputStream:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceOutputStream:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
	
	/**
	 * Writes array of bytes to the stream.
	 * @param bytes array of bytes to write
	 * @param off offset into the array
	 * @param len number of bytes to write from the array
	 */
	public void write(byte[] bytes, int off, int len) throws IOException
	{
		m_out.write( bytes, off, len );
		if ( m_fos != null )
		{
			try
			{
				m_fos.write( bytes, off, len );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceOutputStream:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fos.close();
					m_fos = null;
					Trace.logInfo( "TraceOutputStream:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceOutputStream:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
}
