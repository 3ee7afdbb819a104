/*
 * Keeps a named, serializable group of macro ID strings in insertion order, along with a group ID
 * and a global flag. A group can be built from explicit values, made fresh with a clock-based ID,
 * parsed from a storage string, or copied from another group. Callers then add, remove, look up
 * and list IDs; getStorageString joins the name and IDs into one string. The static constants are
 * set once at class load by passing strings through the two XOR helpers, and the four group names
 * are then looked up through Messages.
 */
package com.valtarex.app.c.e.a;

import com.valtarex.app.client.macro.Macro;
import com.valtarex.core.exception.MacroGroupException;
import com.valtarex.util.Messages;
import com.valtarex.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyboardMacroGroup implements Serializable {
    /**
     * Used as the context argument for both the error log in the parsing constructor and the info
     * log in removeMacroFromGroup(String).
     */
    private static final String TRACE_CONTEXT = fromCharArrayXor(toCharArrayXor(""));
    /**
     * Prepended to the removed ID in the info log written by removeMacroFromGroup(String).
     */
    private static final String LOG_PREFIX = fromCharArrayXor(toCharArrayXor(""));
    public static final String MACRO_GROUP_WINDOWS;
    public static final String MACRO_GROUP_SUN;
    public static final String MACRO_GROUP_NOVELL;
    public static final String MACRO_GROUP_LINUX;
    public static final String KEY_MACROGROUPPREFIX;
    public static final String KEY_MACROPREFIX;
    static {
        // The two prefixes are the unmasked strings themselves, while the four group names are
        // Messages entries whose keys are unmasked first.
        KEY_MACROPREFIX = fromCharArrayXor(toCharArrayXor(""));
        KEY_MACROGROUPPREFIX = fromCharArrayXor(toCharArrayXor(""));
        MACRO_GROUP_WINDOWS = Messages.getString(fromCharArrayXor(toCharArrayXor("")));
        MACRO_GROUP_SUN = Messages.getString(fromCharArrayXor(toCharArrayXor("")));
        MACRO_GROUP_NOVELL = Messages.getString(fromCharArrayXor(toCharArrayXor("")));
        MACRO_GROUP_LINUX = Messages.getString(fromCharArrayXor(toCharArrayXor("")));
    }
    private String m_szID;
    private String m_strName;
    /**
     * Holds String IDs in insertion order. Nothing here checks for duplicates, so the same ID can
     * appear more than once.
     */
    private List m_vectorMacroIDsInGroup;
    private boolean m_bGlobalGroup = false;

    /**
     * iMacroCount only sets the list's initial capacity, so the group starts empty. This
     * constructor leaves the global flag false.
     */
    public KeyboardMacroGroup(String szID, String strName, int iMacroCount) {
        m_szID = szID;
        m_strName = strName;
        try {
            m_vectorMacroIDsInGroup = new ArrayList(iMacroCount);
        } catch (NegativeArraySizeException ex) {
            m_vectorMacroIDsInGroup = new ArrayList(1);
        }
    }

    public KeyboardMacroGroup(String szID, String strName, int iMacroCount,
            boolean bGlobalGroup) {
        m_szID = szID;
        m_strName = strName;
        m_bGlobalGroup = bGlobalGroup;
        try {
            m_vectorMacroIDsInGroup = new ArrayList(iMacroCount);
        } catch (NegativeArraySizeException ex) {
            m_vectorMacroIDsInGroup = new ArrayList(1);
        }
    }

    public KeyboardMacroGroup(String strName, boolean bGlobalGroup) {
        // The ID is KEY_MACROGROUPPREFIX followed by the current time in milliseconds, so at time
        // 1234567890123 it ends in "1234567890123". Two groups created within the same millisecond
        // get the same ID.
        m_szID = KEY_MACROGROUPPREFIX + System.currentTimeMillis();
        m_strName = strName;
        m_bGlobalGroup = bGlobalGroup;
        m_vectorMacroIDsInGroup = new ArrayList();
    }

    // Builds a group from its storage string: the name followed by the macro IDs
    public KeyboardMacroGroup(String key, String groupString,
                              boolean bGlobalGroup) throws MacroGroupException {
        m_bGlobalGroup = false;
        try {
            String arrStrings[] = groupString.split("");
            m_szID = key;
            // The first piece becomes the name and every later piece becomes a macro ID. A null
            // groupString throws here and is reported as a MacroGroupException.
            m_strName = arrStrings[0];
            m_bGlobalGroup = bGlobalGroup;
            m_vectorMacroIDsInGroup = new ArrayList();
            for (int i = 1; i < arrStrings.length; i++) {
                // IDs are stored with KEY_MACROPREFIX at the front. With a prefix written P, the
                // piece "P7" is kept as it is and "7" becomes "P7".
                if (arrStrings[i].startsWith(KEY_MACROPREFIX)) {
                    m_vectorMacroIDsInGroup.add(arrStrings[i]);
                } else {
                    m_vectorMacroIDsInGroup.add(KEY_MACROPREFIX + arrStrings[i]);
                }
            }
        } catch (Exception ex) {
            // Any failure is logged first and then rethrown with only its message, so the original
            // exception is not attached as the cause.
            Logger.error(TRACE_CONTEXT, ex.getMessage(), ex);
            throw new MacroGroupException(ex.getMessage());
        }
    }

    public KeyboardMacroGroup(KeyboardMacroGroup existingGroup, boolean bGetNewId) {
        m_bGlobalGroup = false;
        // bGetNewId chooses between a fresh clock-based ID and the existing group's ID. The flag
        // reset to false above is then overwritten by the copied flag.
        if (bGetNewId) {
            m_szID = KEY_MACROGROUPPREFIX + System.currentTimeMillis();
        } else {
            m_szID = existingGroup.m_szID;
        }
        m_strName = existingGroup.m_strName;
        // A new list is built, so later adds or removes on either group do not affect the other;
        // only the immutable ID strings are shared.
        m_vectorMacroIDsInGroup = new ArrayList(existingGroup.m_vectorMacroIDsInGroup.size());
        m_bGlobalGroup = existingGroup.m_bGlobalGroup;
        List vectorGroup = existingGroup.m_vectorMacroIDsInGroup;
        m_vectorMacroIDsInGroup.addAll(vectorGroup);
    }

    public void addMacroToGroup(Macro macroToAdd) {
        // There is no duplicate check, so adding the same macro twice stores its ID twice.
        m_vectorMacroIDsInGroup.add(macroToAdd.getID());
    }

    public void addMacroToGroup(String id) {
        m_vectorMacroIDsInGroup.add(id);
    }

    public void removeMacroFromGroup(Macro macroToRemove) {
        // The match ignores case and removes only the first hit. The break exits before the
        // shifted indices could cause an element to be skipped.
        for (int i = 0; i < m_vectorMacroIDsInGroup.size(); i++) {
            if (((String) (m_vectorMacroIDsInGroup.get(i)))
                    .equalsIgnoreCase(macroToRemove.getID())) {
                m_vectorMacroIDsInGroup.remove(i);
                break;
            }
        }
    }

    public void removeMacroFromGroup(String id) {
        for (int i = 0; i < m_vectorMacroIDsInGroup.size(); i++) {
            if (id.equalsIgnoreCase((String) (m_vectorMacroIDsInGroup.get(i)))) {
                // The log entry is written only when a matching ID is actually removed.
                Logger.info(TRACE_CONTEXT, LOG_PREFIX + id);
                m_vectorMacroIDsInGroup.remove(i);
                break;
            }
        }
    }

    public void removeAllMacrosFromGroup() {
        m_vectorMacroIDsInGroup.clear();
    }

    public String getMacroInGroup(int index) {
        String macroId = "";
        try {
            // An out-of-range index is caught here, so the method returns an empty string instead
            // of throwing.
            macroId = (String) m_vectorMacroIDsInGroup.get(index);
        } catch (IndexOutOfBoundsException ex) {
        }
        return macroId;
    }

    public String[] getMacrosIDsInGroup() {
        // The returned array is fresh, so changing it does not change the group. getMacroIDs
        // builds the same content with an explicit loop.
        String[] arrMacroIDs = new String[m_vectorMacroIDsInGroup.size()];
        m_vectorMacroIDsInGroup.toArray(arrMacroIDs);
        return arrMacroIDs;
    }

    public int size() {
        return m_vectorMacroIDsInGroup.size();
    }

    public boolean isMacroInGroup(Macro MacroToFind) {
        // contains uses equals, which is case-sensitive, unlike the case-insensitive match in
        // removeMacroFromGroup. An ID that differs only in case counts as absent here but can
        // still be removed.
        return m_vectorMacroIDsInGroup.contains(MacroToFind.getID());
    }

    public boolean isMacroInGroup(String MacroToFind) {
        return m_vectorMacroIDsInGroup.contains(MacroToFind);
    }

    /* Getters and setters */
    public final String getID() {
        return m_szID;
    }

    public final String getName() {
        return m_strName;
    }

    public final void setName(String strName) {
        m_strName = strName;
    }

    public String[] getMacroIDs() {
        String[] arrIDs = new String[m_vectorMacroIDsInGroup.size()];
        for (int i = 0; i < m_vectorMacroIDsInGroup.size(); i++) {
            arrIDs[i] = (String) m_vectorMacroIDsInGroup.get(i);
        }
        return arrIDs;
    }

    public final boolean isGlobalGroup() {
        return m_bGlobalGroup;
    }

    public final void setGlobalGroup(boolean bGlobal) {
        m_bGlobalGroup = bGlobal;
    }

    public String getStorageString() {
        // Starts with the name, then appends each ID in list order, each preceded by the separator
        // literal. Because this is repeated String concatenation, the cost grows with the square
        // of the group size.
        String groupString = m_strName;
        for (int i = 0; i < m_vectorMacroIDsInGroup.size(); i++) {
            groupString = groupString + "" +
                          ((String) m_vectorMacroIDsInGroup.get(i));
        }
        return groupString;
    }

    // Only a single-character string is masked here; longer ones pass through unchanged
    private static char[] toCharArrayXor(String string) {
        // toCharArray returns a new array, so fromCharArrayXor can change it in place without
        // touching the caller's string. For one character the two helpers apply 'n' and ')' in
        // turn.
        char[] chars = string.toCharArray();
        int length = chars.length;
        if (length < 2) {
            if (length == 0) {
                return chars;
            }
            chars[0] ^= 'n';
            return chars;
        }
        return chars;
    }

    // Unmasks every character with a repeating five-character key
    private static String fromCharArrayXor(char[] symbols) {
        // The array passed in is overwritten. Position i uses key index i % 5, so index 7 gives 2
        // and is XORed with '>'. A single character is XORed with ')' only. Each result is
        // interned, so equal results share one String instance.
        int length = symbols.length;
        if (length <= 1) {
            if (length == 0) {
                return (new String(symbols)).intern();
            }
            symbols[0] ^= ')';
            return (new String(symbols)).intern();
        }
        int i;
        for (i = 0; i < symbols.length; i++) {
            switch (i % 5) {
                case 0: {
                    symbols[i] ^= ')';
                    break;
                }
                case 1: {
                    symbols[i] ^= ']';
                    break;
                }
                case 2: {
                    symbols[i] ^= '>';
                    break;
                }
                case 3: {
                    symbols[i] ^= '\"';
                    break;
                }
                default: {
                    symbols[i] ^= 'n';
                    break;
                }
            }
        }
        return (new String(symbols)).intern();
    }
}
