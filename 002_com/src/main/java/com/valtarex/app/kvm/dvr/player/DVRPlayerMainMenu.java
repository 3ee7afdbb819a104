/*
 * Builds the DVR player's menu bar from the action objects the player controller creates. File
 * holds open then exit, and Tools holds the player toolbar item plus an export item only when
 * export video is supported. Help holds the about item. Each item is bound to a shared controller
 * action, so changes to an action's enabled state or name show up in the menu.
 */
package com.valtarex.app.kvm.dvr.player;

import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * 
 * The DVRPlayerMainMenu class creates the player's menu bar with the File,
 * Tools and Help menus.
 * 
 */
public class DVRPlayerMainMenu extends JMenuBar {

    protected DVRPlayerController dvrPlayerController;

    // Menu Components.
    protected JMenu m_fileMenu;

    protected JMenuItem m_fileExitMenuItem;

    protected JMenuItem m_fileOpenMenuItem;


	protected JMenu m_ToolsMenu;

	protected JMenuItem m_ToolsPlayerMenuuItem;
	
	/**
	 * Stays null when export video is not supported at construction time.
	 */
	protected JMenuItem m_ToolsExportMenuItem;

	protected JMenu m_HelpMenu;

	protected JMenuItem m_HelpAboutMenuItem;

    
    public DVRPlayerMainMenu(DVRPlayerController dvrPlayerController) {
        super();
        this.dvrPlayerController = dvrPlayerController;

        m_fileMenu = new JMenu(AppResourceManager.get("MainMenu_File"));
        m_fileExitMenuItem = new JMenuItem(this.dvrPlayerController.getFileExitAction());
        m_fileOpenMenuItem = new JMenuItem(this.dvrPlayerController.getFileOpenAction());

        m_fileMenu.add(m_fileOpenMenuItem);
        m_fileMenu.add(m_fileExitMenuItem);
        
        m_ToolsMenu = new JMenu(AppResourceManager.get("MainMenu_Tools"));
        m_ToolsPlayerMenuuItem = new JMenuItem(this.dvrPlayerController.getDVRPlayerToolAction());

        m_ToolsMenu.add(m_ToolsPlayerMenuuItem);
        // The check runs once here, so a later change in export support does not add or remove the
        // item.
        if(CMDUtil.isExportVideoSupported()){
	        m_ToolsExportMenuItem = new JMenuItem(this.dvrPlayerController.getExportToolAction());
	
	        m_ToolsMenu.add(m_ToolsExportMenuItem);
        }
        m_HelpMenu = new JMenu(AppResourceManager.get("MainMenu_Help"));
        m_HelpAboutMenuItem = new JMenuItem(AppResourceManager.get("DVR_Menu_Help_About"));
        // setAction replaces the label passed to the constructor above with the action's own name.
        m_HelpAboutMenuItem.setAction(this.dvrPlayerController.getHelpAboutAction());

        m_HelpMenu.add(m_HelpAboutMenuItem);
        add(m_fileMenu);
        add(m_ToolsMenu);
        add(m_HelpMenu);
    }

}
