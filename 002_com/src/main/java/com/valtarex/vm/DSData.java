package com.valtarex.vm;

import java.util.Arrays;

class DSData {

    // Class Constants
    private final static int MAX_DATA_SIZE = 8220;

    // Member Variables
    private byte[] m_data = new byte[MAX_DATA_SIZE];
    /**
     * Bytes from index 0 up to this length are the valid content; the rest of m_data is unused.
     */
    private int m_nUsedLength = 0; // Data used length, For the data that need to process from index 0 to index m_nUsedLength
    private int m_nDataID; // Key to identify a DSData
    private int m_nPacketHeaderLength; // The size of all the header of the packet
    /**
     * getPacketLength reads four bytes starting here, so this offset plus 3 must lie inside
     * m_data.
     */
    private int m_nPacketLengthOffset; // Offset to get the packet length from the packet data

    // Constructor
    // Creates a DSData without an ID.
    public DSData(int nPacketHeaderLength, int nPacketLengthOffset) {
        super();
        m_nPacketHeaderLength = nPacketHeaderLength;
        m_nPacketLengthOffset = nPacketLengthOffset;
    }

    // Creates a DSData with the given ID.
    public DSData(int nID, int nPacketHeaderLength, int nPacketLengthOffset) {
        super();
        m_nDataID = nID;
        m_nPacketHeaderLength = nPacketHeaderLength;
        m_nPacketLengthOffset = nPacketLengthOffset;
    }

    /**
     * Set the data used length of the m_data byte array.
     * @param nUsedLength     int, actually used length of the byte array
     */
    public void setUsedLength(int nUsedLength) {
        m_nUsedLength = nUsedLength;
    }

    /**
     * Gets the data used length of the m_data byte array.
     * @return int
     */
    public int getUsedLength() {
        return m_nUsedLength;
    }

    /**
     * Gets the data byte array
     * @return byte[]
     */
    public byte[] getData() {
        return m_data;
    }

    /**
     * Sets the data byte array
     * @param data byte[]
     */
    public void setData(byte[] data) {
        // Replaces the buffer outright, so getSize then returns the new array's length, not
        // MAX_DATA_SIZE.
        m_data = data;
    }

    /**
     * Sets a byte at a particular index of the data byte array
     * @param input index into the data array
     * @param value byte to store
     */
    public void setData(byte input, byte value) {
        // The byte index is signed, so only indexes 0 to 127 are reachable and negative values
        // throw.
        m_data[input] = value;
    }

    /**
     * Gets the packet length of the m_data byte array
     * @return int
     */
    public int getPacketLength() {
        // Big-endian 32-bit read; each mask removes sign extension, so bytes 00 00 01 00 give 256.
        return (0xff000000 & (m_data[m_nPacketLengthOffset] << 24)) | (0x00ff0000 & (m_data[m_nPacketLengthOffset + 1] << 16))
            | (0x0000ff00 & (m_data[m_nPacketLengthOffset + 2] << 8)) | (0x000000ff & m_data[m_nPacketLengthOffset + 3]);
    }

    /**
     * Clears the all the values of the headers and command area of a given buffer.
     */
    public void clearHeaderAndCommand() {
        // Zeroes the header plus the 8 bytes after it, so the buffer must be at least
        // m_nPacketHeaderLength + 8 long.
        for (int nIndex = 0; nIndex < m_nPacketHeaderLength + 8; nIndex++) {
            m_data[nIndex] = 0;
        }
    }

    /**
     * Gets the total size of the m_data
     * @return int
     */
    public int getSize() {
        return m_data.length;
    }

    private void clearAll() {
        Arrays.fill(m_data, (byte) 0);
    }

    public byte getInfo(int index) {
        return m_data[index];
    }
}
