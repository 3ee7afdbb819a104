package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * This wraps an InputStream and copies every byte read into a per-stream log file, when Trace
 * selects the stream. Mark and reset are tracked so that bytes re-read after a reset are not
 * logged twice.
 */
public class TraceInputStream extends InputStream
{

    /**
     * This filler is written in place of skipped bytes, so that offsets in the log file still line
     * up with the source stream.
     */
    static final byte[] NULL_DATA = new byte[1024];

    static
    {
        Arrays.fill( NULL_DATA, (byte)0x55 );
    }

    InputStream m_in = null;
    FileOutputStream m_fos = null;
    String m_szName;
    private long m_lMarkOff = 0;
    private boolean m_bMarked = false;
    private long m_lReadOff = 0;

    /**
     * m_fos stays null unless the stream passes Trace's enable, filter and TraceStreams checks.
     * Without it, every method just delegates.
     */
    public TraceInputStream( String szName, Object oRef, InputStream in )
    {
        m_in = in;
        if ( Trace.isStreamLogged( szName, oRef ) )
        {
            m_szName = Trace.getFullStreamName( szName, oRef ) + ".istream";
            try
            {
                // Each open creates a new timestamped file. Two streams with the same name opened
                // in the same second would share one file name.
                m_fos = new FileOutputStream( m_szName );
                Trace.logInfo( "TraceInputStream:<init>", "Opened Log: " + m_szName );
            }
            catch ( IOException e )
            {
                Trace.logError( "TraceInputStream:<init>", "Could Not Open Log: " + m_szName, e );
            }
        }
    }

    public int available() throws IOException
    {
        return m_in.available();
    }

    public void close() throws IOException
    {
        try
        {
            // The log is closed in finally, so it is released even if the wrapped stream's close
            // throws.
            m_in.close();
        } finally
        {
            if ( m_fos != null )
            {
                try
                {
                    m_fos.close();
                    m_fos = null;
                    Trace.logInfo( "TraceInputStream:close", "Closed Log: " + m_szName );
                }
                catch ( IOException e )
                {
                    Trace.logError( "TraceInputStream:close", "Could Not Close Log: " + m_szName, e );
                }
            }
        }
    }

    public void mark( int readLimit )
    {
        m_in.mark( readLimit );
        // m_lMarkOff counts the bytes logged since the mark. After reset, it becomes the number of
        // bytes to re-read without logging. A mark set while such bytes are pending keeps that count.
        m_lReadOff = 0;
        if ( m_bMarked || m_lMarkOff == 0 )
        {
            m_bMarked = true;
            m_lMarkOff = 0;
        }
    }

    public boolean markSupported()
    {
        return m_in.markSupported();
    }

    public int read() throws IOException
    {
        int iByte = m_in.read();
        if ( m_fos != null && iByte != -1 )
        {
            m_lReadOff++;

            // Check for skipping over mark
            if ( !m_bMarked && m_lMarkOff > 0 )
            {
                // Count down mark offset
                m_lMarkOff--;
            }
            // Write if marked or if mark skip is finished
            else
            {
                if ( m_bMarked )
                {
                    m_lMarkOff++;
                }
                try
                {
                    // A failed write closes the log for good. The caller still gets the data.
                    m_fos.write( iByte );
                }
                catch ( IOException e )
                {
                    Trace.logError( "TraceInputStream:read", "Error Writing to Log: " + m_szName, e );
                    try
                    {
                        m_fos.close();
                        m_fos = null;
                        Trace.logInfo( "TraceInputStream:read", "Closed Log: " + m_szName );
                    }
                    catch ( IOException e2 )
                    {
                        Trace.logError( "TraceInputStream:read", "Could Not Close Log: " + m_szName, e2 );
                    }
                }
            }
        }
        return iByte;
    }

