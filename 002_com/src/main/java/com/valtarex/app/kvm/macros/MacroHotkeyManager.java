/*
 * Holds three sorted sets of macro hotkeys: local and static macros read from and written to
 * persistent application properties, and server macros parsed from text that the UI session
 * delivers. Each set is a TreeSet ordered by MacroHotkey.compareTo, which compares macro
 * definitions, so a definition appears only once per set. Text comes in through initCustom and
 * addServerMacros, where placeholders keep the '+' and ';' that belong to key names apart from the
 * separators, and it goes out through save. A selected macro is expanded by getKeyStrokesFor into
 * press-then-release strokes and sent by executeMacro, and observers receive the type constant of
 * the set that changed.
 */
package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.keyboard.VirtualKeyboard;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.app.ui.UISessionListenerAdapter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.JMenuItem;

public class MacroHotkeyManager extends Observable implements ActionListener
{
    private static final String TRACE_CONTEXT = "MacroHotkeyManager";

    /**
     * These two property keys are used by both save and initCustom, so the saved text is read back
     * under the same names.
     */
    private final String MACROS_LOCAL = "MacroHotkeysLocal";

    private final String MACROS_STATIC = "MacroHotkeysStatic";

    /**
     * Raw TreeSets sort by MacroHotkey.compareTo, so adding a second entry with the same
     * definition text keeps the existing entry.
     */
    private SortedSet macroSetLocal = new TreeSet();

    private SortedSet macroSetServer = new TreeSet();

    private SortedSet macroSetStatic = new TreeSet();

    /**
     * These three header lines come from the last server macro message; a later message with fewer
     * lines leaves the older values in place.
     */
    private String serverFormat = "";

    private String serverLanguage = "";

    private String serverDialect = "";

    protected DefaultViewerMainController m_controller;

    public MacroHotkeyManager(DefaultViewerMainController controller)
    {
        m_controller = controller;
        // With a null controller no listeners are registered, but initCustom still loads the local
        // and static macros.
        if (m_controller != null)
        {
            // A single HotkeyListener is shared by the virtual keyboard and the virtual mouse.
            HotkeyListener hl = new HotkeyListener(this);
            m_controller.getUISession().getVirtualKeyboard().addListener(hl);
            m_controller.getUISession().getVirtualMouse().addListener(hl);

            m_controller.getUISession().addUISessionListener(new UISessionListenerAdapter()
            {
                @Override
                public void onKeyboardMacros(byte[] macros, int length)
                {
                    // Only the first length bytes are decoded, using the platform default charset.
                    String s = new String(macros, 0, length);
                    // The text is handed to whichever manager the controller returns, not to this
                    // instance directly.
                    m_controller.getMacroHotkeyManager().addServerMacros(s);
                }
            });
        }

        initCustom();

    }

    /**
     * Init Custom -- Reads the local and static macro properties.
     */
    public void initCustom()
    {
        String s = System.getProperty("user.dir");
        Trace.logInfo(TRACE_CONTEXT, "initCustom() Current Directory [" + s + "]");

        Trace.logInfo(TRACE_CONTEXT, "initCustom() Loading soft keys ...");
        String local = AppProperties.getPersistentData(MACROS_LOCAL, "");

        // Placeholders hide the '+' inside "NumPad +" and its keyboard-symbol variant, and the ';'
        // key after "+ ". For example, "[F5] + Ctrl + ;;" becomes "[F5] + Ctrl +
        // MACRO_SEMICOLON;", so parse__ splits only on the record separator.
        if (local != null)
        {
            System.out.println("replace numpad");
            local = local.replaceAll("NumPad \\+", "MACRO_NUMPADPLUS");
            local = local.replaceAll("\\u2328 \\+", "MACRO_MAC_NUMPADPLUS");
            local = local.replaceAll("\\+ ;", "+ MACRO_SEMICOLON");
        }

        String staticM = AppProperties.getPersistentData(MACROS_STATIC, "");

        if (staticM != null)
        {
            staticM = staticM.replaceAll("NumPad \\+", "MACRO_NUMPADPLUS");
            staticM = staticM.replaceAll("\\u2328 \\+", "MACRO_MAC_NUMPADPLUS");
            staticM = staticM.replaceAll("\\+ ;", "+ MACRO_SEMICOLON");
        }

        Trace.logInfo(TRACE_CONTEXT, "initCustom() LOCAL  [" + local + "]");
        Trace.logInfo(TRACE_CONTEXT, "initCustom() STATIC [" + staticM + "]");

        // Neither set is cleared first, so calling this again adds only definitions that are not
        // already present.
        parseLocal(local);
        parseStatic(staticM);

    }

