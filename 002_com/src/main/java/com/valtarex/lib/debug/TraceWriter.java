package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * This class can be used to log all data written to the
 * writer. 
 */
public class TraceWriter extends Writer
{
    Writer m_out = null;
	FileWriter m_fw = null;
	String m_szName;
    
    /**
     * Constructor
     * @param s name to register the stream as
     * @param o instance of which the logging level is to be checked
     * @param out the underlying writer used 
     */
    public TraceWriter( String s, Object o, Writer out )
    {
        // The wrapped writer is always kept, so writes pass through even when no log file is open.
        m_out  = out;
		if ( Trace.isStreamLogged( s, o ) )
		{
			m_szName = Trace.getFullStreamName( s, o ) + ".writer";
			try
			{
				// If the file cannot be opened, m_fw stays null and the writer just passes data
				// on.
				m_fw = new FileWriter(m_szName);
				Trace.logInfo( "TraceWriter:<init>","Opened Log: " + m_szName );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceWriter:<init>","Could Not Open Log: " + m_szName, ioe );
			}
		}
    }

	/**
	 * Flushes the writer.
	 */
	public void flush() throws IOException
	{
		// Only the wrapped writer is flushed; the log file is flushed when it is closed.
		m_out.flush();
	}
	
	/**
	 * Closes the writer.
	 */
	public void close() throws IOException
	{
		// The log file is closed in finally so it is released even when closing the wrapped writer
		// throws.
		try { m_out.close(); }
		finally
		{
			if ( m_fw != null )
			{
				try
				{ 
					m_fw.close();
					// Nulling the field makes a second close skip the log file.
					m_fw = null;
					Trace.logInfo( "TraceWriter:close","Closed Log: " + m_szName );
				}
				catch (IOException ioe)
				{
					Trace.logError( "TraceWriter:close","Could Not Close Log: " + m_szName, ioe );
				}
			}
		}
	}

	/**
	 * Writes next character to the writer.
	 * @param c the next character to write
	 */
	public void write( int c ) throws IOException
	{
		// The real write comes first, so its failure throws before anything reaches the log.
		m_out.write( c );
		if ( m_fw != null )
		{
			try
			{
				m_fw.write( c );
			}
			catch(IOException ioe)
			{
				// A log failure is never passed to the caller; the log is closed and later writes
				// only reach the wrapped writer.
				Trace.logError( "TraceWriter:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fw.close();
					m_fw = null;
					Trace.logInfo( "TraceWriter:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceWriter:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
	
	/**
	 * Writes new array of characters to the writer.
	 * @param cbuf array of characters to write
	 */
	public void write(char[] cbuf) throws IOException
	{
		m_out.write( cbuf );
		if ( m_fw != null )
		{
			try
			{
				m_fw.write( cbuf );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceWriter:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fw.close();
					m_fw = null;
					Trace.logInfo( "TraceWriter:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceWriter:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
	
	/**
	 * Writes array of characters to the writer.
	 * @param cbuf array of characters to write
	 * @param off offset into the array
	 * @param len number of characters to write from the array
	 */
	public void write( char[] cbuf, int off, int len ) throws IOException
	{
		m_out.write( cbuf, off, len );
		if ( m_fw != null )
		{
			try
			{
				m_fw.write( cbuf, off, len );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceWriter:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fw.close();
					m_fw = null;
					Trace.logInfo( "TraceWriter:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceWriter:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
	
	/**
	 * Writes a string to the writer.
	 * @param str the string to write
	 */
	public void write(String str) throws IOException
	{
		// Mirrors the string unchanged; the log gets exactly what the wrapped writer was given.
		m_out.write( str );
		if ( m_fw != null )
		{
			try
			{
				m_fw.write( str );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceWriter:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fw.close();
					m_fw = null;
					Trace.logInfo( "TraceWriter:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceWriter:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
	
	/**
	 * Writes a string to the writer.
	 * @param str the string to write
	 * @param off offset into the string
	 * @param len number of characters to write from the string
	 */
	public void write(String str, int off, int len) throws IOException
	{
		m_out.write( str, off, len );
		if ( m_fw != null )
		{
			try
			{
				m_fw.write( str, off, len );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceWriter:write","Error Writing to Log: " + m_szName, ioe );
				try
				{
					m_fw.close();
					m_fw = null;
					Trace.logInfo( "TraceWriter:write","Closed Log: " + m_szName );
				}
				catch (IOException ioe2)
				{
					Trace.logError( "TraceWriter:write","Could Not Close Log: " + m_szName, ioe2 );
				}
			}
		}
	}
}
