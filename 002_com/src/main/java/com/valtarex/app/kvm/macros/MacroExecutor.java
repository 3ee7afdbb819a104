/*
 * Replays a KeyboardMacro's stored keystrokes one at a time through the VirtualKeyboard of the
 * controller's UI session. It pauses before each stroke and sends either a press or a release,
 * following the same steps as MacroHotkeyManager.executeMacro.
 */
package com.valtarex.app.kvm.macros;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.keyboard.VirtualKeyboard;
import com.valtarex.util.log.Trace;

import java.io.IOException;
import java.util.Iterator;

public class MacroExecutor
{
    private static final String TRACE_CONTEXT = "MacroExecutor";

    /**
     * The Viewer controller
     */
    protected ViewerMainController m_viewerMainController;

    
    public MacroExecutor(ViewerMainController viewerMainController)
    {
        m_viewerMainController = viewerMainController;
    }
    
    /**
     * Executes a macro
     * 
     * @param macro
     *            The KeyboardMacro to be sent
     */
    public void executeMacro(KeyboardMacro macro)
    {

        try
        {
            Iterator it = macro.getKeystrokes().iterator();
            // The keyboard is fetched once per run, so every stroke of this macro goes to the same
            // VirtualKeyboard.
            VirtualKeyboard vk = m_viewerMainController.getUISession().getVirtualKeyboard();
            while (it.hasNext())
            {
                try
                {
                    // A 60 ms pause comes before every stroke, the first one included, so a
                    // six-stroke macro holds the caller's thread for at least 360 ms.
                    Thread.sleep(60);
                }
                catch (InterruptedException e)
                {
                }
                MacroKeyStroke ks = (MacroKeyStroke) it.next();
                if (ks.isKeyPress())
                {
                    vk.sendRawKeyPressed(ks.getKeyCode(), false);
                }
                else
                {
                    vk.sendRawKeyReleased(ks.getKeyCode(), false);
                }
                Trace.logInfo(TRACE_CONTEXT, "MacroExecutor.executeMacro() [" + ks.getKeyCode() + "]");
            }
        }
        catch (IOException e)
        {
            // An IOException from either send ends the loop, so the remaining strokes, releases
            // included, are not sent.
            Trace.logInfo(TRACE_CONTEXT, " Error while sending macro: " + e.getMessage());
        }
    }

}