    /**
     * Save the current macros -- LOCAL -- and -- STATIC --
     */
    public void save()
    {
        // Entries are written as "[Hotkey] + Macro;" with semicolons left raw; initCustom shields
        // "+ ;" again when reading them back.
        String local = toStringLocal();
        String staticM = toStringStatic();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(MACROS_LOCAL, local);
        map.put(MACROS_STATIC, staticM);

        AppProperties.savePersistentData(map);
    }

    /**
     * Gets the current macros sent by the server
     * 
     * @return A SortedSet containing the MacroHotkey objects
     */
    public SortedSet getMacroHotkeysServer()
    {
        // This returns the live set rather than a copy, so callers that change it change the
        // manager's state.
        return macroSetServer;
    }

    /**
     * Gets the current static macros
     * 
     * @return A SortedSet containing the MacroHotkey objects
     */
    public SortedSet getMacroHotkeysStatic()
    {
        return macroSetStatic;
    }

    /**
     * Gets the current local macros
     * 
     * @return A SortedSet containing the MacroHotkey objects
     */
    public SortedSet getMacroHotkeysLocal()
    {
        return macroSetLocal;
    }

    /**
     * Sets the current local macros
     * 
     * @param s
     *            A SortedSet containing the MacroHotkey objects
     */
    public void setMacroHotkeysLocal(SortedSet s)
    {
        // The set is emptied and refilled in place, so references already handed out by the getter
        // see the new contents.
        macroSetLocal.clear();
        macroSetLocal.addAll(s);
        // Observable only notifies observers after setChanged; the type constant is passed as an
        // Integer so observers can tell which set changed.
        setChanged();
        notifyObservers(MacroHotkey.MACRO_LOCAL);
    }

    /**
     * Set macro hot keys for static macros.
     * 
     * @param s
     *            A SortedSet containing the MacroHotkey objects
     */
    public void setMacroHotkeysStatic(SortedSet s)
    {
        macroSetStatic.clear();
        macroSetStatic.addAll(s);
        setChanged();
        notifyObservers(MacroHotkey.MACRO_STATIC);

    }

    /**
     * Executes the macro named by the text of the selected menu item.
     */
    public void actionPerformed(ActionEvent e)
    {

        // The menu item's text is taken as the macro definition itself.
        KeyboardMacro macro = getKeyStrokesFor(((JMenuItem) e.getSource()).getText());
        executeMacro(macro);
    }

    /**
     * Gets the keystrokes for a macro string
     * 
     * @param macroDef
     *            The macro definition
     * @return The keystrokes correspondent to this macro
     */
    protected KeyboardMacro getKeyStrokesFor(String macroDef)
    {
        KeyboardMacro macro = new KeyboardMacro(macroDef);
        int[] toStore = new int[10]; // assuming we will only have a maximum of
                                     // 10 keys
        if (macroDef != null)
        {
            // The plus sign inside "NumPad +" is hidden first so that the '+' tokenizer does not
            // split that key name into two.
            macroDef = macroDef.replaceAll("NumPad \\+", "MACRO_NUMPADPLUS");
            macroDef = macroDef.replaceAll("\\u2328 \\+", "MACRO_MAC_NUMPADPLUS");
        }

        StringTokenizer st = new StringTokenizer(macroDef, "+");
        int counter = 0;
        while (st.hasMoreTokens())
        {
            String key = st.nextToken().trim();
            // The placeholder is restored per token, so the key-name lookup receives "NumPad +"
            // again.
            key = key.replaceAll("MACRO_NUMPADPLUS", "NumPad +");
            key = key.replaceAll("MACRO_MAC_NUMPADPLUS", "\\\u2328 +");
            if (key != null)
            {
                // MacroKeyStrokeMap turns each key name into the code stored in the stroke.
                int keyCode = MacroKeyStrokeMap.getInstance().getKeyStroke(key);
                toStore[counter] = keyCode;
            }
            counter++;
        }

        //
        // Press all keys in order
        //
        int i = 0;
        // For "Ctrl + Alt + Del" the loops yield six strokes: press Ctrl, Alt, Del, then release
        // Del, Alt, Ctrl, so modifiers stay held around the last key.
        for (i = 0; i < counter; i++)
        {
            MacroKeyStroke ks = new MacroKeyStroke(toStore[i], true);
            macro.addKeystroke(ks);
        }

        // now release in reverse order
        for (i = counter - 1; i >= 0; i--)
        {
            MacroKeyStroke ks = new MacroKeyStroke(toStore[i], false);
            macro.addKeystroke(ks);
        }

        return macro;
    }

