/*
 * Menu action, labelled from the Softkey_Menu_Config resource, that opens a configuration dialog
 * for the stored controller each time it fires. It picks the hotkey dialog when CAPABILITY_HOTKEYS
 * is exactly "ENABLE", and the softkey dialog otherwise.
 */
package com.valtarex.app.kvm.macros.softkey;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.HotkeyConfigDlg;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SoftkeyConfigAction extends AbstractAction {
    
    protected DefaultViewerMainController m_mainController;
    
    public SoftkeyConfigAction(DefaultViewerMainController mainController) {
        
        super(AppResourceManager.get("Softkey_Menu_Config"));
        
        m_mainController = mainController;
    }
    
    public void actionPerformed(ActionEvent ae) {
        
        String prop = PropertyManager.getStringProperty("CAPABILITY_HOTKEYS");
            
        // The match is case-sensitive, and an unset property also leads to the softkey dialog.
        if(prop != null && prop.equals("ENABLE") == true){
        
            HotkeyConfigDlg obj = new HotkeyConfigDlg(m_mainController);
            obj.setVisible(true);
            
        }else{
        
            SoftkeyConfigDlg obj = new SoftkeyConfigDlg(m_mainController);
            obj.setVisible(true);
                    
        }
                
    }// actionPerformed - end
}
