/*
 * Swing action, labelled from the resource bundle, that hands the upload request to the
 * controller, which opens its upload dialog; it keeps no state beyond the controller.
 */
package com.valtarex.app.vm.dialogs.ssi.actions;

import com.valtarex.app.vm.dialogs.ssi.ServerSideImageController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UploadAction
extends AbstractAction
{
	protected ServerSideImageController m_controller;
	
	
	public UploadAction(ServerSideImageController controller)
	{
		super(AppResourceManager.get("VirtualMedia_DROC_UPLOAD"));
		m_controller = controller;
	}
	
	
	public void actionPerformed(ActionEvent e)
	{
	   m_controller.showUploadDialog();
	}
	
	
}
