/*
 * Keeps the set of softkey sequences, persists it as a single ";"-joined value, and runs a
 * sequence when one of its menu items is chosen. The set is loaded in the constructor, replaced
 * through setSoftkey and written by save. setSoftkey notifies the registered observers, such as
 * the softkey menu. On a menu action, the item's text is split on "+" into key names and mapped to
 * key codes. The inherited executeMacro then sends all presses followed by the releases in reverse
 * order.
 */
package com.valtarex.app.kvm.macros.softkey;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.AppObserver;
import com.valtarex.app.kvm.AppSubject;
import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroExecutor;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.app.kvm.macros.MacroKeyStrokeMap;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.JMenuItem;

/* Manager for softkeys.
 *
 */
public class SoftkeyManager extends MacroExecutor implements ActionListener,
        AppSubject {
    private final static String TRACE_CONTEXT = "SoftkeyManager";

    private ViewerMainController controller = null;

    /**
     * Sorted and free of duplicates, so menus list sequences alphabetically; getData and
     * getSoftkeys return this same live set.
     */
    private TreeSet softkeySet = new TreeSet();

    private List observers = new ArrayList();
    private final String SOFTKEYS = "Softkeys";

    public SoftkeyManager(ViewerMainController controller) {
        super(controller);
        this.controller = controller;
        initCustom();
    }

    public void initCustom() {
        Trace.logInfo(TRACE_CONTEXT, "SoftkeyManager.initCustom() Loading soft keys ...");
        String softkeys = AppProperties.getPersistentData(SOFTKEYS, "");
        // Before splitting on ";", plus signs inside key names and a semicolon key after "+ "
        // become MACRO_ placeholders so they are not taken as separators; each token then gets
        // them back. Example: the saved text "Ctrl + ;;" becomes "Ctrl + MACRO_SEMICOLON;" and
        // loads as "Ctrl + ;".
        if (softkeys != null) {
        System.out.println("replace numpad");
           softkeys = softkeys.replaceAll("NumPad \\+","MACRO_NUMPADPLUS");
           softkeys = softkeys.replaceAll("\\u2328 \\+","MACRO_MAC_NUMPADPLUS");
           softkeys = softkeys.replaceAll("\\+ ;","+ MACRO_SEMICOLON");
        }
        Trace.logInfo(TRACE_CONTEXT, "SoftkeyManager.initCustom() SOFTKEYS [" + softkeys + "]");
        for (StringTokenizer st = new StringTokenizer(softkeys, ";"); st.hasMoreTokens();) {
            String token = st.nextToken();
            token = token.replaceAll("MACRO_SEMICOLON",";");
            token = token.replaceAll("MACRO_NUMPADPLUS","NumPad +");
            token = token.replaceAll("MACRO_MAC_NUMPADPLUS","\\\u2328 +");
            softkeySet.add(token);
        }
    }

    public void save() {
        Trace.logInfo(TRACE_CONTEXT, "SoftkeyManager.save() Saving soft keys ...");
        AppProperties.savePersistentData(SOFTKEYS, getKeysDataToSave());
    }

    public Collection getData() {
        return softkeySet;
    }

    public Set getSoftkeys() {
        return softkeySet;
    }

    /**
     * Replaces the contents in place, so sets already obtained from getSoftkeys stay current;
     * setData then makes observers rebuild.
     */
    public void setSoftkey(Set softkeys) {
        softkeySet.clear();
        softkeySet.addAll(softkeys);
        for (Iterator iterator = softkeySet.iterator(); iterator.hasNext();) {
            softkeySet.add((String)iterator.next());
        }
        setData(softkeySet);
    }

    public void addObserver(AppObserver o) {
        observers.add(o);
    }

    public void removeObserver(AppObserver o) {
        observers.remove(o);
    }

    public void notifyObservers() {
        for (Iterator i = observers.iterator(); i.hasNext();) {
            ((AppObserver) i.next()).update(this);
        }
    }

    /**
     * The argument is ignored; this only triggers observer updates.
     */
    public void setData(Collection data) {
        notifyObservers();
    }

    /**
     * Adds without notifying observers, so menus change only after setSoftkey or setData.
     */
    public void addSoftKey(String key) {
        softkeySet.add(key);
    }

    public void actionPerformed(ActionEvent e) {
        // The menu item's label is the sequence text itself.
        executeMacro(getKeyStrokesFor(((JMenuItem) e.getSource()).getText()));
    }

    // Take softkey sequences and parse this into a macro
    protected KeyboardMacro getKeyStrokesFor(String key) {
        KeyboardMacro keyboardMacro = new KeyboardMacro(key);
        // Room for ten parts; each token fills the next slot in order.
        int[] keyCodes = new int[10];
        // NumPad + needs to be an exception
        // replace + with something else
        if (key != null) {
            // The placeholders stop the plus inside these key names from splitting the sequence.
            key = key.replaceAll("NumPad \\+","MACRO_NUMPADPLUS");
            key = key.replaceAll("\\u2328 \\+","MACRO_MAC_NUMPADPLUS");
        }
        StringTokenizer st = new StringTokenizer(key, "+");

        int index = 0;

        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            token = token.replaceAll("MACRO_NUMPADPLUS","NumPad +");
            token = token.replaceAll("MACRO_MAC_NUMPADPLUS","\\\u2328 +");
            if (token != null) {
                keyCodes[index] = MacroKeyStrokeMap.getInstance().getKeyStroke(
                        token);
            }
            index++;
        }

        // keydown
        for (int i = 0; i < index; i++) {
            // Keys are pressed in sequence order and released in reverse. For example, "Ctrl + Alt
            // + Delete" gives down Ctrl, Alt, Delete, then up Delete, Alt, Ctrl.
            MacroKeyStroke macroKeyStroke = new MacroKeyStroke(keyCodes[i],
                    true);
            keyboardMacro.addKeystroke(macroKeyStroke);
        }

        // keyup
        for (int i = index - 1; i >= 0; i--) {
            MacroKeyStroke macroKeyStroke = new MacroKeyStroke(keyCodes[i],
                    false);
            keyboardMacro.addKeystroke(macroKeyStroke);
        }

        return keyboardMacro;
    }

    /**
     * Each sequence is followed by ";"; for example, {"Alt + F4", "Ctrl + Esc"} becomes "Alt +
     * F4;Ctrl + Esc;".
     */
    public String getKeysDataToSave(){
        StringBuilder buf=new StringBuilder();
        for(Iterator i=softkeySet.iterator();i.hasNext();){
            buf.append((String)i.next());
            buf.append(";");
        }
        return buf.toString();
    }
}
