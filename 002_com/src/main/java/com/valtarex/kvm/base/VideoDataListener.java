package com.valtarex.kvm.base;

/**
 * This interface defines methods which are used to notify Decoders when data is
 * available and user that actions have to be performed based upon that data.
 */
public interface VideoDataListener
{
	void videoPropertyChanged();

	/**
	 * Also sent when the video size changes; the decoder's own implementation ignores it.
	 */
	void videoSizeChanged(int width, int heighth);

	void newFrameAction();

	void videoRegionUpdated(int x, int y, int width, int height);

	void frameCompleteAction();

	void propertyChanged(String name, Object oldValue, Object newValue);
}
