/*
 * Decodes a video color palette into packed RGB integers and keeps the raw payload for callers
 * that read it as video data. The payload starts with a 16-bit color count at offset 0 and a
 * bits-per-channel byte at offset 2, followed by three bytes per color from offset 4.
 */
package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.VideoPacket;

import java.awt.Color;

public class ColorPaletteMessage extends ResponsePacket implements VideoPacket {
	private static final int NUMBER_OF_COLORS_INDEX = 0;
	private static final int BITS_PER_CHANNEL_INDEX = 2;
	private static final int COLOR_INFO_START_INDEX = 4;
	protected int numberOfColors = 0;
	protected int bitsPerChannel = 0;
	protected int[] colorPalette;
	protected byte[] payLoad;
	protected int payLoadLength;

	public ColorPaletteMessage(int packetType) 
	{
		super( packetType );
	}

	public int getBitsPerChannel() {
		return bitsPerChannel;
	}

	public int[] getColorPalette()
	{
		return colorPalette;
	}

	public int getNumberOfColors() {
		return numberOfColors;
	}

    /**
     * Stores the payload reference first, so getPayload and getVideoData return it even when too
     * few bytes arrive to form a palette.
     */
    @Override
	public void setData( byte[] header, byte[] payload, int payLoadLength )
    {
        this.payLoad = payload;
        this.payLoadLength = payLoadLength;
		int available = Math.min( payLoadLength, payload.length );
		// Fewer than four usable bytes give an empty palette and a zero count instead of reading
		// past the data.
		if (available < COLOR_INFO_START_INDEX) {
			numberOfColors = 0;
			bitsPerChannel = 0;
			colorPalette = new int[0];
			return;
		}
		numberOfColors = getShort( payload, NUMBER_OF_COLORS_INDEX );
		bitsPerChannel = payload[BITS_PER_CHANNEL_INDEX];

		// The count is clamped to the complete triples present. With 16 usable bytes, maxColors is
		// (16 - 4) / 3 = 4, so an announced count of 10 becomes 4 and a negative count becomes 0.
		int maxColors = (available - COLOR_INFO_START_INDEX) / 3;
		if (numberOfColors < 0 || numberOfColors > maxColors) {
			numberOfColors = Math.max( 0, Math.min( numberOfColors, maxColors ) );
		}

		colorPalette = new int[numberOfColors];
		int index = COLOR_INFO_START_INDEX;
		for (int i = 0; i < numberOfColors; ++i) {
			int red = payload[index++] & 0xFF;
			int green = payload[index++] & 0xFF;
			int blue = payload[index++] & 0xFF;

			// Color.getRGB packs each entry as opaque ARGB, so 255, 0, 0 becomes 0xFFFF0000.
			colorPalette[i] = new Color( red, green, blue ).getRGB();
		}
		
	}
	
    @Override
	public byte[] getPayload() {
		return payLoad;
	}

	public String getDisplayString() {
		return "Color Palette";
	}

	/**
	 * Reports the length passed to setData, which can differ from the array's actual size.
	 */
	public int getVideoDataLength()
	{
	    return payLoadLength;
	}
	
    public byte[] getVideoData()
    {
        return payLoad;
    }

	
}
