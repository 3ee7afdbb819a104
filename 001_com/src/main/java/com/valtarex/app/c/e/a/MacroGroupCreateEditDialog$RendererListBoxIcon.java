/*
 * Draws Macro entries in a Swing list as a name with an icon, picking one icon resource for group
 * macros and another for single macros. Each call builds a fresh label: white text on blue when
 * selected, black on white otherwise.
 */
package com.valtarex.app.c.e.a;

import com.valtarex.app.client.macro.Macro;
import com.valtarex.log.Logger;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MacroGroupCreateEditDialog$RendererListBoxIcon extends JLabel implements ListCellRenderer 
{
	/**
	 * Index 0 is the resource for single macros, index 2 the one for groups, and index 1 the log
	 * context used when either lookup fails.
	 */
	private static final String[] lookupStrings;

    static { 
        String [] strings = new String [3]; 
        strings [0] = "". intern (); 
        strings [1] = "". intern (); 
        strings [2] = "". intern (); 
        lookupStrings = strings; 
    } 
    final MacroGroupCreateEditDialog dialog;

    public MacroGroupCreateEditDialog$RendererListBoxIcon (MacroGroupCreateEditDialog dialog) {
        super();
        this.dialog = dialog;
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object object,
	    int index, boolean isSelected, boolean cellHasFocus) {
	Macro macro;
	if (object instanceof Macro) {
	    macro = (Macro) object;
	    ImageIcon icon = null;
	    if (macro.isGroup()) {
		// When getResource finds nothing it returns null, which ImageIcon rejects with a
		// NullPointerException; the error is logged and the label shows text only.
		try {
		    icon = new ImageIcon(getClass().getResource(MacroGroupCreateEditDialog$RendererListBoxIcon.lookupStrings [2]));
		} catch (NullPointerException e) {
		    Logger.error(MacroGroupCreateEditDialog$RendererListBoxIcon.lookupStrings [1], e.getMessage(), e);
		}
	    } else {
		try {
		    icon = new ImageIcon(getClass().getResource(MacroGroupCreateEditDialog$RendererListBoxIcon.lookupStrings [0]));
		} catch (NullPointerException e) {
		    Logger.error(MacroGroupCreateEditDialog$RendererListBoxIcon.lookupStrings [1], e.getMessage(), e);
		}
	    }
	    // The constant 2 equals SwingConstants.LEFT, so the name and icon are left-aligned.
	    JLabel label = new JLabel(macro.getName(), icon, 2);
	    label.setOpaque(true);
	    label.setBackground(isSelected ? Color.blue : Color.white);
	    label.setForeground(isSelected ? Color.white : Color.black);
	    return label;
	}
	return null;
    }
}
