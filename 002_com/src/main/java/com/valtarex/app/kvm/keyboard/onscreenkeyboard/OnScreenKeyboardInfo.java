package com.valtarex.app.kvm.keyboard.onscreenkeyboard;

/**
 * Key labels and USB HID usage codes for the on-screen keyboard, for each layout the panel lists.
 * The main block has row 0 for the title and rows 1 to 6 for the keys; each key is an array of
 * labels: one label, or shifted and plain, or shifted, (blank), plain and AltGr. The USB code
 * tables have the same shape as the key rows, without the title row.
 */
public class OnScreenKeyboardInfo
{
    private static final String ANSI = "ANSI";
    private static final String ISO = "ISO";
    private static final String JIS = "JIS";
    private static final String ABNT2 = "ABNT2";

    /**
     * Language code, physical layout, title, then the character keys of rows 2 to 5 (from the
     * number row down), separated by spaces. A key written as one character has one label; two
     * characters are the shifted and the plain label; three are shifted, plain and AltGr.
     */
    private static final String[][] LAYOUTS =
    {
        { "en", ANSI, "English (US)",
          "~` !1 @2 #3 $4 %5 ^6 &7 *8 (9 )0 _- +=",
          "Q W E R T Y U I O P {[ }] |\\",
          "A S D F G H J K L :; \"'",
          "Z X C V B N M <, >. ?/" },
        { "en-gb", ISO, "English (UK)",
          "¬`¦ !1 \"2 £3 $4€ %5 ^6 &7 *8 (9 )0 _- +=",
          "Q W E R T Y U I O P {[ }]",
          "A S D F G H J K L :; @' ~#",
          "|\\ Z X C V B N M <, >. ?/" },
        { "zh", ANSI, "Chinese",
          "~` !1 @2 #3 $4 %5 ^6 &7 *8 (9 )0 _- +=",
          "Q W E R T Y U I O P {[ }] |\\",
          "A S D F G H J K L :; \"'",
          "Z X C V B N M <, >. ?/" },
        { "zh-Hant", ANSI, "Chinese (Traditional)",
          "~` !1 @2 #3 $4 %5 ^6 &7 *8 (9 )0 _- +=",
          "Q W E R T Y U I O P {[ }] |\\",
          "A S D F G H J K L :; \"'",
          "Z X C V B N M <, >. ?/" },
        { "fr", ISO, "French",
          "² 1& 2é~ 3\"# 4'{ 5([ 6-| 7è` 8_\\ 9ç^ 0à@ °)] +=}",
          "A Z E R T Y U I O P ¨^ £$¤",
          "Q S D F G H J K L M %ù µ*",
          ">< W X C V B N ?, .; /: §!" },
        { "de", ISO, "German",
          "°^ !1 \"2² §3³ $4 %5 &6 /7{ (8[ )9] =0} ?ß\\ `´",
          "Q W E R T Z U I O P Ü *+~",
          "A S D F G H J K L Ö Ä '#",
          "><| Y X C V B N M ;, :. _-" },
        { "de-ch", ISO, "German (Switzerland)",
          "°§ +1¦ \"2@ *3# ç4 %5 &6¬ /7| (8¢ )9 =0 ?'´ `^~",
          "Q W E R T Z U I O P üè[ !¨]",
          "A S D F G H J K L éö àä{ £$}",
          "><\\ Y X C V B N M ;, :. _-" },
        { "it", ISO, "Italian",
          "|\\ !1 \"2 £3 $4 %5 &6 /7 (8 )9 =0 ?' ^ì",
          "Q W E R T Y U I O P éè[ *+]",
          "A S D F G H J K L çò@ °à# §ù",
          ">< Z X C V B N M ;, :. _-" },
        { "ja", JIS, "Japanese",
          "!1 \"2 #3 $4 %5 &6 '7 (8 )9 0 =- ~^ |¥",
          "Q W E R T Y U I O P `@ {[",
          "A S D F G H J K L +; *: }]",
          "Z X C V B N M <, >. ?/ _\\" },
        { "es-ES", ISO, "Spanish (Spain)",
          "ªº\\ !1| \"2@ ·3# $4~ %5€ &6¬ /7 (8 )9 =0 ?' ¿¡",
          "Q W E R T Y U I O P ^`[ *+]",
          "A S D F G H J K L Ñ ¨´{ Çç}",
          ">< Z X C V B N M ;, :. _-" },
        { "es-MX", ISO, "Spanish (Latin America)",
          "°|¬ !1 \"2 #3 $4 %5 &6 /7 (8 )9 =0 ?'\\ ¡¿",
          "Q W E R T Y U I O P ¨´ *+~",
          "A S D F G H J K L Ñ [{^ ]}`",
          ">< Z X C V B N M ;, :. _-" },
        { "da", ISO, "Danish",
          "§½ !1 \"2@ #3£ ¤4$ %5€ &6 /7{ (8[ )9] =0} ?+ `´|",
          "Q W E R T Y U I O P Å ^¨~",
          "A S D F G H J K L Æ Ø *'",
          "><\\ Z X C V B N M ;, :. _-" },
        { "nl", ISO, "Dutch",
          "§@¬ !1¹ \"2² #3³ $4¼ %5½ &6¾ _7£ (8{ )9} '0 ?/\\ °~¸",
          "Q W E R T Y U I O P ^¨ |*",
          "A S D F G H J K L ±+ `´ ><",
          "][¦ Z X C V B N M ;, :. =-" },
        { "pt-PT", ISO, "Portuguese",
          "|\\ !1 \"2@ #3£ $4§ %5€ &6 /7{ (8[ )9] =0} ?' »«",
          "Q W E R T Y U I O P *+¨ `´]",
          "A S D F G H J K L Ç ªº ^~",
          "><\\ Z X C V B N M ;, :. _-" },
        { "pt-BR", ABNT2, "Portuguese (Brazil)",
          "\"' !1¹ @2² #3³ $4£ %5¢ ¨6¬ &7 *8 (9 )0 _- +=§",
          "Q W E R T Y U I O P `´ {[ª",
          "A S D F G H J K L Ç ^~ }]º",
          "|\\ Z X C V B N M <, >. :; ?/°" },
    };

