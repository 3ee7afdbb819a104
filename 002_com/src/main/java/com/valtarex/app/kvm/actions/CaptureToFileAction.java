package com.valtarex.app.kvm.actions;

import com.valtarex.app.components.base.FileExtensionFilter;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves a snapshot of the video shown (full screen or window) as a PNG file the user chooses.
 */
@SuppressWarnings("serial")
public class CaptureToFileAction extends AbstractAction
{
	private DefaultViewerMainController m_mainController;

	public CaptureToFileAction(DefaultViewerMainController controller)
	{
		super(AppResourceManager.get("MainMenu_File_CaptureToFile"));
		m_mainController = controller;
	}

	/**
	 * The snapshot is taken before the file chooser opens, so it holds the screen as it was when
	 * the item was chosen. A name without ".png" gets it appended.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		RenderedImage image;
		if (PropertyManager.getBooleanProperty("FULLSCREEN", false))
			image = m_mainController.getFullScreenVideoPanel().createSnapshot();
		else
			image = m_mainController.getNormalVideoPanel().createSnapshot();

		JFileChooser jfc = new JFileChooser();
		// The filter only narrows what the chooser lists; the user can still type any name.
		jfc.setFileFilter(new FileExtensionFilter(".png", AppResourceManager.get("Capture_File_Desc")));

		if (jfc.showSaveDialog(m_mainController.getMainFrame()) == JFileChooser.APPROVE_OPTION)
		{
			File file = jfc.getSelectedFile();
			// The check ignores case, so "shot.PNG" is kept as is while "shot" becomes "shot.png".
			if (!file.getName().toLowerCase().endsWith(".png"))
				file = new File(file.getPath() + ".png");

			try
			{
				ImageIO.write(image, "png", file);
			}
			catch (IOException e)
			{
				// On a write failure only this dialog is shown and the snapshot is not kept.
				JOptionPane.showMessageDialog(m_mainController.getMainFrame(),
						AppResourceManager.get("Capture_File_Failed"),
						AppResourceManager.get("Dialog_Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
