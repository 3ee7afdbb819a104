/*
 * Drives the statistics dialog. A repeating timer task pulls session information from the client
 * viewer about once per second. It pushes that information into the shared StatsDialogPanel and
 * publishes frame rate, bandwidth, compression ratio and packet rate through PropertyManager. A
 * property listener feeds virtual media drive list and session status changes into the same panel,
 * and a playback listener switches the KVM title between live and playback text. The dialog is
 * built in showDialog around the one panel made in the constructor, so the panel keeps its state
 * across hide and show, and separate actions ask the user to confirm before a USB reset or a
 * keyboard and mouse reset.
 */
package com.valtarex.app.stats;

import com.valtarex.api.viewer.RPAPISessionInfo;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.Controller;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.ui.UIDVRPlayerListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.VMConstants;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMSessionStatus;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 *  StatsDialogController controller for the StatsDialog.  This view updates statistics
 *  approximately once per second.
 */
public class StatsDialogController extends Controller
{

	private final static String TRACE_CONTEXT = "StatsDialogController";

	private static StatsDialogController m_instance = null;
	private StatsDialogAction m_dialogAction;
	/**
	 * Null until showDialog first runs and again after closeDialog; OKAction only hides the dialog
	 * and leaves this reference set.
	 */
	private JDialog m_dialog;
	/**
	 * A single timer thread, started in the constructor, runs StatsThread for the life of this
	 * controller.
	 */
	private Timer updateTimer = new Timer("StatsUpdateTimer");
	protected Action m_okAction = new OKAction();
	protected Action m_usbResetAction = new USBResetAction();
	private ViewerMainController m_controller;
	/**
	 * Created on the first call to getKVMUSBAction and reused afterwards.
	 */
	private Action m_kvmUSBResetAction = null;
	/**
	 * Remote drive count cached from the last VM_DRIVELIST event, so a later session activation
	 * can redraw the panel without a new drive list event.
	 */
	private int m_noOfRemoteDrives = 0;
	private RemoteDrivesListener mRemoteDrivesListener = null;
	/**
	 * Last drive list read from PropertyManager; it stays null until the first VM_DRIVELIST event,
	 * so an activation before that passes null to updateVMediaGUI.
	 */
	private VMDriveList m_vmDriveList = null;
	private StatsDialogPanel m_statsPanel;
	private boolean vmOnlyMode = false;

	public StatsDialogController(ViewerMainController controller)
	{
		this(controller, false);
	}

	public StatsDialogController(ViewerMainController controller,
			boolean vmOnlyOn)
	{
		super(TRACE_CONTEXT, (Controller) (controller));
		m_controller = controller;
		vmOnlyMode = vmOnlyOn;

		m_dialogAction = new StatsDialogAction(this);

		// In VM-only mode the panel always gets the VM menu style; otherwise the style follows
		// CMDUtil.isVMMenuStyle().
		if (!vmOnlyMode)
		{
			m_statsPanel = new StatsDialogPanel(this, CMDUtil.isVMMenuStyle(),
					vmOnlyMode);
		}
		else
		{
			m_statsPanel = new StatsDialogPanel(this, true, vmOnlyMode);
		}
		// listen for virtual media drive list and session changes
		mRemoteDrivesListener = new RemoteDrivesListener();
		PropertyManager.addListener(mRemoteDrivesListener);
		DVRPlayerListener dvrplayerListener = new DVRPlayerListener();
		// The playback listener is attached only if a UI session exists at this moment; a session
		// created later gets no listener from here.
		if (m_controller.getUISession() != null)
		{
			m_controller.getUISession().addUIDVRPlayerListener(
					dvrplayerListener);
		}
		// The live title is set up front when DVR playback is supported, and DVRPlayerListener
		// replaces it when the mode changes.
		if (CMDUtil.isDVRPlayerSupported())
		{
			m_statsPanel.updateKVMTitle(AppResourceManager
					.get("StatsDialog_Live_KVM_Title"));
		}
		// Started last so that the first tick, 100 ms later, already finds the panel built.
		startStatsThread();
	}

	public StatsDialogAction getDialogAction()
	{
		return m_dialogAction;
	}

	public ViewerMainController getMainController()
	{
		return m_controller;
	}

