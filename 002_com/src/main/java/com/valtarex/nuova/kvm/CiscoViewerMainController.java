/*
 * Drives the viewer's main window and forwards session events to external AvctKVMListenerIntf
 * listeners. initialize sets the client name and runs the base initialization. It then narrows the
 * JVM's supported cipher suites and protocols into prefCiphers and prefProtocols, and finally
 * writes the capability set through CiscoConfigManager. startApp registers a session listener,
 * starts the base application, builds both menus unless in playback or DVR player mode, and
 * registers a property listener that relays video-size, fit and cursor events. Those listeners
 * also decide whether shutdown proceeds and can supply credentials and the no-signal text.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.ViewerObjectFactory;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.base.event.kvm.KvmSessionListenerAdapter;
import com.valtarex.client.kvmhook.AvctKVMListenerIntf;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Controls the viewer's main window and administers its menu bar.
 *
 */

public class CiscoViewerMainController extends DefaultViewerMainController
{
   private static final String TRACE_CONTEXT = "CiscoViewerMainController";
   /**
    * The same "CISCO" literal is passed to the superclass constructor; initialize also writes this
    * field into CLIENT_NAME.
    */
   public String client = "CISCO";
   /**
    * Filled in startApp from the main frame's title after the base start-up has run.
    */
   private String m_title = ""; // Current window title
   CiscoMainMenu mainMenu;
   CiscoMainMenu fullScreenMenu;
   private static String SUPPORTED_PROTOCOL = "TLSv";
   private static double SUPPORTED_TLS_MIN_VERSION = 1.2;
   /**
    * Elements are cast to AvctKVMListenerIntf at each use. In the notify methods a bad element
    * raises an exception inside the per-listener try, so the loop moves on.
    */
   protected ArrayList listenerList;
   private boolean isMAC_OS = false; 
   
   /**
    * The list must be non-null because size() is called on it. INTEGRATED_CLIENT becomes TRUE when
    * it has at least one listener and FALSE when it is empty.
    */
   public CiscoViewerMainController(CiscoMainMenu main, CiscoMainMenu full, ArrayList lsiteners)
   {
        super("CISCO", main, full);
        
        mainMenu = main;
        fullScreenMenu = full;
        listenerList = lsiteners;
        m_mainWindowListener = new DefaultViewerMainController.MainWindowListener();
        // The name is lower-cased before the test, so "Mac OS X" matches the "mac os x" prefix.
        String osName = System.getProperty("os.name").toLowerCase();
        isMAC_OS = (osName != null) && (osName.startsWith("mac os x"));
        if (listenerList.size() > 0)
            PropertyManager.setProperty("INTEGRATED_CLIENT", Boolean.TRUE);
        else
            PropertyManager.setProperty("INTEGRATED_CLIENT", Boolean.FALSE);
    }
    
    
    /**
     * This constructor starts with an empty listenerList, so notify and get methods see no
     * listeners.
     */
    public CiscoViewerMainController(CiscoMainMenu main, CiscoMainMenu full)
    {
         super("CISCO", main, full);
         mainMenu = main;
         fullScreenMenu = full;
         // Unlike the three-argument constructor, this one leaves INTEGRATED_CLIENT and
         // m_mainWindowListener as they were.
         listenerList = new ArrayList();
    }

    /**
     * Initializes fields in the object.
     * 
     * @param factory
     *            the viewer object factory
     * @param cmdLineArgs
     *            the command line arguments
     */
    public void initialize( ViewerObjectFactory factory, String[] cmdLineArgs )
    {
        Trace.logInfo(TRACE_CONTEXT,"Starting client.");
        // CLIENT_NAME is written before super.initialize, so the value is already present while
        // the base initialization runs.
        PropertyManager.setProperty("CLIENT_NAME",client);
        super.initialize(factory, cmdLineArgs);
        // Runs after super.initialize, so any prefCiphers or prefProtocols value the base left is
        // replaced. The capability set is written after both lists are built.
        setCiscoCipherPreference();
        setCiscoProtocolPreference();
        // one-time static client capabilities
        setCscoCapability();
    }

