/*
 * Swing action that hides the server-side image dialog through the controller, then reports the
 * closing to the controller's SSDialogListener when one is set.
 */
package com.valtarex.app.vm.dialogs.ssi.actions;

import com.valtarex.app.vm.dialogs.ssi.SSDialogListener;
import com.valtarex.app.vm.dialogs.ssi.ServerSideImageController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CloseSSIAction
extends AbstractAction
{
	protected ServerSideImageController m_controller;
	
	public CloseSSIAction(ServerSideImageController controller)
	{
		super(AppResourceManager.get("VirtualMedia_DROC_CLOSE"));
		m_controller = controller;
	}
	public void actionPerformed(ActionEvent e)
	{
   	// Hides before notifying, so the listener sees the dialog already hidden.
   	m_controller.hideDialog();

	   SSDialogListener ssDialogListener = m_controller.getSSDialogListener();
	   if (ssDialogListener != null)
	      ssDialogListener.SSDialogClosed();

	}

}
