/*
 * Plays a KeyboardMacro on the KVM session's virtual keyboard by sending each recorded keystroke
 * in order as a raw press or release.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.kvm.base.VirtualKeyboard;

import java.io.IOException;
import java.util.Iterator;

public class MacroExecutor
{
    protected DefaultViewerMainController m_viewerMainController;

    /**
     * Constructor.
     * @param viewerMainController controller whose KVM session receives the keystrokes
     */
    public MacroExecutor(
        DefaultViewerMainController viewerMainController)
    {
        super();
        m_viewerMainController = viewerMainController;        
        
    }
    
    /**
     * Executes the KeyboardMacro passed into it
     * @param keyboardMacro macro to be executed
     */
    public void executeMacro(KeyboardMacro keyboardMacro)
    {
        try
        {
            Iterator iterator = keyboardMacro.getKeystrokes().iterator();
            VirtualKeyboard virtualKeyboard =
                m_viewerMainController.getKVMSession().getVirtualKeyboard();
            while (iterator.hasNext())
            {
            	try
            	{
            		// A 60 ms pause comes before every keystroke, including the first, so a macro
            		// of 4 keystrokes takes at least 240 ms; an interrupt only cuts the pause
            		// short.
            		Thread.sleep(60);	
            	}
            	catch(InterruptedException ie)
            	{
            	}
                MacroKeyStroke macroKeystroke = (MacroKeyStroke) iterator.next();
                // Each entry is sent exactly as recorded, so the macro itself must pair presses
                // with releases.
                if (macroKeystroke.isKeyPress())
                {
                    virtualKeyboard.sendRawKeyPressed(
                        macroKeystroke.getKeyCode());
                }
                else
                {
                    virtualKeyboard.sendRawKeyReleased(
                        macroKeystroke.getKeyCode());
                }
            }
        }
        catch (IOException exc)
        {
            // The loop is inside the try, so the first failed send stops the rest of the macro and
            // the error is only logged.
            m_viewerMainController.getLog().println(
                " Error while sending macro: " + exc.getMessage());
        }
    }
}
