/*
 * Turns one-byte 7-bit gray commands into opaque gray ARGB pixels.
 */
package com.valtarex.kvm.decoder.dvc;

public class Dvc7GrayToRGBDecoder extends DvcDecoder {

	void processMPCommand(int i_command) {
		// Doubling spreads the range 0..127 over 0..254; for example, command 0x7F gives
		// 0xFFFEFEFE.
		int gray = ((i_command & 0x7F) << 1);
		int color = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
		m_model.setPixel(color);
		m_pixelCount++;
		m_framePixelCount++;
		if (m_debugEnabled) {
			m_lastStepDescription = "DVC7Gray " + (m_stepCount) + ") " + "Make Pixel ("
					+ Integer.toHexString(color) + ")";
		}
	}

	/**
	 * Adds 2 to the inherited run length.
	 */
	int getRunLength(int i_command) {
		return super.getRunLength(i_command) + 2;
	}

	public int getBytesPerPixel() {
		return (1);
	}
}
