/*
 * Menu action labelled from the Exp_Tools_Menu resource; running it only calls showDialog on the
 * export dialog controller obtained from the main controller.
 */
package com.valtarex.app.kvm.export;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExportControlAction extends AbstractAction
{	
	DefaultViewerMainController mainController;
		
   public ExportControlAction(DefaultViewerMainController mainController)
	{
		super(AppResourceManager.get("Exp_Tools_Menu"));
		
      this.mainController = mainController;    	
	}

	public void actionPerformed(ActionEvent evt)
	{
		mainController.getExportDialogController().showDialog();
	}
}
