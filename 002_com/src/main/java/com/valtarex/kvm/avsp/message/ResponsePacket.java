package com.valtarex.kvm.avsp.message;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponsePacket extends AvspPacket
{
    static int count = 0;

    public ResponsePacket(int packetId)
    {
        super(packetId);
    }

    /**
     * Read from an input stream until the passed in buffer is full. This
     * function blocks until the buffer is completely filled.
     * @param buffer Buffer to read into
     */
    public static int readFully(final InputStream stream, byte[] buffer) throws IOException
    {
        return readFully(stream, buffer, buffer.length);
    }

    /**
     * Read from an input stream until length bytes have been read into the
     * passed in buffer. This function blocks until that many bytes arrive.
     * @param buffer Buffer to read into
     */
    public static int readFully(final InputStream stream, byte[] buffer, int length) throws IOException
    {
        // A short first read is normal for streams; the loop below keeps reading until length
        // bytes have arrived.
        int rc = stream.read(buffer, 0, length);
        // End of stream returns -1 even when some bytes were already read, so a partial buffer is
        // never reported as a count.
        if (rc == -1) return -1;

        while (rc < length)
        {
            // Each read fills from the current offset rc, so earlier bytes are never overwritten.
            int n = stream.read(buffer, rc, length - rc);
            if (n == -1) return -1;
            rc += n;
        }
        return rc;
    }

    public void setData(byte[] header, byte[] data) throws IOException
    {
    }

    static boolean checkHeader(byte[] header)
    {
        // Header is valid if it starts with "BEEF", "VID" or three zero bytes; the caller must
        // pass at least four bytes.
        if (header[0] == 'B' && header[1] == 'E' && header[2] == 'E' && header[3] == 'F')
            return true;
        if (header[0] == 'V' && header[1] == 'I' && header[2] == 'D')
            return true;
        if (header[0] == 0 && header[1] == 0 && header[2] == 0)
            return true;
        return false;
    }

    /**
     * Does nothing, so a failed checkHeader causes no skip-ahead on the stream.
     */
    static void attemptResync(InputStream stream) throws IOException
    {
    }
}
