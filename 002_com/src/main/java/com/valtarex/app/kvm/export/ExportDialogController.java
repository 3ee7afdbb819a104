/*
 * Owns the modeless export dialog and the panel inside it, building the dialog lazily and tearing
 * it down so that a later show rebuilds it. showDialog creates the dialog on its first call, or
 * after closeDialog or clearAndClose have nulled it, while hideDialog only hides it and keeps both
 * objects. The panel outlives a closed dialog unless closePanel or clearAndClose drops it, in
 * which case createDialog makes a new one. Closing the window goes through a listener that asks
 * for confirmation and cancels the panel's export when one is running.
 */
package com.valtarex.app.kvm.export;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ExportDialogController
{
	private DefaultViewerMainController mainController;
	private JDialog exportDialog;
	private ExportDialogPanel exportPanel;
	

	public ExportDialogController(DefaultViewerMainController dc)
	{
		mainController = dc;
		exportPanel = new ExportDialogPanel(this);
	}

	public DefaultViewerMainController getMainController()
	{
		return mainController;
	}

	/**
	 * When the panel survived a closeDialog, the dialog is rebuilt around it, and if an export is
	 * still running in that panel the single-cursor menu item is disabled.
	 */
	private void createDialog()
	{
		if(exportPanel == null)
		{
			exportPanel = new ExportDialogPanel(this);
		}

		exportDialog = new JDialog(mainController.getMainFrame(), false);		
		exportDialog.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0; 
		c.insets = new Insets(10,10,10,10);
		exportDialog.getContentPane().add(exportPanel,c);
		
		if(exportPanel.isExportInProgress())
		{
         mainController.enableSingleCursorMenuItem(false);		
		}
		      
		exportDialog.setTitle(AppResourceManager.get("Exp_Title"));
		exportDialog.setResizable(false);
		exportDialog.pack();
		// The fixed 695 by 300 size replaces the size that pack computed.
		exportDialog.setSize(695, 300);     
		exportDialog.setLocationRelativeTo(mainController.getMainFrame());
		exportDialog.setIconImage(((Frame)exportDialog.getOwner()).getIconImage());
		// The window system never closes the dialog by itself; the listener below decides, and
		// answering No to the confirmation leaves the dialog open with the export running.
		exportDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		exportDialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if(exportPanel.isExportInProgress())
				{
					String text = AppResourceManager.get("EXP_Close_Confirm_Msg");
					int resp = JOptionPane.showConfirmDialog(exportDialog, text, AppResourceManager.get("Exp_Title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(resp == JOptionPane.YES_OPTION)
					{
						exportPanel.doCancel();
						closeDialog();
						closePanel();
					}
				}
				else
				{		
					closeDialog();
					closePanel();
				}
			}
		});
	}

	public JDialog getDialog()
	{
		return exportDialog;
	}

	public void showDialog()
	{
		if(exportDialog == null)
		{
			createDialog();
		}

		if(!exportDialog.isVisible())
		{
			exportDialog.setVisible(true);
		}		
	}

	public boolean isVisible()
	{
		boolean vis = false;
		if(exportDialog != null)
		{
			vis = exportDialog.isVisible();
		}
		return vis;
	}

	public void hideDialog()
	{
		if(exportDialog != null)
		{
			exportDialog.setVisible(false);
		}
	}

	public void closeDialog()
	{
		if(exportDialog != null)
		{
			exportDialog.setVisible(false);
			exportDialog = null;
		}
	}

	protected void closePanel()
	{
		exportPanel = null;
	}
	
	public void clearAndClose()
	{
		if(exportDialog != null)
		{
			exportDialog.setVisible(false);
			exportPanel = null;
			exportDialog = null;			
		} 
	}

	public void cancelExportProgress()
	{
		if(exportPanel != null)
		{
			exportPanel.cancelExportProgress();
		}
	}
}