    public int read( byte[] b ) throws IOException
    {
        int len = m_in.read( b );
        if ( m_fos != null && len != -1 )
        {
            m_lReadOff += len;
            // Check for skipping over mark
            if ( !m_bMarked && m_lMarkOff > len )
            {
                // Count down mark offset
                m_lMarkOff -= len;
            }
            // Write if marked or if mark skip is finished
            else
            {
                // Update mark read count
                if ( m_bMarked )
                {
                    m_lMarkOff += len;
                }
                // Set up offset within buffer and remaining length
                int off = 0;
                int wlen = len;
                // Detect skipping past mark
                if ( !m_bMarked )
                {
                    // Example: 10 bytes left to skip and 25 read means the log gets b[10..24],
                    // that is, 15 bytes.
                    wlen -= m_lMarkOff;
                    off += len - wlen;
                    m_lMarkOff = 0;
                }
                try
                {
                    // Write to the log
                    m_fos.write( b, off, wlen );
                }
                catch ( IOException e )
                {
                    Trace.logError( "TraceInputStream:read", "Error Writing to Log: " + m_szName, e );
                    try
                    {
                        m_fos.close();
                        m_fos = null;
                        Trace.logInfo( "TraceInputStream:read", "Closed Log: " + m_szName );
                    }
                    catch ( IOException e2 )
                    {
                        Trace.logError( "TraceInputStream:read", "Could Not Close Log: " + m_szName, e2 );
                    }
                }
            }
        }
        return len;
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
        // Like read(byte[]), except the write offset starts at the caller's off, not 0.
        int rlen = m_in.read( b, off, len );
        if ( m_fos != null && rlen != -1 )
        {
            m_lReadOff += rlen;
            // Check for skipping over mark
            if ( !m_bMarked && m_lMarkOff > rlen )
            {
                // Count down mark offset
                m_lMarkOff -= rlen;
            }
            // Write if marked or if mark skip is finished
            else
            {
                // Update mark read count
                if ( m_bMarked )
                {
                    m_lMarkOff += rlen;
                }
                // Set up offset within buffer and remaining length
                int soff = off;
                int wlen = rlen;
                // Detect skipping past mark
                if ( !m_bMarked )
                {
                    wlen -= m_lMarkOff;
                    // Example: off 4, rlen 20, backlog 6 gives soff 10 and wlen 14.
                    soff += rlen - wlen;
                    m_lMarkOff = 0;
                }
                try
                {
                    m_fos.write( b, soff, wlen );
                }
                catch ( IOException e )
                {
                    Trace.logError( "TraceInputStream:read", "Error Writing to Log: " + m_szName, e );
                    try
                    {
                        m_fos.close();
                        m_fos = null;
                        Trace.logInfo( "TraceInputStream:read", "Closed Log: " + m_szName );
                    }
                    catch ( IOException e2 )
                    {
                        Trace.logError( "TraceInputStream:read", "Could Not Close Log: " + m_szName, e2 );
                    }
                }
            }
        }
        return rlen;
    }

    public void reset() throws IOException
    {
        m_in.reset();
        // m_lMarkOff now means "bytes to re-read", so the log resumes exactly where it stopped.
        // A second reset to the same mark adds back the bytes read since the previous reset.
        if ( !m_bMarked )
        {
            m_lMarkOff += m_lReadOff;
        }
        m_lReadOff = 0;
        m_bMarked = false;
    }

    public long skip( long n ) throws IOException
    {
        long lActual = m_in.skip( n );
        // An actual skip of 0 or less changes nothing, and nothing is logged.
        if ( lActual > 0 && m_fos != null )
        {
            m_lReadOff += lActual;
            // Check for skipping over mark
            if ( !m_bMarked && m_lMarkOff > lActual )
            {
                // Count down mark offset
                m_lMarkOff -= lActual;
            }
            else
            {
                // Count the marked skip relative to mark
                long sn = lActual;
                if ( m_bMarked )
                {
                    m_lMarkOff += lActual;
                }
                else
                {
                    // Detect skipping past mark
                    sn -= m_lMarkOff;
                    // If the skip ends inside the already-logged range, sn is zero or less. The
                    // cast below then writes nothing for zero, but a negative count throws and
                    // closes the log.
                    m_lMarkOff = 0;
                }
                try
                {
                    // Write long skips out as blocks of filler data
                    while ( sn > NULL_DATA.length )
                    {
                        // Example: a skip of 2500 writes 1024 + 1024 + 452 filler bytes.
                        m_fos.write( NULL_DATA );
                        sn -= NULL_DATA.length;
                    }
                    m_fos.write( NULL_DATA, 0, (int)sn );
                }
                catch ( IOException e )
                {
                    Trace.logError( "TraceInputStream:skip", "Error Writing to Log: " + m_szName, e );
                    try
                    {
                        m_fos.close();
                        m_fos = null;
                        Trace.logInfo( "TraceInputStream:skip", "Closed Log: " + m_szName );
                    }
                    catch ( IOException e2 )
                    {
                        Trace.logError( "TraceInputStream:skip", "Could Not Close Log: " + m_szName, e2 );
                    }
                }
            }
        }
        return lActual;
    }

}