    private static final String[] FUNCTION_ROW =
        { "Esc", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12" };
    private static final int[] FUNCTION_ROW_USB =
        { 0x29, 0x3A, 0x3B, 0x3C, 0x3D, 0x3E, 0x3F, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45 };

    /**
     * 13 codes for the 13 number-row tokens of a non-JIS layout; Backspace is appended by
     * getUSBKeyCodes.
     */
    private static final int[] NUMBER_ROW_USB =
        { 0x35, 0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x2D, 0x2E };
    /**
     * Starts at the "!1" key; the code for "半/全" is put in front by getUSBKeyCodes.
     */
    private static final int[] NUMBER_ROW_JIS_USB =
        { 0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x2D, 0x2E, 0x89 };
    /**
     * Pairs with the first 12 upper-row tokens; an ANSI layout's 13th token gets the extra code
     * added in getUSBKeyCodes.
     */
    private static final int[] UPPER_ROW_USB =
        { 0x14, 0x1A, 0x08, 0x15, 0x17, 0x1C, 0x18, 0x0C, 0x12, 0x13, 0x2F, 0x30 };
    private static final int[] HOME_ROW_USB =
        { 0x04, 0x16, 0x07, 0x09, 0x0A, 0x0B, 0x0D, 0x0E, 0x0F, 0x33, 0x34 };
    private static final int[] LOWER_ROW_USB =
        { 0x1D, 0x1B, 0x06, 0x19, 0x05, 0x11, 0x10, 0x36, 0x37, 0x38 };

    /**
     * Each bottom label array and its code array must have the same length: 8 for ANSI, 7 for ISO,
     * 10 for JIS.
     */
    private static final String[] BOTTOM_ROW_ANSI =
        { "Ctrl", "Win", "Alt", "Space", "Alt", "Win", "Menu", "Ctrl" };
    private static final int[] BOTTOM_ROW_ANSI_USB =
        { 0xE0, 0xE3, 0xE2, 0x2C, 0xE6, 0xE7, 0x65, 0xE4 };
    private static final String[] BOTTOM_ROW_ISO =
        { "Ctrl", "Win", "Alt", "Space", "AltGr", "Menu", "Ctrl" };
    private static final int[] BOTTOM_ROW_ISO_USB =
        { 0xE0, 0xE3, 0xE2, 0x2C, 0xE6, 0x65, 0xE4 };
    private static final String[] BOTTOM_ROW_JIS =
        { "Ctrl", "Win", "Alt", "無変換", "Space", "変換", "カナ", "Alt", "Menu", "Ctrl" };
    private static final int[] BOTTOM_ROW_JIS_USB =
        { 0xE0, 0xE3, 0xE2, 0x8B, 0x2C, 0x8A, 0x88, 0xE6, 0x65, 0xE4 };

    private static final String[][][] CURSOR_KEYS =
    {
        { { "PrtScn", "SysRq" }, { "Scroll", "Lock" }, { "Pause", "Break" } },
        { { "Insert" }, { "Home" }, { "Page", "Up" } },
        { { "Delete" }, { "End" }, { "Page", "Down" } },
        { { "↑" } },
        { { "←" }, { "↓" }, { "→" } },
    };
    /**
     * Same shape as CURSOR_KEYS, row for row.
     */
    private static final int[][] CURSOR_KEYS_USB =
    {
        { 0x46, 0x47, 0x48 },
        { 0x49, 0x4A, 0x4B },
        { 0x4C, 0x4D, 0x4E },
        { 0x52 },
        { 0x50, 0x51, 0x4F },
    };

    private static final String[][][] NUM_KEYS =
    {
        { { "Num", "Lock" }, { "/" }, { "*" }, { "-" } },
        { { "7", "Home" }, { "8", "↑" }, { "9", "PgUp" }, { "+" } },
        { { "4", "←" }, { "5" }, { "6", "→" } },
        { { "1", "End" }, { "2", "↓" }, { "3", "PgDn" }, { "Enter" } },
        { { "0", "Ins" }, { ".", "Del" } },
    };
    /**
     * Same shape as NUM_KEYS, row for row.
     */
    private static final int[][] NUM_KEYS_USB =
    {
        { 0x53, 0x54, 0x55, 0x56 },
        { 0x5F, 0x60, 0x61, 0x57 },
        { 0x5C, 0x5D, 0x5E },
        { 0x59, 0x5A, 0x5B, 0x58 },
        { 0x62, 0x63 },
    };

    /**
     * The layout for a language code; an unknown code gets the US layout.
     */
    private String[] getLayout(String lang)
    {
        // equalsIgnoreCase is false for null, so a null code also falls back to US; the first
        // match wins.
        for (int i = 0; i < LAYOUTS.length; i++)
        {
            if (LAYOUTS[i][0].equalsIgnoreCase(lang))
            {
                return LAYOUTS[i];
            }
        }
        return LAYOUTS[0];
    }

    private static String[][] row(String first, String keys, String[] last)
    {
        // An empty string would split into one empty token, so it is treated as no keys.
        String[] tokens = keys.length() == 0 ? new String[0] : keys.split(" ");
        int size = (first != null ? 1 : 0) + tokens.length + last.length;
        String[][] row = new String[size][];
        int n = 0;
        if (first != null)
        {
            row[n++] = new String[] { first };
        }
        for (int i = 0; i < tokens.length; i++)
        {
            String t = tokens[i];
            // Token length sets the labels: "$4€" gives {"$", "", "4", "€"}, "+=" gives {"+",
            // "="}, "Q" gives {"Q"}. A key with a two-character label such as "F1" must come
            // through first or last, not keys.
            if (t.length() == 3)
            {
                row[n++] = new String[] { t.substring(0, 1), "", t.substring(1, 2), t.substring(2) };
            }
            else if (t.length() == 2)
            {
                row[n++] = new String[] { t.substring(0, 1), t.substring(1) };
            }
            else
            {
                row[n++] = new String[] { t };
            }
        }
        for (int i = 0; i < last.length; i++)
        {
            row[n++] = new String[] { last[i] };
        }
        return row;
    }

    private static int[] codes(int first, int[] keys, int[] extra, int[] last)
    {
        // 0 means no leading key, so no code table can start with 0: codes(0x2B, {1, 2}, {}, {3})
        // gives {0x2B, 1, 2, 3}.
        int size = (first != 0 ? 1 : 0) + keys.length + extra.length + last.length;
        int[] row = new int[size];
        int n = 0;
        if (first != 0)
        {
            row[n++] = first;
        }
        for (int i = 0; i < keys.length; i++)
        {
            row[n++] = keys[i];
        }
        for (int i = 0; i < extra.length; i++)
        {
            row[n++] = extra[i];
        }
        for (int i = 0; i < last.length; i++)
        {
            row[n++] = last[i];
        }
        return row;
    }

    public String[][][] getKeyboardData(String lang)
    {
        String[] layout = getLayout(lang);
        String type = layout[1];
        // ANSI has no Enter on the upper row; ISO, JIS and ABNT2 list Enter on both the upper and
        // home rows.
        String[] enter = type.equals(ANSI) ? new String[0] : new String[] { "Enter" };
        String[] bottom = type.equals(ANSI) ? BOTTOM_ROW_ANSI : (type.equals(JIS) ? BOTTOM_ROW_JIS : BOTTOM_ROW_ISO);

        return new String[][][]
        {
            { { layout[2] } },
            row(null, "", FUNCTION_ROW),
            row(type.equals(JIS) ? "半/全" : null, layout[3], new String[] { "Backspace" }),
            row("Tab", layout[4], enter),
            row("Caps Lock", layout[5], new String[] { "Enter" }),
            row("Shift", layout[6], new String[] { "Shift" }),
            row(null, "", bottom),
        };
    }

    /**
     * Same rows as getKeyboardData without the title, and each row must hold as many codes as
     * labels: for English (US) 13, 14, 14, 13, 12 and 8. A token added to or dropped from LAYOUTS
     * shifts every later code in that row.
     */
    public int[][] getUSBKeyCodes(String lang)
    {
        String type = getLayout(lang)[1];
        int[] none = new int[0];
        int[] enter = { 0x28 };
        int[] bottom = type.equals(ANSI) ? BOTTOM_ROW_ANSI_USB : (type.equals(JIS) ? BOTTOM_ROW_JIS_USB : BOTTOM_ROW_ISO_USB);

        // For JIS, "半/全" takes the leading 0x35; ANSI's 13th upper-row token takes 0x31 and
        // ISO-style home rows 0x32; ISO and ABNT2 add 0x64 ahead of LOWER_ROW_USB, JIS and ABNT2
        // add 0x87 after it.
        return new int[][]
        {
            FUNCTION_ROW_USB,
            codes(type.equals(JIS) ? 0x35 : 0, type.equals(JIS) ? NUMBER_ROW_JIS_USB : NUMBER_ROW_USB, none, new int[] { 0x2A }),
            codes(0x2B, UPPER_ROW_USB, type.equals(ANSI) ? new int[] { 0x31 } : none, type.equals(ANSI) ? none : enter),
            codes(0x39, HOME_ROW_USB, type.equals(ANSI) ? none : new int[] { 0x32 }, enter),
            codes(0xE1, type.equals(ISO) || type.equals(ABNT2) ? codes(0x64, LOWER_ROW_USB, none, none) : LOWER_ROW_USB,
                    type.equals(JIS) || type.equals(ABNT2) ? new int[] { 0x87 } : none, new int[] { 0xE5 }),
            bottom,
        };
    }

    public String[][][] getCursorKeyboardData(String lang)
    {
        // The lang is ignored and the shared static table is returned, so writes by a caller
        // change it for every later call.
        return CURSOR_KEYS;
    }

    public int[][] getCursorPadUSBData()
    {
        return CURSOR_KEYS_USB;
    }

    public String[][][] getNumKeyboardData(String lang)
    {
        // As with the cursor pad: lang is ignored and the shared table is returned.
        return NUM_KEYS;
    }

    public int[][] getNumPadUSBData()
    {
        return NUM_KEYS_USB;
    }
}
