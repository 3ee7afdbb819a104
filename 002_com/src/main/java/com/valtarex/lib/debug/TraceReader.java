package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * This class can be used to log all data read from the
 * reader. 
 */
public class TraceReader extends Reader
{
	/**
	 * Source of filler characters for skip(), which logs skipped characters as 'U' in chunks of at
	 * most 1024.
	 */
	final static char[] NULL_DATA = new char[1024];
    Reader m_in = null;
	FileWriter m_fw = null;
	String m_szName;
	
    static
    {
        // filler written to the log for skipped characters
        Arrays.fill( NULL_DATA, 'U' );
    }
    
    /**
     * Constructor
     * @param name name to register the stream as
     * @param toCheckForLogging instance of which the logging level is to be checked
     * @param in the underlying reader used 
     */    
    public TraceReader( String name, Object toCheckForLogging, Reader in )
    {
        // The reader is always kept, so reads pass through even when no log file is open.
        m_in  = in;
		if ( Trace.isStreamLogged( name, toCheckForLogging ) )
		{
			m_szName = Trace.getFullStreamName( name, toCheckForLogging ) + ".reader";
			try
			{
				m_fw = new FileWriter(m_szName);
				Trace.logInfo( "TraceReader:<init>","Opened Log: " + m_szName );
			}
			catch(IOException ioe)
			{
				Trace.logError( "TraceReader:<init>","Could Not Open Log: " + m_szName, ioe );
			}
		}
    }

	/**
	 * Closes the reader.
	 */
	public void close() throws IOException
	{
		// The log file is closed in finally so it is released even when closing the wrapped reader
		// throws.
		try { m_in.close(); }
		finally
		{
			if ( m_fw != null )
			{
				try
				{ 
					m_fw.close();
					m_fw = null;
					Trace.logInfo( "TraceReader:close","Closed Log: " + m_szName );
				}
				catch (IOException ioe)
				{
					Trace.logError( "TraceReader:close","Could Not Close Log: " + m_szName, ioe );
				}
			}
		}
	}

	/**
	 * Tells if the reader is ready to be read from.
	 * @return true if there is data to read
	 */
	public boolean ready() throws IOException
	{
		return( m_in.ready() );
	}

    /** Number of characters read since the mark, or still to be re-read after a reset. */
    private long m_lMarkOff = 0;
    /**
     * While true, characters read are being counted from the mark; after reset it is false and
     * m_lMarkOff counts characters that will be re-read and were already logged.
     */
    private boolean m_bMarked = false;

	/**
	 * Marks the current location for being able to reset it.
	 * @param readAheadLimit number of characters that may be read while preserving the mark
	 */
	public void mark(int readAheadLimit) throws IOException
	{
		m_in.mark( readAheadLimit );
        m_bMarked = true;
        // The count restarts at every mark, so only characters read since the latest mark can be
        // skipped after a reset.
        m_lMarkOff = 0;
	}
	
	/**
	 * Returns whether or not the stream supports the operation.
	 * @return true : the stream support the operation
	 */
	public boolean markSupported()
	{
		return( m_in.markSupported() );
	}

	/**
	 * Reads the next character from the reader.
	 * @return next character from the reader
	 */
	public int read() throws IOException
	{
		int i = m_in.read();
		if ( m_fw != null && i != -1 )
		{
            // After a reset, characters already logged before the reset are not written again
            // until the count runs out.
            if ( !m_bMarked && m_lMarkOff > 0 )
            {
                m_lMarkOff--;
            }
            else
            {
                if ( m_bMarked )
                {
                    m_lMarkOff++;
                }
                
    			try
    			{
    				m_fw.write( i );
    			}
    			catch(IOException ioe)
    			{
    				Trace.logError( "TraceReader:read","Error Writing to Log: " + m_szName, ioe );
    				try
    				{
    					m_fw.close();
    					m_fw = null;
    					Trace.logInfo( "TraceReader:read","Closed Log: " + m_szName );
    				}
    				catch (IOException ioe2)
    				{
    					Trace.logError( "TraceReader:read","Could Not Close Log: " + m_szName, ioe2 );
    				}
    			}
            }
		}
		return( i );
	}
	
