/*
 * Base for inbound packets, with static helpers for reading from a stream and screening headers.
 * Its setData ignores its input unless a subclass overrides it.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponsePacket extends AvspPacket
{
    static int count=0;
    public ResponsePacket(int packetId)
    {
        super(packetId);
    }

    public static int readFully(InputStream in, byte[] buffer)
        throws IOException
    {
        return readFully(in, buffer, buffer.length);
    }

    /**
     * Repeats read until len bytes arrive, so reads of 3 and then 5 fill a len of 8. End of stream
     * at any point returns -1, even after a partial read. A len of 0 returns 0.
     */
    public static int readFully(InputStream in, byte[] buffer, int len)
        throws IOException
    {
        int bytes = in.read(buffer,0,len);
        if(bytes == -1)
            return -1;
        while(bytes < len)
        {
            int n = in.read(buffer,bytes,len - bytes);
            if(n == -1)
            {
                return -1;
            }
            bytes += n;
        }
        return bytes;
    }

    public void setData(byte[] header, byte[] payload) throws IOException
    {

    }

    // accepts the BEEF signature, a VID signature or a zeroed one
    static boolean checkHeader( byte[] header )
	{
		// The first form compares four bytes, but the other two compare only three, so header[3]
		// may hold anything.
		if ( (header[0] == 66 && header[1] == 69 && header[2] == 69 && header[3] == 70 ) || ( header[0] == 86 && header[1] == 73 && header[2] == 68 ) || ( header[0] == 0 && header[1] == 0 && header[2] == 0 ) )
		{
			return true;
		}
		return false;
	}
}
