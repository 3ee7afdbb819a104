/*
 * Asks the user to confirm, then sends a USB reset command through the frame's appliance session.
 * Dialog texts are STRINGS entries passed through JFrameVirtualMedia.RES.b. Action listeners run
 * on the Swing event thread, so the dialog and the session call happen in sequence on that thread.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

class JFrameVirtualMedia$17 implements ActionListener {
    final JFrameVirtualMedia this$0;
    private static final String[] STRINGS;
    
    JFrameVirtualMedia$17(final JFrameVirtualMedia this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // Option type 0 is YES_NO_OPTION and message type 2 is WARNING_MESSAGE. Only the Yes
        // button returns 0 (YES_OPTION), so No or closing the dialog (-1) returns early.
        final int showConfirmDialog = JOptionPane.showConfirmDialog(this.this$0, JFrameVirtualMedia.RES.b(JFrameVirtualMedia$17.STRINGS[3]), JFrameVirtualMedia.RES.b(JFrameVirtualMedia$17.STRINGS[4]), 0, 2);
        if (showConfirmDialog != 0) {
            return;
        }
        try {
            // The argument is -1 narrowed to a short. An IOException goes to b.a and is then shown
            // in an information dialog (type 1); the frame stays open either way.
            this.this$0.m_applianceSession.cmdUsbReset((short)(-1));
        }
        catch (IOException ex) {
            b.a(JFrameVirtualMedia$17.STRINGS[2], ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this.this$0, JFrameVirtualMedia.RES.b(JFrameVirtualMedia$17.STRINGS[1]), JFrameVirtualMedia.RES.b(JFrameVirtualMedia$17.STRINGS[0]), 1);
        }
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        // Each char is XORed with one of five keys picked by index % 5. For example, index 7 gives
        // 7 % 5 = 2, so key 38. XOR undoes itself, so the same routine both encodes and decodes.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    static {
        // The table is filled once, at class initialisation, before any actionPerformed call can
        // read indexes 0 to 4.
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }
}
