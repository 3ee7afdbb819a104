package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.VideoPacket;

/**
 * Font table message carried in the video stream.
 */
public class FontTableMessage extends ResponsePacket implements
    VideoPacket
{
    /**
     * Returns the font data length.
     * @return the font data length
     */
    public int getFontDataLength()
    {
        return fontDataLength;
    }

    /**
     * Returns the font data.
     * @return the font data
     */
    public byte[] getFontData()
    {
        return fontData;
    }

    /**
     * Construct font table message
     */
    public FontTableMessage()
    {
        this(0);
    }

    /**
     * Construct font table message.
     * @param packetId packet id
     */
    public FontTableMessage(int packetId)
    {
        super(packetId);
    }

    /**
     * Returns offset.
     * @return offset
     */
    public int getTableOffset()
    {
        return tableOffset;
    }

    /**
     * Returns font id.
     * @return font id
     */
    public int getFontId()
    {
        return fontId;
    }

    /**
     * Returns the number of character sets in the font table.
     * @return the number of character sets in the font table
     */
    public int getNoCharacterSets()
    {
        return noCharacterSets;
    }

    /**
     * Sets the header and payload data.
     *
     * @param header header
     * @param payload payload
     * @param payloadLength payload length
     */
    public void setData(byte[] header, byte[] payload, int payloadLength)
    {
        // A null payload, a length under the 4-byte prefix, or a length past the array end clears
        // both lengths and returns. Id, set count, offset and font data keep their values from the
        // last good call.
        if (payload == null || payloadLength < 4 || payloadLength > payload.length)
        {
            payLoadLength = 0;
            fontDataLength = 0;
            return;
        }
        payLoadLength = payloadLength;
        payLoad = payload;
        // The first 4 bytes are id, set count and table offset, so a 4100-byte payload gives 4096
        // bytes of font data.
        fontDataLength = payloadLength - 4;
        // Id and set count are raw signed bytes, so values of 128 and over come out negative.
        fontId = payload[0];
        noCharacterSets = payload[1];
        tableOffset = getShort(payload, 2);
        // The buffer starts at 8 KiB and only grows; it is reused across calls, so bytes past
        // fontDataLength may hold data from an earlier table.
        if (fontData.length < fontDataLength)
        {
            fontData = new byte[fontDataLength];
        }
        System.arraycopy(payload, 4, fontData, 0, fontDataLength);
    }
    
    /**
     * Returns payload.
     *
     * @return payload
     */
    @Override
    public byte[] getPayload()
    {
        // setData assigns payLoad from the last accepted payload, so this and getVideoData return
        // null until a valid payload has been set.
        return payLoad;
    }

    public String getDisplayString()
    {
        return "Font Table";
    }

    public int getVideoDataLength()
    {
        // This is the whole payload length, 4-byte prefix included, or 0 after rejected input.
        return payLoadLength;
    }

    public byte[] getVideoData()
    {
        return payLoad;
    }

    private byte[] payLoad;
    private static final int FONT_DATA_LENGTH = 1024 * 8;
    private byte[] fontData = new byte[FONT_DATA_LENGTH];
    private int fontDataLength = 0;
    private int fontId = 0;
    private int noCharacterSets = 0;
    private int tableOffset = 0;
    private int payLoadLength = 0;
}
