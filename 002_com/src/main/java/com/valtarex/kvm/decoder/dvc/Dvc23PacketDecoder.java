package com.valtarex.kvm.decoder.dvc;

public class Dvc23PacketDecoder extends DvcDecoder {

	void processMPCommand(int i_command) {
		byte runLength = (byte) (i_command & 0x7F);
		// The pixel's three bytes can span packets, so the check is repeated before each extra
		// byte.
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

		byte thirdCommandByte = (byte) (m_packetData[m_bytesRead++] & 0xFF);

		// 23-bit colour: 7 bits from the command, then 16 from the two following bytes.
		int rgbColor = (runLength & 0xFF) << 16 | (secondCommandByte & 0xFF) << 8 | thirdCommandByte & 0xFF;

		int color = 0; 
		// Each channel is 8 bits except blue, which has 7 and is shifted left 1; e.g. 0x7FFFFF
		// gives 0xFFFFFFFE.
		color = 0xFF000000 | (((rgbColor & 0x7F8000) >>> 15) << 16) | ((rgbColor & 0x007F80) >>> 7) << 8 | ((rgbColor & 0x00007F) << 1) & 0xFF;
		m_model.setPixel(color);
		
		m_pixelCount++;
		m_framePixelCount++;

		if (m_debugEnabled) {
			m_lastStepDescription = "DVC23 " + (m_stepCount) + ") " + "Make Pixel ("
					+ Integer.toHexString(color) + ")";
		}
	}

	public int getBytesPerPixel() {
		return (3);
	}

}
