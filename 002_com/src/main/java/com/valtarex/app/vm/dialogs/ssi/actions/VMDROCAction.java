/*
 * Menu action that opens the server-side image dialog, reusing one ServerSideImageController kept
 * in ControllerHandler across invocations. If the UI session reports an upload in progress, it
 * shows the upload dialog instead. Otherwise it closes a visible dialog and shows it again.
 */
package com.valtarex.app.vm.dialogs.ssi.actions;

import com.valtarex.app.ControllerHandler;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.vm.dialogs.ssi.ServerSideImageController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class VMDROCAction
extends AbstractAction
{

	private static final String TRACE_CONTEXT = "VMDROCAction";

	protected ViewerMainController m_controller;
	private ShowSSIDialog m_DROCDialog= null;
	ServerSideImageController serverSideImageController= null;

	public VMDROCAction(ViewerMainController controller)
	{
		super(AppResourceManager.get("MainMenu_VM_DROC"));
		m_controller = controller;
	}

	public void actionPerformed(ActionEvent e)
	{


		// Created on first use and stored back, so later invocations share the same controller.
		serverSideImageController = (ServerSideImageController) ControllerHandler.getServerSideImageControllerObj();

		if(serverSideImageController == null){

			serverSideImageController = new ServerSideImageController(m_controller);

			ControllerHandler.setServerSideImageControllerObj(serverSideImageController);
		}

		// The cast requires m_controller to be a DefaultViewerMainController; any other type
		// throws ClassCastException here.
		if(((DefaultViewerMainController)m_controller).getUISession().isUploadImageInProgress()){
			serverSideImageController.showUploadDialog();
		}else{
			// Closes a dialog that is already showing before showDialog is called again.
			if(serverSideImageController.isVisible()){
				serverSideImageController.closeDialog();
			}
			m_DROCDialog = new ShowSSIDialog(serverSideImageController);
			serverSideImageController.showDialog();
		}


	}

}
