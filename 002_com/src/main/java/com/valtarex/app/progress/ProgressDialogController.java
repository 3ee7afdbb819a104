/*
 * Owns a single progress dialog that is created on first show and reused until closeDialog drops
 * it. The dialog's cancel button and its window close both end in performCancelAction, which hides
 * the dialog and exits the application with status 0.
 */
package com.valtarex.app.progress;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;

public class ProgressDialogController
{

	public static final String PROGRESS_DIALOG_MESSAGE = "PROGRESS_DIALOG_MESSAGE";

	protected Component                    m_view;
	protected DefaultViewerMainController  m_mainController;

	private static final String TRACE_CONTEXT = "ProgressDialogController";

	public DialogWindowListener      m_windowListener = new DialogWindowListener();

	public ProgressDialogController(DefaultViewerMainController mainController)
	{
		this.m_mainController = mainController;

		m_cancelAction = new AbstractAction(AppResourceManager.get("IDFF_CANCEL"))
		{
			public void actionPerformed(ActionEvent e)
			{
			   performCancelAction();
			}
		};
	   }

	protected Action  m_cancelAction;

	public Action getCancelAction()
	{
		return m_cancelAction;
	   }

	public void showDialog()
	{
		// The dialog is created only while no reference is held, so the window listener is
		// attached once per dialog; after closeDialog the next call builds a new dialog.
		if (m_view == null)
		{
		    m_view = new ProgressDialog(this, m_mainController.getMainFrame());
		    ((JDialog) m_view).addWindowListener(m_windowListener);
		}

		// Recentering only when hidden leaves a visible dialog where it is, while toFront still
		// raises it on every call.
		if (!m_view.isVisible())
		{
			((JDialog) m_view).setLocationRelativeTo(m_mainController.getMainFrame());
		    m_view.setVisible(true);
		}

		((JDialog) m_view).toFront();
	}

	public void closeDialog()
	{
		if (m_view != null)
		{
	        m_view.setVisible(false);
		    m_view = null;
		}
	}

	public void performCancelAction()
	{
		Trace.logInfo(TRACE_CONTEXT, " Startup canceled.");
		// Expects a dialog to exist, as it does when the call comes from its button or window.
		m_view.setVisible(false);
		m_mainController.exitApp(0);
	}

 class DialogWindowListener extends WindowAdapter
	{
	    public void windowClosing(WindowEvent e)
		{
			Trace.logInfo(TRACE_CONTEXT, " progress dialog window is closing.");
			performCancelAction();
		   }
	   }
}
