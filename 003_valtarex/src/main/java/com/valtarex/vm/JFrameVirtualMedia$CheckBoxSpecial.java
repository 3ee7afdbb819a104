/*
 * Check box that draws one local-drive cell. It is centred, shows blue on white or white on blue
 * when highlighted, and takes four state icons loaded from STRINGS paths through
 * Icons.class.getResource. In column 1 it is enabled only when the drive list is writable, the
 * drive is not mapped and its type is not 2, 5 or 6; a tooltip then gives the first reason that
 * applies. Every setting after the colours depends on m_localDrives finding a drive at driveIndex.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

class JFrameVirtualMedia$CheckBoxSpecial extends JCheckBox {
    final JFrameVirtualMedia this$0;
    private static final String[] STRINGS;
    
    public JFrameVirtualMedia$CheckBoxSpecial(final JFrameVirtualMedia this$0, final int driveIndex, final int column, final Boolean selected, final boolean highlighted) {
        this.this$0 = this$0;
        // 0 is SwingConstants.CENTER.
        this.setHorizontalAlignment(0);
        this.setBackground(highlighted ? Color.blue : Color.white);
        this.setForeground(highlighted ? Color.white : Color.blue);
        try {
            final LocalDrive localDrive = this$0.m_localDrives.getLocalDriveByIndex(driveIndex);
            // When no drive exists at driveIndex, no icons are set and setSelected is never
            // called, so the box stays unchecked.
            if (localDrive != null) {
                final int type = localDrive.getType();
                this.setIcon(new ImageIcon(Icons.class.getResource(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[7])));
                this.setSelectedIcon(new ImageIcon(Icons.class.getResource(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[0])));
                this.setDisabledIcon(new ImageIcon(Icons.class.getResource(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[4])));
                this.setDisabledSelectedIcon(new ImageIcon(Icons.class.getResource(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[1])));
                if (column == 1) {
                    // Example: a type 6 drive that is not mapped and not read-only is disabled,
                    // yet it matches none of the branches below, so it keeps whatever tooltip it
                    // had. If a drive is both type 2 or 5 and mapped, the type message takes
                    // precedence.
                    final boolean enabled = !this$0.m_localDrives.getReadOnly() && !localDrive.isMapped() && type != 2 && type != 5 && type != 6;
                    this.setEnabled(enabled);
                    if (enabled) {
                        this.setToolTipText("");
                    }
                    else if (type == 2 || type == 5) {
                        this.setToolTipText(JFrameVirtualMedia.RES.b(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[6]));
                    }
                    else if (localDrive.isMapped()) {
                        this.setToolTipText(JFrameVirtualMedia.RES.b(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[2]));
                    }
                    else if (this$0.m_localDrives.getReadOnly()) {
                        this.setToolTipText(JFrameVirtualMedia.RES.b(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[3]));
                    }
                }
                // A null selected throws NullPointerException when unboxed. The catch below treats
                // it like any other failure and keeps the icons and enabled state already applied.
                this.setSelected(selected);
            }
        }
        catch (Exception ex) {
            b.a(JFrameVirtualMedia$CheckBoxSpecial.STRINGS[5], ex.getMessage(), ex);
        }
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        // The key cycles over five values by index % 5; index 4 and index 9 both use key 58.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    static {
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }
}
