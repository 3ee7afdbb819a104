/*
 * Holds a color palette as a DVR record. It is filled either from a stored header and payload
 * through setData or from a live palette message through setLiveData, and written back out by
 * getByteData. Both fill paths set the color count, the bits per channel and the raw RGB bytes
 * that getByteData appends after its 20-byte header, so one of them must run before serializing.
 * Only setData also rebuilds the packed colorPalette array; setLiveData leaves that array as it
 * was. getAbsoluteTime adds ms_offset to the start time given through setHeaderStartTime.
 */
package com.valtarex.kvm.decoder.dvr.rle;

import com.valtarex.packet.avsp.ColorPaletteMessage;
import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.util.log.Trace;

import java.awt.Color;

public class ColorPaletteDVRMessage extends ColorPaletteMessage implements RLEDVRHeaderPacket {

    private static final String TRACE_CONTEXT = ColorPaletteDVRMessage.class.getSimpleName();

    /**
     * Parsed as hexadecimal into userTag by setLiveData; the long result is narrowed to int,
     * keeping its low 32 bits.
     */
    String magicStr = "deadbeef";
    /**
     * Written at bytes 4 to 7 of the record; only setLiveData assigns it, so a record filled
     * through setData alone writes zero there.
     */
    int userTag;
    int packetSize;
    int packetType = 136;
    /**
     * Written at bytes 8 to 11 and added to m_headerStartTime by getAbsoluteTime.
     */
    private int ms_offset;
    private int length;
    int headerLength = 20;
    long m_headerStartTime;
    byte[] colorByteData;
    /**
     * Raw palette byte count, three per color: 16 colors give 48.
     */
    int colorByteDataLength;

    public ColorPaletteDVRMessage() {
        super(136);
    }

    @Override
    public void setHeaderData(byte[] headerData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getPacketSize() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getPacketType() {
        return packetType;
    }

    @Override
    public int getHeaderPacketLength() {
        return headerLength;
    }

    public boolean isRefFrame() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isBOF() {
        return true;
    }

    public boolean isEOF() {
        return true;
    }

    @Override
    public void setData(byte[] header, byte[] payload) {
        // Header bytes 16 to 19 hold type, bits per channel and a two-byte color count, the same
        // positions getByteData writes; the mask keeps a type above 127 from reading back
        // negative.
        packetType = 0xFF & header[16];
        bitsPerChannel = header[17];

        numberOfColors = getShort(header, 18);

        colorByteDataLength = numberOfColors * 3;

        // The payload must hold at least three bytes per color, or the loop and the copy below run
        // past its end.
        colorPalette = new int[numberOfColors];
        // payload holds one RGB triplet per palette entry
        int byteIndex = 0;
        for (int i = 0; i < numberOfColors; i++) {
            int red = payload[byteIndex++] & 0xFF;
            int green = payload[byteIndex++] & 0xFF;
            int blue = payload[byteIndex++] & 0xFF;
            // Color packs the channels with full alpha: red 0x10, green 0x20, blue 0x30 give
            // getRGB() 0xFF102030, a negative int.
            Color clr = new Color(red, green, blue);
            colorPalette[i] = clr.getRGB();
        }
        // The raw triplets are kept as well so getByteData can write them back unchanged.
        colorByteData = new byte[colorByteDataLength];
        System.arraycopy(payload, 0, colorByteData, 0, colorByteDataLength);
    }

    public void setLiveData(ResponsePacket resp) {
        Trace.logInfo(TRACE_CONTEXT, "RVAS_PALETTE_DATA");
        userTag = (int) Long.parseLong(magicStr, 16);

        ColorPaletteMessage cpm = (ColorPaletteMessage) resp;
        numberOfColors = cpm.getNumberOfColors();
        bitsPerChannel = cpm.getBitsPerChannel();
        payLoadLength = cpm.getVideoDataLength();

        colorByteDataLength = numberOfColors * 3;
        colorByteData = new byte[colorByteDataLength];
        // The palette bytes start four bytes into the live payload, so its first four bytes are
        // skipped; packetType keeps its default because nothing here overwrites it.
        System.arraycopy(cpm.getPayload(), 4, colorByteData, 0, colorByteDataLength);
    }

    /**
     * Serializes the palette as a DVR record: a 20-byte header followed by one RGB triplet per
     * color, so 256 colors give 20 + 768 = 788 bytes. colorByteData is filled by setData or
     * setLiveData.
     */
    public byte[] getByteData() {
        length = headerLength + colorByteDataLength;
        byte[] data = new byte[length];

        setInt(length, data, 0); //pkt->len

        setInt(userTag, data, 4); //pkt->magic

        setInt(ms_offset, data, 8);

        // packetSize counts the bytes after the length, tag and offset words: a 788-byte record
        // gives 776.
        packetSize = length - 12;
        setInt(packetSize, data, 12);

        setByte(packetType, data, 16);
        setByte(bitsPerChannel, data, 17);
        setShort(numberOfColors, data, 18);

        System.arraycopy(colorByteData, 0, data, headerLength, colorByteDataLength);
        return data;
    }

    public void setMs_offset(int value) {
        ms_offset = value;
    }

    public int getMs_offset() {
        return ms_offset;
    }

    /**
     * Computes the size without storing it in length, unlike getByteData.
     */
    public int getLength() {
        return headerLength + colorByteDataLength;
    }

    public int getDecoderType() {
        return 5;
    }

    public void setByteData(byte[] data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setHeaderStartTime(long startTime) {
        m_headerStartTime = startTime;
    }

    /**
     * ms_offset is widened to long before the addition.
     */
    public long getAbsoluteTime() {
        return m_headerStartTime + ms_offset;
    }

    public int getWidth() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getHeight() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
