/*
 * Builds the viewer's menu bar on top of DefaultMainMenu. createCiscoMenu first obtains the
 * top-level menus from inherited creators, then fills each one with items through inherited add
 * helpers. Some menus appear only when a property allows them. CiscoViewerMainController wires
 * each instance with setMainController and then calls createCiscoMenu, once for the window menu
 * and once for the full-screen menu.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.macros.HotKeyMenu;
import com.valtarex.app.kvm.macros.softkey.SoftkeyConfigAction;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.util.PropertyManager;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class CiscoMainMenu extends DefaultMainMenu
{
    CiscoViewerMainController controller;

    
    public void setController( CiscoViewerMainController controller)
    {
        this.controller = controller;
    }
    
    public CiscoMainMenu()
    {
     
    }
    
    
    
    
    /**
     * Each top-level menu is created before any item is added. The file, view, session, power and
     * help menus are then populated in the order written below.
     */
    public void createCiscoMenu() 
    {
        JMenu fileMenu = createFileMenu();
    
        JMenu viewMenu = createViewMenu();

        JMenu toolMacroMenu = createMacroMenu();

        JMenu sessionMenu = createToolsMenu();

        JMenu powerMenu = createPowerMenu();
        
        // Uses the same NEXTBOOT > 0 test that CiscoConfigManager uses to enable
        // CAPABILITY_NEXT_BOOT, so the menu and the capability appear together.
        if (PropertyManager.getIntProperty( "NEXTBOOT", 0 ) > 0)
        {
            createNextBootMenu();
        }
        
        createVirtualMediaMenu();
        
        JMenu helpMenu = createHelpMenu();
        
        addDVRFileOpenMenu( fileMenu );
        addCaptureToFileMenu( fileMenu );
        addPasteFromClipMenu( fileMenu );
        addExitAppMenu( fileMenu );
        
        addRefreshMenu( viewMenu, true );
        addFitMenu( viewMenu, true );
        addSeperator( viewMenu );
        // The scaling item's checked state comes from PROP_SCALING_MENU_CHECKED and defaults to
        // true when the key is unset.
        addSclingCheckedMenu( viewMenu, PropertyManager.getBooleanProperty( "PROP_SCALING_MENU_CHECKED", true ) );
        addFullScreenCheckedMenu( viewMenu );
        addMiniModeCheckedMenu( viewMenu );
        
        // createMacroMenu can return null; in that case no macro submenus or softkey item are
        // added.
        if (toolMacroMenu != null)
            addCiscoStyleMacroMenu( toolMacroMenu );
      
        addSessionOptionsMenu( sessionMenu );
        addSingleCursorMenu( sessionMenu );
        addStatsMenu( sessionMenu );
        addUserListMenu( sessionMenu );
        addChatMenu( sessionMenu );
        addDVRControlsMenu( sessionMenu );
        addExportVideoMenu( sessionMenu );
        
        addPowerOnMenu( powerMenu );
        addPowerOffMenu( powerMenu );
        addRebootMenu( powerMenu );
        addPowerCycleMenu( powerMenu );
        
        addHelpConMenu( helpMenu );
        addHelpAboutMenu( helpMenu );

    }

    /**
     * Adds up to three HotKeyMenu submenus, then a separator and the softkey configuration item.
     * With SMFS false the server submenu is skipped, leaving: user, custom macro, separator,
     * softkey item.
     */
    public void addCiscoStyleMacroMenu(JMenu toolMacroMenu)
    {
        boolean showSMFS = PropertyManager.getBooleanProperty("SMFS", true);
        HotKeyMenu serverHKMenu = null;
        // hot key menu types: 2 = server, 3 = user, 1 = custom macro
        if (showSMFS)
            serverHKMenu = new HotKeyMenu(m_mainController, 2);
        HotKeyMenu userHKMenu = new HotKeyMenu(m_mainController, 3);
        HotKeyMenu customMacroMenu = new HotKeyMenu(m_mainController, 1);
        // serverHKMenu is non-null only when SMFS was true, so this check follows that branch.
        if (serverHKMenu != null)
            m_macroMenu.add(serverHKMenu);
        m_macroMenu.add(userHKMenu);
        m_macroMenu.add(customMacroMenu);
        m_macroMenu.addSeparator();
        m_macroMenu.add(new JMenuItem(new SoftkeyConfigAction(m_mainController)));
    }
}
