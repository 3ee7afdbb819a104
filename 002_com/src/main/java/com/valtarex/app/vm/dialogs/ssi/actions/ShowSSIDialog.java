/*
 * Swing action that shows the server-side image dialog through the controller, then reports the
 * opening to the controller's SSDialogListener when one is set.
 */
package com.valtarex.app.vm.dialogs.ssi.actions;

import com.valtarex.app.vm.dialogs.ssi.SSDialogListener;
import com.valtarex.app.vm.dialogs.ssi.ServerSideImageController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowSSIDialog extends AbstractAction
{
	protected ServerSideImageController m_controller;
	
	
	public ShowSSIDialog(ServerSideImageController controller)
	{
		super(AppResourceManager.get("VirtualMedia_DROC"));
		m_controller = controller;
	}
	
	
	public void actionPerformed(ActionEvent e)
	{
	   m_controller.showDialog();

	   SSDialogListener ssDialogListener = m_controller.getSSDialogListener();
	   // A null listener is skipped, so the dialog still opens without one.
	   if (ssDialogListener != null)
	      ssDialogListener.SSDialogOpened();

	}
	
	
}
