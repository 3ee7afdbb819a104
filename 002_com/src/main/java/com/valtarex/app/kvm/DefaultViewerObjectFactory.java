package com.valtarex.app.kvm;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ControllerHandler;
import com.valtarex.app.DefaultVideoPanel;
import com.valtarex.app.VideoPanel;
import com.valtarex.app.components.FullScreenWindow;
import com.valtarex.app.components.MainWindow;
import com.valtarex.app.components.MiniModeWindow;
import com.valtarex.app.components.StatusPanel;
import com.valtarex.app.components.UserInfoStatus;
import com.valtarex.app.kvm.actions.KVMAppActions;
import com.valtarex.app.kvm.dvr.player.DVRPlayerMainMenu;
import com.valtarex.app.kvm.keyboard.KeyboardSupport;
import com.valtarex.app.kvm.keyboard.NativeKeyboard;
import com.valtarex.app.kvm.keyboard.SwingKeyboardSupport;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.app.kvm.mouse.SingleCursorMouseSupport;
import com.valtarex.app.kvm.mouse.SwingMouseSupport;
import com.valtarex.app.kvm.optionsdialog.TabbedOptionsDialogController;
import com.valtarex.app.security.SecurityDialogController;
import com.valtarex.app.ui.UIHostListenerAdapter;
import com.valtarex.app.users.UserListDialogController;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * A factory class that produces dialogs, windows, menus and other
 * KVM specific &quot;views&quot;.
 */
public class DefaultViewerObjectFactory implements ViewerObjectFactory
{
    /**
     * These fields keep the last window, menu and status panel built. PowerStateListener reads
     * windowMain, windowFullscreen and menuFullscreen when an event arrives, not when it is
     * constructed.
     */
    private MainWindow windowMain;
    private FullScreenWindow windowFullscreen;
    private MiniModeWindow miniWin;
    private DefaultMainMenu menu;
    private DefaultMainMenu menuFullscreen;
    private StatusPanel panelStatusMain;
    private StatusPanel panelStatusFullscreen;
    public static final String VMPRIVILEGE = "vmprivilege";
    private final static String TRACE_CONTEXT = "DefaultViewerObjectFactory";

    public DefaultViewerObjectFactory()
    {
    }

    /**
     * Construct a video display panel that can be used to display
     * video from the host device.
     * 
     * @return Video display component
     */
    public VideoPanel getDefaultVideoPanel()
    {
        return new DefaultVideoPanel();
    }
    
    public VideoPanel getDefaultVideoPanel(boolean grabFocus, boolean singleRequestMode)
    {
        return new DefaultVideoPanel(grabFocus, singleRequestMode);
    }

    /**
     * Create the keyboard support.
     * 
     * @param controller
     *            Main controller
     * @return Keyboard support interface
     */
    public KeyboardSupport getKeyboardSupport(DefaultViewerMainController controller)
    {
        KeyboardSupport ks;

        try
        {
            // Creating the native keyboard is where UnsatisfiedLinkError surfaces if its library
            // cannot be linked. The catch below then falls back to Swing keyboard support.
            ks = new NativeKeyboard(controller);
            ks.setLoadFail(false);
            PropertyManager
                    .setProperty("NATIVE_KEYBOARD_SUPPORT", Boolean.TRUE);
        }
        catch (UnsatisfiedLinkError ex)
        {
            PropertyManager.setProperty("NATIVE_KEYBOARD_SUPPORT",
                    Boolean.FALSE);
            // Passthrough is marked unavailable only when the native library fails to load. The
            // Mac accessibility fallback below leaves this property alone.
            PropertyManager.setProperty("PASSTHROUGH_AVAILABLE",
                    Boolean.FALSE);

            System.out.println(" DefaultViewerObjectFactory: Failed to load "
                    + "native keyboard library.");
            System.out.println("  Exception: " + ex.getMessage());
            String libPath = System.getProperty("java.library.path");
            System.out.println("  Library path=" + libPath);

            // use java keyboard support
            ks = new SwingKeyboardSupport(controller);
            // The load-fail flag is true only on this path. The Mac fallback sets it false, so
            // callers can tell a link failure from an accessibility fallback.
            ks.setLoadFail(true);
            // Returning here skips the Mac accessibility check, which applies only to the native
            // keyboard.
            return ks;
        }

        // If running on Mac, check to see if accessibility is enabled. If it's
        // not, then use Java keyboard support.
        if (OS.isMacIntosh() && !ks.isKeyboardAccessible())
        {
            // The native keyboard is dropped here, so it is unregistered before the Swing support
            // takes its place.
            ks.unregister();
            ks = new SwingKeyboardSupport(controller);
            ks.setLoadFail(false);
            PropertyManager.setProperty("NATIVE_KEYBOARD_SUPPORT",
                    Boolean.FALSE);
        }

        return ks;
    }

