/*
 * Lets the user pick one .dvc recording in a file chooser and starts local DVR playback of it. The
 * constructor restores the stored chooser location, and each run shows the chooser, retitles the
 * main window in player mode, persists the pick, stores it as the PLAYBACK_URL property, shows the
 * DVR toolbar and asks the client viewer to play the file. A failed play resets the toolbar, shows
 * an error and, outside player mode, returns the viewer to live.
 */
package com.valtarex.app.kvm.dvr.player.actions;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.components.base.FileExtensionFilter;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class DVRPlayerFileOpenAction extends AbstractAction
{
	/**
	 * Holds the file last picked in the chooser, not just a folder; it is null after a cancelled
	 * dialog, and its absolute path is what gets persisted.
	 */
	private File m_lastDirectory;
	DefaultViewerMainController mainController;

	public DVRPlayerFileOpenAction(DefaultViewerMainController mainController)
	{
		super(AppResourceManager.get("MainMenu_Playback_FileOpen"));
		this.mainController = mainController;
		preferencesLoad();
	}

	public void actionPerformed(ActionEvent evt)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(m_lastDirectory);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(new FileExtensionFilter(".dvc", AppResourceManager.get("DVR_Playback_Files")));

		String filePath = "";
		String fileName = "";
		String title = AppResourceManager.get("DVR_Title");
		String titleToolbar = AppResourceManager.get("DVR_Toolbar_Title");

		// A cancel sets the field to null, so the next dialog starts in the chooser's default
		// directory.
		if(fileChooser.showOpenDialog(mainController.getMainFrame()) == JFileChooser.APPROVE_OPTION)
		{
			m_lastDirectory = fileChooser.getSelectedFile();
		}
		else
		{
			m_lastDirectory = null;
		}
		
		if(m_lastDirectory != null)
		{
			filePath = m_lastDirectory.getAbsolutePath();
			fileName = m_lastDirectory.getName();

			// For a pick named rec1.dvc the title becomes the DVR_Title text followed by " -
			// rec1.dvc".
			title = title + " - " + fileName;
			titleToolbar = titleToolbar + " - " + fileName;

			if(mainController.isDVRPlayerMode())
			{
				mainController.getMainWindow().setTitle(title);
			}
		}
		
		// filePath stays empty after a cancel, so nothing is saved or played then.
		if(filePath != null && filePath.length() > 0)
		{
			preferencesSave();

			// Any exception in this block is printed and swallowed, so the action just ends.
			try
			{
				PropertyManager.setProperty("PLAYBACK_URL", filePath);
				
				mainController.getDVRToolbarDialogController().showDialog();
				mainController.getDVRToolbarDialogController().setLocalFileName(fileName);

				RPConstants.RP_RET_CODE ret = mainController.getClientViewer().playDVRPersitantFile(filePath, false);
				if(ret != RPConstants.RP_RET_CODE.RET_SUCCESS)
				{
					mainController.getDVRToolbarDialogController().resetControls();
					String msg = AppResourceManager.get("DVR_Player_Invalid_File");
					String t = AppResourceManager.get("DVR_Title");
					mainController.showMessage(msg, t);
					
					if(!mainController.isDVRPlayerMode())
					{
						// if file failed to open, revert to live
						mainController.getClientViewer().setDVRGotoLive();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void preferencesLoad()
	{
		String str = AppProperties.getPersistentData("DVR_PLAYBACK_LAST_DIRECTORY_PATH", "");
		m_lastDirectory = new File(str);
	}

	private void preferencesSave()
	{
		AppProperties.savePersistentData("DVR_PLAYBACK_LAST_DIRECTORY_PATH", m_lastDirectory.getAbsolutePath());
	}
}
