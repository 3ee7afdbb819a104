/*
 * Wraps another input stream so that each byte read from it can also be copied to an optional log
 * output stream. Reads always go to the source first, and the log receives only the bytes the
 * source actually returned. The log is attached or detached with setLogStream, or flushed and
 * detached with closeOutputStream. Mark and reset are refused.
 */
package com.valtarex.kvm.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleLogableInputStream extends java.io.InputStream
{

    protected InputStream m_sourceInputStream;

    protected OutputStream m_logOutputStream;

    public SimpleLogableInputStream(InputStream sourceInputStream)
    {
        m_sourceInputStream = sourceInputStream;
    }

    public InputStream getSourceInputStream()
    {
        return m_sourceInputStream;
    }

    public int available() throws IOException
    {
        return m_sourceInputStream.available();
    }

    public void close() throws IOException
    {
        // Only the source is closed here; the log stays attached until setLogStream(null) or
        // closeOutputStream is called.
        m_sourceInputStream.close();
    }

    public void mark(int readlimit)
    {
        // This throws an unchecked exception rather than doing nothing, so callers must check
        // markSupported first.
        throw new RuntimeException("Call to mark when input stream does not support mark/reset");
    }

    public boolean markSupported()
    {
        return false;
    }

    public int read() throws IOException
    {
        int ret = m_sourceInputStream.read();
        // A result of -1 means end of stream and is not a byte, so it is kept out of the log.
        if ((m_logOutputStream != null) && (ret != -1))
            m_logOutputStream.write(ret);
        return ret;
    }

    public int read(byte[] b) throws IOException
    {
        int ret = m_sourceInputStream.read(b);
        // Only b[0..ret) holds fresh data, so a 10-byte buffer that gets 4 bytes logs 4 bytes. The
        // test ret > 0 also skips -1 and empty reads.
        if ((m_logOutputStream != null) && (ret > 0))
            m_logOutputStream.write(b, 0, ret);
        return ret;
    }

    public int read(byte b[], int off, int len) throws IOException
    {
        int ret = m_sourceInputStream.read(b, off, len);
        if ((m_logOutputStream != null) && (ret > 0))
            m_logOutputStream.write(b, off, ret);
        return ret;
    }

    public void reset() throws IOException
    {
        throw new RuntimeException("Call to reset when input stream does not support mark/reset");
    }

    public void setLogStream(OutputStream os)
    {
        // Null detaches the current log and closes it, ignoring any IOException. A non-null stream
        // replaces the old one without closing it.
        if (os == null)
            if (m_logOutputStream != null)
                try
                {
                    m_logOutputStream.close();
                }
                catch (IOException ioe)
                {
                }
        m_logOutputStream = os;
    }

    public void closeOutputStream() throws IOException
    {
        if (m_logOutputStream != null)
        {
            // The field is cleared before flush and close, so the log is already detached even if
            // either of them throws.
            OutputStream tmp = m_logOutputStream;
            m_logOutputStream = null;

            tmp.flush();
            tmp.close();
        }
    }
}
