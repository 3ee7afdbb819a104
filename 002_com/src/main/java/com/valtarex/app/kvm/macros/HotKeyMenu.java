/*
 * Builds a Swing menu of the macro hotkeys of one type, taken from the controller's
 * MacroHotkeyManager. The menu registers as an observer of that manager and rebuilds all of its
 * items on every notification. The constructor runs the first build by calling update itself.
 * Static macros become MacroAction items and other macros send their clicks to the manager. For
 * the static type, Alt+F and Ctrl+Alt+F macros are grouped into two submenus. The menu is enabled
 * only while it has at least one entry.
 */
package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.menubar.DefaultMainMenu;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This shows a list of keyboard macro hotkeys of one macro type (local, server or static).
 */
public class HotKeyMenu extends JMenu implements Observer
{
  protected DefaultViewerMainController controller;
  protected HotkeyConfigAction softKeyAdderAction;
  private MacroHotkeyManager macroManager = null;
  private TreeSet softkeySet = null;
  /**
   * Selects which of the manager's three hotkey sets this menu shows, and whether static submenus
   * are used.
   */
  private int macroType;

  private JMenu menuAltF = new JMenu();
  private JMenu menuCtrlAltF = new JMenu();
  /**
   * Reset on every rebuild so each submenu is inserted into the item list at most once.
   */
  private boolean addedAltF = false;
  private boolean addedCtrlAltF = false;

  public HotKeyMenu(DefaultViewerMainController mainController, int macroType)
  {
    super();

    controller = mainController;
    this.macroType = macroType;
    // Starts disabled; updateMenu enables it only after it finds at least one item.
    setEnabled(false);

    this.macroManager = controller.getMacroHotkeyManager();
    macroManager.addObserver(this);

    // 1 = local, 2 = server, 3 = static macros
    switch (macroType)
    {
      case 1:
        setText(AppResourceManager.get("Softkey_Menu_Local"));
        break;
      case 2:
        setText(AppResourceManager.get("Softkey_Menu_Server"));
        break;
      case 3:
        setText(AppResourceManager.get("Softkey_Menu_Static"));

        // add sub menus
        menuAltF.setText(AppResourceManager.get("Softkey_Menu_Static_Alt_F"));
        menuCtrlAltF.setText(AppResourceManager.get("Softkey_Menu_Static_Ctrl_Alt_F"));
        break;
    }

    // Fills the menu immediately instead of waiting for the manager's first change notification.
    update(macroManager, null);
  }

  public void update(Observable o, Object arg)
  {
    // A null Observable is ignored, so update(null, x) leaves the menu unchanged.
    if (o != null)
    {
      macroManager = (MacroHotkeyManager) o;
      switch (macroType)
      {
        case 1:
          // Menu order follows the TreeSet's iteration order; an unknown macroType leaves
          // softkeySet as it was.
          softkeySet = (TreeSet) macroManager.getMacroHotkeysLocal();
          break;
        case 2:
          softkeySet = (TreeSet) macroManager.getMacroHotkeysServer();
          break;
        case 3:
          softkeySet = (TreeSet) macroManager.getMacroHotkeysStatic();
          break;
      }

      updateMenu();
    }
  }

  private void updateMenu()
  {
    if (softkeySet != null)
    {
      // Clearing both submenus as well keeps repeated notifications from duplicating entries.
      removeAll();
      menuAltF.removeAll();
      menuCtrlAltF.removeAll();
      addedAltF = false;
      addedCtrlAltF = false;
      JMenuItem menuItem = null;
      Hotkey hotkey = null;
      Iterator it = softkeySet.iterator();

      String ctrlAltDelText = AppResourceManager.get("MainMenu_Macros_CtrlAltDel");
      // Items are gathered first so Ctrl+Alt+Del can be inserted at index 0 before anything is
      // added to the menu.
      ArrayList menuItemArray = new ArrayList();
      while (it.hasNext())
      {
        MacroHotkey macroHotkey = (MacroHotkey) it.next();
        if (macroHotkey != null)
        {
          menuItem = null;
          // generate a hotkey menu
          if (macroHotkey.isStatic())
          {
            // A static hotkey without a keyboard macro, or with no macro manager, gets no menu
            // item and is skipped below.
            KeyboardMacro kmacro = macroHotkey.getKeyboardMacro();
            if (kmacro != null)
            {
              KeyboardMacroManager kbmgr = controller.getMacroManager();
              if (kbmgr != null)
              {
                MacroAction action = new MacroAction(kbmgr, kmacro);
                menuItem = new JMenuItem(action);
              }
            }
          }
          else
          {
            menuItem = new JMenuItem(macroHotkey.getMacro());
            // Clicks on non-static items go to the MacroHotkeyManager, which acts as the
            // ActionListener.
            menuItem.addActionListener(macroManager);
          }

          hotkey = macroHotkey.getHotkey();
          // Hotkeys named "None" get no accelerator, so the item shows no shortcut.
          if (menuItem != null && hotkey != null && !hotkey.isNone())
          {
            KeyStroke ks = hotkey.getKeyStroke();
            if (ks != null)
            {
              menuItem.setAccelerator(ks);
            }
          }

          // for "static" macros, sort them under sub menus
          if (macroType == 3 && null != menuItem)
          {
            if (macroHotkey.getKeyboardMacro() != null && macroHotkey.getKeyboardMacro().isIsAltF())
            {
              if ((!addedAltF) && (macroType == 3))
              {
                // The submenu takes the list position of its first Alt+F macro; later Alt+F macros
                // go only into the submenu.
                menuItemArray.add(menuAltF);
                addedAltF = true;
              }
              menuAltF.add(menuItem);
            }
            else if (macroHotkey.getKeyboardMacro() != null
                    && macroHotkey.getKeyboardMacro().isIsCtrlAltF())
            {
              if ((!addedCtrlAltF) && (macroType == 3))
              {
                menuItemArray.add(menuCtrlAltF);
                addedCtrlAltF = true;
              }
              menuCtrlAltF.add(menuItem);
            }
            else if (null != menuItem)
            {
              // Ctrl+Alt+Del moves to the top only when this capability is "ENABLE" and the macro
              // text equals the localized Ctrl+Alt+Del label exactly.
              String ctrlAltDelOnTop = PropertyManager.getStringProperty("CAPABILITY_CTRL_ALT_DEL_ON_MENU_TOP");
              if (ctrlAltDelOnTop != null && ctrlAltDelOnTop.equalsIgnoreCase("ENABLE")
                      && macroHotkey.getMacro().compareTo(ctrlAltDelText) == 0)
              {
                // put ctrl alt del on top of menu
                menuItemArray.add(0,menuItem);
              }
              else
              {
                menuItemArray.add(menuItem);
              }
            }
          }
          else
          {
            // for "local" and "server" macros, no sub menus are involved
            if (null != menuItem)
            {
              menuItemArray.add(menuItem);
            }
          }
        }
      }

      for (int i = 0; i < menuItemArray.size(); i++)
      {
        add((JMenuItem) menuItemArray.get(i));
      }

      if (getMenuComponentCount() > 0)
      {
        setEnabled(true);
        // Refreshes the whole menu bar's UI so the rebuilt items take on the current look and
        // feel; this cast requires the main window's bar to be a DefaultMainMenu.
        SwingUtilities.updateComponentTreeUI(((DefaultMainMenu) controller.getMainWindow()
                .getJMenuBar()));
      }
      else
      {
        setEnabled(false);
      }
    }
  }
}
