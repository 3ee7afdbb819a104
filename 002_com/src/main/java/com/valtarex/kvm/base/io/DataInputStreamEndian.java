package com.valtarex.kvm.base.io;

import com.valtarex.kvm.base.util.EndianXForm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The DataInputStreamEndian object is used to read the otherEndian byte order
 * from the socket.
 * 
 */
public class DataInputStreamEndian extends DataInputStream {
    // The socket
    Socket m_socket;

    /**
     * Constructor that is used to allocate the stream and save the socket
     * reference.
     * 
     * @param in
     *            The reference to the real input string
     * @param socket
     *            The socket to read from.
     */
    public DataInputStreamEndian(InputStream in, Socket socket) {
        // The socket is kept only so getSocket can return it; reads go through the given stream.
        super(in);
        m_socket = socket;
    }

    /** *
     * This routine will call the real read int routine and perform 
     * and endian check on the value.
     * @return
     * @throws IOException
     */
    public int readIntEndian() throws IOException {
        // Reads four bytes in network order, then lets EndianXForm swap them if the session needs
        // the other byte order.
        return EndianXForm.transForm(super.readInt());
    }

    /**
     * This method allows a short value to be read form the input stream
     * and being correctly swapped. 
     * @return
     * @throws IOException
     */
    public short readShortEndian() throws IOException {
        // Same as readIntEndian but for two bytes.
        return EndianXForm.transForm(super.readShort());
    }

    /**
     * This method allows a long value to be read form the input stream
     * and being correctly swapped. 
     * @return
     * @throws IOException
     */
    public long readLongEndian() throws IOException {
        // Same as readIntEndian but for eight bytes.
        return EndianXForm.transForm(super.readLong());
    }

    /**
     * Access the socket for this stream object
     * 
     * @return The socket
     */
    public Socket getSocket() {
        return m_socket;
    }
}
