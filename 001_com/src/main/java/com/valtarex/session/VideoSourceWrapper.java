package com.valtarex.session;

import com.valtarex.display.video.Surface;
import com.valtarex.display.canvas.Drawable;
import com.valtarex.display.canvas.Region;
import java.awt.image.ColorModel;

/**
 * Wrapper class around a Drawable object for safe access to video data
 */
public class VideoSourceWrapper {
	/**
	 * May be null; every getter below checks for that and returns a fallback.
	 */
	private Drawable source;

	VideoSourceWrapper(Drawable source) {
		this.source = source;
	}

	/**
	 * Returns the width of the video data or -1 if not available
	 */
	public int getWidth() {
		// Width falls back to -1, while height and depth fall back to 0, so callers must test
		// width against -1 but the others against 0.
		int result = -1;
		if (source != null) {
			result = source.getWidth();
		}

		return result;
	}

	/**
	 * Returns the height of the video data or 0 if not available
	 */
	public int getHeight() {
		int result = 0;
		if (source != null) {
			result = source.getHeight();
		}

		return result;
	}

	/**
	 * Returns the bit depth of the video data or 0 if not available
	 */
	public int getDepth() {
		int result = 0;
		if (source != null) {
			result = source.getDepth();
		}

		return result;
	}

	/**
	 * Returns the display mode information for the video data or null if not
	 * available
	 */
	public Region getDisplayMode() {
		if (source != null) {
			return source.getRegion();
		}

		return null;
	}

	/**
	 * Returns the data buffer for the video data or null if not available
	 */
	public Object getBuffer() {
		// The buffer's concrete type depends on the source and is returned as a plain Object, so
		// callers must cast.
		if (source != null) {
			return source.getBuffer();
		}

		return null;
	}

	/**
	 * Returns the color model for the video data or null if not available
	 */
	public ColorModel getColorModel() {
		if (source != null) {
			return source.getColorModel();
		}

		return null;
	}

	/**
	 * Returns true if the video data is ready to be used
	 */
	public boolean isReady() {
		// Without a source the data is never ready, so callers can test this before reading the
		// buffer.
		if (source != null) {
			return source.isReady();
		}

		return false;
	}

	/**
	 * Returns the cursor data or null if not available
	 */
	public Surface getCursor() {
		if (source != null) {
			return source.getCursor();
		}

		return null;
	}

	/**
	 * Returns the X origin or 0 if not available
	 */
	public int getOriginX() {
		if (source != null) {
			return source.getOriginX();
		}

		return 0;
	}

	/**
	 * Returns the Y origin or 0 if not available
	 */
	public int getOriginY() {
		if (source != null) {
			return source.getOriginY();
		}

		return 0;
	}

	/**
	 * Returns the crop width or 0 if not available
	 */
	public int getCropWidth() {
		if (source != null) {
			return source.getCropWidth();
		}

		return 0;
	}

	/**
	 * Returns the crop height or 0 if not available
	 */
	public int getCropHeight() {
		if (source != null) {
			return source.getCropHeight();
		}

		return 0;
	}
}