    /**
     * Create the options dialog.
     * 
     * @param controller
     *            Main controller
     * @return the options dialog controller
     */
    public TabbedOptionsDialogController createOptionsDialog(DefaultViewerMainController controller)
    {
        TabbedOptionsDialogController optionsController = new TabbedOptionsDialogController(
                controller);

        // The general panel is always present. Every other panel depends on a capability or
        // property.
        optionsController.addGeneralPanel();

        // Mouse scaling and mouse acceleration panels are mutually exclusive.
        if (CMDUtil.isRipConnectionSupported())
        {
            optionsController.addMouseScalingPanel();
        }
        else
        {
            optionsController.addMouseAccelPanel();
        }

        if (PropertyManager.getStringProperty("CAPABILITY_BROWSER_OPTIONS")
                .equals("ENABLE"))
        {
            optionsController.addBrowserPanel();
        }

        if (CMDUtil.isVideoQualityTabSupported())
        {
            optionsController.addVideoQualityPanel();
        }

        if (PropertyManager
                .getStringProperty("CAPABILITY_WARN_CLEAR_TEXT")
                .equals("ENABLE"))
        {
            optionsController.addSecurityPanel();
        }

        // All three must hold: both scaling capabilities set to exactly "ENABLE" (case-sensitive),
        // and SCALING nonzero.
        if (PropertyManager.getStringProperty("CAPABILITY_VIDEO_SLALING")
                .equals("ENABLE")
                && PropertyManager.getStringProperty(
                        "CAPABILITY_VIDEO_SCLALING_TAB").equals(
                        "ENABLE")
                && PropertyManager.getIntProperty("SCALING", 0) != 0)
        {
            optionsController.addScalePanel();
        }

        if (PropertyManager.getStringProperty("CAPABILITY_MINIMODE")
                .equals("ENABLE")
                && PropertyManager.getIntProperty("miniMode", 0) == 1)
        {
            optionsController.addMiniModePanel();
        }

        if (PropertyManager.getStringProperty(
                "CAPABILITY_CERTIFICATE_SECURITY_TAB").equals(
                "ENABLE"))
        {
            optionsController.addCertificateSecurityPanel();
        }
        
        if (CMDUtil.isDVRRecorderSupported())
        {
        	optionsController.addDVROptionsPanel();
        }

        return optionsController;
    }

    /**
     * Create the user info dialog.
     * 
     * @param controller
     *            Main controller
     * @return dialog view for user info
     */
    public UserListDialogController createUserListDialog(DefaultViewerMainController controller)
    {
        UserListDialogController userInfoController = new UserListDialogController(controller);

        return userInfoController;
    }

    /*
     * Create the security dialog.
     */
    public SecurityDialogController createSecurityDialog(DefaultViewerMainController controller)
    {
        SecurityDialogController controllerSecurity = new SecurityDialogController(controller);

        return controllerSecurity;
    }

    /**
     * Create the full screen window.
     * 
     * @param controller
     *            Main controller
     * @return full screen window
     */
    public FullScreenWindow createFullScreenWindow(DefaultViewerMainController controller,
            DefaultMainMenu menu)
    {
        // create full screen window
        windowFullscreen = new FullScreenWindow(controller);

        // full screen mode uses a second menubar
        if (menuFullscreen == null)
        {
            // save the full screen window's one and only menubar
            menuFullscreen = menu;

            // if playback mode, don't install a PowerStateListener
            if (!controller.isPlaybackMode())
            {
                // The listener registers itself with the UI session in its constructor, so the
                // instance does not need to be kept.
                new PowerStateListener(controller, menuFullscreen);
            }
        }

        return windowFullscreen;
    }

