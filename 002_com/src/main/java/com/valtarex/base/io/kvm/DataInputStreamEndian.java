/*
 * Reads values stored low byte first: each method reads a big-endian value through
 * DataInputStream, then reverses its bytes with EndianXForm.
 */
package com.valtarex.base.io.kvm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class DataInputStreamEndian extends DataInputStream
{

    /**
     * Only handed back by getSocket; all reads go through the wrapped stream.
     */
    Socket m_socket;

    public DataInputStreamEndian(InputStream in, Socket socket)
    {
        super(in);
        m_socket = socket;
    }

    /**
     * Bytes 01 00 00 00 read as 0x01000000, which the swap turns into 1.
     */
    public int readIntEndian() throws IOException
    {
        return EndianXForm.transForm(super.readInt());
    }

    public short readShortEndian() throws IOException
    {
        return EndianXForm.transForm(super.readShort());
    }

    public long readLongEndian() throws IOException
    {
        return EndianXForm.transForm(super.readLong());
    }

    public Socket getSocket()
    {
        return m_socket;
    }
}
