/*
 * Decodes one-byte 7-bit colour indexes into model pixels through a copy of the lookup table from
 * DvcIndexColorModel.
 */
package com.valtarex.kvm.decoder.dvc;

public class Dvc7ToRGBDecoder extends DvcDecoder {

	public Dvc7ToRGBDecoder() {
		super();

		DvcIndexColorModel tempColorModel = new DvcIndexColorModel();
		int[] lut = tempColorModel.getColorLookupTable();
		m_colorMap = new int[lut.length];
		// The table is copied into a fresh array that this decoder owns.
		System.arraycopy(lut, 0, m_colorMap, 0, lut.length);
	}

	void processMPCommand(int i_command) {
		byte runLength = (byte) (i_command & 0x7F);
		m_model.setPixel(lookupPixel(runLength));
		m_pixelCount++;
		m_framePixelCount++;
		if (m_debugEnabled) {
			// The debug text shows the 7-bit index, not the looked-up colour.
			m_lastStepDescription = "DVC7 " + (m_stepCount) + ") " + "Make Pixel ("
					+ Integer.toHexString(runLength) + ")";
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
