/*
 * Runs a standalone virtual-media client window. initialize() turns the command-line arguments
 * into fields and PropertyManager entries, sets capability properties and a default image folder,
 * and builds the frame and its File, Tools, VM and Help menus. It then loads the native VM library
 * and installs a dimming overlay. Finally it starts a VMClientThread with the parsed credentials
 * and the HOST/KMPORT properties. Later calls populate the VM menu from a VMDriveList, show the
 * overlay while a reconnect runs, and end the process through shutdown(), which may ask the user
 * before disconnecting mapped drives. Most viewer callbacks from the implemented interfaces are
 * left empty or return null or fixed values.
 */
package com.valtarex.vm;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.app.MainController;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.components.OverlayPane;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.kvm.actions.CertificateAction;
import com.valtarex.app.kvm.actions.FileExitAction;
import com.valtarex.app.kvm.actions.HelpAboutAction;
import com.valtarex.app.kvm.actions.HelpContentsAction;
import com.valtarex.app.kvm.actions.MacOSAboutHandler;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.security.SecurityDialogController;
import com.valtarex.app.stats.StatsDialogController;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.vm.actions.VDiskMenuItem;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.CreateImageDialog;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Capability;
import com.valtarex.util.Constants;
import com.valtarex.util.Format;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMRemoteDrive;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class VirtualMediaMainController extends  MainController implements ViewerMainController, Capability
{
	/**
	 * Application name taken from the constructor; the no-argument constructor uses "vmclient".
	 */
	protected String m_appName;
    /**
     * Set by initialize() from loadVMNativeLibrary(); false makes initialize() queue a warning and
     * a shutdown.
     */
    protected boolean bVMNativeLibLoaded = false;
    /**
     * Created and initialized once by loadVMNativeLibrary(); stays null if that fails, and
     * shutdown() then treats the VM as not running.
     */
    protected RPVMNativeLibrary vmNativeLibrary = null;  //@jve:decl-index=0:
    
    /**
     * Created by createMainWindow(); parent of every dialog this class shows and the owner of the
     * overlay glass pane.
     */
    protected JFrame vmMainWindow = null;
    protected JMenu m_vmediaMenu;
    protected JMenuItem m_createImageMenuItem;
    protected JMenu m_toolMenu;
    protected AppProperties m_appProperties;
    /**
     * Filled in the order the create*Menu methods run, so the bar reads File, Tools, VM, Help.
     */
    protected JMenuBar vmMenuBar = new JMenuBar();
    
    JMenu fileMenu;
    JMenu helpMenu;
    
    protected UISession uiSession = null;	
    
    private String winTitle = null;
    private String userName = null;
    private String pw = null;
    private String ip = null;
    private String vFolder = null;
    /**
     * Default server port, replaced by a "port=" argument; initialize() copies it into the KMPORT
     * property that activateVMedia() reads back.
     */
    private int port = 2068;
    /**
     * Built by activateVMedia() and used by removeDrivesFromMenu() to unmap each drive item before
     * it is removed.
     */
    private VMMenuHandler vmMenuHandler;
    private SecurityDialogController secController;
    private StatsDialogController statsController;
    
    /**
     * Name given to the separator that poppulateVMediaMenu() adds before the drive items;
     * removeDrivesFromMenu() compares against it, ignoring case, to find that separator again.
     */
    private static final String VMEDIA_SEPERATOR="VMediaSeparator";
    
    /**
     * Incremented once for each drive item added to the VM menu.
     */
    private int m_currentVDiskCount;
    /**
     * Fixed-height spacer placed above the stats panel by runApp().
     */
    private JPanel emptyPanel = new JPanel();
    protected CreateImageDialog m_createImageDialog;
    
    public String client;
    
    private OverlayPane overlay;

    public boolean bReconnectSet = false;

    /**
     * Only this constructor sizes the spacer panel to 600x50; the named constructor leaves it at
     * Swing's default size.
     */
    public VirtualMediaMainController()
    {
    	super("VMediaMainController");
    	m_appName = "vmclient";
    	emptyPanel.setPreferredSize(new Dimension(600, 50));
    	emptyPanel.setSize(new Dimension(600, 50));
    }

    @Override
    public void enableSingleCursorMenuItem(boolean b)
    {
    	//do nothing
    	
    }

    public VirtualMediaMainController(String appName)
    {
    	super("VMediaMainController");
    	m_appName = appName;
    }
    

    public CreateImageDialog getCreateImageDialog()
    {
        return m_createImageDialog;
    }

    public void setCreateImageDialog(CreateImageDialog createImage)
    {
        m_createImageDialog = createImage;
    }

    
    /**
     * Order matters here: arguments are parsed before the ip and port are copied into HOST/KMPORT,
     * and the frame is built before the native-library warning, the overlay and activateVMedia()
     * use it.
     */
    public void initialize(String[] args)
    {

		// The resource string is also stored as the CLIENT_NAME property for other components to
		// read.
		client = AppResourceManager.get("Client_Name");
		PropertyManager.setProperty("CLIENT_NAME", client);
    	
    	// Fills ip, port, user, password, title and folder fields; a "port=" value is parsed with
    	// Integer, so it must be a decimal integer.
    	parseCommandLine(args);

    	//set persisted properties if any
    	// create application settings
        m_appProperties = new AppProperties(this);
       
        // build application session name
        String appSession = "VM_APP_"+ip +"_"+port;
        appSession = appSession.replace(' ', '_');
        
        /* Enable map folder */ 
        PropertyManager.setProperty("CAPABILITY_MAP_FOLDER", "ENABLE");
        
        PropertyManager.setProperty("CAPABILITY_RECONNECT", "ENABLE");
        PropertyManager.setSilentProperty("PROPERTY_RECONNECT_VERSION", "0");
        CMDUtil.setUpdatedReconnVersion();
        
        /* Enable save certificates */ 
        PropertyManager.setSilentProperty("CAPABILITY_SAVE_CERTIFICATE", "ENABLE");
        PropertyManager.setSilentProperty("CAPABILITY_CERTIFICATE_SECURITY_TAB", "ENABLE");
        PropertyManager.setProperty("CAPABILITY_USB_RESET", "ENABLE");
       
        /*set a default vm imagefiles path for standalone app*/
        String filesPath = PropertyManager.getStringProperty("PROP_IMAGE_FILES_PATH");
        // Only when no image path was supplied (null or empty) does it fall back to the Desktop
        // folder under user.home, using the platform's path separator.
        if(filesPath== null || filesPath.length() == 0)
        {
			if(OS.isWindows())
			{
				filesPath = System.getProperty("user.home") + "\\" + "Desktop";
			}
			else
			{
				filesPath = System.getProperty("user.home") + "/" + "Desktop";
			}
	    	
	    	PropertyManager.setSilentProperty("PROP_IMAGE_FILES_PATH", filesPath);
        }
       
        /*Set a common controller  for status tabs like stats, security.. */
        secController = new SecurityDialogController(this);
        // The stats controller supplies the panel that runApp() places in the window's centre.
        statsController = new StatsDialogController(this,true);
        
        // Stored as properties so that activateVMedia() and other components read the host and
        // port from PropertyManager, not from these fields.
        PropertyManager.setProperty("KMPORT", port);
        PropertyManager.setProperty("HOST", ip);
        
        uiSession = UISession.getInstance();

        createMainWindow();
        
        // Loading comes after createMainWindow() so the failure dialog can be parented to the
        // frame.
        bVMNativeLibLoaded = loadVMNativeLibrary();
        
        if(bVMNativeLibLoaded == false)
        {
            final String dispMsg = AppResourceManager.get("LocalDrives_CANNOT_LOAD_NATIVE_LIBRARY");
            final String title = AppResourceManager.get("VirtualMedia_Native_Library");
            // The warning is queued on the event thread, and shutdown(true) follows it; with no
            // library loaded, shutdown() finds the VM not running and exits.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    JOptionPane.showMessageDialog(vmMainWindow, dispMsg, title, JOptionPane.WARNING_MESSAGE);
        			shutdown(true);
                }
            });
        }
        
        // The semi-transparent black overlay becomes the frame's glass pane and stays hidden until
        // vmReconnectStarted() shows it.
        overlay = new OverlayPane(vmMainWindow, false);
        overlay.setBackground(new Color(0, 0, 0, 150));
        vmMainWindow.getRootPane().setGlassPane(overlay);
        overlay.setOpaque(false);
        
        // Started last, after the menus, the native library and the overlay are in place.
        activateVMedia();
    }
    
    /**
     * parseCommandLine() is there to accommodate other commandline arguments besides ip/port/and title
     * 
     * @param args
     */
    private void parseCommandLine(String[] args)
    {
        String titleIDStr = "title=";
        String userIDStr = "user=";
        String pwIDStr = "password=";
        String ipIDStr = "ip=";
        String portIDStr = "port=";
        String f1IDStr="F1=";
        String cmdLine = "";

        // at least save arguments to properties in case we need them

        for (int i = 0; i < args.length; i++)
        {
        	String s = args[i];
        	cmdLine += s + " ";
            String arr[] = s.split("=", 2);
            PropertyManager.setSilentProperty(arr[0], arr[1]);
        }

        // then look for the special ones.
        for (int i = 0; i < args.length; i++)
        {
            // A key counts only when it starts the argument (index 0), so "myip=x" is not taken as
            // "ip=".
            int titleIndex = args[i].indexOf(titleIDStr);
            if (titleIndex == 0)
            { // make sure it is at the start
                // Surrounding quotes are removed: title="Host A" yields "Host A" in quotes, the
                // leading quote is dropped, and the text is cut at the last quote (index 6),
                // leaving Host A. A title with no closing quote keeps its remaining text
                // unchanged.
                winTitle = args[i].substring(titleIndex + titleIDStr.length());
                // remove leading and training quotes
                if (winTitle.length() > 0 && winTitle.charAt(0) == '"')
                {
                    winTitle = winTitle.substring(1);
                }
                int ndx = winTitle.lastIndexOf('"');
                if (ndx > 0)
                {
                    winTitle = winTitle.substring(0, ndx);
                }
            } else
            {
                int userIDIndex = args[i].indexOf(userIDStr);
                if (userIDIndex == 0)
                { // make sure it is at the start
                    userName = args[i].substring(userIDIndex + userIDStr.length());
                    continue;
                }
                else
                {
                    int pwIDIndex = args[i].indexOf(pwIDStr);
                    if (pwIDIndex == 0)
                    { // make sure it is at the start
                        pw = args[i].substring(pwIDIndex + pwIDStr.length());
                        continue;
                    }
                    else
                    {
                        int ipIndex = args[i].indexOf(ipIDStr);
                        if (ipIndex == 0)
                        { // make sure it is at the start
                            ip = args[i].substring(ipIndex + ipIDStr.length());
                            continue;
                        }
                        else
                        {
                            int portIndex = args[i].indexOf(portIDStr);
                            if (portIndex == 0)
                            { // make sure it is at the start
                                port = new Integer(args[i].substring(portIndex + portIDStr.length()));
                                continue;
                            }
                            else
                            {
                                int titleIndex1 = args[i].indexOf(titleIDStr);
                                if (titleIndex1 == 0)
                                { // make sure it is at the start
                                    winTitle = args[i].substring(titleIndex1 + titleIDStr.length());
                                    continue;
                                }
                                else
                                {
                                    int f1Index = args[i].indexOf(f1IDStr);
                                    if (f1Index == 0)
                                    { // make sure it is at the start
                                        // The text after "F1=" is kept as the folder; the same
                                        // argument also set property F1 in the first pass.
                                        vFolder = args[i].substring(f1Index + f1IDStr.length());
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Call after initialize(); a missing title becomes empty, so the frame title is " " followed
     * by the ip, passed through Format.getDecodedString.
     */
    public void runApp()
    {
        if(winTitle==null)
        {
            winTitle = "";
        }
        
        vmMainWindow.setTitle(Format.getDecodedString(winTitle+" "+ip));
        vmMainWindow.getContentPane().add(emptyPanel,BorderLayout.NORTH);
        vmMainWindow.getContentPane().add(statsController.getStatsPanel(),BorderLayout.CENTER);
        vmMainWindow.setVisible(true);  
    }
    
    public void createMainWindow()
    {
        vmMainWindow = new JFrame();
        vmMainWindow.setSize(650,300);
        // Closing the frame does nothing by itself; the listener routes it through shutdown(true),
        // so the window stays open if the user declines to disconnect mapped drives.
        vmMainWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        vmMainWindow.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
    			shutdown(true);
            }
        });
        
         		
		vmMainWindow.setIconImage(Icons.getImageIcon(2).getImage());
		createMenu();
        vmMainWindow.setJMenuBar(vmMenuBar);
	
    }
    
    /**
     * Does nothing while AVMP_STATUS reports the service starting or shutting down, so a second
     * launch is not started on top of one in progress; a missing property counts as not running.
     */
    private void activateVMedia()
    {
        int vmediaValue = PropertyManager.getIntProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);
        
        if(vmediaValue == Constants.AVMP_IS_SHUTTING_DOWN)
        {
            // service is shutting down
            return;
        }
        if(vmediaValue == Constants.AVMP_IS_STARTING)
        {
            // don't allow more launches while the service is trying to start
            return;
        }
        String ipAddress = PropertyManager.getStringProperty("HOST");
        int port = PropertyManager.getIntProperty("KMPORT", 2068);
        
        // Both objects receive the same credentials and the HOST/KMPORT values, with 2068 used
        // when KMPORT is absent.
        vmMenuHandler = new VMMenuHandler(userName, pw, ipAddress, port, this);
        VMClientThread vmThread = new VMClientThread(this, userName, pw, ipAddress, port);
        vmThread.start();
        
    	
    }
    
    public void createMenu()
    {
        // Heavyweight popups are used, so open menus are drawn above any heavyweight components in
        // the window.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        createFileMenu();
               
        createToolsMenu();
        
        createVMMenu();
   
        createHelpMenu();
    }
    
    
    /**
     * Requires initialize() to have created the overlay; shows it with the reconnect status text
     * and disables the VM and Tools menus, hiding any popup that is already open.
     */
    public void vmReconnectStarted()
    {
		overlay.setReconnectState(AppResourceManager.get("Status_Socket_Reconnect"));
		overlay.setVisible(true);
		if (m_vmediaMenu != null)
		{
			m_vmediaMenu.setEnabled(false);
			m_vmediaMenu.getPopupMenu().setVisible(false);
		}
		if(m_toolMenu != null)
		{
			m_toolMenu.setEnabled(false);
			m_toolMenu.getPopupMenu().setVisible(false);
		}
}

	/**
	 * Undoes vmReconnectStarted(); it does not check for null, so the overlay and both menus must
	 * already exist.
	 */
	public void vmReconnectEnd()
	{
		overlay.setVisible(false);
		m_vmediaMenu.setEnabled(true);
		m_toolMenu.setEnabled(true);
	}
    
    public void createFileMenu()
    {
        fileMenu = new JMenu(AppResourceManager.get("MainMenu_File"));
        vmMenuBar.add(fileMenu);
        
        FileExitAction exitAction = new FileExitAction(this);
        JMenuItem exitMenuItem = new JMenuItem(exitAction);
        fileMenu.add(exitMenuItem);
     }
    
    public void createHelpMenu()
    {
        // The Help label gets a trailing space appended to its resource text.
        helpMenu = new JMenu(AppResourceManager.get( "MainMenu_Help" )+" ");
    
        vmMenuBar.add(helpMenu);
        HelpContentsAction contents = new HelpContentsAction(this);
        JMenuItem contentsMenuItem = new JMenuItem(contents);
        helpMenu.add(contentsMenuItem);
        
        if(OS.isMacIntosh())
        {
        	MacOSAboutHandler.getInstance(this);
        }
        
        HelpAboutAction about = new HelpAboutAction(this);
        JMenuItem aboutMenuItem = new JMenuItem(about);
        helpMenu.add(aboutMenuItem);
    }
    
    /**
     * Returns true only when this call created and initialized the library; if a library object
     * already exists the method returns false without touching it. An exception from creation or
     * initLibrary() clears the field back to null.
     */
    private boolean loadVMNativeLibrary()
    {
        boolean bLoaded = false;
        try
        {
            if(vmNativeLibrary == null)
            {
                vmNativeLibrary = new RPVMNativeLibrary();
                vmNativeLibrary.initLibrary();
                bLoaded = true;
            }
        }
        catch(Exception e)
        {
            bLoaded = false;
            vmNativeLibrary = null;
        }
        return bLoaded;
    }
    
	public RPVMNativeLibrary getVMNativeLibrary()
	{
		return vmNativeLibrary;
	}

    
    public void createToolsMenu()
	{
		// The Tools menu label is a fixed English string, unlike the other menus, which read
		// theirs from resources.
		m_toolMenu = new JMenu("Tools");
		vmMenuBar.add(m_toolMenu);
		
		CertificateAction certificate = new CertificateAction(this);
	    JMenuItem certificateMenuItem = new JMenuItem(certificate);
	    m_toolMenu.add(certificateMenuItem);

	}

    /**
     * The create-image item is added only when CAPABILITY_MAP_FOLDER is "ENABLE" (initialize()
     * sets it) and property F1 equals 1. F1 falls back to 99, so without an "F1=1" argument the VM
     * menu starts empty.
     */
    public void createVMMenu()
    {
        m_vmediaMenu = new JMenu(AppResourceManager.get("Menu_VM"));
        vmMenuBar.add(m_vmediaMenu);
        
        VMMenuController vMMenuController = VMMenuController.getInstance(this);;
        
        String mapFolderStr = PropertyManager.getStringProperty("CAPABILITY_MAP_FOLDER");
        if (mapFolderStr != null && mapFolderStr.equalsIgnoreCase("ENABLE") && PropertyManager.getIntProperty("F1", 99)==1)
        {
            m_createImageMenuItem = new JMenuItem(vMMenuController.getCreateImageAction());
            m_createImageMenuItem.setText(AppResourceManager.get("Menu_CreateImage"));
            ImageIcon icon=  Icons.getImageIcon(0);
             m_createImageMenuItem.setIcon(icon);
        }
        
        if(m_createImageMenuItem != null)
        	m_vmediaMenu.add(m_createImageMenuItem);
    }
       
    @Override
    public JFrame getMainFrame()
    {
        return vmMainWindow;
    }

    /**
     * Messages, exit codes and title changes from the shared viewer code have no effect in this
     * window; the process ends only through shutdown().
     */
    @Override
    public void showMessage(String message)
    {
        
    }

    @Override
    public void showErrorMessage(String message)
    {
        
    }


    @Override
    public void exitApp(int exitCode)
    {
        
    }


    @Override
    public void appendFrameTitle(String s)
    {
        
    }


    @Override
    public void resetFrameTitle()
    {
        
    }


    /**
     * No client viewer or viewer menus exist in this window, so callers receive null from these
     * three getters.
     */
    @Override
    public RPAPIClientViewer getClientViewer()
    {
        return null;
    }

    @Override
    public DefaultMainMenu getMainWindowMenu()
    {
        return null;
    }

    @Override
    public DefaultMainMenu getFullScreenWindowMenu()
    {
        return null;
    }

    @Override
    public UISession getUISession()
    {
        return uiSession;
    }
    
    public void vmSessionAborted(boolean promptForClose)
    {
    	shutdown(promptForClose);
    }
    
	/**
	 * Cancels any image creation in progress, then decides whether to exit. If the VM is not
	 * running it exits at once. If it is running and promptForClose is true, a confirm dialog is
	 * shown only when drives are mapped. For example, with two mapped drives "2" is put into the
	 * message; "No" leaves the app running and connected. With no mapped drives, or promptForClose
	 * false, it disconnects and exits without asking.
	 */
	public void shutdown(boolean promptForClose)
	{
		int returnValue = JOptionPane.YES_OPTION;
		
        boolean bVMRunning = false;
		// Read here but not used in any branch below.
		int vmediaValue = PropertyManager.getIntProperty("AVMP_STATUS", -1);
		
		if (vmNativeLibrary != null)
		{
            if(vmNativeLibrary.isImageRunning())
            {
                vmNativeLibrary.createImageCancel();
            }
            
            bVMRunning = vmNativeLibrary.isVMRunning();
		}
		
		if (bVMRunning)
		{
			if (promptForClose == true)
			{
			    // The drive list is read from the VM_DRIVELIST property; if it is absent,
			    // returnValue stays YES and the code below exits without calling disconnect().
			    VMDriveList vmDriveList = (VMDriveList)PropertyManager.getProperty("VM_DRIVELIST");
			    if (vmDriveList != null)
			    {
    				int hostMapLen = vmDriveList.getNumberOfMappedDrives();
    				
    				if (hostMapLen > 0)
    				{
    					String returnValueStr = "" + hostMapLen;
    					
    					String msgStr = AppResourceManager.get("Viewer_Exit_VM_Msg");
    					msgStr = Format.QuotedMsgFormat(msgStr, returnValueStr);
    					
    					returnValue =
    						JOptionPane.showConfirmDialog(
    							getMainFrame(), msgStr,
    							AppResourceManager.get("Menu_VM_CLOSE"),
    							JOptionPane.YES_NO_OPTION,
    							JOptionPane.QUESTION_MESSAGE);
    					
    					if (returnValue == JOptionPane.YES_OPTION)
    					{
    						vmNativeLibrary.disconnect();
    					}
    				}
    				else
    				{
    				    returnValue = JOptionPane.YES_OPTION;
    					vmNativeLibrary.disconnect();
    				}
			    }
			}
			else
			{
			    returnValue = JOptionPane.YES_OPTION;
				vmNativeLibrary.disconnect();
			}
			
			// Reached with NO only when the user declined the prompt; then the method returns and
			// the window stays open.
			if(returnValue == JOptionPane.YES_OPTION)
			{
				System.out.println("shutting down vm");
				System.exit(0);
			}
		}
		else
		{
		    System.out.println("vm was not running, shutting down vm");
            System.exit(0);
		}
  	}

    public void setVMMEnuHandler(VMMenuHandler vmMenuHandler)
    {
        this.vmMenuHandler = vmMenuHandler;
    }
    
    public VMMenuHandler getVMMenuHandler()
    {
        return vmMenuHandler;
    }

	@Override
	public void setEnableRDOCFromMenu(boolean enable) {
		
	}

	@Override
	public void setRDOCUnmountAllFromMenu(boolean unmount) {
		
	}

    /**
     * Walks the remote drives by index, which becomes the menu item's ID. A drive is listed only
     * if its status is 0 or it is mapped locally, and only if its type is non-zero. Drives already
     * on the menu are re-synced through isDriveOnMenu() rather than added again. An empty list
     * clears all drive items instead.
     */
    public void poppulateVMediaMenu(VMDriveList vmDriveList)
    {
		int remoteDriveLen = vmDriveList.getNumRemoteDrives();
		if (remoteDriveLen > 0)
		{
			for (int i = 0; i < remoteDriveLen; i++)
			{
				VMRemoteDrive rd = vmDriveList.getRemoteDrive(i);
				if (rd.getStatus() == 0 || rd.isMappedLocally())
				{

					// check if the drive is already on the menu
					if (isDriveOnMenu(i, rd))
					{
						// Check if its already on the menu and if its connected
						// set the drive as connected
					} else
					{
						String rdPath = rd.getName();
						int type = rd.getRemoteDriveType();
						if (type != 0)
						{
                            String label = AppResourceManager.get("VirtualMedia_Map_Menu", new Object[]{rdPath});
							VDiskMenuItem copy_mi = new VDiskMenuItem(this, i, label, (byte) type, rd.getStatus());
							
							// The named separator is added only together with the item for index
							// 0, so removeDrivesFromMenu() can find and remove it later.
							if (i == 0)
							{
								JSeparator jsVMedia = new JSeparator();
								jsVMedia.setName("VMediaSeparator");
								m_vmediaMenu.add(jsVMedia);
							}
							m_vmediaMenu.add(copy_mi);
							m_currentVDiskCount++;
						}
					}
				}
			}
		} else
		{
			removeDrivesFromMenu();
		}
	}

    public void removeDrivesFromMenu( )
    {
        if(m_vmediaMenu != null)
        {
            removeDrivesFromMenu(m_vmediaMenu);
        }
    }

    /**
     * After each removal cnt is reset to -1, so the following cnt++ restarts the scan at 0,
     * because removal shifts later indices. For example [Create, separator, Drive0, Drive1] loses
     * the separator, then Drive0, then Drive1, leaving [Create]. Unnamed separators and other
     * items are kept.
     */
    private void removeDrivesFromMenu(JMenu toolMenu)
    {
        int cnt = 0;
        JPopupMenu popup = toolMenu.getPopupMenu();
        try
        {
            // runs until getComponent() goes past the last component
            while (cnt >= 0)
            {
                if (popup.getComponent(cnt) instanceof JMenuItem)
                {
                    JMenuItem jmi = (JMenuItem)popup.getComponent(cnt);
                    if (jmi instanceof VDiskMenuItem)
                    {
                    	// Each drive item is unmapped through the menu handler before it leaves
                    	// the menu, so activateVMedia() must have created the handler first.
                    	vmMenuHandler.unmapDrive(((VDiskMenuItem)jmi));
                        toolMenu.remove(jmi);
                        cnt = -1;
                    }
                }
                else if (popup.getComponent(cnt) instanceof JSeparator)
                {
                    if (popup.getComponent(cnt).getName() != null)
                    {
                        if (popup.getComponent(cnt).getName().equalsIgnoreCase(VMEDIA_SEPERATOR))
                        {
                            toolMenu.remove(popup.getComponent(cnt));
                            cnt = -1;
                        }
                    }
                }
                cnt++;
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }
        toolMenu.invalidate();
    }
    
    /**
     * Returns true for the first drive item whose ID equals id, first syncing that item to the
     * drive: a selected item whose drive is no longer mapped locally is marked disconnected, and
     * an unselected item whose drive is mapped locally is marked connected and given the local
     * drive id.
     */
    public boolean isDriveOnMenu(int id, VMRemoteDrive remoteDrive)
    {
        boolean bFound = false;

        try
        {
            Component[] components = m_vmediaMenu.getMenuComponents();
            for (int menuItemIdx = 0; menuItemIdx < components.length; menuItemIdx++)
            {
                if (components[menuItemIdx] instanceof JMenuItem)
                {
                    JMenuItem jmi = (JMenuItem)components[menuItemIdx];
                    if (jmi instanceof VDiskMenuItem)
                    {
                        VDiskMenuItem vdiskMenuItem = (VDiskMenuItem)jmi;
                        int mapId = vdiskMenuItem.getID();
                        if (mapId == id)
                        {
                            if (vdiskMenuItem.isSelected() && !remoteDrive.isMappedLocally())
                            {
                                vdiskMenuItem.setConnected(false);
                            }
                            else if (remoteDrive.isMappedLocally() && !vdiskMenuItem.isSelected())
                            {
                                // the drive is mapped using a different
                                // vManager!
                                vdiskMenuItem.setConnected(true);
                                vdiskMenuItem.setMappedTo(remoteDrive.getLocalDriveId());

                            }
                            bFound = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }

        return bFound;
    }

	public void userAbortedAppLaunch() {
		shutdown(true);
	}

	public void setActiveMenuEnabled(boolean enabled) {
	}

	public void setActiveMenuState(boolean activeMenuEnabled) {
		
	}
    
    /**
     * Linear search of the VM menu for a drive item with the given ID; returns null if none
     * matches.
     */
    public VDiskMenuItem getVDiskCopyMenuItem(int id)
    {
        VDiskMenuItem vdisk_copy_mi = null;

        Component[] components = m_vmediaMenu.getMenuComponents();
        for (int menuItemIdx = 0; menuItemIdx < components.length; menuItemIdx++)
        {
            if (components[menuItemIdx] instanceof JMenuItem)
            {
                JMenuItem jmi = (JMenuItem)components[menuItemIdx];
                if (jmi instanceof VDiskMenuItem)
                {
                    VDiskMenuItem vdiskMenuItem = (VDiskMenuItem)jmi;
                    int mapId = vdiskMenuItem.getID();
                    if (mapId == id)
                    {
                        vdisk_copy_mi = vdiskMenuItem;
                        break;
                    }
                }
            }
        }
        return vdisk_copy_mi;
    }

    /**
     * The dialog is shown on its own thread named "NonBlockingMessage", so the caller returns
     * without waiting for the user to dismiss it.
     */
    public void runNonBlockingMessage(final JFrame frame, final String title, final String message, final int messageType)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                JOptionPane.showMessageDialog(frame, message, title, messageType);
            }
        }, "NonBlockingMessage").start();
    }

	/**
	 * Reports that this controller runs a virtual-media session only.
	 */
	@Override
	public boolean isVMSessionOnly() {
		return true;
	}

	@Override
	public void setExitInvokeByUser(boolean exitInvokeByUser) { }

	/**
	 * Returns -12 for every cmd without sending anything.
	 */
	@Override
	public int sendMSDCmd(int cmd)
	{
		return -12;
	}
}
