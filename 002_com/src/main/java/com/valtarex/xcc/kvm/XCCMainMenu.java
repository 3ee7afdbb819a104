/*
 * Builds the viewer's menu bar on top of DefaultMainMenu. createXCCMenu creates the top-level
 * menus and then fills them through inherited add helpers. CMDUtil checks and stored properties
 * decide which scaling, power, macro and separator items appear. addMacroMenu fills the macro menu
 * with hot-key submenus and a softkey configuration item, using the inherited m_mainController.
 */
package com.valtarex.xcc.kvm;

import com.valtarex.app.kvm.macros.HotKeyMenu;
import com.valtarex.app.kvm.macros.softkey.SoftkeyConfigAction;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class XCCMainMenu extends DefaultMainMenu{
	
	XCCViewerMainController controller;
	
	public void setController(XCCViewerMainController controller){
		this.controller=controller;
	}
	
	/**
	 * The controller's createMenuStructure calls this once on each of the two instances. The File
	 * menu ends up in this order: DVR open, capture to file, separator, exit.
	 */
	public void createXCCMenu(){
		JMenu fileMenu = createFileMenu();
		JMenu viewMenu = createViewMenu();
		JMenu macroMenu = createMacroMenu();
		JMenu toolsMenu = createToolsMenu();
		createVirtualMediaMenu();
		JMenu helpMenu = createHelpMenu();
		addDVRFileOpenMenu(fileMenu);
		addCaptureToFileMenu(fileMenu);
		addSeperator(fileMenu);
		addExitAppMenu(fileMenu);
		addColorModeMenu(viewMenu, COLOR_MODE_COLOR_GRAY_SEP,true);
		addRefreshMenu(viewMenu,true);
		// With manual scaling supported, a scaling group menu is added. Otherwise a single checked
		// item is added, whose initial state comes from PROP_SCALING_MENU_CHECKED and defaults to
		// true when unset.
		if (CMDUtil.isManualScalingSupported())
			addScalingGroupMenu(viewMenu);
		else
			addSclingCheckedMenu(viewMenu, PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED",true) );
		addSeperator(viewMenu);
		addFitMenu(viewMenu,true);
		addFullScreenCheckedMenu(viewMenu);
		addMiniModeCheckedMenu(viewMenu);
		addStatusBarCheckedMenu(viewMenu);
		addSeperator(viewMenu);
		addUserListMenu(viewMenu);
		// The macro menu may be null, in which case no macro items are added.
		if (macroMenu!= null)
			addMacroMenu(macroMenu);
		addChatMenu(toolsMenu);
		addSessionOptionsMenu(toolsMenu);
		JMenu powerMenu = createPowerSubMenu();
		// The power submenu is attached to Tools only when createPowerSubMenu returns a menu, and
		// then holds on, off, reboot and cycle in that order.
		if (powerMenu != null) {
			addPowerOnMenu(powerMenu);
			addPowerOffMenu(powerMenu);
			addRebootMenu(powerMenu);
			addPowerCycleMenu(powerMenu);
			toolsMenu.add(powerMenu);
		}
		addSingleCursorMenu(toolsMenu);
		addStatsMenu(toolsMenu);
		// This separator appears only if DVR playback or video export is supported, while the two
		// helpers after it are called in every case.
		if (CMDUtil.isDVRPlayerSupported() || CMDUtil.isExportVideoSupported()) {
		    addSeperator(toolsMenu);
		}
                addDVRControlsMenu(toolsMenu);
		addExportVideoMenu(toolsMenu);
                addSeperator(toolsMenu);
                addOnScreenKeyboardMenu(toolsMenu);
                addHelpConMenu(helpMenu);
		addHelpAboutMenu(helpMenu);
	}
	
	public void addMacroMenu(JMenu macroMenu){
	    // SMFS defaults to true when unset. When it is false, the mode-2 HotKeyMenu is neither
	    // built nor added, leaving two hot-key submenus, a separator and the softkey item.
	    boolean allowSMFS = PropertyManager.getBooleanProperty("SMFS",true);
		HotKeyMenu pfsHotKeyMenu = null;
		if (allowSMFS) {
		    pfsHotKeyMenu = new HotKeyMenu(m_mainController, 2);
		}
		HotKeyMenu lfsHotKeyMenu = new HotKeyMenu(m_mainController, 3);
        HotKeyMenu cmfsHotKeyMenu = new HotKeyMenu(m_mainController, 1);
        if (allowSMFS) {
            m_macroMenu.add(pfsHotKeyMenu);
        }
        m_macroMenu.add(lfsHotKeyMenu);
        m_macroMenu.add(cmfsHotKeyMenu);
        m_macroMenu.addSeparator();
		m_macroMenu.add(new JMenuItem(new SoftkeyConfigAction(m_mainController)));
	}
	

}
