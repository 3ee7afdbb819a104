package com.valtarex.kvm.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes reads through and copies the bytes read to an optional output stream; bytes re-read after
 * a reset are copied only once.
 */
public class FilteredVideoStream extends InputStream
{
	InputStream filtered; // Filtered input stream
	OutputStream outputStream; // used use to push data out.
	int m_resetByteCount = 0;
	int m_bytesSinceMark = 0;
	int m_markLimit = 0;
	boolean m_isMarkSet = false;
	byte[] m_temporaryBuff = new byte[1];

	public FilteredVideoStream(InputStream in)
	{
		filtered = in;
	}

	/**
	 * Returns the number of bytes that can be read from this buffered input
	 * stream without blocking.
	 */
	@Override
	public int available() throws IOException
	{
		return filtered.available();
	}

	/**
	 * Closes this input stream and releases any system resources associated with
	 * the stream.
	 */
	@Override
	public void close() throws IOException
	{
		filtered.close();
	}

	/**
	 * Marks the current position in this input stream.
	 */
	@Override
	public void mark(int markLimit)
	{
		// The wrapped stream does the actual mark; the fields here track only what has already
		// been copied out.
		filtered.mark(markLimit);
		
		m_resetByteCount = 0;

		m_isMarkSet = true;
		m_markLimit = markLimit;
	}

	/**
	 * Tests if this input stream supports the mark and reset methods. Since m
	 * supports one or more marks, flag true to indicate that this input stream
	 * supports the mark and reset methods.
	 */
	@Override
	public boolean markSupported()
	{
		return filtered.markSupported();
	}

	/**
	 * Reads the next byte of data, possibly using buffering to read data from the
	 * underlying filtered stream
	 */
	@Override
	public int read() throws IOException
	{
		int rval = filtered.read();
		// With no output stream set, nothing is copied, and end of stream is never copied.
		if (outputStream != null && rval != -1)
		{
			m_temporaryBuff[0] = (byte) (rval & 0xff);
			handleMarkAndReset(m_temporaryBuff, 0, 1);
		}
		return rval;
	}

	/**
	 * Reads data into the specified byte array, beginning at off, for up to len
	 * bytes.
	 */
	@Override
	public int read(byte buf[]) throws IOException
	{
		int rval = filtered.read(buf);
		if (outputStream != null && rval > 0) {
			handleMarkAndReset(buf, 0, rval);
		}
		return rval;
	}

	/**
	 * Reads data into the specified byte array, beginning at off, for up to len
	 * bytes.
	 */
	@Override
	public int read(byte buf[], int off, int len) throws IOException
	{
		int rval = filtered.read(buf, off, len);
		if (outputStream != null && rval > 0) {
			handleMarkAndReset(buf, off, rval);
		}
		return rval;
	}

	void handleMarkAndReset(byte[] buf, int off, int rval) throws IOException
	{
		// After a reset, the first m_resetByteCount bytes were copied before, so only the rest is
		// written: with 3 pending and 5 read, the last 2 go out.
		if (m_resetByteCount > 0)
		{
			if (rval > m_resetByteCount)
			{
				// Have data to return
				outputStream.write(buf, off + m_resetByteCount, rval - m_resetByteCount);
				m_resetByteCount = 0;
				m_markLimit = 0;
				m_isMarkSet = false;
			}
			else
			{
				m_resetByteCount -= rval;
				if (m_resetByteCount <= 0)
				{
					m_isMarkSet = false;
					m_resetByteCount = 0;
				}
			}
		}
		else if (m_isMarkSet)
		{
			m_bytesSinceMark += rval;
			// Past the mark limit a reset is no longer expected, so the count stops.
			if (m_bytesSinceMark > m_markLimit)
			{
				m_isMarkSet = false;
				m_markLimit = 0;
				m_bytesSinceMark = 0;
			}
			outputStream.write(buf, off, rval);
		}
		else
		{
			outputStream.write(buf, off, rval);
		}
	}

	/**
	 * Repositions this stream to the position at the time the mark method was
	 * last called on this input stream.
	 */
	@Override
	public void reset() throws IOException
	{
		filtered.reset();
		// The bytes read since the mark will come again, so record how many to skip when copying.
		m_resetByteCount = m_bytesSinceMark;
		m_bytesSinceMark = 0;
		m_isMarkSet = false;
	}

	/**
	 * Skips n bytes of input from this filtered input stream.
	 */
	@Override
	public long skip(long n) throws IOException
	{
		return filtered.skip(n);
	}

	public void setOutputStream(OutputStream out) {
		outputStream = out;
	}

}
