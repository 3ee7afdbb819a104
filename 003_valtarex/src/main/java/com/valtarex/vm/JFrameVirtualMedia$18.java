/*
 * When its timer fires, this task passes two STRINGS entries to b.a and then calls
 * closeWindowTimeout on the frame. It runs on the java.util.Timer background thread, not the Swing
 * event thread, so closeWindowTimeout is entered from that timer thread.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;

import java.util.TimerTask;

class JFrameVirtualMedia$18 extends TimerTask {
    final JFrameVirtualMedia this$0;
    private static final String[] STRINGS;
    
    JFrameVirtualMedia$18(final JFrameVirtualMedia this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        b.a(JFrameVirtualMedia$18.STRINGS[0], JFrameVirtualMedia$18.STRINGS[1]);
        this.this$0.closeWindowTimeout();
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        // The key cycles over five values by index % 5. For example, index 3 uses key 123, and
        // index 8 (8 % 5 = 3) uses the same key.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    static {
        STRINGS = new String[] {
            decode(""),
            decode("")
        };
    }
}