    /**
     * Asks an unconnected socket from the default SSL factory for its supported suites. It keeps a
     * suite only if its name contains none of RC4, DES, anon, NULL or EMPTY, matched
     * case-sensitively. For example, TLS_RSA_WITH_3DES_EDE_CBC_SHA is dropped because it contains
     * DES, while TLS_AES_128_GCM_SHA256 is kept. If any step throws, prefCiphers keeps its
     * previous value.
     */
    private void setCiscoCipherPreference()
    {
        try
        {
            SSLSocketFactory factory =(SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket SSLsocket = (SSLSocket)factory.createSocket();
            String[] supportedCipherSuites = SSLsocket.getSupportedCipherSuites();
            ArrayList ciphersList = new ArrayList();
            for(int i =0;i<supportedCipherSuites.length;i++)
            {
                if(supportedCipherSuites[i].indexOf("RC4")<0)
                {
                    if(supportedCipherSuites[i].indexOf("DES")<0)
                    {
                        if(supportedCipherSuites[i].indexOf("anon")<0)
                        {
                            if(supportedCipherSuites[i].indexOf("NULL")<0)
                                if(supportedCipherSuites[i].indexOf("EMPTY")<0)
                                {
                                    ciphersList.add(supportedCipherSuites[i]);
                                    Trace.logInfo(TRACE_CONTEXT,"Cipher::"+supportedCipherSuites[i]);
                                }
                        }
                    }
                }
            }
            prefCiphers = (String[])ciphersList.toArray(new String[ciphersList.size()]);
        } catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Using the default ciphers");
        }
    }

    /**
     * Drops every protocol name starting with SSLv2 or SSLv3, such as SSLv2Hello, plus exactly
     * TLSv1 and TLSv1.1. Exact matching is needed because a prefix test on "TLSv1" would also
     * remove TLSv1.2 and TLSv1.3. If every name is filtered out, prefProtocols becomes an empty
     * array; if any step throws, it is left unchanged.
     */
    private void setCiscoProtocolPreference()
    {
        try
        {
            SSLSocketFactory factory =(SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket SSLsocket = (SSLSocket)factory.createSocket();
            String[] supportedProtocols = SSLsocket.getSupportedProtocols();
            ArrayList protocolsList = new ArrayList();
            for(int i =0;i<supportedProtocols.length;i++)
            {
        	if( supportedProtocols[i].startsWith("SSLv2") || supportedProtocols[i].startsWith("SSLv3") || supportedProtocols[i].equals("TLSv1") || supportedProtocols[i].equals("TLSv1.1"))
		{
        	    continue;
        	}       
        	protocolsList.add(supportedProtocols[i]);
        	Trace.logInfo(TRACE_CONTEXT,"Protocol::"+supportedProtocols[i]);
            }
            prefProtocols = (String[])protocolsList.toArray(new String[protocolsList.size()]);
        } catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Using the default protocols");
        }
    }

    /**
     * Each call builds a new CiscoConfigManager and rewrites the full capability set.
     */
    public void setCscoCapability()
    {        
    	new CiscoConfigManager(this).setCscoCapability(); 
    }
    
        /**
         * A menu passed as null to a constructor is created here, and only in that case is it
         * stored into the inherited mMainWindowMenu or mFullScreenMenu. Both menus are wired to
         * this controller before their items are built. Each menu is built separately, so each one
         * has its own items. The window menu is installed directly, and the full-screen one
         * through setFullScreenMenu.
         */
        public void createMenuStructure()
        {        
            if (mainMenu == null)
            {
                mainMenu = new CiscoMainMenu();
                mMainWindowMenu = mainMenu;
            }
            
            if (fullScreenMenu == null)
            {
                fullScreenMenu = new CiscoMainMenu();
                mFullScreenMenu = fullScreenMenu;
            }
            
            mainMenu.setMainController( this );
            fullScreenMenu.setMainController( this );
            mainMenu.createCiscoMenu();
            fullScreenMenu.createCiscoMenu();
            m_mainWindow.setJMenuBar(mainMenu);
            setFullScreenMenu();
            
        }
    