    /**
     * Returns the set of local macros as a string
     */
    public String toStringLocal()
    {
        return toString__(macroSetLocal);
    }

    /**
     * Returns the set of static macros as a string
     */
    public String toStringStatic()
    {
        return toString__(macroSetStatic);
    }

    /**
     * Returns the set of macros (local or static) as a string
     * 
     * @param set
     *            The set of MacroHotkey objects
     * @return The macros as "[Hotkey] + Macro;" entries
     */
    private String toString__(SortedSet set)
    {
        StringBuilder sb = new StringBuilder();

        // Each entry becomes "[" + hotkey text + "] + " + definition + ";", the same layout that
        // MacroHotkey.create and parse__ read back.
        for (Iterator itr = set.iterator(); itr.hasNext();)
        {
            MacroHotkey m = (MacroHotkey) itr.next();
            if (m != null)
            {
                sb.append("[");
                sb.append(m.getHotkey().toString());
                sb.append("] + ");
                sb.append(m.getMacro());
                sb.append(";");
            }
        }
        return sb.toString();

    }

    /**
     * Parse Macro hot keys local -- Populate the list.
     */
    protected void parseLocal(String macros)
    {
        parse__(macroSetLocal, MacroHotkey.MACRO_LOCAL, macros);
    }

    /**
     * Parse static macro hot keys.
     * 
     * @param macros
     *            String with list of macros for hot keys.
     * 
     */
    protected void parseStatic(String macros)
    {
        parse__(macroSetStatic, MacroHotkey.MACRO_STATIC, macros);

    }

    /**
     * Parse Macro hot keys -- Populate the list.
     */
    private void parse__(SortedSet set, int macroType, String macros)
    {
        // Records are split on ';' and the placeholders are put back per record, so "[F5] + Ctrl +
        // MACRO_SEMICOLON" turns into "[F5] + Ctrl + ;" before it is parsed.
        StringTokenizer st = new StringTokenizer(macros, ";");
        while (st.hasMoreTokens())
        {
            String str = st.nextToken();
            if (str != null)
            {
                str = str.replaceAll("MACRO_SEMICOLON", ";");
                str = str.replaceAll("MACRO_NUMPADPLUS", "NumPad +");
                str = str.replaceAll("MACRO_MAC_NUMPADPLUS", "\\\u2328 +");
            }

            // create parses the bracketed hotkey and the macro text. An entry whose definition is
            // already in the set is not added.
            MacroHotkey m = MacroHotkey.create(macroType, str);
            set.add(m);
        }
    }

