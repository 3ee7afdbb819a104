package com.valtarex.kvm.decoder.dvc;

import com.valtarex.packet.kvm.AbstractKvmPacket;
import com.valtarex.packet.kvm.VideoPacket;

/**
 * The EDVCPacket class represents a DVC Packet. The objects of EDVCPackets are generic KVMPackets that
 * have to have the following interfaces: Video Packet(provides interfaces that all video packets
 * must have)
 */
public class EDVCPacket extends AbstractKvmPacket implements VideoPacket, DVCVideoPacket {
    // ///////////////////////////// constants ///////////////////////

    public static final int HEADER_LENGTH = 20;
    
    // /////////////////////// variables ////////////////////////////

    /** Length of the video data. */
    int m_videoDataLength;

    /** Video data. */
    byte[] m_videoData;

    /** Height of the frame. */
    int m_height;

    /** Width of the frame. */
    int m_width;

    /** Set to true if this is the beginning of the frame. */
    boolean m_isBOF;

    /** Set to true if this is the end of the frame. */
    boolean m_isEOF;

    /** set to true if this is a reference frame. */
    protected boolean m_isReference;

    /**
     * The raw checksum that has been added to the header of DVC-4 end-of-frame
     * packets. 16 bit number.
     */
    protected int m_rawDataChecksum;

    /** The frame number. */
    protected int m_frameNumber;

    /** The sequence number of the packet within the frame. */
    protected int m_sequenceNumber;

    /** The packet magic. */
    private byte magic[] = new byte[8];

    /** Magic used for packet type identification. */
    protected static byte[] MAGIC =
            {0xd, 0xe, 0xa, 0xd, 0xb, 0xe, 0xe, 0xf};

    // ///////////////////////////// public methods (getters and setters) /////

	public void setFrameNumber(int frameNumber) {
		m_frameNumber = frameNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		m_sequenceNumber = sequenceNumber;
	}

	public void setWidth(int width) {
		m_width = width;
	}

	public void setHeight(int height) {
		m_height = height;
	}

	public void setIsBOF(boolean BOF) {
		m_isBOF = BOF;
	}

	public void setIsEOF(boolean EOF) {
		m_isEOF = EOF;
	}
	
	/**
	 * Returns the frame number.
	 * 
	 * @return the frame number.
	 * @see com.valtarex.packet.kvm.VideoPacket#getFrameNumber()
	 */
	public int getFrameNumber()
	{
		return m_frameNumber;
	}

	/**
	 * Returns the sequence number.
	 * 
	 * @return the sequence number.
	 * @see com.valtarex.packet.kvm.VideoPacket#getSequenceNumber()
	 */
	public int getSequenceNumber()
	{
		return m_sequenceNumber;
	}

	/**
	 * Returns the video width.
	 * 
	 * @return the video width.
	 * @see com.valtarex.packet.kvm.VideoPacket#getWidth()
	 */
	public int getWidth()
	{
		return m_width;
	}

	/**
	 * Returns the video height.
	 * 
	 * @return the video height.
	 * @see com.valtarex.packet.kvm.VideoPacket#getHeight()
	 */
	public int getHeight()
	{
		return m_height;
	}

	/**
	 * Returns if the video is the beginning of the frame.
	 * 
	 * @return if the video is the beginning of the frame.
	 * @see com.valtarex.packet.kvm.VideoPacket#getIsBOF()
	 */
	public boolean getIsBOF()
	{
		return m_isBOF;
	}
	
    /**
     * Returns the raw checksum of the DVC-4 video data.
     * 
     * @return the raw data checksum.
     */
    public int getRawDataChecksum() {
        return m_rawDataChecksum;
    }

	/**
	 * Returns if the video is the end of the frame.
	 * 
	 * @return if the video is the end of the frame.
	 * @see com.valtarex.packet.kvm.VideoPacket#getIsEOF()
	 */
	public boolean getIsEOF()
	{
		return m_isEOF;
	}


