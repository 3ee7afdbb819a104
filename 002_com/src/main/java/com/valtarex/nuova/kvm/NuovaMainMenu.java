/*
 * Extends the default viewer menu bar with extra macro submenus, a soft-key menu and three tool
 * items. setupMacros adds the base macros, then submenus filled from the ALTF_MACRO_GROUP and
 * CTRL_ALTF_MACRO_GROUP groups of the macro manager. The constructor then appends a separator and
 * the soft-key menu to the macros menu. createMenu adds tool items driven by actions held on the
 * main controller, which must be a NuovaViewerMainController.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.KeyboardMacroManager;
import com.valtarex.app.kvm.macros.MacroAction;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;

import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class NuovaMainMenu extends DefaultMainMenu
{
	protected SoftkeyMenu softKeyMenu;
	
    public NuovaMainMenu(DefaultViewerMainController controller, KeyboardMacroManager macroManager, boolean isAdministrator)
    {
        super(controller, macroManager, isAdministrator);
        // Runs only after the superclass constructor finishes, so until then softKeyMenu is null
        // and getSoftKeyMenu returns null.
        setupSoftKeysMenu();
    }
    
    protected void setupMacros() {

    	super.setupMacros();
        
        // ALTF macros
        JMenu altFMenu = new JMenu(m_mainController.getResource("MACRO_MENU_ALTF"));
        
        // CTRL-ALTF macros
        JMenu ctrlAltFMenu = new JMenu(m_mainController.getResource("MACRO_MENU_CTRLALTF"));
        
        // add the ALTF macros menu items
        Iterator i = m_macroManager.getMacroGroupForName("ALTF_MACRO_GROUP");
        // A null iterator adds no items, yet the submenu is still attached below, so it can show
        // up empty.
        while ((i != null) && i.hasNext())
        {
            KeyboardMacro macro = (KeyboardMacro) i.next();
            // Each item runs its macro through a MacroAction bound to the shared macro manager.
            MacroAction action = new MacroAction(m_macroManager, macro);
            JMenuItem jmi = new JMenuItem(action);
            altFMenu.add(jmi);
        }
        getMacrosMenu().add(altFMenu);
        
        // add the CTRL_ALTF macros menu items
        i = m_macroManager.getMacroGroupForName("CTRL_ALTF_MACRO_GROUP");
        while ((i != null) && i.hasNext())
        {
            KeyboardMacro macro = (KeyboardMacro) i.next();
            MacroAction action = new MacroAction(m_macroManager, macro);
            JMenuItem jmi = new JMenuItem(action);
            ctrlAltFMenu.add(jmi);
        }
        getMacrosMenu().add(ctrlAltFMenu);
    }
    
    protected void setupSoftKeysMenu()
    {
    	// The cast throws ClassCastException if the main controller is of any other type.
    	softKeyMenu = new SoftkeyMenu((NuovaViewerMainController) m_mainController);
    	getMacrosMenu().addSeparator();
    	getMacrosMenu().add(softKeyMenu);
    }

    protected void createMenu()
    {
        super.createMenu();
        NuovaViewerMainController controller = (NuovaViewerMainController) m_mainController;
        
        //create tool menu items
        JMenu powerMenu = new JMenu(m_mainController.getResource("MAIN_MENU_POWER"));
        
        JMenu renderModeMenu = new JMenu(m_mainController.getResource("MainMenuColorMode"));
        JMenu colorRenderItem = new JMenu(m_mainController.getResource("MainMenuColorModeColor"));
        JMenu gryscaleRenderItem = new JMenu(m_mainController.getResource("MainMenuColorModeGray"));

        // menu item for the virtual mouse pointer
        JMenuItem singleCursorMenuItem = new JMenuItem(controller.m_singleCursorAction);
        // Items use action objects read straight from the controller's fields, so those fields
        // must be set before createMenu runs; otherwise the items get a null action.
        getToolsMenu().add(singleCursorMenuItem);
        
        // menu item for the Stats Dialog
        JMenuItem statsDialogMenuItem = new JMenuItem(controller.m_statsDialogAction);
        getToolsMenu().add(statsDialogMenuItem);
        
        // menu item for the Users List Dialog
        JMenuItem usersListDialogMenuItem = new JMenuItem(controller.m_userListDialogAction);
        getToolsMenu().add(usersListDialogMenuItem);
    }
    public JMenu getSoftKeyMenu(){
    	return softKeyMenu;
    }
}
