/*
 * Byte-indexed video model whose pixels are shown through AWT. fireVideoSizeChanged wraps the
 * inherited m_baPixels array in an animated MemoryImageSource that uses the current color model.
 * triggerImageProducerUpdate then pushes only the dirty rectangle to image consumers.
 */
package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.ByteBasedVideoModel;
import com.valtarex.kvm.base.util.DirtyRegion;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

public class Dvc7VideoModel extends ByteBasedVideoModel
{
	private ColorModel m_indexColorModel;
	protected MemoryImageSource m_imageProducer;
	
	public Dvc7VideoModel()
	{
		m_indexColorModel = DvcIndexColorModel.getIndexColorModel();
	}
	
	public ColorModel getColorModel()
	{
		return m_indexColorModel;
	}
	
	void setIndexColorModel(ColorModel model)
	{
		m_indexColorModel = model;		
	}
	
	public ImageProducer getImageProducer()
	{
		return m_imageProducer;
	}

	/**
	 * Returns null when nothing is dirty or no producer exists yet. Otherwise width and height are
	 * max minus min, so minX 10 and maxX 30 give a width of 20.
	 */
	public Rectangle triggerImageProducerUpdate()
	{
		Rectangle rc = null;
		
		if (isDirty() && m_imageProducer != null)
		{
			int w = 0, h = 0;
			DirtyRegion dirtyRegion = m_dirtyRegion;
			w = dirtyRegion.m_maxX - dirtyRegion.m_minX;
			h = dirtyRegion.m_maxY - dirtyRegion.m_minY;
			System.out.println("    newPixels: "+w+", "+h);
			m_imageProducer.newPixels(dirtyRegion.m_minX, dirtyRegion.m_minY, w, h);
			rc = new Rectangle(dirtyRegion.m_minX, dirtyRegion.m_minY, w, h);
		}
		return rc;
	}
	
	public void fireVideoSizeChanged(int width, int height)
	{
		if (width > 0 && height > 0 )
		{
			// The scanline stride equals the pixel array width, and setAnimated(true) is what lets
			// later newPixels calls reach consumers.
			m_imageProducer = new MemoryImageSource(
					getPixelArrayWidth(),
					getPixelArrayHeight(),
					getColorModel(),
					m_baPixels,
					0, getPixelArrayWidth()
				);
			m_imageProducer.setAnimated(true);
		}
		super.fireVideoSizeChanged(width, height);
	}
	
	
	public void fireFrameCompleteAction()
	{
		super.fireFrameCompleteAction();
	}
	
}
