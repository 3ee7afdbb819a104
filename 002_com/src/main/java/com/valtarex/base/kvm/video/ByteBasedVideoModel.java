package com.valtarex.base.kvm.video;

import java.util.Arrays;

/**
 * Video model with one byte per pixel. The fixed 4,000,000-byte buffer is not resized by
 * setVideoSize, so writes are only limited by its length.
 */
public class ByteBasedVideoModel extends AbstractVideoModel {

	protected byte[] m_baPixels = new byte[4000000];

	protected byte m_clearColor = (byte) 152;

	public ByteBasedVideoModel() {
		// Initialize the contents of the image buffer data.
		clear();
	}

	public void clear() {
		// Fill frame buffer, starting at the beginning and filling to the end,
		// with 0xFF.
		for (int i = 0; (i < m_baPixels.length); i++) {
			m_baPixels[i] = (byte) 0xFF;
		}
	}

	public int getPixelAt(int offset) {
		if ((offset < 0) || (offset >= m_baPixels.length)) {
			return 0;
		}

		return m_baPixels[offset];
	}

	/**
	 * Returns the current index in the pixel data buffer.
	 * 
	 * @return -1 if at the beginning of a frame.
	 * 
	 */
	public int getPointerIndex() {
		return m_position;
	}

	public void setPointerIndex(int index) {
		synchronized (this) {
			m_position = index;
		}
	}

	public int getVideoBufferSize() {
		return m_videoDataSize;
	}

	/**
	 * A pointer at 0 marks the start of a frame. A pointer past the end completes the frame and
	 * goes back to 0 before new-frame is fired, so listeners see pointer 0.
	 */
	public void checkFrameBoundary() {
		if (m_position == 0) {
			// At the start of a new frame
			fireNewFrameAction();
		} else if (m_position > (m_videoDataSize - 1)) {
			fireFrameCompleteAction(0);
			m_position = 0;
			fireNewFrameAction();
		}
	}

	/**
	 * In auto-detect mode a pointer at -1 fires new-frame and stays at -1 for this write, so the
	 * byte is dropped and the pointer only goes to 0.
	 */
	public void setPixel(int value) {
		// Set the pixel index, to be on the safe side.
		if (m_position == -1) {
			// If current pointer is set to -1, then assume first pixel of frame
			// is starting.
			if (m_autoDetectFrameStart) {
				fireNewFrameAction();
			} else {
				m_position = 0;
			}
		}

		if ((m_position >= 0) && (m_position < m_baPixels.length)) {
			m_baPixels[m_position] = (byte) value;
		}

		m_position++;

		if (m_autoDetectFrameStart) {
			checkFrameBoundary();
		}

		updateChangeRegion(1);
	}

	public void setPixel(int value[]) {
	}

	public void setPixel(byte[] baPixels) {
		// Set the pixel index, to be on the safe side.
		if (m_position == -1) {
			// If current pointer is set to -1, then assume first pixel of frame
			// is starting.

			if (m_autoDetectFrameStart) {
				fireNewFrameAction();
			} else {
				m_position = 0;
			}
		}

		int realCopyLength = baPixels.length;

		// If the current position is already beyond the end of the buffer then
		// ignore the data.
		if ((m_position < 0) || (m_position > (m_baPixels.length))) {
			return;
		} else if ((m_position + realCopyLength) > m_baPixels.length) {
			// If the position will put the copy beyond the end of the buffer,
			// adjust the "real" copy length to fit within the bounds of the
			// buffer.
			realCopyLength = m_baPixels.length - m_position;
		}

		// If the calculation still winds up at or beyond the end of the buffer
		// then ignore the data.
		if (m_baPixels.length <= (m_position + realCopyLength)) {
			return;
		}

		updateChangeRegion(realCopyLength);
		System.arraycopy(baPixels, 0, m_baPixels, m_position, realCopyLength);
		// The pointer moves by the full input length even when fewer bytes were copied.
		m_position += baPixels.length;

		if (m_autoDetectFrameStart) {
			checkFrameBoundary();
		}
	}

	public void copyPixels(int sourceIndx, int length) {
		if ((m_position < 0) || (m_position > (m_baPixels.length))) {
			return;
		} else if ((sourceIndx + length) >= m_baPixels.length) {
			length = m_baPixels.length - sourceIndx;
		}

		if ((m_position + length) >= m_baPixels.length) {
			length = m_baPixels.length - m_position;
		}

		// This implementation is NOT the same as
		// System.arrayCopy as it affects changes possibly
		// from a pixel block previously changed in this
		// copy.
		for (int i = 0; i < length; i++) {
			m_baPixels[m_position + i] = m_baPixels[sourceIndx + i];
		}

		updateChangeRegion(length);

		m_position += length;

		if (m_autoDetectFrameStart) {
			checkFrameBoundary();
		}
	}

	public void fillPixels(int value, int fillLength) {
		if (m_position > (m_baPixels.length)) {
			return;
		}

		// Ignore any additional data which will create an index beyond
		// the frame buffer data length.
		if ((m_position + fillLength) > m_baPixels.length) {
			fillLength = (m_baPixels.length - m_position);
		}

		// Do nothing if the values to be set fall outside the frame buffer.
		if ((m_position < 0) || ((m_position + fillLength) > m_baPixels.length)) {
			return;
		}

		// Bounds checking of the fill operation is performed above.
		Arrays.fill(m_baPixels, m_position, (m_position + fillLength),
				(byte) value);

		updateChangeRegion(fillLength);

		m_position += fillLength;

		if (m_autoDetectFrameStart) {
			checkFrameBoundary();
		}
	}

	public void setAutoDetectEndOfFrame(boolean autoDetectOff) {
		m_autoDetectFrameStart = autoDetectOff;
	}
	
	/**
	 * Returns the length of the current video frame data.
	 * 
	 * @return The data length; zero when the pointer index is -1.
	 */
	public int getDataLength() {
		return (m_position == -1 ? 0 : m_position);
	}

	/**
	 * Returns object that holds the current frame data.
	 * 
	 * @return The data.
	 */
	public Object getPixelData() {
		return m_baPixels;
	}

	// Calculate a checksum over a set of pixels
	public int calculateChecksum(int startIndex, int offset, int blocksPerLine,
		int linesPerBlock, int blockWidth, int blockHeight) {

		throw new RuntimeException("Checksum not implemented for the "
			+ "ByteBasedVideoModel.");
	}

	public int calcualteColorTableChecksum(short colorTable[]) {
		throw new RuntimeException("Checksum not implemented for the "
			+ "ByteBasedVideoModel.");
	}

}
