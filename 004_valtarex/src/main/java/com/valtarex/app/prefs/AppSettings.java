/*
 * Loads and stores per-user application settings through java.util.prefs and copies them into the
 * shared AppProperties map. Both constructors run loadSettings. It picks a Preferences node from
 * the user name, reads each settingKeys row with its default, converts the value by its type tag
 * and publishes it to AppProperties. In extended mode a second node, keyed also by serial, slot
 * count, host name and session id, is read the same way from defaultSettings. saveSettings writes
 * the current AppProperties values back to those nodes, and the static helpers work on single keys
 * or lists in the main node through the static nodePath.
 */
package com.valtarex.app.prefs;

import com.valtarex.client.session.SessionInfo;
import com.valtarex.app.config.ClipboardOwner;
import com.valtarex.core.state.AppState;
import com.valtarex.util.Platform;
import com.valtarex.util.LogFormat;
import com.valtarex.util.Defaults;
import com.valtarex.util.AppProperties;
import com.valtarex.log.Log;
import com.valtarex.vm.VirtualMediaMainController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class AppSettings
{
	/**
	 * Each entry is built during class initialisation by decodeString over prepareChars, and
	 * static initialisers run in textual order, so this table is filled before the two settings
	 * tables that index into it.
	 */
	private static final String stringTable[] = { decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };
	
	
	/**
	 * Set only by the ClipboardOwner constructor; isUserListed dereferences it during the extended
	 * load.
	 */
	protected ClipboardOwner clientContext;
	protected VirtualMediaMainController mediaController;
	/**
	 * Switched on by loadSettings when the mode property matches stringTable[9], and saveSettings
	 * then also writes the extended node; no code here sets it back to false.
	 */
	private boolean extendedMode = false;
	/**
	 * Shared by all instances and raised by the controller constructor. Whenever it is nonzero,
	 * each loop in this class stops after its first pass.
	 */
	public static int instanceCount = 0;
	
	
	/**
	 * Rebuilt from the current properties on every extended load and save rather than reused
	 * between them.
	 */
	private static String altNodePath;
	/**
	 * Static, so all instances and the static helpers share whichever path the latest load or
	 * getSetting produced: stringTable[4] followed by the lowercased user name.
	 */
	private static String nodePath;
	/**
	 * Set by each constructor just before it calls loadSettings, which reads it to decide whether
	 * to publish the stringTable[12] flag.
	 */
	private static boolean fromClientContext = true;
	
	
	/**
	 * Rows for the extended node, laid out like settingKeys: key, default text, type tag, and a
	 * flag that must equal stringTable[39] for the value to reach AppProperties. Every row in both
	 * tables carries that flag.
	 */
	public static final String defaultSettings[][] = { {decodeString(prepareChars("")), stringTable[21],
    stringTable[19], stringTable[39]},
	{decodeString(prepareChars("")), "", decodeString(prepareChars("")), stringTable[39]}, {decodeString(prepareChars("")), "",
    decodeString(prepareChars("")), stringTable[39]}, {decodeString(prepareChars("")), String.valueOf(
    0), decodeString(prepareChars("")), stringTable[39]}, {decodeString(prepareChars("")), String.valueOf(
    0), decodeString(prepareChars("")), stringTable[39]}, {decodeString(prepareChars("")), "",
    stringTable[11], stringTable[39]}, {decodeString(prepareChars("")), decodeString(prepareChars("")),
    stringTable[11], stringTable[39]} };
	
	
	/**
	 * Defaults computed through AppProperties.getString are captured once, at class
	 * initialisation, not on each load. The rows keyed stringTable[5] (default 96) and
	 * stringTable[16] (default 128) are read again at the end of loadSettings and parsed to
	 * Integer there.
	 */
	public static final String settingKeys[][] = {
	    {decodeString(prepareChars("")), Defaults.INITIAL.toString(), decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), AppProperties.getString(decodeString(prepareChars(""))),
	        stringTable[11], stringTable[39]},
	    {decodeString(prepareChars("")), "", stringTable[34], stringTable[39]},
	    {decodeString(prepareChars("")), "", stringTable[34], stringTable[39]},
	    {decodeString(prepareChars("")), "", stringTable[34], stringTable[39]},
	    {decodeString(prepareChars("")), stringTable[21], stringTable[19], stringTable[39]},
	    {decodeString(prepareChars("")), stringTable[21], stringTable[19], stringTable[39]},
	    {decodeString(prepareChars("")), stringTable[21], stringTable[19], stringTable[39]},
	    {stringTable[7], "", decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), "", decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), stringTable[21], stringTable[19], stringTable[39]},
	    {decodeString(prepareChars("")), stringTable[21], stringTable[19], stringTable[39]},
	    {decodeString(prepareChars("")), String.valueOf(1000), decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), String.valueOf(300), decodeString(prepareChars("")), stringTable[39]},
	    {stringTable[23], AppProperties.getString(stringTable[36]), stringTable[19], stringTable[39]},
	    {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), String.valueOf(0), decodeString(prepareChars("")), stringTable[39]},
	    {stringTable[5], String.valueOf(96), decodeString(prepareChars("")), stringTable[39]},
	    {stringTable[16], String.valueOf(128), decodeString(prepareChars("")), stringTable[39]},
	    {decodeString(prepareChars("")), stringTable[2], stringTable[19], stringTable[39]}
	};

	
	/**
	 * The count is raised only after loadSettings, so this instance's own load still runs with the
	 * previous instanceCount.
	 */
	public AppSettings(VirtualMediaMainController c)
	{
		mediaController = c;
		fromClientContext = false;
		loadSettings();
		if (AppState.openCount != 0)
            AppSettings.instanceCount++;
	}

    public AppSettings(ClipboardOwner owner) 
    {
        // Stored before loadSettings so that isUserListed can reach the session during the
        // extended load.
        clientContext = owner;
        fromClientContext = true;
        loadSettings();
    }
	
	void loadSettings()
	{
		// Snapshot of instanceCount. When nonzero, each table loop stops after row 0,
		// AppState.openCount rises by one per load, and the stringTable[12] flag is forced true in
		// client run mode.
		int i = AppSettings.instanceCount;
		Log.log(stringTable[22], stringTable[32]);

		String uname = AppProperties.getString(stringTable[3]);
		// uname must be non-null here. Lowercasing makes the node independent of the case in which
		// the user name is held.
		nodePath = stringTable[4] + uname.toLowerCase();
		// Preferences.node creates a missing node, so a first run gets only the row defaults.
		Preferences prefs = Preferences.userRoot().node(nodePath);
		for (int index = 0; index < settingKeys.length; index++) {
			String prefKey = settingKeys[index][0];
			String defaultValue = settingKeys[index][1];
			String classType = settingKeys[index][2];
			String setting = settingKeys[index][3];
			// prefs.get returns the row default when the key is absent, so value is null only when
			// that default is null.
			Object value = prefs.get(prefKey, defaultValue);
			
	        Log.log(stringTable[22], stringTable[35] + index + stringTable[20] + prefKey + stringTable[20] + defaultValue + stringTable[20] + classType + stringTable[20] + setting + stringTable[6] + value + "");
			
			try {
				Log.log(stringTable[22], stringTable[18] + prefKey + "" + value);
				// The type tag picks the conversion. For example, stored text " 1000 " under a
				// stringTable[11] row becomes Integer 1000 after trim. Unparseable text throws
				// NumberFormatException, which the catch below handles, so that key keeps whatever
				// AppProperties held before.
				if (classType.equalsIgnoreCase(stringTable[11]) && value != null) {
					value = Integer.valueOf(value.toString().trim());
				} else if (classType.equalsIgnoreCase(stringTable[19]) && value != null) {
					// Boolean.valueOf never throws: "true" in any case gives true, and all other
					// text gives false.
					value = Boolean.valueOf(value.toString().trim());
				} else if (classType.equalsIgnoreCase(stringTable[34]) && value != null) {
				}
				if (setting.equalsIgnoreCase(stringTable[39])) {
					AppProperties.set(prefKey, value);
				}
			} catch (Exception e) {
				// Logs key, tag and message, then continues with the next row.
				Log.log(stringTable[22], stringTable[13] + settingKeys[index][0] + stringTable[28] + settingKeys[index][0] + stringTable[37] + settingKeys[index][2] + stringTable[26] + e.getMessage());
			}
			if (i != 0) {
                AppState.openCount++;
                break;
            } 
		}
		
		// Extended User Settings
        String mode = AppProperties.getString(stringTable[38]);
        // The mode is taken from AppProperties as it stands after the main table was published.
        if (mode != null && mode.equals(stringTable[9])) {
            extendedMode = true;
        }
        if (extendedMode) {
            // The extended path joins prefix, user, serial, slot count, host name and session id
            // with no separators. Null slot, host or session values become empty, so slot "2", a
            // null host and ssid "x" give the suffix "2x".
            String migSerial = AppProperties.getString(stringTable[1]);            
            String slotId="";

            String slotCnt = AppProperties.getString(stringTable[31]); 
            if (slotCnt==null)
                slotCnt = "";
            slotId += slotCnt;

            String hostnm = AppProperties.getString(stringTable[27]);
            if (hostnm==null)
                hostnm = "";
            slotId += hostnm;
            
            String ssid = AppProperties.getString(stringTable[14]);
            if (ssid==null)
                ssid = "";
            slotId += ssid;

            // saveSettings builds the same string, so load and save reach the same node only while
            // these properties are unchanged.
            altNodePath = stringTable[4] + uname.toLowerCase() + migSerial + slotId;
            Preferences altPrefs = Preferences.userRoot().node(altNodePath);
            for (int index = 0; index < defaultSettings.length; index++) {
                String prefKey = defaultSettings[index][0];
                String defaultValue = defaultSettings[index][1];
                String classType = defaultSettings[index][2];
                String setting = defaultSettings[index][3];
                Object value = altPrefs.get(prefKey, defaultValue);
                
                Log.log(stringTable[22], stringTable[35] + index + stringTable[20] + prefKey + stringTable[20] + defaultValue + stringTable[20] + classType + stringTable[20] + setting + stringTable[6] + value + "");
                
                try {
                    Log.log(stringTable[22], stringTable[18] + prefKey + "" + value);
                    if (classType.equalsIgnoreCase(stringTable[11]) && value != null) {
                        value = Integer.valueOf(value.toString().trim());
                    } else if (classType.equalsIgnoreCase(stringTable[19]) && value != null) {
                        value = Boolean.valueOf(value.toString().trim());
                    } else if (classType.equalsIgnoreCase(stringTable[34]) && value != null) {
                        // Needs clientContext. After the controller constructor it is null, the
                        // exception is caught below and this key is left unset.
                        value = isUserListed(value.toString().trim());
                    }
                    if (setting.equalsIgnoreCase(stringTable[39])) {
                        AppProperties.set(prefKey, value);
                    }
                } catch (Exception e) {
                    Log.log(stringTable[22], stringTable[13] + defaultSettings[index][0] + stringTable[28] + defaultSettings[index][0] + stringTable[37] + defaultSettings[index][2] + stringTable[26] + e.getMessage());
                }
                if (i != 0)
                    break;
            }
        }

		// Falls back to the value already in AppProperties, so a key absent from the store keeps
		// what the table pass published.
		String userJpegQ = prefs.get(stringTable[5],(String)AppProperties.get(stringTable[5]));
		String autobalanceThreshold = prefs.get(stringTable[16],(String)AppProperties.get(stringTable[16]));

		// This parse sits outside any try, so non-numeric text lets NumberFormatException leave
		// loadSettings and the constructor. A null leaves the property untouched.
		Integer threshold = autobalanceThreshold != null ? new Integer(autobalanceThreshold) : null;
		if (threshold != null)
			AppProperties.put(stringTable[16], threshold);
		Integer jpegQ = userJpegQ != null ? new Integer(userJpegQ) : null;
		if (jpegQ != null)
			AppProperties.put(stringTable[5], jpegQ);

		// Logging defaults to stringTable[2] and the wrap flag to stringTable[21], and both are
		// parsed with Boolean.valueOf.
		String loggingEnabled = prefs.get(stringTable[30], stringTable[2]);
		String wrapTextPasswords = prefs.get(stringTable[25],stringTable[21]);
		LogFormat.setLoggingEnabled(Boolean.valueOf(loggingEnabled).booleanValue());
		// Only client-context loads set stringTable[12]. In run mode stringTable[9] it follows the
		// stored wrap flag, or true when the snapshot is nonzero; every other run mode forces it
		// true.
		if (fromClientContext) {
            String runMode = AppProperties.getString(stringTable[24]);
            if (runMode.equals(stringTable[9])) {
                AppProperties.put(stringTable[12], Boolean.valueOf(wrapTextPasswords));
                if (i != 0)
                    AppProperties.put(stringTable[12], Boolean.valueOf(true));
            } else {
                AppProperties.put(stringTable[12], Boolean.valueOf(true));
            }
        }
		
		// Debug output changes only when property stringTable[36] exists. Its parsed value is
		// passed as the fallback to getBoolean for key stringTable[23], and getBoolean's result is
		// what gets applied.
		String enabled = AppProperties.getString(stringTable[36]);
		if(enabled != null)
		{
			boolean blnEnabled = Boolean.valueOf(enabled).booleanValue();
			blnEnabled = AppProperties.getBoolean(stringTable[23], blnEnabled);
		    System.out.println(stringTable[33] + blnEnabled);
			com.valtarex.util.LogFormat.setDebugEnabled(blnEnabled);
	        System.out.println(stringTable[17] + com.valtarex.util.LogFormat.isDebugEnabled() + stringTable[15] + blnEnabled + stringTable[10] + enabled);
		}
		
		// default log path if it is not set already
		String logPath = AppProperties.getString(stringTable[7]);
        // A path is filled in only when none is set. Each branch builds it from system property
        // stringTable[8] followed by stringTable[29].
        if (logPath==null || logPath.length()==0) {
            if (Platform.isWindows()) { 
                logPath = System.getProperty(stringTable[8]) + "" + stringTable[29];
                if (i != 0)
                    logPath = System.getProperty(stringTable[8]) + "" + stringTable[29];
            } else {
                logPath = System.getProperty(stringTable[8]) + "" + stringTable[29];
            }
            AppProperties.put(stringTable[7], logPath);
        }
	}

	/**
	 * Relies on nodePath from an earlier load. A key with no property is written as "", and on the
	 * next load "" under an Integer row fails to parse, is logged, and is skipped.
	 */
	public void saveSettings() {
	    int local_ict = AppSettings.instanceCount;
		Log.log(stringTable[22], stringTable[41]);
		Preferences prefs = Preferences.userRoot().node(nodePath);
		for (int index = 0; index < settingKeys.length; index++) {
			String prefKey = settingKeys[index][0];
			String classType = settingKeys[index][2];
			String defaultValue = settingKeys[index][1];

			Object value = null;
			value = AppProperties.get(prefKey);
			if (classType.equalsIgnoreCase(stringTable[34])) 
			{
			}
			prefs.put(prefKey, value != null ? value.toString() : "");
			Log.log(stringTable[22], stringTable[40] + index + stringTable[20] + prefKey + stringTable[20] + value + "");
			Log.log(stringTable[22], stringTable[18] + prefKey + "" + value);
			if (local_ict!=0) {
                break;
            } 
		}
		// Save Changes to Backing Store
		try {
			// A sync failure is only printed, and the extended node is still written after it.
			prefs.sync();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		
		// Extended User Settings
        if (extendedMode) {
            // Rebuilt from the current properties in the same way as in loadSettings, so a changed
            // host or session id saves to a different node from the one that was loaded.
            String uname = AppProperties.getString(stringTable[3]);
            String migSerial = AppProperties.getString(stringTable[1]);            
            String slotId="";

            String slotCnt = AppProperties.getString(stringTable[31]); 
            if (slotCnt==null)
                slotCnt = "";
            slotId += slotCnt;

            String hostnm = AppProperties.getString(stringTable[27]);
            if (hostnm==null)
                hostnm = "";
            slotId += hostnm;
            
            String ssid = AppProperties.getString(stringTable[14]);
            if (ssid==null)
                ssid = "";
            slotId += ssid;
            
            altNodePath = stringTable[4] + uname.toLowerCase() + migSerial + slotId;
            prefs = Preferences.userRoot().node(altNodePath);
            for (int index = 0; index < defaultSettings.length; index++) {
                String prefKey = defaultSettings[index][0];
                String classType = defaultSettings[index][2];
                String defaultValue = defaultSettings[index][1];
    
                Object value = null;
                value = AppProperties.get(prefKey);
                // Values are stored as toString text; a Boolean, for example, is stored as "true"
                // or "false".
                prefs.put(prefKey, value != null ? value.toString() : "");
                Log.log(stringTable[22], stringTable[40] + index + stringTable[20] + prefKey + stringTable[20] + value + "");
                Log.log(stringTable[22], stringTable[18] + prefKey + "" + value);
                if (local_ict!=0) {
                    break;
                } 
            }
            // Save Changes to Backing Store
            try {
                prefs.sync();
            } catch (BackingStoreException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Removes one key from the main node and syncs at once. It relies on nodePath having been set
	 * by a load or by getSetting.
	 */
	public static void removeSetting(String key) 
	{
		try 
		{
			Preferences prefs = Preferences.userRoot().node(nodePath);
			prefs.remove(key);
			prefs.sync();
		} 
		catch (BackingStoreException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * The sync flushes this one value straight away instead of waiting for the next saveSettings.
	 */
	public static void putSetting(String key, String value) 
	{
		try 
		{
			Preferences prefs = Preferences.userRoot().node(nodePath);
			prefs.put(key, value);
			prefs.sync();
		} 
		catch (BackingStoreException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty map returns before any node is opened. A non-String value fails the cast and
	 * the trace is printed; entries already put stay in the node but are not synced by this call.
	 */
	public static void saveAll(HashMap map)
	{
        int local_ict = AppSettings.instanceCount;
	    try
		{
			if (map == null || map.size() <= 0) return;

			Preferences prefs = Preferences.userRoot().node(nodePath);
			Iterator it = map.keySet().iterator();
			while (it.hasNext())
			{
				String key = it.next().toString();
				String value = (String) map.get(key);
				prefs.put(key, value);
				if (local_ict!=0) 
	                break;
			}
			
			// Save Changes to Backing Store
			prefs.sync();
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
	}
	
	public static String getSetting(String key, String def) 
	{
		String value = null;
		try
		{
			// Derives nodePath lazily when no load has run. If the user-name property is null as
			// well, nodePath stays null.
			if(nodePath == null)
			{
				String uname = AppProperties.getString(stringTable[3]);
				if (uname != null) {
					nodePath = stringTable[4] + uname.toLowerCase();
				}

			}
			
			Preferences prefs = Preferences.userRoot().node(nodePath);
			if (prefs != null) 
			{
				value = prefs.get(key, def);
			}
		}
		catch (Exception e)
		{ 
			// Any failure is printed and the caller gets def.
			e.printStackTrace();
			value = null;
		}
		// prefs.get already falls back to def, so this line matters mainly for the exception path.
		if (value == null) value = def; 
		return value;
	}
	
	
	/**
	 * Returns true when the connected user's name exactly and case-sensitively equals one trimmed
	 * entry of userVal split on stringTable[0]. For example, entries "ann" and " bob" with user
	 * "bob" give true.
	 */
	private boolean isUserListed(String userVal)
	{
	    int local_ict = AppSettings.instanceCount;
        boolean isUserListed = false;
        String[] userNames = userVal.split(stringTable[0]);
        String conUser = null;
        SessionInfo clientViewer = clientContext.getClientViewer().getSessionInfo();
        if (clientViewer!=null) {
            // When the session has no user name, property stringTable[1] is used instead. With no
            // session at all, conUser stays null and the result is false.
            conUser = clientViewer.getUserName();
            if (conUser==null) {
                conUser = AppProperties.getString(stringTable[1]);
            }
        }
        if (conUser!=null) {
            for (int index=0; index<userNames.length; index++) {
                if (conUser.equals(userNames[index].trim())) {
                    isUserListed = true;
                    break;
                } 
                // With a nonzero count only the first entry is compared.
                if (local_ict!=0) 
                    break;
            }
        }
	    return isUserListed;
	}
	
	
	/**
	 * Stores under key in the main node a comma-joined list that always begins with userVal, then
	 * syncs. A null userVal changes nothing.
	 */
	public static void updateList(String key, String userVal, String mode)
	{
	    int local_ict = AppSettings.instanceCount;
	    Preferences prefs = Preferences.userRoot().node(nodePath);
	    String existingUsers = prefs.get(key, "");
	    String[] userNames = existingUsers.split(stringTable[0]);
	    boolean exists = false;
	    if (userVal!=null) {
	        for (int index=0; index<userNames.length; index++) {
	            if (userVal.equals(userNames[index].trim())) {
	                exists = true;
	                break;
	            } 
                if (local_ict!=0) {
                    break;
                }
	        }
	    }
	    // a null userVal leaves the stored list as it is
	    if (userVal == null)
	        return;
	    // If "c" is absent from "a,b", the result is "c,a,b", and over an empty list just "c". If
	    // "a" is present and mode is stringTable[2], the result is "a,a,b"; with any other mode
	    // the list is replaced by "a".
	    StringBuffer buffer = new StringBuffer(userVal);
        if (!exists) {
            if (existingUsers.length() > 0)
                buffer.append(",").append(existingUsers);
        } else if (mode.equalsIgnoreCase(stringTable[2])) {
            buffer.append(",").append(existingUsers);
        } 
	    try
	    {
	        prefs.put(key, buffer.toString());
	        
	        // Save Changes to Backing Store
	        prefs.sync();
	    }
	    catch (BackingStoreException e) 
	    {
	        e.printStackTrace();
	    }
	}	
	
	/**
	 * Arrays of two or more chars pass through unchanged. A single char is first XORed with 0x2c,
	 * then decodeString XORs it with 52, giving a combined key of 24.
	 */
	private static char[] prepareChars(String s)
	{
        char[] chars = s.toCharArray();
        if (chars.length >= 2)
            return chars;
        // an empty string never leaves this loop
        while (chars.length == 0) {
        }
        chars[0] ^= 0x2c;
        return chars;
	}
	
	/**
	 * XORs each char in place with a key that cycles by index mod 5 through 52, 49, 25, 101 and
	 * 44; index 7, for example, uses 25. Interning makes equal results share one String instance.
	 */
	private static String decodeString(char chars[])
	{
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
	}
}