    /**
     * Adds static macros, updating the keystrokes of the ones already present.
     * 
     * @param macroStatic
     *            Map of macro definition to KeyboardMacro
     */
    public void addStaticMacro(Map macroStatic)
    {
        Trace.logInfo(TRACE_CONTEXT, "addMacroStatic()");

        Set keys = macroStatic.keySet();
        Iterator itr = keys.iterator();
        while (itr.hasNext())
        {
            String macroDef = (String) itr.next();
            KeyboardMacro km = (KeyboardMacro) macroStatic.get(macroDef);
            // The entry is built with a "[NONE]" hotkey so that it can be looked up by definition
            // through compareTo.
            MacroHotkey mhIntenal = MacroHotkey.create(MacroHotkey.MACRO_STATIC, "[NONE] + " + macroDef);
            mhIntenal.setKeyboardMacro(km);
            boolean containsMacro = macroSetStatic.contains(mhIntenal);
            // When the definition already exists, the stored entry keeps its hotkey and only
            // receives the new keystrokes.
            if (containsMacro)
            {
                // Loop over the static macros and set the keystroke.
                for (Iterator itr_m = macroSetStatic.iterator(); itr_m.hasNext();)
                {
                    MacroHotkey mh = (MacroHotkey) itr_m.next();
                    if (mh != null)
                    {
                        if (mh.compareTo(mhIntenal) == 0)
                        {
                            mh.setKeyboardMacro(km);
                        }
                    }
                }
            }
            else
            {
                // Neither branch notifies observers, unlike setMacroHotkeysStatic.
                macroSetStatic.add(mhIntenal);
            }
        }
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
            VirtualKeyboard vk = m_controller.getUISession().getVirtualKeyboard();
            while (it.hasNext())
            {
                try
                {
                    // The 60 ms pause comes before each stroke, so the whole sequence runs on the
                    // caller's thread.
                    Thread.sleep(60);
                }
                catch (InterruptedException e)
                {
                }
                MacroKeyStroke ks = (MacroKeyStroke) it.next();
                if (ks.isKeyPress())
                {
                    vk.sendRawKeyPressed(ks.getKeyCode(), false); // key
                                                                  // pressed
                }
                else
                {
                    vk.sendRawKeyReleased(ks.getKeyCode(), false); // key
                                                                   // released
                }
                Trace.logInfo(TRACE_CONTEXT, "executeMacro() [" + ks.getKeyCode() + "] Pressed ["
                        + ks.isKeyPress() + "]");
            }
        }
        catch (IOException e)
        {
            // An IOException stops the loop, so any strokes still queued, including releases, are
            // not sent.
            Trace.logError(TRACE_CONTEXT, " Error while sending macro: " + e.getMessage());
        }
    }

    public MacroHotkey getMacroHotkey(Hotkey hotkey)
    {
        Trace.logInfo(TRACE_CONTEXT, "getMacroHotkey() Hotkey [" + hotkey.getName() + "]");

        // Local entries are added first, then server, then static, so when definitions are equal
        // the local entry is the one kept in the merged set.
        SortedSet sorted = new TreeSet();
        sorted.addAll(macroSetLocal);
        sorted.addAll(macroSetServer);
        sorted.addAll(macroSetStatic);

        MacroHotkey mh = null;
        // The merged set is walked in order of definition. The first entry whose hotkey name
        // matches, ignoring case, is returned, and null is returned when nothing matches.
        for (Iterator itr = sorted.iterator(); itr.hasNext();)
        {
            mh = (MacroHotkey) itr.next();

            if (mh != null)
            {
                Hotkey ht = mh.getHotkey();
                if (ht != null)
                {
                    String s = ht.getName();

                    if (s.equalsIgnoreCase(hotkey.getName()))
                    {
                        return mh;
                    }
                }

            }

        }

        return null;
    }

    public DefaultViewerMainController getDefaultViewerMainController()
    {
        return m_controller;
    }

    /**
     * Parse macros from server
     * 
     * @param macroString
     *            Format, language and dialect lines followed by one macro per line
     */
    public void addServerMacros(String macroString)
    {

        // The message is split on '\n', and StringTokenizer skips empty lines, so the first three
        // non-empty lines are taken as format, language and dialect.
        StringTokenizer st = new StringTokenizer(macroString, "\n");
        if (st.hasMoreTokens())
        {
            serverFormat = st.nextToken();
        }
        if (st.hasMoreTokens())
        {
            serverLanguage = st.nextToken();
        }
        if (st.hasMoreTokens())
        {
            serverDialect = st.nextToken();
        }

        if (serverFormat.trim().length() > 0)
        {
            // Any other format name leaves the server set and the observers untouched.
            if (serverFormat.equalsIgnoreCase("Format1"))
            { // only format 1 is understood
                Trace.logInfo(TRACE_CONTEXT, "Server Format   [" + serverFormat + "]");
                Trace.logInfo(TRACE_CONTEXT, "Server Language [" + serverLanguage + "]");
                Trace.logInfo(TRACE_CONTEXT, "Server Dialect  [" + serverDialect + "]");

                while (st.hasMoreTokens())
                {
                    String serverMacro = st.nextToken();
                    if (serverMacro.trim().length() > 0)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Server Macros   [" + serverMacro + "]");
                        MacroHotkey mh = MacroHotkey.create(MacroHotkey.MACRO_SERVER, serverMacro);
                        // The server set is never cleared, so macros from earlier messages stay
                        // and only new definitions are added.
                        macroSetServer.add(mh);
                    }
                }

                // Observers are notified even if no macro lines followed the header.
                setChanged();
                this.notifyObservers(MacroHotkey.MACRO_SERVER);

                Locale l = Locale.getDefault();
                String languageL = l.getLanguage().toLowerCase();
                String dialectL = l.getCountry();
                // The server's language and dialect are compared, ignoring case, with the default
                // locale's language and country; a mismatch only shows a warning.
                if (!serverLanguage.equalsIgnoreCase(languageL)
                        || !serverDialect.equalsIgnoreCase(dialectL))
                {
                    String message = String.format(AppResourceManager
                            .get("MacroHotkeyManager_ServerMacro_LanguageWarning"), serverLanguage
                            .toLowerCase(), serverDialect, languageL, dialectL);
                    Trace.logInfo(TRACE_CONTEXT, "MESSAGE [" + message + "]");
                    m_controller.showMessage(message);
                }
                
                // The key map is initialised with the server's language even when it differs from
                // the local one.
                MacroKeyStrokeMap.init(serverLanguage);
            }
        }
    }
}
