/*
 * Runs one virtual media session on its own thread and waits for it to end. One constructor takes
 * a user name and password; the other switches to random-number login, with client and appliance
 * random values and null credentials. run gets the controller's menu handler and passes it the
 * credentials, plus the random values in that mode. It then creates the session and polls until
 * the handler stops running. Finally it destroys the session and records the not-running status.
 */
package com.valtarex.vm;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class VMClientThread extends Thread
{
  protected ViewerMainController m_controller;

  protected String m_vmUserName = null;
  protected String m_vmPassword = null;
  protected String m_vmIPAddress;
  protected int m_vmPort;
  public VMMenuHandler m_vmHandler;
  private final static String TRACE_CONTEXT = "VMClientThread";
  private JFrame m_mainFrame;

  /**
   * Set only by the random-number constructor, and checked in run to decide whether the handler
   * gets the random values.
   */
  private boolean randomNumLogin = false;
  private int clientRandom = 0;
  private int applianceRandom = 0;

  public VMClientThread(ViewerMainController controller, String userName, String password, String ipAddr, int port)
  {
    super("MenuVM");
    Trace.logInfo(TRACE_CONTEXT, "Constructor got name=" + userName);

    this.m_controller = controller;
    m_vmUserName = userName;
    m_vmPassword = password;
    m_vmIPAddress = ipAddr;
    m_vmPort = port; 
    // The main frame is read once here and later serves as the parent window for message dialogs.
    m_mainFrame = m_controller.getMainFrame();
  }
  
  public VMClientThread (ViewerMainController controller, String ipAddr, int port, int clientRandom, int applianceRandom)
  {
    super("MenuVM");
    
    Trace.logInfo(TRACE_CONTEXT, "Random number login");
    
    this.randomNumLogin = true;
    this.m_controller = controller;
    // In this mode the credentials stay null, and run still passes those nulls to the handler.
    m_vmUserName = null;
    m_vmPassword = null;
    m_vmIPAddress = ipAddr;
    m_vmPort = port;    
    m_mainFrame = m_controller.getMainFrame();
    this.clientRandom = clientRandom;
    this.applianceRandom = applianceRandom;
  }

  public void run()
  {
    Trace.logInfo(TRACE_CONTEXT, "Creating new VMNenuHandle with m_vmUserName=" + m_vmUserName);
    
    // The handler comes from the controller rather than being built here, and is configured before
    // createVMSession is called.
    m_vmHandler = m_controller.getVMMenuHandler();
    
    m_vmHandler.setUser(m_vmUserName);
    m_vmHandler.setPassword(m_vmPassword);
    
    if (randomNumLogin)
    {
      m_vmHandler.useRandomNumLogin(true);
      m_vmHandler.setClientRandom(clientRandom);
      m_vmHandler.setApplianceRandom(applianceRandom);
    }
    
    m_vmHandler.createVMSession();

    // Wait until the virtual media session ends
    try
    {
      // Polls every 5 ms; an interrupt only ends the wait early, and teardown below still runs.
      while(m_vmHandler.IsRunning())
        Thread.sleep(5);
    }
    catch(InterruptedException ie)
    {
      ie.printStackTrace();
    }

    // After teardown the handler reference is cleared, so m_vmHandler is null once run returns.
    m_vmHandler.destroyVMSession();
    PropertyManager.setSilentProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);
    m_vmHandler = null;
  }

  private void displayMessage(String text)
  {
    // The dialog title comes from the resource key, and the message is shown as information.
    String title = AppResourceManager.get("VirtualMedia_Title");
    JOptionPane.showMessageDialog(m_mainFrame, text, title, JOptionPane.INFORMATION_MESSAGE);
  }
}