	/**
	 * Reads a block of characters from the reader.
	 * @param cbuf the character buffer to read into
	 * @return the number of characters that were read
	 */
	public int read(char[] cbuf) throws IOException
	{
		int read = m_in.read( cbuf );
		if ( m_fw != null && read != -1 ) 
		{
            // The whole block was already logged when this reader has not yet caught up with where
            // it was before the reset.
            if ( !m_bMarked && m_lMarkOff > read )
            {
                m_lMarkOff -= read;
            }
            else
            {
                if ( m_bMarked )
                {
                    m_lMarkOff += read;
                }

                int l = read;
                int o = 0;
                if ( !m_bMarked )
                {
                    // adjust the length
                    l -= m_lMarkOff;
                    o += (read - l);
                    m_lMarkOff = 0;
                }
                
    			try
    			{
    				m_fw.write( cbuf, o, l );
    			}
    			catch(IOException ioe)
    			{
    				Trace.logError( "TraceReader:read","Error Writing to Log: " + m_szName, ioe );
    				try
    				{
    					m_fw.close();
    					m_fw = null;
    					Trace.logInfo( "TraceReader:read","Closed Log: " + m_szName );
    				}
    				catch (IOException ioe2)
    				{
    					Trace.logError( "TraceReader:read","Could Not Close Log: " + m_szName, ioe2 );
    				}
    			}
            }
		}
		return( read );
	}
	
	/**
	 * Reads a block of characters from the reader.
	 * @param cbuf the character buffer to read into
	 * @param off offset into the (block) buffer
	 * @param len the number of characters to read
	 * @return the number of characters that were read
	 */
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		int read = m_in.read( cbuf, off, len );
		if ( m_fw != null && read != -1 ) 
		{
            if ( !m_bMarked && m_lMarkOff > read )
            {
                m_lMarkOff -= read;
            }
            else
            {
                if ( m_bMarked )
                {
                    m_lMarkOff += read;
                }

                int l = read;
                int o = off;
                if ( !m_bMarked )
                {
                    // adjust the length
                    l -= m_lMarkOff;
                    o += (read - l);
                    m_lMarkOff = 0;
                }
                
    			try
    			{
    				m_fw.write( cbuf, o, l );
    			}
    			catch(IOException ioe)
    			{
    				Trace.logError( "TraceReader:read","Error Writing to Log: " + m_szName, ioe );
    				try
    				{
    					m_fw.close();
    					m_fw = null;
    					Trace.logInfo( "TraceReader:read","Closed Log: " + m_szName );
    				}
    				catch (IOException ioe2)
    				{
    					Trace.logError( "TraceReader:read","Could Not Close Log: " + m_szName, ioe2 );
    				}
    			}
            }
		}
		return( read );
	}
	
	/**
	 * Resets the reader.
	 */
	public void reset() throws IOException
	{
		m_in.reset();
        // After reset, m_lMarkOff holds how many characters will come back again and must not be
        // logged twice.
        m_bMarked = false;
	}
	
	/**
	 * Skips characters in the reader.
	 * @param n the number of characters to skip
	 * @return the number of characters that were skipped
	 */
	public long skip(long n) throws IOException
	{
		long skip = m_in.skip( n );
		if ( skip > 0 && m_fw != null )
		{
            // Skipped characters that were already logged before a reset are just taken off the
            // count.
            if ( !m_bMarked && m_lMarkOff > skip )
            {
                m_lMarkOff -= skip;
            }
            else
            {
                long s = skip;
                if ( m_bMarked )
                {
                    m_lMarkOff += skip;
                }
                else
                {
                    s -= m_lMarkOff;
                    m_lMarkOff = 0;
                }

    			try
    			{
    				// Filler is written in full 1024-char chunks, then a remainder; e.g. skipping
    				// 2500 writes 1024, 1024 and 452.
    				while (s > NULL_DATA.length )
    				{
    					m_fw.write( NULL_DATA );
	    				s -= NULL_DATA.length;
    				}
    				// The loop leaves s at most 1024, so the cast to int cannot overflow.
    				m_fw.write( NULL_DATA, 0, (int)s );
    			}
    			catch(IOException ioe)
    			{
    				Trace.logError( "TraceReader:skip","Error Writing to Log: " + m_szName, ioe );
    				try
    				{
    					m_fw.close();
    					m_fw = null;
    					Trace.logInfo( "TraceReader:skip","Closed Log: " + m_szName );
    				}
    				catch (IOException ioe2)
    				{
    					Trace.logError( "TraceReader:skip","Could Not Close Log: " + m_szName, ioe2 );
    				}
    			}
            }
		}
		return( skip );
	}
}