	/**
	 * A dialog that is already visible is only raised and refocused. Otherwise a new non-modal
	 * JDialog is built around the same panel. Adding the panel to the new content pane takes it
	 * out of any earlier hidden dialog, because Swing allows a component only one parent.
	 */
	public void showDialog()
	{
		if ((m_dialog != null) && (m_dialog.isVisible()))
		{
			m_dialog.toFront();
			m_dialog.repaint();
			m_dialog.requestFocusInWindow();
			if (m_statsPanel.getOKButton()!=null)
			{
				m_statsPanel.getOKButton().requestFocus();
			}
			return;
		}
		m_dialog = new JDialog(m_controller.getMainFrame(), false);
		m_dialog.getContentPane().add(m_statsPanel);
		m_dialog.pack();
		m_dialog.setTitle(AppResourceManager.get("MenuItem_StatsDialog"));
		m_dialog.setResizable(false);
		// show dialog in center of main window
		m_dialog.setLocationRelativeTo(m_controller.getMainFrame());
		// set icon image for the dialog to same icon as the main window
		m_dialog.setIconImage(((Frame) m_dialog.getOwner()).getIconImage());
		if (m_statsPanel.getOKButton() != null)
		{
			m_statsPanel.getOKButton().requestFocus();
		}
		m_dialog.setVisible(true);
	}

	public void closeDialog()
	{
		if (m_dialog != null)
		{
			m_dialog.setVisible(false);
			// Clearing the reference makes the next showDialog build a new dialog.
			m_dialog = null;
		}
	}

	public void updateDialog()
	{

		if (m_dialog != null)
		{
			// Re-pack so the dialog resizes to fit the panel after its content changed.
			m_dialog.pack();
			
		}
	}

	public boolean isDialogVisible()
	{
		boolean visible = false;
		if (m_dialog != null)
		{
			visible = m_dialog.isVisible();
		}
		return (visible);
	}

	private void startStatsThread()
	{
		// First run after 100 ms, then every 950 ms, on the timer's own thread rather than the
		// Swing event thread.
		updateTimer.schedule(new StatsThread(), 100, 950);
	}

	class StatsThread extends TimerTask
	{

		@Override
		public void run()
		{
			// Nothing happens while no client viewer exists; the timer keeps firing and checks
			// again on the next tick.
			if (m_controller.getClientViewer() != null)
			{
				RPAPISessionInfo info = m_controller.getClientViewer()
						.getSessionInformation();

				if (info != null && m_statsPanel!=null)
				{
					m_statsPanel.updateDialog(info);
				}
				if (info != null)
				{
					// Each tick republishes the four rates under fixed property names, so other
					// PropertyManager listeners see them.
					PropertyManager.setProperty("FRAMERATE",
							info.getFrameRate());
					PropertyManager.setProperty("BANDWIDTH",
							info.getBandWidth());
					PropertyManager.setProperty("COMPRESSIONRATIO",
							info.getCompressRate());
					PropertyManager.setProperty("PACKETRATE",
							info.getPacketRate());
				}

			}
		}
	}

	private class OKAction extends AbstractAction
	{
		OKAction()
		{
			super(AppResourceManager.get("IDFF_OK"));
		}

		public void actionPerformed(ActionEvent event)
		{
			// Only hides the dialog; m_dialog stays set, and showDialog then builds a new one
			// because this one is no longer visible.
			m_dialog.setVisible(false);
		}
	}

	private class USBResetAction extends AbstractAction
	{
		USBResetAction()
		{
			super(AppResourceManager.get("JFrameVirtualMedia_USB_RESET"));
		}

