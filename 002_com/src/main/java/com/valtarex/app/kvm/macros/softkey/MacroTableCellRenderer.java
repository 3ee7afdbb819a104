/*
 * Renders macro table cells: column 0 shows an icon in place of text when its value is TRUE,
 * column 2 is centered, and other columns keep the default text look.
 */
package com.valtarex.app.kvm.macros.softkey;

import com.valtarex.app.components.base.Icons;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class MacroTableCellRenderer extends DefaultTableCellRenderer {
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        JLabel oImage = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column); 
        if (column == 0) {
            
            Icon icon = null;

            if (value != null && value.equals(Boolean.TRUE)) {
                icon = Icons.getImageIcon(4);
            }
            oImage.setIcon(icon);
            oImage.setHorizontalAlignment(SwingConstants.CENTER); 
            oImage.setText("");

        } else if (column == 2){
            
            oImage.setHorizontalAlignment(SwingConstants.CENTER); 
            return oImage;
            
        } else {

            // DefaultTableCellRenderer reuses one component for every cell, so the icon set for
            // column 0 has to be removed here.
            setIcon(null);

        }
        return this;

    }
}
