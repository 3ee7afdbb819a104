/*
 * Runs the viewer's virtual media session. It connects through the native library, listens for
 * that library's change events, turns them into menu state, dialogs and shared properties, and
 * maps or unmaps local drives and images onto the remote virtual drives. Construction registers
 * the handler as a listener of the native library and starts its message thread. createVMSession
 * then builds or takes the connection info and calls the native connect while a modal progress
 * dialog runs on its own thread. Events reaching propertyChange are dispatched by message code or
 * property name, and most state is shared through PropertyManager keys such as AVMP_STATUS,
 * VM_CONNECTION_CANCEL, VM_SESSION and VM_DRIVELIST.
 */
package com.valtarex.app.vm.actions;

import com.valtarex.app.ControllerHandler;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.security.X509CertObj;
import com.valtarex.app.security.X509CertificateJNI;
import com.valtarex.app.vm.dialogs.ImageHandler;
import com.valtarex.app.vm.dialogs.JDialogProgress;
import com.valtarex.app.vm.dialogs.JMessageDialog;
import com.valtarex.app.vm.dialogs.MapDialog;
import com.valtarex.app.vm.dialogs.ProgressDialog;
import com.valtarex.app.vm.dialogs.TimedDialog;
import com.valtarex.app.vm.dialogs.TimedDialog1;
import com.valtarex.base.exceptions.ExceptionRequestFailed;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.ComponentUtil;
import com.valtarex.util.Constants;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMConnectionInfo;
import com.valtarex.vm.jni.VMConstants;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMLocalDrive;
import com.valtarex.vm.jni.VMPercentageUpdate;
import com.valtarex.vm.jni.VMRemoteDrive;
import com.valtarex.vm.jni.VMServerImageList;
import com.valtarex.vm.jni.VMSessionStatus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class VMMenuHandler implements PropertyChangeListener
{
	private static final String TRACE_CONTEXT = "VMMenuHandler";

	/**
	 * Drive list last read from the VM_DRIVELIST property; mapDrive, createImage and
	 * didUserConfirmOnClose each read it again before using it.
	 */
	private VMDriveList m_driveList;

	/**
	 * Connect progress dialog, shared by all handlers. It is set back to null whenever it is
	 * closed, either by the thread that showed it once setVisible returns or by
	 * TerminateProgressDialog or closeProgressDlg, so each terminate call first checks it for
	 * null.
	 */
	private static JDialogProgress m_dlgProgress = null;

	/**
	 * Wait dialog created when a preempt request is sent; closeProgressDlg only clears this
	 * reference.
	 */
	private static ProgressDialog m_dlgWait = null;

	/**
	 * Result of the last connectionBlocked call made from checkLoginMessage for status 6 or 11.
	 */
	private static boolean m_bPreempt = false;

	private static boolean m_bPreemptWait = false;

	boolean m_cancel = false;

	/**
	 * Set by the no-argument createVMSession from CAPABILITY_RDOC. When true, the connection uses
	 * vm style 2 and checkForDriveErrors skips the no virtual devices message.
	 */
	boolean m_isRdoc = false;

	/**
	 * Set once checkLoginMessage has shown a login error, so createVMSession does not show a
	 * second access denied message for the same failed connect; cleared at the start of each
	 * createVMSession.
	 */
	boolean m_loginFailed = false;

	private ImageHandler m_imageHandler = null;

	private JMessageDialog m_imageMessage;

	/**
	 * Static, so getNativeLibrary returns the library of the most recently constructed handler.
	 */
	static RPVMNativeLibrary m_nativeLibrary;

	private Container m_vmMenu;

	private JMenuItem m_mountSelected = null;

	private ViewerMainController mController;

	private int m_currentVDiskCount;

	/**
	 * User and password are sent by the no-argument createVMSession only when useRandomNumLogin is
	 * false.
	 */
	private String m_user = null;

	private String m_password = null;

	/**
	 * The client and appliance numbers are sent with credential type 2 when useRandomNumLogin is
	 * true.
	 */
	private int clientRandomNumber;

	private int applianceRandomNumber;

	private boolean useRandomNumLogin = false;

	/**
	 * Makes the no virtual devices message show only once per session; every abort and close path
	 * clears it again.
	 */
	private boolean dispNoRmtDr = false;

	/**
	 * Set when the user rejects a plain text connection, so the failed connect that follows does
	 * not also show access denied; cleared after each failed connect and before each no-argument
	 * connect.
	 */
	private static boolean m_ClearTextReject = false;

	/**
	 * Host used for the clear-text allow list and for temporary image names.
	 */
	private String m_host = null;

	TimedDialog1 m_reconnectDialog;

	TimedDialog m_plainTextDialog;

	/**
	 * While true, drive list updates skip the unmapping that follows a drive type change; set
	 * through setMounting.
	 */
	private boolean m_mounting = false;

	/**
	 * Registers with the controller, and as a change listener of the native library, before
	 * starting the library's message thread, so events can reach propertyChange as soon as
	 * construction ends. A controller without a native library gets no events.
	 */
	public VMMenuHandler(ViewerMainController controller)
	{
		mController = controller;
		m_nativeLibrary = mController.getVMNativeLibrary();
		mController.setVMMEnuHandler(this);

		if (m_nativeLibrary != null)
		{
			m_nativeLibrary.addChangeListener(this);
			m_nativeLibrary.startMessageThread();
		}
	}

	/**
	 * Same wiring as the one-argument constructor, plus the credentials and host used by the
	 * no-argument createVMSession, the clear-text allow list and image names; logging is started
	 * first when tracing is off.
	 */
	public VMMenuHandler(String user, String password,
		String host, int port, ViewerMainController controller)
	{
		if (!Trace.isTraceEnabled())
		{
			Trace.startLogging(null);
		}

		mController = controller;
		m_nativeLibrary = mController.getVMNativeLibrary();
		m_user = user;
		m_password = password;
		mController.setVMMEnuHandler(this);
		this.m_host = host;

		if (m_nativeLibrary != null)
		{
			m_nativeLibrary.addChangeListener(this);
			m_nativeLibrary.startMessageThread();
		}
	}

	public static RPVMNativeLibrary getNativeLibrary()
	{
		return m_nativeLibrary;
	}

	public void sessionClosed()
	{
	}

	/**
	 * Passes bCancel on to the dialog's terminate and always clears the static reference, so a
	 * second call does nothing.
	 */
	private void TerminateProgressDialog(boolean bCancel)
	{
		if (m_dlgProgress != null)
			m_dlgProgress.terminate(bCancel);

		m_dlgProgress = null;
	}

	/**
	 * When VM_CONNECTION_CANCEL is set, asks the native side to cancel and reports the session
	 * aborted; unlike the cancel event in propertyChange, it does not disconnect.
	 */
	public void checkForCancel()
	{
		if( PropertyManager.getBooleanProperty("VM_CONNECTION_CANCEL"))
		{
			Trace.logInfo(TRACE_CONTEXT,
					"propertyChange: connectionCancel::disconnect");

			m_nativeLibrary.requestConnectCancel();
			mController.vmSessionAborted(true);
			dispNoRmtDr = false;
			return;
		}
	}

	/**
	 * Handles each event from the native library. An Integer new value is a message code: 999 is
	 * dropped, 311 asks about a plain connection, 200 and any unlisted code go to
	 * processVMSessionStatus, and the others ask the library for fresh data or react to the
	 * connection state. A String new value names the property, and the event source carries its
	 * new object.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		Object oNewValue = event.getNewValue();
		int status;

		if (oNewValue instanceof Integer)
		{
			int messageCode = ((Integer) event.getNewValue()).intValue();
			if ( messageCode == 999)
			{
				return; // disconnect has already been called
			}
			if ( messageCode == 311) // plain connection query
			{
				Trace.logInfo(TRACE_CONTEXT, " ask about plain connection");
				startPlainTextDialog();
				return;
			}
			if (messageCode == 200) // session status
			{
				// For code 200 the event source is itself the status object.
				VMSessionStatus vmStatus = (VMSessionStatus) event.getSource();
				status = vmStatus.getStatus();
				Trace.logInfo(TRACE_CONTEXT, "session messageCode: "
					+ messageCode + " status: " + status);
				processVMSessionStatus(vmStatus);
			}
			else if (messageCode == 309) // certificate returned
			{
				Trace.logInfo(TRACE_CONTEXT, "certificate returned: " + messageCode);
				m_nativeLibrary.getCertificateInfo(String.valueOf(messageCode));
			}
			else if (messageCode == 400) // drive list update
			{
				Trace.logInfo(TRACE_CONTEXT, "drive list update: " + messageCode);
				// This only requests the list; the list itself arrives later as a VM_DRIVELIST
				// event, handled in the String branch below.
				m_nativeLibrary.getDriveList();
			} else if (messageCode == 700) // server image list update
			{
				Trace.logInfo(TRACE_CONTEXT,
					"server image list update: " + messageCode);
				m_nativeLibrary.getServerImageList();
			} else if (messageCode == -4002) // connection status update
			{
				Trace.logInfo(TRACE_CONTEXT,
					"VMAPI_INFO_CONNECTION_STATUS_UPDATE : " + messageCode);
				// The connection state is read from the library, not from the event.
				status = m_nativeLibrary.getConnectionStatus();
				Trace
					.logInfo(TRACE_CONTEXT, "VMAPI_INFO_CONNECTION_STATUS_UPDATE status is: "
						+ status);
				switch (status)
				{
					case VMConstants.VMAPI_CONNECTED:
						closeProgressDlg(true);
						break;

					case VMConstants.VMAPI_DISCONNECTED: // connection closed
						{
							// Publishes a status of 999 under VM_SESSION so listeners of that
							// property see the session closed, then closes the dialog, disables
							// the menus and clears the secure flag. This branch does not call
							// disconnect, unlike the 999 branch of processVMSessionStatus.
							VMSessionStatus vmStatus = new VMSessionStatus();
							vmStatus.setStatus(999);
							PropertyManager.setPropertyAndFire("VM_SESSION", vmStatus);
							Trace.logInfo(TRACE_CONTEXT, " vm session closed");
							closeProgressDlg(true);
							mController.vmSessionAborted(true);
							mController.setActiveMenuState(false);
							dispNoRmtDr = false;
							PropertyManager.setPropertyAndFire("VM_CONNECTION_SECURE",null);
						}
						break;

					default:
						break;
				}
				Trace
						.logInfo(TRACE_CONTEXT,
								"VMAPI_INFO_CONNECTION_STATUS_UPDATE DONE");
			}
			else
			{
				VMSessionStatus vmStatus = (VMSessionStatus) event.getSource();
				// The status passed on is built from the message code itself, so an unlisted code
				// is handled as a session status; the event source read on the line above is not
				// used.
				vmStatus = new VMSessionStatus(messageCode, null, false);
				status = vmStatus.getStatus();
				Trace.logInfo(TRACE_CONTEXT, "unhandled message code: "
					+ messageCode + " other status: " + status);
				processVMSessionStatus(vmStatus);
			}
		}
		else if (oNewValue instanceof String)
		{
			String name = oNewValue.toString();
			if (name.equalsIgnoreCase("VM_DRIVELIST"))
			{
				Trace.logInfo(TRACE_CONTEXT, "propertyChange: driveList");
				VMDriveList driveList = (VMDriveList) event.getSource();
				VMDriveList oldList = (VMDriveList)PropertyManager.getProperty("VM_DRIVELIST");
				// Runs only when not mounting and a previous list with remote drives exists. The
				// old list is read at each index of the new one, so both lists must hold the
				// remote drives in the same order, and the old list must have at least as many of
				// them.
				if( !m_mounting && oldList != null && driveList != null && oldList.getNumRemoteDrives() > 0)
				{
					// if any types changed, unmap the new ones
					boolean changed = false;
					for( int i=0; i<driveList.getNumRemoteDrives(); i++)
					{
						VMRemoteDrive newDrive = driveList.getRemoteDrive(i);
						VMRemoteDrive oldDrive = oldList.getRemoteDrive(i);
						if( newDrive.getRemoteDriveType() != oldDrive.getRemoteDriveType())
						{
							changed = true;
							break;
						}
					}
					// When any remote drive changed type, every drive still mapped in the new list
					// is unmapped, not only the changed ones. With drives 0 and 1 mapped and only
					// drive 1 changing type, both are unmapped.
					if( changed)
					{
						for( int i=0; i<driveList.getNumRemoteDrives(); i++)
						{
							VMRemoteDrive newDrive = driveList.getRemoteDrive(i);
							if( newDrive.isMappedLocally())
							{
								unmapDrive(newDrive);
							}
						}
					}
				}
				// The new list is stored before the error check, so the property holds it even
				// when it is null.
				PropertyManager.setPropertyAndFire("VM_DRIVELIST", driveList);

				// 6 is also the normal result of checkForDriveErrors. A missing list keeps 6 and
				// is replaced by an empty list, so the menu is rebuilt with no drives.
				int driveStatus = 6;
				if (driveList == null)
				{
					driveList = new VMDriveList();
				} else
				{
					driveStatus = checkForDriveErrors(driveList);
				}
				// checkForDriveErrors returns 8 only for a timed out virtual disk request;
				// publishing status 999 then reports the session closed.
				if (driveStatus == 8)
				{
					PropertyManager.setPropertyAndFire("VM_SESSION", new VMSessionStatus(999, null, false));
				}
				mController.poppulateVMediaMenu(driveList);
			} else if (name.equalsIgnoreCase("VM_SERVERIMAGES"))
			{
				Trace.logInfo(TRACE_CONTEXT,"propertyChange: serverImages (RDOC)");
				PropertyManager.setPropertyAndFire("VM_SERVERIMAGES",((VMServerImageList) event.getSource()));
			}
			else if (name.equalsIgnoreCase("VM_CONNECTION_CANCEL"))
			{
				// The source must be a Boolean, since it is cast and unboxed. Disconnect runs on
				// its own thread, so this listener returns without waiting for it.
				if ((Boolean) event.getSource() == true)
				{
					Trace.logInfo(TRACE_CONTEXT,
						"propertyChange: connectionCancel::disconnect");
					m_nativeLibrary.requestConnectCancel();
					new Thread(new Runnable()
					{
						public void run()
						{
							m_nativeLibrary.disconnect();
						}
					}).start();
					mController.vmSessionAborted(true);
					dispNoRmtDr = false;
				}
			}
		}
		Trace.logInfo(TRACE_CONTEXT, " wait for another message");
	}

	/**
	 * Publishes every status under VM_SESSION first, then acts on it. 0 and 105 enable the menus
	 * and record the encryption state, 999 disconnects, 103 and 104 follow a reconnect, 102 shows
	 * the disconnect request, 260 asks about automount and 311 asks about a plain connection. Any
	 * other status is a login result for checkLoginMessage.
	 */
	public void processVMSessionStatus(VMSessionStatus vmStatus)
	{
		int status = vmStatus.getStatus();
		PropertyManager.setPropertyAndFire("VM_SESSION", vmStatus);

		if ((status == 0) || (status == 105))
		{
			if ( status == 0)
			{
				Trace.logInfo(TRACE_CONTEXT, "login succeeded.");
			}
			else
			{
				Trace.logInfo(TRACE_CONTEXT, "reconnect succeeded.");
			}
			mController.setActiveMenuState(true);
			mController.setEnableRDOCFromMenu(true);
			// when secured, set secure state and protocol properties
			if( vmStatus.isEncrypted())
			{
				// Protocol and cipher are stored without firing, before VM_CONNECTION_SECURE is
				// fired, so listeners of that property can already read them.
				PropertyManager.setProperty("PROP_SSL_VM_ACTIVE_PROTOCOL", vmStatus.getSecureProtocol());
				PropertyManager.setProperty("PROP_SSL_VM_ACTIVE_CIPHER_SUITE", vmStatus.getSecureCipher());
				PropertyManager.setPropertyAndFire("VM_CONNECTION_SECURE",Boolean.TRUE);
			}
			else
			{
				PropertyManager.setPropertyAndFire("VM_CONNECTION_SECURE",Boolean.FALSE);
			}

			if( status == 105)
			{
				Trace.logInfo(TRACE_CONTEXT, "reconnect completed.");
				// Only a reconnect has a reconnect state to end; a fresh login with status 0 skips
				// this.
				mController.vmReconnectEnd();
			}
		} else if (status == 999)
		{
			Trace.logInfo(TRACE_CONTEXT, "session closed.");
			// Disconnect runs on a new thread, so this handler does not wait for it before
			// reporting the abort.
			new Thread(new Runnable()
			{
				public void run()
				{
					m_nativeLibrary.disconnect();
				}
			}).start();
			mController.vmSessionAborted(true);
			dispNoRmtDr = false;
		} else if (status == 103)
		{
			Trace.logInfo(TRACE_CONTEXT, "reconnect started.");
			mController.vmReconnectStarted();
		} else if (status == 104)
		{
			Trace.logInfo(TRACE_CONTEXT, "reconnect failed.");
			if (PropertyManager
					.getBooleanProperty("VM_CONNECTION_CANCEL") == false)
			{
				anyMessage(AppResourceManager.get("VM_Failed_TOReconnect"));
			}
			// Replaces the drive list with an empty one without firing, so later reads see no
			// drives.
			PropertyManager.setSilentProperty("VM_DRIVELIST", new VMDriveList());
			mController.vmSessionAborted(true);
		} else if (status == 102)
		{
			Trace.logInfo(TRACE_CONTEXT, "disconnect requested.");
			// The timeout passed on is one less than the one carried by the status, cast to byte;
			// a timeout of 30 becomes 29.
			startDisconnectDialog(vmStatus.getDisconnectReason(),
				(byte) (vmStatus.getDisconnectTimeout() - 1),
				vmStatus.getPreemptUser());
		} else if (status == 260) // automount indication
		{
			Trace.logInfo(TRACE_CONTEXT, "Got Automount Indication");
			String sUser = vmStatus.getPreemptUser();
			int res = JOptionPane.showConfirmDialog(
				mController.getMainFrame(), Format.QuotedMsgFormat(AppResourceManager
					.get("NativeLibrary_AUTOMOUNT"), sUser),
				AppResourceManager.get("VirtualMedia_Title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// The answer is passed on unchanged: JOptionPane gives 0 for yes, 1 for no and -1 when
			// the dialog is closed.
			m_nativeLibrary.automountResults(res);
		} else if (status == 311) // plain connection query
		{
			Trace.logInfo(TRACE_CONTEXT, "plain connection.");
			startPlainTextDialog();
		}
		else
		{
			// checkLoginMessage throws for each login failure, so this catch is the teardown for a
			// failed login: disconnect on its own thread, status not running, progress dialog
			// ended without success and session aborted.
			try
			{
				checkLoginMessage(vmStatus);
			} catch (Exception ex)
			{
				System.out.println("Exception in checkLoginMessage");
				ex.printStackTrace();
				Trace.logError(TRACE_CONTEXT,
						"Property listner Exception::disconnect" + ex.toString());
				new Thread(new Runnable()
				{
					public void run()
					{
						m_nativeLibrary.disconnect();
					}
				}).start();
				PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);
				TerminateProgressDialog(false);
				mController.vmSessionAborted(true);
			}
		}

	}

	/**
	 * Connects with caller-built info. It is synchronized because every handler shares the static
	 * progress dialog. A cancel before or after the native call ends in the catch. A cancelled
	 * result aborts, success marks the session running, and any other result disconnects and may
	 * show access denied. Unlike the no-argument form, its catch cleans up only a cancelled
	 * connect.
	 */
	public synchronized void createVMSession(VMConnectionInfo info)
	{
		Trace.logInfo(TRACE_CONTEXT, "createVMSession");

		m_loginFailed = false;

		PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_IS_STARTING);

		int secs = Constants.DEFAULT_VM_LOGIN_TIMEOUT;

		// The dialog is modal, so it is shown from its own thread: setVisible returns only once it
		// closes, and that thread then clears the static reference.
		m_dlgProgress = new JDialogProgress(mController.getMainFrame(), "", true, secs, this);
		new Thread(new Runnable() {
			public void run()
			{
			  try {
				m_dlgProgress.setVisible(true);
				m_dlgProgress = null;
			  }
			  catch (Exception ex) {
				System.out.println("ThreadProgress exception: " + ex.getMessage());
			  }
			}
		 }).start();
		try
		{
			String ip = info.getIpAddress();
			Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler got properties");
			String msg = Format.QuotedMsgFormat(AppResourceManager
				.get("VirtualMedia_CONNECTING_TO"), ip);
			// Throws ExceptionRequestFailed when VM_CONNECTION_CANCEL is already set, which sends
			// this connect to the catch below.
			UpdateAndCheckProgressDlg(msg);

			Trace
				.logInfo(TRACE_CONTEXT,
					"VMMenuHandler returned from UpdateAndCheckProgressDlg");

			int rc = -1; //intialized to a value other than success
			if (info == null)
			 return;
			  // Any credential type other than 2 goes through certificateConnect; type 2 goes
			  // through connect, with the type set again on the info.
			  if( info.getCredentialType() != 2) // 2 = random number credentials
			  {
				Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler trying certificate login for DSView");
				rc = m_nativeLibrary.certificateConnect(info);
			  }
			  else
			  {
				Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler trying random num login for DSView");
				info.setCredentialType(2);
				rc = m_nativeLibrary.connect(info);
			  }


			Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler returned from native connect, "+" rc: " + rc);
			UpdateAndCheckProgressDlg(msg);

			// The menus are enabled before the result is checked, and every branch that does not
			// succeed disables them again.
			mController.setActiveMenuState(true);
			if (rc == VMConstants.API_CANCELLED) // cancelled
			{
				mController.setActiveMenuState(false);
				Trace.logInfo(TRACE_CONTEXT, "API_CANCELLED: disconnect");
				new Thread(new Runnable()
			  {
				public void run()
				{
				  m_nativeLibrary.disconnect();
				}
			  }).start();

				// This handler is removed from PropertyManager's listeners on both the cancelled
				// and the failed path.
				PropertyManager.removeListener(this);
				mController.vmSessionAborted(true);
				return;
			}
			if (rc == VMConstants.API_SUCCESS) // success
			{
				TerminateProgressDialog(true);
				PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_IS_RUNNING);
			} else
			{
				mController.setActiveMenuState(false);
				Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler returned from native connect, not success: rc: "+rc);
				if (PropertyManager
						.getBooleanProperty("VM_CONNECTION_CANCEL") == true)
				{
					Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler connection cancelled");
					rc = m_nativeLibrary.requestConnectCancel();
					Trace.logInfo(TRACE_CONTEXT,
						"VM_CONNECTION_CANCEL: disconnect "+rc);
				}
				new Thread(new Runnable()
				{
					public void run()
					{
						m_nativeLibrary.disconnect();
					}
				}).start();
				PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);

				PropertyManager.removeListener(this);
				// Access denied is shown only for API_ERROR when neither the plain text prompt nor
				// checkLoginMessage has already told the user why. A rejected plain text prompt
				// sets m_ClearTextReject, so no second message appears.
				if (rc == VMConstants.API_ERROR && m_ClearTextReject == false)
				{
					String err = AppResourceManager.get("VirtualMedia_Channel_Access_Denied");
					String strErr = AppResourceManager.get("VirtualMedia_Channel_Access_Denied");
					JLabel msg1 = ComponentUtil.fixTitle(strErr, err);

					if (m_loginFailed == false)
					{
						JOptionPane.showMessageDialog(mController.getMainFrame(),
								msg1, strErr, JOptionPane.ERROR_MESSAGE);
					}
				}
				// Cleared so the next connect starts without the rejection flag.
				m_ClearTextReject = false;
				return;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			mController.setActiveMenuState(false);
			Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);

			// Only a cancelled connect is cleaned up here; any other exception leaves the progress
			// dialog and AVMP_STATUS as they were.
			if (PropertyManager
					.getBooleanProperty("VM_CONNECTION_CANCEL") == true)
			{
				endConnectAfterException(true);
			}
		}
	}

	/**
	 * Connects with info built from PropertyManager and the handler's fields, using the same
	 * progress dialog and cancel checks as the other form. On success it also caches the
	 * certificate details. Any exception ends the connect through endConnectAfterException, and
	 * only the success path falls through to the lines at the end that end the dialog and set
	 * running.
	 */
	public synchronized void createVMSession()
	{
		Trace.logInfo(TRACE_CONTEXT, "createVMSession");

		m_loginFailed = false;

		PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_IS_STARTING);

		int secs = Constants.DEFAULT_VM_LOGIN_TIMEOUT;

		m_dlgProgress = new JDialogProgress(mController.getMainFrame(), "", true, secs, this);
		new Thread(new Runnable() {
				public void run()
				{
					try {
						m_dlgProgress.setVisible(true);
						m_dlgProgress = null;
					}
					catch (Exception ex) {
						System.out.println("ThreadProgress exception: " + ex.getMessage());
					}
				}
			 }).start();

		try
		{
			// RDOC capability is read again on each connect, since checkForDriveErrors also
			// depends on it.
			m_isRdoc = false;
			String prop = PropertyManager
					.getStringProperty("CAPABILITY_RDOC");
			if ( prop != null && prop.equals("ENABLE"))
			{
				m_isRdoc = true;
			}

			// Port comes from KMPORT, or 2068 when it is not set.
			int port = PropertyManager
					.getIntProperty("KMPORT", 2068);


			String ip = PropertyManager.getStringProperty("HOST");
			Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler got properties");
			String msg = Format.QuotedMsgFormat(AppResourceManager
				.get("VirtualMedia_CONNECTING_TO"), ip);
			UpdateAndCheckProgressDlg(msg);

			Trace.logInfo(TRACE_CONTEXT,
				"VMMenuHandler returned from UpdateAndCheckProgressDlg");

			VMConnectionInfo vmConnection = new VMConnectionInfo();

			// Style 0 unless the RDOC capability raises it to 2 further down.
			vmConnection.setVmStyle(0);

			vmConnection.setIpAddress(ip);
			vmConnection.setPort(port);
			Trace.logInfo(TRACE_CONTEXT, "Setting vmConnection info with m_user="+m_user);

			// login credentials
			if (useRandomNumLogin)
			{
				vmConnection.setCredentialType(2); // random number credentials
				vmConnection.setRandomClientNumber(clientRandomNumber);
				vmConnection.setRandomApplianceNumber(applianceRandomNumber);
			}
			else
			{
				vmConnection.setUserId(m_user);
				vmConnection.setPassword(m_password);
			}

			String cipherList = PropertyManager
					.getStringProperty("PROPERTY_CIPHER_STRING");

			if (cipherList != null)
			{
				Trace.logInfo(TRACE_CONTEXT,
					"VMMenuHandler CipherLlist is not null");
				vmConnection.setCipherList(cipherList);
			}

			// Fixed timeouts of 30, 30 and 180, plus defaults that the capability checks below may
			// override.
			vmConnection.setCallbackTimeout(30);
			vmConnection.setConnectTimeout(30);
			vmConnection.setReconnectTimeout(180);
			vmConnection.setFloppyReversed(false);
			vmConnection.setUseTempCredentials(false);
			vmConnection.setForceEncryption(false);
			vmConnection.setAskWhenPlain(false);
			vmConnection.setRunFindDrivesMethod(1);
			vmConnection.setCertPath(PropertyManager
					.getStringProperty("USER_CERT_STORE_PATH"));

			if (m_isRdoc)
			{
				vmConnection.setVmStyle(2);
			}
			String sProp1 = PropertyManager
				.getStringProperty("PROPERTY_FLOPPY_REVERSED");
			if ( sProp1 != null && sProp1.equals("ENABLE"))
			{
				vmConnection.setFloppyReversed(true);
			}

			// Reconnect method is set only when CAPABILITY_RECONNECT is ENABLE: version 0 gives 1,
			// version 1 gives 2, and any other value, including a missing one read as -1, gives 0.
			// This property must be set, because equals is called on it directly.
			String prop1 = (String)PropertyManager.getProperty("CAPABILITY_RECONNECT");
			if( prop1.equals("ENABLE"))
			{
				int version = PropertyManager.getIntProperty("PROPERTY_RECONNECT_VERSION",-1);
				if( version == 0)
				{
					vmConnection.setReconnectMethod(1);
				}
				else if( version == 1)
				{
					vmConnection.setReconnectMethod(2);
				}
				else
				{
					vmConnection.setReconnectMethod(0);
				}
			}

			String sProp2 = PropertyManager
				.getStringProperty("CAPABILITY_CLEAR_TEXT_CHECK");
			if ( sProp2 != null && sProp2.equals("ENABLE"))
			{
				vmConnection.setAskWhenPlain(true);
			}

			String sProp3 = PropertyManager
				.getStringProperty("CAPABILITY_CANCEL_DELAY");
			if ( sProp3 != null && sProp3.equals("ENABLE"))
			{
				vmConnection.setWaitOnCancel(true);
			}
			else
			{
				vmConnection.setWaitOnCancel(false);
			}
			String secureVMedia = PropertyManager
				.getStringProperty("CAPABILITY_SECUREVMEDIA");
			if (secureVMedia != null && secureVMedia.equals("ENABLE"))
			{
				vmConnection.setSecureVMedia(true);
			} else
			{
				vmConnection.setSecureVMedia(false);
			}
			// Cleared before the connect, so only a rejection during this connect suppresses the
			// access denied message.
			m_ClearTextReject = false;

			int rc = -1; //intialized to a value other than success
			rc = m_nativeLibrary.connect(vmConnection);

			Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler returned from native connect, "+" rc: " +rc);
			UpdateAndCheckProgressDlg(msg);

			mController.setActiveMenuState(true);
			if (rc == VMConstants.API_CANCELLED) // cancelled
			{
				mController.setActiveMenuState(false);
				Trace.logInfo(TRACE_CONTEXT, "API_CANCELLED: disconnect");
				new Thread(new Runnable()
				{
					public void run()
					{
						m_nativeLibrary.disconnect();
					}
				}).start();

				PropertyManager.removeListener(this);

				mController.vmSessionAborted(true);
				return;
			}
			if (rc == VMConstants.API_SUCCESS) // success
			{
			  Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler returned from native connect,  rc: "+rc);

			  // Certificate details are extracted once and cached under CERT_DETAILS_OBJ. When
			  // they are already cached, certRC keeps its initial 0.
			  X509CertObj obj = (X509CertObj) PropertyManager.getProperty("CERT_DETAILS_OBJ");
			  byte[] sBinary = null;
			  int certRC = 0;
			  if( obj == null)
			  {
				  X509CertificateJNI cert = new X509CertificateJNI();
				  obj = new X509CertObj();
				  certRC = cert.extractX509Certificate(obj);
			    if( certRC == VMConstants.API_SUCCESS)
			    {
			      PropertyManager.setSilentProperty("CERT_DETAILS_OBJ", obj);
			    }
			  }
			  sBinary = (byte[])PropertyManager.getProperty("CERT_BINDAY_DATA");
			  // CERT_BINDAY_DATA gets a 10-byte array only when certRC equals API_SUCCESS and
			  // nothing is stored there yet.
			  if( certRC == VMConstants.API_SUCCESS && sBinary == null)
			  {
			    PropertyManager.setSilentProperty("CERT_BINDAY_DATA", new byte[10]);
			  }
			}
			else
			{
				mController.setActiveMenuState(false);
				Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler returned from native connect, not success: rc: "+rc);
				if (PropertyManager
						.getBooleanProperty("VM_CONNECTION_CANCEL") == true)
				{
					Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler connection cancelled");
					rc = m_nativeLibrary.requestConnectCancel();
					Trace.logInfo(TRACE_CONTEXT, "VM_CONNECTION_CANCEL: disconnect "+rc);
				}
				new Thread(new Runnable()
				{
					public void run()
					{
						m_nativeLibrary.disconnect();
					}
				}).start();

				PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);

				PropertyManager.removeListener(this);
				if (rc == VMConstants.API_ERROR && m_ClearTextReject == false)
				{
					String err = AppResourceManager.get("VirtualMedia_Channel_Access_Denied");
					String strErr = AppResourceManager.get("VirtualMedia_Channel_Access_Denied");
					JLabel msg1 = ComponentUtil.fixTitle(strErr, err);

					if (m_loginFailed == false)
					{
						JOptionPane.showMessageDialog(mController.getMainFrame(),
							msg1, strErr, JOptionPane.ERROR_MESSAGE);
					}
				}
				m_ClearTextReject = false;
				return;
			}
		} catch (Exception ex)
		{
			mController.setActiveMenuState(false);
			Trace.logError(TRACE_CONTEXT, ex.getMessage(), ex);

			// Every exception ends the connect here; the cancel flag decides whether the native
			// side is asked to cancel and the session is reported aborted.
			endConnectAfterException(PropertyManager
				.getBooleanProperty("VM_CONNECTION_CANCEL") == true);
			return;
		}
		// Only the success path reaches this point; the cancelled and failed branches return
		// early.
		TerminateProgressDialog(true);
		PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_IS_RUNNING);
	}

	/**
	 * Ends a connect that threw: disconnects, closes the progress dialog and marks the session not
	 * running; a cancelled connect also asks the native side to cancel and reports the session aborted.
	 */
	private void endConnectAfterException(boolean cancelled)
	{
		if (cancelled)
		{
			Trace.logInfo(TRACE_CONTEXT,
				"createVMSessione: connectionCancel Exception:disconnect");
			int rc = m_nativeLibrary.requestConnectCancel();
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				m_nativeLibrary.disconnect();
			}
		}).start();
		// The dialog ends without success and the status is marked not running before the listener
		// is removed.
		TerminateProgressDialog(false);
		PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);
		PropertyManager.removeListener(this);

		if (cancelled)
		{
			mController.vmSessionAborted(true);
		}
	}

	/**
	 * Unlike close, this neither disconnects nor changes AVMP_STATUS. It only drops the listener,
	 * disables the menus and re-enables the no virtual devices message.
	 */
	public void destroyVMSession()
	{
		PropertyManager.removeListener(this);
		Trace.logInfo(TRACE_CONTEXT, "VM Session Closed");
		mController.setActiveMenuState(false);
		dispNoRmtDr = false;
	}

	public void setUser(String user)
	{
		m_user = user;
	}

	public void setPassword(String password)
	{
		m_password = password;
	}

	/**
	 * Chooses which credentials the no-argument createVMSession sends; set the random numbers
	 * before that call when this is true.
	 */
	public void useRandomNumLogin(boolean bVal)
	{
		useRandomNumLogin = bVal;
	}

	public void setClientRandom(int num)
	{
		clientRandomNumber = num;
	}

	public void setApplianceRandom(int num)
	{
		applianceRandomNumber = num;
	}


	/**
	 * AVMP_STATUS is set to shutting down first, so checkLoginMessage ignores status 99 messages
	 * that arrive during teardown. The cancel flag is then set without firing, which keeps those
	 * messages ignored. close then disconnects and finally marks the status not running.
	 */
	public void setCancel()
	{
		System.out.println("in setCancel");
		PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_IS_SHUTTING_DOWN);
		mController.setActiveMenuState(false);
		mController.removeDrivesFromMenu();

		int rc = m_nativeLibrary.requestConnectCancel();
		mController.vmSessionAborted(true);
		PropertyManager.setSilentProperty("VM_CONNECTION_CANCEL", true);
		dispNoRmtDr = false;

		close(true);
	}

	/**
	 * AVMP_STATUS passes through shutting down to not running straight away; the disconnect thread
	 * may still be running when this returns.
	 */
	public void close(boolean fromAppClose)
	{
		Trace.logInfo(TRACE_CONTEXT, "Close::disconnect");
		PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_IS_SHUTTING_DOWN);
		new Thread(new Runnable()
		{
			public void run()
			{
				m_nativeLibrary.disconnect();
			}
		}).start();
		PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);

		PropertyManager.removeListener(this);

		mController.vmSessionAborted(true);
		dispNoRmtDr = false;
	}

	/**
	 * Posts the status text under VM_PROGRESS_STATUS. When VM_CONNECTION_CANCEL is set, it ends
	 * the progress dialog without success and throws, so the caller's connect stops at the point
	 * where it calls this.
	 */
	private static void UpdateAndCheckProgressDlg(String szStatus)
			throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT, "VMMenuHandler ::Main: UpdateAndCheckProgressDlg::szStatus" + szStatus);

		PropertyManager.setProperty("VM_PROGRESS_STATUS", szStatus);
		boolean bCanceled = PropertyManager.getBooleanProperty("VM_CONNECTION_CANCEL");
		if (bCanceled)
		{
			if (m_dlgProgress != null)
				m_dlgProgress.terminate(false);

			m_dlgProgress = null;
			throw new ExceptionRequestFailed(szStatus);
		}
	}

	/**
	 * The progress dialog is ended with the given result; the wait dialog reference is only
	 * cleared.
	 */
	private static void closeProgressDlg(boolean success)
	{
		if (m_dlgProgress != null)
		{
			m_dlgProgress.terminate(success);
			m_dlgProgress = null;
		}

		if (m_dlgWait != null)
		{
			m_dlgWait = null;
		}
	}

	/**
	 * Handles the login results for a server already in use. In full sessions mode, No aborts,
	 * disconnects on the caller's thread and returns false. Yes replaces the progress dialog with
	 * a wait dialog and sends a preempt request: a result of 101 closes the dialogs, shows a
	 * timeout and returns false, and any other result returns true. Otherwise an information
	 * message is shown and false is returned.
	 */
	private boolean connectionBlocked(boolean fullSessionsMode, String DeviceName,
		String useridblocking)
	{
		boolean bVal = false;

		if (fullSessionsMode)
		{
			Object[] args =
			{
			  DeviceName, useridblocking
			};
			String errMsg = Format
					.QuotedMsgFormat(
							AppResourceManager
									.get("VirtualMedia_SERVER_UNAVAILABLE_CURRENTLY_BEING_VIEWED_CAN_PREEMPT"),
							args);

			String sTitle = AppResourceManager.get("VirtualMedia_SESSION_NOT_AVAILABLE");

			int nval = JOptionPane.showConfirmDialog(mController.getMainFrame(),
				errMsg, sTitle, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			if (nval == JOptionPane.YES_OPTION)
			{
				bVal = true;
			}
			else
			{
				mController.vmSessionAborted(true);
				m_nativeLibrary.disconnect();
				return false;
			}

			if (bVal)
			{
				try
				{
					TerminateProgressDialog(true);
					m_dlgProgress = null;

					int secs = Constants.DEFAULT_VM_LOGIN_TIMEOUT;
					String strTitle = Format.QuotedMsgFormat(
							AppResourceManager.get("VirtualMedia_PREEMPT_WAIT"),
							Integer.valueOf(secs));

					m_dlgWait = new ProgressDialog(mController.getMainFrame(), AppResourceManager
						.get("JDialogProgress_CONNECTING"), strTitle, "",
						"", "", false, false, false);
					m_bPreemptWait = true;

					WindowAdapter waitListener = new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							m_dlgWait.setVisible(false);
						}
					};
					m_dlgWait.addWindowListener(waitListener);

					// 101 is the timed out result, as the comment below states; any other value
					// leaves bVal true.
					int rc = m_nativeLibrary.sendPreemptRequest();
					if (rc == 101) // preempt request timed out
					{
						closeProgressDlg(true);
						String sMsg = AppResourceManager
								.get("VirtualMedia_PREEMPT_REQUEST_TIMEDOUT");
						JOptionPane.showMessageDialog(mController.getMainFrame(),
							sMsg, AppResourceManager
								.get("VirtualMedia_PREEMPT_REQUEST_TIMEDOUT"),
							JOptionPane.ERROR_MESSAGE);

						bVal = false;
					}
				} catch (Exception ex)
				{
					// Exceptions are only logged, so bVal stays true and the login is treated as
					// preempted.
					Trace.logInfo(TRACE_CONTEXT,
						"connectionBlocked Got an exception" + ex.getMessage());
				}
			}
		}
		else
		{
			Object[] args =
			{
			  DeviceName, useridblocking
			};
			String errMsg = Format.QuotedMsgFormat(AppResourceManager
				.get("VirtualMedia_SERVER_UNAVAILABLE_CURRENTLY_BEING_VIEWED"),
				args);
			String sTitle = AppResourceManager.get("VirtualMedia_SESSION_NOT_AVAILABLE");

			JLabel msg = ComponentUtil.fixTitle(sTitle,errMsg);
			JOptionPane.showMessageDialog(mController.getMainFrame(), msg,
					sTitle, JOptionPane.INFORMATION_MESSAGE);

			TerminateProgressDialog(true);
		}
		return bVal;
	}

	/**
	 * Disables the menus for every status. A status of 99 is ignored while shutting down, while
	 * running, or after a cancel. Each failure status sets m_loginFailed, shows its message and
	 * throws, so that processVMSessionStatus tears the connection down.
	 */
	public void checkLoginMessage(VMSessionStatus vmStatus) throws Exception
	{
		// sometimes another login message can come in
		// when disconnection has already been called - ignore these.
		mController.setActiveMenuState(false);

		int status = vmStatus.getStatus();
		// amStatus is only used in the log line.
		int amStatus = PropertyManager.getIntProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);
		// ignore new messages as well if you hit disconnect button
		if (PropertyManager.getIntProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING.intValue()) ==
			Constants.AVMP_IS_SHUTTING_DOWN.intValue() &&
			 vmStatus.getStatus() == 99)
		{
		 return;
		}
		// and if you hit the Red disconnect button
		if(PropertyManager.getIntProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING.intValue()) ==
			Constants.AVMP_IS_RUNNING.intValue() &&
			 vmStatus.getStatus() == 99)
		{
		 return;
		}
		// and if you cancel login
		if(PropertyManager.getBooleanProperty("VM_CONNECTION_CANCEL") &&
			 vmStatus.getStatus() == 99)
		{
		 return;
		}

		String err = AppResourceManager.get("VirtualMedia_LOGIN_FAILED");
		String DeviceName = PropertyManager.getStringProperty("HOST");

		Trace.logInfo(TRACE_CONTEXT, "Login Status::" + status + " AVMPStatus::" + amStatus);

		// Status 2, for example, shows VirtualMedia_InvalidPassword under the login failed title
		// and throws "Login failure 2".
		switch (status)
		{
			case 1:
				m_loginFailed = true;
				JLabel msg1 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_Invalid_UserName"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg1,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 2:
				m_loginFailed = true;
				JLabel msg2 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_InvalidPassword"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg2,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 3:
				m_loginFailed = true;
				JLabel msg3 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_Channel_Access_Denied"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg3,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 4:
				m_loginFailed = true;
				JLabel msg4 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_Channel_In_Use"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg4,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 5:
				m_loginFailed = true;
				JLabel msg5 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_Channel_Not_Found"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg5,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 6:
				// Status 6 names the user from the status; status 11 names a generic other user.
				// Each throws only when connectionBlocked returns false.
				m_bPreempt = connectionBlocked(true, DeviceName, vmStatus
					.getPreemptUser());

				if (m_bPreempt == false)
				{
					throw new Exception("Login failure " + status);
				}
				break;
			case 8:
				m_loginFailed = true;
				JLabel msg8 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_All_Channels_In_Use"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg8,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 11:
				m_bPreempt = connectionBlocked(true, DeviceName, AppResourceManager
					.get("VirtualMedia_ANOTHER_USER"));

				if (m_bPreempt == false)
				{
					throw new Exception("Login failure " + status);
				}
				break;
			case 22:
				m_loginFailed = true;
				JLabel msg22 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_Login_Failure_Auth_Server"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg22,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 23:
				m_loginFailed = true;
				JLabel msg23 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("VirtualMedia_Login_Failure_Invalid_Expired_Cert_Auth_Server"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg23,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 52:
				m_loginFailed = true;
				JLabel msg52 = ComponentUtil.fixTitle(err,
						AppResourceManager.get("ApplianceSession_DISCONNECT_PREEMPT_REFUSED"));
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg52,
						err, JOptionPane.ERROR_MESSAGE);
				throw new Exception("Login failure " + status);
			case 999: // avmp disconected
				// No exception is thrown, so processVMSessionStatus starts no disconnect thread
				// for this status.
				mController.vmSessionAborted(true);
				PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);
				break;
			default:
				// Any unlisted status shows the generic login failed message.
				m_loginFailed = true;
				String strLoginFailed = AppResourceManager
						.get("VirtualMedia_LOGIN_FAILED");
				JLabel msgDefault = ComponentUtil.fixTitle(err,strLoginFailed);
				JOptionPane.showMessageDialog(mController.getMainFrame(), msgDefault,
						err, JOptionPane.ERROR_MESSAGE);

				throw new Exception("Login failure " + status);
		}
	}

	/**
	 * Splits the comma-separated list and compares each trimmed entry with the host exactly, case
	 * included. With the list "hostA, hostB" and host hostB, the result is true; a null host gives
	 * false. The list itself must not be null.
	 */
	private boolean isThisServerPresent(String sVals)
   	{
  	 boolean bVal = false;
   	 String sThis = getHostName();
   	 String[] sParts = sVals.split("[,]");
   	 if(sThis != null)
   	 {
   	  for(int i=0;i<sParts.length;i++)
   	  {
   	   if( sThis.equals(sParts[i].trim()))
   	   {
   	    bVal = true;
   	    break;
   	   }
   	  }
   	 }
   	 return bVal;
   	}

   	/**
   	 * Appends the host after a comma, so "hostA" becomes "hostA,hostB"; an empty value is replaced
   	 * by the host alone. The property must not be null.
   	 */
   	private void addThisServerToProperty(String sProp)
   	{
   	 String sThis = getHostName();
   	 String sOld = PropertyManager.getStringProperty(sProp);
   	 if( sOld.length() > 0)
   	 {
   	  StringBuffer sBuf = new StringBuffer(sOld);
   	  sBuf.append(",");
   	  sBuf.append(sThis);
   	  PropertyManager.setProperty(sProp, sBuf.toString());
   	 }
   	 else
   	 {
   	  PropertyManager.setProperty(sProp, sThis);
   	 }
   	}

   	public String getHostName()
   	{
   	 return m_host;
   	}

	/**
	 * Answers the library's plain connection query. When CAPABILITY_CLEAR_TEXT_CHECK is not
	 * enabled, or clear text is allowed for any server or for this host, it answers 1 without
	 * asking. Otherwise the dialog result decides: 0 rejects, 1 proceeds, 2 proceeds and remembers
	 * the host, and any other result rejects.
	 */
	void startPlainTextDialog()
	{
		int dialogResult = 0;
		String sProp = PropertyManager
		.getStringProperty("CAPABILITY_CLEAR_TEXT_CHECK");
		{
			if ( sProp != null && sProp.equalsIgnoreCase("ENABLE"))
			{
				boolean bAll = PropertyManager
					.getBooleanProperty("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER", false);
				boolean bServerPresent = isThisServerPresent(PropertyManager.getStringProperty("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA"));
				if (bAll == false && bServerPresent == false)
				{
					dialogResult = ControllerHandler.showVMClearTextDialog(mController,m_nativeLibrary,false);
					Trace.logInfo(TRACE_CONTEXT, "VM session ClearTextDialog action="+dialogResult);
					Trace.logInfo(TRACE_CONTEXT, "VM session ClearTextDialog action="+dialogResult);
				}
				else
				{
					m_nativeLibrary.setPlainConnectionResponse(1);
					return;
				}
			}
			else
			{
				m_nativeLibrary.setPlainConnectionResponse(1);
				return;
			}
		}

		// plain connection response: 0 aborts, 1 proceeds
		if(dialogResult == 0)
		{
			// Flags the rejection so that the failed connect which follows shows no access denied
			// message, and cancels the progress dialog.
			m_ClearTextReject = true;
			m_nativeLibrary.setPlainConnectionResponse(0);
			if (m_dlgProgress != null)
			{
				m_dlgProgress.setCancel();
			}
			mController.vmSessionAborted(true);
		}
   	 	else if( dialogResult == 1)
		{
			m_nativeLibrary.setPlainConnectionResponse(1);
		}
		else if(dialogResult == 2)
		{
			// proceed and remember this server
			addThisServerToProperty("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA");
			// The host is added to the in-memory list and also saved under the host's persistent
			// node, so later sessions skip the prompt.
			AppProperties.savePersistentDataToHostNode("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA", getHostName(), "true");
		    m_nativeLibrary.setPlainConnectionResponse(1);
   	 	}
		else
		{
			// Unlike a result of 0, this path does not set m_ClearTextReject, so access denied may
			// still follow.
			m_nativeLibrary.setPlainConnectionResponse(0);
			if (m_dlgProgress != null)
			{
			}
			mController.vmSessionAborted(true);
		}

   }

   /**
    * m_plainTextDialog must be set before this is called.
    */
   void endPlainTextDialog()
   {
   	m_plainTextDialog.killDialog();
   }

	/**
	 * Maps a local drive, folder or image onto the remote drive of the menu item. It returns the
	 * local drive handle, or -1 when the user cancels or any check fails. A dialog result other
	 * than 0 or 1 returns the handle's initial -1. After a successful native map, the item takes
	 * the drive's name and path.
	 */
	public int mapDrive(VDiskMenuItem driveSelected)
	{
		Trace.logInfo(TRACE_CONTEXT, "mapDrive");

		byte mediaType = driveSelected.getType();
		int localDrivehandle = -1, localdrivetype = 0;

		m_driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");

		MapDialog mapDialog = new MapDialog(mController.getMainFrame(), true,
				mediaType, m_nativeLibrary);

		// position the map dialog relative to the parent
		Point parentPoint = mController.getMainFrame().getLocation();
		Dimension parentDim = mController.getMainFrame().getSize();
		// Centres the dialog across the frame and places it 20 pixels below the frame's top: a
		// frame at x 100 with width 800 and a dialog of width 400 give x 300.
		mapDialog.setLocation(parentPoint.x
				+ (parentDim.width - mapDialog.getWidth()) / 2, parentPoint.y + 20);

		int result = mapDialog.showDialog();

		String errTitle = AppResourceManager.get("VirtualMedia_ERROR");

		String deviceType = null;
		// Any other media type leaves deviceType null inside the title.
		if (mediaType == 2) // CD
		{
			deviceType = AppResourceManager.get("JFrameVirtualMedia_COMPACT_DISK");
		} else if (mediaType == 1) // removable disk
		{
			deviceType = AppResourceManager
				.get("JFrameVirtualMedia_REMOVABLE_DISK");
		} else if (mediaType == 4) // floppy
		{
			deviceType = AppResourceManager.get("JFrameVirtualMedia_FLOPPY");
		}

		String title = AppResourceManager.get("VMedia_Map", new Object[]
		{ deviceType
		});

		if (result == 1) // cancel
		{
			return -1;
		}
		else if (result == 0) // map
		{
			Trace.logInfo(TRACE_CONTEXT,
					"mapDrive returned from mapDialog: map option selected.");

			String driveSelectedPath = null;
			File selectedDrive = mapDialog.getSelectedFile();

			if (selectedDrive != null)
			{
				driveSelectedPath = mapDialog.getFileName();
				if (driveSelectedPath.endsWith("\\")
						|| driveSelectedPath.endsWith("/"))
				{
					// When the path ends in a separator, the last character is removed.
					driveSelectedPath = driveSelectedPath.substring(0,
						driveSelectedPath.length() - 1);
				}
			} else
			{
				Trace
						.logInfo(TRACE_CONTEXT,
								"mapDrive fileselected is NULL or HIDDEN! not mapping.");
				return -1;
			}

			// -1 means the path is not yet in the drive list, and a new local drive is then
			// created. m_driveList must not be null here.
			localDrivehandle = m_driveList
					.getLocalDriveByPath(driveSelectedPath);

			VMLocalDrive localDrive = null;
			if (localDrivehandle == -1)
			// new dev handle
			{
				localDrivehandle = m_nativeLibrary.createLocalDrive(driveSelectedPath);
				// A negative handle leaves localDrive null and the type 0, so the unknown type
				// error follows with error 0.
				if (localDrivehandle > -1)
				{
					localDrive = m_nativeLibrary.getLocalDriveObject(driveSelectedPath);
					localdrivetype = localDrive.getLocalDriveType();
					// The handle is replaced by the ID of the drive object.
					localDrivehandle = localDrive.getDriveID(); // set handle to value returned
				}
			} // else is this an already utilized device handle
			else
			{
				localDrive = m_nativeLibrary
						.getLocalDriveObject(driveSelectedPath);
				localdrivetype = localDrive.getLocalDriveType();
			}

			if (localdrivetype == 0) // undefined storage type
			{
				String errText = AppResourceManager.get("VMedia_Map_Device_Unknown_Type");
				// Last errors 901, 902 and 903 pick a more specific message; any other error keeps
				// the unknown type text.
				int err = (localDrive != null) ? localDrive.getLastError() : 0;
				if (err == 901)
					errText = AppResourceManager.get("VMedia_Map_Device_Not_Writable");
				else if (err == 902)
					errText = AppResourceManager.get("VMedia_Map_Device_Not_Readable");
				else if (err == 903)
					errText = AppResourceManager.get("VMedia_Map_Device_Not_Supported");
				JLabel msg = ComponentUtil.fixTitle(title, errText);
				JOptionPane.showMessageDialog(mController.getMainFrame(), msg,
						title, JOptionPane.ERROR_MESSAGE);
				return -1;
			}

			boolean readonly = mapDialog.getReadOnlyStatus();
			Trace.logInfo(TRACE_CONTEXT,"mapDrive readonly status::" + readonly);
			// A drive that cannot be written and was not asked for read-only is offered as
			// read-only: Yes maps it read-only, and any other answer cancels.
			if (localDrive.isWritable() == false && readonly == false )
			{
				String msg = Format.QuotedMsgFormat(AppResourceManager.get("ApplianceSession_DRIVE_COULD_NOT_BE_LOCKED"), localDrive.getName());
				int nval = JOptionPane.showConfirmDialog(
						mController.getMainFrame(), msg, title,
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (nval != JOptionPane.YES_OPTION)
				{
					return -1;
				}
				readonly = true;
			}
			// A physical drive with no media is refused before the type check.
			if( localDrive.isPhysicalDrive() && !localDrive.hasMedia())
			{
				String errText = AppResourceManager.get("VMedia_Map_No_Media",new Object[] {driveSelectedPath});
				JOptionPane.showMessageDialog(mController.getMainFrame(), errText,
							title, JOptionPane.ERROR_MESSAGE);
				return -1;
			}

			if (!isOkToMap(mediaType, localdrivetype))
			{
				String errText = AppResourceManager.get("VMedia_Map_Device_Mismatch",new Object[] {driveSelectedPath});
				JOptionPane.showMessageDialog(mController.getMainFrame(), errText,
						title, JOptionPane.ERROR_MESSAGE);
				return -1;
			}

			Trace.logInfo(TRACE_CONTEXT, "mapDrive call native mapLocalDrive");
			// Maps the remote drive's ID to the local handle, with the read-only choice.
			int rc = m_nativeLibrary.mapLocalDrive(driveSelected.getID(),
					localDrivehandle, readonly);

			if (rc != VMConstants.API_SUCCESS) // not success
			{
				if (rc == VMConstants.DRIVE_NOT_WRITABLE) // could not make drive writeable
				{
					String errText = AppResourceManager.get("VMedia_Map_Device_Not_Writable",new Object[] {driveSelectedPath});
					JOptionPane.showMessageDialog(mController.getMainFrame(), errText,
							title, JOptionPane.ERROR_MESSAGE);
					return -1;
				}
				else if(rc == VMConstants.API_IMAGEBUSY) // image is busy
				{
					String errTxt = Format.QuotedMsgFormat(AppResourceManager.get("VMedia_Map_Failed_Image_Busy"),localDrive.getPath());
					JLabel msg = ComponentUtil.fixTitle(errTitle, errTxt);
					JOptionPane.showMessageDialog(mController.getMainFrame(), msg,
						errTitle, JOptionPane.ERROR_MESSAGE);
					return -1;
				}
				else
				{
					String errText = AppResourceManager.get("VMedia_Map_Failed");
					JOptionPane.showMessageDialog(mController.getMainFrame(), errText,
						title, JOptionPane.ERROR_MESSAGE);
					return -1;
				}
			}

			String DriveName = null;
			// The menu shows the file's name, or the full path when the name is empty.
			if (selectedDrive.getName() != null
					&& selectedDrive.getName().length() != 0)
			{
				DriveName = selectedDrive.getName();
			} else

			{
				DriveName = driveSelectedPath;
			}

			driveSelected.setMappedLocalDriveName(DriveName);
			// The path stored on the item comes from the drive object, not from the path chosen in
			// the dialog.
			driveSelected.setMappedLocalDrivePath(localDrive.getPath());

		}
		return localDrivehandle;
	}

	/**
	 * A CD device (2) accepts local types 2 and 5; any other device accepts 1, 4, 6 and 7. A
	 * floppy (4) with local type 2 gives false, so mapDrive shows a mismatch.
	 */
	public boolean isOkToMap(int deviceType, int localType)
	{
		boolean ret = false;

		if (deviceType == 2) // CD
		{
			if (localType == 2
				 || localType == 5)
			{
				ret = true;
			}
		}
		else
		{
			if (localType == 4
				 || localType == 6)
			{
				ret = true;
			}
			else if (localType == 1
				 || localType == 7)
			{
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Unmaps only when the item is mapped, that is when mappedTo is above -1; the item's own
	 * fields are left unchanged here.
	 */
	public void unmapDrive(VDiskMenuItem driveSelected)
	{
		int remoteDriveHandle = driveSelected.getID();
		int mapId = driveSelected.mappedTo();
		if (mapId > -1)
		{
			m_nativeLibrary.unMapDrive(remoteDriveHandle);
		}
	}

	/**
	 * The drive object's local ID is set to -1 before the library is asked to unmap it.
	 */
	public void unmapDrive(VMRemoteDrive driveSelected)
	{
		int remoteDriveHandle = driveSelected.getDriveID();
		int mapId = driveSelected.getLocalDriveId();
		if (mapId > -1)
		{
			driveSelected.setLocalDriveId(-1);
			m_nativeLibrary.unMapDrive(remoteDriveHandle);
		}
	}

	/**
	 * Only one image can be made at a time: m_imageHandler stays set until clearImageHandler is
	 * called, and a second request only shows a message.
	 */
	public void createImage(ViewerMainController controller,
		String driveSelectedPath, String imageName, String format)
	{
		if (m_imageHandler != null)
		{
			String title = AppResourceManager.get("JFrameVirtualMedia_CREATE_IMAGE");
			JLabel msg = ComponentUtil.fixTitle(title,AppResourceManager.get("JFrameVirtualMedia_CREATE_IMAGE_RUNNING"));
			JOptionPane.showMessageDialog(mController.getMainFrame(), msg,
					title, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// get device list
		m_driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
		m_imageHandler = new ImageHandler(controller, m_driveList,
			driveSelectedPath, imageName, format);
	}

	public void clearImageHandler()
	{
		m_imageHandler = null;
	}

	/**
	 * A new image file name in the temporary folder, for the image a mapped folder is turned into.
	 */
	public String getTempImageName()
	{
		String tmpdir = System.getProperty("java.io.tmpdir");
		// The separator is added when it is missing, so the file name is not joined onto the
		// folder's name; the result looks like /tmp/FIMG_hostA_<millis>.img.
		if (!tmpdir.endsWith(File.separator))
			tmpdir += File.separator;
		// The mount selected dialog leaves files named FIMG_<host>_ in the temporary folder out
		// of its list.
		return tmpdir + "FIMG_" + getHostName() + "_" + System.currentTimeMillis() + ".img";
	}

	/**
	 * While the mount selected dialog maps its drives, drive type changes do not unmap them.
	 */
	public void setMounting(boolean mounting)
	{
		m_mounting = mounting;
	}

	/**
	 * Shows the mapped folder, not its temporary image, on the drive's menu item. The drive list
	 * is fetched first, so the item is on the menu already and later updates keep its name. The
	 * item named is the one the user sees (in the viewer the copy item is the one in the window not
	 * showing); checking it passes the name on to its copy.
	 */
	public void fixupMapFolderAlias(String imageFile, String folder)
	{
		m_nativeLibrary.getDriveList();
		// The image must already be a local drive of the library, since its object is read without
		// a null check.
		int localId = m_nativeLibrary.getLocalDriveObject(imageFile).getDriveID();
		VMDriveList driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
		// FULLSCREEN picks the menu of the window that is not in use for the copy item.
		DefaultMainMenu shown = PropertyManager.getBooleanProperty("FULLSCREEN", false)
			? mController.getFullScreenWindowMenu() : mController.getMainWindowMenu();
		for (int i = 0; i < driveList.getNumRemoteDrives(); i++)
		{
			// Starts from the copy item, then takes instead the item with the same ID among the
			// entries next to the activate item in the menu picked above.
			VDiskMenuItem item = mController.getVDiskCopyMenuItem(i);
			// the stand-alone client has no such menus; its copy item is its only item
			if (shown != null)
				for (Component c : shown.getVMediaActivateMenuItem().getParent().getComponents())
					if (c instanceof VDiskMenuItem && ((VDiskMenuItem) c).getID() == i)
						item = (VDiskMenuItem) c;
			// Every remote drive mapped to the image's local ID is renamed to the folder's last
			// name and marked connected; a missing item is skipped.
			if (driveList.getRemoteDrive(i).getLocalDriveId() == localId && item != null)
			{
				item.setMappedLocalDriveName(new File(folder).getName());
				item.setMappedLocalDrivePath(folder);
				item.setConnected(true);
				item.setMappedTo(localId);
			}
		}
	}

	/**
	 * Returns true when no drive is mapped or the user answers Yes (0); No (1) or closing the
	 * dialog (-1) gives false. With two mapped drives, the message is formatted with "2".
	 */
	public boolean didUserConfirmOnClose()
	{
		int rc = 0;//yes
		m_driveList = (VMDriveList) PropertyManager.getProperty("VM_DRIVELIST");
		if (m_driveList != null)
		{
			int nMapped = m_driveList.getNumberOfMappedDrives();

			if (nMapped > 0)
			{
				String sVal = "" + nMapped;
				String errMsg = Format.QuotedMsgFormat(AppResourceManager
					.get("Menu_VM_MAPPED_DRIVES"), sVal);
				String sTitle = AppResourceManager.get("Menu_VM_CLOSE");

				rc = JOptionPane.showConfirmDialog(mController.getMainFrame(),
						errMsg, sTitle, JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
			}
		}
		return (rc==0?true:false);
	}

	/**
	 * strMsg is a resource key for the title, while sErrMsg is the message text itself.
	 */
	public void anyMessage(String strMsg, String sErrMsg)
	{
		String sTitle = AppResourceManager.get(strMsg);
		JLabel msg = ComponentUtil.fixTitle(sTitle,sErrMsg);
		JOptionPane.showMessageDialog(mController.getMainFrame(), msg, sTitle,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The argument is the message text itself; the title is always VirtualMedia_Title.
	 */
	public void anyMessage(String strTitle)
	{
		String sTitle = AppResourceManager.get("VirtualMedia_Title");

		JLabel msg1 = ComponentUtil.fixTitle(sTitle,strTitle);
		JOptionPane.showMessageDialog(mController.getMainFrame(), msg1, sTitle,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Reason 4 shows a timed dialog: a result of 0 aborts, sends 307 and disconnects, and any
	 * other result sends 308 and keeps the session. Reason 0 shows the administrator message,
	 * blocking only in a VM-only session, and is the one path that calls vmSessionAborted with
	 * false. Any other reason aborts and disconnects at once.
	 */
	public void startDisconnectDialog(int reason, byte timeout, String userName)
	{
		Trace.logInfo(TRACE_CONTEXT, "Disconnect Reason::"+reason);
		if (reason == 4) // preempt request from another user
		{
			Trace.logInfo(TRACE_CONTEXT, "startDisconnectDialog: user " + userName);
			String title = AppResourceManager.get("VirtualMedia_Title");
			String message = Format.QuotedMsgFormat(AppResourceManager
					.get("ApplianceSession_DISCONNECT_PREEMPT_REQUEST"), userName);

			TimedDialog td = new TimedDialog(mController.getMainFrame(), title, message,
				timeout, 0, 0);
			int result = td.getResult();
			if (result == 0)
			{
				mController.vmSessionAborted(true);

				m_nativeLibrary.sendPreemptResponse(307);
				Trace.logInfo(TRACE_CONTEXT, "PreemptResponse disconnect");
				new Thread(new Runnable()
				{
					public void run()
					{
						m_nativeLibrary.disconnect();
					}
				}).start();
			}
			else
			{
				m_nativeLibrary.sendPreemptResponse(308);
			}
		}
		else if (reason == 0) // disconnected by administrator
		{
			if (mController.isVMSessionOnly())
			{
				String msg = AppResourceManager.get("VM_ADMIN_DISCONNECT");
				anyMessage(msg);
			}
			else
			{
				String msg = AppResourceManager.get("VirtualMedia_Title");
				String msg1 = AppResourceManager.get("VM_ADMIN_DISCONNECT");
				mController.runNonBlockingMessage(mController.getMainFrame(), msg, msg1, JOptionPane.INFORMATION_MESSAGE);
			}
			mController.vmSessionAborted(false);
			new Thread(new Runnable()
			{
				public void run()
				{
					m_nativeLibrary.disconnect();
				}
			}).start();
		}
		else if(reason == 7)
		{
			mController.vmSessionAborted(true);
			new Thread(new Runnable()
			{
				public void run()
				{
					m_nativeLibrary.disconnect();
				}
			}).start();
		}
		else
		{
			mController.vmSessionAborted(true);
			new Thread(new Runnable()
			{
				public void run()
				{
					m_nativeLibrary.disconnect();
				}
			}).start();
		}
	}

	/**
	 * Returns 6, or 8 when the last remote action is 8, which makes propertyChange report the
	 * session closed. Without RDOC, an empty remote list after a remote action shows the no
	 * devices message once per session. For actions 3, 9 or 10 on either side, each local drive
	 * with a known last error gets a message and is unmapped.
	 */
	public int checkForDriveErrors(VMDriveList dl)
	{
		int bVal = 6;

		int isLastLocalDriveAction = dl.getLastLocalAction();
		int isLastRemoteDriveAction = dl.getLastRemoteAction();
		if( !m_isRdoc && isLastRemoteDriveAction != 0 && dl.getNumRemoteDrives() == 0 && dispNoRmtDr == false)
		{
			JOptionPane.showMessageDialog(mController.getMainFrame(),
				AppResourceManager.get("VirtualMedia_no_virtual_devices"), AppResourceManager.get("VirtualMedia_Title"),JOptionPane.INFORMATION_MESSAGE);
			dispNoRmtDr = true;

		}
		if (isLastRemoteDriveAction == 8) // virtual disk request timed out
		{
			String serverString = AppResourceManager.get("VirtualMedia_VDISK_REQUEST_TIMEDOUT");
			JOptionPane.showMessageDialog(mController.getMainFrame(), serverString, AppResourceManager.get("VirtualMedia_VDISK_REQUEST_TIMEDOUT"),
				JOptionPane.ERROR_MESSAGE);
			bVal = 8; // force disconnect
		}
		else if (isLastLocalDriveAction == 3
			|| isLastRemoteDriveAction == 3
			|| isLastLocalDriveAction == 9
			|| isLastRemoteDriveAction == 9
			|| isLastLocalDriveAction == 10
			|| isLastRemoteDriveAction == 10)
		{
			Trace.logInfo(TRACE_CONTEXT, "lastLocalAction:"+ isLastLocalDriveAction +" lastRemoteAction:"+ isLastRemoteDriveAction);

			for (int i = 0; i < dl.getNumLocalDrives(); i++)
			{
				String sErr = null;
				VMLocalDrive ld = dl.getLocalDrive(i);
				Trace.logInfo(TRACE_CONTEXT, "ld.getLastError():"+ (ld != null ? ld.getLastError() : -1));
				// Last error 9 picks the status unknown text here, so the later branch for 9 is
				// never taken.
				if (ld != null && ld.getLastError() == 9)
				{
					Trace.logInfo(TRACE_CONTEXT,"Local Drive Map Error: Path" + ld.getPath() + " ld.getMappedTo()");
					String errTxt = Format.QuotedMsgFormat(AppResourceManager.get("VirtualMedia_VM_Status_Unknown"),ld.getName());
					sErr = errTxt;
				}
				else if (ld != null && ld.getLastError() == 5)
				{
					Trace.logInfo(TRACE_CONTEXT,"Local Drive Map Error: Path" + ld.getPath() + " ld.getMappedTo()");
					String errTxt = Format.QuotedMsgFormat(AppResourceManager
							.get("VirtualMedia_VM_Status_Busy"), ld.getName());
					sErr = errTxt;
				}
				else if (ld != null && ld.getLastError() == 3)
				{
					Trace.logInfo(TRACE_CONTEXT,"Local Drive Error: Path" + ld.getPath() + " ld.getMappedTo()");

					String errTxt = Format.QuotedMsgFormat(AppResourceManager
							.get("ApplianceSession_READ_ERROR_OCCURRED"), ld
									.getName());
					sErr = errTxt;

				} else if (ld != null && ld.getLastError() == 9)
				{
					Trace.logInfo(TRACE_CONTEXT, "Local Drive Read Failed: Path" + ld.getPath() + " ld.getMappedTo()");

					String errTxt = Format.QuotedMsgFormat(AppResourceManager
							.get("ApplianceSession_READ_FAILED"), ld
									.getName());
					sErr = errTxt;

				} else if (ld != null && ld.getLastError() == 10)
				{
					Trace.logInfo(TRACE_CONTEXT,"Local Drive Write Failed: Path" + ld.getPath() + " ld.getMappedTo()");

					String errTxt = Format.QuotedMsgFormat(AppResourceManager
							.get("ApplianceSession_WRITE_FAILED"), ld.getName());
					sErr = errTxt;
				}
				if (ld != null && sErr != null)
				{
					// Both values are reset, so the next drive list update does not report the
					// same error again.
					dl.setLastRemoteAction(0);//so menu goes away
					ld.setLastError(0);//just once
					anyMessage(sErr);

					//act like user unmapped
					if (ld.getMappedTo() > -1)
					{
						// Unmaps the remote drive the failed local drive was mapped to, as if the
						// user had done so.
						int remoteID = ld.getMappedTo();
						Trace.logInfo(TRACE_CONTEXT, "Unmapping Error local drive: Mapped Remoted Drive ID"+ remoteID);
						m_nativeLibrary.unMapDrive(remoteID);
					}
				}
			}
		}
		return bVal;
	}

	/**
	 * True for any AVMP_STATUS other than not running, which includes starting and shutting down.
	 */
	public Boolean IsRunning()
	{
		Boolean bRunning = true;
		int amStatus = PropertyManager.getIntProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING.intValue());
		if( amStatus == Constants.AVMP_NOT_RUNNING.intValue())
			bRunning = false;
		return bRunning;
	}

	/**
	 * Passes each VM_PERCENTAGE update's percent on to the dialog; any other property name is
	 * ignored. The new value of a VM_PERCENTAGE event must be a VMPercentageUpdate.
	 */
	public class PercentageListener implements PropertyChangeListener
	{
		JMessageDialog m_dialog;

		public PercentageListener( JMessageDialog dialog)
		{
			m_dialog =dialog;
		}
		public void propertyChange(PropertyChangeEvent event)
		{
			String propName = event.getPropertyName();
			Object src= event.getNewValue();
			if (propName.equalsIgnoreCase("VM_PERCENTAGE"))
			{
				int percent = ((VMPercentageUpdate)src).getPercent();
				m_dialog.updatePercent( percent);
			}
		}
	}
}
