/*
 * Owns the non-modal user list dialog. It builds one table model and one panel at construction and
 * registers a session listener that pushes each new user list into the model. showDialog wraps
 * that same panel in a fresh JDialog whenever none is visible. The OK action and the Escape key
 * only hide the dialog, while closeDialog also drops the reference.
 */
package com.valtarex.app.users;

import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.util.AppResourceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class UserListDialogController {
	DefaultViewerMainController m_parentController;
	protected UserListTableModel userTableModel;

	protected JDialog m_view;
	protected Object monitor = new Object();
	protected Action m_okAction;

	private UserListPanel m_userListPanel;

	private static final String TRACE_CONTEXT = "UserListDialogController";

	public UserListDialogController(DefaultViewerMainController dc) {
		m_parentController = dc;
		userTableModel = new UserListTableModel(this);

	    // sessionListener is declared at the bottom, but field initializers run before the
	    // constructor body, so it is already set when it is registered here.
	    m_parentController.getUISession().addUISessionListener(sessionListener);

		m_okAction = new AbstractAction(AppResourceManager.get("IDFF_OK")) {
			public void actionPerformed(ActionEvent ae) {
				// Hides the dialog but keeps m_view, so showDialog sees it invisible and builds a
				// new dialog next time.
				m_view.setVisible(false);
			}
		};
		
		// create the user list panel
		m_userListPanel = new UserListPanel(this, userTableModel);

	}

	public Action getOKAction() {
		return m_okAction;
	}

	// get main controller
	public ViewerMainController getMainController() {
		return m_parentController;
	}

	public void showDialog() {
		// A new dialog is built when none exists or the old one is hidden; only a dialog that is
		// still showing is reused.
		if (m_view == null || !m_view.isVisible()) {

			m_view = new JDialog(m_parentController.getMainFrame(), false);
			// The same panel is reused; adding it to the new content pane takes it out of any
			// earlier dialog, since a Swing component has one parent.
			m_view.getContentPane().add(m_userListPanel);

			m_view.setTitle(AppResourceManager.get("UserListDialog_TITLE"));
			
			m_view.pack();
			
			m_view.setResizable(false);

			m_view.setLocationRelativeTo(m_parentController.getMainFrame());

			// The cast holds because the owner is the main frame passed in on the previous
			// constructor call.
			m_view.setIconImage(((Frame) m_view.getOwner()).getIconImage());


			// Escape key to close the dialog
			KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					m_view.setVisible(false);
				}
			};
			m_view.getRootPane()
			.registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);


			m_view.setVisible(true);
		} else {
			// add on top then remove so it gets focus
			m_view.setAlwaysOnTop(true);
			m_view.setAlwaysOnTop(false);
		}
	}

	public void closeDialog() {
		if (m_view != null) {
			m_view.setVisible(false);
			m_view = null;
		}
	}
	
	public boolean isDialogVisible() {
		boolean visible = false;
	
		if (m_view != null) {
			visible = m_view.isVisible();				
		}
		
		return visible;
	}


	class MyKVMSessionListener extends UISessionListenerAdapter {
		public void onSessionUserList(RPAPISessionUserList users) {
			// false keeps the model's current columns; each list the session reports replaces the
			// table contents.
			userTableModel.setUserList(users, false);
		}
	}
	private MyKVMSessionListener sessionListener = new MyKVMSessionListener();
	
}
