/*
 * Builds the palette record used in DVR text-mode recording and serializes it. setData fills the
 * palette from a recorded sub-packet header and its trailing RGB bytes, and setLiveData copies it
 * from a live ColorPaletteMessage. getByteData writes a 27-byte header followed by the raw RGB
 * bytes, three per color. getAbsoluteTime adds the relative ms_offset to the start time given to
 * setHeaderStartTime. Every instance reports itself as a reference frame that both begins and ends
 * a frame.
 */
package com.valtarex.kvm.decoder.dvr.text;

import com.valtarex.kvm.decoder.dvr.DVRPacket;
import com.valtarex.packet.avsp.ColorPaletteMessage;
import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.util.log.Trace;

import java.awt.Color;

public class ColorPaletteTextDVRMessage extends ColorPaletteMessage implements DVRPacket {

	private static final String TRACE_CONTEXT = "ColorPaletteTextDVRMessage";
	
	String magicStr = "deadbeef";
	int userTag;
	int packetSize; //length - 20
	private int ms_offset;
	private int length;
	/**
	 * The header spans bytes 0 to 26, and getByteData copies the color bytes starting at this
	 * offset.
	 */
	int headerLength = 27;
	long m_headerStartTime; //ms_offset+m_headerStartTime=absolute time
	byte[] colorByteData;
	int colorByteDataLength;
	
	protected int hres;//int
	protected int vres;//int
	protected byte flags;
	protected int mode;
	protected byte reserved=0; //short


	public ColorPaletteTextDVRMessage() {
		// The same 0x88 is passed to the superclass and kept in mode, which getByteData writes at
		// byte 17.
		super(0x88);
		mode = 0x88;
	}

	public boolean isRefFrame() {
		return true;
	}

	public boolean isBOF() {
		return true;
	}

	public boolean isEOF() {
		return true;
	}

	@Override
	public void setData(byte[] subPacketHeader, byte[] destinationData) {
		// These offsets match where getByteData writes the fields: bitsPerChannel at byte 24 and
		// the count as a short at 25.
		bitsPerChannel=subPacketHeader[24];
		numberOfColors=getShort(subPacketHeader, 25);
		int availableColors = destinationData.length / 3;
		// The count is clamped to 0..availableColors so the copy and loop never read past the
		// array. For example, 10 bytes hold 3 colors, so a count of 5 becomes 3 and a negative
		// count becomes 0.
		if (numberOfColors < 0 || numberOfColors > availableColors) {
			numberOfColors = Math.max(0, Math.min(numberOfColors, availableColors));
		}
		colorByteDataLength=numberOfColors*3;
		colorByteData = new byte[colorByteDataLength];
		System.arraycopy(destinationData, 0, colorByteData, 0, colorByteDataLength);
		int index = 0;
		colorPalette = new int[numberOfColors];
		int r, g, b;
		for (int i = 0; i < numberOfColors; i++) {
			r = destinationData[index] & 0xff;
			index++;
			g = destinationData[index] & 0xff;
			index++;
			b = destinationData[index] & 0xff;
			index++;
			// Color.getRGB packs the three channels with alpha 255 into one ARGB int.
			colorPalette[i] = new Color(r, g, b).getRGB();
		}	
	}

	@Override
	public void setLiveData(ResponsePacket pkt) {
		Trace.logInfo(TRACE_CONTEXT, "RVAS_PALETTE_DATA");
        // Long.parseLong followed by the int cast keeps the low 32 bits, so a hex value above
        // Integer.MAX_VALUE becomes a negative int instead of failing as Integer.parseInt would.
        userTag = (int)Long.parseLong(magicStr, 16);
		ColorPaletteMessage paletteMsg = (ColorPaletteMessage)pkt;
		numberOfColors=paletteMsg.getNumberOfColors();
		bitsPerChannel=paletteMsg.getBitsPerChannel();
		payLoadLength=paletteMsg.getVideoDataLength();
		colorByteDataLength=3*numberOfColors;
		colorByteData = new byte[colorByteDataLength];
		// The color bytes start 4 bytes into the live payload, so that payload must hold at least
		// 4 + 3 * numberOfColors bytes or arraycopy throws.
		System.arraycopy(paletteMsg.getPayload(), 4,colorByteData, 0 ,colorByteDataLength);
	}

	
	public void setMs_offset(int ms_offset) {//relative time
		this.ms_offset = ms_offset;
	}

	public int getMs_offset() {
		return this.ms_offset;
	}

	@Override
	public byte[] getByteData() {
		int offset=0;
		// For example, 2 colors give 27 + 6 = 33 bytes.
		length=headerLength+ colorByteDataLength;
		
		byte[] destinationData = new byte[length];
		setInt(length,destinationData,offset);
		offset+=4;
		setInt(userTag,destinationData,offset);
		offset+=4;
		setInt(ms_offset,destinationData,offset);
		offset+=4;
		setShort(hres,destinationData,offset);
		offset+=2;
		setShort(vres,destinationData,offset);
		offset+=2;
		setByte(flags,destinationData,offset);
		offset+=1;
		setByte(mode,destinationData,offset);
		offset+=1;
		setShort(reserved,destinationData,offset);
		offset+=2;
		// packetSize counts the bytes after the first 20, so the 33-byte example gives 13.
		packetSize = length - 20;//ColorpaletteTextDVR Header Length=27
		setInt(packetSize,destinationData,offset);
		offset+=4;
		setByte(bitsPerChannel,destinationData,offset);
		offset+=1;
		// The color count occupies bytes 25-26, which ends the header exactly at headerLength.
		// colorByteData is set by both setData and setLiveData.
		setShort(numberOfColors,destinationData,offset);
		// colorByteData must already be filled by setData or setLiveData, or this copy fails on
		// null.
		System.arraycopy(this.colorByteData,0,destinationData,headerLength,colorByteDataLength);
		return destinationData;
	}
	
	public int getLength() {
		// This gives the same size as getByteData but leaves the length field unchanged.
		return headerLength+ colorByteDataLength;
	}

	public int getDecoderType() {
		return 6;
	}

	public void setByteData(byte[] byteData) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setHeaderStartTime(long headerStartTime) {
		m_headerStartTime=headerStartTime;
	}

	@Override
	public long getAbsoluteTime() {
		return m_headerStartTime + (long)ms_offset;
	}

	public int getWidth() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getHeight() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
