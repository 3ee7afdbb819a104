/*
 * Declares a display component that shows a VideoModel, with a scale setting, switches for
 * painting each frame or each update, snapshots, messages and a shutdown step.
 */
package com.valtarex.kvm.base;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

/**
 * This interface defines methods which describe a video panel.
 */
public interface VideoPanel
{
	public void commitDirtyRegion();

	public void initPanel();

	public Component getComponent();

	public BufferedImage getBufferedImage();

	public void setVideoModel(VideoModel model);

	public void setScale(double scale);

	public void setPaintEachFrame(boolean state);

	public boolean getPaintEachFrame();

	public void setPaintEachUpdate(boolean state);

	public boolean getPaintEachUpdate();

	/**
	 * VideoModel.resetDirtyRegion says it keeps a later updateScreen call from drawing the
	 * previous screen again.
	 */
	public void updateScreen(boolean force);

	public RenderedImage createSnapshot();

	public void showMessage(String string);

	/**
	 * Takes the KvmSession type, the same type that VideoDecoderSession.getKVMSession returns.
	 */
	public void set(KvmSession session);

	public String getName();

	public void fullScreenRepaint();

	public void setSyncPaiting(boolean state);

	/**
	 * Shutdown and cleanup the video panel
	 */
	public void shutdown();
}
