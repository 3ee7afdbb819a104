/*
 * Wraps a single Image so it can be handed to a clipboard or other transfer, offering only the
 * standard image flavor and logging each call.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.util.log.Trace;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

class TransferableVideo implements Transferable
{
	private Image m_image;
	private final static String TRACE_CONTEXT = "TransferableVideo";
	public TransferableVideo(Image image)
	{
		this.m_image = image;
	}

	@Override
	public Object getTransferData(DataFlavor f)
	{
		Trace.logInfo(TRACE_CONTEXT, " getTransferData");
		// A request for any other flavor returns null instead of throwing
		// UnsupportedFlavorException.
		if (f.equals(DataFlavor.imageFlavor))
		{
			Image data = m_image;
			return data;
		} else
		{
			return null;
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		Trace.logInfo(TRACE_CONTEXT, " getTransferDataFlavors");
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor f)
	{
		Trace.logInfo(TRACE_CONTEXT, " isDataFlavorSupported");
		return f.equals(DataFlavor.imageFlavor);
	}
}
