/*
 * Restores a captured file name into a BasicFileChooserUI when run; JFileChooserDialog queues it
 * with invokeLater after a filter change so the typed name survives.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.basic.BasicFileChooserUI;

// Helper classes
//
class RunnerB implements Runnable {
    BasicFileChooserUI ui;
    String tempStr;
    
    public RunnerB(BasicFileChooserUI i_ui, String i_tempStr) {
        ui = i_ui;
        tempStr = i_tempStr;
    }
    
    public void run() {                                                
        ui.setFileName(tempStr);
    }
}
