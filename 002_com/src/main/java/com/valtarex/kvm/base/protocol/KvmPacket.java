package com.valtarex.kvm.base.protocol;

import java.io.IOException;

/**
 * This interface provides methods needed for manipulating data packets.
 */
public interface KvmPacket
{
    /**
     * Returns the packet header data.
     * 
     * @return A byte array with header data.
     */
    public byte[] getHeader();

    /**
     * Returns a byte array with payload data.
     * 
     * @return A byte array.
     */
    public byte[] getPayload();

    /**
     * Sets the packet header and payload data.
     * 
     * @param headerData
     *            The packet header data.
     * @param packetData
     *            The packet payload data.
     * @throws IOException
     */
    public void setData(byte[] headerData, byte[] packetData) throws IOException;

    /**
     * Sets the packet header and payload data.
     * 
     * @param headerData
     *            The packet header data.
     * @param packetData
     *            The packet payload data.
     * @param packetLength
     *            The packet payload length.
     * @throws IOException
     */
    public void setData(byte[] headerData, byte[] packetData, int packetLength) throws IOException;

    /**
     * Sets the send pending flag.
     * 
     * @param isPending
     *            If set <code>true</code> the packet is waiting to be sent.
     */
    public void setIsSendPending(boolean isPending);

    /**
     * Returns the pending flag.
     * 
     * @return If set <code>true</code> a packet is waiting to be sent to the target.
     */
    public boolean isSendPending();

    /**
     * Returns if acknowledgment of the packet is requested.
     * 
     * @return If set <code>true</code> acknowledgment is requested.
     */
    public boolean isAckRequested();

    /**
     * Returns the packet Id.
     * 
     * @return The packet Id as an <code>int</code> value.
     */
    public int getPacketId();

    /**
     * Returns the packet display string.
     * 
     * @return The packet display string as a <code>String</code> type.
     */
    public String getDisplayString();

    /**
     * Returns the packet header and payload data length.
     * 
     * @return The packet data length as an <code>int</code> value.
     */
    public int getTotalLength();
}
