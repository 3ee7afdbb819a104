/*
 * Menu action that changes single-cursor mode on the mouse support of both the normal and
 * full-screen views, then adds a title suffix naming the key that ends the mode. Both mouse
 * supports must be SingleCursorMouseSupport, which the factory provides unless playurl is set.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.kvm.nativekeyboard.SingleCursorMouseSupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SingleCursorAction extends AbstractAction
{
    
    DefaultViewerMainController m_mainController;
    
    protected boolean m_enabled = false;

    public SingleCursorAction(DefaultViewerMainController controller)
    {
        super(controller.getResource("MenuItem_SingleCursor"));
        m_mainController = controller;
    }

    public void actionPerformed(ActionEvent evt)
    {
    	((SingleCursorMouseSupport) m_mainController.getNormalViewMouseSupport()).setEnabled(!m_enabled);
    	((SingleCursorMouseSupport) m_mainController.getFullScreenViewMouseSupport()).setEnabled(!m_enabled);
    	
    	String title = m_mainController.getMainFrame().getTitle();
    	// The session property singleCursorTerminationKey must hold an Integer key code; USBKeyCap
    	// turns it into a key name.
    	String key = USBKeyCap.keyCodeToName(((Integer)m_mainController.getKVMSession().getProperty("singleCursorTerminationKey")).intValue());
    	        
    	String suffix = m_mainController.getResource("MainWindow_Single_Cursor_Title");
    	
    	 // The indexOf check keeps the suffix from being appended twice; for example, title "Host"
    	 // becomes "Host", the suffix, the key name and the exit text, joined by spaces.
    	 if( title.indexOf(suffix ) < 0 ) {
    		 m_mainController.getMainFrame().setTitle(title + " " + suffix + " " +  key + " " + m_mainController.getResource("MainWindow_Single_Cursor_Title_Exit"));

    	 }
        
        enabled = !enabled;
    }

}
