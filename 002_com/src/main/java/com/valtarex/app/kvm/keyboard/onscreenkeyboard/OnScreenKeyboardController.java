/*
 * Runs the on-screen keyboard: it builds one keyboard panel at construction, shows it in a
 * non-modal dialog owned by the main frame, and turns key events from the panel into press and
 * release messages on the client viewer. A UI session listener copies Caps, Scroll and Num Lock
 * state into the panel whenever the session reports an LED change.
 */
package com.valtarex.app.kvm.keyboard.onscreenkeyboard;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.app.Controller;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.ui.UISession;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.util.AppResourceManager;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class OnScreenKeyboardController extends Controller
{
	private JDialog m_dialog = null;
	ViewerMainController m_controller;
	OnScreenKeyboardPanel m_keyboardPanel;
	private RPAPIClientViewer avctViewer = null;
	private UISession uiSession = null;
	
	public OnScreenKeyboardController(ViewerMainController controller)
    {
        super("OnScreenKeyboardController", (Controller) controller);
        m_controller = controller;
        uiSession = m_controller.getUISession();
        // The listener is registered before avctViewer and the panel are assigned; its null check
        // on m_keyboardPanel covers an LED report arriving in that gap.
        uiSession.addUISessionListener(new OnScreenUISessionListener());
        avctViewer = m_controller.getClientViewer();
        m_keyboardPanel = new OnScreenKeyboardPanel(this);
    }
	   
    public void showDialog() {
        // Let's raise and repaint dialog if already visible.
        if ((m_dialog != null) && m_dialog.isVisible()) {
            m_dialog.toFront();
            m_dialog.repaint();
            m_dialog.requestFocusInWindow();
            return;
        }

        // Create virtual keyboard dialog.
        m_dialog = new JDialog(m_controller.getMainFrame(), false /* not modal */);
        
        // Add onscreen keyboard panel to the dialog.
        m_dialog.getContentPane().add(m_keyboardPanel);
        
        // Width is 1220 when the panel can show a numeric pad, else 980; height is 450 either way.
        if(m_keyboardPanel.canNumPadDisplay()){
        	m_dialog.setSize(new Dimension(1220, 450));
        }else{
        	m_dialog.setSize(new Dimension(980, 450));
        }
        m_dialog.setTitle(AppResourceManager.get("Keyboard_Title"));

        m_dialog.setResizable(false);
        
        m_dialog.setLocationRelativeTo(m_controller.getMainFrame());
        // Takes the owner's icon, which relies on the main frame being a Frame.
        m_dialog.setIconImage(((Frame) m_dialog.getOwner()).getIconImage());
        
        m_dialog.setVisible(true);
    }
    
    protected void setDialogSize(int width, int height)
    {
        if (m_dialog != null) {
        	m_dialog.setSize(width,height);
        }
    }
    
    public void closeDialog() {
        if ( m_dialog != null ) {
            m_dialog.setVisible(false);
            // Dropping the reference makes isDialogVisible return false and makes the next
            // showDialog build a fresh dialog.
            m_dialog = null;
        }
    }

    public boolean isDialogVisible() {
        boolean visible = false;
        if ( m_dialog != null ) {
            visible = m_dialog.isVisible();
        }
        return visible;
    }
    
    protected void sendUSBKeyPress(int usbkey) {
    	avctViewer.sendKeyboardPress(usbkey,true);
    }
    
    protected void sendUSBKeyRelease(int usbkey) {
    	avctViewer.sendKeyboardPress(usbkey,false);
    }
    
    /**
     * Exceptions are printed and swallowed; if the press throws, the release is not sent. The
     * single press and release methods above do not catch.
     */
    protected void sendUSBKeyPressThenRelease(int usbkey) {
    	try{
    		avctViewer.sendKeyboardPress(usbkey,true);
    		avctViewer.sendKeyboardPress(usbkey,false);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    }
    
    
	class OnScreenUISessionListener extends UISessionListenerAdapter{
		
		@Override
		public void onKeyboardLEDStatus(int tag, boolean enabled) {
			if(m_keyboardPanel != null){
				m_keyboardPanel.setLEDKeyStatus(
						uiSession.isCapsLockOn(), 
						uiSession.isScrollLockOn(),
						uiSession.isNumLockOn());
			}
		}
	}


}
