/*
 * Turns on single cursor mode in either fullscreen or windowed view, closing open dialogs first
 * when any are open. In fullscreen, an OK/Cancel prompt naming the termination key is always
 * shown; in windowed mode, a prompt appears only when dialogs are open. Both paths may tell the
 * server to switch to relative mouse sync. Both then set SINGLE_CURSOR_IN_USE, enable the matching
 * SingleCursorMouseSupport, and append the exit-key hint to the viewer title.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.mouse.SingleCursorMouseSupport;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This class activates single cursor mode.
 * Before activation the user is asked to confirm, and open dialogs are closed.
 * The name of the termination key is shown in the confirmation message (fullscreen mode)
 * and appended to the viewer title.
 */
@SuppressWarnings("serial")
public class SingleCursorAction extends AbstractAction
{
	private static final String TRACE_CONTEXT = "SingleCursorAction";
	private DefaultViewerMainController m_controller;
	/**
	 * Assigned only here, so each activation passes !m_enabled, which is true, to the mouse
	 * support's setEnabled.
	 */
	private boolean m_enabled = false;

	public SingleCursorAction(DefaultViewerMainController api)
	{
		super(AppResourceManager.get("MenuItem_SingleCursor"));
		m_controller = api;
	}

	public void actionPerformed(ActionEvent evt)
	{
		boolean bOpenDialogs = m_controller.isAnyDialogsOpen();
		if (PropertyManager.getBooleanProperty("FULLSCREEN", false))
		{
			// The termination key is a USB key code: the property overrides the UI session's
			// default, and keyCodeToName turns it into the name used in both the prompt and the
			// title.
			int termKey = PropertyManager.getIntProperty("singleCursorTerminationKey",
					m_controller.getUISession().getSingleCursorTermDefaultUSBKey());

			String keyName = USBKeyCap.keyCodeToName(termKey);

			String message;
			message = AppResourceManager.get("Popup_SingleCursor_Fullscreen_Message");
			// When dialogs are open, the dialog-open warning is prefixed to the fullscreen
			// message, separated by a space, before the key name is formatted in.
			if (bOpenDialogs)
			{
				message = AppResourceManager
						.get("Popup_SingleCursor_Fullscreen_dialog_open_Message")
						+ " " + message;
			}
			int option = JOptionPane.showConfirmDialog(m_controller.getMainFrame(),
					Format.QuotedMsgFormat(message, keyName),

					AppResourceManager.get("Popup_SingleCursor_Title"),
					JOptionPane.OK_CANCEL_OPTION);
			// Cancel or closing the prompt aborts with nothing changed; open dialogs are closed
			// only after OK.
			if (option != JOptionPane.OK_OPTION)
			{
				return;
			} else if (option == JOptionPane.OK_OPTION && bOpenDialogs)
			{
				m_controller.closeOpenDialogs();
			}
			// Notify server to set relative mouse sync
			if (CMDUtil.isNotifyRelativeMouse())
			{
				boolean bSyncEnabled = PropertyManager
						.getBooleanProperty("AbsMouseSyncEnabled", false);
				// The server is asked to leave absolute sync only when the command-line option
				// requests notification and AbsMouseSyncEnabled is currently true.
				if (bSyncEnabled)
				{
					Trace.logInfo(TRACE_CONTEXT,
							"Notify server to set relative mouse sync...bSyncEnabled::"
									+ bSyncEnabled);
					m_controller.getClientViewer().sendAbsoluteMouseSync(false);
				}
			}

			PropertyManager.setProperty("SINGLE_CURSOR_IN_USE", Boolean.TRUE);
			Trace.logInfo(TRACE_CONTEXT, "Single Cursor in Fullscreen mode is activated");

			((SingleCursorMouseSupport) m_controller.getFullScreenViewMouseSupport())
					.setEnabled(!m_enabled);
			String helptitle = (String) PropertyManager.getProperty("TITLE",
					AppResourceManager.get("MainWindow_Title"));

			// The exit hint is formatted with the key name and joined with a comma to the current
			// title, which is the TITLE property or the MainWindow_Title default.
			String h_title = AppResourceManager.get("MainWindow_Single_Cursor_Exit_Title",
					new Object[] { keyName });
			h_title = ", " + h_title;

			m_controller.setViewerTitle(helptitle + h_title);
		} else
		{
			// In windowed mode with no open dialogs, activation proceeds without any confirmation.
			if (bOpenDialogs)
			{
				int option = JOptionPane.showConfirmDialog(m_controller.getMainFrame(),
						AppResourceManager.get("Popup_SingleCursor_Mainscreen_Message"),
						AppResourceManager.get("Popup_SingleCursor_Title"),
						JOptionPane.OK_CANCEL_OPTION);
				if (option != JOptionPane.OK_OPTION)
				{
					return;
				} else if (option == JOptionPane.OK_OPTION)
				{
					m_controller.closeOpenDialogs();
				}
			}
			// Notify server to set relative mouse sync
			if (CMDUtil.isNotifyRelativeMouse())
			{
				boolean bSyncEnabled = PropertyManager
						.getBooleanProperty("AbsMouseSyncEnabled", false);
				if (bSyncEnabled)
				{
					Trace.logInfo(TRACE_CONTEXT,
							"Notify server to set relative mouse sync...bSyncEnabled::"
									+ bSyncEnabled);
					m_controller.getClientViewer().sendAbsoluteMouseSync(false);
				}
			}

			PropertyManager.setProperty("SINGLE_CURSOR_IN_USE", Boolean.TRUE);
			((SingleCursorMouseSupport) m_controller.getNormalViewMouseSupport())
					.setEnabled(!m_enabled);
			Trace.logInfo(TRACE_CONTEXT, "Single Cursor in Windowed mode is activated");

			String h_title = (String) PropertyManager.getProperty("TITLE",
					AppResourceManager.get("MainWindow_Title"));

			// Unlike the fullscreen path, the default key here comes from the controller itself
			// rather than from its UI session.
			int termKey = PropertyManager.getIntProperty("singleCursorTerminationKey",
					m_controller.getSingleCursorTermDefaultUSBKey());

			String keyName = USBKeyCap.keyCodeToName(termKey);

			String h_title1 = AppResourceManager
					.get("MainWindow_Single_Cursor_Exit_Title", new Object[] { keyName });
			h_title1 = ", " + h_title1;

			m_controller.setViewerTitle(h_title + h_title1);
		}

		// toggles the inherited AbstractAction field directly
		enabled = !enabled;
	}
}
