/*
 * Swing action that deletes each image selected in the server-side image dialog. It asks the
 * native library to delete the image by id, then tells the controller the image was removed so
 * listeners refresh.
 */
package com.valtarex.app.vm.dialogs.ssi.actions;

import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.ssi.ServerSideImage;
import com.valtarex.app.vm.dialogs.ssi.ServerSideImageController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.vm.jni.RPVMNativeLibrary;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DeleteAction
extends AbstractAction
{
	protected ServerSideImageController m_controller;
	/**
	 * Static, so all instances share it, and each constructor sets it again from VMMenuHandler.
	 */
	static RPVMNativeLibrary m_nativeLibrary = null;
	
	public DeleteAction(ServerSideImageController controller)
	{
		super(AppResourceManager.get("VirtualMedia_DROC_DELETE"));
		m_controller = controller;
		
		m_nativeLibrary = VMMenuHandler.getNativeLibrary();
	}
	public void actionPerformed(ActionEvent e)
	{
	   m_controller.getMainController();

	   ServerSideImage[] selectedImages = m_controller.getSelectedImages();
		
		// An empty selection does nothing; each removal is fired right after its delete request is
		// sent, without checking a result.
		for (int i=0;i<selectedImages.length;i++)
		{
			int imageId = selectedImages[i].getId();
			
			m_nativeLibrary.requestServerImageDelete(imageId);
			m_controller.fireImageRemoved(selectedImages[i]);
		}	
	}

}
