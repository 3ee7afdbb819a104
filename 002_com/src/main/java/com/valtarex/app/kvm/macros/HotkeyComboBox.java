/*
 * A combo box of hotkeys from HotkeyManager, filtered to server-defined or local hotkeys. Its
 * model observes every listed hotkey and rebuilds the list whenever one changes, keeping the
 * current selection if it survives. Mapped hotkeys are shown in the disabled color and cannot be
 * selected. This holds unless automatic mapping is on, in which case they look and behave like any
 * other.
 */
package com.valtarex.app.kvm.macros;

import java.awt.Component;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * This is a combo box with a list of Hotkeys and filtering for use with macro assignment
 */
public class HotkeyComboBox extends JComboBox
{

  private HotkeyComboBoxModel modelHotkey = null;
  private boolean filterOnlyForServer = false;
  private boolean automaticMapping = false;

  public HotkeyComboBox()
  {
    super();

    // Highlight unavailable items
    super.setRenderer(new DisabledItemsRenderer());

    // Use custom model
    modelHotkey = new HotkeyComboBoxModel();
    setModel(modelHotkey);
  }

  public HotkeyComboBoxModel getHotkeyComboBoxModel()
  {
    return modelHotkey;
  }

  /**
   * An index out of range yields null and is ignored; a mapped hotkey is refused unless automatic
   * mapping is on.
   */
  public void setSelectedIndex(int index)
  {
    Hotkey hotkey = (Hotkey) getItemAt(index);
    if (hotkey != null && (automaticMapping || !hotkey.isMapped()))
    {
      super.setSelectedIndex(index);
    }
  }

  public boolean isFilterOnlyForServer()
  {
    return filterOnlyForServer;
  }

  public void setFilterOnlyForServer(boolean filterOnlyForServer)
  {
    this.filterOnlyForServer = filterOnlyForServer;
    // Rebuilds right away so the list matches the new filter.
    modelHotkey.initCustom();
  }

  public boolean isAutomaticMapping()
  {
    return automaticMapping;
  }

  public void setAutomaticMapping(boolean automaticMapping)
  {
    this.automaticMapping = automaticMapping;
    // Relayout so the renderer repaints mapped entries under the new mapping rule.
    invalidate();
    validate();
  }

  /**
   * Class used to manage items in the combo box
   * 
   */
  protected class HotkeyComboBoxModel extends DefaultComboBoxModel
          implements
            Observer
  {

    private List<Hotkey> hotkeys;

    public HotkeyComboBoxModel()
    {
      super();
      initCustom();
    }

    private void initCustom()
    {
      // The hotkey list is fetched once and reused on every later rebuild.
      if (hotkeys == null)
      {
        HotkeyManager.getInstance();
        hotkeys = HotkeyManager.getHotkeys();
      }
      
      Object selected = getSelectedItem();
      // The selection is read before clearing, because removeAllElements drops it.
      removeAllElements();

      int size = hotkeys.size();
      for (int i = 0; i < size; i++)
      {
        Hotkey hotkey = hotkeys.get(i);
        // Observable ignores an observer already added, so repeated rebuilds register this model
        // only once per hotkey.
        hotkey.addObserver(this);
        
        // Server filter keeps server-defined hotkeys; otherwise local-defined or local-static ones
        // are kept.
        if ((filterOnlyForServer && hotkey.isServerDefined()) ||
            (!filterOnlyForServer && (hotkey.isLocalDefined() || hotkey.isLocalStatic())))
        {
          addElement(hotkey);
        }
      }

      // The chosen hotkey stays chosen while the rebuilt list still holds it.
      if (getIndexOf(selected) >= 0)
      {
        setSelectedItem(selected);
      }
    }

    public void update(Observable obs, Object obj)
    {
      // Any hotkey notification, such as a setMapped call, rebuilds the whole list.
      initCustom();
    }
  }

  /**
   * Cell renderer used to highlight the unavailable hotkeys
   * 
   */
  private class DisabledItemsRenderer extends BasicComboBoxRenderer
  {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
      setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

      Hotkey hotkey = (Hotkey) value;
      // The same rule setSelectedIndex applies: mapped entries are greyed only when they are also
      // unselectable.
      if (hotkey != null && hotkey.isMapped() && !isAutomaticMapping())
      {
        setBackground(list.getBackground());
        setForeground(UIManager.getColor("Label.disabledForeground"));
      }

      setFont(list.getFont());
      // A null value renders as an empty cell.
      setText((value == null) ? "" : value.toString());
      return this;
    }
  }
}
