/*
 * Does the same as RunnerB for MetalFileChooserUI: run() writes the name captured at construction
 * back into the UI's file name field.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.metal.MetalFileChooserUI;

class RunnerM implements Runnable {
    MetalFileChooserUI ui;
    String tempStr;
    
    public RunnerM(MetalFileChooserUI i_ui, String i_tempStr) {
        ui = i_ui;
        tempStr = i_tempStr;
    }
    
    public void run() {                                                
        ui.setFileName(tempStr);
    }
 }
