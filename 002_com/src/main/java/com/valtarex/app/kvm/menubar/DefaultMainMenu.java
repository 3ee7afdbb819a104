/*
 * Builds and maintains the Swing menu bar of the KVM viewer. Create methods add top-level menus,
 * and add methods append items bound to actions from AppActions. Each of these is gated by
 * capability strings in PropertyManager and by checks in CMDUtil. The items added are kept in
 * fields so that status methods can later enable, disable or tick them as power, read-only,
 * player, full-screen or stall state changes. Inner listeners registered on the UI session rebuild
 * the scaling submenu and reselect the color, scaling, activation and smart-card items as session
 * events arrive. setMainController must run before any builder that reads m_mainController or
 * actions.
 */
package com.valtarex.app.kvm.menubar;

import com.valtarex.api.smartcard.RPAPICardReaderList;
import com.valtarex.api.viewer.RPAPISessionUserList;
import com.valtarex.api.viewer.RPAPIVideoResolution;
import com.valtarex.api.viewer.RPAPIVideoResolutionList;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ActionHandler;
import com.valtarex.app.components.base.Icons;
import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.actions.ColorModeAction;
import com.valtarex.app.kvm.actions.LaunchRDPAction;
import com.valtarex.app.kvm.actions.MacOSAboutHandler;
import com.valtarex.app.kvm.actions.ManualScalingAction;
import com.valtarex.app.kvm.actions.NextBootAction;
import com.valtarex.app.kvm.keyboard.NativeKeyboard;
import com.valtarex.app.kvm.keyboard.onscreenkeyboard.OnScreenKeyboardAction;
import com.valtarex.app.kvm.macros.HotkeyConfigAction;
import com.valtarex.app.kvm.macros.KeyStroke;
import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroAction;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.app.kvm.macros.softkey.SoftkeyMenu;
import com.valtarex.app.ui.UIConstants;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.app.ui.UISmartCardListener;
import com.valtarex.app.ui.UIUtil;
import com.valtarex.app.ui.UIVideoListenerAdapter;
import com.valtarex.app.util.ResolutionCompare;
import com.valtarex.app.vm.actions.ActivateAction;
import com.valtarex.packet.mgmt.BootDeviceList;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Constants;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.VMMenuController;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class DefaultMainMenu extends javax.swing.JMenuBar
{
    /**
     * Controller that supplies the UI session, macro manager, main window and actions. It is set
     * by setMainController and dereferenced without null checks by the builders and listeners
     * below.
     */
    protected DefaultViewerMainController m_mainController;

    /**
     * Top-level menus are kept so that later builders, rebuilds and status methods can reach them.
     * Each create method overwrites its field, so the most recently created menu is the one these
     * methods act on.
     */
    protected JMenu m_fileMenu;
    protected JMenu m_viewMenu;
    protected JMenu m_macroMenu;
    protected JMenu m_toolsMenu;
    protected JMenu m_helpMenu;

    /**
     * m_powerMenu is set by createPowerMenu or createPowerSubMenu and is toggled by setReadOnly
     * and setPowerMenuStatus. initBasicMenu points certMediaMenu at the help menu.
     */
    protected JMenu m_powerMenu, m_msdPowerMenu, certMediaMenu;
    protected JMenu m_vmediaMenu;
    protected JMenuItem m_createImageMenuItem;
    /**
     * Activation item of the virtual media menu. getActivateVMMenuItem rebuilds it,
     * updateVirtualMediaStatus ticks it, and KVMListener enables or disables it.
     */
    protected CheckedMenuItem m_vMediaActivateMenuItem;
    protected JMenuItem m_rDOCMenuItem, m_rDOCMountMenuItem;
    protected JMenu m_chatMenu, m_getColorCodeMenu, nextBootMenu;
    protected JMenu m_scalingGroupMenu;
    /**
     * These references stay null when a capability check skipped creating their item, so the
     * methods that touch them test for null first.
     */
    protected JMenuItem m_viewFullScreenMenuItem,m_viewStatusMenuItem,m_viewFitMenuItem,miniModeCheckedMenu, scalingCheckedMenu;
    /**
     * Power items. setPowerMenuStatus derives their enabled state from host power, and
     * setStallMode restores it from powerOn.
     */
    protected JMenuItem m_powerOnMenuItem, m_powerOffMenuItem, m_powerGracefulMenuItem, m_powerRebootMenuItem, m_powerCycleMenuItem;
    protected JMenuItem  m_sessionOptionsMenuItem, m_exclusiveModeMenuItem, m_AutoVideoAdjMenuItem, m_ManualVideoAdjMenuItem;
    protected JMenuItem m_singleCursorMenuItem, m_alignLocalCursorMenuItem, m_videoSliderMenuItem, m_dvrControlsMenuItem, m_dvrFileOpenMenuItem, m_exportControlsMenuItem;
    protected JMenuItem msdpowerOnMenuItem, msdpowerOffMenuItem, msdpowerCycleMenuItem, msdSubMenuMenuItem;
    protected JMenuItem rdoWindowsMenuItem, rdoLinuxMenuItem, rdoSunMenuItem;
    /**
     * Only addPasteFromClipMenu creates these items. setReadOnly toggles them and detaches
     * pasteTxtMI from the paste action's tracking.
     */
    protected JMenuItem pasteTxtMI = null;
    protected JMenuItem pasteFrmFileMI = null;

    protected JMenuItem m_SmartCardMenuItem;

    /**
     * setStallMode matches these component names, ignoring case, to decide which menus stay usable
     * during a stall. A menu without a name gets no exemption.
     */
    protected static final String FILE_MENU_NAME    = "mnuFile";
    protected static final String HELP_MENU_NAME    = "mnuHelp";
    protected static final String VM_MENU_NAME      = "VMMenu";
    protected static final String TOOLS_MENU_NAME   = "mnuTools";
    protected static final String DVR_TOOLS_MENU_NAME   = "mitDVR";

    protected static final String POWER_MENU_NAME = "mnuPower";
    protected static final String VIEW_MENU_NAME = "mnuView";
    protected static final String MACRO_MENU_NAME = "mnuMacros";

    private static final String TRACE_CONTEXT = "DefaultMainMenu";
    /**
     * Layout styles accepted by getColorModeMenu: one flat list of radio items, or separate color
     * and gray submenus of tick items. getColorModeMenu also handles a style 3 that has no
     * constant.
     */
    public static final int COLOR_MODE_SINGLE = 1;
    public static final int COLOR_MODE_COLOR_GRAY_SEP = 2;

    AppActions actions;

    private boolean fsMenuState = false;
    /**
     * Whether the status bar is showing, set through setStatusState. addStatusBarCheckedMenu and
     * setFullScreenMenuStatus use it to restore the status item's tick.
     */
    private boolean statusPresent = false;

    /**
     * Group of the current color-mode items. It is replaced on each getColorModeMenu call that
     * builds a menu, and ColorMenuListener walks it to tick the reported mode.
     */
    private ButtonGroup m_colorGroup;

    /**
     * One group spans both the local boot devices and the partitions, so only one next-boot choice
     * is selected at a time.
     */
    protected ButtonGroup m_bootGroup;

    /**
     * Last values passed to setReadOnly and setDVRPlayerMode. bReadOnlyMode is read again by
     * setPowerMenuStatus, updateResolutionListMenu and setStallMode.
     */
    boolean bReadOnlyMode = false;
    boolean bPlayerMode = false;
    private JMenuBar savedMenuBar = null;
    /**
     * Cached power state. It is -2 before setPowerMenuStatus first runs, then 1 for on, 0 for off,
     * and -1 when the power items were all disabled. setStallMode uses it to restore them after
     * reconnect.
     */
    int powerOn = -2;
    /**
     * Last value given to setFullScreenMenuStatus, reapplied when setStallMode leaves the stall.
     */
    boolean bfullScreen = false;
    private ButtonGroup m_scalingGroup;
    /**
     * Position in the view menu where the scaling submenu sits. addScalingGroupMenu takes it from
     * the item count, and updateResolutionListMenu reuses it on each rebuild.
     */
    private int m_scalingGroupMenuIndex;
    /**
     * Style last passed to getColorModeMenu; ColorMenuListener checks it for style 3.
     */
    private int m_colorModeStyle;
    /**
     * Session flags recorded by KVMListener.onSessionLoginSuccess.
     */
    private boolean m_bIsShared = false;
    private boolean m_bIsPassive = false;
    private boolean m_bIsStealth = false;
    /**
     * addSmartCardMenu creates and registers this listener once, so repeated calls do not stack
     * listeners.
     */
    private MenuSmartCardListener menuSmartCardListener = null;

    /**
     * Turns off lightweight popups for every JPopupMenu created afterwards in the application, not
     * only for this bar. Menus then open as heavyweight windows that can appear above heavyweight
     * components.
     */
    public DefaultMainMenu()
    {
        super();
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    }

    /**
     * Must be called before builders that use actions or m_mainController. The AppActions
     * reference is fetched once here, so switching to a new controller needs another call.
     */
    public void setMainController(DefaultViewerMainController mc)
    {
        this.m_mainController = mc;
        this.actions = m_mainController.getAppActions();
    }

    /**
     * Builds all five top-level menus in bar order, with only the Exit item. Unlike
     * createHelpMenu, the help menu gets no component name here, so setStallMode disables it like
     * any unnamed menu.
     */
    public void initBasicMenu()
    {
        m_fileMenu = new JMenu(AppResourceManager.get("MainMenu_File"));
        m_fileMenu.setName(FILE_MENU_NAME);

        m_viewMenu = new JMenu(AppResourceManager.get("MainMenu_View"));
        m_viewMenu.setName(VIEW_MENU_NAME);

        m_macroMenu = new JMenu(AppResourceManager.get("MainMenu_Macros"));
        m_macroMenu.setName(MACRO_MENU_NAME);

        m_toolsMenu = new JMenu(AppResourceManager.get("MainMenu_Tools"));
        m_toolsMenu.setName(TOOLS_MENU_NAME);

        m_helpMenu = new JMenu(AppResourceManager.get("MainMenu_Help"));
        certMediaMenu = m_helpMenu;

        add(m_fileMenu);
        add(m_viewMenu);
        add(m_macroMenu);
        add(m_toolsMenu);
        add(m_helpMenu);

        addMenuItem(m_fileMenu, actions.fileExitAction);
    }

    /**
     * Each create method appends its menu to the end of the bar, so the order in which callers
     * invoke them fixes the left-to-right menu order.
     */
    public JMenu createFileMenu()
    {
        m_fileMenu = new JMenu(AppResourceManager.get("MainMenu_File"));
        m_fileMenu.setName(FILE_MENU_NAME);

        add(m_fileMenu);

        return m_fileMenu;
    }

    public JMenu getFileMenu()
    {
        return m_fileMenu;
    }




    /**
     * No component name is set, so setStallMode neither exempts this menu nor treats it as the
     * tools or macro menu.
     */
    public JMenu createViewMenu()
    {
        m_viewMenu = new JMenu(AppResourceManager.get("MainMenu_View"));

        add(m_viewMenu);

        return m_viewMenu;
    }

    public JMenu getViewMenu()
    {
        return m_viewMenu;
    }


    /**
     * When macros are unsupported, nothing is added and the existing field is returned. That value
     * is null unless an earlier call created the menu, so callers must handle null.
     */
    public JMenu createMacroMenu()
    {
        if (CMDUtil.isMacrosSupported()) {
            m_macroMenu = new JMenu(AppResourceManager.get("MainMenu_Macros"));
            m_macroMenu.setName(MACRO_MENU_NAME);

            add(m_macroMenu);
        }
        return m_macroMenu;
    }

    public JMenu getMacroMenu()
    {
        return m_macroMenu;
    }

    public JMenu createToolsMenu()
    {
        m_toolsMenu = new JMenu(AppResourceManager.get("MainMenu_Tools"));
        m_toolsMenu.setName(TOOLS_MENU_NAME);

        add(m_toolsMenu);

        return m_toolsMenu;
    }

    public JMenu getToolsMenu()
    {
        return m_toolsMenu;
    }

    /**
     * A trailing space is appended to the title. The name set here lets setStallMode keep the help
     * menu enabled during a stall.
     */
    public JMenu createHelpMenu()
    {
        m_helpMenu = new JMenu(AppResourceManager.get("MainMenu_Help") + " ");
        m_helpMenu.setName(HELP_MENU_NAME);

        add(m_helpMenu);

        return m_helpMenu;
    }

    @Override
    public JMenu getHelpMenu()
    {
        return m_helpMenu;
    }

    /**
     * CAPABILITY_POWER is compared without a null check, so that property must be present. When
     * power is disabled, the previous m_powerMenu is returned, which may be null.
     */
    public JMenu createPowerMenu()
    {
        if (((PropertyManager.getStringProperty("CAPABILITY_POWER")).equals("ENABLE")) && CMDUtil.isPowerEnabled())
        {
            m_powerMenu = new JMenu(AppResourceManager.get("MainMenu_Power"));
            m_powerMenu.setName(POWER_MENU_NAME);

            add(m_powerMenu);
        }

        return m_powerMenu;
    }


    /**
     * Unconditional power menu for the MSD items. It has no component name, so setStallMode
     * disables it during a stall.
     */
    public JMenu createMSDPowerMenu()
    {
        m_msdPowerMenu = new JMenu(AppResourceManager.get("MainMenu_Power"));

        add(m_msdPowerMenu);

        return m_msdPowerMenu;
    }

    /**
     * Builds a power menu that is not added to the bar, for callers that nest it in another menu.
     * Only CMDUtil.isPowerEnabled is checked, not CAPABILITY_POWER.
     */
    public JMenu createPowerSubMenu()
    {
        if (CMDUtil.isPowerEnabled())
        {
            m_powerMenu = new JMenu(AppResourceManager.get("MainMenu_Power"));
        }
        return m_powerMenu;
    }


    /**
     * The menu starts empty. addNextBootMenu fills it once the boot device list is known, and does
     * nothing if this method has not run.
     */
    public JMenu createNextBootMenu()
    {
        nextBootMenu = new JMenu(AppResourceManager.get("MainMenu_NextBoot"));
        add(nextBootMenu);
        return nextBootMenu;
    }


    //Creating an empty media menu
    public JMenu createEmptyMediaMenu()
    {
        // Uses the same create-image logic as createVirtualMediaMenu, but without the capability,
        // menu-style or native-library checks, and without the activate or RDOC items.
        m_vmediaMenu = new JMenu(AppResourceManager.get("Menu_VM"));
        VMMenuController vmMenu = VMMenuController.getInstance(m_mainController);
        String mapFolderCap = PropertyManager.getStringProperty("CAPABILITY_MAP_FOLDER");
        if (mapFolderCap!=null)
        {
            if (mapFolderCap.equalsIgnoreCase("ENABLE"))
            {
                // The create-image item is built only when CAPABILITY_MAP_FOLDER is ENABLE (case
                // ignored) and the integer property F1 is 1, which is its default when unset.
                if(PropertyManager.getIntProperty("F1", 1) == 1)
                {
                    m_createImageMenuItem = new JMenuItem(vmMenu.getCreateImageAction());
                    m_createImageMenuItem.setText(AppResourceManager.get("Menu_CreateImage"));
                    ImageIcon imgicon = Icons.getImageIcon(0);
                    m_createImageMenuItem.setIcon(imgicon);
                }
            }
        }
        // The item and a following separator are added whenever the field holds an item, including
        // one left over from an earlier call.
        if (m_createImageMenuItem != null)
        {
            m_vmediaMenu.add(m_createImageMenuItem);
            m_vmediaMenu.addSeparator();
        }

        if (m_vmediaMenu != null)
        {
            m_vmediaMenu.setName(VM_MENU_NAME);
            add(m_vmediaMenu);
        }
        return m_vmediaMenu;
    }






    /**
     * Builds the virtual media menu only when CAPABILITY_VM is ENABLE, the VM menu style is
     * selected and the native VM library is loaded. Otherwise nothing is added and m_vmediaMenu
     * keeps its earlier value. Items appear in this order: create-image, activate, then the two
     * RDOC items.
     */
    public void createVirtualMediaMenu()
    {

        if (((PropertyManager.getStringProperty("CAPABILITY_VM")).equals("ENABLE")) && CMDUtil.isVMMenuStyle())
        {
            // do not enable vm menu if the library wasn't loaded
            if (m_mainController.getVMNativeLibrary() != null)
            {
                m_vmediaMenu = new JMenu(AppResourceManager.get("Menu_VM"));
                VMMenuController vmMenu = VMMenuController.getInstance(m_mainController);
                String mapFolderCap = PropertyManager.getStringProperty("CAPABILITY_MAP_FOLDER");
                if (mapFolderCap!=null)
                {
                    if (mapFolderCap.equalsIgnoreCase("ENABLE"))
                    {
                        if(PropertyManager.getIntProperty("F1", 1) == 1)
                        {
                            m_createImageMenuItem = new JMenuItem(vmMenu.getCreateImageAction());
                            m_createImageMenuItem.setText(AppResourceManager.get("Menu_CreateImage"));
                            ImageIcon imgicon = Icons.getImageIcon(0);
                            m_createImageMenuItem.setIcon(imgicon);
                        }
                    }
                }
                if (m_createImageMenuItem != null)
                {
                    m_vmediaMenu.add(m_createImageMenuItem);
                    m_vmediaMenu.addSeparator();
                }

                m_vMediaActivateMenuItem = getActivateVMMenuItem();
                m_vmediaMenu.add(m_vMediaActivateMenuItem);

                // KVMListener is registered only here, after the activate item exists, because its
                // callbacks dereference m_vMediaActivateMenuItem without a null check.
                String ripCapability = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
                if (ripCapability != null && ripCapability.equals("ENABLE"))
                {
                    m_mainController.getUISession().addUISessionListener(new KVMListener());
                }

                // Both RDOC items start disabled and get no action here. Other code reaches them
                // through getRDOCMenuItem and getRDOCMountMenuItem.
                String rdocCapability = PropertyManager.getStringProperty("CAPABILITY_RDOC");
                if (rdocCapability != null && rdocCapability.equals("ENABLE"))
                {
                    ImageIcon imgicon = Icons.getImageIcon(0);
                    m_rDOCMenuItem = new JMenuItem(AppResourceManager.get("MainMenu_VM_RDOC"));
                    m_rDOCMenuItem.setName("RDOC");
                    m_rDOCMenuItem.setEnabled(false);
                    m_rDOCMenuItem.setIcon(imgicon);
                    m_vmediaMenu.add(m_rDOCMenuItem);

                    // rdoc-mount menu item
                    m_rDOCMountMenuItem = new JMenuItem(AppResourceManager.get("MainMenu_VM_Mount"));
                    m_rDOCMountMenuItem.setName("RDOC_MOUNT");
                    m_rDOCMountMenuItem.setIcon(imgicon);
                    m_vmediaMenu.add(m_rDOCMountMenuItem);
                    m_rDOCMountMenuItem.setEnabled(false);
                }

                if (m_vmediaMenu != null)
                {
                    m_vmediaMenu.setName(VM_MENU_NAME);
                    add(m_vmediaMenu);
                }
            }
        }
    }

    /**
     * Builds a fresh activation item on every call and overwrites the field.
     * updateVirtualMediaStatus and KVMListener therefore act on the most recently built item.
     */
    public CheckedMenuItem getActivateVMMenuItem()
    {
        ActivateAction vMActivateAction = new ActivateAction(m_mainController);
        vMActivateAction.registerMainController(m_mainController);
        m_vMediaActivateMenuItem = new CheckedMenuItem(vMActivateAction);
        m_vMediaActivateMenuItem.setText(AppResourceManager.get("Menu_Activate"));
        return m_vMediaActivateMenuItem;
    }

    public JMenuItem getFullScreenMenuItem()
    {
        return m_viewFullScreenMenuItem;
    }

    public JMenuItem getSingleCursorMenuItem()
    {
        return m_singleCursorMenuItem;
    }

    public JMenu getVirtualMediaMenu()
    {
        return m_vmediaMenu;
    }

    public JMenuItem getMSDSubMenu()
    {
        return msdSubMenuMenuItem;
    }


    /**
     * Ticks the activation item to mirror whether virtual media is playing. Does nothing when no
     * activation item has been built.
     */
    public void updateVirtualMediaStatus(boolean bIsPlaying)
    {
        if (m_vMediaActivateMenuItem != null)
        {
            m_vMediaActivateMenuItem.setSelected(bIsPlaying);
        }
    }

    public CheckedMenuItem getVMediaActivateMenuItem()
    {
        return m_vMediaActivateMenuItem;
    }

    public JMenuItem getRDOCMenuItem()
    {
        return m_rDOCMenuItem;
    }

    public JMenuItem getRDOCMountMenuItem()
    {
        return m_rDOCMountMenuItem;
    }

    public void addSeperator(JMenu menu)
    {
        menu.addSeparator();
    }

    /**
     * The item takes its text, icon, enabled state and click behavior from the action. Disabling
     * the action therefore disables every item built from it.
     */
    protected JMenuItem addMenuItem(JMenu menu, Action action)
    {
        JMenuItem mi = new JMenuItem(action);
        menu.add(mi);
        return mi;
    }

    /**
     * Inserts at pos instead of appending. removeMacroGroupMenu later matches the name given here
     * against a macro ID.
     */
    protected JMenuItem addMenuItem(JMenu menu, String name, Action action, int pos)
    {
        JMenuItem mi = new JMenuItem(action);
        mi.setName(name);
        menu.add(mi, pos);
        return mi;
    }


    public void addCaptureToFileMenu(JMenu menu)
    {
        if (CMDUtil.isCaptureToFileEnabled())
        {
            addMenuItem(menu, actions.captureToFileAction);
        }
    }


    public void addCaptureToClipMenu(JMenu menu)
    {
        if (CMDUtil.isCaptureToCBEnabled())
        {
            addMenuItem(m_fileMenu, actions.captureToClipboardAction);
        }
    }

    /**
     * Adds nothing unless CAPABILITY_PASTETEXT is ENABLE, case ignored. The paste action is
     * created first because actions.pasteTextAction is read right after. The item is then
     * registered for the action's tracking, which setReadOnly later removes.
     */
    public void addPasteFromClipMenu(JMenu menu)
    {
        String tmpStr = PropertyManager.getStringProperty("CAPABILITY_PASTETEXT");
        if (tmpStr != null)
        {
            if (tmpStr.equalsIgnoreCase("ENABLE"))
            {
                actions.createPasteTextAction(m_mainController);
                pasteTxtMI = addMenuItem(m_fileMenu, actions.pasteTextAction);
                actions.pasteTextAction.addCompforTracking(pasteTxtMI);

                pasteFrmFileMI = addMenuItem(m_fileMenu, actions.pstFrmFileAction);
                m_fileMenu.addSeparator();
            }
        }
    }


    public void addExitAppMenu(JMenu menu)
    {
        addMenuItem(menu, actions.fileExitAction);
    }

    public void addColorModeMenu(JMenu menu)
    {
        addColorModeMenu(menu, COLOR_MODE_SINGLE);
    }

    /**
     * Builds the color-mode submenu or returns null. It needs color-mode menu support, no
     * video-quality tab, and CAPABILITY_COLOR_ADJUST set to ENABLE; that property is read without
     * a null check. COLOR then trims the result: 0 removes the menu, 2 keeps the extended depths,
     * and any other value drops them. For example, with both capabilities enabled and COLOR 1, the
     * single style gets four color and four gray items; with COLOR 2 it gets eleven. The style is
     * stored even when null is returned.
     */
    public JMenu getColorModeMenu(int colorMode)
    {
        m_colorModeStyle = colorMode;

        String tmpStr;
        JMenu colorModeMenu = null;

        boolean bVideoColorCap = false;
        boolean bExtendedColorCap = false;

        if (CMDUtil.isColorModeMenuSupported())
        {
            if (!CMDUtil.isVideoQualityTabSupported())
            {
                tmpStr = PropertyManager.getStringProperty("CAPABILITY_COLOR_ADJUST");
                bVideoColorCap = tmpStr.equalsIgnoreCase("ENABLE");

                tmpStr = PropertyManager.getStringProperty("CAPABILITY_COLOR_EXTEND");
                if (tmpStr != null)
                {
                    bExtendedColorCap = tmpStr.equalsIgnoreCase("ENABLE");
                }

                // COLOR overrides only when it is present and color adjustment is already on. An
                // absent COLOR leaves both flags as the capabilities set them.
                tmpStr = PropertyManager.getStringProperty("COLOR");
                if (bVideoColorCap && tmpStr != null)
                {
                    int prop = PropertyManager.getIntProperty("COLOR", 0);

                    if (prop == 0)
                    {
                        bVideoColorCap = false;
                    }
                    else if (prop != 2)
                    {
                        bExtendedColorCap = false;
                    }
                }

                if (bVideoColorCap)
                {
                    if (colorMode == COLOR_MODE_SINGLE)
                    {
                        m_colorGroup = new ButtonGroup();

                        colorModeMenu = new JMenu(AppResourceManager.get("MainMenuColorMode"));

                        addRadioMenuItem(colorModeMenu, actions.color7Action, m_colorGroup);
                        addRadioMenuItem(colorModeMenu, actions.color9Action, m_colorGroup);
                        addRadioMenuItem(colorModeMenu, actions.color12Action, m_colorGroup);
                        addRadioMenuItem(colorModeMenu, actions.color15Action, m_colorGroup);

                        if (bExtendedColorCap)
                        {
                            addRadioMenuItem(colorModeMenu, actions.color18Action, m_colorGroup);
                            addRadioMenuItem(colorModeMenu, actions.color21Action, m_colorGroup);
                            addRadioMenuItem(colorModeMenu, actions.color23Action, m_colorGroup);
                        }

                        addRadioMenuItem(colorModeMenu, actions.gray4Action, m_colorGroup);
                        addRadioMenuItem(colorModeMenu, actions.gray5Action, m_colorGroup);
                        addRadioMenuItem(colorModeMenu, actions.gray6Action, m_colorGroup);
                        addRadioMenuItem(colorModeMenu,  actions.gray7Action, m_colorGroup);
                    }
                    else if (colorMode == COLOR_MODE_COLOR_GRAY_SEP)
                    {
                        colorModeMenu = new JMenu(AppResourceManager.get("MainMenuColorMode"));

                        JMenu colorSubMenu = new JMenu(AppResourceManager.get("MainMenuColorModeColor"));
                        JMenu graySubMenu = new JMenu(AppResourceManager.get("MainMenuColorModeGray"));

                        colorModeMenu.add(colorSubMenu);
                        colorModeMenu.add(graySubMenu);

                        m_colorGroup = new ButtonGroup();

                        addTickMenuItem(colorSubMenu, actions.color7Action, m_colorGroup);
                        addTickMenuItem(colorSubMenu, actions.color9Action, m_colorGroup);
                        addTickMenuItem(colorSubMenu, actions.color12Action, m_colorGroup);
                        addTickMenuItem(colorSubMenu, actions.color15Action, m_colorGroup);

                        if(bExtendedColorCap)
                            addTickMenuItem(colorSubMenu, actions.color23Action, m_colorGroup);

                        addTickMenuItem(graySubMenu, actions.gray4Action, m_colorGroup);
                        addTickMenuItem(graySubMenu, actions.gray5Action, m_colorGroup);
                        addTickMenuItem(graySubMenu, actions.gray6Action, m_colorGroup);
                        addTickMenuItem(graySubMenu,  actions.gray7Action, m_colorGroup);
                    }
                    else if (colorMode == 3)
                    {
                        // Style 3 lists color15, color12 and color9, then one gray item. It never
                        // shows extended depths.
                        colorModeMenu = new JMenu(AppResourceManager.get("MainMenuColorMode"));
                        m_colorGroup = new ButtonGroup();

                        addTickMenuItem(colorModeMenu, actions.color15Action, m_colorGroup);
                        addTickMenuItem(colorModeMenu, actions.color12Action, m_colorGroup);
                        addTickMenuItem(colorModeMenu, actions.color9Action, m_colorGroup);
                        addTickMenuItem(colorModeMenu, actions.gray3Action, m_colorGroup);

                    }

                    // Registered on every call that reaches this branch, including an unrecognized
                    // style that leaves colorModeMenu null. Each such call adds another listener.
                    m_mainController.getUISession().addUIVideoListener(new ColorMenuListener());
                }
            }
        }

        return colorModeMenu;
    }

    /**
     * Stores the result in m_getColorCodeMenu, which setReadOnly, setDVRPlayerMode and
     * ColorMenuListener later act on. Nothing is added when the result is null.
     */
    public void addColorModeMenu(JMenu menu, int colorMode)
    {
        m_getColorCodeMenu = getColorModeMenu(colorMode);

        if (m_getColorCodeMenu != null)
        {
            menu.add(m_getColorCodeMenu);
        }
    }


    /**
     * Same as the two-argument form, except that an icon is set on the submenu when AddIcon is
     * true.
     */
    public void addColorModeMenu(JMenu menu, int colorMode, boolean AddIcon)
    {
        m_getColorCodeMenu = getColorModeMenu(colorMode);

        if (m_getColorCodeMenu != null)
        {
            if (AddIcon == true)
            {
                ImageIcon imgicon = Icons.getImageIcon(0);
                m_getColorCodeMenu.setIcon(imgicon);
            }
            menu.add(m_getColorCodeMenu);
        }
    }

    /**
     * Rebuilds the next-boot submenu from bootDevList. Used local devices come first, then a
     * Partitions submenu when numPartitions is positive. The selected index applies to local
     * devices when localDevice is true, and to partitions otherwise. For example, with localDevice
     * false and selectedDeviceIndex 1, partition 1 is ticked, and the Partitions submenu is
     * selected and given a different icon.
     */
    public void addNextBootMenu(BootDeviceList bootDevList)
    {
        if (nextBootMenu == null)
        {
            return;
        }

        this.getComponentIndex(nextBootMenu);
        nextBootMenu.removeAll();

        m_bootGroup = new ButtonGroup();
        String partitionsName = AppResourceManager.get("MainMenu_NextBoot_Partitions");
        ImageIcon partitionSelectIcon = Icons.getImageIcon(3);
        ImageIcon menuIcon = Icons.getImageIcon(0);
        // The action keeps the list slot i rather than the menu position. Its index therefore
        // matches the device list even when unused entries are skipped.
        for (int i = 0; i < bootDevList.localDevices.length; i++)
        {
            if ((bootDevList.localDevices[i]).isUsed())
            {
                String tmpStr = AppResourceManager.get(bootDevList.getLocalNameKey(i));
                CheckedMenuItem mi = new CheckedMenuItem(new NextBootAction(m_mainController, tmpStr, true, i));
                mi.setText(tmpStr);
                if (bootDevList.localDevice && i == bootDevList.selectedDeviceIndex)
                {
                    mi.setSelected(true);
                }
                m_bootGroup.add(mi);
                nextBootMenu.add(mi);
                // Writes the localized name back into bootDevList, so the caller's list changes as
                // a side effect.
                bootDevList.setLocalName(i, tmpStr);
            }
        }

        if (bootDevList.numPartitions > 0)
        {
            JMenu partitionsMenu = new JMenu(partitionsName);
            partitionsMenu.setIcon(menuIcon);
            nextBootMenu.add(partitionsMenu);

            for (int i = 0; i < bootDevList.numPartitions; i++)
            {
                String tmpStr = bootDevList.getPartitionName(i);
                // Null partition names are skipped, but i still numbers partitions by their list
                // slot, as with local devices.
                if (tmpStr != null)
                {
                    CheckedMenuItem mi = new CheckedMenuItem(new NextBootAction(m_mainController, tmpStr, false, i));
                    mi.setText(tmpStr);

                    if (!bootDevList.localDevice && i == bootDevList.selectedDeviceIndex)
                    {
                        mi.setSelected(true);
                        partitionsMenu.setSelected(true);
                        partitionsMenu.setIcon(partitionSelectIcon);
                    }
                    m_bootGroup.add(mi);
                    partitionsMenu.add(mi);
                }
            }
        }
        // validate lays the bar out again after the submenu's children were replaced.
        validate();
    }


    public void addRefreshMenu(JMenu menu)
    {
        addMenuItem(menu, actions.videoRefreshAction);
    }
    /**
     * When AddIcon is true, the refresh item is a CheckedMenuItem instead of a plain item.
     */
    public void addRefreshMenu(JMenu menu, boolean AddIcon)
    {
        if (AddIcon == true)
        {
            addTickMenuItem(menu, actions.videoRefreshAction);
        }
        else
        {
            addMenuItem(menu, actions.videoRefreshAction);
        }
    }


    /**
     * Sets up the resolution submenu when manual scaling is supported. It switches the session to
     * manual scaling, applies the stored PROP_SCALING_MENU_CHECKED (default true), and records the
     * menu's current item count as the insertion index. Without a resolution list, only the
     * auto-scale and server-resolution entries are built. Otherwise updateResolutionListMenu
     * builds the full list and inserts it into m_viewMenu, so the menu passed in is expected to be
     * the view menu.
     */
    public void addScalingGroupMenu(JMenu menu)
    {
        if (CMDUtil.isManualScalingSupported())
        {
            Trace.logInfo(TRACE_CONTEXT, "addScalingGroupMenu...");

            m_mainController.getUISession().setManualScaling(true);
            boolean checked = PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED", true);
            m_mainController.setScaling(checked);

            m_scalingGroupMenuIndex = menu.getItemCount();

            if (m_mainController.getUISession().getVideoResolutionList() == null)
            {
                m_scalingGroup = new ButtonGroup();
                m_scalingGroupMenu = new JMenu(AppResourceManager.get("MainMenu_View_Fit_On_Resize"));

                ManualScalingAction autoScaleAction = new ManualScalingAction(m_mainController);
                autoScaleAction.setAutoScale(true);
                if (m_mainController.getUISession().getHostVideoResolution() != null)
                {
                    autoScaleAction.setResolution(m_mainController.getUISession().getHostVideoResolution().width, m_mainController.getUISession().getHostVideoResolution().height);
                }
                addScalingRadioMenuItem(m_scalingGroupMenu, autoScaleAction, m_scalingGroup);


                ManualScalingAction serverAction = new ManualScalingAction(m_mainController);
                serverAction.setServerResolution(true);
                if (m_mainController.getUISession().getHostVideoResolution() != null)
                {
                    serverAction.setResolution(m_mainController.getUISession().getHostVideoResolution().width, m_mainController.getUISession().getHostVideoResolution().height);
                }
                addScalingRadioMenuItem(m_scalingGroupMenu, serverAction, m_scalingGroup);

                menu.add(m_scalingGroupMenu, m_scalingGroupMenuIndex);
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "addScalingGroupMenu...list is already available.");
                updateResolutionListMenu(m_mainController.getUISession().getVideoResolutionList());
            }

            // ResolutionMenuListener is registered only when this bar already sits in a container.
            // Otherwise later resolution events never reach these menus.
            if (getParent() != null)
            {
                m_mainController.getUISession().addUIVideoListener(new ResolutionMenuListener());
            }
        }
    }

    /**
     * Adds the scaling tick item only when CAPABILITY_VIDEO_SLALING and
     * CAPABILITY_SLALING_VIA_MENU are ENABLE and SCALING is nonzero. Both capability strings are
     * compared without a null check. The tick is seeded from CMDUtil.isScalingOn.
     */
    public void addSclingCheckedMenu(JMenu menu)
    {
        String tmpStr = PropertyManager.getStringProperty("CAPABILITY_VIDEO_SLALING");

        if (tmpStr.equals("ENABLE"))
        {
            int scaling = PropertyManager.getIntProperty("SCALING", 0);
            if (scaling != 0)
            {
                String tmpStr1 = PropertyManager.getStringProperty("CAPABILITY_SLALING_VIA_MENU");
                if (tmpStr1.equals("ENABLE"))
                {
                    scalingCheckedMenu = addTickMenuItem(menu, actions.scalingAction);
                }

                if (scalingCheckedMenu != null)
                {
                    scalingCheckedMenu.setSelected(CMDUtil.isScalingOn());
                }
            }
        }
    }

    /**
     * Replaces the seeded tick with status and pushes the same value to the controller. Nothing
     * happens when no scaling item exists.
     */
    public void addSclingCheckedMenu(JMenu menu, boolean status)
    {
        addSclingCheckedMenu(menu);

        if (scalingCheckedMenu != null)
        {
            scalingCheckedMenu.setSelected(status);
            m_mainController.setScaling(status);
        }

    }


    /**
     * The fit item is kept so that setFullScreenMenuStatus can disable it in full screen.
     * CAPABILITY_FIT must be present because it is compared without a null check.
     */
    public void addFitMenu(JMenu menu)
    {
        String tmpStr = PropertyManager.getStringProperty("CAPABILITY_FIT");
        if (tmpStr.equals("ENABLE"))
        {
            m_viewFitMenuItem = addMenuItem(menu, actions.viewFitAction);
        }
    }

    public void addFitMenu(JMenu menu,  boolean AddIcon)
    {
        String tmpStr = PropertyManager.getStringProperty("CAPABILITY_FIT");
        if (tmpStr.equals("ENABLE"))
        {
            if (AddIcon == true)
            {
                m_viewFitMenuItem = addTickMenuItem(menu, actions.viewFitAction);
            }
            else
            {
                m_viewFitMenuItem = addMenuItem(menu, actions.viewFitAction);
            }
        }
    }

    /**
     * Adds the mini-mode tick item only when CAPABILITY_MINIMODE is ENABLE and miniMode is 1.
     * setMiniModeMenuStatus and setDVRPlayerMode then drive it.
     */
    public void addMiniModeCheckedMenu(JMenu menu)
    {
        if ((PropertyManager.getStringProperty("CAPABILITY_MINIMODE")).equals("ENABLE"))
        {
            if (PropertyManager.getIntProperty("miniMode", 0) == 1)
            {
                miniModeCheckedMenu = addTickMenuItem(menu, actions.miniModeAction);
            }
        }
    }


    /**
     * The full-screen item is kept so that setFullScreenMenuStatus can tick and untick it.
     */
    public void addFullScreenCheckedMenu(JMenu menu)
    {
        if ((PropertyManager.getStringProperty("CAPABILITY_FULLSCREEN")).equals("ENABLE"))
        {
            m_viewFullScreenMenuItem = addTickMenuItem(menu, actions.fullScreenAction);
        }
    }

    /**
     * Needs CAPABILITY_USER_LIST set to ENABLE; the AddIcon overload below uses a tick item
     * instead.
     */
    public void addUserListMenu(JMenu menu)
    {
        if ((PropertyManager.getStringProperty("CAPABILITY_USER_LIST")).equals("ENABLE"))
        {
            addMenuItem(menu, actions.userListDialogAction);
        }
    }

    public void addUserListMenu(JMenu menu, boolean AddIcon)
    {
        if ((PropertyManager.getStringProperty("CAPABILITY_USER_LIST")).equals("ENABLE"))
        {
            if (AddIcon == true)
            {
                addTickMenuItem(menu, actions.userListDialogAction);
            }
            else
            {
                addMenuItem(menu, actions.userListDialogAction);
            }
        }
    }

    /**
     * The tick is seeded from statusPresent, so setStatusState should run first for the item to
     * match the status bar.
     */
    public void addStatusBarCheckedMenu(JMenu menu)
    {
        if ((PropertyManager.getStringProperty("CAPABILITY_STATUS_BAR")).equals("ENABLE"))
        {
            m_viewStatusMenuItem = addTickMenuItem(menu, actions.showStatusAction);
            m_viewStatusMenuItem.setSelected(statusPresent);
        }
    }

    public void addChatMenu(JMenu menu)
    {

        // Chat needs both the capability string and CMDUtil.isChatEnabled.
        if (((PropertyManager.getStringProperty("CAPABILITY_CHAT")).equals("ENABLE")) && CMDUtil.isChatEnabled())
        {
            addMenuItem(menu, actions.chatDialogAction);
        }
    }

    public void addSessionOptionsMenu(JMenu menu)
    {
        if ((PropertyManager.getStringProperty("CAPABILITY_SESSION_OPTIONS")).equals("ENABLE"))
        {
            m_sessionOptionsMenuItem = addMenuItem(menu, actions.sessionOptionsAction);
        }
    }

    /**
     * The item starts disabled. setReadOnly(false) or setDVRPlayerMode(false) enables it later.
     */
    public void addExclusiveModeMenu(JMenu menu)
    {
        if ((PropertyManager.getStringProperty("CAPABILITY_EXCLUSIVE_MODE")).equals("ENABLE"))
        {
            m_exclusiveModeMenuItem = addTickMenuItem(menu, actions.excluisveModeAction);
            m_exclusiveModeMenuItem.setEnabled(false);
        }
    }

    public JMenuItem getExclusiveModeMenuItem()
    {
        return m_exclusiveModeMenuItem;
    }

    /**
     * Disabled unless the session's keyboard support is a NativeKeyboard. setDVRPlayerMode and
     * setStallMode reapply the same rule.
     */
    public void addSingleCursorMenu(JMenu menu)
    {
        if (CMDUtil.isSingleCursorSupported())
        {
            m_singleCursorMenuItem = addMenuItem(menu, actions.singleCursorAction);
            if (!(m_mainController.getUISession().getKeyboardSupport() instanceof NativeKeyboard))
            {
                m_singleCursorMenuItem.setEnabled(false);
            }
        }
    }

    public void addStatsMenu(JMenu menu)
    {
        addMenuItem(menu, actions.statsDialogAction);
    }

    /**
     * Builds a new OnScreenKeyboardAction on each call, only when CAPABILITY_VIRTUAL_KEYBOARD
     * equals ENABLE exactly.
     */
    public void addOnScreenKeyboardMenu(JMenu menu)
    {
        String virtualKeyboard = PropertyManager.getStringProperty("CAPABILITY_VIRTUAL_KEYBOARD");
        if (virtualKeyboard != null && virtualKeyboard.equals("ENABLE"))
        {
            addMenuItem(menu, new OnScreenKeyboardAction(m_mainController));
        }
    }


    public void addAutoVideoAdjustMenu(JMenu menu)
    {
        m_AutoVideoAdjMenuItem = addMenuItem(menu, actions.autoVideoAdjAction);
    }

    public void addManualVideoAdjustMenu(JMenu menu)
    {
        m_ManualVideoAdjMenuItem = addMenuItem(menu, ActionHandler.getManualVideoAdjustAction(m_mainController));
    }


    public void addAlignLocalCursorMenu(JMenu menu)
    {
        m_alignLocalCursorMenuItem = addMenuItem(menu, actions.alignLocalCursorAction);
    }

    public void addDVRFileOpenMenu(JMenu menu)
    {
        if (CMDUtil.isDVRPlayerSupported())
        {
            m_dvrFileOpenMenuItem = addMenuItem(menu, actions.dvrFileOpenAction);
        }
    }


    /**
     * DVR items appear only when the player is supported. The controls item is named so that
     * setStallMode can leave it enabled during a stall.
     */
    public void addDVRControlsMenu(JMenu menu)
    {
        if (CMDUtil.isDVRPlayerSupported())
        {
            m_dvrControlsMenuItem = addMenuItem(menu, actions.dvrPlayerToolAction);
            m_dvrControlsMenuItem.setName(DVR_TOOLS_MENU_NAME);
        }
    }

    public void addExportVideoMenu(JMenu menu)
    {
        if (CMDUtil.isExportVideoSupported())
        {
            m_exportControlsMenuItem = addMenuItem(menu, actions.exportControlAction);
        }
    }

    public JMenuItem getDVRControlMenuItem()
    {
        return m_dvrControlsMenuItem;
    }

    /**
     * The slider action comes from ActionHandler, not AppActions. Its item is kept so that
     * read-only and player modes can disable it.
     */
    public void addVideoSliderMenu(JMenu menu)
    {
        m_videoSliderMenuItem = addMenuItem(menu, ActionHandler.getVideoSliderAction(m_mainController));
    }


    /**
     * Adds the smart-card item, enabled only if the session reports smart-card support. The
     * library-failure warning is shown at most once: the session flag is cleared before the
     * dialog, and MenuSmartCardListener checks the same flag. The listener is registered once,
     * even if this method runs again.
     */
    public void addSmartCardMenu(JMenu menu)
    {
        if (CMDUtil.isSmartCardSupported())
        {
            m_SmartCardMenuItem = addMenuItem(menu, ActionHandler.getSmartCardControlAction(m_mainController));
            m_SmartCardMenuItem.setEnabled(m_mainController.getUISession().isSmartCardSupported());
            if (m_mainController.getUISession().canDisplaySmartCardLibFailedMsg())
            {
                m_mainController.getUISession().setDisplaySmartFailedMsg(false);
                String smartCardErrorMsg = AppResourceManager.get("SmartCard_Native_Library_Failed");
                JOptionPane.showMessageDialog(m_mainController.getMainFrame(),
                                              smartCardErrorMsg,
                                              AppResourceManager.get("SmartCard_Message_Caption"),
                                              JOptionPane.WARNING_MESSAGE);
            }
            if (menuSmartCardListener == null)
            {
                menuSmartCardListener = new MenuSmartCardListener();
                m_mainController.getUISession().addUISmartCardLisener(menuSmartCardListener);
            }
        }
    }

    public JMenuItem getSmartCardMenu()
    {
        return m_SmartCardMenuItem;
    }


    public void addHelpConMenu(JMenu menu)
    {
        addMenuItem(menu, actions.helpAction);
    }


    /**
     * On macOS the about-handler singleton is obtained before the item is added. The item itself
     * is added on both paths.
     */
    public void addHelpAboutMenu(JMenu menu)
    {
        if (OS.isMacIntosh()) {
            MacOSAboutHandler.getInstance(m_mainController);
            addMenuItem(menu, actions.helpAboutAction);
        } else {
            addMenuItem(menu, actions.helpAboutAction);
        }

    }


    /**
     * Each power add method reapplies setPowerMenuStatus from the session's current power state.
     * The new item, and any power item added before it, therefore start with the right enabled
     * state.
     */
    public void addPowerOnMenu(JMenu menu)
    {
        if (((PropertyManager.getStringProperty("CAPABILITY_POWER")).equals("ENABLE")) && CMDUtil.isPowerEnabled())
        {
            m_powerOnMenuItem = addMenuItem(menu, actions.powerOnAction);
            setPowerMenuStatus(m_mainController.getUISession().getPowerStatus());
        }

    }


    /**
     * The MSD power items use the caller's actions and are added without capability checks.
     * setPowerMenuStatus and setStallMode do not touch them.
     */
    public JMenuItem addMSDPowerOnMenu(JMenu menu, AbstractAction action)
    {
        msdpowerOnMenuItem = addMenuItem(menu, action);
        return msdpowerOnMenuItem;
    }

    public JMenuItem addMSDPowerOffMenu(JMenu menu, AbstractAction action)
    {
        msdpowerOffMenuItem = addMenuItem(menu, action);
        return msdpowerOffMenuItem;
    }

    public JMenuItem addMSDPowerCycleMenu(JMenu menu, AbstractAction action)
    {
        msdpowerCycleMenuItem = addMenuItem(menu, action);
        return msdpowerCycleMenuItem;
    }


    public void addPowerOffMenu(JMenu menu)
    {
        if (((PropertyManager.getStringProperty("CAPABILITY_POWER")).equals("ENABLE")) && CMDUtil.isPowerEnabled())
        {
            m_powerOffMenuItem = addMenuItem(menu, actions.powerOffAction);
            setPowerMenuStatus(m_mainController.getUISession().getPowerStatus());
        }

    }

    /**
     * The graceful-shutdown item is suppressed when the boolean property nograceful is true; it
     * defaults to false.
     */
    public void addGracefulMenu(JMenu menu)
    {
        if (((PropertyManager.getStringProperty("CAPABILITY_POWER")).equals("ENABLE")))
        {
            boolean noGraceful = PropertyManager.getBooleanProperty("nograceful", Boolean.FALSE.booleanValue());
            if ((CMDUtil.isPowerEnabled()) && (noGraceful == false))
            {
                m_powerGracefulMenuItem = addMenuItem(menu, actions.powerGracefulShutdownAction);
                setPowerMenuStatus(m_mainController.getUISession().getPowerStatus());
            }
        }
    }

    public void addRebootMenu(JMenu menu)
    {
        if (((PropertyManager.getStringProperty("CAPABILITY_POWER")).equals("ENABLE")) && CMDUtil.isPowerEnabled())
        {
            m_powerRebootMenuItem = addMenuItem(menu, actions.powerRebootAction);
            setPowerMenuStatus(m_mainController.getUISession().getPowerStatus());
        }
    }

    public void addPowerCycleMenu(JMenu menu)
    {
        if (((PropertyManager.getStringProperty("CAPABILITY_POWER")).equals("ENABLE")) && CMDUtil.isPowerEnabled())
        {
            m_powerCycleMenuItem = addMenuItem(menu, actions.powerCycleAction);
            setPowerMenuStatus(m_mainController.getUISession().getPowerStatus());
        }
    }

    public void addLaunchRDPMenu(JMenu menu)
    {
        addMenuItem(menu, new LaunchRDPAction(m_mainController));
    }

    /**
     * Adding the item to the group makes the radio items mutually exclusive.
     */
    protected final void addRadioMenuItem(JMenu menu, Action action, ButtonGroup group)
    {
        JRadioButtonMenuItem rb = new JRadioButtonMenuItem(action);
        menu.add(rb);
        group.add(rb);
    }

    protected JCheckBoxMenuItem addCheckBoxMenuItem(JMenu menu, Action action)
    {
        JCheckBoxMenuItem cb = new JCheckBoxMenuItem(action);
        menu.add(cb);
        return cb;
    }

    /**
     * CheckedMenuItem variant used for tick-style items. The overload below also adds the item to
     * a ButtonGroup.
     */
    protected CheckedMenuItem addTickMenuItem(JMenu menu, Action action)
    {
        CheckedMenuItem tb = new CheckedMenuItem(action);
        menu.add(tb);
        return tb;
    }

    protected CheckedMenuItem addTickMenuItem(JMenu menu, Action action, ButtonGroup group)
    {
        CheckedMenuItem tb = new CheckedMenuItem(action);
        menu.add(tb);
        group.add(tb);
        return tb;
    }


    /**
     * No-op when addSclingCheckedMenu created no item.
     */
    public void setScalingMenuStatus(boolean status)
    {
        if (scalingCheckedMenu != null)
        {
            scalingCheckedMenu.setSelected(status);
        }
    }

    public JMenuItem getScalingMenuItem()
    {
        return scalingCheckedMenu;
    }

    public JMenu getScalingGroupMenu()
    {
        return m_scalingGroupMenu;
    }

    /**
     * Records the full-screen state for setStallMode. In full screen the fit item is disabled, and
     * the status item is unticked and disabled. Leaving full screen re-enables both and restores
     * the status tick from statusPresent.
     */
    public void setFullScreenMenuStatus(boolean bSet)
    {

        bfullScreen = bSet;
        if (m_viewFitMenuItem != null)
        {
            if (bSet)
            {
                m_viewFitMenuItem.setEnabled(false);
            }
            else
            {
                m_viewFitMenuItem.setEnabled(true);
            }
        }

        if (bSet)
        {
            boolean nfullScreenParam = true;
            if (m_viewFullScreenMenuItem != null)
            {
                m_viewFullScreenMenuItem.setSelected(true);
            }

            if (m_viewStatusMenuItem != null)
            {
                m_viewStatusMenuItem.setSelected(false);
                m_viewStatusMenuItem.setEnabled(false);
            }
        }
        else
        {
            if (m_viewFullScreenMenuItem != null)
            {
                m_viewFullScreenMenuItem.setSelected(false);
            }

            if (m_viewStatusMenuItem != null)
            {
                if (statusPresent)
                {
                    m_viewStatusMenuItem.setSelected(true);
                }
                else
                {
                    m_viewStatusMenuItem.setSelected(false);
                }
            }

            if (m_viewStatusMenuItem != null)
            {
                m_viewStatusMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * doClick fires the item's action as a user click would. Only the exact strings Windows, Linux
     * and Solaris match, and only when the matching item reference is set. Anything else,
     * including null, does nothing.
     */
    public void setMacroMenuStatus(String macroTypeStr)
    {
        if (macroTypeStr != null)
        {
            if (rdoWindowsMenuItem != null && macroTypeStr.equals("Windows"))
            {
                rdoWindowsMenuItem.doClick();
            }
            else if (rdoLinuxMenuItem != null && macroTypeStr.equals("Linux"))
            {
                rdoLinuxMenuItem.doClick();
            }
            else if (rdoSunMenuItem != null && macroTypeStr.equals("Solaris"))
            {
                rdoSunMenuItem.doClick();
            }

        }

    }

    public void setMiniModeMenuStatus(boolean bSet)
    {
        if (miniModeCheckedMenu != null)
        {
            miniModeCheckedMenu.setSelected(bSet);
        }
    }

    public JMenuItem getMiniModeMenuItem()
    {
        return miniModeCheckedMenu;
    }

    /**
     * Only records the value; addStatusBarCheckedMenu and setFullScreenMenuStatus apply it later.
     */
    public void setStatusState(boolean state)
    {
        statusPresent = state;
    }

    /**
     * Enables the power items to match host power. POWER_STATUS always receives the localized on
     * or off text first. Read-only mode blocks the items unless
     * CAPABILITY_ENABLE_POWER_IN_READ_ONLY is ENABLE. prevEnabled is constant true, so
     * !prevEnabled means disabled. Power on: power-on is disabled and the rest enabled, with
     * powerOn 1. Power off: the reverse, with powerOn 0. Any other status, power disabled, or
     * read-only: all disabled with powerOn -1, and without the revalidate the other paths do.
     */
    public void setPowerMenuStatus(RPConstants.RP_HOST_POWER powerStatus)
    {
        boolean prevEnabled = true;  // set to true to allow power button to be switched on;

        if (powerStatus == RPConstants.RP_HOST_POWER.POWER_ON)
        {
            PropertyManager.setProperty("POWER_STATUS", AppResourceManager.get("StatusBar_Power_ON"));
        }
        else
        {
            PropertyManager.setProperty("POWER_STATUS", AppResourceManager.get("StatusBar_Power_OFF"));
        }

        String tmpStr = PropertyManager.getStringProperty("CAPABILITY_ENABLE_POWER_IN_READ_ONLY");

        boolean isReadOnly;

        if (tmpStr != null)
        {
            if (tmpStr.equalsIgnoreCase("ENABLE"))
            {
                isReadOnly = false;
            }
            else
            {
                isReadOnly = bReadOnlyMode;
            }
        }
        else
        {
            isReadOnly = bReadOnlyMode;
        }

        if (CMDUtil.isPowerEnabled() && !isReadOnly)
        {
            if (powerStatus == RPConstants.RP_HOST_POWER.POWER_ON)
            {
                powerOn = 1;
                if (m_powerOnMenuItem != null)
                {
                    m_powerOnMenuItem.setEnabled(!prevEnabled);
                }

                if (m_powerOffMenuItem != null)
                {
                    m_powerOffMenuItem.setEnabled(prevEnabled);
                }

                if (m_powerGracefulMenuItem != null)
                {
                    m_powerGracefulMenuItem.setEnabled(prevEnabled);
                }
                if (m_powerRebootMenuItem != null)
                {
                    m_powerRebootMenuItem.setEnabled(prevEnabled);
                }

                if (m_powerCycleMenuItem != null)
                {
                    m_powerCycleMenuItem.setEnabled(prevEnabled);
                }

                if (m_powerMenu != null)
                {
                    m_powerMenu.revalidate();
                    m_powerMenu.repaint();
                }
                return;
            }
            else if (powerStatus == RPConstants.RP_HOST_POWER.POWER_OFF)
            {
                powerOn = 0;
                if (m_powerOnMenuItem != null)
                {
                    m_powerOnMenuItem.setEnabled(prevEnabled);
                }

                if (m_powerOffMenuItem != null)
                {
                    m_powerOffMenuItem.setEnabled(!prevEnabled);
                }
                if (m_powerGracefulMenuItem != null)
                {
                    m_powerGracefulMenuItem.setEnabled(!prevEnabled);
                }
                if (m_powerRebootMenuItem != null)
                {
                    m_powerRebootMenuItem.setEnabled(!prevEnabled);
                }

                if (m_powerCycleMenuItem != null)
                {
                    m_powerCycleMenuItem.setEnabled(!prevEnabled);
                }

                if (m_powerMenu != null)
                {
                    m_powerMenu.revalidate();
                    m_powerMenu.repaint();
                }
                return;
            }
        }
        powerOn = -1;
        if (m_powerOnMenuItem != null)
        {
            m_powerOnMenuItem.setEnabled(!prevEnabled);
        }
        if (m_powerOffMenuItem != null)
        {
            m_powerOffMenuItem.setEnabled(!prevEnabled);
        }
        if (m_powerGracefulMenuItem != null)
        {
            m_powerGracefulMenuItem.setEnabled(!prevEnabled);
        }
        if (m_powerRebootMenuItem != null)
        {
            m_powerRebootMenuItem.setEnabled(!prevEnabled);
        }
        if (m_powerCycleMenuItem != null)
        {
            m_powerCycleMenuItem.setEnabled(!prevEnabled);
        }
    }

    /**
     * Appends one MacroAction item per macro, in list order. An empty list adds nothing.
     */
    public void addMacros(JMenu menu, List<KeyboardMacro> macros)
    {
        for (int i=0; i<macros.size(); i++)
        {
            KeyboardMacro macro = macros.get(i);
            addMenuItem(menu, new MacroAction(m_mainController.getMacroManager(), macro));
        }
    }

    /**
     * Removes every macro-menu component except the last two by deleting index 0 repeatedly. For
     * example, five components need three removals, leaving the final two. Those last two are the
     * fixed entries that follow the macro groups.
     */
    public void removeMacroGroupMenus()
    {
        if (m_macroMenu.getMenuComponentCount() > 2)
        {
            int compCount = m_macroMenu.getMenuComponentCount();
            for (int i = 0; i < compCount - 2; i++)
            {
                m_macroMenu.remove(m_macroMenu.getMenuComponent(0));
            }
        }
    }


    /**
     * Searches only the components before the last two and removes the first whose name equals
     * macroID, case ignored. An unknown ID, or a menu of two or fewer components, leaves the menu
     * unchanged.
     */
    public void removeMacroGroupMenu(String macroID)
    {
        if (m_macroMenu.getMenuComponentCount() > 2)
        {
            int compCount = m_macroMenu.getMenuComponentCount();
            for (int i = 0; i < compCount - 2; i++)
            {
                if (m_macroMenu.getMenuComponent(i).getName() != null)
                {
                    if (m_macroMenu.getMenuComponent(i).getName().equalsIgnoreCase(macroID))
                    {
                        m_macroMenu.remove(m_macroMenu.getMenuComponent(i));
                        return;
                    }
                }
            }
        }
    }


    /**
     * Replaces the macro entries at the top of the macro menu. Each non-null macro is copied with
     * its strokes converted to press and release events, then inserted at position count so order
     * is kept; a separator follows. For {A, null, B}, A goes to 0, B to 1 and the separator to 2.
     * A non-empty array of only nulls still gets a separator at 0. Does nothing when no macro menu
     * exists.
     */
    public void addMacroGroupMenus(KeyboardMacro macros[])
    {
        if (m_macroMenu != null)
        {
            removeMacroGroupMenus();

            int count = -1;
            for (int i = 0; i < macros.length; i++)
            {
                if (macros[i] != null)
                {
                    count++;
                    KeyboardMacro macro = new KeyboardMacro(macros[i].getName(), macros[i].getID());

                    for (KeyStroke ks: macros[i].getKeyStrokes())
                    {
                        // Stroke types other than 0, 1 and 2 add no events.
                        if (ks.getStrokeType() == 0)
                        {
                            // press only
                            macro.addKeystroke(new MacroKeyStroke(ks.getUsbCode(), true));
                        }
                        else if (ks.getStrokeType() == 2)
                        {
                            // press followed by release
                            macro.addKeystroke(new MacroKeyStroke(ks.getUsbCode(), true));
                            macro.addKeystroke(new MacroKeyStroke(ks.getUsbCode(), false));
                        }
                        else if (ks.getStrokeType() == 1)
                        {
                            // release only
                            macro.addKeystroke(new MacroKeyStroke(ks.getUsbCode(), false));
                        }
                    }

                    // The item is named with the macro ID so that removeMacroGroupMenu can find
                    // it.
                    MacroAction ma = new MacroAction(m_mainController.getMacroManager(), macro);
                    addMenuItem(m_macroMenu, macro.getID(), ma, count);
                }
            }

            if (macros.length > 0)
            {
                count++;
                JSeparator sep = new JSeparator();
                m_macroMenu.add(sep, count);
            }
        }
    }


    /**
     * Appends the hotkey configuration item without any capability check.
     */
    public void addMacrosCreatorMenu(JMenu menu)
    {
       menu.add(new JMenuItem(new HotkeyConfigAction(m_mainController)));

    }

    /**
     * Builds a new soft-key submenu from the controller on each call.
     */
    public void addMacrosSoftKeyMenu(JMenu menu)
    {
       SoftkeyMenu softKeyMenu = new SoftkeyMenu(m_mainController);
       m_macroMenu.add(softKeyMenu);
    }


    /**
     * Disables live-only controls while a recording plays and re-enables them afterwards. On macOS
     * each macro child is also set, and when re-enabling, empty submenus stay disabled. The
     * single-cursor item comes back only when no image creation or video export is running and the
     * keyboard is a NativeKeyboard.
     */
    public void setDVRPlayerMode(boolean bPlayerMode)
    {
        this.bPlayerMode = bPlayerMode;
        boolean bPlayMode = !bPlayerMode;

        if (miniModeCheckedMenu != null)
        {
            miniModeCheckedMenu.setEnabled(bPlayMode);
        }

        if (m_macroMenu != null)
        {
            m_macroMenu.setEnabled(bPlayMode);
            if (OS.isMacIntosh())
            {
                for (int i = 0; i < m_macroMenu.getMenuComponentCount(); i++)
                {
                    if (bPlayMode)
                    {
                        if (m_macroMenu.getMenuComponent(i) instanceof JMenu)
                        {
                            if (((JMenu) m_macroMenu.getMenuComponent(i)).getMenuComponentCount() > 0)
                            {
                                m_macroMenu.getMenuComponent(i).setEnabled(bPlayMode);
                            }
                        }
                        else
                        {
                            m_macroMenu.getMenuComponent(i).setEnabled(bPlayMode);
                        }
                    }
                    else
                    {
                        m_macroMenu.getMenuComponent(i).setEnabled(bPlayMode);
                    }
                }
            }
        }

        if (m_singleCursorMenuItem != null)
        {
            if (bPlayMode)
            {
                if ((m_mainController.getUISession() != null && (m_mainController.getUISession().isCreateImageInProgress() ||
                                                                 m_mainController.getUISession().isExportVideoInProgress())) ||
                        !(m_mainController.getUISession().getKeyboardSupport() instanceof NativeKeyboard))
                {
                    m_singleCursorMenuItem.setEnabled(false);
                }
                else
                {
                    m_singleCursorMenuItem.setEnabled(bPlayMode);
                }
            }
            else
            {
                m_singleCursorMenuItem.setEnabled(bPlayMode);
            }
        }

        if (m_scalingGroupMenu != null)
        {
            m_scalingGroupMenu.setEnabled(bPlayMode);
        }

        if (m_getColorCodeMenu != null)
        {
            m_getColorCodeMenu.setEnabled(bPlayMode);
        }

        if (m_videoSliderMenuItem != null)
        {
            m_videoSliderMenuItem.setEnabled(bPlayMode);
        }

        if (m_exclusiveModeMenuItem != null)
        {
            m_exclusiveModeMenuItem.setEnabled(bPlayMode);
        }

        if (m_AutoVideoAdjMenuItem != null)
        {
            m_AutoVideoAdjMenuItem.setEnabled(bPlayMode);
        }

        if (m_alignLocalCursorMenuItem != null)
        {
            m_alignLocalCursorMenuItem.setEnabled(bPlayMode);
        }
    }


    /**
     * Applies or lifts read-only mode. The macro menu and the listed items follow bSet directly.
     * The power and virtual-media menus follow it only when CAPABILITY_ENABLE_POWER_IN_READ_ONLY
     * or CAPABILITY_ENABLE_VMEDIA_IN_READ_ONLY, respectively, is absent or DISABLE; any other
     * value leaves that menu alone. On macOS the children of these menus are set too.
     */
    public void setReadOnly(boolean bSet)
    {
        boolean bReadWriteMode = !bSet;

        bReadOnlyMode = bSet;
        if (m_macroMenu != null)
        {
            m_macroMenu.setEnabled(bReadWriteMode);
            if (OS.isMacIntosh())
            {
                for (int i = 0; i < m_macroMenu.getMenuComponentCount(); i++)
                {
                    m_macroMenu.getMenuComponent(i).setEnabled(bReadWriteMode);
                }
            }
        }


        String tmpStr = PropertyManager.getStringProperty("CAPABILITY_ENABLE_POWER_IN_READ_ONLY");
        if (tmpStr == null || tmpStr.equalsIgnoreCase("DISABLE"))
        {
            if (m_powerMenu != null)
            {
                m_powerMenu.setEnabled(bReadWriteMode);
                if (OS.isMacIntosh())
                {
                    for (int i = 0; i < m_powerMenu.getMenuComponentCount(); i++)
                    {
                        m_powerMenu.getMenuComponent(i).setEnabled(bReadWriteMode);
                    }
                }
            }
        }

        String tmpVMediaStr = PropertyManager.getStringProperty("CAPABILITY_ENABLE_VMEDIA_IN_READ_ONLY");
        if (tmpVMediaStr == null || tmpVMediaStr.equalsIgnoreCase("DISABLE"))
        {
            if (m_vmediaMenu != null)
            {
                m_vmediaMenu.setEnabled(bReadWriteMode);
                if (OS.isMacIntosh())
                {
                    for (int i = 0; i < m_vmediaMenu.getMenuComponentCount(); i++)
                    {
                        m_vmediaMenu.getMenuComponent(i).setEnabled(bReadWriteMode);
                    }
                }
            }
        }

        if (m_scalingGroupMenu != null)
        {
            m_scalingGroupMenu.setEnabled(bReadWriteMode);
        }

        if (m_getColorCodeMenu != null)
        {
            m_getColorCodeMenu.setEnabled(bReadWriteMode);
        }

        if (m_videoSliderMenuItem != null)
        {
            m_videoSliderMenuItem.setEnabled(bReadWriteMode);
        }

        if (m_sessionOptionsMenuItem != null)
        {
            m_sessionOptionsMenuItem.setEnabled(bReadWriteMode);
        }

        if (m_singleCursorMenuItem != null)
        {
            m_singleCursorMenuItem.setEnabled(bReadWriteMode);
        }

        if (m_exclusiveModeMenuItem != null)
        {
            m_exclusiveModeMenuItem.setEnabled(bReadWriteMode);
        }

        if (m_AutoVideoAdjMenuItem != null)
        {
            m_AutoVideoAdjMenuItem.setEnabled(bReadWriteMode);
        }

        if (m_alignLocalCursorMenuItem != null)
        {
            m_alignLocalCursorMenuItem.setEnabled(bReadWriteMode);
        }

        // Whenever the paste item exists, it is also detached from the paste action's tracking and
        // the clipboard tracker is stopped.
        if (pasteTxtMI != null)
        {
            pasteTxtMI.setEnabled(bReadWriteMode);
            actions.pasteTextAction.removeComFrmTracking(pasteTxtMI);
            actions.pasteTextAction.stopCBTracker();
        }

        if (pasteFrmFileMI != null)
        {
            pasteFrmFileMI.setEnabled(bReadWriteMode);
        }
    }


    /**
     * Freezes or restores the bar around a stall. When stalling, each menu is disabled along with
     * its items and its popup is hidden, except the menus named file or help. In the tools menu
     * every item but the DVR controls is disabled, and the menu itself stays enabled only if that
     * item is present. On recovery every menu is re-enabled and items are restored per menu type.
     * Then the full-screen, read-only, player and single-cursor restrictions are reapplied.
     */
    public void setStallMode(boolean bStallOn)
    {
        Trace.logInfo(TRACE_CONTEXT, "setStallMode = " + bStallOn);
        if (bStallOn)
        {
            JMenu menu;
            System.out.println("Do stall mode things");
            for (int i = 0; i < getMenuCount(); i++)
            {
                menu = getMenu(i);

                if (menu.getName() != null)
                {

                    if ((menu.getName()).equalsIgnoreCase(FILE_MENU_NAME) || (menu.getName()).equalsIgnoreCase(HELP_MENU_NAME))
                    {
                        continue;
                    }
                    else if ((menu.getName()).equalsIgnoreCase(TOOLS_MENU_NAME))
                    {
                        boolean bFound = false;
                        for (int j = 0; j < menu.getMenuComponentCount(); j++)
                        {
                            String compName = menu.getMenuComponent(j).getName();
                            if (compName != null && compName.equalsIgnoreCase(DVR_TOOLS_MENU_NAME))
                            {
                                bFound = true;
                                break;
                            }
                        }

                        for (int j = 0; j < menu.getMenuComponentCount(); j++)
                        {
                            String compName = menu.getMenuComponent(j).getName();
                            if (compName == null || !compName.equalsIgnoreCase(DVR_TOOLS_MENU_NAME))
                            {
                                menu.getMenuComponent(j).setEnabled(false);
                            }
                        }

                        // Without a DVR item, the loop falls through and disables the tools menu
                        // completely.
                        if (bFound)
                        {
                            continue;
                        }
                    }
                }

                for (int j = 0; j < menu.getMenuComponentCount(); j++)
                {
                    menu.getMenuComponent(j).setEnabled(false);
                }

                menu.setEnabled(false);
                menu.getPopupMenu().setVisible(false);
            }
        }
        else
        {
            System.out.println("Do reconnected mode things");
            for (int i = 0; i < getMenuCount(); i++)
            {
                JMenu menu = getMenu(i);
                if (menu != null)
                {
                    menu.setEnabled(true);
                    String menNm = menu.getName();
                    // The power menu's items change only when powerOn is 1 or 0, so a cached -1 or
                    // -2 leaves them disabled from the stall.
                    if (menNm != null && menNm.equalsIgnoreCase(POWER_MENU_NAME))
                    {
                        if (powerOn == 1)
                        {
                            System.out.println("reconnected power on");
                            if (m_powerOnMenuItem != null)
                            {
                                m_powerOnMenuItem.setEnabled(false);
                            }
                            if (m_powerOffMenuItem != null)
                            {
                                m_powerOffMenuItem.setEnabled(true);
                            }
                            if (m_powerGracefulMenuItem != null)
                            {
                                m_powerGracefulMenuItem.setEnabled(true);
                            }
                            if (m_powerRebootMenuItem != null)
                            {
                                m_powerRebootMenuItem.setEnabled(true);
                            }
                            if (m_powerCycleMenuItem != null)
                            {
                                m_powerCycleMenuItem.setEnabled(true);
                            }
                            if (m_powerMenu != null)
                            {
                                m_powerMenu.revalidate();
                                m_powerMenu.repaint();
                            }
                        }
                        else if (powerOn == 0)
                        {
                            System.out.println("reconnected power off");
                            if (m_powerOnMenuItem != null)
                            {
                                m_powerOnMenuItem.setEnabled(true);
                            }
                            if (m_powerOffMenuItem != null)
                            {
                                m_powerOffMenuItem.setEnabled(false);
                            }
                            if (m_powerGracefulMenuItem != null)
                            {
                                m_powerGracefulMenuItem.setEnabled(false);
                            }
                            if (m_powerRebootMenuItem != null)
                            {
                                m_powerRebootMenuItem.setEnabled(false);
                            }
                            if (m_powerCycleMenuItem != null)
                            {
                                m_powerCycleMenuItem.setEnabled(false);
                            }
                            if (m_powerMenu != null)
                            {
                                m_powerMenu.revalidate();
                                m_powerMenu.repaint();
                            }
                        }
                    }
                    else if (menu.getName() != null && (menu.getName()).equalsIgnoreCase(MACRO_MENU_NAME))
                    {
                        for (int j = 0; j < menu.getMenuComponentCount(); j++)
                        {
                            if (menu.getMenuComponent(j) instanceof JMenu)
                            {
                                if (((JMenu) menu.getMenuComponent(j)).getMenuComponentCount() > 0)
                                {
                                    menu.getMenuComponent(j).setEnabled(true);
                                }
                            }
                            else
                            {
                                menu.getMenuComponent(j).setEnabled(true);
                            }
                        }
                    }
                    else
                    {
                        for (int j = 0; j < menu.getMenuComponentCount(); j++)
                        {
                            menu.getMenuComponent(j).setEnabled(true);
                        }
                        this.revalidate();
                        this.repaint();
                    }
                }
            }

            // Reapplied after the blanket re-enable, because that loop also turned on items these
            // modes keep disabled.
            setFullScreenMenuStatus(bfullScreen);

            if (bReadOnlyMode)
            {
                setReadOnly(true);
            }

            // Any playback mode other than LIVE puts the menus back into player mode.
            if (((m_mainController.getUISession().getPlaybackMode()) != RPConstants.RP_PLAYBACK_MODE.LIVE))
            {
                setDVRPlayerMode(true);
            }

            boolean enabled = false;

            if (m_singleCursorMenuItem != null)
            {
                // Only the disabling half of the single-cursor rule is reapplied here.
                if (m_mainController.getUISession() != null && (m_mainController.getUISession().isCreateImageInProgress() || m_mainController.getUISession().isExportVideoInProgress() || !(m_mainController.getUISession().getKeyboardSupport() instanceof NativeKeyboard)))
                {
                    m_singleCursorMenuItem.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Looks the item up by its displayed text, not its component name. Does nothing for a null
     * menu or unknown text.
     */
    public static void setEnabledMenuItem(JMenu menu, String name, boolean enabled)
    {
        if (menu != null)
        {
            JMenuItem item = findMenuItem(menu, name);
            if (item != null)
            {
                Trace.logInfo(TRACE_CONTEXT, "setEnabledMenuItem() [" + name + "]");
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * Depth-first search that returns the first item whose text equals name, case ignored,
     * descending into submenus. Returns null when nothing matches.
     */
    public static JMenuItem findMenuItem(JMenu menu, String name)
    {
        for (int i = 0; i < menu.getItemCount(); i++)
        {
            JMenuItem item = menu.getItem(i);
            // separators are reported as null items
            if (item == null)
            {
                continue;
            }
            if (item.getText().equalsIgnoreCase(name))
            {
                return item;
            }
            else if (item instanceof JMenu)
            {
                JMenuItem subItem = findMenuItem((JMenu) item, name);
                if (subItem != null)
                {
                    return subItem;
                }
            }
        }
        return null;
    }

    /**
     * Adds one scaling tick item and decides whether it starts selected. Auto-scale is selected
     * when PROP_SCALING_MENU_CHECKED is true (default true). Server resolution is selected when
     * that property is false and the session's one-to-one result is set. A list entry is selected
     * when the property is false, the one-to-one result is not set, and the entry equals the host
     * display resolution. Each selection also pushes the matching option to the session, unless
     * FULLSCREEN is set.
     */
    protected final void addScalingRadioMenuItem(JMenu menu, ManualScalingAction action, ButtonGroup group)
    {
        boolean fitMenuChecked = PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED", true);
        boolean bFullScreen = PropertyManager.getBooleanProperty("FULLSCREEN", false);
        CheckedMenuItem rb = new CheckedMenuItem(action);

        if (action.isAutoScale())
        {
            rb.setText(AppResourceManager.get("MainMenu_View_Auto_Scale"));
            if (fitMenuChecked)
            {
                rb.setSelected(true);
                if (!bFullScreen)
                {
                    m_mainController.getUISession().setManualScaleOption(UIConstants.MANUAL_SCALING_OPTION.AUTO_SCALING);
                }
            }
        }
        else if (action.isServerResolution())
        {
            rb.setText(AppResourceManager.get("MainMenu_View_Server_Resolution"));
            if (!fitMenuChecked)
            {
                if (m_mainController.getUISession().isScaleOneToOneResult())
                {
                    rb.setSelected(true);
                    if (!bFullScreen)
                    {
                        m_mainController.getUISession().setManualScaleOption(UIConstants.MANUAL_SCALING_OPTION.SERVER_RESOLUTION);
                    }
                }
            }

            // server resolution cannot be chosen in a shared session
            if (m_mainController.getUISession().isSharedSession())
            {
                rb.setEnabled(false);
            }
        }
        else
        {
            // List entries are labelled as width x height, for example 1280 x 1024.
            rb.setText(action.getWidth() + " x " + action.getHeight());

            if (!fitMenuChecked)
            {
                if (!m_mainController.getUISession().isScaleOneToOneResult())
                {
                    Dimension hostRes = m_mainController.getUISession().getHostDisplayResolution();

                    if (hostRes != null)
                    {
                        // For example, with the host display at 1280 by 1024, only the 1280 x 1024
                        // entry is selected, and the session option becomes RESOLUTION_FROM_LIST
                        // outside full screen.
                        if (action.getWidth() == hostRes.getWidth() &&
                            action.getHeight() == hostRes.getHeight())
                        {
                            rb.setSelected(true);
                            if (!bFullScreen)
                            {
                                m_mainController.getUISession().setManualScaleOption(UIConstants.MANUAL_SCALING_OPTION.RESOLUTION_FROM_LIST);
                            }
                        }
                    }
                }
            }
            if (m_mainController.getUISession().isSharedSession())
            {
                rb.setEnabled(false);
            }
        }

        menu.add(rb);
        group.add(rb);
    }


    /**
     * Refits the main window to a new video size only when scaling is off and the window is not
     * full screen. It packs, turns scaling off on the window, then packs again.
     */
    private void adjustWindowSize(int width, int height)
    {
        boolean bFullScreen = PropertyManager.getBooleanProperty("FULLSCREEN", false);
        if (!CMDUtil.isScalingOn() && !bFullScreen)
        {
            Trace.logInfo(TRACE_CONTEXT, "onVideoSizeChanged::width::" + width + " height::" + height);
            m_mainController.getMainWindow().pack(1);
            m_mainController.getMainWindow().toggleScaling(false);
            m_mainController.getMainWindow().pack(1);
        }
    }


    /**
     * Rebuilds the scaling submenu from the host's resolution list. The old submenu is removed
     * from m_viewMenu. The new one holds auto-scale at index 0, server resolution at index 1, then
     * each distinct resolution in descending ResolutionCompare order;
     * setSelectManualScalingMenuItem relies on index 1. It starts disabled in read-only or
     * full-screen mode and is inserted at m_scalingGroupMenuIndex.
     */
    private void updateResolutionListMenu(RPAPIVideoResolutionList resList)
    {
        m_scalingGroup = new ButtonGroup();
        Trace.logInfo(TRACE_CONTEXT, "updateResolutionListMenu::resList size::" + resList.getVideoResolutionListSize());
        if (m_scalingGroupMenu != null)
        {
            m_viewMenu.remove(m_scalingGroupMenu);
        }

        m_scalingGroupMenu = new JMenu(AppResourceManager.get("MainMenu_View_Fit_On_Resize"));

        if (bReadOnlyMode)
        {
            m_scalingGroupMenu.setEnabled(false);
        }

        ManualScalingAction autoScaleAction = new ManualScalingAction(m_mainController);
        autoScaleAction.setAutoScale(true);
        // Auto and server entries carry the host video resolution when it is known, so they match
        // the same width and height as the list entry of that size.
        if (m_mainController.getUISession().getHostVideoResolution() != null)
        {
            autoScaleAction.setResolution(m_mainController.getUISession().getHostVideoResolution().width, m_mainController.getUISession().getHostVideoResolution().height);
        }
        addScalingRadioMenuItem(m_scalingGroupMenu, autoScaleAction, m_scalingGroup);


        ManualScalingAction serverAction = new ManualScalingAction(m_mainController);
        serverAction.setServerResolution(true);
        if (m_mainController.getUISession().getHostVideoResolution() != null)
        {
            serverAction.setResolution(m_mainController.getUISession().getHostVideoResolution().width, m_mainController.getUISession().getHostVideoResolution().height);
        }
        addScalingRadioMenuItem(m_scalingGroupMenu, serverAction, m_scalingGroup);

        // The sets order entries and remove duplicates by ResolutionCompare, so two resolutions
        // the comparator treats as equal produce one menu item.
        TreeSet stdResList = new TreeSet<Dimension>(new ResolutionCompare());
        TreeSet wideResList = new TreeSet<Dimension>(new ResolutionCompare());
        TreeSet allResTreeSet = new TreeSet<Dimension>(new ResolutionCompare());

        for (int i = 0; i < resList.getVideoResolutionListSize(); i++)
        {
            RPAPIVideoResolution videoRes = resList.getVideoResolutionList().get(i);

            Dimension dim = new Dimension(videoRes.getWidth(), videoRes.getHeight());
            allResTreeSet.add(dim);

            // Resolutions are split into wide and standard sets, which are then published as the
            // WIDE_RESOLUTION_LIST and STANDARD_RESOLUTION_LIST properties.
            if (UIUtil.isWideScreen(dim.width, dim.height))
            {
                wideResList.add(dim);
            }
            else
            {
                stdResList.add(new Dimension(dim));
            }
        }

        PropertyManager.setSilentProperty("WIDE_RESOLUTION_LIST", wideResList);
        PropertyManager.setSilentProperty("STANDARD_RESOLUTION_LIST", stdResList);
        for (Dimension dim : (TreeSet<Dimension>) allResTreeSet.descendingSet())
        {
            ManualScalingAction action = new ManualScalingAction(m_mainController);
            action.setResolution((int) dim.getWidth(), (int) dim.getHeight());
            addScalingRadioMenuItem(m_scalingGroupMenu, action, m_scalingGroup);
        }


        if (PropertyManager.getBooleanProperty("FULLSCREEN", false))
        {
            m_scalingGroupMenu.setEnabled(false);
        }
        m_viewMenu.add(m_scalingGroupMenu, m_scalingGroupMenuIndex);
    }


    /**
     * Linear scan of the scaling items for an exact width and height. The casts assume each item
     * is a CheckedMenuItem holding a ManualScalingAction, which is how the builders here create
     * them. Returns false before the submenu exists.
     */
    public boolean isScalingResolutionSupported(int width, int height)
    {
        boolean bRet = false;

        if (m_scalingGroupMenu != null)
        {
            for (int i = 0; i < m_scalingGroupMenu.getMenuComponentCount(); i++)
            {
                CheckedMenuItem checkedMI =  (CheckedMenuItem) m_scalingGroupMenu.getItem(i);
                ManualScalingAction scalingAction = (ManualScalingAction) checkedMI.getAction();
                if(scalingAction.getWidth() == width && scalingAction.getHeight() == height)
                {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
    * Selects the scaling menu item that matches the given width and height
    * reported by the video resolution selection callback.
    **/
    public void setSelectManualScalingMenuItem(int width, int height, boolean resultSelection)
    {
        // The first item matching the size is selected by kind: auto only if
        // PROP_SCALING_MENU_CHECKED (default false here) is true; index 1 only if resultSelection
        // holds outside a shared session; a list entry only outside a shared session. Later
        // matches are unticked, and a non-matching auto item is still selected when that property
        // is true. Example: auto, server and a list entry all at 1920 x 1080, property false,
        // resultSelection true gives server ticked and the others unticked. With resultSelection
        // false, the list entry is ticked instead.
        Trace.logInfo(TRACE_CONTEXT, "setSelectManualScalingMenuItem width::" + width + "height" + height);
        boolean bFound = false;

        boolean fitMenuChecked = PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED", false);

        for (int i = 0; i < m_scalingGroupMenu.getItemCount(); i++)
        {
            CheckedMenuItem checkedMI =  (CheckedMenuItem) m_scalingGroupMenu.getItem(i);

            ManualScalingAction scalingAction = (ManualScalingAction) checkedMI.getAction();
            if (scalingAction.getWidth() == width && scalingAction.getHeight() == height)
            {
                if (!bFound)
                {
                    if (scalingAction.isAutoScale())
                    {
                        if (fitMenuChecked)
                        {
                            bFound = true;
                            checkedMI.setSelected(true);

                            PropertyManager.setSilentProperty("PROP_SCALING_MENU_CHECKED", true);
                        }
                        else
                        {
                            checkedMI.setSelected(false);
                        }
                    }
                    else if (i == 1)
                    {
                        // set server resolution menu
                        if (resultSelection && !m_mainController.getUISession().isSharedSession())
                        {
                            bFound = true;
                            checkedMI.setSelected(true);
                        }
                        else
                        {
                            checkedMI.setSelected(false);
                        }
                    }
                    else
                    {
                        //only select this list if it's not a shared session.
                        if (!m_mainController.getUISession().isSharedSession())
                        {
                            bFound = true;
                            checkedMI.setSelected(true);
                        }
                    }
                }
                else
                {
                      checkedMI.setSelected(false);
                }
            }
            else
            {
                if (fitMenuChecked && scalingAction.isAutoScale())
                {
                    bFound = true;
                    checkedMI.setSelected(true);
                    PropertyManager.setSilentProperty("PROP_SCALING_MENU_CHECKED", true);
                }
                else
                {
                    checkedMI.setSelected(false);
                }
            }

        }
    }




    /**
     * Keeps the scaling submenu in step with video events; registered by addScalingGroupMenu.
     */
    class ResolutionMenuListener extends UIVideoListenerAdapter
    {
        /**
         * Each new resolution list rebuilds the submenu from scratch.
         */
        @Override
        public void onVideoResolutionSupport(RPAPIVideoResolutionList resList)
        {
            Trace.logInfo(TRACE_CONTEXT, "onVideoResolutionSupport..");
            updateResolutionListMenu(resList);
        }

        /**
         * Ignored until a resolution list exists. Otherwise the size is stored in VideoResWidth
         * and VideoResHeight, and the host display resolution is seeded if unset. The one-to-one
         * result is stored outside full screen, and scaling is reapplied. Items are reselected
         * only when the reported size equals the host display resolution.
         */
        @Override
        public void onVideoResolutionSelection(int width, int height, boolean bResultSelection)
        {
            if (m_mainController.getUISession().getVideoResolutionList() == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "res list not yet avaialble...");
                return;
            }

            Trace.logInfo(TRACE_CONTEXT, "onVideoResolutionSelection::" + width + " height::" + height + " bResultSelection::" + bResultSelection);
            Trace.logInfo(TRACE_CONTEXT, "onVideoResolutionSelection::" + width + " height::" + height + "host display resolution::" + m_mainController.getUISession().getHostDisplayResolution());
            PropertyManager.setSilentProperty("VideoResHeight", height);
            PropertyManager.setSilentProperty("VideoResWidth", width);

            if (m_mainController.getUISession().getHostDisplayResolution() == null)
            {
                m_mainController.getUISession().setHostDisplayResolution(new Dimension(width, height));
            }

            if (!PropertyManager.getBooleanProperty("FULLSCREEN", false))
            {
                m_mainController.getUISession().setScaleOneToOneResult(bResultSelection);
            }

            boolean checked = PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED", false);
            m_mainController.setScaling(checked);

            //select resolution menu based on resolution result selection
            if (m_mainController.getUISession().getHostDisplayResolution() != null &&
                m_mainController.getUISession().getHostDisplayResolution().width == width &&
                m_mainController.getUISession().getHostDisplayResolution().height == height)
            {
                setSelectManualScalingMenuItem(width, height, bResultSelection);
            }
        }

        /**
         * With only the auto and server entries, the tick follows PROP_SCALING_MENU_CHECKED
         * (default true). With a full list, a size that differs from the stored host display
         * resolution updates it and reselects using the stored one-to-one result. An unset
         * resolution is set and reselected with false. A null or disabled submenu skips all this,
         * but adjustWindowSize runs on every size change.
         */
        @Override
        public void onVideoSizeChanged(int width, int height)
        {
            Trace.logInfo(TRACE_CONTEXT, "onVideoSizeChanged::" + width + " height::" + height + "host display resolution::" + m_mainController.getUISession().getHostDisplayResolution());

            if(m_scalingGroupMenu != null)
            {
                if(m_scalingGroupMenu.isEnabled())
                {
                    Trace.logInfo(TRACE_CONTEXT, "onVideoSizeChanged::count::" + m_scalingGroupMenu.getItemCount());

                    if(m_scalingGroupMenu.getItemCount() == 2)
                    {
                        boolean fitMenuChecked = PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED", true);

                        CheckedMenuItem autoMenuMI =  (CheckedMenuItem) m_scalingGroupMenu.getItem(0);
                        CheckedMenuItem serverMenuMI =  (CheckedMenuItem) m_scalingGroupMenu.getItem(1);

                        if (fitMenuChecked)
                        {
                            autoMenuMI.setSelected(true);
                            serverMenuMI.setSelected(false);
                        }
                        else
                        {
                             autoMenuMI.setSelected(false);
                             serverMenuMI.setSelected(true);
                         }
                    }
                    else
                    {
                        // check whether the host display resolution still matches the new size
                        if (m_mainController.getUISession().getHostDisplayResolution() != null)
                        {
                            if ((m_mainController.getUISession().getHostDisplayResolution().width != width) ||
                                (m_mainController.getUISession().getHostDisplayResolution().height != height))
                            {
                                //select the correct manual scaling menu item
                                Trace.logInfo(TRACE_CONTEXT, "onVideoSizeChanged:Select correct manual scaling menu item");
                                m_mainController.getUISession().setHostDisplayResolution(new Dimension(width, height));
                                boolean bOneToOne = m_mainController.getUISession().isScaleOneToOneResult();
                                setSelectManualScalingMenuItem(width, height, bOneToOne);
                             }
                        }
                        else
                        {
                            m_mainController.getUISession().setHostDisplayResolution(new Dimension(width, height));
                            setSelectManualScalingMenuItem(width, height, false);
                        }
                    }
                }
            }
            adjustWindowSize(width, height);
        }
    }


    /**
     * Ticks the color item that matches the reported color mode and depth.
     */
    class ColorMenuListener extends UIVideoListenerAdapter
    {
        private int colorMode = 1;
        private int colorDepth = 15;

        /**
         * Color maps to mode 0 and gray to mode 1. Under style 3, a gray report is matched at
         * Constants.COLOR_DEPTH_3 whatever depth was reported. Radio items are matched, then
         * selected through the group, stopping at the first match. Tick items are each ticked or
         * unticked by whether they match. The final repaint uses m_getColorCodeMenu, which only
         * addColorModeMenu sets.
         */
        @Override
        public void onVideoColorMode(boolean bColor, int colorDepthValue)
        {
            System.out.println("DefaultMainMenu- onVideoColorMode::bColor::" + bColor + " colorDepth::" + colorDepthValue);

            if(bColor)
            {
                colorMode = 0;
            }
            else
            {
                colorMode = 1;
            }

            colorDepth = colorDepthValue;

            if(colorMode == 1 && m_colorModeStyle == 3 )
                colorDepth = Constants.COLOR_DEPTH_3;

            // find the radio menu item with the same color mode and color depth
            ColorModeAction cma;
            JRadioButtonMenuItem targetselectedRBMI = null;

            if (m_colorGroup != null)
            {
                for (Enumeration e = m_colorGroup.getElements(); e.hasMoreElements() ;)
                {
                    AbstractButton curMI = (AbstractButton) e.nextElement(); // buttons with bullets
                    cma = (ColorModeAction) curMI.getAction();
                    boolean found = false;
                    if (colorMode == cma.getColorMode() && colorDepth == cma.getColorDepth())
                    {
                       found = true;

                       if (curMI instanceof JRadioButtonMenuItem)
                       {
                           targetselectedRBMI = (JRadioButtonMenuItem) curMI;
                           break;
                       }
                    }
                    if(curMI instanceof CheckedMenuItem)
                       curMI.setSelected(found);
                }
            }

            if (targetselectedRBMI != null)
               m_colorGroup.setSelected(targetselectedRBMI.getModel(), true);

            m_getColorCodeMenu.revalidate();
            m_getColorCodeMenu.repaint();
        }

    }
    /**
     * Adjusts the activation item for session sharing; registered only in createVirtualMediaMenu.
     */
    class KVMListener extends UISessionListenerAdapter
    {

        /**
         * Enables activation when the session has exactly one user. Other counts leave the item as
         * it is.
         */
        @Override
        public void onSessionUserList(RPAPISessionUserList sessionUserList)
        {
        	if (sessionUserList.getNumUsers() == 1)
        	{
        		m_vMediaActivateMenuItem.setEnabled(true);
        	}
        }

        /**
         * Stores the login flags and disables activation when the SHARING_STATE property (default
         * -1) is 2.
         */
        @Override
        public void onSessionLoginSuccess(boolean bIsShared, boolean bIsPassive, boolean bIsStealth)
	    {
            m_bIsShared = bIsShared;
            m_bIsPassive = bIsPassive;
            m_bIsStealth = bIsStealth;

			int state = Integer.valueOf(PropertyManager.getIntProperty("SHARING_STATE", -1));

			Trace.logInfo(TRACE_CONTEXT, "onSessionLoginSuccess::bIsShared::" + bIsShared + " bIsPassive::" + bIsPassive + " bIsStealth::" + bIsStealth + " shareState::" + state);

			if (state == 2)
			{
				m_vMediaActivateMenuItem.setEnabled(false);
			}
	    }
    }

    /**
     * Only reader availability is acted on; drive status and reader-list updates are ignored.
     */
    class MenuSmartCardListener implements UISmartCardListener
    {

        @Override
        public void onCardDriveStatusChange(int driveIndex, String driveName, boolean isPresent, RPConstants.RP_CARD_STATUS driveStatus, RPConstants.RP_CARD_ERROR driveError)
        {
        }

        @Override
        public void onCardReadListUpdate(RPAPICardReaderList cardReaderList)
        {
        }

        /**
         * Shows the native-library warning when the library failed to load. It appears at most
         * once, because the shared session flag is cleared first. The smart-card item is then
         * enabled according to availability.
         */
        @Override
        public void onCardReaderAvailable(boolean bAvail, boolean bNativeLibLoaded)
        {
            Trace.logInfo(TRACE_CONTEXT, "onCardReaderAvailable::" + bAvail + " bNativeLibLoaded::" + bNativeLibLoaded);

            if (!bNativeLibLoaded && m_mainController.getUISession().canDisplaySmartCardLibFailedMsg())
            {
                m_mainController.getUISession().setDisplaySmartFailedMsg(false);
                String smartCardErrorMsg = AppResourceManager.get("SmartCard_Native_Library_Failed");
                JOptionPane.showMessageDialog(m_mainController.getMainFrame(),
                                              smartCardErrorMsg,
                                              AppResourceManager.get("SmartCard_Message_Caption"),
                                              JOptionPane.WARNING_MESSAGE);
            }

            if (m_SmartCardMenuItem != null)
            {
                m_SmartCardMenuItem.setEnabled(bAvail);
            }
        }
    }

}
