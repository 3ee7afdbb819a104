package com.valtarex.base.io.kvm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutputStream that can also write values low byte first.
 */
public class DataOutputStreamEndian extends DataOutputStream
{
    private final static String TRACE_CONTEXT = "VideoViewer"; //$NON-NLS-1$

    public DataOutputStreamEndian(OutputStream out)
    {
        super(out);
    }

    // Write an 4 byte integer to the underlying out stream, obeying the endian
    public void writeIntEndian(int num) throws IOException
    {
        // A value of 0x11223344 goes out as the bytes 44 33 22 11.
        super.writeInt(EndianXForm.transForm(num));
    }

    // Write an short to the underlying out stream, obeying the endian
    public void writeShortEndian(short num) throws IOException
    {
        super.writeShort(EndianXForm.transForm(num));
    }

    // Write a long to the underlying out stream, obeying the endian
    public void writeLongEndian(long num) throws IOException
    {
        super.writeLong(EndianXForm.transForm(num));
    }

    /**
     * Writes the array in reverse order; a null array writes nothing and raises no error.
     */
    public void writeByteArrayEndian(byte bytes[]) throws IOException
    {
        try
        {
            super.write(EndianXForm.transForm(bytes));
        }
        catch (NullPointerException e)
        {
            // just protect and avoid NPE, do nothing
        }
    }

    /**
     * Plain write with no byte swap.
     */
    public void write(byte bytes[]) throws IOException
    {
        super.write(bytes);
    }

    /**
     * Writes the bytes as they are, with no reordering.
     */
    public void write(byte[] bytes, int off, int len) throws IOException
    {
        super.write(bytes, off, len);
    }
}
