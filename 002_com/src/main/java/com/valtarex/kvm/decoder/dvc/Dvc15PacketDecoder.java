/*
 * Decodes 15-bit colour pixels, each stored as two bytes, into opaque ARGB values written to the
 * model. The conversion can go through a lookup table that is built once for each instance.
 */
package com.valtarex.kvm.decoder.dvc;

public class Dvc15PacketDecoder extends DvcDecoder {

	protected boolean m_useColorTable = true;

	public Dvc15PacketDecoder() {
		super();

		// Each 5-bit channel is shifted left 3 into its ARGB byte, so entry 0x7FFF becomes
		// 0xFFF8F8F8.
		if (m_useColorTable) {
			m_colorMap = new int[32768];
			for (int i = 0; i < m_colorMap.length; i++) {
				m_colorMap[i] = 0xFF000000 | ((((i & 0x7C00) >>> 7)) << 16) | ((i & 0x03E0) >>> 2) << 8 | ((i & 0x001F) << 3) & 0xFF; 
			}
		}
	}

	void processMPCommand(int i_command) {
		byte runLength = (byte) (i_command & 0x7F);
		// When the current packet is used up, the second byte must come from the next packet. No
		// pixel is written if that packet is not a DVC packet or a frame start is pending.
		if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength()) {
			m_videoDecoderSession.getNextPacket();
			if (!(m_videoDecoderSession.getCurrentVideoPacket() instanceof DVCVideoPacket)) {
				// We have gotten to a data packet that isn't part of the DVC decoder stream
				return;
			}
			if (m_startOfFramePending) {
				return;
			}
		}

		byte secondCommandByte = (byte) (m_packetData[m_bytesRead++] & 0xFF);
		
		// The command's low 7 bits form the high byte, so the index stays within 0..0x7FFF. For
		// example, command 0x7C with byte 0x1F gives 0x7C1F, which maps to 0xFFF800F8.
		int rgbColor = runLength << 8 | secondCommandByte & 0xFF;

		int color;
		if (m_useColorTable) {
			color = m_colorMap[rgbColor];
		} else {
			color = 0xFF000000 | ((((rgbColor & 0x7C00) >>> 7)) << 16) | ((rgbColor & 0x03E0) >>> 2) << 8 | ((rgbColor & 0x001F) << 3) & 0xFF; 
		}
		
		m_model.setPixel(color);
		
		m_pixelCount++;
		m_framePixelCount++;

		if (m_debugEnabled) {
			m_lastStepDescription = "DVC15 " + (m_stepCount) + ") " + "Make Pixel ("
				+ Integer.toHexString(color) + ")";
		}
	}

	public int getBytesPerPixel() {
		return (2);
	}

}
