package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.macros.softkey.MacroTableModel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Table editor that narrows the hotkey choices for each row, depending on whether that row's macro
 * is server-side.
 */
public class HotkeyTableCellEditor extends DefaultCellEditor
{
	public HotkeyTableCellEditor(HotkeyComboBox field)
	{
		super(field);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Assumes the table's model is a MacroTableModel and the editor is a HotkeyComboBox; any
		// other type throws ClassCastException.
		MacroTableModel model = (MacroTableModel) table.getModel();

		MacroHotkey macroHotkey = model.getMacroHotkey(row);

		// The filter is applied after the superclass sets up the editor and before the selection
		// is made, so the selected hotkey is chosen from the filtered list.
		HotkeyComboBox comboBox = (HotkeyComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);

		// Set edit field to only allow server keys if it is server.
		comboBox.setFilterOnlyForServer(macroHotkey.isServer());

		// Set edit field = value (Set while we are here).
		Hotkey hk = (Hotkey) value;

		comboBox.setSelectedItem(hk);

		return comboBox;
	}
}
