/*
 * Runs a remote console viewer as a live session, a recorded-file player or a DVR player.
 * initialize applies default capabilities, lets the command-line parser override them, picks the
 * mode and opens the matching client on an RPAPIClientViewer tied to the UISession singleton.
 * startApp then builds the windows on the Swing event thread and the dialog controllers. In live
 * mode it also logs in and binds the video panels, mouse and keyboard to that viewer. Shared state
 * lives mostly in PropertyManager properties such as FULLSCREEN, which listeners react to.
 * shutdown, guarded by a one-permit semaphore, confirms pending work, disconnects virtual media,
 * saves and exits.
 */
package com.valtarex.app.kvm;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPAPISessionInfo;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ActionHandler;
import com.valtarex.app.ControllerHandler;
import com.valtarex.app.DefaultVideoPanel;
import com.valtarex.app.MainController;
import com.valtarex.app.VideoPanel;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.chat.ChatDialogController;
import com.valtarex.app.components.FullScreenWindow;
import com.valtarex.app.components.MainWindow;
import com.valtarex.app.components.MiniModeWindow;
import com.valtarex.app.components.StatusPanel;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.kvm.dvr.DVRToolbarDialogController;
import com.valtarex.app.kvm.dvr.player.DVRPlayerController;
import com.valtarex.app.kvm.export.ExportDialogController;
import com.valtarex.app.kvm.keyboard.AvctVirtualKeyboard;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;
import com.valtarex.app.kvm.keyboard.NativeKeyboard;
import com.valtarex.app.kvm.keyboard.ReplaceKeyboardListener;
import com.valtarex.app.kvm.keyboard.onscreenkeyboard.OnScreenKeyboardController;
import com.valtarex.app.kvm.macros.HotkeyConfigDlg;
import com.valtarex.app.kvm.macros.KeyboardMacroManager;
import com.valtarex.app.kvm.macros.MacroHotkeyManager;
import com.valtarex.app.kvm.macros.SpecialKeyListener;
import com.valtarex.app.kvm.macros.softkey.SoftkeyManager;
import com.valtarex.app.kvm.menubar.CheckedMenuItem;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.kvm.mouse.AvctVirtualMouse;
import com.valtarex.app.kvm.mouse.SingleCursorMouseSupport;
import com.valtarex.app.kvm.mouse.SwingMouseSupport;
import com.valtarex.app.kvm.optionsdialog.TabbedOptionsDialogController;
import com.valtarex.app.progress.ProgressDialogController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.security.OpenSSLTrustManager;
import com.valtarex.app.security.SecurityDialogController;
import com.valtarex.app.sharing.ConnectionModeDialog;
import com.valtarex.app.sharing.JoinSessionDialog;
import com.valtarex.app.sharing.SessionRequestController;
import com.valtarex.app.stats.StatsDialogController;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.ui.UIUtil;
import com.valtarex.app.users.UserListDialogController;
import com.valtarex.app.util.ShowDuplicateApp;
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
import com.valtarex.util.log.Trace;
import com.valtarex.vm.VMMenuController;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMConstants;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMRemoteDrive;
import com.valtarex.vm.jni.VMSessionStatus;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The main controller class for the Viewer application. 
 */
public abstract class DefaultViewerMainController extends MainController implements ViewerMainController, Capability {
	private static final String TRACE_CONTEXT = "DefaultViewerMainController";
	protected static final String PROP_AUTO_EOF = "autoEof";
	protected static final String PROP_BLOCKING_PAINTING = "blockingPaint";
	int colMode = Constants.COLOR_MODE_COLOR;
	int colorDepth = 4;
	/**
	 * Name set on the separators that poppulateVMediaMenu puts before the drive items, so those
	 * separators can be told apart from other separators in the same popup.
	 */
	private static final String VMEDIA_SEPERATOR = "VMediaSeparator";
	/**
	 * Number of drive item pairs added by poppulateVMediaMenu since the last rebuild. When the
	 * server reports fewer remote drives than this, the drive items are removed and the list is
	 * built again from scratch.
	 */
	private int m_currentVDiskCount = 0;

	protected MainWindow m_mainWindow;
	protected MiniModeWindow miniWindow;
	protected FullScreenWindow m_fullScreenWindow;
	/**
	 * The three panels are distinct factory instances, one per window (main, full screen and mini
	 * mode). startApp binds all three to the same RPAPIClientViewer.
	 */
	protected VideoPanel m_videoPanel;
	protected VideoPanel miniVideoPanel;
	protected VideoPanel m_fullScreenVideoPanel;
	/**
	 * Mouse handlers for the main and the full-screen video components; stopSingleCursorMode casts
	 * both to SingleCursorMouseSupport.
	 */
	protected SwingMouseSupport m_mouseListener;
	protected SwingMouseSupport m_fullScreenMouseListener;
	protected KeyboardMacroManager m_keyboardManager;
	protected MacroHotkeyManager m_macroManager;
	protected ViewerKvmSessionListener m_kvmSessionListener;

	protected TabbedOptionsDialogController m_optionsDialogController;
	protected UserListDialogController m_userListDialogController;
	protected SecurityDialogController m_securityDialogController;
	protected HotkeyConfigDlg  m_hottkeyConfigDlg;
	protected OnScreenKeyboardController m_onScreenKeyboardController;
	protected ChatDialogController chatDialogController;
	protected StatsDialogController m_statsDialogController;
	protected CreateImageDialog m_createImageDialog;
	
	protected DVRToolbarDialogController dvrToolbarDialogController;		
	protected ExportDialogController exportDialogController;

	protected AppProperties m_appProperties;
	protected AppActions m_appActions;
	/**
	 * One listener instance is added to both the main and the full-screen window, so closing
	 * either of them goes through exitApp.
	 */
	protected WindowListener m_mainWindowListener = new MainWindowListener();
	protected ViewerObjectFactory m_factory;

	private boolean m_isChatAvailable = false;
	protected boolean m_closeOnEndOfFile = false;
	protected long m_startTime;
	protected String m_appName;
	/**
	 * Main window title captured right after the window is first packed; appendFrameTitle and
	 * resetFrameTitle build their titles from it.
	 */
	private String m_originalFrameTitle = "";	
	protected boolean m_inShutdown = false ;
	private SoftkeyManager m_softkeyManager;
	/**
	 * initialize decides the mode. DVR player mode forces m_playbackMode to false, and every later
	 * assignment in initialize is guarded by the DVR flag, so at most one of the two flags ends up
	 * set.
	 */
	private boolean m_playbackMode = false;
	private boolean m_dvrPlayerMode = false;
	private String m_playbackUrl = "";
	/**
	 * Set by userDisconnectMessageReceived; volatile so the write is visible to other threads
	 * without locking.
	 */
	protected volatile boolean userDisconnectMessageReceived = false;
	protected DVRPlayerController m_dvrPlayerController = null;
	/**
	 * Held as Object and cast to PropertyChangeListener when initialize registers it. The object
	 * returned by ControllerHandler must implement that interface or the cast throws.
	 */
	protected Object m_playbackControllerObj = null;
	
	/**
	 * initialize resolves these from resources only in live mode; in the two player modes they
	 * stay empty strings.
	 */
	protected String menuTextSessionOptions = "";
	protected String menuTextMacros = "";
	protected String menuTextChat = "";	
	/**
	 * Menus passed to the three-argument constructor are kept; InitializeRunnable creates a plain
	 * DefaultMainMenu for whichever one is still null.
	 */
	protected DefaultMainMenu mMainWindowMenu = null;
	protected DefaultMainMenu mFullScreenMenu = null;
	protected RPAPIClientViewer avctViewer = null;
	protected UISession uiSession = null;
	protected AvctVirtualKeyboard avctVirtualKeyboard = null;
	protected OpenSSLTrustManager openSSLMgr = null;
	private boolean bVideoSizeSet = false;
	private boolean videoStart = false;
	/**
	 * True until the first VIDEO_PANEL_SIZE_CHANGED handled while scaling is on or the main window
	 * is visible, or until setScaling runs in full screen. While true, the size change packs and
	 * places the window for the video instead of just rescaling it.
	 */
	private boolean startup = true;
	private MainPropertyListener myPropertyListener = null;
	protected KeyboardSupport m_keyboardSupport = null;
	/**
	 * Last value passed to setScaling; CMDUtil is given the same flag for code that reads it
	 * globally.
	 */
	private boolean scalingOn = false;
	protected boolean m_hasPreemption = false;
	private String[] capability = {};
	private String[] menu = {};

	ArrayList<DefaultMutableTreeNode> menulist;
	protected RPVMNativeLibrary vmNativeLibrary = null;
	/**
	 * True while the session is view-only. setViewerReadOnly sets and clears it. It is checked
	 * before enabling the exclusive-mode and single-cursor items and before adding the
	 * pass-through status item.
	 */
	protected boolean bViewerReadOnly = false;
	public VMMenuHandler vmMenuHandler;
		
	/**
	 * Components this controller added to the main-window and full-screen popups, that is
	 * separators and VDiskMenuItem pairs. removeDrivesFromMenu uses these lists to remove exactly
	 * those and leave the fixed items alone.
	 */
	ArrayList winDiskList = new ArrayList(20);
	ArrayList fsDiskList  = new ArrayList(20);
	/**
	 * When CAPABILITY_DIFF_NAMES_FOR_ACTIVE is ENABLE, the activate item switches its text between
	 * activate and deactivate instead of showing a check icon.
	 */
	boolean sepDeactiveName = false;
	/**
	 * Set by startApp from CAPABILITY_RDOC; the RDOC menu updates inside the virtual media methods
	 * run only when it is true.
	 */
	boolean isRDOCEnabled = false;
	/**
	 * Title saved just before the view-only suffix is appended, and restored when view-only mode
	 * ends.
	 */
	protected String strMainWindowTitle ;
	/**
	 * True while setRecordedMode has the viewer showing recorded video. It is separate from
	 * m_playbackMode, which marks a process started as a player.
	 */
	boolean bPlaybackMode = false ;
	private boolean bExitInvokeByUser = false;
	/*Viewer base title without any extra corresponding to player or recorder*/	
	private String mViewerBaseTitle;
	/**
	 * setRecordedMode only checks that this is non-null before firing FRAMERATE again.
	 */
	protected FrameRateTitle frameRateListener;
	
		
	/**
	 * Single permit, created in initialize. shutdown takes it with tryAcquire, so a second call
	 * made while the first holds it returns at once. The confirmation paths that return without
	 * exiting give the permit back.
	 */
	protected Semaphore ExitSem;
	
	/** The pool of preferred ciphers; empty, the connection enables the runtime's default suites */
	protected String[] prefCiphers = {};
	
	/**
	 * Protocol list passed to openViewerClient only when the TLSHigher property is true;
	 * prefCiphers is passed in both cases.
	 */
	protected String[] prefProtocols = {};
	
	/**
	 * Sharing flags that this class only stores and returns through the setters and getters below.
	 */
	private boolean m_bIsShared = false;
	private boolean m_bIsPassive = false;
	private boolean m_bIsStealth = false;
	
	/**
	 * Constructor.
	 */
	public DefaultViewerMainController()
	{
		super( "ViewerMainController" );
		// The application name is the first part of the key that checkForDuplicateApp uses to
		// detect a second running instance.
		m_appName = "kvmclient";
	}

	/**
	 * Constructor.
	 * 
	 * @param appName
	 *            The name of the application
	 */
	public DefaultViewerMainController( final String appName )
	{
		super( "ViewerMainController" );
		m_appName = appName;
	}

	/**
	 * Constructor.
	 * 
	 * @param appName
	 *            The name of the application
	 */
	public DefaultViewerMainController(final String appName, 
									   DefaultMainMenu mainMenu, 
									   DefaultMainMenu fullscreenMenu )
	{
		super( "ViewerMainController" );
		m_appName = appName;
		// Either menu may be null here; InitializeRunnable creates the missing ones.
		mMainWindowMenu = mainMenu;
		mFullScreenMenu = fullscreenMenu;
	}

	/**
	 * Default Capability from KVM Are defined here
	 */
	
