package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Puts a snapshot of the video shown (full screen or window) on the system clipboard.
 */
@SuppressWarnings("serial")
public class CaptureToClipboardAction extends AbstractAction
{
	private DefaultViewerMainController m_mainController;

	public CaptureToClipboardAction(DefaultViewerMainController controller)
	{
		super(AppResourceManager.get("MainMenu_File_CaptureToClipboard"));
		m_mainController = controller;
	}

	public void actionPerformed(ActionEvent evt)
	{
		Image image;
		// The snapshot is cast to Image for TransferableVideo, so the panel's snapshot must be an
		// Image or this throws ClassCastException.
		if (PropertyManager.getBooleanProperty("FULLSCREEN", false))
			image = (Image) m_mainController.getFullScreenVideoPanel().createSnapshot();
		else
			image = (Image) m_mainController.getNormalVideoPanel().createSnapshot();

		// No clipboard owner is given, so nothing is told when other contents replace these.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new TransferableVideo(image), null);
	}
}
