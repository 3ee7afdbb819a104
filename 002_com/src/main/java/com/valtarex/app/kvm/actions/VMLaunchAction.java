package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class VMLaunchAction extends AbstractAction
{
	DefaultViewerMainController m_mainController;
	
	/**
	 * Takes its menu label from the resource key "MainMenu_Tools_VM_Launch". mainController must
	 * be non-null because it is dereferenced before the field is set.
	 */
	public VMLaunchAction(DefaultViewerMainController mainController)
	{
		super(mainController.getAppResourceManager().getString("MainMenu_Tools_VM_Launch"));
		this.m_mainController = mainController;
	}

	public void actionPerformed(ActionEvent e)
	{
        JOptionPane.showMessageDialog(null, "Need to bring up VM dialog here.", 
      		"Launch VM", JOptionPane.INFORMATION_MESSAGE); 
	}
}
