/*
 * Extends the default viewer controller with an AVSP KVM session, session sharing, native-keyboard
 * warnings and notification of external KVM listeners. initialize builds the session, its sharing
 * handler and most actions before calling super.initialize, then creates the app properties and
 * the user-list action. startApp registers a session property listener that reacts to view-only,
 * Mac message and single-cursor changes, records whether keyboard passthrough is available, asks
 * the VM listener to prepare, and announces frame creation. Closing a window goes through
 * MyMainWindowListener to shutdown, which asks virtual media, the listeners and the base class
 * before exitApp runs.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.ViewerObjectFactory;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.stats.StatsDialogAction;
import com.valtarex.app.users.UserListDialogAction;
import com.valtarex.kvm.AvctKVMListenerIntf;
import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.event.KvmSessionListenerAdapter;
import com.valtarex.kvm.nativekeyboard.NativeKeyboard;
import com.valtarex.nuova.kvm.sharing.JoinSessionDialog;
import com.valtarex.vm.VirtualMedia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NuovaViewerMainController extends DefaultViewerMainController
{

    protected ColorModeAction            m_color3Action;
    protected ColorModeAction            m_color7Action;
    protected ColorModeAction            m_color9Action;
    protected ColorModeAction            m_color12Action;
    protected ColorModeAction            m_color15Action;

    protected ColorModeAction            m_gray4Action;
    
    protected ColorModeAction            m_gray5Action;
    protected ColorModeAction            m_gray6Action;
    protected ColorModeAction            m_gray7Action;
    
    protected LaunchVMAction             m_vmLaunchAction;
    protected SingleCursorAction         m_singleCursorAction;
    protected StatsDialogAction          m_statsDialogAction;
    protected UserListDialogAction       m_userListDialogAction;
    protected FileExitAction             m_fileExitAction;
    /**
     * Shared with LaunchVMAction; each element is cast to AvctKVMListenerIntf by the notify
     * methods, so an element of another type throws ClassCastException there.
     */
    protected ArrayList                  listenerList;
    protected SoftkeyManager             softKeyManager;
    protected NuovaAppProperties         appProperties;
    /**
     * Assigned only in startApp's view-only branch, so getKVMMenuBar returns null before that;
     * after it, the field holds the full-screen window's menu bar because that assignment comes
     * last.
     */
    protected NuovaMainMenu              menu;

    // False, until a message to disconnect is received from the server
    protected volatile boolean           userDisconnectMessageReceived =false;
    private String menuTextSessionOptions = "";
    private String menuTextMacros = "";
    /**
     * Value of the video model's MODE property that RefreshThread compares case-insensitively
     * before requesting a refresh.
     */
    public static final String TEXT_MODE = "textmode";
    public static final String MODE = "mode";
    /**
     * Set once in the constructor; gates the Mac-specific message choices and
     * runNativeLibraryChangeWarningMessage.
     */
    private boolean isMAC_OS = false;
    /**
     * Stopped and cleared by shutdown when non-null.
     */
    RefreshThread refreshThread;

    public NuovaViewerMainController(ArrayList listenerList)
    {
        super();
        this.listenerList = listenerList;
        // Replaces the base listener so that clicking the window's close button runs shutdown;
        // performAppSpecificActions sets DO_NOTHING_ON_CLOSE so that Swing itself never closes the
        // window.
        m_mainWindowListener = new MyMainWindowListener();
        // The prefix test uses the lowercased name, so "Mac OS X" matches "mac os x".
        String os = System.getProperty("os.name").toLowerCase();
        isMAC_OS = os != null && os.startsWith("mac os x");
    }


    /**
     * Single slot: each call to addPrepareVMListener replaces the previous listener, and startApp
     * calls prepareVM on it only when it is non-null.
     */
    private CreateVMListenerIntf createVMListener = null;

    public void addPrepareVMListener(CreateVMListenerIntf createVMListener)
    {

        this.createVMListener = createVMListener;
    }


    /**
     * Marks the disconnect flag and maps the server code to a resource text: 0 administrator, 1
     * idle timeout, 2 reboot pending, 3 upgrade pending, 4 preempted by local user, 5 last active
     * user gone, 6 primary user in exclusive mode; any other code leaves reason null. For example,
     * code 4 shows the title followed by the local-user text and then exits with status 0.
     */
    public void userDisconnectMessageReceived(int messageCode)
    {
        userDisconnectMessageReceived =true;

        final String reason;
        final String title = getResource("SHUTDOWN_MESSAGE");
        
	    if (messageCode == 0) 
	    	reason = getResource("SHUTDOWN_ADMINISTRATOR_DISCONNECT");
		
        else if (messageCode == 2)   
        	reason = getResource("SHUTDOWN_APPLIANCE_REBOOT_PENDING");
        else if (messageCode == 4)  
        	reason = getResource("SHUTDOWN_CHANNEL_PREEMPTED_BY_LOCAL_USER");
        else if (messageCode == 3)  
        	reason = getResource("SHUTDOWN_DSRIQ_UPGRADE_PENDING");
    	else if (messageCode == 5)  
        	reason = getResource("SHUTDOWN_LAST_ACTIVE_USER_HAS_DISCONNECTED");
    	else if (messageCode == 6)  
    		reason = getResource("SHUTDOWN_PRIMARY_USER_GONE_TO_EXCLUSIVE_MODE");
    	else if (messageCode == 1)  
    		reason = getResource("SHUTDOWN_SESSION_IDLE_TIMEOUT_EXCEEDED");
    	else
    		reason = null;
	    	
   	
        
        
        try
        {
            // invokeAndWait blocks this thread until the user dismisses the dialog, so exitApp
            // runs only after acknowledgement; if invokeAndWait throws, the exception is ignored
            // and exitApp is not reached.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    getMainFrame().toFront();

                    JOptionPane.showMessageDialog(getMainFrame(),
                            title + " " +  reason);
                }
            });
            exitApp(0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The session, sharing handler, single-cursor, stats, VM launch and exit actions and the
     * softkey manager exist before super.initialize runs; appProperties and the user-list action
     * are created only afterwards.
     */
    public void initialize(ViewerObjectFactory factory,
            AppResourceManager resources, String args[])
    {

        m_kvmSession = new AvspKvmSession(null);
        // Registers the session as a property-change listener on this controller.
        addPropertyChangeListener((AvspKvmSession)m_kvmSession);
        KVMSharingRequestHandler m_sharingRequestHandler = new 
           KVMSharingRequestHandler(this);
        ((AvspKvmSession)m_kvmSession)
      	.setSharingRequestHandler(m_sharingRequestHandler);
        
        m_singleCursorAction = new SingleCursorAction(this);
        m_statsDialogAction = new StatsDialogAction(this);
        m_vmLaunchAction = new LaunchVMAction(this, listenerList);
        


        m_fileExitAction = new FileExitAction(this);

        softKeyManager = new SoftkeyManager(this);

    	
        super.initialize(factory, resources, args);

        appProperties = new NuovaAppProperties(this);

        
        m_userListDialogAction = new UserListDialogAction(this);
        

       
    }



    public LaunchVMAction getVMLaunchAction()
    {
        return m_vmLaunchAction;
    }

	/**
	 * Runs super.startApp first, so m_kvmSession and both windows already exist when the listener
	 * below and the keyboard check use them.
	 */
	public void startApp() throws Exception {

		super.startApp();
		
		m_kvmSession.addListener(new KvmSessionListenerAdapter() {

			public void propertyChange(PropertyChangeEvent evt) {

				System.out.println(
						"NuovaViewerMainController property change: "
								+ evt.getPropertyName());
				// Every View Only change is forwarded to the privilege listeners with its new
				// value; a non-Boolean value would throw ClassCastException here.
				if (evt.getPropertyName().equals(
						"View Only")) {
					
					boolean newVal = ((Boolean) evt.getNewValue()).booleanValue();
					notifyPrivListeners(newVal); 
		
				}
				// Only a change to true locks the UI: it shows a message, appends the view-only
				// suffix to the title (once per such event), and disables the single-cursor item
				// and the Macros menu in both windows.
				if (evt.getPropertyName()
						.equals("View Only")
						&& ((Boolean) evt.getNewValue()).booleanValue()) {
					
					String txt = getResource("Session_Sharing_ViewOnly");
					showMessage(txt);

					String title = getMainFrame().getTitle();
					String titleSuffix = getResource("MainFrame_Title_ViewOnly");
					getMainFrame().setTitle(title + titleSuffix);

					enableSingleCursorMenuItem(false);
					menu = (NuovaMainMenu)m_mainWindow.getJMenuBar();
					menu.getMacrosMenu().setEnabled(false);
					menu = (NuovaMainMenu)m_fullScreenWindow.getJMenuBar();
					menu.getMacrosMenu().setEnabled(false);
				}
				
				// Re-reads the property rather than using the event value; the change warning is
				// shown only while it is null or false, and runNativeLibraryChangeWarningMessage
				// returns at once off Mac.
				if (evt.getPropertyName().equals("MAC_MESSAGE_DISPLAYED")) {
					System.out.println("NuovaViewerMainController property change: MAC MESSAGE: Checking property");
					Boolean val = (Boolean) m_kvmSession.getProperty("MAC_MESSAGE_DISPLAYED");
					if (val == null || val.booleanValue() == false) 
						runNativeLibraryChangeWarningMessage();
				}
				// A null new value is ignored, leaving the menu item unchanged.
				if (evt.getPropertyName().equals("SINGLE_CURSOR_ENABLE") ) {
					 Boolean enabled = (Boolean)evt.getNewValue();
					 if (enabled != null) {
						 enableSingleCursorMenuItem (enabled);
						 System.out.println("NuovaViewerMainController.propertyChange() SINGLE_CURSOR_ENABLE [" + enabled + "]");
					 }
				}
			}
		});
		

		// The factory returns a non-native keyboard when the native library fails or, on Mac, when
		// the keyboard is inaccessible; either case warns and marks passthrough unavailable.
		if (m_kvmSession.getKeyboardSupport() instanceof NativeKeyboard == false) {
			runNativeLibraryWarningMessage();
			m_kvmSession.setProperty("PASSTHROUGH_AVAILABLE", false);
		}
		else
			m_kvmSession.setProperty("PASSTHROUGH_AVAILABLE", true);


		if(createVMListener != null)
			createVMListener.prepareVM();
		else
			 System.out.println("null createVMListener");

		// Frame-creation listeners are notified last, after the VM preparation step.
		notifyFrameCreationListeners();
		
	}
	
	/**
	 * On Mac, a load failure gives the generic text, while a loaded but inaccessible keyboard
	 * gives the Mac text and sets MAC_MESSAGE_DISPLAYED to true; the startApp listener re-reads
	 * that value and then skips its own warning. The dialog runs on a new thread so the caller
	 * does not wait for it.
	 */
	public void runNativeLibraryWarningMessage() {
        Thread t = null;
        
        final String message;
        if (isMAC_OS) {
        	if (m_kvmSession.getKeyboardSupport().didLoadFail()) {
        		message = AppResourceManager.getString("Popup_NativeLibrary_Message");
        	} else {
        		System.out.println(" Native Library loaded but no access to keyboard.");
        		message = AppResourceManager.getString("Popup_NativeLibrary_MAC_Message");
    			m_kvmSession.setProperty("MAC_MESSAGE_DISPLAYED", new Boolean(true));
        	}
        } else {
        	message = AppResourceManager.getString("Popup_NativeLibrary_Message");
        }
        enableSingleCursorMenuItem(false);
         
        t = new Thread(new Runnable() {
			public void run() {
		        String titleKey = AppResourceManager.getString("Popup_NativeLibrary_Title");
			    JOptionPane.showMessageDialog(m_mainWindow,message, titleKey,
					JOptionPane.WARNING_MESSAGE);
			}
		});
        t.start();
    }
	
	
	/**
	 * Mac-only variant that always uses the Mac text; like the method above, it disables single
	 * cursor and shows the dialog on a separate thread.
	 */
	public void runNativeLibraryChangeWarningMessage() {
		if (!isMAC_OS)
			return;
        Thread t = null;
        
        final String message;
        message = AppResourceManager.getString("Popup_NativeLibrary_MAC_Message");
        enableSingleCursorMenuItem(false);
         
        t = new Thread(new Runnable() {
			public void run() {
		        String titleKey = AppResourceManager.getString("Popup_NativeLibrary_Title");
			    JOptionPane.showMessageDialog(m_mainWindow,message, titleKey,
					JOptionPane.WARNING_MESSAGE);
			}
		});
        t.start();
    }
	
	/**
	 * Finds the item by its localized label in the Tools menu of both windows; both menu bars must
	 * be NuovaMainMenu instances, which NuovaViewerObjectFactory installs.
	 */
	public void enableSingleCursorMenuItem(boolean enable) {
		System.out.println("NuovaViewerMainController.enableSingleCursorMenuItem() [" + enable + "]");
		String menuItemName = AppResourceManager.getString("MenuItem_SingleCursor");
		DefaultMainMenu.setEnabledMenuItem(((NuovaMainMenu)m_mainWindow.getJMenuBar()).getToolsMenu(), menuItemName, enable);
		DefaultMainMenu.setEnabledMenuItem(((NuovaMainMenu)m_fullScreenWindow.getJMenuBar()).getToolsMenu(), menuItemName, enable);
	}


 /**
  * Calls frameCreated on each listener in list order.
  */
 public void notifyFrameCreationListeners()
  {
		for (int i =0; i < listenerList.size(); i++)
      {
			final AvctKVMListenerIntf l = (AvctKVMListenerIntf)listenerList.get(i);
			l.frameCreated();
		}
  }
    
      /**
       * Calls privChanged on each listener in list order with the view-only value.
       */
      public void notifyPrivListeners(boolean newVal)
    {
		for (int i =0; i < listenerList.size(); i++)
		  {
			final AvctKVMListenerIntf l = (AvctKVMListenerIntf)listenerList.get(i);
			l.privChanged(newVal);
		}
  }
    
    /**
     * Returns the AND of canKVMWindowClose over the listeners, stopping at the first false; for
     * example, answers true, false, true return false and the third listener is never asked. An
     * empty list returns true.
     */
    public boolean notifyFrameClosingLsiteners()
    {
    	
    	if(listenerList.size() < 1) return true;
		
        boolean canClose = true;
        
        for (int i =0; i < listenerList.size(); i++)
        {
  
            final AvctKVMListenerIntf l = (AvctKVMListenerIntf)listenerList.get(i);
            final boolean result = l.canKVMWindowClose();
            canClose = canClose && result;
            
            if(!canClose) break;
        }
       
        return canClose;	
    }

    // ******************************************************************************
    // This method is invoked when the login fails. Depending on the reported
    // reason, the user is told about the failure or offered to join the
    // session that is already in use.
    // ******************************************************************************
    public void loginFailedCallback()
    {
        // A null or unrecognised LOGIN_REASON returns without any action.
        String res = m_kvmSession.getStringProperty("LOGIN_REASON");
        
        if (res != null)
        {
            if(res.equalsIgnoreCase("BAD_LOGIN"))
            {
	            // Exits through System.exit directly, skipping shutdown and the property save.
	            showMessage(AppResourceManager.getString("ConnectionDialog_LoginFailed"));
	            System.exit(0); //CLOSE
            } 
            else if(res.equalsIgnoreCase("IN_USE"))
            {
            	// Choice 0 joins: SHARED_SESSION is set before restartSession so the new login is
            	// made as a shared session; any other choice, or a failed restart, exits the
            	// process.
            	JoinSessionDialog jsd = new JoinSessionDialog(this, m_mainWindow);
            	
            	if(jsd.showDialog() == 0) //Ok to Join 
	            {
	            	setProperty("SHARED_SESSION", Boolean.TRUE);
	            	try 
	            	{
						restartSession();
					} catch (Exception e) {
						
						e.printStackTrace();
			            showMessage(AppResourceManager.getString("ConnectionDialog_LoginFailed"));
	            		System.exit(0); //CLOSE
					}
	            }
	            else
	            	System.exit(0); //CLOSE
				
            }
            else if(res.equalsIgnoreCase("ACCESS_DENIED"))
            {
	            showMessage(AppResourceManager.getString("ConnectionDialog_LoginFailed"));
	            System.exit(0); //CLOSE
            }
        }
    }
    
    /**
     * Rebuilds the login from controller properties with defaults VPORT 2068, KMPORT 8192,
     * AVSP_VERSION 1, CHANNEL 0, PORT 1, and false for USE_APCP and SSLV3. KMPORT becomes the
     * primary port and VPORT the secondary port, then loginToPort uses PORT and CHANNEL.
     */
    public void restartSession() throws Exception
    {
    	AvspKvmSession avspKvmSession = (AvspKvmSession)getKVMSession();
    	
        String username = getStringProperty("USERNAME");
        String password = getStringProperty("PASSWORD");
        String hostname = getStringProperty("HOST");
        Integer videoport = getIntegerProperty("VPORT", new Integer(2068));
        Integer port = getIntegerProperty("KMPORT", new Integer(8192));
        
        Boolean useapcp = getBooleanProperty("USE_APCP", Boolean.FALSE);
        Integer avspVersion = getIntegerProperty("AVSP_VERSION", new Integer(1));
        Boolean useSSLV3 = getBooleanProperty("SSLV3", Boolean.FALSE);
        getStringProperty("SERVER_KEY");
        
        Integer channel = getIntegerProperty("CHANNEL", new Integer(0));
        Integer xport = getIntegerProperty("PORT", new Integer(1));
        
        // Copies the RLE and colour-depth settings onto the session before logging in again.
        avspKvmSession.setProperty("RLE_MODE", this.getStringProperty("RLE_MODE"));
        avspKvmSession.setProperty("COLOR_DEPTH", this.getStringProperty("COLOR_DEPTH"));
        
        avspKvmSession.setCredentials(username, password);
        avspKvmSession.setPrimaryPort(port);
        avspKvmSession.setSecondaryPort(videoport);
        avspKvmSession.setProtocolVersion(avspVersion);
        avspKvmSession.setAPCPEnabled(useapcp);
        avspKvmSession.setUseSSLV3(useSSLV3);
     
        getLog().println(" Re-connecting to " + hostname + ", TCP Ports Control: " + port + ", Video: " + videoport );

        avspKvmSession.loginToPort(xport, channel, true);
    }

    // ******************************************************************************
    // This tells the viewer to handle the Window Closing event (this will occur
    // when
    // the user clicks on the "X" button on the window). The event will be
    // handled by the
    // MyMainWindowListener class.
    // ******************************************************************************
    public void performAppSpecificActions()
    {
        m_mainWindow.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
        m_fullScreenWindow.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
    }

    // ******************************************************************************
    // This method shuts down the app. It returns false if the user or one of
    // the listeners refuses to close; otherwise it continues with the general
    // shutdown.
    // ******************************************************************************
    public boolean shutdown()
    {
    	// A visible virtual media frame must be confirmed first; any answer other than Yes,
    	// including closing the confirm dialog, cancels shutdown.
    	VirtualMedia mvInstance = VirtualMedia.getExistingInstance();
        if(mvInstance != null && mvInstance.isFrameVisible())
        {
        	String title = getResource("Dialog_Message");
         	String txt = getResource("IDFF_CLOSING_SESSION_WILL_CLOSE_LOCKED_VM_SESSION");
         	
         	if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getMainFrame(), txt, title, JOptionPane.YES_NO_OPTION))
         		return false;
        }
        
        // The refresh thread is stopped before the listeners are asked, so it stays stopped even
        // if a listener then refuses to close.
        if (refreshThread != null) {
        	refreshThread.stopThread();
        	refreshThread = null;
        }
        if (notifyFrameClosingLsiteners() == false)
        	return false;
               
        // Properties are saved only after every listener has agreed to close.
        appProperties.save();
        
        return super.shutdown();
    }

   

    public JMenuBar getKVMMenuBar()
    {
        return menu;
    }

    public NuovaAppProperties getNuovaAppProperties()

    {
        return appProperties;
    }

    public SoftkeyManager getSoftKeyManager()

    {
        return softKeyManager;
    }

   
    /**
     * Shuts down any existing virtual media, lets the base class handle the closed connection,
     * then ends the process with status 0 whatever happened before.
     */
    public void connectionClosed(KvmSession s)

    {
        if (VirtualMedia.getExistingInstance() != null)
      	    VirtualMedia.getExistingInstance().shutdown();
        
        super.connectionClosed(s);
        System.exit(0);
    }
    
    //override for no single instance check
    public boolean checkForDuplicateApp()
    {
    	return false;
    }
    
    private void startRefreshThread() {
    	refreshThread = new RefreshThread();
    	refreshThread.start();
    }

    /**
     * Daemon thread, so it never keeps the JVM alive; it polls every REFRESH_INTERVAL ms and
     * requests a screen refresh while the video mode equals TEXT_MODE.
     */
    class RefreshThread extends Thread {
    	    	
    	public boolean runRefresh = true;
    	private final static int REFRESH_INTERVAL = 5000;
    	
    	RefreshThread() {
    		setName("Refresh");
    		setDaemon(true);
    		setPriority(Thread.NORM_PRIORITY);
    	}
    	
    	public void run() {
    		    		
       		// stopThread only clears the flag, so the loop ends after the current sleep, up to
       		// 5000 ms later.
       		while(runRefresh) {
   		       try {	    	
   		    	// every 5 seconds, refresh the screen if it is in text mode
 		    	String mode = (String)m_kvmSession.getVideoModel().getProperty(MODE, "");
 		    	
 		    	System.out.println("mode = " + mode);
 	
 	 	        // A failed refresh is printed and the loop continues; any Throwable from the outer
 	 	        // block, such as an interrupt during sleep, ends the thread.
 	 	        try {
 	 	        	if (mode != null) {
 		 		    	if (mode.equalsIgnoreCase(TEXT_MODE)) {
 		 		    		m_kvmSession.requestScreenRefresh();
 		 		    	}
 		 		    	else {
 		 		    		System.out.println("no text mode");
 		 		    	}
 	 	        	}
 	 	        }catch (Exception e) {
 	 	          e.printStackTrace();
 	 	        }
 	 	        Thread.sleep(REFRESH_INTERVAL);
   		    } catch (Throwable ex) {
   		      break;
   		    } 
       		}
    	}
    	
    	public void stopThread() {
    		runRefresh = false;
    	}    	
    }

    // ******************************************************************************
    // This class is responsible for handling the Window Closing event on the
    // MainWindow frame. The event is sent when the user clicks on the "X"
    // button.
    // ******************************************************************************
    class MyMainWindowListener extends WindowAdapter
    {
        /**
         * val starts true, so if shutdown throws, the finally block still calls exitApp(0); only
         * an explicit false from shutdown keeps the window open.
         */
        public void windowClosing(WindowEvent e)
        {
            boolean val = true;
            try
            {
                val = shutdown();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Exit unless the shutdown was refused.
            	if (val) {
            		exitApp(0);
            	}
            }
        }
    }

}
