/*
 * A Swing action whose menu label comes from the application's resource strings. When triggered,
 * it shows a fixed informational message box instead of opening any dialog.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class VMLaunchAction extends AbstractAction
{
	DefaultViewerMainController m_mainController;
	
	/**
	 * Takes its menu label from the resource key "MainMenu_Tools_VM_Launch".
	 */
	public VMLaunchAction(DefaultViewerMainController mainController)
	{
		super(AppResourceManager.get("MainMenu_Tools_VM_Launch"));
		this.m_mainController = mainController;
	}

	public void actionPerformed(ActionEvent e)
	{
        // A null parent makes JOptionPane use a default frame and center the box on screen; the
        // call blocks until the user closes it.
        JOptionPane.showMessageDialog(null, "Need to bring up VM dialog here.", 
      		"Launch VM", JOptionPane.INFORMATION_MESSAGE); 
	}
}
