/*
 * Menu action, labeled from the MenuItem_UserListDialog resource, that looks up the main
 * controller's user list dialog controller each time it fires and asks it to show the dialog.
 */
package com.valtarex.app.users;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UserListDialogAction extends AbstractAction {
	protected DefaultViewerMainController m_dialogController;

	public UserListDialogAction(DefaultViewerMainController dc) {
		super(AppResourceManager.get("MenuItem_UserListDialog"));
		m_dialogController = dc;
	}

	public void actionPerformed(ActionEvent e) {
		UserListDialogController controller = m_dialogController.getUserListDialogController();
		controller.showDialog();
	}
}
