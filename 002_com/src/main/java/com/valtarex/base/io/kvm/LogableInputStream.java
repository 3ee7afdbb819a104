package com.valtarex.base.io.kvm;

import com.valtarex.util.log.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pass-through input stream that copies each byte it reads to an optional log stream once, even
 * when the reader uses mark and reset to read the same bytes again.
 */
public class LogableInputStream extends InputStream
{
    InputStream filtered;

    OutputStream outputStream;

    /**
     * Count of bytes, after a reset, that were already logged and must not be written again.
     */
    int m_resetByteCount = 0;

    /**
     * Bytes read since mark; reset turns this into m_resetByteCount.
     */
    int m_bytesSinceMark = 0;

    int m_markLimit = 0;

    boolean m_isMarkSet = false;

    /**
     * One-byte buffer reused by read() so that single bytes go through the same logging path.
     */
    byte m_temporaryBuff[] = new byte[1];

    private final static String TRACE_CONTEXT = "LogableInputStream"; //$NON-NLS-1$

    public LogableInputStream(InputStream aStream)
    {
        super();
        filtered = aStream;
    }

    public InputStream getFilteredInputStream()
    {
        return filtered;
    }

    public int available() throws IOException
    {
        return filtered.available();
    }

    public void close() throws IOException
    {
        filtered.close();
    }

    /**
     * Starts counting from zero so that a later reset knows how many bytes will be replayed.
     */
    public void mark(int readLimit)
    {
        filtered.mark(readLimit);
        m_bytesSinceMark = 0;
        m_isMarkSet = true;
        m_markLimit = readLimit;
    }

    public boolean markSupported()
    {
        return filtered.markSupported();
    }

    /*
     * Reads are passed through to the filtered stream; the bytes read are
     * copied to the log output stream when one is set.
     */
    public int read() throws IOException
    {
        int ch = filtered.read();
        // End of stream (-1) is never logged.
        if (null != outputStream && ch != -1)
        {
            m_temporaryBuff[0] = (byte) (ch & 0xff);
            handleMarkAndReset(m_temporaryBuff, 0, 1);
        }
        return ch;
    }

    public int read(byte[] b) throws IOException
    {
        int readBytes = filtered.read(b);
        // log that this much data has been read
        if (null != outputStream && readBytes > 0)
        {
            handleMarkAndReset(b, 0, readBytes);
        }
        return readBytes;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {

        int readBytes = filtered.read(b, off, len);
        // log that this much data has been read
        if (null != outputStream && readBytes > 0)
        {
            handleMarkAndReset(b, off, readBytes);
        }
        return readBytes;
    }

    /*
     * This function handles logging should be invoked to write data to the log
     */
    void handleMarkAndReset(byte[] b, int off, int len) throws IOException
    {
        // Checks for replayed bytes first; they were logged before the reset and must be skipped.
        if (m_resetByteCount > 0)
        {
            // we have a bit of a special case here. The consumer invoked a
            // reset() of the filterd stream. This was enough data that we're
            // now going take it into account. A mark set during the replay counts these bytes too.
            if (m_isMarkSet)
            {
                m_bytesSinceMark += len;
            }
            if (len > m_resetByteCount)
            {
                outputStream.write(b, off + m_resetByteCount, len - m_resetByteCount);
                m_resetByteCount = 0;
            }
            else
            {
                // still reading in the same bytes that have been read before so
                // we don't log anything
                m_resetByteCount -= len;
                if (m_resetByteCount <= 0)
                {
                    // we've reset the entire buffer
                    m_resetByteCount = 0;
                }
            }
        }
        else
        {
            if (m_isMarkSet)
            {
                m_bytesSinceMark += len;
                // Once more than readLimit bytes have been read, a reset is no longer expected, so
                // mark tracking ends.
                if (m_bytesSinceMark > m_markLimit)
                {
                    // we've exceeded the threshold
                    m_isMarkSet = false;
                    m_markLimit = 0;
                    m_bytesSinceMark = 0;
                }
                // this won't have gone toofar and it's cleaner
                // to write all the way to the stream than do just
                // part of a buffer (note: this may have to become smarter
                // later)
                outputStream.write(b, off, len);
            }
            else
            {
                outputStream.write(b, off, len);
            }
        }
        // Flushed after every read so the log stays current if the stream stops without warning.
        outputStream.flush();
    }

    /**
     * Must follow mark; the bytes read since mark will come back from the filtered stream and are
     * already logged.
     */
    public void reset() throws IOException
    {
        // delegate this call
        filtered.reset();
        // and manage our special state
        m_resetByteCount += m_bytesSinceMark;
        m_bytesSinceMark = 0;
        // isMarkSet is now no longer valid
        m_isMarkSet = false;
    }

    public long skip(long n) throws IOException
    {
        return filtered.skip(n);
    }

    public void setOutputStream(OutputStream outStream)
    {
        outputStream = outStream;
    }

    public void closeOutputStream() throws IOException
    {
        if (null != outputStream)
        {
            // The field is cleared before the close, so reads that come during or after it stop
            // logging.
            OutputStream temp = outputStream;
            outputStream = null;
            temp.flush();
            temp.close();
        }
    }

    // just a little test case for digging around....
    static void unitTest()
    {
        try
        {
            // create an 'existing' file to start with
            BufferedOutputStream initialFile =
                new BufferedOutputStream(new FileOutputStream("testdata.bin"));
            for (int i = 0; i < 10000; ++i)
            {
                initialFile.write(i & 0xff);
            }
            initialFile.flush();
            initialFile.close();
            BufferedInputStream fileInput =
                new BufferedInputStream(new FileInputStream("testdata.bin"));
            LogableInputStream logable = new LogableInputStream(fileInput);
            BufferedOutputStream outStream =
                new BufferedOutputStream(new FileOutputStream("testdata2.bin"));
            logable.setOutputStream(outStream);
            // read some data
            int ch = logable.read();
            int index = 0;
            int errorCount = 0;
            while (ch != -1)
            {
                // we do our own sort of packetization, we just don't care what
                // the packets contains and we only have one packet for the
                // entire file
                if (index == 5)
                {
                    // test file only goes to 10,000. buffer is large enough to
                    // handle this
                    logable.mark(10000);
                    // request some more data
                    for (int j = 0; j < 100; ++j)
                    {
                        logable.read();
                    }
                    logable.reset();
                }
                ch = logable.read();
                index++;
            }
            outStream.flush();
            // now we validate the data....
            BufferedInputStream inputBasicOriginalFile =
                new BufferedInputStream(new FileInputStream("testdata.bin"));
            BufferedInputStream copyBasicFile = new BufferedInputStream(new FileInputStream(
                "testdata2.bin"));
            int charRead = 0;
            int charRead2 = 0;
            int count = 0;
            do
            {
                charRead = inputBasicOriginalFile.read();
                charRead2 = copyBasicFile.read();
                if (-1 != charRead)
                {
                    if (charRead != charRead2)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Match failed at offset: " + count); //$NON-NLS-1$
                        break;
                    }
                }
                ++count;
            } while (charRead != -1);
            if (charRead2 != charRead)
            {
                Trace.logInfo(TRACE_CONTEXT, " Extra bytes in copy start with: " + charRead2); //$NON-NLS-1$
            }
            Trace.logInfo(TRACE_CONTEXT, " Done"); //$NON-NLS-1$
            // Exits the JVM on success; this is meant for standalone runs only.
            System.exit(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
