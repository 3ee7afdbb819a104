package com.valtarex.app.vm.actions;

import com.valtarex.app.Controller;
import com.valtarex.app.ControllerHandler;
import com.valtarex.app.MainController;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.VMClientThread;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Menu action that toggles the Virtual Media session: ends it when active, otherwise starts it,
 * asking for temporary credentials first when needed.
 */
public class ActivateAction
extends AbstractAction
{
  private static final String TRACE_CONTEXT = "ActivateAction";
  protected ViewerMainController m_controller = null;
  protected MainController m_mainController = null;
  private JFrame m_mainFrame = null;
  private JPopupMenu m_vmPopup = null;
  /**
   * Lock shared by CredentialsThread and the session listener; the wait and the notify on it pass
   * m_username and m_password between threads.
   */
  protected final Object m_tmpCredentialsMonitor = new Object();
  protected UISessionListenerImpl m_listener = new UISessionListenerImpl();
  
  public VMMenuHandler m_vmHandler = null;
  protected String m_username = null;
  protected String m_password = null;
  
  /**
   * When the capability is enabled, activeName and deactiveName hold the localized menu labels;
   * otherwise both stay null.
   */
  boolean mulActiveName = false; //the names for the activate/deactivate menu entries differ when the capability property is enabled
  String activeName = null;
  String deactiveName = null;
  
  public boolean m_credentialsLocated = false; //indicate temp credentials were received from the server
  /**
   * When true, CredentialsThread only fetches credentials and never starts the VM client, because
   * activateVMedia starts it directly.
   */
  public boolean m_credentialsOverride = false; //indicate temp VM sessions are supported, so the credentials thread does not start the VM client

  /**
   * Default Constructor
   * 
   * @param controller ViewerMainController for this application
   */
  public ActivateAction(ViewerMainController controller)
  {
    m_controller = controller;
    m_mainController = null;
    m_mainFrame = m_controller.getMainFrame();
    
    // Register a UISessionListener
    m_controller.getUISession().addUISessionListener(m_listener);
    
    String mullSupport = PropertyManager.getStringProperty("CAPABILITY_DIFF_NAMES_FOR_ACTIVE");
    if(mullSupport != null && mullSupport.equalsIgnoreCase("ENABLE")) {
    	mulActiveName = true;
    	deactiveName = AppResourceManager.get("Menu_DeActivate");
        activeName = AppResourceManager.get("Menu_Activate");
    }
  }

  /**
   * To register <code>MainController</code>
   * 
   * @param controller The <code>MainController</code> instance
   */
  public void registerMainController(MainController controller)
  {
    m_mainController = controller;
  }

  /**
   * Activate/Deactivate VM connection depending on the current VM session status.
   * 
   * @param ae The ActionEvent that triggered this action
   */
  public void actionPerformed(ActionEvent ae)
  {
    // Status 0 is treated as an active session, so clicking ends it; any other status starts one.
    if (m_controller.getVMNativeLibrary().getSessionStatus().getStatus() == 0)
    {
      endVMSession();
    }
    else
    {
      activateVMedia();
    }

    // The event source must be a JMenuItem inside a JPopupMenu, or these casts throw
    // ClassCastException.
    m_vmPopup = (JPopupMenu) ((JMenuItem) ae.getSource()).getParent();
    ((AbstractButton)ae.getSource()).isSelected();
    m_vmPopup.invalidate();
    
    // Cleared after every toggle so a cancel raised earlier does not affect the next connection.
    PropertyManager.setPropertyAndFire("VM_CONNECTION_CANCEL", false);
  }

  /**
   * Starts the VM client thread to activate a VMedia session, or requests temporary credentials first.
   */
  private void activateVMedia()
  {
    // With temporary VM sessions, credentials are requested here and the VM client is also started
    // below straight away, without waiting for them.
    if (CMDUtil.isTempVMSupported()) // If Temporary Virtual Media Sessions are supported...
    {
      Trace.logInfo(TRACE_CONTEXT, "isTempVMSupported=true");
      m_credentialsOverride = true;
      new CredentialsThread().start();
    } 
    else 
    {
      Trace.logInfo(TRACE_CONTEXT, "isTempVMSupported=false");
      m_credentialsOverride = false;
    }
    
    String temp = PropertyManager.getStringProperty("CAPABILITY_VM_RANDOMNUM_LOGIN");
    // Random-number login, or temporary-session mode, starts the client with the CLIENT_RANDOM and
    // APPLIANCE_RANDOM values instead of a username and password; 2068 is the default KM port.
    if ((temp != null && temp.equalsIgnoreCase("ENABLE")) || m_credentialsOverride)
    {
		String host = PropertyManager.getStringProperty("HOST");
	    int kmPort = PropertyManager.getIntProperty("KMPORT", 2068);
	    int header = PropertyManager.getIntProperty("CLIENT_RANDOM", 0);
	    int footer = PropertyManager.getIntProperty("APPLIANCE_RANDOM", 0);
	    new VMClientThread(m_controller, host, kmPort, header, footer).start();
    }
    else
    {
      // Start Credential Retrieval Thread
      m_credentialsLocated = false;
      // Otherwise this thread must obtain credentials before the VM client is started.
      new CredentialsThread().start();
    }
  }

  /**
   * Method to end the VM session
   */
  private void endVMSession()
  {
    boolean stopSession = false;

    // Nothing happens if no VM menu handler exists yet.
    m_vmHandler = m_controller.getVMMenuHandler();
    if (m_vmHandler != null)
    {
      if(m_controller.getUISession() != null && m_controller.getUISession().isUploadImageInProgress()){
        
        // Display JOptionPane to alert user about Image Upload in progress and ask if they really want to disconnect active Virtual Media session.
        String msg = AppResourceManager.get("RDOC_UPLOAD_IMAGE_Session_Exit_Confirm_Msg");
        if (JOptionPane.showConfirmDialog(m_controller.getMainFrame(), msg,
                                          AppResourceManager.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_TITLE"), JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
          
          // If the upload is still in progress, close the server side dialog.
          if(m_controller.getUISession().isUploadImageInProgress())
            ControllerHandler.closeServerSideDialog();
              
          // Answering No leaves stopSession false, so the session and the upload keep going.
          stopSession = true;
        }
      }
      else
        stopSession = true;
       
      if(stopSession){
        
        //If the user confirms closing, the drives are removed and the VM session is shut down.
        if(m_vmHandler.didUserConfirmOnClose())
        {
          m_controller.removeDrivesFromMenu();
          m_vmHandler.close(false);

          PropertyManager.setPropertyAndFire("VM_CONNECTION_SECURE", null);
        }
        else
        {
           // When the close is not confirmed, the menu is put back to its active state.
           m_controller.setActiveMenuState(true);
        }
      }
    }
  }

  /**
   * This thread attempts to get temporary credentials from the server. If & when it completes successfully, the VM client thread is then started.
   */
  class CredentialsThread extends Thread
  {
    public CredentialsThread()
    {
      super("CredentialsThread");
    }

    public void run()
    {
      // Holding the monitor from the reset through the wait means a listener callback can't store
      // credentials between the request and the wait and then be lost.
      synchronized (m_tmpCredentialsMonitor)
      {
        m_credentialsLocated = false;

        // Reset the cached temporary username, password
        PropertyManager.setProperty("TEMP_USERNAME", null);
        m_username = null;
        m_password = null;

        // Request temporary credentials from the server
        Trace.logInfo(TRACE_CONTEXT, "Requesting temp credentials: username=" + m_username);
        m_controller.getClientViewer().requestSessionTempCredentials();

        try
        {
          // Waits up to 30 seconds; on timeout m_username stays null and the failure message is
          // shown. An interrupt leaves m_credentialsLocated false, so the session is aborted.
          m_tmpCredentialsMonitor.wait(30000);
          if (m_username == null)
          {
            m_controller.showMessage(AppResourceManager.get("VM_SESSION_CREATION_FAILED"));
          }
          else
          {
            m_credentialsLocated = true;
            Trace.logInfo(TRACE_CONTEXT, "Located temp credentials using: username=" + m_username);
          }
        }
        catch (InterruptedException ie)
        {
        }
      }
      Trace.logInfo(TRACE_CONTEXT, "m_credentialsOverride="+m_credentialsOverride);
      // In override mode activateVMedia has already started the client, so nothing more is done
      // here.
      if(m_credentialsOverride == false) {
	      if (m_credentialsLocated)
	      {
	        // Start the VM Client thread
	        Controller controller = (Controller) m_controller;
	        String host = PropertyManager.getStringProperty("HOST");
	        int kmPort = PropertyManager.getIntProperty("KMPORT", 2068);
	
	        Trace.logInfo(TRACE_CONTEXT, "Starting VMClientThread with: username=" + m_username);
	        // Without AIM presence the credentials are replaced: temporary ones from the main
	        // controller when supported and available, else the stored USERNAME and PASSWORD.
	        if (CMDUtil.isAimPresentSupported() == false)
	        {
	          boolean tempCredential = CMDUtil.isTempCredUserPassSupported();

	          String[] tempCredentials = null;
	          if (tempCredential && m_mainController != null)
	          {
	            tempCredentials = m_mainController.getTempUserCredentials();
	          }

	          if (tempCredential && tempCredentials != null)
	          {
	            // The array is taken as username at index 0 and password at index 1.
	            m_username = tempCredentials[0];
	            m_password = tempCredentials[1];
	          }
	          else
	          {
	            m_username = PropertyManager.getStringProperty("USERNAME");
	            m_password = PropertyManager.getStringProperty("PASSWORD");
	          }
	        }

	        new VMClientThread(m_controller, m_username, m_password, host, kmPort).start();
	      }
	      else
	      {
	        m_controller.vmSessionAborted(true);
	      }
      }
    }
  }

  public class UISessionListenerImpl
      extends UISessionListenerAdapter
  {

    /**
     * Called with the server's temporary credentials; notifyAll wakes the CredentialsThread
     * waiting on the monitor.
     */
    public void onSessionTempCredentials(String username, String password)
    {
      synchronized (m_tmpCredentialsMonitor)
      {
        m_username = username;
        m_password = password;
        m_tmpCredentialsMonitor.notifyAll();
      }
    }
  }

}
