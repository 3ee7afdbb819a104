/*
 * Loads typed settings from the java.util.prefs user tree into AppSettings and writes them back.
 * loadSettings reads each settingSpecs row (key, default, type tag, active tag) from a node named
 * from a prefix plus the lowercased client name, converts the text by its type tag and registers
 * active rows. When a registered value matches a marker, it also reads defaultSettings from a
 * second node whose path adds host, locale and alignment values; saveSettings writes both nodes
 * back the same way. The static helpers share nodePath, which loadSettings or getSetting sets, and
 * every loop stops early once the shared stopRequested flag is set.
 */
package com.valtarex.app.prefs;

import com.valtarex.app.options.AppController;
import com.valtarex.session.SessionState;
import com.valtarex.common.AppSettings;
import com.valtarex.common.Defaults;
import com.valtarex.common.Environment;
import com.valtarex.common.RuntimeFlags;
import com.valtarex.common.log.Logger;
import com.valtarex.core.control.CounterHolder;
import com.valtarex.vm.VirtualMediaMainController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class SettingsStore {
    /**
     * Static, so it is shared by all instances; each constructor overwrites it and the last one
     * built wins. loadSettings reads it only to decide whether the STRINGS[31] setting is
     * assigned.
     */
    private static boolean localMode = true;

    /**
     * Set only by the AppController constructor and read only by isListedUser. With the other
     * constructor it stays null, and a list-type secondary row then fails inside the row's try
     * block and is skipped.
     */
    protected AppController clientSession;

    protected VirtualMediaMainController mainController;

    /**
     * Per instance and only ever switched on, by loadSettings. It gates both the secondary-node
     * read in loadSettings and the secondary-node write in saveSettings.
     */
    private boolean secureMode = false;

    /**
     * Checked after each entry by every loop here; a true value breaks the loop and leaves the
     * later rows unprocessed.
     */
    public static boolean stopRequested = false;

    // encoded string table; has to be filled before the setting tables below
    private static final String[] STRINGS = new String[42];
    static {
        // Each entry passes through xorChars and then decodeString. The values serve as preference
        // keys, type tags, log text and comparison markers throughout the class.
        STRINGS[0] = decodeString(xorChars(""));
        STRINGS[1] = decodeString(xorChars(""));
        STRINGS[2] = decodeString(xorChars(""));
        STRINGS[3] = decodeString(xorChars(""));
        STRINGS[4] = decodeString(xorChars(""));
        STRINGS[5] = decodeString(xorChars(""));
        STRINGS[6] = decodeString(xorChars(""));
        STRINGS[7] = decodeString(xorChars(""));
        STRINGS[8] = decodeString(xorChars(""));
        STRINGS[9] = decodeString(xorChars(""));
        STRINGS[10] = decodeString(xorChars(""));
        STRINGS[11] = decodeString(xorChars(""));
        STRINGS[12] = decodeString(xorChars(""));
        STRINGS[13] = decodeString(xorChars(""));
        STRINGS[14] = decodeString(xorChars(""));
        STRINGS[15] = decodeString(xorChars(""));
        STRINGS[16] = decodeString(xorChars(""));
        STRINGS[17] = decodeString(xorChars(""));
        STRINGS[18] = decodeString(xorChars(""));
        STRINGS[19] = decodeString(xorChars(""));
        STRINGS[20] = decodeString(xorChars(""));
        STRINGS[21] = decodeString(xorChars(""));
        STRINGS[22] = decodeString(xorChars(""));
        STRINGS[23] = decodeString(xorChars(""));
        STRINGS[24] = decodeString(xorChars(""));
        STRINGS[25] = decodeString(xorChars(""));
        STRINGS[26] = decodeString(xorChars(""));
        STRINGS[27] = decodeString(xorChars(""));
        STRINGS[28] = decodeString(xorChars(""));
        STRINGS[29] = decodeString(xorChars(""));
        STRINGS[30] = decodeString(xorChars(""));
        STRINGS[31] = decodeString(xorChars(""));
        STRINGS[32] = decodeString(xorChars(""));
        STRINGS[33] = decodeString(xorChars(""));
        STRINGS[34] = decodeString(xorChars(""));
        STRINGS[35] = decodeString(xorChars(""));
        STRINGS[36] = decodeString(xorChars(""));
        STRINGS[37] = decodeString(xorChars(""));
        STRINGS[38] = decodeString(xorChars(""));
        STRINGS[39] = decodeString(xorChars(""));
        STRINGS[40] = decodeString(xorChars(""));
        STRINGS[41] = decodeString(xorChars(""));
    }

    /**
     * Rows are {key, default text, type tag, active tag}. They are read from and written to the
     * secondary node only, and only while secureMode is on.
     */
    public static final String[][] defaultSettings = {

            { decodeString(xorChars("")), STRINGS[17],
                    STRINGS[16], STRINGS[28] },
            { decodeString(xorChars("")), "",
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), "",
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")),
                    String.valueOf(0),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")),
                    String.valueOf(0),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), "",
                    STRINGS[20], STRINGS[28] },
            { decodeString(xorChars("")), decodeString(xorChars("")),
                    STRINGS[20], STRINGS[28] },
    };

    /**
     * Same four-column layout, used against the primary node. Some defaults are computed once at
     * class load from Defaults and AppSettings.getString, so they reflect whatever AppSettings
     * holds at that moment and never change afterwards.
     */
    public static final String[][] settingSpecs = {
            { decodeString(xorChars("")), Defaults.DEFAULT_VALUE.toString(),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), decodeString(xorChars("")),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), decodeString(xorChars("")),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")),
                    AppSettings
                            .getString(decodeString(xorChars(""))),
                    STRINGS[20], STRINGS[28] },
            { decodeString(xorChars("")),
                    "", STRINGS[27], STRINGS[28] }, // List type
            { decodeString(xorChars("")),
                    "", STRINGS[27], STRINGS[28] }, // List type
            { decodeString(xorChars("")),
                    "", STRINGS[27], STRINGS[28] }, // List type
            { decodeString(xorChars("")), STRINGS[17],
                    STRINGS[16], STRINGS[28] },
            { decodeString(xorChars("")), STRINGS[17],
                    STRINGS[16], STRINGS[28] },
            { decodeString(xorChars("")), STRINGS[17],
                    STRINGS[16], STRINGS[28] },
            { STRINGS[12], "",
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), "",
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), STRINGS[17],
                    STRINGS[16], STRINGS[28] },
            { decodeString(xorChars("")), STRINGS[17],
                    STRINGS[16], STRINGS[28] },
            { decodeString(xorChars("")),
                    String.valueOf(1000),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")),
                    String.valueOf(300),
                    decodeString(xorChars("")), STRINGS[28] },
            { STRINGS[35], AppSettings.getString(STRINGS[8]),
                    STRINGS[16], STRINGS[28] },
            { decodeString(xorChars("")), decodeString(xorChars("")),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), String.valueOf(0),
                    decodeString(xorChars("")), STRINGS[28] },
            { STRINGS[2], String.valueOf(96),
                    decodeString(xorChars("")), STRINGS[28] },
            { STRINGS[22], String.valueOf(128),
                    decodeString(xorChars("")), STRINGS[28] },
            { decodeString(xorChars("")), STRINGS[0],
                    STRINGS[16], STRINGS[28] },

    };

    /**
     * nodePath is the primary node used by the static helpers, so those helpers depend on a prior
     * load or getSetting call. secondaryNodePath is rebuilt on every load and save.
     */
    private static String nodePath, secondaryNodePath;

    /**
     * Loading happens inside the constructor, so building an instance immediately fills
     * AppSettings from the preference store.
     */
    public SettingsStore(AppController clientSession) {
        this.clientSession = clientSession;
        this.localMode = true;
        loadSettings();
    }

    /**
     * Saves stopRequested before loading. If CounterHolder.counter is nonzero afterwards, the flag
     * becomes the negation of the saved value. For example, false on entry with counter 3 leaves
     * stopRequested true.
     */
    public SettingsStore(VirtualMediaMainController mainController) {
        boolean stop = stopRequested;
        this.mainController = mainController;
        this.localMode = false;
        loadSettings();
        if (CounterHolder.counter != 0) {
            stopRequested = !stop;
        }
    }

    void loadSettings() {
        Logger.info(STRINGS[29], STRINGS[33]);

        // Must be non-null, because toLowerCase on the next line would otherwise throw before
        // anything is read.
        String currentClientName = AppSettings.getString(STRINGS[9]);

        nodePath = STRINGS[21] + currentClientName.toLowerCase();
        // node() creates the node if it does not exist, so a first run simply yields the defaults.
        Preferences prefReader = Preferences.userRoot().node(nodePath);
        String keyString = null;
        String defaultVal = null;
        String typeString = null;
        String activeString = null;

        for (int i = 0; i < settingSpecs.length; i++) {
            keyString = settingSpecs[i][0];
            defaultVal = settingSpecs[i][1];
            typeString = settingSpecs[i][2];
            activeString = settingSpecs[i][3];

            // Returns the row's default text when the key is absent; the value stays a String
            // until a type tag converts it.
            Object prefValue = prefReader.get(keyString, defaultVal);

            Logger.info(STRINGS[29], STRINGS[4] + i + STRINGS[15] + settingSpecs[i][0] + STRINGS[15]
                    + settingSpecs[i][1] + STRINGS[15] + settingSpecs[i][2] + STRINGS[15]
                    + settingSpecs[i][3] + STRINGS[1] + prefValue + "");

            try {
                Logger.info(STRINGS[29], STRINGS[24] + keyString + "" + prefValue);

                // Type tags are compared ignoring case. Integer.valueOf throws on non-numeric or
                // empty text, and the catch then skips only that row. Boolean.valueOf never
                // throws: any text other than "true" in any case yields false.
                if (typeString.equalsIgnoreCase(STRINGS[20])) {
                    if (prefValue != null) {
                        prefValue = Integer.valueOf(prefValue.toString().trim());}
                } else if (typeString.equalsIgnoreCase(STRINGS[16])) {
                    if (prefValue != null) {
                        prefValue = Boolean.valueOf(prefValue.toString().trim());}
                } else if (typeString.equalsIgnoreCase(STRINGS[27])) {
                    // list values of the primary node are kept as read
                }

                // Only rows whose active column equals STRINGS[28] are registered; every row shown
                // in both tables carries that tag.
                if (activeString.equalsIgnoreCase(STRINGS[28])) {
                    AppSettings.register(keyString, prefValue);
                }

            } catch (Exception e) {
                // A failing row is logged with its key and type and left unregistered, and the
                // loop continues with the next row.
                Logger.info(STRINGS[29], STRINGS[38]
                        + settingSpecs[i][0] + STRINGS[32]
                        + settingSpecs[i][0] + STRINGS[25]
                        + settingSpecs[i][2] + STRINGS[3]
                        + e.getMessage());
            }
            // Increments the shared counter once and abandons the remaining rows, which the second
            // constructor then checks.
            if (stopRequested) {
                CounterHolder.counter++;
                break;
            }
        }

        // Reads a value that the loop above may just have registered, so this check must run after
        // the primary pass.
        String fipsMode = AppSettings.getString(STRINGS[18]);

        if (fipsMode != null) {
            if (fipsMode.equals(STRINGS[37])) {
                secureMode = true;
            }
        }
        // The secondary node is chosen per host and per locale/alignment combination. Null locale
        // and alignment values become "", but a null host concatenates as the text "null".
        if (secureMode) {
            String host = AppSettings.getString(STRINGS[23]);
            String mouseLocale = AppSettings.getString(STRINGS[11]);
            if (mouseLocale == null) {
                mouseLocale = "";
            }
            String keyboardLocale = AppSettings.getString(STRINGS[14]);
            if (keyboardLocale == null) {
                keyboardLocale = "";
            }
            String mouseAlignment = AppSettings.getString(STRINGS[19]);
            if (mouseAlignment == null) {
                mouseAlignment = "";
            }
            String suffix = mouseLocale + ""
                    + keyboardLocale + ""
                    + mouseAlignment;
            // The joining pieces are empty strings, so the parts run together. A client "Foo",
            // host "h1", mouse locale "en", keyboard locale "de" and an empty alignment give
            // STRINGS[21] + "fooh1ende".
            secondaryNodePath = STRINGS[21] + currentClientName.toLowerCase()
                    + "" + host + "" + suffix;
            Preferences secondaryReader = Preferences.userRoot().node(secondaryNodePath);
            for (int i = 0; i < defaultSettings.length; i++) {
                keyString = defaultSettings[i][0];
                defaultVal = defaultSettings[i][1];
                typeString = defaultSettings[i][2];
                activeString = defaultSettings[i][3];

                Object prefValue = secondaryReader.get(keyString, defaultVal);

                Logger.info(STRINGS[29],
                        STRINGS[4]
                                + i + STRINGS[15] + defaultSettings[i][0] + STRINGS[15]
                                + defaultSettings[i][1] + STRINGS[15]
                                + defaultSettings[i][2] + STRINGS[15]
                                + defaultSettings[i][3] + STRINGS[1] + prefValue + "");

                try {
                    Logger.info(STRINGS[29], STRINGS[24] + keyString + "" + prefValue);

                    if (typeString.equalsIgnoreCase(STRINGS[20])) {
                        if (prefValue != null) {
                            prefValue = Integer.valueOf(prefValue.toString().trim());
                        }
                    } else if (typeString.equalsIgnoreCase(STRINGS[16])) {
                        if (prefValue != null) {
                            prefValue = Boolean.valueOf(prefValue.toString().trim());
                        }
                    } else if (typeString.equalsIgnoreCase(STRINGS[27])) {
                        // Here the stored list text is replaced by a Boolean telling whether the
                        // current host appears in it, and that Boolean is what gets registered.
                        if (prefValue != null) {
                            prefValue = isListedUser(prefValue.toString()
                                    .trim());
                        }
                    }

                    if (activeString.equalsIgnoreCase(STRINGS[28])) {
                        AppSettings.register(keyString, prefValue);
                    }

                } catch (Exception e) {
                    Logger.info(STRINGS[29], STRINGS[38]
                            + defaultSettings[i][0] + STRINGS[32]
                            + defaultSettings[i][0] + STRINGS[25]
                            + defaultSettings[i][2] + STRINGS[3]
                            + e.getMessage());
                }
                // Unlike the primary pass, this break does not touch CounterHolder.counter.
                if (stopRequested)
                    break;
            }
        }

        // The current AppSettings values serve as fallbacks, so the casts need a String or null
        // there. new Integer throws on non-numeric text, and nothing in this method catches that.
        String scaleValue = prefReader.get(STRINGS[2],
                (String) AppSettings.get(STRINGS[2]));
        String sizeValue = prefReader.get(STRINGS[22],
                (String) AppSettings.get(STRINGS[22]));
        if (sizeValue != null)
            AppSettings.set(STRINGS[22],
                    new Integer(sizeValue));
        if (scaleValue != null)
            AppSettings.set(STRINGS[2],
                    new Integer(scaleValue));

        // activeString is reused below for a different preference, with STRINGS[17] as its
        // fallback.
        String prefStr = prefReader.get(STRINGS[26],
                STRINGS[0]);

        activeString = prefReader.get(STRINGS[36],
                STRINGS[17]);

        // Any text other than "true" in any case turns the flag off.
        boolean isSSLEncryption = Boolean.valueOf(prefStr).booleanValue();
        RuntimeFlags.setSslEncryption(isSSLEncryption);

        // In local mode STRINGS[31] follows the stored preference only when the STRINGS[13]
        // setting equals STRINGS[37], and stopRequested then forces it to true; otherwise it is
        // always true. getString(STRINGS[13]) must not return null here.
        if (localMode == true) {
            if (AppSettings.getString(STRINGS[13]).equals(STRINGS[37])) {
                AppSettings.set(STRINGS[31], Boolean.valueOf(activeString));
                if (stopRequested) {
                    AppSettings.set(STRINGS[31], Boolean.valueOf(true));
                }
            } else {
                AppSettings.set(STRINGS[31], Boolean.valueOf(true));
            }
        }

        // RuntimeFlags receives the result of updateFlag, not the parsed text itself; both are
        // printed for comparison.
        prefStr = AppSettings.getString(STRINGS[8]);
        if (prefStr != null) {
            boolean video = AppSettings.updateFlag(
                    STRINGS[35],
                    Boolean.valueOf(prefStr).booleanValue());
            System.out.println(STRINGS[6] + video);
            RuntimeFlags.setLaunched(video);
            System.out.println(STRINGS[30] + RuntimeFlags.isLaunched()
                    + STRINGS[10] + video
                    + STRINGS[7] + prefStr);
        }
        // An absent or empty STRINGS[12] setting is filled with the STRINGS[5] system property
        // followed by STRINGS[34]. Both branches build that same value.
        prefStr = AppSettings.getString(STRINGS[12]);
        if (prefStr == null || prefStr.length() == 0) {
            String location = "";
            if (Environment.isHA()) {
                location = System.getProperty(STRINGS[5])
                        + "" + STRINGS[34];
            } else {
                location = System.getProperty(STRINGS[5])
                        + "" + STRINGS[34];
            }
            AppSettings.set(STRINGS[12],
                    location);
        }
    }

    /**
     * Saves current settings to the user preferences store
     */
    public void saveSettings() {
        Logger.info(STRINGS[29], STRINGS[40]);
        // Relies on nodePath from an earlier loadSettings or getSetting call on this class.
        Preferences settings = Preferences.userRoot().node(nodePath);
        String key = null;
        String defVal = null;
        String type = null;
        for (int i = 0; i < settingSpecs.length; i++) {
            key = settingSpecs[i][0];
            type = settingSpecs[i][2];
            defVal = settingSpecs[i][1];
            Object obj = AppSettings.get(key);
            if (type.equalsIgnoreCase(STRINGS[27])) {
            }
            // Integer and Boolean values are written as their text, for example 300 becomes "300",
            // which loadSettings parses back. A null becomes "", which on the next load fails the
            // Integer conversion for integer rows, so such a row is skipped.
            settings.put(key, (obj != null ? obj.toString() : ""));
            Logger.info(STRINGS[29], STRINGS[41] + i + STRINGS[15] + key + STRINGS[15]
                    + obj + "");
            Logger.info(STRINGS[29], STRINGS[24] + key + "" + obj);
            if (stopRequested)
                break;

        }
        try {
            // A sync failure is only printed; the secondary write below is still attempted.
            settings.sync();
        } catch (final BackingStoreException ex) {
            ex.printStackTrace();
        }

        // The path is rebuilt from current AppSettings values, so if host, locales or alignment
        // changed since loading, the values go to a different node than the one they came from.
        if (secureMode) {
            String currentClientName = AppSettings.getString(STRINGS[9]);

            String host = AppSettings.getString(STRINGS[23]);

            String mouseLocale = AppSettings.getString(STRINGS[11]);
            if (mouseLocale == null) {
                mouseLocale = "";
            }
            String keyboardLocale = AppSettings.getString(STRINGS[14]);
            if (keyboardLocale == null) {
                keyboardLocale = "";
            }
            String mouseAlignment = AppSettings.getString(STRINGS[19]);
            if (mouseAlignment == null) {
                mouseAlignment = "";
            }

            secondaryNodePath = STRINGS[21] + currentClientName.toLowerCase()
                    + "" + host + "" + mouseLocale + ""
                    + keyboardLocale + ""
                    + mouseAlignment;
            settings = Preferences.userRoot().node(secondaryNodePath);

            // For list-type rows AppSettings holds the Boolean produced by isListedUser, so that
            // Boolean's text is what gets stored under the key.
            for (int i = 0; i < defaultSettings.length; i++) {
                key = defaultSettings[i][0];
                type = defaultSettings[i][2];
                defVal = defaultSettings[i][1];
                Object obj = AppSettings.get(key);
                settings.put(key, (obj != null ? obj.toString() : ""));
                Logger.info(STRINGS[29], STRINGS[41] + i + STRINGS[15] + key + STRINGS[15]
                        + obj + "");
                Logger.info(STRINGS[29], STRINGS[24] + key + "" + obj);
                if (stopRequested)
                    break;
            }
            try {
                settings.sync();
            } catch (final BackingStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts on the primary node only and syncs immediately, so each call costs one backing-store
     * flush.
     */
    public static void removeSetting(String keyString) {
        try {
            Preferences prefs = Preferences.userRoot().node(nodePath);
            prefs.remove(keyString);
            prefs.sync();
        } catch (final BackingStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same node and immediate sync as removeSetting; the value is stored as given, without any
     * type conversion.
     */
    public static void storeSetting(String keyString, String value) {
        try {
            Preferences prefs = Preferences.userRoot().node(nodePath);
            prefs.put(keyString, value);
            prefs.sync();
        } catch (final BackingStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty map writes nothing. A value that is not a String makes the cast throw; the
     * broad catch prints the error and skips the sync, leaving the keys already put unflushed.
     */
    public static void storeAll(HashMap serializedList) {
        try {
            if (serializedList != null && serializedList.size() > 0) {
                Preferences prefs = Preferences.userRoot().node(nodePath);
                Iterator iter = serializedList.keySet().iterator();
                while (iter.hasNext()) {
                    String keyName = iter.next().toString();
                    prefs.put(keyName, (String) serializedList.get(keyName));
                    if (stopRequested)
                        break;
                }
                prefs.sync();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves nodePath lazily when no load has run yet. If the client name is also null, the node
     * lookup fails, the catch sets ret to null, and defValue is returned.
     */
    public static String getSetting(String keyString, String defValue) {
        String ret = null;
        try {
            if (nodePath == null) {
                String clientName = AppSettings.getString(STRINGS[9]);
                if (clientName != null) {
                    nodePath = STRINGS[21] + clientName.toLowerCase();
                }
            }
            Preferences prefs = Preferences.userRoot().node(nodePath);
            if (prefs != null)
                ret = prefs.get(keyString, defValue);
        } catch (final Exception ex) {
            ex.printStackTrace();
            ret = null;
        }
        // A stored value is never null, so this fallback only applies after a failure.
        if (ret == null)
            ret = defValue;
        return ret;
    }

    /**
     * Returns true only on an exact, case-sensitive match after each item is trimmed. For example,
     * if the split yields "h1" and " h2" and the host is "h2", trimming makes the second item
     * match. A null session or host leaves the result false.
     */
    private boolean isListedUser(String userNames) {
        boolean isHost = false;
        String[] users = userNames.split(STRINGS[39]);
        String currUser = null;
        // Dereferences clientSession, so this works only for instances built with an
        // AppController.
        SessionState currentSession = clientSession.getClientViewer().getSessionState();
        if (currentSession != null) {
            currUser = currentSession.getHost();
            if (currUser == null)
                currUser = AppSettings.getString(STRINGS[23]);
        }
        if (currUser != null) {
            for (int i = 0; i < users.length; i++) {
                if (currUser.equals(users[i].trim())) {
                    isHost = true;
                    break;
                }
                if (stopRequested)
                    break;
            }
        }
        return isHost;
    }

    /**
     * Reads the list from the primary node, checks it with the STRINGS[39] split, then writes it
     * back with the new entry in front, joined by ",". An unlisted entry "x" over a stored "L"
     * gives "x,L". A listed entry gives a duplicate when param matches STRINGS[0]; otherwise the
     * stored list is replaced by the entry alone.
     */
    public static void addListEntry(String settingName, String newEntry,
            String param) {
        Preferences prefs = Preferences.userRoot().node(nodePath);
        String currList = prefs.get(settingName, "");
        String[] items = currList.split(STRINGS[39]);
        boolean userListed = false;
        if (newEntry != null) {
            for (int i = 0; i < items.length; i++) {
                if (newEntry.equals(items[i].trim())) {
                    userListed = true;
                    break;
                }
                // Stopping early leaves userListed false, so the entry is then prepended as if it
                // were new.
                if (stopRequested)
                    break;
            }
        }
        // a null entry leaves the stored list as it is
        if (newEntry == null)
            return;
        // append/add the new token
        StringBuffer sbuf = new StringBuffer(newEntry);
        if (userListed == false) {
            if (currList.length() > 0)
                sbuf.append(",").append(currList);
        } else if (param.equalsIgnoreCase(STRINGS[0])) {
            sbuf.append(",").append(currList);
        }
        try {
            prefs.put(settingName, sbuf.toString());
            prefs.sync();
        } catch (final BackingStoreException ex) {
            ex.printStackTrace();
        }
    }

    // a one-character string is masked once, longer ones are returned as they are
    private static char[] xorChars(String s) {
        // toCharArray returns a fresh array, so the in-place masking here and in decodeString
        // leaves the input string untouched.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);

        // Only a single character reaches this line. It is masked here and then masked again by
        // decodeString with that method's index-0 key.
        chars[0] ^= 99;

        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5, so indexes 0 and 5
     * share a key. The result is interned, so equal decoded strings share one instance.
     */
    private static String decodeString(char[] chars) {
        int x = 0;
        int length = chars.length;

        // the first character is always decoded, the rest by a rotating key
        do {
            chars[x] ^= x % 5 == 0 ? 123
                    : x % 5 == 1 ? 85 : x % 5 == 2 ? 78
                            : x % 5 == 3 ? 75 : 99;
            x++;
        } while (x < length);

        String strTemp = new String(chars);
        strTemp = strTemp.intern();
        return strTemp;
    }

}
