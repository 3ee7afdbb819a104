/*
 * Wraps the core video model for API callers and forwards each getter to it. Every getter first
 * checks for a null model and, if there is none, returns a fallback instead of throwing: -1 for
 * the pointer index, 0 for sizes, cursor positions and offsets, false for cursor enabled, and null
 * for objects.
 */
package com.valtarex.api.viewer;

import com.valtarex.base.kvm.HardwareCursor;
import com.valtarex.base.kvm.video.DirtyRegion;
import com.valtarex.base.kvm.video.VideoModel;

import java.awt.image.ColorModel;

public class RPAPIVideoModel
{
	private VideoModel vModel;

	/**
	 * Package-private; a null model is accepted and makes every getter return its fallback.
	 */
	RPAPIVideoModel(VideoModel vModel)
	{
		this.vModel = vModel;
	}

	 /**
	  * The fallback here is -1, unlike the 0 used by the other int getters, so callers should
	  * check for it.
	  */
	 public int getPointerIndex()
	 {
		 int index = -1;

		 if(vModel != null)
			  index = vModel.getPointerIndex();

		return index;
	 }

	 /**
	  * A width and height of 0 can mean either no model or an empty pixel array; the two cases
	  * look the same to callers.
	  */
	 public int getPixelArrayWidth()
	 {
		 int width = 0;

		 if(vModel != null)
			width = vModel.getPixelArrayWidth();

		 return width;
	 }

	 public int getPixelArrayHeight()
	 {
		 int height = 0;

		  if(vModel != null)
			 height = vModel.getPixelArrayHeight();

		  return height;
	 }

	  public DirtyRegion getDirtyRegion()
	  {
		  DirtyRegion dRegion = null;

		  if(vModel != null)
			  dRegion = vModel.getDirtyRegion();

		  return dRegion;
	  }

	  /**
	   * Returned as a plain Object; its actual type comes from the core model and is not fixed
	   * here.
	   */
	  public Object getPixelData()
	  {
		  Object object = null;

		   if(vModel != null)
			   object = vModel.getPixelData();

		 return object;
	  }

	  public ColorModel getColorModel()
	  {
		  ColorModel cModel = null;

		  if(vModel != null)
			   cModel = vModel.getColorModel();

		 return cModel;
	  }

	  public boolean isCursorEnabled()
	  {
		  boolean bEnabled = false;

		 if(vModel != null)
			  bEnabled = vModel.isCursorEnabled();

		 return bEnabled;
	  }

	  public HardwareCursor getActiveCursor()
	  {
		  HardwareCursor hardwareCursor = null;

		  if(vModel != null)
			  hardwareCursor = vModel.getActiveCursor();

		  return hardwareCursor;
	  }

	  /**
	   * 0 is also a real cursor position, so a missing model cannot be told apart from a cursor at
	   * the left edge.
	   */
	  public  int getCursorX()
	  {
		  int iCursorX = 0;

		  if(vModel != null)
			   iCursorX = vModel.getCursorX();

		  return iCursorX;
	  }

	  public int getCursorY()
	  {
		  int iCursorY = 0;

		  if(vModel != null)
		   iCursorY = vModel.getCursorY();

		 return iCursorY;
	  }
	  public int getCursorBitmapXOffset()
	  {
		  int offset = 0;

		  if(vModel != null)
			 offset = vModel.getCursorBitmapXOffset();

		  return offset;
	  }

	  public int  getCursorBitmapYOffset()
	  {
		  int offset = 0;

		  if(vModel != null)
			  offset = vModel.getCursorBitmapYOffset();

		 return offset;
	  }

}