		public void actionPerformed(ActionEvent event)
		{
			// showConfirmDialog blocks until the user answers; closing the box returns a value
			// other than YES_OPTION, so no reset is requested.
			int confirm = JOptionPane.showConfirmDialog(
					m_dialog,
					AppResourceManager
							.get("JFrameVirtualMedia_RESETTING_USB_CONNECTION"),
					AppResourceManager
							.get("JFrameVirtualMedia_USB_RESET_SELECTED"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (confirm == JOptionPane.YES_OPTION)
			{
				int result = m_controller.getVMNativeLibrary()
						.requestUsbReset();
				// Any result other than API_SUCCESS is reported to the user as a failed reset.
				if (result != VMConstants.API_SUCCESS)
				{
					JOptionPane
							.showMessageDialog(
									m_dialog,
									AppResourceManager
											.get("JFrameVirtualMedia_USB_RESET_FAILED"),
									AppResourceManager
											.get("JFrameVirtualMedia_OPERATION_FAILED"),
									JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

	public Action getKVMUSBAction()
	{
		if (m_kvmUSBResetAction == null)
		{
			m_kvmUSBResetAction = new KVMUSBResetAction();
		}
		return m_kvmUSBResetAction;
	}

	@SuppressWarnings("serial")
	private class KVMUSBResetAction extends AbstractAction
	{
		KVMUSBResetAction()
		{
			super(AppResourceManager.get("Keyboard_Mouse_USB_Reset"));
		}

		public void actionPerformed(ActionEvent event)
		{
			int confirm = JOptionPane.showConfirmDialog(
					m_dialog,
					AppResourceManager
							.get("Keyboard_Mouse_USB_Reset_Warning"),
					AppResourceManager
							.get("Keyboard_Mouse_USB_Reset_Message_Title"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (confirm == JOptionPane.YES_OPTION)
			{
				// No result is checked here, unlike the virtual media USB reset.
				m_controller.getClientViewer().setKeyboardMouseReset();
			}
		}
	}

	class RemoteDrivesListener implements PropertyChangeListener
	{

		public void propertyChange(PropertyChangeEvent propertychangeevent)
		{
			String evtName = propertychangeevent.getPropertyName();
			// Event names are matched ignoring case, and the drive list is then read back from
			// PropertyManager rather than taken from the event.
			if (evtName.equalsIgnoreCase("VM_DRIVELIST"))
			{
				m_vmDriveList = (VMDriveList) PropertyManager
						.getProperty("VM_DRIVELIST");

				int noOfRmDrives = m_vmDriveList.getNumRemoteDrives();
				Trace.logInfo(TRACE_CONTEXT, "No.of Remote Drives::"
						+ noOfRmDrives);
				m_noOfRemoteDrives = noOfRmDrives;
				if (m_statsPanel != null)
				{
					m_statsPanel.updateVMediaGUI(m_noOfRemoteDrives,
							m_vmDriveList);
				}
			}
			else if (evtName.equalsIgnoreCase("VM_SESSION"))
			{
				VMSessionStatus newValue = (VMSessionStatus) propertychangeevent
						.getNewValue();

				// A null session value is turned into status 999 so that it falls into the
				// deactivated branch below.
				if (newValue == null)
				{
					newValue = new VMSessionStatus();
					newValue.setStatus(999);
				}

				try
				{
					Trace.logInfo(TRACE_CONTEXT,
							"session status returned. status is"
									+ newValue.getStatus());
					// Statuses 0 and 105 both count as active. The panel is redrawn only on the
					// change from disconnected, so repeated activation events do nothing, and
					// statuses other than 0, 105 and 999 leave the panel unchanged.
					if ((newValue.getStatus() == 0)
							|| (newValue.getStatus() == 105))
					{
						Trace.logInfo(TRACE_CONTEXT, "VMedia Activated.");
						if (m_statsPanel != null)
						{
							if (!(m_statsPanel.isVMediaConnected()))
							{
								m_statsPanel.setVMediaConnectionStatus(true);
								m_statsPanel.updateVMediaGUI(
										m_noOfRemoteDrives, m_vmDriveList);
							}
						}
					}
					else if (newValue.getStatus() == 999)
					{
						Trace.logInfo(TRACE_CONTEXT, "VMedia DeActivated.");
						if (m_statsPanel != null)
						{
							m_statsPanel.setVMediaConnectionStatus(false);
						}
					}
				}
				catch (Exception e)
				{
					// Any exception from the status handling is logged and dropped, so the
					// listener keeps receiving events.
					Trace.logInfo(TRACE_CONTEXT,
							"propertyChange Got an exception." + e.getMessage());
				}
			}
		}
	}

	public StatsDialogPanel getStatsPanel()
	{
		return m_statsPanel;
	}

	class DVRPlayerListener extends UIDVRPlayerListenerAdapter
	{
		/**
		 * Updates the KVM title for the new playback mode.
		 * @param playback_mode
		 *            playback mode
		 * @param play_status
		 *            playback status
		 */
		@Override
		public void onDVRPlaybackModeChanged(RPConstants.RP_PLAYBACK_MODE playback_mode,
				RPConstants.RP_PLAYBACK_STATUS play_status)
		{
			String title = AppResourceManager
					.get("StatsDialog_Live_KVM_Title");
			// Any mode other than LIVE, whatever the play status, shows the playback title.
			if (playback_mode != RPConstants.RP_PLAYBACK_MODE.LIVE)
			{
				title = AppResourceManager.get("StatsDialog_Playback_KVM_Title");

			}
			if (m_statsPanel != null)
				m_statsPanel.updateKVMTitle(title);
		}
	}
}
