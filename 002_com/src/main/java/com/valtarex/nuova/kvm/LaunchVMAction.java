/*
 * Menu action that starts the virtual media client on a new thread with login credentials taken
 * from one of two sources. When the AIMPRESENT property is true, it asks the KVM session for
 * temporary credentials and waits up to 30 seconds on a shared monitor until the nested listener
 * stores them and wakes the waiter. Otherwise it uses the first listener's temporary credentials
 * when TEMPCRED is set, or the USERNAME and PASSWORD properties when it is not. getLoginCred makes
 * the same choice but returns the pair instead of launching.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.Controller;
import com.valtarex.kvm.AvctKVMListenerIntf;
import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.avsp.AvspListener;
import com.valtarex.kvm.base.ui.ViewerMainController;
import com.valtarex.vm.VirtualMedia;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class LaunchVMAction extends AbstractAction {
	ViewerMainController m_mainController;
	protected ArrayList listenerList;
	/**
	 * Lock that guards the pending flag and the received credentials; waiters block on it and the
	 * listener notifies on it.
	 */
	protected Object m_tmpCredentialsMonitor = new Object();
	/**
	 * True while a request is waiting for its reply, so a second call during that time returns at
	 * once instead of sending another request.
	 */
	protected boolean m_requestPending = false;
	protected String m_username;
	protected String m_password;
	protected AVSPListenerImpl m_listner = new AVSPListenerImpl();

	/**
	 * Constructor.
	 * 
	 * @param mainController
	 *            The main controller for the application this action is for.
	 */
	public LaunchVMAction(ViewerMainController mainController, ArrayList listenerList) {
		super(mainController.getResource("MainMenu_VM_Launch"));
		m_mainController = mainController;
		this.listenerList=listenerList;
		AvspKvmSession s = (AvspKvmSession) m_mainController.getKVMSession();
		// The listener is registered here, before any request can be sent, so that a reply always
		// reaches the monitor.
		s.addListener(m_listner);
	}

	/**
	 * Returns a two-element array holding the user name and then the password. In the AIMPRESENT
	 * case it returns null if a request is already pending, and both entries stay null after a
	 * 30-second timeout or an interrupt; the calling thread blocks for the whole wait.
	 */
	public String[] getLoginCred() {
		String[] loginCred = new String[2];
		Controller c = (Controller) m_mainController;
		if (c.getBooleanProperty("AIMPRESENT", new Boolean(false))) {
			AvspKvmSession s = (AvspKvmSession) m_mainController
					.getKVMSession();
			synchronized (m_tmpCredentialsMonitor) {
				if (m_requestPending) {
					return null;
				}
				m_requestPending = true;
				// Cleared before sending so that a pair left from an earlier reply cannot be taken
				// as this reply.
				m_username = null;
				m_password = null;
				s.sendTempCredentialsRequest();
				try {
					// wait releases the monitor, which lets the listener enter its synchronized
					// block and set the fields. The method resumes on notifyAll or after 30000 ms,
					// and a user name that is still null marks the timeout.
					m_tmpCredentialsMonitor.wait(30000);
					if (m_username == null) {
						m_mainController
								.showMessage(m_mainController
										.getResource("VM_SESSION_CREATION_FAILED"));
					} else {
						loginCred[0] = m_username;
						loginCred[1] = m_password;
					}
				} catch (InterruptedException ex) {
				} finally {
					// Reset in finally so that a timeout or an interrupt does not leave later
					// requests refused.
					m_requestPending = false;
				}
			}
		} else
		{
			boolean doTempCred = c.getBooleanProperty("TEMPCRED", new Boolean(
					false));
			String username = null;
			String password = null;
			if (doTempCred && listenerList.size() > 0) {
				// Only the first registered listener supplies credentials, and only the first two
				// entries of its array are used.
				String[] parms = ((AvctKVMListenerIntf)listenerList.get(0)).getTempUserCredentials();
				loginCred[0] = parms[0];
				loginCred[1] = parms[1];
			}
			else
			{
				username = c.getStringProperty("USERNAME");
				password = c.getStringProperty("PASSWORD");
				loginCred[0] = username;
				loginCred[1] = password;
			}
		}
		return loginCred;
	}

	/**
	 * Tells main controller to launch the Virtual Media Application
	 * 
	 * @param event
	 *            Object containing information on what caused this event.
	 */
	public void actionPerformed(ActionEvent event) {

		Controller c = (Controller) m_mainController;
		if (c.getBooleanProperty("AIMPRESENT", new Boolean(false)))
		{
			// Runs on its own thread so that the 30-second wait does not hold up the caller of
			// actionPerformed.
			Thread VMAppLaunch = new Thread("VMAppLaunch") {
				public void run() {
					System.setProperty("AVCT_DEFAULT_L&F", "true");
					AvspKvmSession s = (AvspKvmSession) m_mainController
							.getKVMSession();
					synchronized (m_tmpCredentialsMonitor) {
						if (m_requestPending) {
							return;
						}
						m_requestPending = true;
						m_username = null;
						m_password = null;
						s.sendTempCredentialsRequest();
						try {
							m_tmpCredentialsMonitor.wait(30000);
							if (m_username == null) {
								m_mainController
										.showMessage(m_mainController
												.getResource("VM_SESSION_CREATION_FAILED"));
							} else {
								Controller c = (Controller) m_mainController;
								String vmIPAddress = c.getStringProperty("HOST");
								String vmPort = c.getStringProperty("KMPORT");
								// The client gets the temporary user name and password plus the
								// HOST and KMPORT properties.
								VMClientThead vmt = new VMClientThead(
										m_username, m_password, vmIPAddress,
										vmPort);
								vmt.start();

							}
						} catch (InterruptedException ex) {
						} finally {
							m_requestPending = false;
						}
					}
				}
			};
			VMAppLaunch.start();
		} else
		{
			Thread VMApp = new Thread("VMApp") {
				public void run() {
					System.setProperty("AVCT_DEFAULT_L&F", "true");
					Controller c = (Controller) m_mainController;
		            boolean doTempCred=c.getBooleanProperty("TEMPCRED", new Boolean(false));
		            String vmIPAddress = c.getStringProperty("HOST");
		            String vmPort = c.getStringProperty("KMPORT");
		            String username=null;;
		            String password=null;
		            if(doTempCred && listenerList.size()>0)
		            {
		            	String[] parms=((AvctKVMListenerIntf)listenerList.get(0)).getTempUserCredentials();
		            	username=parms[0];
		            	password=parms[1];
		            }
		            else
		            {
		               username=c.getStringProperty("USERNAME");
		               password=c.getStringProperty("PASSWORD");
		            }
					String title = c.getStringProperty("TITLE");
					// Arguments are key=value strings; path joins the host, port and TITLE as
					// "a:host,p:port,s:title".
					String args[] = { "title=\"Virtual Media Application",
							"user=" + username, "password=" + password, "path=a:" + vmIPAddress + ",p:" + vmPort + ",s:" + title,
							"id=Server1", "application_name=avworks",
							"removeImageButton=yes" };
					// The parent frame is set before main is called, so it is already in place
					// when the client starts.
					VirtualMedia.setParentFrame(m_mainController
							.getMainFrame());
					VirtualMedia.main(args);
				}
			};
			VMApp.start();

		}

	}

	class AVSPListenerImpl implements AvspListener {
		/**
		 * Called by the session with the reply; it stores the pair and wakes every thread waiting
		 * on the monitor.
		 */
		public void temporaryCredentialsReceived(String username, String password) {
			synchronized (m_tmpCredentialsMonitor)
			{
				m_username = username;
				m_password = password;
				m_tmpCredentialsMonitor.notifyAll();
			}
		}
		public void propertyChange(PropertyChangeEvent evt){

		}

	} // end listener

	/**
	 * Thread that starts the virtual media client with the credentials and address given at
	 * construction.
	 */
	class VMClientThead extends Thread {
		protected String m_vmUserName;
		protected String m_vmPassword;
		protected String m_vmIPAddress;
		protected String m_vmPort;
		
		VMClientThead(String userName, String password, String vmIPAddress,
				String vmPort) {
			super("VMApp");
			m_vmUserName = userName;
			m_vmPassword = password;
			m_vmIPAddress = vmIPAddress;
			m_vmPort = vmPort;
		}
		
		public void run() {

			// Here the path also carries the credentials as ",u=user,w=password" after the port.
			String args[] = {
					"title=\"iBMC Virtual Media Application",
					"user=" + m_vmUserName,
					"password=" + m_vmPassword,
					"path=a:" + m_vmIPAddress
							+ ",p:" + m_vmPort + ",u=" + m_vmUserName + ",w=" + m_vmPassword,
					"id=Server1", "application_name=avworks" };
			// The log line replaces the password with **** in both places where it appears.
			System.out.println("++++VMClientThead,user="
					+ m_vmUserName + "password=****" + "path=a:"
					+ m_vmIPAddress + ",p:" + m_vmPort
					+ ",u=" + m_vmUserName + ",w=****");
			VirtualMedia.main(args);

		}

	}

}
