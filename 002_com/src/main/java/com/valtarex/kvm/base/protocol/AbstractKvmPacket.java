package com.valtarex.kvm.base.protocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The <code>AbstractKvmPacket</code> class provides methods needed for manipulating data packets.
 */
public abstract class AbstractKvmPacket implements KvmPacket
{
    /**
     * Pending flag and id are plain fields with no synchronization; callers share them across
     * threads.
     */
    protected boolean m_isSendPending;

    protected int m_packetId;

    public AbstractKvmPacket()
    {
    }

    /**
     * Sets the packet pending flag. If set to <code>true</code> the packet is waiting to be sent to the target.
     * 
     * @param isSendPending
     *            If <code>true</code> the packet is waiting to be sent to the target.
     */
    public void setIsSendPending(boolean isSendPending)
    {
        m_isSendPending = isSendPending;
    }

    /**
     * Returns if the packet is pending send to the target.
     * 
     * @return <code>true</code> if a packet is waiting to be sent to the target.
     */
    public boolean isSendPending()
    {
        return m_isSendPending;
    }

    /**
     * Sets the Id associated with the packet.
     * 
     * @param packetId
     *            The packet Id as an <code>int</code> value.
     */
    public void setPacketId(int packetId)
    {
        m_packetId = packetId;
    }

    /**
     * Returns the packet Id associated with the specified packet data.
     * 
     * @return int Packet Id.
     */
    public int getPacketId()
    {
        return m_packetId;
    }

    /**
     * Sets the contents of the packet.
     * 
     * @param header
     *            The header data.
     * @param payload
     *            The packet payload data.
     * @param payloadLength
     *            The packet payload length.
     */
    public void setData(byte[] header, byte[] payload, int payloadLength) throws IOException
    {
        // should be overridden by subclasses if payloadLength can differ from the payload array length
        setData(header, payload);
    }

    /**
     * Reads a big-endian 4 byte integer from the buffer.
     * 
     * @param buffer
     *            A buffer with packet data.
     * @param offset
     *            The location in the buffer where the integer is stored.
     * @return The integer value.
     */
    public static int getInt(byte[] buffer, int offset)
    {
        // we need to &0xff on every byte we are going to OR
        // otherwise sign extension will occur
        return ((buffer[offset] & 0xff) << 24) | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8 | (buffer[offset + 3] & 0xff);
    }

    /**
     * Decodes a UTF-8 string from the buffer.
     * 
     * @param buffer
     *            The buffer holding the string data.
     * @param offset
     *            The offset in the buffer where the string data starts.
     * @param length
     *            The number of bytes to decode.
     * @return The decoded String.
     */
    public static String getUTF8(byte[] buffer, int offset, int length)
    {
        try
        {
            // A negative length throws NegativeArraySizeException; bytes past buffer's end throw
            // IndexOutOfBoundsException.
            byte[] temp = new byte[length];

            System.arraycopy(buffer, offset, temp, 0, length);

            return new String(temp, "UTF-8");
        }
        catch(UnsupportedEncodingException uee)
        {
            // datagrams uses unicode for strings, this should not happen
            throw new RuntimeException(uee);
        }
    }

    /**
     * Writes s as UTF-8 into a fixed-width field and zero-pads the rest. A null s zero-fills the
     * whole field. The encoded bytes are copied in full even if longer than length, and the return
     * value is always offset + length; "héllo" with length 8 takes 6 bytes plus 2 zeros.
     */
    public static int setUTF8(String s, byte[] buffer, int offset, int length)
    {
        if(s == null)
        {
            for(int i = 0; i < length; i++)
            {
                buffer[offset + i] = 0;
            }
        }
        else
        {
            try
            {
                byte[] tempBytes = s.getBytes("UTF-8");
                System.arraycopy(tempBytes, 0, buffer, offset, tempBytes.length);

                for(int i = tempBytes.length; i < length; i++)
                {
                    buffer[offset + i] = 0;
                }
            }
            catch(UnsupportedEncodingException uee)
            {
                // datagrams uses unicode for strings, this should not happen
                throw new RuntimeException(uee);
            }
        }

        return offset + length;
    }

    /**
     * Reads an unsigned big-endian 16-bit value, 0..65535; masking with 0xff stops sign extension,
     * so bytes 0xFF 0xFE give 65534, not a negative number.
     */
    public static int getShort(byte[] buffer, int offset)
    {
        int b1 = buffer[offset] & 0xff;
        int b2 = buffer[offset + 1] & 0xff;
        return (b1 << 8) | b2;
    }

    /**
     * Only the low 16 bits of i are stored; 0x12345 is written as 0x23 0x45. Returns the offset
     * just past the written bytes.
     */
    public static int setShort(int i, byte[] buffer, int offset)
    {
        buffer[offset] = (byte) ((i >>> 8) & 0xff);
        buffer[offset + 1] = (byte) (i & 0xff);

        return offset + 2;
    }

    /**
     * Big-endian, most significant byte first, matching getInt; returns offset + 4.
     */
    public static int setInt(int i, byte[] buffer, int offset)
    {
        buffer[offset] = (byte) ((i >>> 24) & 0xff);
        buffer[offset + 1] = (byte) ((i >>> 16) & 0xff);
        buffer[offset + 2] = (byte) ((i >>> 8) & 0xff);
        buffer[offset + 3] = (byte) (i & 0xff);
        return offset + 4;
    }

    /**
     * Only the low 8 bits are kept; 300 is stored as 44.
     */
    public static int setByte(int i, byte[] buffer, int offset)
    {
        buffer[offset] = (byte) (i & 0xff);
        return offset + 1;
    }

    /**
     * Sets the bytes in the destination array starting at the offset parameter with the bytes from the
     * source array.
     * 
     * @param dataToAppend
     *            Bytes to be appended.
     * @param data
     *            the destination bytes where the new bytes will be appended to.
     * @param dataOffset
     *            The offest in the destination byte array where the data will be appended.
     *            
     * @return The offset just past the appended bytes.
     *            
     */
    public static int setBytes(byte[] dataToAppend, byte[] data, int dataOffset)
    {
        System.arraycopy(dataToAppend, 0, data, dataOffset, dataToAppend.length);
        return dataOffset + dataToAppend.length;
    }

    /**
     * Returns if an acknowledgment is requested for the packet.
     * 
     * @return <code>true</code> if an acknowledgment is requested.
     */
    public boolean isAckRequested()
    {
        // Default is no acknowledgment; subclasses override when one is wanted.
        return false;
    }
}