    public void notifyFrameCreationListeners()
    {
        System.out.println("frame created");
        // Each listener is called inside its own try, so one that throws does not stop the others
        // from being notified.
        for (int curListener = 0; curListener < listenerList.size(); curListener++)
        {
            try{
                ((AvctKVMListenerIntf)listenerList.get( curListener )).frameCreated();
            }catch(Exception e )
            {
                System.out.println("Exception from (CiscoViewerMainController)notifyFrameCreationListeners");
                e.printStackTrace();
            }
            
        }
    }

    public void notifyPrivListeners(boolean isReadOnly )
    {
        for (int curListener = 0; curListener < listenerList.size(); curListener++)
        {
            try{
                ((AvctKVMListenerIntf)listenerList.get( curListener )).privChanged(isReadOnly);
            }catch (Exception e)
            {
                System.out.println("Exception from (CiscoViewerMainController)notifyPrivListeners");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns true when there are no listeners. Otherwise it ANDs the answers and returns false at
     * the first refusal. A listener that throws neither allows nor refuses: for [true, throws] the
     * result is true, and for [true, throws, false] it is false.
     */
    public boolean notifyFrameClosingLsiteners()
    {
        if (listenerList.size() < 1)
            return true;
        
        boolean areClosable = true;
        for (int curListener = 0; curListener < listenerList.size(); curListener++)
        {
            try
            {
                boolean closable = ((AvctKVMListenerIntf)listenerList.get( curListener )).canKVMWindowClose();
                areClosable = areClosable && closable;
                if (areClosable == false)
                    return areClosable;
            }catch (Exception e)
            {
                System.out.println("Exception from (CiscoViewerMainController)notifyFrameClosingLsiteners");
                e.printStackTrace();
            }
        }
        return areClosable;
    }
    
    public void notifyVideoSizeChangeListeners()
    {
        // The size is read once before the loop, so every listener receives the same width and
        // height.
        Dimension videoSize = getNormalVideoPanel().getComponent().getPreferredSize();
        System.out.println("video panel size changed. w = "+videoSize.width+" h = "+videoSize.height);
        for (int curListener = 0; curListener < listenerList.size(); curListener++)
        {
            try{
                ((AvctKVMListenerIntf)listenerList.get( curListener )).videoPanelSizeChanged(videoSize.width, videoSize.height);
            }catch (Exception e)
            {
                System.out.println("Exception from (CiscoViewerMainController)notifyVideoSizeChangeListeners");
                e.printStackTrace();
            }
        }
    }
    
    public void notifyFitActionPerformed()
    {
        System.out.println("Fit Menu Action Performed");
        for (int curListener = 0; curListener < listenerList.size(); curListener++)
        {
            try{
                ((AvctKVMListenerIntf)listenerList.get( curListener )).resizeWindowToFit();
            }catch (Exception e)
            {
                System.out.println("Exception from (CiscoViewerMainController)notifyFitActionPerformed");
                e.printStackTrace();
            }
            
        }
    }

    /**
     * Starts the swing application
     * 
     * @throws Exception
     *             if something goes wrong
     * @see com.valtarex.app.kvm.DefaultViewerMainController#startApp()
     */
    public void startApp() throws Exception
    {
    	// Registered before super.startApp(), so a state change fired during the base start-up
    	// already reaches it. SESSION_RUNNING triggers frameCreated, and read-only status changes
    	// are passed to privChanged.
    	getUISession().addUISessionListener(new UISessionListenerAdapter() {
		public void onSessionStateChanged(RPConstants.RP_SESSION_STATE state) {
		    if (state == RPConstants.RP_SESSION_STATE.SESSION_RUNNING) {
			notifyFrameCreationListeners();
		    }
		}

        public void onSessionReadOnlyStatus(boolean enabled)
        {
            notifyPrivListeners(enabled);
        }   
	    });
        
        super.startApp();
        m_title = getMainFrame().getTitle();
        // No menus are built in playback or DVR player mode.
        if (!isPlaybackMode() && !isDVRPlayerMode())
    		createMenuStructure();
    	
    	PropertyManager.addListener(new KvmSessionListenerAdapter() {
    		public void propertyChange(PropertyChangeEvent evt) {
    		    if (evt.getPropertyName().equals("MAC_MESSAGE_DISPLAYED"))
    		    {
    			// The native-library warning runs when MAC_MESSAGE_DISPLAYED is unset or false,
    			// and not when it is true.
    			Boolean value = (Boolean) PropertyManager.getProperty("MAC_MESSAGE_DISPLAYED");
    			if (value == null || !value)
    			    runNativeLibraryChangeWarningMessage();
    		    }
    		    
    		    if (evt.getPropertyName().equals("SINGLE_CURSOR_ENABLE"))
    		    {
        		    // A null new value is ignored, so the single-cursor item changes only on an
        		    // explicit true or false.
        		    Boolean newValue = (Boolean)evt.getNewValue();
        		    if (newValue != null)
        		    {
        			enableSingleCursorMenuItem(newValue);
        			System.out.println("NuovaViewerMainController.propertyChange()" +
        				" SINGLE_CURSOR_ENABLE [" + newValue + "]");
        		    }
    		    }
        		// "vidSizeChange" is matched exactly, while VIDEO_PANEL_SIZE_CHANGED is matched
        		// ignoring case.
        		if (evt.getPropertyName().equals("vidSizeChange") ||
        		evt.getPropertyName().equalsIgnoreCase("VIDEO_PANEL_SIZE_CHANGED"))
        		{
        		notifyVideoSizeChangeListeners();
        		}
                // Listeners are told to fit only when the new value is Boolean.TRUE; false or null
                // values are ignored.
                if(evt.getPropertyName().equalsIgnoreCase("fit") && evt.getNewValue() == Boolean.TRUE)
                {
                    notifyFitActionPerformed();
                }

    		}
    	});
    }

    public String[] getTempUserCredentials()
    {
        // Only the first listener is asked. The result is null when there are no listeners or when
        // that listener throws.
        if (listenerList.size() > 0)
        {
            try{
                return ((AvctKVMListenerIntf)listenerList.get( 0 )).getTempUserCredentials();
            }catch (Exception e)
            {
                System.out.println("Exception from (CiscoViewerMainController)getTempUserCredentials");
                e.printStackTrace();
                return null;
            }
            
        }else
            return null;
    }
    
    public String getNoSignalString()
    {
        if (listenerList.size() > 0)
        {
            try{
                // As with the credentials, only the first listener supplies the text, and the
                // result is null when the list is empty or the call throws.
                return ((AvctKVMListenerIntf)listenerList.get( 0 )).getNoSignalString();
            }catch (Exception e)
            {
                System.out.println("Exception from (CiscoViewerMainController)getNoSignalString");
                e.printStackTrace();
                return null;
            }
            
        }else
            return null;
    }
    
    /**
     * Shuts down the viewer if all listeners allow the window to close.
     * 
     * @see com.valtarex.app.kvm.DefaultViewerMainController#shutdown(boolean)
     */
    public void shutdown(boolean showExitMessage)
    {
    	// When any listener refuses, this returns without calling the base shutdown, so the viewer
    	// keeps running.
    	if (notifyFrameClosingLsiteners() )
    		super.shutdown(showExitMessage);
    }
    
}