	public void setDefaultCapability() {
		
		// Defaults written before the command line is parsed in initialize, so any value the
		// parser sets replaces them. Every CAPABILITY_ key set here is DISABLE except
		// CAPABILITY_VIDEO_SCLALING_TAB and CAPABILITY_DETAIL_CERTIFICATE. Code elsewhere compares
		// these strings with ENABLE, mostly ignoring case.
		PropertyManager.setSilentProperty("CAPABILITY_CAP_TOFILE", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_CAP_TOCLIP", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_COLOR_ADJUST", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_COLOR_SLIDER", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_REFRESH", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_FIT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_FULLSCREEN", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_VIDEO_SLALING", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_SLALING_VIA_MENU", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_VIDEO_SCLALING_TAB", "ENABLE");
		PropertyManager.setSilentProperty("CAPABILITY_MINIMODE", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_STATUS_BAR", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_USER_LIST", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_USER_CREATED_MACROS", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_HOTKEYS", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_SERVER_MACROS", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_WARN_CLEAR_TEXT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_SECURITY_TAB", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_COLORQUALITY_TAB", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_CHAT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_USE_SESSIONID_FORCLIENTID", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_STATS", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_LAUNCH_RDP", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_CREATE_SMALLER_IMAGE", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_VM", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_VMTEMP", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_MAP_FOLDER", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_FLOPPY_EMULATION", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_VM_PREEMPT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_SESSION_SHARING", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_SESSION_OPTIONS", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_KVM_PREEMPT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_BROWSER_OPTIONS", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_POWER", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_RECONNECT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_CHAT_HAS_USERINFO", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_RDOC", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_USB_RESET", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_CLEAR_TEXT_CHECK", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_NEXT_BOOT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_SAVE_CERTIFICATE", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_DIFF_NAMES_FOR_ACTIVE", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_TERM_KEY_ESC", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_DETAIL_CERTIFICATE", "ENABLE");
		PropertyManager.setSilentProperty("CAPABILITY_CERTIFICATE_SECURITY_TAB", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_EXPIRED_CERTIFICATE_CONTINUE", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_DVR_PLAYER", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_DVR_RECORDER", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_MULIPLE_CLIENTS_INSTANCES", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_VM_RANDOMNUM_LOGIN", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_VIDEO_EXPORT", "DISABLE");
		// Stored as a Boolean rather than a string, matching the getBooleanProperty read of this
		// key in startApp.
		PropertyManager.setSilentProperty("KEYBOARD_PASSTHROUGH", Boolean.TRUE);
		
		PropertyManager.setSilentProperty("PROPERTY_LITIMEOUT_INTERVAL", "5");
		
		PropertyManager.setSilentProperty("CAPABILITY_PASTETEXT", "DISABLE");
		PropertyManager.setSilentProperty("CAPABILITY_GET_USERNAME_FROM_WEB", "DISABLE");
		PropertyManager.setSilentProperty("DEFAULT_APPWEB_SESSION_CONSTANT", "_appwebSessionId_");
		PropertyManager.setSilentProperty("CAPABILITY_MANUAL_SCALING" , "DISABLE");	
		PropertyManager.setSilentProperty("CAPABILITY_HIDE_CERT_ERROR_DETAIL", "DISABLE");
			
	}
	
	/**
	 * Must be called once before startApp. It decides the mode, registers the property listeners,
	 * and creates the viewer, the UISession link and the exit semaphore. Mode trace: no arguments
	 * gives playback mode, and DVR_PLAYER_MODE true switches to DVR mode instead. Outside DVR
	 * mode, a PLAYBACK_URL property then sets playback mode according to whether it is non-blank.
	 */
	public void initialize( ViewerObjectFactory objectFactory, String[] args )
	{	
		setDefaultCapability();
		m_factory = objectFactory;

		// An empty argument list starts out in playback mode; the DVR flag and the PLAYBACK_URL
		// checks below can still change it.
		if (args.length == 0) {
			m_playbackMode = true;	
		}

		// Makes a dialog's default button follow the keyboard focus.
		UIManager.put( "Button.defaultButtonFollowsFocus", Boolean.TRUE );
		// The parser receives this controller and fills PropertyManager, so every property read
		// below reflects the command line.
		m_factory.newCommandLineParser().parse( args, this );

		if(Trace.isTraceEnabled()){
			Trace.logInfo(TRACE_CONTEXT, "KVM/VM Client Version: " + AppResourceManager.get("IDFF_VERSION"));
		}
		else{
			System.out.println("KVM/VM Client Version: " + AppResourceManager.get("IDFF_VERSION"));
		}

		m_dvrPlayerMode = PropertyManager.getBooleanProperty("DVR_PLAYER_MODE", false);
		
		// DVR player mode wins over playback mode.
		if (m_dvrPlayerMode)
			m_playbackMode = false;
		
		m_playbackUrl = PropertyManager.getStringProperty("PLAYBACK_URL");
		
		// Outside DVR mode, the trimmed PLAYBACK_URL decides playback mode. For example, no
		// arguments plus a PLAYBACK_URL of two spaces trims to an empty string and turns playback
		// mode off again.
		if (m_playbackUrl != null)
		{
			m_playbackUrl = m_playbackUrl.trim();
			if (!m_dvrPlayerMode)
				m_playbackMode = m_playbackUrl.length() > 0;
		}
		
		boolean certLoginFlag = PropertyManager.getBooleanProperty("LEGACY_CERT_LOGIN", false);
		// With exactly one argument and no legacy certificate login, an argument ending in .dvc is
		// taken as the recording to play when no PLAYBACK_URL is set. It is written back to
		// PLAYBACK_URL so later readers of the property see it. An argument with any other ending
		// leaves the mode as set above.
		if ((args.length == 1) && (!certLoginFlag))
		{
			// If a playback property was set, use that
			m_playbackUrl = PropertyManager.getStringProperty("PLAYBACK_URL");
			
			if (m_playbackUrl != null)
			{
				m_playbackUrl = m_playbackUrl.trim();
				if (!m_dvrPlayerMode)
					m_playbackMode = m_playbackUrl.length() > 0;
			}
			else
			{
				String s = args[0];
				if(s.endsWith(".dvc"))
				{
					if (!m_dvrPlayerMode)
						m_playbackMode = true;
					m_playbackUrl = s;
					PropertyManager.setProperty("PLAYBACK_URL", s);
				}
			}
		}

		// Written before the listeners below are registered, so those listeners do not see this
		// default.
		PropertyManager.setSilentProperty("DEFAULT_SINGLE_CURSOR_TERMINATION_KEY", 69);
		
		// FullScreenPropertyListener is handed this controller. The MainPropertyListener handles
		// video size and aspect changes and is kept in a field.
		PropertyManager.addListener( new FullScreenPropertyListener(this) );
		myPropertyListener =  new MainPropertyListener();
		PropertyManager.addListener(myPropertyListener);		

		// One viewer per controller. UISession is a singleton that receives this controller and a
		// virtual keyboard wrapping the viewer; the viewer's callbacks are later routed to it.
		avctViewer=new RPAPIClientViewer();
		uiSession=UISession.getInstance();
		uiSession.setMainController(this);
		avctVirtualKeyboard=new AvctVirtualKeyboard(avctViewer);
		uiSession.setVirtualKeyboard(avctVirtualKeyboard);
		// shutdown depends on this semaphore, so initialize has to run before any call to
		// shutdown.
		ExitSem = new Semaphore(1);
			
		// DVR player mode opens the DVR player client, turns full screen and mini mode off, and
		// routes video and DVR player callbacks to UISession. No virtual mouse is created in this
		// branch.
		if (isDVRPlayerMode()) {
			avctViewer.openDVRPlayerClient();
			PropertyManager.setSilentProperty("FULLSCREEN", Boolean.FALSE);
			PropertyManager.setProperty("PROP_MINIMODE", Boolean.FALSE);
			m_dvrPlayerController = new DVRPlayerController( this );			
			avctViewer.setVideoListener(uiSession);
			avctViewer.setDVRPlayerListener(uiSession);			
		} else if (isPlaybackMode()) {
			// Playback mode opens the plain player client and registers the controller object from
			// ControllerHandler as a property listener.
			avctViewer.openPlayerClient();
			PropertyManager.setProperty("FULLSCREEN", Boolean.FALSE);
			PropertyManager.setSilentProperty("PROP_MINIMODE", Boolean.FALSE);			
			m_playbackControllerObj = ControllerHandler.getPlaybackControllerObj(this);
			PropertyManager.addListener((PropertyChangeListener) m_playbackControllerObj);
			avctViewer.setPlayerListener(uiSession);
			avctViewer.setVideoListener(uiSession);					
		} else {
			// Only the live branch creates the virtual mouse and sets the DVR recorder listener.
			// The SessionRequestController is constructed with this controller and is not kept in
			// a field.
			AvctVirtualMouse avctVirtualMouse=new AvctVirtualMouse();
			uiSession.setVirtualMouse(avctVirtualMouse);
			avctViewer.setDVRPlayerListener(uiSession);
			avctViewer.setDVRRecorderListener(uiSession);					
			new SessionRequestController(this);
	
			menuTextSessionOptions = AppResourceManager.get("IDFF_SESSION_OPTIONS");
			menuTextMacros = AppResourceManager.get("MainMenu_Macros");
			menuTextChat = AppResourceManager.get("MainMenu_Tools_ShowChatDialog");
		}
				
	}
	
	public RPAPIClientViewer getClientViewer(){
		return avctViewer;
	}
	
	public UISession getUISession(){
		return uiSession;
	}
	/**
	 * The session listener is created in startApp, so a call made before that only updates the
	 * local flag.
	 */
	public void setExitInvokeByUser(boolean bExitInvoke)
	{
		bExitInvokeByUser = bExitInvoke;
		if(m_kvmSessionListener != null){
			m_kvmSessionListener.setExitInvokeByUser(bExitInvoke);
		}
	}

	/**
	 * The order matters. The capability check may exit the process, and initRunnable creates the
	 * windows before anything shows a dialog on m_mainWindow or touches the status bar. The
	 * duplicate check runs before any connection, and the mode-specific startup comes last. Any
	 * exception shows a connection-dropped message and calls shutdown(false).
	 */
	public void startApp() throws Exception
	{
		try
		{
			Trace.logInfo(TRACE_CONTEXT, "Start App");
			// In a player mode whose capability is missing, this shows a message and calls
			// System.exit(0).
			checkPlayerCapability();
			PropertyManager.getIntProperty( PROP_AUTO_EOF, 0 );

			m_appProperties = new AppProperties( this );
			m_softkeyManager = new SoftkeyManager(this);
			/*
			 * (re)implements keyboard macros.
			 * Check capability if its server side or client side.
			 */
			m_keyboardManager = new KeyboardMacroManager( this );
			
			/* If Hot Key or Server side macros enabled */
			String userDefMacroValue = PropertyManager.getStringProperty("CAPABILITY_HOTKEYS");
			String serverSideMacroValue = PropertyManager.getStringProperty("CAPABILITY_SERVER_MACROS");
			
			/* Enabling Hot Key only if its capability */
			if(!isDVRPlayerMode() && (
			  (userDefMacroValue != null && userDefMacroValue.equalsIgnoreCase("ENABLE")) 
			 || (serverSideMacroValue != null && serverSideMacroValue.equalsIgnoreCase("ENABLE"))))  
			{		
				// Created only outside DVR player mode, and only when CAPABILITY_HOTKEYS or
				// CAPABILITY_SERVER_MACROS is ENABLE (ignoring case); otherwise m_macroManager is
				// left unset here. It starts from the static macros of the keyboard macro manager.
				m_macroManager = new MacroHotkeyManager( this );
				m_macroManager.addStaticMacro( m_keyboardManager.getMacroMap() );
			}
			
			String diffNamesForActive = PropertyManager.getStringProperty("CAPABILITY_DIFF_NAMES_FOR_ACTIVE");
			if ( diffNamesForActive!=null && diffNamesForActive.equalsIgnoreCase("ENABLE") ) {
				sepDeactiveName = true;
			}
			
			//Check RDOC Status
			String rdocSupport = PropertyManager.getStringProperty("CAPABILITY_RDOC");
			// Compared case-sensitively, unlike the ignore-case checks above, so only the exact
			// string ENABLE turns RDOC handling on.
			if (rdocSupport != null && rdocSupport.equals("ENABLE")) {
			    isRDOCEnabled = true;
			}

			// Three separate panel instances give each window its own component; the mini panel
			// comes from the two-flag factory overload.
			m_videoPanel = m_factory.getDefaultVideoPanel();
			m_fullScreenVideoPanel = m_factory.getDefaultVideoPanel();
			miniVideoPanel = m_factory.getDefaultVideoPanel(false, false);

			// blocking paint option for all video panels
			boolean block = PropertyManager.getBooleanProperty(PROP_BLOCKING_PAINTING, false);
			
			// The same blockingPaint setting is applied to all three panels.
			m_videoPanel.setSyncPaiting(block);
			m_fullScreenVideoPanel.setSyncPaiting(block);
			miniVideoPanel.setSyncPaiting(block);

			Trace.logInfo(TRACE_CONTEXT, "Invoke initRunnable:");

			// Runs InitializeRunnable on the event thread and waits for it, so the menus and
			// windows exist when the following steps use them.
			initRunnable();

			m_optionsDialogController = m_factory.createOptionsDialog( this );
			m_userListDialogController = m_factory.createUserListDialog( this );
			m_securityDialogController = m_factory.createSecurityDialog( this );
			// Created here if missing; getStatsDialogController also creates it on demand.
			if ( m_statsDialogController == null )
				m_statsDialogController = new StatsDialogController ( this );
			
			// The DVR toolbar controller is built when either DVR playback or DVR recording is
			// supported.
			if( (CMDUtil.isDVRPlayerSupported() || CMDUtil.isDVRRecorderSupported()) && dvrToolbarDialogController == null )
				dvrToolbarDialogController = new DVRToolbarDialogController(this);

			if( CMDUtil.isExportVideoSupported() && exportDialogController != null)
				exportDialogController = new ExportDialogController(this);

			// When a duplicate is found, the warning is shown and exitApp(0) runs shutdown(true).
			if( checkForDuplicateApp() )
			{
				Trace.logInfo(TRACE_CONTEXT, " Exiting, an existing app was found.");

				String dialogMessage =  AppResourceManager.get( "DuplicateApp_Message" );
				String dialogCaption =  AppResourceManager.get( "DuplicateApp_Title" );
				JOptionPane.showMessageDialog( m_mainWindow, dialogMessage, dialogCaption, JOptionPane.WARNING_MESSAGE );

				exitApp( 0 );
			}
			
			ProgressDialogController progressController = new ProgressDialogController(this);
			// The session listener owns the progress dialog, which is shown only for a live
			// session.
			m_kvmSessionListener = new ViewerKvmSessionListener(this);
			m_kvmSessionListener.setProgressDialog(progressController);
			if ( !m_playbackMode && !m_dvrPlayerMode )
				progressController.showDialog();

			m_startTime = System.currentTimeMillis();
			
			if ( !m_playbackMode && !m_dvrPlayerMode )
			{
				// Status bar items are added before the connection opens.
				addStatusbarComponents();
				// initialize and start the session
				boolean vmLibLoaded = loadVMNativeLibrary();
				
				// If the open or the login fails, startSession shows an error and calls
				// shutdown(false).
				startSession();		
														 			
				PropertyManager.addListener(new ReplaceKeyboardListener(this));
				// Panels receive the viewer and the controller only after the session has been
				// started.
				m_videoPanel.set(avctViewer);
				m_fullScreenVideoPanel.set(avctViewer);
				miniVideoPanel.set(avctViewer);				
				m_videoPanel.registerMainController(this);
				m_fullScreenVideoPanel.registerMainController(this);
				miniVideoPanel.registerMainController(this);
				
				// m_keyboardSupport was created by startSession through the factory.
				uiSession.setKeyboardSupport(m_keyboardSupport);
				// Each mouse handler is created for, and registered on, its own panel component.
				m_mouseListener = m_factory.createMouseSupport( this, getNormalVideoPanel()
						.getComponent() );
				m_fullScreenMouseListener = m_factory.createMouseSupport( this, getFullScreenVideoPanel()
						.getComponent() );					
				m_mouseListener.register( m_videoPanel.getComponent(), true );
				m_fullScreenMouseListener.register( m_fullScreenVideoPanel.getComponent(), true );			
				
				// One SpecialKeyListener watches both the virtual keyboard and the virtual mouse.
				SpecialKeyListener specialKeyListener = new SpecialKeyListener(this);
				uiSession.getVirtualKeyboard().addListener(specialKeyListener);
				uiSession.getVirtualMouse().addListener(specialKeyListener);
				
				boolean nativeKeyboardAvailable = PropertyManager.getBooleanProperty("NATIVE_KEYBOARD_SUPPORT" ,Boolean.FALSE);
				boolean bVMMenuStyle = CMDUtil.isVMMenuStyle();
				
				// A live session starts windowed and outside mini mode.
				PropertyManager.setSilentProperty("FULLSCREEN", Boolean.FALSE);
				PropertyManager.setSilentProperty("PROP_MINIMODE", Boolean.FALSE);
				boolean passThruAvailable = PropertyManager.getBooleanProperty("KEYBOARD_PASSTHROUGH", true);			
				
				// With native keyboard support, pass-through is marked available. When the status
				// bar shows the pass-through indicator and KEYBOARD_PASSTHROUGH is true, it is
				// also set and fired so listeners react. Without native support, both properties
				// and the local flag become false, so the main panel below gets pass-through off.
				if( nativeKeyboardAvailable ) {
					PropertyManager.setProperty("PASSTHROUGH_AVAILABLE", Boolean.TRUE);
					if( passThruAvailable && CMDUtil.isKPTInStatusbar())
						PropertyManager.setPropertyAndFire("KEYBOARD_PASSTHROUGH", true);
				} else {
					PropertyManager.setProperty("KEYBOARD_PASSTHROUGH", Boolean.FALSE);
					PropertyManager.setProperty("PASSTHROUGH_AVAILABLE", Boolean.FALSE);	
					passThruAvailable = false;
				}
				
				// The full-screen panel gets pass-through on regardless; the main panel follows
				// availability.
				m_keyboardSupport.setPassthroughEnabled((Component)m_fullScreenVideoPanel,  true);
				m_keyboardSupport.setPassthroughEnabled((Component)m_videoPanel,  passThruAvailable);	
				
				// Example: no native keyboard on a Mac, with the VM menu style and a failed VM
				// library load, gives the Mac message and the combined native-library title. The
				// VM library error is appended after a blank line. The Mac path also sets
				// MAC_MESSAGE_DISPLAYED.
				if(!nativeKeyboardAvailable) {
					
					String strMessage = AppResourceManager.get("Popup_NativeLibrary_Message") ;
					if( OS.isMacIntosh() ) {
						strMessage = AppResourceManager.get("Popup_NativeLibrary_MAC_Message") ;
						PropertyManager.setSilentProperty("MAC_MESSAGE_DISPLAYED",true);
					}
					
					final String msg = strMessage;
					String dialogCaption= AppResourceManager.get("Popup_KVM_NativeLibrary_Title") ;
					String vmLibErrorMsg = "";
					if(bVMMenuStyle && !vmLibLoaded) {
						dialogCaption= AppResourceManager.get("Popup_NativeLibrary_Title") ;
						vmLibErrorMsg = AppResourceManager.get("LocalDrives_CANNOT_LOAD_NATIVE_LIBRARY");
					}
					final String kvmVMLibMsg = dialogCaption;					
					final String vmMsg = msg + " \n\n" + vmLibErrorMsg;
					
					// invokeLater posts the dialog to the event queue, so startApp does not block
					// on it.
					SwingUtilities.invokeLater( new Runnable()
					{
						public void run()
						{							
							JOptionPane.showMessageDialog(m_mainWindow, vmMsg, kvmVMLibMsg, JOptionPane.WARNING_MESSAGE);
						}
					});										
				}
				else 
				{
					// When the native keyboard is present but the VM library failed to load, a
					// separate virtual media warning is posted to the event queue.
					if(bVMMenuStyle && !vmLibLoaded) {						
						final String vmMsg = AppResourceManager.get("LocalDrives_CANNOT_LOAD_NATIVE_LIBRARY");
						final String vmCaption = AppResourceManager.get("VirtualMedia_Native_Library") ;
						SwingUtilities.invokeLater( new Runnable()
						{
							public void run()
							{
								JOptionPane.showMessageDialog(m_mainWindow, vmMsg, vmCaption, JOptionPane.WARNING_MESSAGE);
							}
						});
					}
				}
				
			}
			else if (m_dvrPlayerMode)
			{
				// DVR player mode binds only the main panel, shows the player, and starts the URL
				// when one was given.
				m_videoPanel.set(avctViewer);
				m_dvrPlayerController.show();

				if (getPlaybackURL() != null)
					m_dvrPlayerController.playURL(getPlaybackURL());
			}
			else
			{
				// Playback mode initialises the playback controller, then startPlayback loads and
				// plays the URL.
				m_videoPanel.set(avctViewer);

				ControllerHandler.initPlayBackController();
				startPlayback();
			}
			// Base title for setRecordedMode, taken once all startup work is done.
			mViewerBaseTitle = m_mainWindow.getTitle();		
		} 
		catch( Exception e )
		{
			e.printStackTrace();
			Trace.logError(TRACE_CONTEXT, "Start App Error:" + e.toString());
			String msg1 = AppResourceManager.get( "MainWindow_ConnectionDropped" );
			String msg2 = AppResourceManager.get( "Dialog_Message" );
			if (getMainFrame() != null)
				getMainFrame().toFront();
			JOptionPane.showMessageDialog( getMainFrame(), msg1, msg2, JOptionPane.ERROR_MESSAGE );
			shutdown( false );
		}

	}

	/**
	 * Shows the dialog from a new thread so the caller returns at once, which means the dialog
	 * opens off the event thread. The title parameter comes before the message.
	 */
	public void runNonBlockingMessage( final JFrame frame, final String title,
			final String message, final int messageType )
	{
		Thread thread = new Thread( new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog( frame, message, title,
						messageType );
			}
		}, "NonBlockingMessage" );
		thread.start();
	}
	/**
	 * Returns false in this class.
	 */
	public boolean isVMSessionOnly()
	{
		return false;
	}	
	public boolean isViewerReadOnly()
	{
		return bViewerReadOnly;
	}
	
	/**
	 * Only enables: with enabled false, or in view-only mode, neither menu item is touched.
	 */
	public void setExclusiveModeEnabled(boolean enabled)
	{
		if(enabled&!bViewerReadOnly)
		{
			if(mMainWindowMenu != null)
			{
				JMenuItem exclusiveMenuItem = mMainWindowMenu.getExclusiveModeMenuItem();
				if(exclusiveMenuItem != null)
					exclusiveMenuItem.setEnabled(enabled);
			}
			if(mFullScreenMenu != null)
			{
				JMenuItem exclusiveMenuItem = mFullScreenMenu.getExclusiveModeMenuItem();
				if(exclusiveMenuItem != null)
					exclusiveMenuItem.setEnabled(enabled);
			}
		}
	}
	
	
	/**
	 * Enabling saves the current title, appends the view-only suffix, makes both menus read-only,
	 * shows a notice without blocking and removes the keyboard pass-through status item. Disabling
	 * restores the saved title and the menus only if the viewer was read-only before.
	 */
	public void setViewerReadOnly(boolean enabled)
	{
		if (enabled)
		{
			bViewerReadOnly = true;
			strMainWindowTitle = m_mainWindow.getTitle();
			setViewerTitle( m_mainWindow.getTitle() + " " +AppResourceManager.get("MainFrame_Title_ViewOnly") );
				
			if(mMainWindowMenu != null)
				mMainWindowMenu.setReadOnly(true);
			if(mFullScreenMenu != null)
				mFullScreenMenu.setReadOnly(true);
				
			String msg2 = AppResourceManager.get( "Session_Sharing_ViewOnly" );
			String msg3 = AppResourceManager.get( "Dialog_Message" );
			
			runNonBlockingMessage(getMainFrame(), msg3, msg2,JOptionPane.INFORMATION_MESSAGE );
			
			// A view-only session has no keyboard pass-through indicator in the status bar.
			getMainWindow().getStatusPanel().removeProperty("KEYBOARD_PASSTHROUGH");
		}
		else
		{
			if(bViewerReadOnly!= enabled)
			{
				if(strMainWindowTitle != null)
				setViewerTitle(strMainWindowTitle);
				if(mMainWindowMenu != null)
					mMainWindowMenu.setReadOnly(false);
				if(mFullScreenMenu != null)
					mFullScreenMenu.setReadOnly(false);
			}
			bViewerReadOnly = false;
		}
	}
	
	/**
	 * In DVR player mode, a call whose enable differs from bPlaybackMode sets the flag true and
	 * removes keyboard focus; a non-empty videoName sets the DVR title plus the name. In the live
	 * viewer, switching on saves the base title, shows the recording name, removes keyboard focus
	 * and puts both menus in DVR player mode. Switching off reverses these steps.
	 */
	public void setRecordedMode(boolean enable, String videoName) 
	{
		if(isDVRPlayerMode()){			
			if(bPlaybackMode == enable){
				if(videoName != null && videoName.length() > 0){
					setViewerTitle(AppResourceManager.get("DVR_Title") + " - " + videoName);
				}
			}
			else{				
				uiSession.getVirtualKeyboard().setHasInputFocus(false);
				bPlaybackMode = true;				
				if(videoName != null && videoName.length() > 0){
					setViewerTitle(AppResourceManager.get("DVR_Title") + " - " + videoName);
				}				
			}
		}
		else{		
			String dvrViewer = AppResourceManager.get("DVR_Viewer_Title");
			// A repeated call with the same state goes on only to change the title. Example:
			// already titled clip1 plus the viewer title, a call with clip2 differs and proceeds;
			// a call with a null videoName returns here.
			if(bPlaybackMode == enable){
				boolean bChangeTitle = false;
				if(videoName != null){
					String videoTitle = videoName + " - " + dvrViewer;
					bChangeTitle = m_mainWindow.getTitle() != null && !m_mainWindow.getTitle().equals(videoTitle);				
				}
				if(!bChangeTitle)
					return;
			}
			if(enable){
				// Falls back to the current title if startApp had not stored one.
				if(mViewerBaseTitle == null)
					mViewerBaseTitle = m_mainWindow.getTitle();
			
				String viewerTitle = AppResourceManager.get("DVR_Viewer_Title");
				
				String newTitle;
				if(videoName != null)
				 newTitle = videoName + " - " + viewerTitle;
				else
				 newTitle = mViewerBaseTitle + " - " + viewerTitle;
				setViewerTitle(newTitle);
								
				uiSession.getVirtualKeyboard().setHasInputFocus(false);
				bPlaybackMode = true;			
				if(mMainWindowMenu != null)
					mMainWindowMenu.setDVRPlayerMode(true);
				if(mFullScreenMenu != null)
					mFullScreenMenu.setDVRPlayerMode(true);		
			}
			else{
				if(mViewerBaseTitle != null)
					setViewerTitle(mViewerBaseTitle);
				
				// FRAMERATE is fired again from the live session information when a frame rate
				// listener exists, so listeners receive the live rate again.
				if(frameRateListener != null && getClientViewer().getSessionInformation() != null)
					PropertyManager.setPropertyAndFire("FRAMERATE",getClientViewer()
							.getSessionInformation().getFrameRate());
				
				uiSession.getVirtualKeyboard().setHasInputFocus(true);
				bPlaybackMode = false;
							
				if(mMainWindowMenu != null)
					mMainWindowMenu.setDVRPlayerMode(false);
				if(mFullScreenMenu != null)
					mFullScreenMenu.setDVRPlayerMode(false);
			}
		}
	}
		
	/**
	 * Adds additional components to the status bar, if any.
	 */
	protected void addStatusbarComponents()
	{
		// Nothing is added when the status bar capability is DISABLE or PROPERTY_STATUS_BAR is
		// userinfo. Command-line parameters win; when they are blank, PROPERTY_STATUS_BAR is used
		// and copied into STATUSBAR. For a user-and-IP-only status bar none of the items below are
		// added, but the panel is still shown and the menu check set.
		String statbarCap = PropertyManager.getStringProperty("CAPABILITY_STATUS_BAR");
		if(statbarCap.equalsIgnoreCase("DISABLE"))
			return;

		String params = PropertyManager.getStringProperty("PROPERTY_STATUS_BAR");
		if(params.equalsIgnoreCase("userinfo"))
			return;
		
		params = CMDUtil.getStatusbarParams();
		if (params == null || params.trim().length() == 0){
			params = PropertyManager.getStringProperty("PROPERTY_STATUS_BAR");			
			PropertyManager.setSilentProperty("STATUSBAR", params);			
		}		
			
		boolean showStatbar = params != null && params.length() > 0;

		StatusPanel statusPanel;

		if ( showStatbar )
		{
			statusPanel = getMainWindow().getStatusPanel();
						
			if(!CMDUtil.isUserIPOnlyStatusbar()){
			if (CMDUtil.isIPInStatusbar())
				statusPanel.addProperty( "HOST" );
			if( CMDUtil.isUserNameInStatusbar())
			{
				// WEB_USER_NAME is shown instead of USERNAME when CAPABILITY_GET_USERNAME_FROM_WEB
				// is ENABLE.
				String getUserNameFromWeb = PropertyManager.getStringProperty("CAPABILITY_GET_USERNAME_FROM_WEB");
				if((getUserNameFromWeb != null) && getUserNameFromWeb.equalsIgnoreCase("ENABLE"))
				  statusPanel.addProperty(  "WEB_USER_NAME"  );
				else
				  statusPanel.addProperty(  "USERNAME"  );
			}
			if (CMDUtil.isFrameRateInStatusbar())
				statusPanel.addProperty( "FRAMERATE",
					AppResourceManager.get( "StatusBar_FrameRate" ) );
			if( CMDUtil.isBandWidthInStatusbar())
				statusPanel.addProperty( "BANDWIDTH",
					AppResourceManager.get( "StatusBar_BandWidth" ) );
			if( CMDUtil.isPowerInStatusbar())
				statusPanel.addProperty( "POWER_STATUS" );		

			if (CMDUtil.isSharingInStatusbar())
				statusPanel.addSharingIcon();
			if (CMDUtil.isSmartCardIconInStatusbar())
				statusPanel.addSmartCardIcon();
			// The pass-through indicator is left out in view-only mode.
			if( CMDUtil.isKPTInStatusbar() && !isViewerReadOnly())
				statusPanel.addProperty( "KEYBOARD_PASSTHROUGH",
					AppResourceManager.get( "StatusBar_KeyboardPassThrough" ) );
			if( CMDUtil.isLEDInStatusbar()) 
			{
				String capsTitle = AppResourceManager.get( "StatusBar_CapsLock" );
				String numTitle = AppResourceManager.get( "StatusBar_NumLock" );
				String scrollTitle = AppResourceManager.get( "StatusBar_ScrollLock" );

				statusPanel.addProperty( "LED_CAPS_LOCK", capsTitle );
				statusPanel.addProperty( "LED_NUM_LOCK", numTitle );
				statusPanel.addProperty( "LED_SCROLL_LOCK", scrollTitle );
			}
			
			// Two secure icons are added, one keyed to the KVM connection property and one to the
			// virtual media connection property.
			if(CMDUtil.isSecureIconInStatusbar())
			{
				statusPanel.addSecureIcon("KVM_CONNECTION_SECURE");				 
				statusPanel.addSecureIcon("VM_CONNECTION_SECURE");
			}
			
			if ( CMDUtil.isDVRPlayerSupported() )
				statusPanel.addPlayerIcon();
			if ( CMDUtil.isDVRRecorderSupported() )
				statusPanel.addRecorderIcon();
			}
			statusPanel.setVisible( true );
			mMainWindowMenu.setStatusState( true );
		}
	}
	
	/**
	 * Resizes the main window by the status panel height so the video area keeps its size. For
	 * example, a 1024x800 window with a 24-pixel panel becomes 1024x824 when the panel is shown,
	 * and returns to 1024x800 when it is hidden. The main window is made visible in both cases.
	 */
	public void showStatusBar(boolean enable) {
		getMainWindow().setVisibleStatusPanel(enable);
		getMainWindow().setVisible(true);		
		
		Dimension dim = getMainWindow().getSize();
		Dimension statusDim = getMainWindow().getStatusPanel().getSize();
		if( enable ) {
			getMainWindow().setSize(dim.width, dim.height + statusDim.height);
		} else {
			getMainWindow().setSize(dim.width, dim.height - statusDim.height);
		}
	}

	/**
	 * Gets the main window menubar
	 * 
	 * @return the main window menubar
	 */
	public DefaultMainMenu getMainWindowMenu()
	{	
		return mMainWindowMenu;
	}

	/**
	 * Gets the full screen window menubar
	 * 
	 * @return the full screen window menubar
	 */
	public DefaultMainMenu getFullScreenWindowMenu()
	{
		return mFullScreenMenu;
	}

	/**
	 * Shows the Main window.
	 */
	public void showMainWindow()
	{
		// Mini mode takes priority. Otherwise FULLSCREEN is fired with its current value, and the
		// listeners on that property do the window switch.
		if(PropertyManager.getBooleanProperty("PROP_MINIMODE", false))
			miniWindow.setVisible(true);
		else
			setFullScreen( PropertyManager.getBooleanProperty( "FULLSCREEN", false) );
	}
	
	/**
	 * Called first in startApp, before the windows exist, so m_mainWindow is null and JOptionPane
	 * falls back to its default frame. A player mode whose capability is not ENABLE shows a fixed
	 * message and exits the process with status 0.
	 */
	protected void checkPlayerCapability()
	{
		if (isDVRPlayerMode())
		{
			String dvrPlayerCap = PropertyManager
					.getStringProperty("CAPABILITY_DVR_PLAYER");
	
			if (dvrPlayerCap == null
					|| !dvrPlayerCap.equalsIgnoreCase("ENABLE"))
			{
				m_dvrPlayerMode = false;
				JOptionPane.showMessageDialog(m_mainWindow,
						"Parameters missing!", "Video Viewer",
						JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			}
		} else if (isPlaybackMode())
		{
			String playbackVideoCap = PropertyManager
					.getStringProperty("CAPABILITY_VIDEO_PLAYER");
	
			if (playbackVideoCap == null
					|| !playbackVideoCap.equalsIgnoreCase("ENABLE"))
			{
				m_playbackMode = false;
				JOptionPane.showMessageDialog(m_mainWindow,
						"Parameters missing!", "Video Viewer",
						JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			}
		}
	}

	public boolean isPlaybackMode()
	{
		return m_playbackMode;
	}
	
	public boolean isDVRPlayerMode(){
		return m_dvrPlayerMode;
	}

	public String getPlaybackURL()
	{
		return m_playbackUrl;
	}
	
	/**
	 * Returns true when ShowDuplicateApp finds another instance running with the same key. The
	 * multiple-instance capability and both player modes skip the check. Example: app kvmclient,
	 * HOST hostA, default ports and user ops give the key kvmclienthostA_8192_2068_ops. RIP
	 * connections append RIP, CHANNEL and TARGET_NAME, and spaces become underscores. Errors are
	 * logged and treated as no duplicate.
	 */
	public boolean checkForDuplicateApp() {
       		
       		String mutlipleGC = PropertyManager.getStringProperty("CAPABILITY_MULIPLE_CLIENTS_INSTANCES");
       		boolean enableMultiClients = mutlipleGC != null && mutlipleGC.equalsIgnoreCase("ENABLE"); 
       		
       		if(enableMultiClients){
       			Trace.logError(TRACE_CONTEXT,"Application is set to run multiple clients hence allowing");
       			return false;
       		}
       		//No duplicate app check in player/recorder mode.
       			if(isPlaybackMode() || isDVRPlayerMode()){
       				boolean result = false;
       				Trace.logError(TRACE_CONTEXT,"running DVR+player mode, allow dup app");
       				return result;
       			}
       			
       			try {
       				String userName = System.getProperty("user.name");
       				String deviceIp = PropertyManager.getStringProperty("HOST");
       				int avctVmPort = PropertyManager.getIntProperty( "VPORT", 2068 );
                    int avctKvmPort = PropertyManager.getIntProperty( "KMPORT", 8192 );
                    String key = m_appName+deviceIp+"_"+avctKvmPort+"_"+avctVmPort+"_"+userName;
                    
                    if(CMDUtil.isRipConnectionSupported()){
                    	String rip = PropertyManager.getStringProperty("RIP");       					 
    	   				String channel = PropertyManager.getStringProperty("CHANNEL");
    	   				String targetName = PropertyManager.getStringProperty("TARGET_NAME");
    	   				key = key+"_"+rip+"_"+channel+"_"+targetName;
                    }
                   
                    key = key.replace(' ', '_');
                         
                    Trace.logInfo(TRACE_CONTEXT,"checkForDuplicateApp key:" + key);
                    return new ShowDuplicateApp(getMainFrame()).checkForDuplicateApp(key);
       			} catch ( Exception e) {
       				Trace.logError(TRACE_CONTEXT,"checkForDuplicateApp ERROR:" + e.toString());
			}	
		return false;
	}

/**
 * Reads the credentials and host from PropertyManager, routes the viewer's callbacks to UISession,
 * opens the connection through the trust manager and logs in; LONGPWINUSE selects PASSWORDLONG
 * over PASSWORD. After a successful login it decides whether chat is available, adds the smart
 * card listener when supported and creates the virtual media menu handler. Either failure shows
 * the connection-dropped message and calls shutdown(false).
 */
public void  startSession() throws Exception {
	
	 // Parameters from property manager
	   String user =PropertyManager.getStringProperty("USERNAME");
	   String passWord =null;
	   boolean useLongPW = PropertyManager.getBooleanProperty( "LONGPWINUSE", false);
	       if(useLongPW )
	           passWord = PropertyManager.getStringProperty( "PASSWORDLONG" );
	       else
	           passWord = PropertyManager.getStringProperty( "PASSWORD" );
	     String deviceIp = PropertyManager.getStringProperty("HOST");
	     int avctVmPort = PropertyManager.getIntProperty( "VPORT", 2068 );
	     int avctKvmPort = PropertyManager.getIntProperty( "KMPORT", 2068 );
	     String displayName =  PropertyManager.getStringProperty("TARGET_NAME");
	     PropertyManager.getBooleanProperty("SSLV3",Boolean.FALSE);
		String rip = PropertyManager.getStringProperty("RIP");       					 
		PropertyManager.getIntProperty("CHANNEL",0);
		PropertyManager.getBooleanProperty("SHARED_SESSION",false);
	
		 // The session listener created in startApp is registered before the connection opens, so
		 // callbacks raised during open and login have a receiver.
		 uiSession.addUISessionListener(m_kvmSessionListener);
		
		uiSession.addUIHostListener(m_kvmSessionListener);
	/*
	 * Set Listeners
	 */        
		avctViewer.setSessionListener(uiSession); 
		avctViewer.setKeyboardListener(uiSession);		
		avctViewer.setMouseListener(uiSession);
		avctViewer.setVideoListener(uiSession);
		avctViewer.setHostListener(uiSession);					

		// Keyboard support is created here, before connecting; startApp hands it to UISession
		// afterwards.
		m_keyboardSupport=m_factory.getKeyboardSupport(this);

		// The trust manager is bound to this host and is reused later for the shared and preempt
		// logins.
		openSSLMgr = new OpenSSLTrustManager(deviceIp,this);
		
		Trace.logInfo(TRACE_CONTEXT,"openViewerClient");		
		RPConstants.RP_RET_CODE ret = RPConstants.RP_RET_CODE.RET_FAIL;
		
		// TLSHigher selects the overload that also takes prefProtocols.
		boolean tlsHigherLevel = PropertyManager.getBooleanProperty("TLSHigher");
			
		// the KVM port is used for both the video and the keyboard/mouse channel
		if(!tlsHigherLevel)
			ret = avctViewer.openViewerClient(deviceIp, avctKvmPort, avctKvmPort , openSSLMgr,prefCiphers);
		else
			ret = avctViewer.openViewerClient(deviceIp, avctKvmPort, avctKvmPort ,openSSLMgr,prefCiphers,prefProtocols);
		
		Trace.logInfo(TRACE_CONTEXT,"openViewerClient return::"+ret);
		if (ret == RPConstants.RP_RET_CODE.RET_SUCCESS) {
			Trace.logInfo(TRACE_CONTEXT,"openViewerClient success. Login Request send");
			String ripConCapability = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");			
			RPConstants.RP_RET_CODE rpRetCode = RPConstants.RP_RET_CODE.RET_FAIL;
			// A missing password is sent as an empty string.
			if(passWord == null)
				passWord = "";
			
			// RIP connections log in with request value 0, the RIP, the target name and PORT;
			// other connections use a normal session request.
			if ( ripConCapability != null && ripConCapability.equals("ENABLE") ) {	
					int port = PropertyManager.getIntProperty("PORT",0);				
					Trace.logInfo(TRACE_CONTEXT,"ripConCapability enabled port:"+port);
					rpRetCode = avctViewer.requestSessionLogin(user,passWord, 0,rip,displayName,port);				
			}
			else{				
				rpRetCode = avctViewer.requestSessionLogin(user,passWord, RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL);
			}			
			if (rpRetCode == RPConstants.RP_RET_CODE.RET_SUCCESS) {				
				RPAPISessionInfo sessionInfo = avctViewer.getSessionInformation();
				Trace.logInfo(TRACE_CONTEXT,"Login Request success:: APCP version::"+sessionInfo.getAPCPVersionNumber());
				boolean bChatCapability = avctViewer
					.isSessionCapable(RPConstants.RP_SESSION_CAPABILITY.CAPABILITY_CHAT);	
			// When CAPABILITY_SUPPORT_PILOT2 is enabled, an APCP version below 258 turns chat off
			// and writes CHAT false, whatever the session reports.
			String pilot2Capability = PropertyManager.getStringProperty("CAPABILITY_SUPPORT_PILOT2");
			if(pilot2Capability != null && pilot2Capability.equalsIgnoreCase("ENABLE")){
				if (sessionInfo.getAPCPVersionNumber() < 258) {
					bChatCapability = false;
					PropertyManager.setProperty("CHAT", false);
					Trace.logInfo(TRACE_CONTEXT,"Disable chat");
				}
			}
			// A chat dialog is created only when both the session and the command line allow chat;
			// otherwise getChatDialogController returns the unset field.
			if( bChatCapability && CMDUtil.isChatEnabled()){
				m_isChatAvailable = true;
				chatDialogController = new ChatDialogController(this); 
			}
			if (CMDUtil.isSmartCardSupported()){
				avctViewer.setCardListener(uiSession);				
			}
				
			// The VM menu handler receives the password after the null-to-empty replacement,
			// together with the VM port.
			vmMenuHandler = new VMMenuHandler(user, passWord, deviceIp,	avctVmPort, this);
					
			} else {				
				System.out.println("RetCode::"+rpRetCode);
				String msg1 = AppResourceManager.get( "MainWindow_ConnectionDropped" );
				String msg2 = AppResourceManager.get( "JDialogLogin_LoginTitle" );
				getMainFrame().toFront();
				JOptionPane.showMessageDialog( getMainFrame(), msg1, msg2, JOptionPane.ERROR_MESSAGE );
				shutdown(false);
			}			
		} else {		
			Trace.logInfo(TRACE_CONTEXT,"openViewerClient Failed. Shutting Down");
			String msg1 = AppResourceManager.get( "MainWindow_ConnectionDropped" );
			String msg2 = AppResourceManager.get( "JDialogLogin_LoginTitle" );
			getMainFrame().toFront();
			JOptionPane.showMessageDialog( getMainFrame(), msg1, msg2, JOptionPane.ERROR_MESSAGE );
			// When the open fails, both windows are hidden before shutdown.
			m_mainWindow.setVisible(false);
			m_fullScreenWindow.setVisible(false);
			shutdown(false);
		} 
	}
	/**
	 * Sets the cursor on all three windows so whichever one is showing displays it; the windows
	 * must already exist.
	 */
	public void setPanelDefaultCursor() {
		m_fullScreenWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		m_mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		miniWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void setWaitCursor() {
		m_fullScreenWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		m_mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		miniWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Runs directly when already on the event thread. Otherwise invokeAndWait blocks until the
	 * work is done, and its exceptions propagate to startApp.
	 */
	void initRunnable() throws Exception {
		InitializeRunnable initRunnable = new InitializeRunnable();
		if ( SwingUtilities.isEventDispatchThread() )
			initRunnable.run();
		else
			SwingUtilities.invokeAndWait( initRunnable );
	}

	public OpenSSLTrustManager getOpenSSLTrustManager() {
		return openSSLMgr;
	}

	/**
	 * Updates the scaling state of both menus and the global CMDUtil flag. In full screen it
	 * clears startup, so later size changes rescale instead of repacking, and then scales the
	 * full-screen video. Otherwise only the main window toggles scaling and lays itself out again.
	 */
	public void setScaling( boolean flag) {
		mFullScreenMenu.setScalingMenuStatus(flag);
		mMainWindowMenu.setScalingMenuStatus(flag);
		scalingOn = flag;
		CMDUtil.setScalingOn(flag);
		if (PropertyManager.getBooleanProperty(
		"FULLSCREEN",false )) {
			startup=false;
			m_mainWindow.toggleScaling(scalingOn);
			scaleFSVideo();
		} else {
			m_mainWindow.toggleScaling(scalingOn);
			m_mainWindow.validate();
		}
	}
	

	/**
	 * Hides the other windows, shows the packed mini window at the fixed position 60,60, and then
	 * marks PROP_MINIMODE true.
	 */
	public void displayMiniMode() {
		miniWindow.setLocation(60,60);
		m_mainWindow.setVisible(false);
		m_fullScreenWindow.setVisible(false);
		miniWindow.pack();
		miniWindow.setVisible(true);
		PropertyManager.setSilentProperty("PROP_MINIMODE", true);	
	}
	
	/**
	 * Dragging moves the window by the mouse offset from the press point. For example, with the
	 * window at 100,100, a press at x=10 and an event at x=25, the window moves to 115,100 when y
	 * is unchanged.
	 */
	public void setMiniWinLocation(MouseEvent e, int x, int y) {
		miniWindow.setLocation(miniWindow.getLocation().x + (e.getX() - x), miniWindow.getLocation().y + (e.getY() - y));
	}
	
	/**
	 * Returns to full screen or to the main window depending on FULLSCREEN. In the main window
	 * without scaling, the mouse scale goes back to 1:1 so pointer coordinates are not left scaled
	 * from an earlier state. RIP connections then ask the viewer to realign the mouse; failures
	 * are only printed.
	 */
	public void resumeNormalOpfromMini() {
		PropertyManager.setSilentProperty("PROP_MINIMODE", false);
		miniWindow.setVisible(false);
		mFullScreenMenu.setMiniModeMenuStatus(false);
		mMainWindowMenu.setMiniModeMenuStatus(false);
		if (PropertyManager.getBooleanProperty("FULLSCREEN",false )) {
			scaleFSVideo();
			m_fullScreenWindow.setVisible(true);
			m_fullScreenWindow.toFront();
		} else {
			if (CMDUtil.isScalingOn())
				m_mainWindow.scaleVideo();
			else
				uiSession.getVirtualMouse().setMouseScale(1.0,1.0);
			m_mainWindow.setVisible(true);
			m_mainWindow.toFront();
		}	
		
		try
		{
			String ripConCapability = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
			if(ripConCapability != null && ripConCapability.equals("ENABLE"))
			{	
					getClientViewer().sendMouseAlignment();				
			}
		 }
		 catch (Exception ex)
		 {
			 ex.printStackTrace();
		 }		 
		
	}
	
	
	public void setShared(boolean enable)
	{
		m_bIsShared= enable;		
	}
	
	public boolean isSessionShared()
	{
		return m_bIsShared;
	}
	
	public void setPassive(boolean enable)
	{
		m_bIsPassive= enable;		
	}
	
	public boolean isSessionPassive()
	{
		return m_bIsPassive;
	}
	
	public void setStealth(boolean enable)
	{
		m_bIsStealth= enable;		
	}
	
	public boolean isSessionStealth()
	{
		return m_bIsStealth;
	}

	public AppActions getAppActions()
	{
		return m_appActions;
	}

	public SwingMouseSupport getNormalViewMouseSupport()
	{
		return m_mouseListener;
	}
	public SwingMouseSupport getFullScreenViewMouseSupport() {
		return m_fullScreenMouseListener;
	}
	
	public TabbedOptionsDialogController getOptionsDialogController()
	{
		return m_optionsDialogController;
	}

	public UserListDialogController getUserListDialogController()
	{
		return m_userListDialogController;
	}

	public ChatDialogController getChatDialogController()
	{
		return chatDialogController;
	}

	public DVRToolbarDialogController getDVRToolbarDialogController(){
		if( dvrToolbarDialogController == null) {
			dvrToolbarDialogController = new DVRToolbarDialogController(this);
		}
		return dvrToolbarDialogController;
	}
	
	public ExportDialogController getExportDialogController(){
		if(exportDialogController == null)
		  exportDialogController = new ExportDialogController(this);
		return exportDialogController;
	}

	public SecurityDialogController getSecurityDialogController()
	{
		return m_securityDialogController;
	}

	public StatsDialogController getStatsDialogController()
	{
		if ( m_statsDialogController == null )
			m_statsDialogController = new StatsDialogController ( this );
		return m_statsDialogController;
	}
	
	public CreateImageDialog getCreateImageDialog()
	{
		return m_createImageDialog;
	}
	
	public void setCreateImageDialog(CreateImageDialog dialog)
	{
		 m_createImageDialog =dialog;
	}

	public boolean isChatAvailable()
	{
		return m_isChatAvailable;
	}

	public VideoPanel getNormalVideoPanel()
	{
		return m_videoPanel;
	}

	public VideoPanel getMiniModeVideoPanel()
	{
		return miniVideoPanel;
	}
	
	public VideoPanel getFullScreenVideoPanel()
	{
		return m_fullScreenVideoPanel;
	}

	public KeyboardMacroManager getMacroManager()
	{
		return m_keyboardManager;
	}

	public MainWindow getMainWindow()
	{
		return m_mainWindow;
	}
	
	public FullScreenWindow getFullScreenWindow()
	{
		return m_fullScreenWindow;
	}

	/**
	 * A visible full-screen window is preferred as the dialog owner. Otherwise the main window is
	 * used, or null before InitializeRunnable has run.
	 */
	@Override
	public JFrame getMainFrame()
	{
		if ( m_fullScreenWindow != null && m_fullScreenWindow.isVisible() )
			return m_fullScreenWindow;
		else if ( m_mainWindow != null )
			return m_mainWindow;
		return null;
	}

	/**
	 * Inverts the FULLSCREEN property and fires it; the listeners do the switch.
	 */
	public void toggleFullScreen()
	{
		setFullScreen( !PropertyManager.getBooleanProperty(
				"FULLSCREEN", false ) );
	}

	public void setFullScreen( boolean fullScreen )
	{
		PropertyManager.setPropertyAndFire( "FULLSCREEN", fullScreen );
	}

	/**
	 * Offers the connection choices allowed by the bits of PREMPT_SHARING_VAL: bit 1 is close and
	 * share, bit 2 close and connect, and bit 4 force share. The default -1 cast to byte has all
	 * bits set, so all three are offered. A value of 5 offers close-and-share and force share.
	 * With no bit set, nothing happens.
	 */
	private void showRagnarockSharingDialog()
	{		
		byte preemptModes =  (byte)PropertyManager.getIntProperty("PREMPT_SHARING_VAL",-1);  
		boolean bCloseAndShare = false;
		if ( (preemptModes&1)==1 ) {
			bCloseAndShare = true;
		}
		boolean bCloseAndConnect = false;
		if ( (preemptModes&2)==2 ) {
			bCloseAndConnect = true;
		}
		boolean bForceShare = false;
		if ((preemptModes&4) == 4) {
			
			bForceShare = true;
		}
		if ( bCloseAndShare | bCloseAndConnect | bForceShare) {
			String  mainUser = PropertyManager.getStringProperty("MAIN_USER_VAL");
			String hostIP = PropertyManager.getStringProperty("HOST");
			// The dialog is modal, so the code below runs only after the user closes it.
			ConnectionModeDialog connectionModeDialog = new ConnectionModeDialog(getMainFrame(), bCloseAndShare, bForceShare,bCloseAndConnect,false, hostIP, mainUser);
			connectionModeDialog.setModal( true );
			connectionModeDialog.setVisible( true );		
	
			// Choice mapping traced from the code: mode 2 gives request 6 and SHARING_STATE 0.
			// Mode 1 gives request 6 and state 4 with passive share, otherwise request 1 and state
			// 2. Mode 3 gives request 2 and state 3. Any other mode, and Cancel, call
			// shutdown(false).
			int sharingMode = -1;
			if ( connectionModeDialog.wasOkPressed() ) {
			if ( connectionModeDialog.getConnectionMode() == 2 ) {
					sharingMode = 6;
					PropertyManager.setSilentProperty("SHARING_STATE",0);
				}else if ( connectionModeDialog.getConnectionMode() == 1 ) {				
								if(connectionModeDialog.wasPassiveShareSet()) {
									sharingMode = 6;
									PropertyManager.setSilentProperty("SHARING_STATE",4);
								} else {
									sharingMode = 1;
									PropertyManager.setSilentProperty("SHARING_STATE",2);
								}
				}else if ( connectionModeDialog.getConnectionMode() == 3 ){					
					sharingMode = 2;
					PropertyManager.setSilentProperty("SHARING_STATE",3);
				}else {
					
					shutdown(false);
				}
				if(sharingMode != -1){
					boolean useLongPW = PropertyManager.getBooleanProperty( "LONGPWINUSE", false);
					String passWord =  null;
					if(useLongPW )
						passWord = PropertyManager.getStringProperty( "PASSWORDLONG" );
					else
						passWord = PropertyManager.getStringProperty( "PASSWORD" );
					
					String rip = PropertyManager.getStringProperty("RIP");
					PropertyManager.getIntProperty("CHANNEL",0);
					int port = PropertyManager.getIntProperty("PORT",0);
					Trace.logInfo(TRACE_CONTEXT,"showRagnarockSharingDialog forcing port to 0 by default...port:"+port);
					String targetName = PropertyManager.getStringProperty("TARGET_NAME");
					String deviceIp = PropertyManager.getStringProperty("HOST");
			     	PropertyManager.getIntProperty( "VPORT", 2068 );
			    	int avctKvmPort = PropertyManager.getIntProperty( "KMPORT", 2068 );
					// A new viewer connection is opened and the login is sent with the chosen
					// request value and the RIP details; a failed login ends the viewer.
					avctViewer.openViewerClient(deviceIp, avctKvmPort, avctKvmPort,openSSLMgr,prefCiphers);
					String  userName = PropertyManager.getStringProperty("USERNAME");
					if(avctViewer.requestSessionLogin(userName,passWord, sharingMode, rip,targetName,port) != RPConstants.RP_RET_CODE.RET_SUCCESS)
					{
						shutdown(false);
					}
				}
			}
			else {
				shutdown(false);
			}
		}
	}
	
	/**
	 * Asks whether to preempt the session held by MAIN_USER_VAL. Yes (0) reopens the connection
	 * and logs in with request value 257 and the RIP details. No, or a failed login, calls
	 * shutdown(false).
	 */
	public void showPremptAvailMessage() {		
		String  mainUser = PropertyManager.getStringProperty("MAIN_USER_VAL");
		PropertyManager.getStringProperty("HOST");
		if( JOptionPane.showConfirmDialog( null, MessageFormat.format( AppResourceManager.get( "ConnectionDialog_LoginFailed_InUse" ), new Object[] { mainUser} ) + "\n\n" +AppResourceManager.get( "PreemptMsgClient_Request" ),  AppResourceManager.get( "JDialogLogin_LoginTitle" ), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == 0 ) {
			boolean useLongPW = PropertyManager.getBooleanProperty( "LONGPWINUSE", false);
			String passWord =  null;
			if(useLongPW )
				passWord = PropertyManager.getStringProperty( "PASSWORDLONG" );
			else
				passWord = PropertyManager.getStringProperty( "PASSWORD" );
			
			String rip = PropertyManager.getStringProperty("RIP");
			PropertyManager.getIntProperty("CHANNEL",0);
			int port = PropertyManager.getIntProperty("PORT",0);
			Trace.logInfo(TRACE_CONTEXT,"showRagnarockSharingDialog forcing port to 0 by default...port:"+port);
			String targetName = PropertyManager.getStringProperty("TARGET_NAME");
			String deviceIp = PropertyManager.getStringProperty("HOST");
	     	PropertyManager.getIntProperty( "VPORT", 2068 );
	    	int avctKvmPort = PropertyManager.getIntProperty( "KMPORT", 2068 );
			avctViewer.openViewerClient(deviceIp, avctKvmPort, avctKvmPort,openSSLMgr,prefCiphers);
			String  userName = PropertyManager.getStringProperty("USERNAME");
			if(avctViewer.requestSessionLogin(userName,passWord, 257, rip,targetName,port) != RPConstants.RP_RET_CODE.RET_SUCCESS)
			{
				shutdown(false);
			}
				
		}
		else {
			shutdown(false);
		}		
	}
	
	/**
	 * RIP connections go through the connection-mode dialog. Otherwise a join dialog result of 0
	 * sends a shared-session login on the existing connection without reopening it, and any other
	 * result ends the viewer.
	 */
	public void sendSharingRequest() {
		String ripConCapability = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
		if ( ripConCapability != null && ripConCapability.equals("ENABLE") ) {
			showRagnarockSharingDialog();
		} else {
			JoinSessionDialog joinSessionDialog = new JoinSessionDialog(getMainFrame());
			if ( joinSessionDialog.showDialog() == 0) {
				String  userName = PropertyManager.getStringProperty("USERNAME");
				String  userPwd = PropertyManager.getBooleanProperty( "LONGPWINUSE", false) ?
						PropertyManager.getStringProperty( "PASSWORDLONG" ) : PropertyManager.getStringProperty("PASSWORD");
				if(avctViewer.requestSessionLogin(userName,userPwd, RPConstants.RP_SESSION_REQUEST.REQUEST_SHARED) != RPConstants.RP_RET_CODE.RET_SUCCESS)
					shutdown(false);
			}  else {
				shutdown(false);
			}
		}
	}
	
	public void setHasPreemption(boolean enable){
		m_hasPreemption = enable;
	}
	
	/**
	 * Ends the viewer. Unfinished export, image creation or upload each need a Yes, otherwise the
	 * permit is released and the call returns. Player modes close and exit straight away. In a
	 * live session, an active virtual media session is disconnected under a ten-minute watchdog.
	 * With vmShutdown true and mapped drives, the user must confirm first, and No keeps the viewer
	 * running. Otherwise settings are saved, the windows closed and the process exits with 0.
	 */
	public  void shutdown(boolean vmShutdown) 
	{
		// A call arriving while another one holds the permit, for example during one of the
		// confirmation dialogs below, returns here.
		if(!ExitSem.tryAcquire()){
			return;
		}
		if( uiSession.isExportVideoInProgress()) {			
			String messageString = 
				AppResourceManager.get( "Exp_Session_Exit_Confirm_Msg" );
			int ret = 
				JOptionPane.showConfirmDialog(getMainFrame(), messageString, 
						AppResourceManager.get("Exp_Title"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if( ret != JOptionPane.YES_OPTION) {
				ExitSem.release();
				return;
			}	
			// The export is cancelled only after the user agreed and while it is still running.
			if( uiSession.isExportVideoInProgress() && exportDialogController != null) {
				exportDialogController.cancelExportProgress();
			}
		}
		if( uiSession.isCreateImageInProgress()) {			
			String messageString = 
				AppResourceManager.get( "CREATE_IMAGE_Session_Exit_Confirm_Msg" );
			int ret = 
				JOptionPane.showConfirmDialog(getMainFrame(), messageString, 
						AppResourceManager.get("JFrameVirtualMedia_CREATE_IMAGE"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if( ret != JOptionPane.YES_OPTION) {
				ExitSem.release();
				return;
			}	
			// The create-image dialog is closed, and a running image job is cancelled in the
			// native library.
			if( uiSession.isCreateImageInProgress() && m_createImageDialog != null) {
				VMMenuController.setCreateImageInProgress( false );
				m_createImageDialog.closeDialog(1);	
				 if( vmNativeLibrary.isImageRunning()) {
					 vmNativeLibrary.createImageCancel();
				 }				
			}
		}
		if( uiSession.isUploadImageInProgress()) {			
			String messageString = 
				AppResourceManager.get( "RDOC_UPLOAD_IMAGE_Session_Exit_Confirm_Msg" );
			int ret = 
				JOptionPane.showConfirmDialog(getMainFrame(), messageString, 
						AppResourceManager.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_TITLE"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if( ret != JOptionPane.YES_OPTION) {
				ExitSem.release();
				return;
			}	
			if( uiSession.isUploadImageInProgress()) {			
				ControllerHandler.closeServerSideDialog();
			}			
		}
		// A mapped smart card is unmapped before the session closes.
		if( ControllerHandler.isSmartCardMaped() ) {
			ControllerHandler.unMapSmartCard();
		}
		boolean bCanShutDown = true;		
		Trace.logInfo(TRACE_CONTEXT,"KVM Shutdown action called: VMedia Shutdown::"+ vmShutdown);				
		Timer timer = null;
		try
		{		
			
			// Player modes close the session and the viewer and exit without saving settings or
			// touching virtual media.
			if ( isPlaybackMode() || isDVRPlayerMode() )
			{
				uiSession.closeSession();
				avctViewer.closeViewerClient();
				System.exit(0);
				return;
			}
			// The watchdog ViewerExitTask fires after 10 * 60 * 1000 = 600000 ms. If disconnect
			// has not returned by then, the task saves, closes and exits; timer.cancel after
			// disconnect returns stops it.
			timer = new Timer();
			boolean vmSessionEnabled = false;
			if( vmNativeLibrary != null ) {	
				if( vmNativeLibrary.isImageRunning()) {
					 vmNativeLibrary.createImageCancel();
				 }
				vmSessionEnabled = vmNativeLibrary.isVMRunning();
			}
			Trace.logInfo(TRACE_CONTEXT,"VMedia Running Status::"+ vmSessionEnabled);
			if( vmSessionEnabled ) {								
				//Check whether drives are mapped
				boolean isDriveMapped = false;
				// Only an exit started with vmShutdown true asks about mapped drives;
				// shutdown(false) disconnects without asking.
				if( vmShutdown ) {
					VMDriveList list = (VMDriveList)PropertyManager.getProperty("VM_DRIVELIST");
					if( list != null) { 
						int  noOfDrivesMapped = 0;						
						noOfDrivesMapped = list.getNumberOfMappedDrives();
						isDriveMapped = noOfDrivesMapped > 0;
						if( isDriveMapped ) {
							Trace.logInfo(TRACE_CONTEXT,"VMedia Drives are mapped::");
							// The mapped drive count is formatted into the confirmation text.
							String buff = noOfDrivesMapped+"";
							String messageString = 
								Format.QuotedMsgFormat(AppResourceManager.get( "Viewer_Exit_VM_Msg" ),buff);
							int ret = 
								JOptionPane.showConfirmDialog(getMainFrame(), messageString, 
										AppResourceManager.get("Menu_VM_CLOSE"), 
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
							if( ret == JOptionPane.YES_OPTION) {								
								timer.schedule(new ViewerExitTask(), 10 * 60 * 1000L);
								vmNativeLibrary.disconnect();
								timer.cancel();
							} else {
								 // No keeps the session and returns the permit; setting
								 // bCanShutDown false also stops the finally block from exiting.
								 ExitSem.release();
								 bCanShutDown = false;
							}					
						} else {								
							Trace.logInfo(TRACE_CONTEXT,"call VMedia Disconnect function");
							//Added Timertask to exit from App
							timer.schedule(new ViewerExitTask(), 10 * 60 * 1000L);
							vmNativeLibrary.disconnect();
							timer.cancel();
						}											
					} else {				
						Trace.logInfo(TRACE_CONTEXT,"call VMedia Disconnect function");
						//Added Timertask to exit from App
						timer.schedule(new ViewerExitTask(), 10 * 60 * 1000L);
						vmNativeLibrary.disconnect();
						timer.cancel();
					}
				} else {
					//Always disconnect VSession
					Trace.logInfo(TRACE_CONTEXT,"call VMedia Disconnect function");
					//Added Timertask to exit from App
					timer.schedule(new ViewerExitTask(), 10 * 60 * 1000L);
					vmNativeLibrary.disconnect(); 
					timer.cancel();
				}
			}				
			if( bCanShutDown ) {	
				saveAndCloseViewer();
				// After a preemption, the user is told before the windows are hidden and the
				// process exits.
				if(m_hasPreemption){
					String msg2 = AppResourceManager.get( "PreemptTimeDialog_Message" );
					String msg3 = AppResourceManager.get( "PreemptTimeDialog_Title" );					
					getMainFrame().toFront();
					JOptionPane.showMessageDialog(getMainFrame(),msg2,msg3, JOptionPane.INFORMATION_MESSAGE);					
					m_mainWindow.setVisible(false);
					m_fullScreenWindow.setVisible(false);
				}
				Trace.logInfo(TRACE_CONTEXT,"Exit from Viewer");				
				timer.cancel();
				ExitSem.release();
				System.exit(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// System.exit inside the try does not return, so this block matters mainly when an
			// exception is thrown after the drive checks; it still exits when shutdown was not
			// declined.
			Trace.logInfo(TRACE_CONTEXT,"Exit from Viewer...::bCanShutDown"+bCanShutDown);
			if( bCanShutDown ) {	
				if(timer != null)
					timer.cancel();
				ExitSem.release();
				System.exit(0);
			}
		}
		
	}
	
	/**
	 * Steps run in this order: soft keys saved, session closed, properties saved, windows hidden,
	 * panels shut down, and the viewer closed last. Called from shutdown and from ViewerExitTask;
	 * exceptions go to the caller.
	 */
	private void saveAndCloseViewer() throws Exception{
		//Save soft keys prior to exiting viewer.
		if( m_softkeyManager != null )
		{
			Trace.logInfo(TRACE_CONTEXT, "Saving Persistent storage information");
			m_softkeyManager.save();
		}
		
		Trace.logInfo(TRACE_CONTEXT, "Closing KVM Session");				
		uiSession.closeSession();				
		m_appProperties.save();	
		m_mainWindow.setVisible(false);
		m_fullScreenWindow.setVisible(false);
		miniWindow.setVisible(false);
		m_videoPanel.shutdown();
		m_fullScreenVideoPanel.shutdown();
		miniVideoPanel.shutdown();
		avctViewer.closeViewerClient();
	}

	public void showMessage( String message )
	{
		showMessage( message, AppResourceManager.get( "Dialog_Message" ) );
	}

	public void showMessage( String message, String title )
	{
		JOptionPane.showMessageDialog( getMainFrame(), message, title,
				JOptionPane.INFORMATION_MESSAGE );
	}

	public void showErrorMessage( String message )
	{
		String title = AppResourceManager.get("Dialog_Error");
		JOptionPane.showMessageDialog( getMainFrame(), message, title,
			JOptionPane.ERROR_MESSAGE );
	}

	public void showErrorMessage( Component parentComponent, String message )
	{
		String title = AppResourceManager.get( "Dialog_Error" );
		JOptionPane.showMessageDialog( parentComponent, message, title,
				JOptionPane.ERROR_MESSAGE );
	}

	/**
	 * The exit code is not used. shutdown(true) asks about mapped drives and exits with 0 when it
	 * proceeds.
	 */
	public void exitApp( int exitCode )
	{
		try {
			shutdown(true);
		} catch ( Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setFullScreenMenu()
	{
		m_fullScreenWindow.setJMenuBar( mFullScreenMenu );
	}

	/**
	 * Example: an original title of Viewer with Paused appended gives Viewer - Paused.
	 */
	public void appendFrameTitle( final String append )
	{
		setFrameTitle( m_originalFrameTitle + " - " + append );
	}

	/**
	 * STATUS_MESSAGE is reset to a single space rather than an empty string.
	 */
	public void resetFrameTitle()
	{
		setFrameTitle( m_originalFrameTitle );
		PropertyManager.setProperty("STATUS_MESSAGE", " ");
	}

	/**
	 * As in setViewerTitle, the main window gets Format.getDecodedString of the title and the
	 * full-screen window gets it unchanged.
	 */
	private void setFrameTitle( final String title )
	{
		Trace.logInfo(TRACE_CONTEXT,"DefaultViewerMainController.setFrameTitle() [" + title + "]");
		if ( m_fullScreenWindow != null )
			m_fullScreenWindow.setTitle(title);
		if ( m_mainWindow != null )
			m_mainWindow.setTitle(Format.getDecodedString(title));
	}

	public SoftkeyManager getSoftkeyManager()
	{
		return m_softkeyManager;
	}

	/**
	 * Maps the shutdown reason to a resource message and, for most reasons, wraps it in
	 * SHUTDOWN_MESSAGE_COMPLETE. A dropped connection without reconnect support uses
	 * MainWindow_ConnectionDropped unwrapped; an unlisted reason passes a null argument to the
	 * wrapper. The message and shutdown(false) run synchronously on the event thread. Exceptions
	 * from invokeAndWait are ignored, and exitApp still runs from finally.
	 */
	public void userDisconnectMessageReceived( RPConstants.RP_SESSION_SHUTDOWN why )
	{
		userDisconnectMessageReceived = true;

		String msg = null;
		String shutdownmsg = null;
		
		switch ( why )
		{
			case SHUTDOWN_ADMIN:
				msg = AppResourceManager.get( "SHUTDOWN_ADMINISTRATOR_DISCONNECT" );
				break;
			case SHUTDOWN_REBOOT:
				msg = AppResourceManager.get( "SHUTDOWN_APPLIANCE_REBOOT_PENDING" );
				break;
			case SHUTDOWN_PREEMPT:
				msg = AppResourceManager.get( "SHUTDOWN_CHANNEL_PREEMPTED_BY_LOCAL_USER" );
				break;
			case SHUTDOWN_UPGRADE:
				msg = AppResourceManager.get( "SHUTDOWN_DSRIQ_UPGRADE_PENDING" );
				break;
			case SHUTDOWN_UNSHARE:
				msg = AppResourceManager.get( "SHUTDOWN_LAST_ACTIVE_USER_HAS_DISCONNECTED" );
				break;
			case SHUTDOWN_EXLUSIVE:
				msg = AppResourceManager.get( "SHUTDOWN_PRIMARY_USER_GONE_TO_EXCLUSIVE_MODE" );
				break;
			case SHUTDOWN_TIMEOUT:
				msg = AppResourceManager.get( "SHUTDOWN_SESSION_IDLE_TIMEOUT_EXCEEDED" );
				break;
			case SHUTDOWN_CONNECTION:
				if ( CMDUtil.isReconnectSupported())
					msg = AppResourceManager.get( "Failed_TOReconnect" );
				else
				{
					shutdownmsg = AppResourceManager.get( "MainWindow_ConnectionDropped" );
				}
				break;
			default:
				break;
		}
		
		if(shutdownmsg == null){
			shutdownmsg = AppResourceManager.get( "SHUTDOWN_MESSAGE_COMPLETE", new Object[] { msg } ); 
		}
		final String finalMsg = shutdownmsg;

		try
		{
			SwingUtilities.invokeAndWait( new Runnable()
			{
				public void run()
				{
					getMainWindow().toFront();
					showErrorMessage(finalMsg);					
					shutdown(false);										
				}
			} );
		}
		catch ( Exception e )
		{
		}
		finally {
			exitApp( 0 );
		}
	}

	public DVRPlayerController getDVRPlayerController()
	{
		return m_dvrPlayerController;
	}
	
	/**
	 * Enabling is refused outside the live playback state, while image creation, export or upload
	 * runs, or when the keyboard is not a NativeKeyboard. View-only and DVR player mode refuse
	 * both enabling and disabling. Without single-cursor support, nothing happens.
	 */
	public void enableSingleCursorMenuItem(boolean enabled)
	{
		if ( CMDUtil.isSingleCursorSupported() )
		{
			Trace.logInfo(TRACE_CONTEXT,"EnableSingleCursorMenuItem() [" + enabled + "]");
			if(enabled && (uiSession.getPlaybackMode()!=RPConstants.RP_PLAYBACK_MODE.LIVE || uiSession.isCreateImageInProgress() || uiSession.isExportVideoInProgress() || uiSession.isUploadImageInProgress() || !( uiSession.getKeyboardSupport() instanceof NativeKeyboard )))
				return;
			else if((isViewerReadOnly()||isDVRPlayerMode()))
				return;
			else
			{
				if(getFullScreenWindowMenu().getSingleCursorMenuItem()!=null)
					getFullScreenWindowMenu().getSingleCursorMenuItem().setEnabled(enabled);
				if(getMainWindowMenu().getSingleCursorMenuItem()!=null)
					getMainWindowMenu().getSingleCursorMenuItem().setEnabled(enabled);
			}		
		}
	}
	
	/**
	 * Uses the same gating as the single-cursor item but without the keyboard check; disabling is
	 * applied in every state.
	 */
	public void enableMiniModeMenuItem(boolean enabled)
	{			
		if(enabled && (uiSession.getPlaybackMode()!=RPConstants.RP_PLAYBACK_MODE.LIVE || uiSession.isCreateImageInProgress() || uiSession.isExportVideoInProgress() || uiSession.isUploadImageInProgress()))
			return;
	
			if(mFullScreenMenu != null )
			{
				JMenuItem miniModeMenuItem = mFullScreenMenu.getMiniModeMenuItem();
				if(miniModeMenuItem != null)
					miniModeMenuItem.setEnabled(enabled);
			}
			if(mMainWindowMenu != null)
			{
				JMenuItem miniModeMenuItem = mMainWindowMenu.getMiniModeMenuItem();
				if(miniModeMenuItem != null)
					miniModeMenuItem.setEnabled(enabled);
			}					
		}
	
	/**
	 * Mac only: disables the single-cursor item and shows the error from a new thread so the
	 * caller does not wait.
	 */
	public void runNativeLibraryChangeWarningMessage()
	{
		if( !OS.isMacIntosh() ) {
			return;
		}
		
		final String message = AppResourceManager.get("Popup_NativeLibrary_MAC_Message");
		
		//Disable single cursor mode menu item
		 enableSingleCursorMenuItem(false);		 
		
		Thread thread = new Thread( new Runnable()
		{
			public void run()
			{				
				String title = AppResourceManager.get("Popup_NativeLibrary_Title");
				JOptionPane.showMessageDialog(getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);				
			}
		});
		thread.start();
	}

	public void restartSession()
		throws Exception
	{
	      PropertyManager.getStringProperty("USERNAME");
	      PropertyManager.getStringProperty("PASSWORD");	      
	      PropertyManager.getStringProperty("HOST");		
		 PropertyManager.getIntProperty( "VPORT", 2068 );
		    PropertyManager.getIntProperty( "VPORT", 8192 );
		    PropertyManager.getBooleanProperty("USE_APCP",false);
		PropertyManager.getBooleanProperty( "SSLV3", false );
		PropertyManager.getIntProperty("CHANNEL",0);

		int port = PropertyManager.getIntProperty("PORT",0);
		Trace.logInfo(TRACE_CONTEXT,"restartSession port:"+port);
	}
	
	/**
	 * The download progress indicator is hidden whether loading succeeded, failed or threw. A
	 * loaded URL is reset and played. Otherwise the main window is shown and playback action
	 * selection is called with null.
	 */
	protected void startPlayback() throws IOException {
		String url = getPlaybackURL();
		System.out.println("KVMViewerMainController.startReplay() Playback URL [" + url + "]");
		boolean loaded = false ;
		try {
			ControllerHandler.showPlaybackDownloadProgress(true);
			ControllerHandler.showPlaybackDialogVisible(true);
			loaded = ControllerHandler.loadPlaybackURL( url );
		} catch (Exception e) {
			e.printStackTrace();
		} 
		ControllerHandler.showPlaybackDownloadProgress(false);
		if (loaded) {
			ControllerHandler.resetPlayback();
			ControllerHandler.playPlayback();
		}
		else {
			showMainWindow();
			ControllerHandler.playbackActionSelection(null);
		}
	}
	

	public void resizeVideo(){
		if (PropertyManager.getBooleanProperty("FULLSCREEN",false ))
			resizeFSVideo();
		else {
			m_mainWindow.scaleVideo();
		}		
	}
	public void resizeFSVideo(){
				scaleFSVideo();
	}
	
	/**
	 * Fits the remote screen to the full-screen content area in fixed point, where 1000 means 100
	 * percent. Example: 1920x1080 content and a 1024x768 panel give sw 1875 and sh 1406. Keeping
	 * the aspect uses 1406, so the video scale is 1.406 and the mouse scale about 0.711; the video
	 * is 1439x1079, centred at 240,0. Otherwise the video is stretched by 1.875 and 1.406. Zero
	 * sizes skip the work and avoid division by zero.
	 */
	public void scaleFSVideo() {
		Rectangle newBounds = m_fullScreenWindow.getContentPane().getBounds();
		int newWidth = newBounds.width;
		int newHeight = newBounds.height;
		// fill the screen!!
		if (newWidth > 0 && newHeight > 0) {
		// scale frame by the ratio of the window width to the frame width, and window height to frame height
			DefaultVideoPanel vp =  (DefaultVideoPanel)m_fullScreenVideoPanel;
			// The cast requires the factory to return a DefaultVideoPanel for full screen.
			int remotePanelWidth = vp.getPrefWidth();
			int remotePanelHeight = vp.getPrefHeight();
					if(remotePanelWidth > 0 && remotePanelHeight > 0){
						int sw = (1000*newWidth)/remotePanelWidth;
						int sh = (1000*newHeight)/remotePanelHeight;
						if (CMDUtil.isScaleFSKeepAspectOn()) {//a scale value of 1000 means 100%
								int minMultiplier = Math.min(sw, sh);
								double mouseScaleFactor = ((double)minMultiplier*1.0)/1000.0;
								vp.setScale(mouseScaleFactor);
								uiSession.getVirtualMouse().setMouseScale(Math.pow(mouseScaleFactor, -1.0));
								int newVidWidth = (vp.getPrefWidth()*minMultiplier)/1000;
								int newVidHeight = (vp.getPrefHeight()*minMultiplier)/1000;
								int xShift = (newWidth - newVidWidth)/2;
								int yShift = (newHeight - newVidHeight)/2;
								vp.setLocation(xShift,yShift);
						} else {
							//anamorphic scaling
							int width = 0;
							int height = 0;
							double hScale = (sw*1.0)/1000.0;
							double vScale = (sh*1.0)/1000.0;
							vp.setScale(hScale,vScale);
							width = (vp.getPrefWidth()*sw)/1000;
							height = (vp.getPrefHeight()*sh)/1000;
							int xShift = (newWidth - width)/2;
							int yShift = (newHeight - height)/2;
							double hMouseScale = Math.pow(hScale, -1.0);
							double vMouseScale = Math.pow(vScale, -1.0);
							// In player modes the anamorphic branch leaves the mouse scale
							// unchanged.
							if (!isPlaybackMode() && !isDVRPlayerMode())
								uiSession.getVirtualMouse().setMouseScale(hMouseScale, vMouseScale);
							vp.setLocation(xShift,yShift);
						} 
						vp.invalidate();
					}
		} //width not zero
	}
	
	
	/**
	 * Remembers whether the DVR toolbar was visible, because closeOpenDialogs closes it, and shows
	 * it again afterwards. It also leaves full screen, puts the main menu in stall mode and marks
	 * the mini window when mini mode is on.
	 */
	public void linkInturrupted() {		
		boolean dvrWidgetsWereUp = false;
		if( null != getDVRToolbarDialogController() ) {
			dvrWidgetsWereUp = getDVRToolbarDialogController().isVisible();
		}
		closeOpenDialogs();
		if (PropertyManager.getBooleanProperty("FULLSCREEN",
				false)) {
			PropertyManager.setPropertyAndFire("FULLSCREEN",
					false);			
		}
		Trace.logInfo(TRACE_CONTEXT,"linkInturrupted..");
		mMainWindowMenu.setStallMode(true);
		miniWindow.invalidate();
		if (PropertyManager.getBooleanProperty("PROP_MINIMODE",false)) 
				miniWindow.setLinkInterupted();
		if(dvrWidgetsWereUp) {
			getDVRToolbarDialogController().showDialog();	
		}
		
	}
	
	/**
	 * The full-screen menu leaves stall mode only when FULLSCREEN is true; the main menu and the
	 * mini window are reset as well.
	 */
	public void linkResumed() {
		if (PropertyManager.getBooleanProperty("FULLSCREEN",
				false)) {			
			mFullScreenMenu.setStallMode(false);
		}
		Trace.logInfo(TRACE_CONTEXT,"linkResumed..");
		mMainWindowMenu.setStallMode(false);
		if (PropertyManager.getBooleanProperty("PROP_MINIMODE", false))
					miniWindow.setLinkResumed();
	}
	
	/**
	 * Clears stall and reconnect state on both menus, the mini window and the main window,
	 * whatever the current mode.
	 */
	public void reconnected() 
	{
		Trace.logInfo(TRACE_CONTEXT, "reconnected..");
			mFullScreenMenu.setStallMode(false);
			miniWindow.setReconnectMode(false);
			mMainWindowMenu.setStallMode(false);
			mMainWindowMenu.revalidate();
			mMainWindowMenu.repaint();
			getMainWindow().setReconnectMode(false);
		
	}
	/**
	 * Leaves full screen, marks the main menu, mini window and main window as reconnecting, and
	 * stops single-cursor mode.
	 */
	public void reconnecting() {
		System.out.println("DefaultViewerMainController: in reconnecting");
		miniWindow.setReconnectMode(true);
		if (PropertyManager.getBooleanProperty("FULLSCREEN",
				false)) {
			PropertyManager.setPropertyAndFire("FULLSCREEN",
					false);
		}
		Trace.logInfo(TRACE_CONTEXT,"reconnecting..");
		mMainWindowMenu.setStallMode(true);
		miniWindow.invalidate();
		getMainWindow().setReconnectMode(true);
		stopSingleCursorMode();	
	}		
		/**
		 * Both mouse handlers are cast to SingleCursorMouseSupport. If either one is active, both
		 * are turned off and the title is reset from TITLE, with MainWindow_Title as the default.
		 * In full screen the menu bar is shown again.
		 */
		public void stopSingleCursorMode()
		{
			if(getNormalViewMouseSupport()!=null && (((SingleCursorMouseSupport)getNormalViewMouseSupport()).isEnabled() || ((SingleCursorMouseSupport)getFullScreenViewMouseSupport()).isEnabled()) ) {
				((SingleCursorMouseSupport)getNormalViewMouseSupport()).setEnabled(false);
				((SingleCursorMouseSupport)getFullScreenViewMouseSupport()).setEnabled(false);	
				Trace.logInfo(TRACE_CONTEXT,"Single Cursor deactivated...");
				String msessionTitle = (String)PropertyManager.getProperty("TITLE", AppResourceManager.get("MainWindow_Title"));			
				setViewerTitle(msessionTitle);
				if (PropertyManager.getBooleanProperty(
						"FULLSCREEN", false))
					getFullScreenWindow().showMenubar();
			}					
			
		}

	/**
	 * Checks the dialogs in a fixed order and stops at the first visible one; controllers not yet
	 * created count as closed.
	 */
	public boolean isAnyDialogsOpen()
	{
		boolean bReturnVal = false;
		if ( m_userListDialogController != null )
			bReturnVal = m_userListDialogController.isDialogVisible();
		if ( !bReturnVal && (chatDialogController!=null))
			bReturnVal = chatDialogController.isDialogVisible();
		if ( !bReturnVal )
			bReturnVal = ControllerHandler.isVideoQualitySliderDialogVisible ();
		if ( !bReturnVal  && (m_statsDialogController!=null))
			bReturnVal = m_statsDialogController.isDialogVisible ();	
		if ( !bReturnVal  && (m_createImageDialog!=null ))
			bReturnVal = m_createImageDialog.isVisible ();
		if ( !bReturnVal  && (dvrToolbarDialogController!=null ))
			bReturnVal = dvrToolbarDialogController.isVisible ();		
		if ( !bReturnVal  && (exportDialogController!=null ))
			bReturnVal = exportDialogController.isVisible ();
		if ( !bReturnVal )
			bReturnVal = ControllerHandler.isServerSideDialogVisible ();
		if ( !bReturnVal )
			bReturnVal = ControllerHandler.isSmartCardDialogVisible ();
		if (!bReturnVal )
			bReturnVal = ControllerHandler.isManualVideoAdjustDialogVisible();
		return bReturnVal;
	}
	
	/**
	 * Closing has side effects: a running export is cancelled, and the create-image step below
	 * also cancels a running image job.
	 */
	public void closeOpenDialogs()
	{
		if ( m_optionsDialogController != null )
			m_optionsDialogController.closeDialog();
		if ( m_userListDialogController != null )
			m_userListDialogController.closeDialog();
		if ( chatDialogController != null )
			chatDialogController.closeDialog ();
		ControllerHandler.closeVideoQualitySliderDialog();
		if ( m_statsDialogController != null )
			m_statsDialogController.closeDialog ();
		if ( m_hottkeyConfigDlg != null )
			m_hottkeyConfigDlg.setVisible (false);
		if ( m_onScreenKeyboardController != null )
			m_onScreenKeyboardController.closeDialog();
		// Whenever a create-image dialog object exists, the in-progress flag is cleared, the
		// dialog is closed with 1, and a running native image job is cancelled.
		if ( m_createImageDialog != null )
		{
			VMMenuController.setCreateImageInProgress( false );
			m_createImageDialog.closeDialog(1);	
			 if( vmNativeLibrary.isImageRunning()) {
				 vmNativeLibrary.createImageCancel();
			 }				
		}
		if (dvrToolbarDialogController != null )
			dvrToolbarDialogController.closeDialog();
		if (exportDialogController != null )
		{
			if( uiSession.isExportVideoInProgress() ){
				exportDialogController.cancelExportProgress();
			}
			exportDialogController.clearAndClose();
		}
		ControllerHandler.closeServerSideDialog();
		ControllerHandler.closeSmartCardMapDialog(); 
		ControllerHandler.closeManualVideoAdjustDialog();
	}
	
	public MacroHotkeyManager getMacroHotkeyManager()
	{
		return m_macroManager;
	}

	/**
	 * Created on the first request and reused afterwards.
	 */
	public OnScreenKeyboardController getOnScreenKeyboardController()
	{
		if ( m_onScreenKeyboardController == null )
			m_onScreenKeyboardController = new OnScreenKeyboardController( this );
		return m_onScreenKeyboardController;
	}
	
	public int getSingleCursorTermDefaultUSBKey(){
		return uiSession.getSingleCursorTermDefaultUSBKey();
	}


	/**
	 * Disconnects virtual media if the library was loaded, then resets the menus through
	 * vmSessionAborted.
	 */
	public void userAbortedAppLaunch(){	
		if (getVMNativeLibrary() != null)
			getVMNativeLibrary().disconnect();
		vmSessionAborted(true);
	}
			
	/**
	 * Loads the virtual media native library.
	 * 
	 * @return true if the library was loaded by this call
	 */
	private boolean loadVMNativeLibrary() {
		
	// Returns true only when this call loaded the library; if the library was already loaded, the
	// result is false.
	boolean vmLibLoaded = false ;
	
		// With the VM menu style and CAPABILITY_VM exactly DISABLE, nothing is loaded.
		boolean bVMDisabled = CMDUtil.isVMMenuStyle() && PropertyManager.getStringProperty("CAPABILITY_VM").equals("DISABLE");
		if( bVMDisabled ) {								
			return vmLibLoaded ;
		}
		
			try {
				if ( vmNativeLibrary == null )
				{				
					
					Trace.logInfo(TRACE_CONTEXT,"Loading VMedia Native Library");
					vmNativeLibrary = new RPVMNativeLibrary();
					vmNativeLibrary.initLibrary();	
					vmLibLoaded = true;
				}				
			} catch (Exception se) {				
				// On failure the field is cleared, so getVMNativeLibrary returns null afterwards.
				vmNativeLibrary = null;
				Trace.logError(TRACE_CONTEXT,"VMedia Native Library Failed to load", se);	
			}
		
		return vmLibLoaded;
	}
	
	public RPVMNativeLibrary getVMNativeLibrary(){
		return vmNativeLibrary;
	}
	
	/**
	 * Sets the title of the main and full screen windows.
	 * 
	 * @param title the new title
	 */
	public void setViewerTitle( String title )
	{
		// The main window title passes through Format.getDecodedString; the full-screen window
		// gets the raw text.
		if ( m_mainWindow != null )
			m_mainWindow.setTitle(Format.getDecodedString(title));
		if ( m_fullScreenWindow != null )
			m_fullScreenWindow.setTitle(title);
	}
	/**
	 * Run on the event thread by initRunnable. App actions and the menus' controller are set only
	 * in live mode. The windows come from the factory and use DO_NOTHING_ON_CLOSE, so closing goes
	 * through MainWindowListener and exitApp, whose confirmations can keep the window open.
	 */
	class InitializeRunnable implements Runnable
	{
		public void run()
		{
			if ( !isPlaybackMode() && !isDVRPlayerMode())
				m_appActions = m_factory.createAppActions( DefaultViewerMainController.this );

			
			if( mMainWindowMenu == null) {
				mMainWindowMenu = new DefaultMainMenu();
			}
			if( mFullScreenMenu == null) {
				mFullScreenMenu = new DefaultMainMenu();
			}
			if ( !isPlaybackMode() && !isDVRPlayerMode()) {
				mMainWindowMenu.setMainController(DefaultViewerMainController.this);
				mFullScreenMenu.setMainController(DefaultViewerMainController.this);
			}
			
			Trace.logInfo(TRACE_CONTEXT,"Creating Window componentns");
			m_mainWindow = m_factory.createMainWindow( DefaultViewerMainController.this, mMainWindowMenu );
			m_fullScreenWindow = m_factory.createFullScreenWindow( DefaultViewerMainController.this, mFullScreenMenu );
			miniWindow = m_factory.createMiniModeWin( DefaultViewerMainController.this );

    		m_fullScreenWindow.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
			m_fullScreenWindow.addWindowListener(m_mainWindowListener);
			m_mainWindow.pack();
    		m_mainWindow.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
    		m_mainWindow.addWindowListener( m_mainWindowListener );
    		// Captured after the first pack, once the factory has set the title.
    		m_originalFrameTitle = m_mainWindow.getTitle();

			// set minimized repaint property
			m_videoPanel.setPaintEachFrame( true );
			miniVideoPanel.setPaintEachFrame( true );

			m_mainWindow.pack();
			// Centres the window horizontally, 5 pixels below the top: a 1920-wide screen and a
			// 1040-wide window give x = 440.
			Dimension ss = ( Toolkit.getDefaultToolkit().getScreenSize() );
			int windowWidth = m_mainWindow.getSize().width;
			int windowX = ((ss.width - windowWidth)/2);
			m_mainWindow.setLocation(windowX,5);			
			
		}
	}

	/**
	 * Watchdog that shutdown schedules while virtual media disconnects. It ignores save errors and
	 * exits with 0.
	 */
	class ViewerExitTask extends TimerTask {
		@Override
		public void run() {
			try {
				saveAndCloseViewer();
			}catch (Exception e)
			{
				
			}
			System.exit(0);			
		}		
	}

	class MainPropertyListener implements PropertyChangeListener
	{
		public MainPropertyListener()
		{
		}

		/**
		 * For VIDEO_PANEL_SIZE_CHANGED: in playback the window is packed. With scaling on, the
		 * first change packs and centres for the video and later ones rescale. Without scaling and
		 * with a visible window, scaling is turned off and the first change packs to the content.
		 * Otherwise the full-screen video is rescaled. ASPECT_WIN_ON and ASPECT_FS_ON rescale the
		 * main window and the full-screen video, whichever applies.
		 */
		public void propertyChange( PropertyChangeEvent evt )
		{
			String name = evt.getPropertyName();
			if ( name.equalsIgnoreCase( "VIDEO_PANEL_SIZE_CHANGED" ) )
			{
				if ( m_playbackMode )
				{
					m_mainWindow.pack();
				}
				else if ( CMDUtil.isScalingOn() )
				{
					if ( startup )
					{
						startup = false;
						m_mainWindow.packForVideo();
						m_mainWindow.invokeMainWinComponentListener();
						m_mainWindow.centerWindow();
					}
					else
					{
						resizeVideo();
					}
				}
				else if ( m_mainWindow.isVisible() )
				{
					m_mainWindow.toggleScaling( false );
					m_mainWindow.validate();
					if ( startup )
					{
						startup = false;
						// pack(1) is used when the real content pane is the frame's content pane;
						// otherwise packForVideo is used.
						if ( m_mainWindow.getRealContentPane() == m_mainWindow.getContentPane() )
							m_mainWindow.pack( 1 );
						else
							m_mainWindow.packForVideo();
					}
					m_mainWindow.invokeMainWinComponentListener();
				}
				else if ( PropertyManager.getBooleanProperty( "FULLSCREEN", false ) )
				{
					scaleFSVideo();
				}
			}
			else if ( name.equalsIgnoreCase( "ASPECT_WIN_ON" ) )
			{
				m_mainWindow.scaleVideo();
				m_mainWindow.invalidate();
				m_mainWindow.repaint();
				if ( PropertyManager.getBooleanProperty( "FULLSCREEN", false ) )
					scaleFSVideo();
			}
			else if ( name.equalsIgnoreCase( "ASPECT_FS_ON" ) )
			{
				scaleFSVideo();
				if ( !PropertyManager.getBooleanProperty( "FULLSCREEN", false ) )
				{
					m_mainWindow.scaleVideo();
					m_mainWindow.invalidate();
					m_mainWindow.repaint();
				}
			}
		}
	}

	/**
	 * Added to both windows, yet WINDOW_CLOSING is set to MainWindow whichever window fired.
	 */
	public class MainWindowListener extends WindowAdapter
	{
		@Override
		public void windowClosing( WindowEvent e )
		{
			setExitInvokeByUser( true );
			PropertyManager.setProperty( "WINDOW_CLOSING", "MainWindow" );
			exitApp( 0 );
		}
	}
	
	public int sendMSDCmd(int msdCmd) {
		return -12;
	}
	
	/**
	 * If the width is above 832 or the height above 624, the next smaller resolution is chosen;
	 * otherwise the next larger one. For example, 1024x768 goes down and 800x600 goes up. The
	 * request is sent to the host and scaling is turned off.
	 */
	public void sendNextResolution(int resWidth, int resHeight) {
		Dimension curResolution = new Dimension(resWidth,resHeight);
		Dimension nextResolution = null;
		if( (resWidth > 832) || (resHeight > 624) ) {
			nextResolution = UIUtil.getNextSmallerResolution(curResolution,curResolution);
		} else {
			nextResolution = UIUtil.getNextLargerResolution(curResolution,curResolution);
		}		
		getClientViewer().setHostResolution(nextResolution.width, nextResolution.height);
		setScaling(false);		
	}
	
	/**
	 * Searches one of the two popups, picked by FULLSCREEN, for the VDiskMenuItem whose ID equals
	 * driveId, and returns the first match or null.
	 */
	public VDiskMenuItem getVDiskCopyMenuItem(int driveId){
		VDiskMenuItem vDiskmenuItem = null;
		boolean bFullScreen =  PropertyManager.getBooleanProperty("FULLSCREEN",false);
		JPopupMenu menu = null;
		if (bFullScreen) {
			menu = (JPopupMenu) getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		}else{
			menu = (JPopupMenu) getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		}
		if (menu != null) {
			for (int i = 0; i < menu.getComponentCount(); i++) {
				if (!(menu.getComponent(i) instanceof JMenuItem))
					continue;
				JMenuItem item = (JMenuItem) menu.getComponent(i);
				if (!(item instanceof VDiskMenuItem))
					continue;
				VDiskMenuItem menuItem = (VDiskMenuItem) item;
				if (menuItem.getID() == driveId) {
					vDiskmenuItem =menuItem;				
					return vDiskmenuItem;
				}
			}
		}
		return vDiskmenuItem;
	}
	
	/**
	 * Looks in the popup for the current mode for the item with driveId and brings it in line with
	 * the drive. An item that is selected but no longer mapped becomes disconnected. One that is
	 * mapped but unselected becomes connected with its local drive id. A changed drive type
	 * updates the text and type. Returns true if the item exists; an out-of-range index ends the
	 * scan with false.
	 */
	public boolean isDriveOnMenu( int driveId, VMRemoteDrive drive ) {
		JPopupMenu menu;		
		boolean bFullScreen =  PropertyManager.getBooleanProperty("FULLSCREEN",false);
		if (bFullScreen) {
			 menu = (JPopupMenu) getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		}else{
			 menu = (JPopupMenu) getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		}
		try {
			for (int i = 0; i < menu.getComponentCount(); i++) {
				if (!(menu.getComponent(i) instanceof JMenuItem))
					continue;
				JMenuItem item = (JMenuItem) menu.getComponent(i);
				if (!(item instanceof VDiskMenuItem))
					continue;
				VDiskMenuItem menuItem = (VDiskMenuItem) item;
				if (menuItem.getID() == driveId) {
					
					if (menuItem.isSelected() && !drive.isMappedLocally()) {
						menuItem.setConnected(false);
					} else if (drive.isMappedLocally() && !menuItem.isSelected()) {
						menuItem.setConnected(true);
						menuItem.setMappedTo(drive.getLocalDriveId());
					}
					
					//Drive type changed: update the item text and type
					if( menuItem.getType() != drive.getRemoteDriveType() ){
						menuItem.setText(AppResourceManager.get("VirtualMedia_Map") + " " + drive.getName());
						menuItem.setType((byte)drive.getRemoteDriveType());
						menu.updateUI();
					}
					return true;
				}
			}
		} catch ( ArrayIndexOutOfBoundsException e) {
			
		}
		return false;
	}
	
	public void setVMMEnuHandler( VMMenuHandler handler ) {
		vmMenuHandler = handler;
	}
	
	public VMMenuHandler getVMMenuHandler() {
		return vmMenuHandler;
	}
		
	/**
	 * Unchecks the activate item, disables the RDOC items, removes the drive items and fires
	 * VM_CONNECTION_SECURE as null.
	 */
	public void vmSessionAborted(boolean bShutDown) {
		System.out.println("in DefaultViewerMainController::vmSessionAborted ");
		// enable connect menu, set state
		setActiveMenuState(false);
		// remove all drivesFromMenu
		if (isRDOCEnabled) {
			setEnableRDOCFromMenu(false);
		}
		removeDrivesFromMenu();
		
		if (isRDOCEnabled) {
			// disable the rdoc mount menu item
			setRDOCUnmountAllFromMenu(false);
		}

		PropertyManager.setPropertyAndFire("VM_CONNECTION_SECURE", null);
	}
	
	/**
	 * An interrupt ends the wait early and is otherwise ignored.
	 */
	public void setActiveMenuEnabled(boolean bEnabled) {		
		
		if( bEnabled ) {
			// Short delay before enabling the menu item.
			try {
				Thread.sleep( 10 );
			} catch (InterruptedException ex) {}
		}	
		CheckedMenuItem menuItem = getMainWindowMenu().getVMediaActivateMenuItem();
		menuItem.setEnabled(bEnabled);
		CheckedMenuItem fsMenuItem = getFullScreenWindowMenu().getVMediaActivateMenuItem();
		fsMenuItem.setEnabled(bEnabled);		
		menuItem.revalidate();
		menuItem.repaint();
		fsMenuItem.invalidate();
		fsMenuItem.repaint();
	}
	
	/**
	 * Sets both activate items. With different active names, the text switches between
	 * Menu_Activate and Menu_DeActivate instead of showing the check icon.
	 */
	public void setActiveMenuState(boolean state) {
		
		System.out.println("DefaultViewerMainController:: setActiveMenuState to " + state);
		boolean bShowIcon = true;
		if(sepDeactiveName){
			bShowIcon = false;		
		}
		CheckedMenuItem menuItem = getMainWindowMenu().getVMediaActivateMenuItem();
		menuItem.setSelected(state, bShowIcon);
		CheckedMenuItem fsMenuItem = getFullScreenWindowMenu().getVMediaActivateMenuItem();
		fsMenuItem.setSelected(state, bShowIcon);
		if(sepDeactiveName){
			if(state){
				String deactive = AppResourceManager.get("Menu_DeActivate");
				menuItem.setText(deactive);
				fsMenuItem.setText(deactive);
			}else{
				String active = AppResourceManager.get("Menu_Activate");
				menuItem.setText(active);
				fsMenuItem.setText(active);
			}	
							
		}
		menuItem.revalidate();
		menuItem.repaint();
		fsMenuItem.invalidate();
		fsMenuItem.repaint();
	}
	
	/**
	 * Scans each popup from the start for the first item titled Mount or Unmount, then updates
	 * both with the single-item overload.
	 */
	public void poppulateRDOCMenu( VMDriveList list ) {
		JPopupMenu mainMenu = (JPopupMenu)getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		JPopupMenu fsPopup  = (JPopupMenu)getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		JMenuItem mainMountMenuItem = null;
		JMenuItem fullScreenMenuItem = null;
		
		for( int index = 0; ; index++ ) {
			boolean exit = false;
			if( mainMenu.getComponent(index) instanceof JMenuItem ) {
				JMenuItem menuItem = (JMenuItem)mainMenu.getComponent(index);
				if( menuItem.getText().equals(AppResourceManager.get("MainMenu_VM_Mount")) ) {
					mainMountMenuItem = menuItem;
					exit = true;
				}
				if(!exit && menuItem.getText().equals(AppResourceManager.get("MainMenu_VM_Unmount"))) {
					mainMountMenuItem = menuItem;
					exit = true;
				}				
			}			
			if( exit ) {
				break;
			}
		}
		
		for( int index = 0; ; index++ ) {
			boolean exit = false;
			if( fsPopup.getComponent(index) instanceof JMenuItem ) {
				JMenuItem menuItem = (JMenuItem)fsPopup.getComponent(index);
				if( menuItem.getText().equals(AppResourceManager.get("MainMenu_VM_Mount")) ) {
					fullScreenMenuItem = menuItem;
					exit = true;
				}
				if(!exit && menuItem.getText().equals(AppResourceManager.get("MainMenu_VM_Unmount"))) {
					fullScreenMenuItem = menuItem;
					exit = true;
				}
			}			
			if( exit ) {
				break;
			}
		}
		
		poppulateRDOCMenu( list, mainMountMenuItem );		
		poppulateRDOCMenu( list, fullScreenMenuItem );
	}
	/**
	 * A missing VM_SESSION is treated as a closed session with status 999. The branches are tried
	 * in order. No remote drives on an open session sets the mount action and enables the item. No
	 * mapped drives on an open session enables it without changing the action. A closed session
	 * sets the mount action and disables it. Mapped drives set the unmount action. Example: 3
	 * remote, 1 mapped and status 0 reach the last branch. A null item changes nothing.
	 */
	public void poppulateRDOCMenu( VMDriveList list, JMenuItem menuItem ) {
		String rdoc = PropertyManager.getStringProperty("CAPABILITY_RDOC");
		if( rdoc == null || !rdoc.equals("ENABLE") ) {
			return;
		}
		ImageIcon vmMedia = Icons.getImageIcon(0);
		
		int noOfRemoteDrives = list.getNumRemoteDrives();
		int totalMappedDrives = list.getNumberOfMappedDrives();
		VMSessionStatus vSessionStatus = (VMSessionStatus)PropertyManager.getProperty("VM_SESSION");
		if( vSessionStatus == null) {
			vSessionStatus = new VMSessionStatus();
			vSessionStatus.setStatus(999);
		}
		int status = vSessionStatus.getStatus();
		Trace.logInfo(TRACE_CONTEXT,"propertyChange: got session status=" + status);
		
		// status 999 means the virtual media session is closed
		if( 0 == noOfRemoteDrives && 999 != status 
			  && null != menuItem ) {
			Trace.logInfo(TRACE_CONTEXT,"propertyChange: No remote drives enable Mount Selected menu item");
			menuItem.setAction(ActionHandler.getVMMountAction(this,vmMenuHandler));
			menuItem.setEnabled( true );
			menuItem.setIcon(vmMedia);			
		} else if( 0 == totalMappedDrives && 999 != status && null != menuItem ){
			Trace.logInfo(TRACE_CONTEXT,"propertyChange: all drives unmounted and session not closed");
			menuItem.setEnabled( true );
			menuItem.setIcon(vmMedia);
		} else if( 999 == status && null != menuItem ) {
			Trace.logInfo(TRACE_CONTEXT,"propertyChange: session closed" + status);
			menuItem.setAction(ActionHandler.getVMMountAction(this,vmMenuHandler));
			menuItem.setEnabled( false );
			menuItem.setIcon(vmMedia);
		} else if( 0 < totalMappedDrives
				  && null != menuItem ) {
			Trace.logInfo(TRACE_CONTEXT,"propertyChange: a drive is mounted enable Unmount All menu item");
			menuItem.setAction(ActionHandler.getVMUnMountAction(this,vmMenuHandler,menuItem));
			menuItem.setEnabled( true );
			menuItem.setIcon(vmMedia);
		}
			
	}
	
	/**
	 * Hiding the popup and restoring its visibility makes an open popup show again with its
	 * changed items.
	 */
	private void cycleVisible(JPopupMenu menu){
		if (menu != null) {
			Boolean bMenuVisibile = menu.isVisible();
			menu.setVisible(false);
			menu.setVisible(bMenuVisibile);
		}		
	}
	/**
	 * Adds menu pairs for new drives, and fewer drives than listed items triggers a full rebuild.
	 * A drive is skipped when its status is non-zero and it is not mapped, when it is already
	 * listed (that check also updates it), or when its type is 0. A mapped drive is titled by its
	 * local file name, for example disk.iso for /images/disk.iso, or by the whole path when the
	 * name is blank. With zero drives, everything is removed and RDOC enabling follows the
	 * connection status.
	 */
	public void poppulateVMediaMenu( VMDriveList list ) {
		int totalNoOfDrives = list.getNumRemoteDrives();
		JPopupMenu mainMenu = (JPopupMenu)getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		JPopupMenu fsPopup  = (JPopupMenu)getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		if( totalNoOfDrives < m_currentVDiskCount ) {
			removeDrivesFromMenu();
			winDiskList.clear();
			fsDiskList.clear();
			m_currentVDiskCount = 0;
		}
		Boolean bDrivePopulatedOnMenu = false;
		if( totalNoOfDrives > 0 ) {
			int index = 0;
			while( index < totalNoOfDrives ) {
				VMRemoteDrive drive = list.getRemoteDrive(index);
				
				if( (drive.getStatus() != 0) && !drive.isMappedLocally()  ){
					index++;
					continue;
				}
				//skip drives that are already on the menu
				if( isDriveOnMenu( index, drive) ) {
					index++;
					continue;
				}
				String driveTitle = drive.getName();
				int driveType = drive.getRemoteDriveType();
				if( driveType == 0 ){
					index++;
					continue;
				}
				if( drive.isMappedLocally())
				{
					String drivePath=list.getLocalDriveById(drive.getLocalDriveId()).getPath();
					File file=new File(drivePath);
					String driveName=file.getName();
					if((driveName==null)||(driveName.trim().length()==0))
						driveName=drivePath;
					driveTitle=driveName;
					Trace.logInfo(TRACE_CONTEXT,"File Name::"+ driveName);
				}
				bDrivePopulatedOnMenu = true;
				String buffer = AppResourceManager.get("VirtualMedia_Map_Menu", new Object[] { driveTitle } ); 
				Trace.logInfo(TRACE_CONTEXT,"addVDiskMenuItems: " + buffer + " Index: " + index);
				
		
				VDiskMenuItem mainDriveMenu = new VDiskMenuItem(this, index,buffer, (byte) driveType,drive.getStatus() );
				VDiskMenuItem fsDriveMenu = new VDiskMenuItem(this, index,buffer, (byte) driveType ,drive.getStatus());
				// The separator is added only together with drive index 0, so when that drive is
				// skipped the list has no separator.
				if( index == 0 ) {
					JSeparator vDiskSeparator = new JSeparator();					
					vDiskSeparator.setName(VMEDIA_SEPERATOR);
					JSeparator vDskSeparatorFS = new JSeparator();					
					vDskSeparatorFS.setName(VMEDIA_SEPERATOR);					
					mainMenu.add( vDiskSeparator );
					fsPopup.add( vDskSeparatorFS );
					winDiskList.add( vDiskSeparator );
					fsDiskList.add( vDskSeparatorFS );					
				}
				mainMenu.add(mainDriveMenu);
				fsPopup.add( fsDriveMenu );
				winDiskList.add(mainDriveMenu);
				fsDiskList.add( fsDriveMenu );				
				m_currentVDiskCount++;
				index++;
			}
			// Popups are cycled and the RDOC items refreshed only when at least one drive was
			// added in this call.
			if( bDrivePopulatedOnMenu ) {
				//Reset the visibility of the drop down menu.
				cycleVisible(mainMenu);
				cycleVisible(fsPopup);
			}
			//RDOC
			if( isRDOCEnabled && bDrivePopulatedOnMenu) {				
				poppulateRDOCMenu(list);
			}
		} else {
			Trace.logInfo(TRACE_CONTEXT,"poppulateVMediaMenu with Zero Remote Drives");
			removeDrivesFromMenu();
			winDiskList.clear();
			fsDiskList.clear();

			if(isRDOCEnabled) {
				setRDOCUnmountAllFromMenu(false);
				int result=VMMenuHandler.getNativeLibrary().getConnectionStatus();
				setEnableRDOCFromMenu(result==VMConstants.VMAPI_CONNECTED );		
			}				
		}
	}
	
	/**
	 * Removes only the tracked separators and drive items from both popups and clears the lists;
	 * drives are not unmapped here.
	 */
	public void removeDrivesFromMenu() {
		JPopupMenu mainMenu = (JPopupMenu)getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		JPopupMenu fsPopup  = (JPopupMenu)getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		
		if( mainMenu != null ) {
			for( int index = 0; index < winDiskList.size(); index++ ) {
				mainMenu.remove( (Component)winDiskList.get(index) );
			}
			cycleVisible(mainMenu);
			mainMenu.revalidate();
			mainMenu.repaint();
			winDiskList.clear();
		}
		if( fsPopup != null ) {
			for( int index = 0; index < fsDiskList.size(); index++ ) {
				fsPopup.remove( (Component)fsDiskList.get(index) );
			}
			cycleVisible(fsPopup);
			fsPopup.revalidate();
			fsPopup.repaint();
			fsDiskList.clear();
		}
	}
	
	/**
	 * Applies to whichever popups exist; the per-menu overload checks CAPABILITY_RDOC itself.
	 */
	public void setRDOCUnmountAllFromMenu(boolean bEnabled) {
		JPopupMenu mainMenu = (JPopupMenu)getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		JPopupMenu fsPopup  = (JPopupMenu)getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();

		if( mainMenu != null ) {
			setRDOCUnmountAllFromMenu(mainMenu,bEnabled);
		}
		if( fsPopup != null ) {
			setRDOCUnmountAllFromMenu(fsPopup,bEnabled);
		}		
	}
	public void setEnableRDOCFromMenu(boolean bEnabled) {
		JPopupMenu mainMenu = (JPopupMenu)getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		JPopupMenu fsPopup  = (JPopupMenu)getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		
		if( mainMenu != null ) {
			setEnableRDOCFromMenu(bEnabled,mainMenu);
		}
		if( fsPopup != null ) {
			setEnableRDOCFromMenu(bEnabled,fsPopup);
		}		
	}
	
	/**
	 * Items are matched by their resource text. Enabling assigns the RDOC, mount or unmount
	 * action. Disabling an Unmount item also relabels it as Mount. The popup is cycled after each
	 * item.
	 */
	public void setEnableRDOCFromMenu(boolean bEnabled, JPopupMenu menu) {
		
		if(!isRDOCEnabled) {
			return;
		}
		
		int index = 0;
		try {
			ImageIcon vmMedia = Icons.getImageIcon(0);
			// walks all menu components until the index runs past the end
			while ( true ){
				
				if (!(menu.getComponent(index) instanceof JMenuItem)) {
					index++;
					continue;
				}
				JMenuItem menuItem = (JMenuItem) menu.getComponent(index);
				if (menuItem.getText().equals( AppResourceManager.get("MainMenu_VM_RDOC") )) {
					menuItem.setEnabled( bEnabled );	
					if( bEnabled ) {
						menuItem.setAction( ActionHandler.getVMRDocAction(this) );
					} 
					menuItem.setIcon(vmMedia);
				} else if( menuItem.getText().equals( AppResourceManager.get("MainMenu_VM_Mount") )  ) {
					menuItem.setEnabled( bEnabled );
					if( bEnabled ) {							
						menuItem.setAction( ActionHandler.getVMMountAction(this,vmMenuHandler) );
					} 					
					menuItem.setIcon(vmMedia);
				} else if( menuItem.getText().equals( AppResourceManager.get("MainMenu_VM_Unmount") )  ) {
					menuItem.setEnabled( bEnabled );
					if( bEnabled ) {							
						menuItem.setAction(ActionHandler.getVMUnMountAction( this, vmMenuHandler, menuItem));
					} else {
						menuItem.setText( AppResourceManager.get("MainMenu_VM_Mount"));
					}					
					menuItem.setIcon(vmMedia);
				}
				cycleVisible(menu);
				index++;
			}
		} catch ( java.lang.ArrayIndexOutOfBoundsException ex) {			
		}
	}
	
	/**
	 * Reads CAPABILITY_RDOC directly instead of isRDOCEnabled; it sets only the first Mount item
	 * and then stops.
	 */
	public void setRDOCUnmountAllFromMenu(JPopupMenu menu, boolean bEnabled) {
		
		boolean bRDOCEnabled = false;
		String rDocStatus = PropertyManager.getStringProperty("CAPABILITY_RDOC");
		if (rDocStatus != null && rDocStatus.equals( "ENABLE" )) {
			bRDOCEnabled = true;
		}
		
		if(!bRDOCEnabled) {
			return;
		}
		
		int index = 0;
		try {
			ImageIcon vmMedia = Icons.getImageIcon(0);
			// walks the menu until the mount item is found or the index runs past the end
			while ( true ){
				
				if (!(menu.getComponent(index) instanceof JMenuItem)) {
					index++;
					continue;
				}
				JMenuItem menuItem = (JMenuItem) menu.getComponent(index);
				if( menuItem.getText().equals( AppResourceManager.get("MainMenu_VM_Mount") )  ) {
					menuItem.setEnabled( bEnabled );
					menuItem.setIcon(vmMedia);
					cycleVisible(menu);
					return;
				}
				index++;
			}
		} catch ( java.lang.ArrayIndexOutOfBoundsException ex) {			
		}
	}
	

	/**
	 * While virtual media reconnects, hides both popups, unchecks the activate items and removes
	 * the drive items.
	 */
	public void vmReconnectStarted() {
		JPopupMenu mainMenu = (JPopupMenu)getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		JPopupMenu fsPopup  = (JPopupMenu)getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		mainMenu.setVisible(false);
		fsPopup.setVisible(false);
		setActiveMenuState(false);
		removeDrivesFromMenu();
	}
	
	/**
	 * Re-enables both popups and checks the activate items again.
	 */
	public void vmReconnectEnd() {
		JPopupMenu mainMenu = (JPopupMenu)getMainWindowMenu().getVMediaActivateMenuItem().getParent();
		JPopupMenu fsPopup  = (JPopupMenu)getFullScreenWindowMenu().getVMediaActivateMenuItem().getParent();
		mainMenu.setEnabled(true);
		fsPopup.setEnabled(true);
		
		setActiveMenuState(true);
	}
	
	private void removeDrivesFromMenu(JPopupMenu menu) {
		int index = 0;
		try {
			while ( true ){
				
				if (menu.getComponent(index) instanceof JMenuItem) {
					JMenuItem menuItem = (JMenuItem) menu.getComponent(index);
					if (menuItem instanceof VDiskMenuItem) {
						//Perform unmapping
						Trace.logInfo(TRACE_CONTEXT,"removeDrivesFromMenu Unmapp drive");
						vmMenuHandler.unmapDrive( (VDiskMenuItem)menuItem );
						menu.remove( menuItem );
						index = 0;											
					}
				} else 
				if ( menu.getComponent(index) instanceof JSeparator ) {
					if( menu.getComponent(index).getName() != null && menu.getComponent(index).getName().equalsIgnoreCase(VMEDIA_SEPERATOR) ) {
						menu.remove( menu.getComponent(index) );
						index = 0;						
					}
				}
				index++;
			}
		} catch ( java.lang.ArrayIndexOutOfBoundsException ex) {			
			menu.invalidate();
		}
	
	}		
}