    /**
     * Accepts a block of new video data for the packet. The incoming array is
     * not used directly by this object, only the contents are copied into a
     * private array.
     * 
     * @param data
     *            array containing new video data.
     * @param offset
     *            starting offset in the array of new video data.
     * @param length
     *            number of new bytes to copy.
     */
    public void setVideoData(byte[] data, int offset, int length) {
        // If the video data is null or too small, construct it
        if ((m_videoData == null) || (m_videoData.length < length)) {
            m_videoData = new byte[length];
        }
        m_videoDataLength = length;

        System.arraycopy(data, offset, m_videoData, 0, length);

    }

    /**
     * Assigns video data and height, width and frame number to the video
     * packet.
     * 
     * @param h
     *            the array containing the headerfields.
     * @param v
     *            the array containing the video data.
     */
    public void setData(byte[] h, byte[] v) {
    	setData(h, v, v.length);
    }
    
    /**
     * Assigns video data and height, width and frame number to the video
     * packet.
     * 
     * @param h
     *            the array containing the headerfields.
     * @param v
     *            the array containing the video data.
     * @param length
     *            The number of valid bytes in v. 
     */
    public void setData(byte[] h, byte[] v, int length) {
        setVideoData(v, 0, length);
        // Header layout: frame number at offset 4, sequence at 6, width at 8, height at 10, each
        // read by getShort, and flag bits at 12.
        m_frameNumber = getShort(h, 4);
        m_sequenceNumber = getShort(h, 6);
        m_width = getShort(h, 8);
        m_height = getShort(h, 10);

        byte flags = h[12];

        m_isBOF = ((flags & 0x01)>0);
        m_isEOF = ((flags & 0x02)>0);
        m_isReference = ((flags & 0x04)>0);
        
        // End-of-frame packets carry the checksum in the header, right after the flags at 12.
        if (m_isEOF) {
            m_rawDataChecksum = getShort(h, 13);
        }
    }

	public byte[] getHeader() {
		final byte[] header = new byte[HEADER_LENGTH];
		int index = 0;
		
		int flags = 0;
		
		if (m_isBOF) {
			flags |= 0x01;
		}
		if (m_isEOF) {
			flags |= 0x02;
		}
		if (m_isReference) {
			flags |= 0x04;
		}
		
		// Header written as 8 magic bytes, four shorts, flags, checksum and a trailing zero byte,
		// which fills the 20 bytes of HEADER_LENGTH when shorts take two bytes each.
		index = setBytes(MAGIC, header, index);
		index = setShort(m_frameNumber, header, index);
		index = setShort(m_sequenceNumber, header, index);
		index = setShort(m_width, header, index);
		index = setShort(m_height, header, index);
		index = setByte(flags, header, index);
		index = setShort(m_rawDataChecksum, header, index);
		setByte(0, header, index);

		return header;
	}

	public byte[] getPayload() {
		// A trimmed copy is returned when the reused buffer is longer than the valid data;
		// otherwise the internal array itself is returned.
		if (m_videoData.length != m_videoDataLength)
		{
			final byte[] temp = new byte[m_videoDataLength];
            System.arraycopy(m_videoData, 0, temp, 0, m_videoDataLength);
			return temp;
		}
		return m_videoData;
	}
    
    /**
     * Accessor for the video data array. This array may be larger than the
     * current video data and the video data length should be used to
     * get the length of the video data.
     * 
     * @return video data array.
     */
    public byte[] getVideoData() {
        return m_videoData;
    }

    /**
     * Accessor for the video data length. This array may be larger than the
     * current video data and all array accesses should stop at the length
     * indicated by this method.
     * 
     * @return length of the video data.
     */
    public int getVideoDataLength() {
        return m_videoDataLength;
    }
    
	public String getDisplayString() {
        return "Video Packet";
    }

    /**
     * Returns the length of the packet with headers.
     * 
     * @return the length of the packet.
     */
    public int getPacketLength() {
        // Adds four bytes beyond the header and payload to the packet length.
        return m_videoDataLength + 4 + HEADER_LENGTH;
    }

    /**
     * Returns the length of the packet including headers, the data payload,
     * and checksums.
     * 
     * @return the length of the packet.
     */
    public int getTotalLength() {
        return getPacketLength();
    }

	public int getHEADER_LENGTH() {
		return HEADER_LENGTH;
	}
	
}
