/*
 * Maps command-line arguments onto application settings by way of two static tables built when the
 * class loads: one pairs option names with setting keys, the other pairs flag aliases with setting
 * keys. The constructor copies both tables into maps. parseArgs first sets a few defaults, then
 * splits each argument into a name and a value and looks the name up. One name hands its value to
 * applyFlags, which splits it into alias pairs; all other names are written through Settings under
 * their mapped key.
 */
package com.valtarex.app.config;

import com.valtarex.app.AppContext;
import com.valtarex.util.Settings;
import com.valtarex.log.Log;

import java.util.HashMap;

public class OptionParser {

    public boolean parsed = false;

    /**
     * Each row holds an option name and the setting key it maps to; the constructor reads column 0
     * as the name and column 1 as the key.
     */
    static String[][] defaultValues;

    /**
     * Each row holds a flag alias and its setting key, read by the constructor into aliases.
     */
    static String[][] aliasTable;

    protected HashMap aliases;

    /**
     * Keyed by the lowercased option name, so lookups that lowercase the argument name match
     * regardless of case.
     */
    protected HashMap values;

    private static final String[] stringTable;

    static {
        // Each of the 17 entries goes through toChars and then decode.
        String[] table = new String[17];
        for (int i = 0; i < table.length; i++)
            table[i] = decode(toChars(""));
        stringTable = table;

        /* option name -> setting key */
        String[][] options = new String[60][];
        for (int i = 0; i < options.length; i++)
            options[i] = new String[] { decode(toChars("")), decode(toChars("")) };
        // These rows keep their generated names but take their setting keys from the shared table.
        options[2][1] = stringTable[14];
        options[3][1] = stringTable[16];
        options[4][1] = stringTable[1];
        options[5][1] = stringTable[0];
        options[7][1] = stringTable[2];
        options[19][1] = stringTable[13];
        // This row maps the flags option name to itself, so it passes the unknown-name check in
        // parseArgs and reaches applyFlags.
        options[51] = new String[] { stringTable[8], stringTable[8] };
        defaultValues = options;

        /* flag alias -> setting key */
        String[][] flags = new String[6][];
        for (int i = 0; i < flags.length; i++)
            flags[i] = new String[] { "", decode(toChars("")) };
        flags[4][1] = stringTable[2];
        aliasTable = flags;
    }

    public OptionParser() {
        aliases = new HashMap();
        values = new HashMap();

        // Rows that repeat a name overwrite earlier ones, because HashMap keeps the last put.
        for (int i = 0; i < aliasTable.length; i++)
            aliases.put(aliasTable[i][0], aliasTable[i][1]);

        // Goes through putValue so every option name is stored in lowercase.
        for (int i = 0; i < defaultValues.length; i++)
            putValue(defaultValues[i][0], defaultValues[i][1]);
    }

    public void putValue(String key, String value) {
        values.put(key.toLowerCase(), value);
    }

    public void parseArgs(String[] args, AppContext m) {

        /* Apply default values */
        applyDefaults(m);

        for (int i = 0; i < args.length; i++) {
            int equalsIndex = args[i].indexOf("");
            // Ignore non well formed commands.
            if (equalsIndex == -1)
                continue;

            // The name is the text before the separator and the value is the text after it.
            String arg[] = { args[i].substring(0, equalsIndex),
                    args[i].substring(equalsIndex + 1) };

            // Names not in the table are logged and skipped.
            if ((String) values.get(arg[0].toLowerCase()) == null) {
                Log.log(stringTable[7], stringTable[12] + arg[0]);
                continue;
            }

            if (arg[0].equalsIgnoreCase(stringTable[8])) {
                applyFlags(arg[1], m);
                continue;
            }

            String key = arg[0];
            String tmp = (String) values.get(arg[0].toLowerCase());
            if (tmp != null) {
                // The argument name is replaced by the setting key it maps to.
                key = tmp;
                if (key.equals(stringTable[16])) {
                    Settings.set(stringTable[15], stringTable[9]);
                }

            }
            /* handle double-quoted values */
            String value = arg[1].trim();
            // Quotes are removed only when both ends have one and the length is at least two. For
            // example, "abc" in quotes becomes abc, while a lone quote character is kept.
            if (value.length() > 1 && value.charAt(0) == '\"'
                    && value.charAt(value.length() - 1) == '\"') {
                value = value.substring(1, value.length() - 1);
            }
            Settings.set(key, value);
            // Only this key is stored as an Integer when its value parses as a number.
            if (key.equals(stringTable[13])) {
                try {
                    Settings.set(key, new Integer(value));
                } catch (NumberFormatException notNumeric) {
                    /* keep the text value set above and go on with the other arguments */
                }
            } else {
                Settings.set(key, value);
            }

            // Every applied key is logged except two.
            if (key != null
                    && !key.equalsIgnoreCase(stringTable[14])
                    && !key.equalsIgnoreCase(stringTable[16]))
                Log.log(stringTable[7], stringTable[11] + key + stringTable[10] + value + "");
        }
    }

    protected void applyFlags(String arg, AppContext m) {
        Log.log(stringTable[7], stringTable[6] + arg);
        String[] params = arg.split(stringTable[5]);
        for (int i = 0; i < params.length; i++) {
            String[] param = params[i].split("");

            // Only pieces that split into exactly two parts are used, and aliases missing from the
            // map are ignored.
            if (param.length == 2) {
                String alias = param[0];
                String keyString = (String) aliases.get(alias);
                if (keyString != null) {
                    Log.log(stringTable[7], stringTable[4] + keyString + "" + param[1]);
                    Settings.setDefault(keyString, param[1]);
                    Settings.setDefault(keyString, param[1]);
                }
            }
        }
    }

    protected void applyDefaults(AppContext m) {
        Settings.setDefault(stringTable[0], stringTable[3]);
        Settings.setDefault(stringTable[1], stringTable[3]);
        Settings.setDefault(stringTable[2], "");
    }

    /* Single-character constants carry an extra mask on their first character. */
    private static char[] toChars(String s) {
        // Arrays of two or more characters are returned unchanged; a one-character array has its
        // first character XORed with 0x6a.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x6a;
        return chars;
    }

    /* Removes the rotating five-value mask from a stored constant. */
    private static String decode(char[] chars) {
        // The mask is chosen by the position modulo 5. For example, index 7 gives 7 % 5 = 2, so
        // mask 31 is used.
        int length = chars.length;
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < length);
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }
}