    /**
     * Create the MainWindow &quot;window&quot;.
     * 
     * @param controller
     *            Main controller
     * @return main window
     */
    public MainWindow createMainWindow(DefaultViewerMainController controller, DefaultMainMenu menu)
    {
        Trace.logInfo(TRACE_CONTEXT, "createMainWindow invoked");

        // DVR player mode is checked first and wins if playback mode is also set. In both of these
        // modes, this.menu, the status panel and the power listener are left untouched.
        if (controller.isDVRPlayerMode())
        {
            // DVR player mode uses its own menu bar
            windowMain = new MainWindow(controller);
            windowMain.setJMenuBar(new DVRPlayerMainMenu(controller.getDVRPlayerController()));
        }
        else if (controller.isPlaybackMode())
        {
            // playback mode uses the playback menu bar
            windowMain = new MainWindow(controller);
            windowMain.setJMenuBar(ControllerHandler.getPlaybackMenubar());
        }
        else
        {
            // the main window menu is only modified in live/non-playback modes

            // if the menu wasn't modified, then use the default menubar
            // created earlier
            if (this.menu == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "createMainWindow assigning default menu");
                this.menu = menu;
            }

            // based on property selection, determine what value will
            // need to be put in the status bar
            if ((panelStatusMain == null)
                    && PropertyManager.getStringProperty(
                            "CAPABILITY_STATUS_BAR").equals("ENABLE"))
            {
                // if property is userinfo disply user name in status bar
                if (PropertyManager.getStringProperty("PROPERTY_STATUS_BAR")
                        .equalsIgnoreCase("userinfo"))
                {
                    panelStatusMain = new UserInfoStatus(controller);
                }
                // if property is status default displa status in status bar
                else
                {
                    panelStatusMain = new StatusPanel(controller, false);
                }
            }

            // build the window frame
            windowMain = new MainWindow(controller, panelStatusMain);

            Trace.logInfo(TRACE_CONTEXT, "createMainWindow setting menubar to the Main Window");

            // set the menubar later on the event thread and repaint the window
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // windowMain and this.menu are read when the runnable runs, not when it is
                    // queued. If a later call has replaced windowMain by then, that newer window
                    // gets the menu.
                    windowMain.setJMenuBar(DefaultViewerObjectFactory.this.menu);
                    windowMain.repaint();
                }
            });

            // listen for power state events
            new PowerStateListener(controller, this.menu);
        }

        return windowMain;
    }

    public MiniModeWindow createMiniModeWin(DefaultViewerMainController mainController)
    {
        miniWin = new MiniModeWindow(mainController);
        return miniWin;
    }

    /**
     * Creates the mouse support for the KVM viewer.
     * 
     * @param controller
     *            the main controller
     * @return KVM mouse support
     */
    public SwingMouseSupport createMouseSupport(DefaultViewerMainController controller,
            Component viewerComponent)
    {
        SwingMouseSupport mouse = null;

        // check if there is a playback url
        if (PropertyManager.getProperty("PLAYBACK_URL", null) != null)
        {
            mouse = new SwingMouseSupport(controller, viewerComponent, true);
        }
        else
        {
            mouse = new SingleCursorMouseSupport(controller, viewerComponent);
        }

        return mouse;
    }

    /**
     * @return CommandLineParser a command line parser instance with argument
     *         specific to KVM.
     */
    public CommandLineParser newCommandLineParser()
    {
        return new KVMCommandLineParser();
    }

    /**
     * Command line parser that accepts arguments specific to KVM.
     */
    class KVMCommandLineParser extends CommandLineParser
    {
        public KVMCommandLineParser()
        {
            super();
            // Adds the vmprivilege argument on top of whatever the base parser accepts.
            addCommandLineParameter(VMPRIVILEGE, VMPRIVILEGE);
        }
    };

    /**
     * build the AppActions interface
     * 
     * @param controller
     *            Main controller
     * @return AppActions interface
     */
    public AppActions createAppActions(DefaultViewerMainController controller)
    {
        return new KVMAppActions(controller);
    }

    /**
     * Notify the main window when the power menu state needs to be updated.
     */
    private class PowerStateListener extends UIHostListenerAdapter
    {
        private DefaultViewerMainController controller = null;
        private DefaultMainMenu menu = null;
        private boolean powerEnabled = false;

        public PowerStateListener(DefaultViewerMainController controller, DefaultMainMenu menu)
        {
            this.controller = controller;
            this.menu = menu;

            // record the initial power state
            powerEnabled = PropertyManager
                    .getBooleanProperty("POWER", false);

            // listen for events
            this.controller.getUISession().addUIHostListener(this);
        }

        /**
         * Create the NEXTBOOT menu when list is received from server
         */
        public void onHostBootOrder(BootDeviceList bootDeviceList)
        {
            // A null list leaves the stored property and all menus unchanged.
            if (bootDeviceList == null)
            {
                return;
            }

            // save boot list in properties
            PropertyManager.setProperty("PROP_NEXT_BOOT_LIST", bootDeviceList);

            // create the menu
            Trace.logInfo(TRACE_CONTEXT, "received host boot order from server, create the menu");
            // Both menus get their entries before anything is validated, so the final layout
            // covers both.
            if (menu != null)
            {
                menu.addNextBootMenu(bootDeviceList);
            }
            if (menuFullscreen != null)
            {
                menuFullscreen.addNextBootMenu(bootDeviceList);
            }

            if (menu != null)
            {
                menu.validate();
            }
            if (menuFullscreen != null)
            {
                menuFullscreen.validate();
            }
            // Windows are validated after their menus, so they lay out with the new menu items.
            if (windowMain != null)
            {
                windowMain.validate();
            }
            if (windowFullscreen != null)
            {
                windowFullscreen.validate();
            }
        }

        /**
         * Update the power menu based on the current power state
         */
        public void onHostPowerState(RPConstants.RP_HOST_POWER state)
        {
            // update power status for this user
            controller.uiSession.setPowerStatus(state);

            // update the power menu
            menu.setPowerMenuStatus(state);
        }
    }
}
