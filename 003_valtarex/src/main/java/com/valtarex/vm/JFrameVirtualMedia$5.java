/*
 * Applies one drive-mapping change to the frame's tables. It records a remote drive's mapped state
 * in the details model, may uncheck a row in the client table, and then refreshes the details
 * view. All three inputs are final fields fixed at construction, so run applies the values as they
 * were when the task was created.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

class JFrameVirtualMedia$5 implements Runnable {
    final JFrameVirtualMedia this$0;
    final int nRemoteDrive;
    final boolean bMapped;
    final int nRowToUncheck;
    private static final String[] STRINGS;
    
    JFrameVirtualMedia$5(final JFrameVirtualMedia this$0, final int nRemoteDrive, final boolean bMapped, final int nRowToUncheck) {
        this.this$0 = this$0;
        this.nRemoteDrive = nRemoteDrive;
        this.bMapped = bMapped;
        this.nRowToUncheck = nRowToUncheck;
    }
    
    @Override
    public void run() {
        // The cast requires the details table to use JFrameVirtualMedia$TableModelDetails; any
        // other model type makes run throw ClassCastException.
        final JFrameVirtualMedia$TableModelDetails tableModelDetails = (JFrameVirtualMedia$TableModelDetails)this.this$0.jTableDetailsView.getModel();
        b.a(JFrameVirtualMedia$5.STRINGS[1], JFrameVirtualMedia$5.STRINGS[2] + this.nRemoteDrive + JFrameVirtualMedia$5.STRINGS[0] + this.bMapped);
        tableModelDetails.setRow(this.nRemoteDrive, this.bMapped);
        // A negative row such as -1 means no client row needs unchecking. Rows 0 and above go to
        // uncheckMappedDrive.
        if (this.nRowToUncheck >= 0) {
            ((JFrameVirtualMedia$TableModelClient)this.this$0.jTableClientView.getModel()).uncheckMappedDrive(this.nRowToUncheck);
        }
        // Firing the change only after both model edits, then revalidating and repainting, lets
        // the details view show the new state in a single refresh.
        tableModelDetails.fireTableDataChanged();
        this.this$0.jTableDetailsView.revalidate();
        this.this$0.jTableDetailsView.repaint();
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        // The key is chosen by index % 5. For example, index 5 gives 0, so key 91.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 93;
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
            decode("")
        };
    }
}
