package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.keyboard.VirtualKeyboardListener;
import com.valtarex.app.kvm.mouse.VirtualMouseListener;
import com.valtarex.util.log.Trace;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;

/**
 * Watches the keys sent to the target for the hot keys of the macros (F1-F12, alone or with one
 * of Shift, Ctrl or Alt held). A hot key that belongs to a macro runs that macro instead of being
 * sent; its release is swallowed too.
 */
public class HotkeyListener implements VirtualKeyboardListener, VirtualMouseListener
{
    private static final String TRACE_CONTEXT = "HotkeyListener";

    private MacroHotkeyManager m_manager;

    /** Modifier keys held down, as KeyEvent masks (SHIFT_MASK 1, CTRL_MASK 2, ALT_MASK 8). */
    private int m_modifiers = 0;

    /** The function key whose press ran a macro, so its release is not sent; -1 if none. */
    private int m_consumedKey = -1;

    public HotkeyListener(MacroHotkeyManager manager)
    {
        m_manager = manager;
    }

    /**
     * Returns true when the key is to be held back from the target. Modifier presses always pass
     * and only update the held set.
     */
    public boolean keyPressFilter(int keyCode)
    {
        int modifier = MacroKeyStroke.getModifierKeyEvent(keyCode);
        if (modifier != -1)
        {
            m_modifiers |= modifier;
            return false;
        }

        int fKey = MacroKeyStroke.getFunctionKeyEvent(keyCode);
        if (fKey == -1)
        {
            return false;
        }

        // Matched against the modifiers held at this moment, so the modifier must be pressed
        // before the function key.
        Hotkey hotkey = HotkeyManager.find(m_modifiers, fKey);
        if (hotkey == null)
        {
            return false;
        }

        MacroHotkey mh = m_manager.getMacroHotkey(hotkey);
        if (mh == null)
        {
            return false;
        }

        Trace.logInfo(TRACE_CONTEXT, "Hotkey [" + hotkey.getName() + "] runs macro [" + mh.getMacro() + "]");
        KeyboardMacro macro = mh.getKeyboardMacro();
        if (macro == null)
        {
            // When no parsed macro is attached, its keys are looked up by the macro text.
            macro = m_manager.getKeyStrokesFor(mh.getMacro());
        }
        m_consumedKey = keyCode;
        // A key from a Swing key event runs the macro here and the event is consumed, so the
        // accelerator of the macro's menu item does not run it a second time. A key from the
        // native keyboard also reaches the Swing menus unless it is passed through, and then the
        // accelerator runs the macro.
        AWTEvent event = EventQueue.getCurrentEvent();
        if (event instanceof KeyEvent)
        {
            ((KeyEvent) event).consume();
            m_manager.executeMacro(macro);
        }
        else if (m_manager.getDefaultViewerMainController().getUISession().getKeyboardSupport().isPassthroughEnabled())
        {
            m_manager.executeMacro(macro);
        }
        // The press is held back even when the macro is left to run through the accelerator.
        return true;
    }

    public boolean keyReleaseFilter(int keyCode)
    {
        int modifier = MacroKeyStroke.getModifierKeyEvent(keyCode);
        if (modifier != -1)
        {
            // Left and right keys share one mask, so either release clears it.
            m_modifiers &= ~modifier;
            return false;
        }

        if (keyCode == m_consumedKey)
        {
            m_consumedKey = -1;
            // Only the release of the key that ran a macro is held back, and only once.
            return true;
        }
        return false;
    }

    public void setFocusLost()
    {
        // Releases missed while unfocused would leave modifiers stuck, so all state is dropped.
        m_modifiers = 0;
        m_consumedKey = -1;
    }

    public boolean mouseButtonClickFilter()
    {
        return false;
    }
}
