package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the built-in ("static") keyboard macros and runs macros through the session's virtual
 * keyboard. Each built-in macro presses its keys in order and releases them in reverse order.
 */
public class KeyboardMacroManager extends MacroExecutor
{
    /**
     * Macro text -> USB codes of the keys, in press order. Ctrl+Alt+Del takes its text from the
     * bundle, so HotKeyMenu can find it by the same key.
     */
    private static final Object[][] STATIC_MACROS =
    {
        { null, new int[] { KeyStroke.USB_CTRL_LEFT, KeyStroke.USB_ALT_LEFT, KeyStroke.USB_DEL } },
        { "Ctrl + Alt + Backspace", new int[] { KeyStroke.USB_CTRL_LEFT, KeyStroke.USB_ALT_LEFT, KeyStroke.USB_BACKSPACE } },
        { "Ctrl + Esc", new int[] { KeyStroke.USB_CTRL_LEFT, KeyStroke.USB_ESC } },
        { "Alt + Tab", new int[] { KeyStroke.USB_ALT_LEFT, KeyStroke.USB_TAB } },
        { "Alt + Esc", new int[] { KeyStroke.USB_ALT_LEFT, KeyStroke.USB_ESC } },
        { "Alt + Space", new int[] { KeyStroke.USB_ALT_LEFT, KeyStroke.USB_SPACE } },
        { "Alt + Enter", new int[] { KeyStroke.USB_ALT_LEFT, KeyStroke.USB_ENTER } },
        { "Alt + Hyphen", new int[] { KeyStroke.USB_ALT_LEFT, KeyStroke.USB_HYPEN } },
        { "Alt + Print Screen", new int[] { KeyStroke.USB_ALT_LEFT, KeyStroke.USB_PRINTSCREEN } },
        { "Print Screen", new int[] { KeyStroke.USB_PRINTSCREEN } },
        { "Pause", new int[] { KeyStroke.USB_PAUSE } },
    };

    /**
     * A HashMap, so the order of getMacroMap() is not the table order, and a macro whose text is
     * already present replaces the earlier one.
     */
    private Map<String, KeyboardMacro> m_macroMap = new HashMap<String, KeyboardMacro>();

    public KeyboardMacroManager(DefaultViewerMainController controller)
    {
        super(controller);

        for (int i = 0; i < STATIC_MACROS.length; i++)
        {
            String name = (String) STATIC_MACROS[i][0];
            if (name == null)
            {
                name = AppResourceManager.get("MainMenu_Macros_CtrlAltDel");
            }
            addMacro(name, (int[]) STATIC_MACROS[i][1]);
        }

        // Alt+F1..F12 and Ctrl+Alt+F1..F12 go into their own submenus of the static macro menu.
        for (int f = 0; f < 12; f++)
        {
            // F1 to F12 have consecutive USB codes, so F1 + 11 is F12.
            int fKey = KeyStroke.USB_F1 + f;
            addMacro("Alt + F" + (f + 1), new int[] { KeyStroke.USB_ALT_LEFT, fKey }).setIsAltF(true);
            addMacro("Ctrl + Alt + F" + (f + 1),
                    new int[] { KeyStroke.USB_CTRL_LEFT, KeyStroke.USB_ALT_LEFT, fKey }).setIsCtrlAltF(true);
        }
    }

    /**
     * For { Ctrl, Alt, Del } the strokes are Ctrl, Alt, Del down, then Del, Alt, Ctrl up: six
     * strokes for three keys. An empty array gives a macro with no strokes.
     */
    private KeyboardMacro addMacro(String name, int[] usbCodes)
    {
        KeyboardMacro macro = new KeyboardMacro(name);
        for (int i = 0; i < usbCodes.length; i++)
        {
            macro.addKeystroke(new MacroKeyStroke(usbCodes[i], true));
        }
        for (int i = usbCodes.length - 1; i >= 0; i--)
        {
            macro.addKeystroke(new MacroKeyStroke(usbCodes[i], false));
        }
        m_macroMap.put(name, macro);
        return macro;
    }

    /**
     * The built-in macros, keyed by their macro text.
     */
    public Map getMacroMap()
    {
        // Returns the manager's own map, so changes made by a caller change the macros held here.
        return m_macroMap;
    }
}
