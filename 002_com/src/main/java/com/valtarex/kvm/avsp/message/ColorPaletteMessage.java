/*
 * Decodes a color palette payload into packed RGB integers and keeps a reference to the raw
 * buffer. getPayload and getVideoData return that buffer, and getVideoDataLength returns the
 * length passed with it.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.VideoPacket;

import java.awt.Color;

/**
 * Color Palette packet object.
 * This is a packet to capture the color palette information needed to display the video.
 */
public class ColorPaletteMessage extends ResponsePacket implements VideoPacket {

    private static final int NUMBER_OF_COLORS_INDEX = 0;
    private static final int BITS_PER_CHANNEL_INDEX = 2;
    private static final int COLOR_INFO_START_INDEX = 4;
    private int numberOfColors = 0;
    private int bitsPerChannel = 0;
    private int colorPalette[];
    private byte[] payLoad;
    private int payLoadLength;

    public ColorPaletteMessage(int packetID) {
        super(packetID);
    }

    public int getBitsPerChannel() {
        return bitsPerChannel;
    }

    public int[] getColorPalette() {
        return colorPalette;
    }

    public int getNumberOfColors() {
        return numberOfColors;
    }

    public void setData(byte[] headerBuffer, byte[] dataBuffer, int payLoadLength) {

        payLoad = dataBuffer;
        this.payLoadLength = payLoadLength;

        // Layout: bytes 0-1 hold the color count and byte 2 the bits per channel; from byte 4 on,
        // each color takes 3 bytes of red, green and blue.
        int curIndex = COLOR_INFO_START_INDEX;
        numberOfColors = getShort(dataBuffer, NUMBER_OF_COLORS_INDEX);
        // Read as a signed byte, so values above 127 come out negative.
        bitsPerChannel = dataBuffer[BITS_PER_CHANNEL_INDEX];

        // Uses the smaller of the stated length and the buffer size so every entry lies inside
        // both; e.g. a length of 10 allows (10 - 4) / 3 = 2 colors, so a count of 3 throws.
        int available = (Math.min(payLoadLength, dataBuffer.length) - COLOR_INFO_START_INDEX) / 3;
        if (numberOfColors < 0 || numberOfColors > available) {
            throw new IllegalArgumentException("Invalid number of colors: " + numberOfColors);
        }

        colorPalette = new int[numberOfColors];

        for (int i = 0; i < numberOfColors; i++) {
            int r = dataBuffer[curIndex] & 0xFF;
            curIndex++;
            int g = dataBuffer[curIndex] & 0xFF;
            curIndex++;
            int b = dataBuffer[curIndex] & 0xFF;
            curIndex++;
            // getRGB packs the color with full alpha; e.g. red 0x12, green 0x34 and blue 0x56 give
            // 0xFF123456.
            colorPalette[i] = new Color(r, g, b).getRGB();
        }
    }

    public byte[] getPayload() {
        return payLoad;
    }

    public String getDisplayString() {
        return "Color Palette";
    }

    public int getVideoDataLength() {
        return payLoadLength;
    }

    public byte[] getVideoData() {
        return payLoad;
    }
};
