/*
 * Persists application settings in the java.util.prefs user tree and mirrors them into the
 * in-memory SettingsUtil store. Each constructor records its controller, sets the shared
 * clientMode flag, then calls loadSettings. loadSettings reads every settingDefinitions row from a
 * per-user node, and reads profileDefinitions from a node keyed by user and target ids when
 * extended settings are on. It converts each stored text by its declared type and publishes it
 * through SettingsUtil.putValue. saveSettings writes the SettingsUtil values back to the same
 * nodes. The static helpers use the static nodePath, and a non-zero stopRequested makes the
 * definition, map and user-list loops stop early.
 */
package com.valtarex.app.settings;

import com.valtarex.client.session.ClientSession;
import com.valtarex.app.config.DisplayController;
import com.valtarex.common.logging.Log;
import com.valtarex.common.DisplayFlags;
import com.valtarex.common.Version;
import com.valtarex.common.Environment;
import com.valtarex.common.SettingsUtil;
import com.valtarex.core.connection.ConnectionCounter;
import com.valtarex.vm.VirtualMediaMainController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferenceSettings
{
    /**
     * Path of the per-user node, built by loadSettings as stringTable[5] plus the lower-cased
     * username. It is static, so every static helper and every instance uses the node of the most
     * recent load, or the node getSetting derived lazily.
     */
    private static String nodePath;
    /**
     * Per-user-and-target node path, rebuilt from the current properties by both loadSettings and
     * saveSettings rather than kept between them.
     */
    private static String userNodePath;
    /**
     * Static, so the most recently constructed instance decides it. loadSettings applies the
     * stringTable[35] logic only while this is true.
     */
    private static boolean clientMode = true;

    /**
     * Strings are built once at class initialisation by decodeString. The rest of the class refers
     * to them by index as keys, type names, the scope marker and log text, so reordering entries
     * shifts every use.
     */
    private static final String[] stringTable = new String[] {
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") ),
    	decodeString( toXorChars("") )
    };

	// Each row: key, default value, type, scope

    public static final String[][] profileDefinitions = 
    {
    	{decodeString( toXorChars("") ), stringTable[32], stringTable[41], stringTable[14]},
    	{decodeString( toXorChars("") ), "", decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), "", decodeString( toXorChars("") ), stringTable[14]}, 
    	{decodeString( toXorChars("") ), String.valueOf(0), decodeString( toXorChars("") ), stringTable[14]}, 
    	{decodeString( toXorChars("") ), String.valueOf(0), decodeString( toXorChars("") ), stringTable[14]}, 
    	{decodeString( toXorChars("") ), "", stringTable[36], stringTable[14]},
    	{decodeString( toXorChars("") ), decodeString( toXorChars("") ), stringTable[36], stringTable[14]}, 
    };    
        
    
    /**
     * Rows use the same layout as profileDefinitions. The type column picks the conversion in
     * loadSettings: stringTable[36] becomes Integer, stringTable[41] becomes Boolean, and
     * stringTable[6] stays as text. Defaults are evaluated once at class initialisation, including
     * the SettingsUtil.getProperty calls, so later property changes do not alter them. Rows keyed
     * stringTable[31], stringTable[27], stringTable[33] and stringTable[18] are read again near
     * the end of loadSettings.
     */
    public static final String[][] settingDefinitions = 
    {
    	{decodeString( toXorChars("") ), Version.CURRENT.toString(), decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), decodeString( toXorChars("") ), decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), decodeString( toXorChars("") ), decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), SettingsUtil.getProperty(decodeString( toXorChars("") )), stringTable[36], stringTable[14]},

    	{decodeString( toXorChars("") ), "", stringTable[6], stringTable[14]},
    	{decodeString( toXorChars("") ), "", stringTable[6], stringTable[14]},
    	{decodeString( toXorChars("") ), "", stringTable[6], stringTable[14]},
    	
    	{decodeString( toXorChars("") ), stringTable[32], stringTable[41], stringTable[14]},
    	{decodeString( toXorChars("") ), stringTable[32], stringTable[41], stringTable[14]},
    	{decodeString( toXorChars("") ), stringTable[32], stringTable[41], stringTable[14]},
    	    	
    	{stringTable[33], "", decodeString( toXorChars("") ), stringTable[14]},

    	{decodeString( toXorChars("") ), "", decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), stringTable[32], stringTable[41], stringTable[14]},
    	{decodeString( toXorChars("") ), stringTable[32], stringTable[41], stringTable[14]},
		{decodeString( toXorChars("") ), String.valueOf(1000), decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), String.valueOf(300), decodeString( toXorChars("") ), stringTable[14]},
    	{stringTable[18], SettingsUtil.getProperty(stringTable[29]), stringTable[41], stringTable[14]},
    	{decodeString( toXorChars("") ), decodeString( toXorChars("") ), decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), String.valueOf(0), decodeString( toXorChars("") ), stringTable[14]},
    	{stringTable[31], String.valueOf(96), decodeString( toXorChars("") ), stringTable[14]},
    	{stringTable[27], String.valueOf(128), decodeString( toXorChars("") ), stringTable[14]},
    	{decodeString( toXorChars("") ), stringTable[13], stringTable[41], stringTable[14]},
    	{decodeString( toXorChars("") ), stringTable[32], stringTable[41], stringTable[14]},
    };

    /**
     * Set only by the DisplayController constructor. matchesUserList reaches the session through
     * it, and any exception there is caught and logged by the per-row handler in loadSettings.
     */
    protected DisplayController owner;
    protected VirtualMediaMainController virtualMediaController;
    /**
     * Stays false until loadSettings finds property stringTable[40] equal to stringTable[39].
     * Nothing in this class resets it, and saveSettings writes profile rows only while it is true.
     */
    private boolean extendedSettingsEnabled = false;
    /**
     * Public static counter. Any non-zero value makes the definition, map and user-list loops
     * break after their current element.
     */
    public static int stopRequested = 0;

    public PreferenceSettings(DisplayController owner)
    {
        this.owner = owner;
        // Must be set before loadSettings, which reads clientMode to decide whether to apply the
        // stringTable[35] logic.
        clientMode = true;
        loadSettings();
    }
    public PreferenceSettings(VirtualMediaMainController c){
        // The counter is captured before loading. If ConnectionCounter.count is non-zero
        // afterwards, stopRequested becomes the captured value plus one. For example, 0 with a
        // count of 2 gives 1.
        int flag = stopRequested;
        virtualMediaController = c;
        // Cleared before loading so the client-only branch in loadSettings is skipped for
        // virtual-media instances.
        clientMode = false;
        loadSettings();
        if (ConnectionCounter.count != 0) {
            flag++;
            stopRequested = flag;
        }
    }

    /**
     * Loads all settings stored under the current user's node and, when extended settings are enabled,
     * the profile settings stored under the node of the user and the selected target.
     */
    void loadSettings()
    {
        // The username property must be present, because toLowerCase on null throws and nothing
        // here catches it, so the constructor fails.
        Log.debug(stringTable[8], stringTable[38]);

            Preferences userRoot = Preferences.userRoot();

            String username = SettingsUtil.getProperty(stringTable[7]);
            nodePath = stringTable[5] + username.toLowerCase();	            
            // Preferences.node creates the node if it does not exist yet, so a first run reads
            // only defaults.
            Preferences prefs = userRoot.node(nodePath);
           
            for ( int loop = 0 ; loop < settingDefinitions.length ; loop++ )
            {
                String setting = settingDefinitions[loop][0];
                String defaultValue = settingDefinitions[loop][1];                
                String settingType = settingDefinitions[loop][2];
                String display_or_save = settingDefinitions[loop][3];
                
                // prefs.get returns the table default when the key is absent.
                Object currentvalue = prefs.get(setting, defaultValue);
                
                Log.debug(stringTable[8], stringTable[30] + loop + stringTable[11] + setting + stringTable[11] + defaultValue + stringTable[11] + settingType + stringTable[11] + display_or_save + stringTable[21] + currentvalue + "");
                try{
	                Log.debug(stringTable[8], stringTable[4] + setting + "" + currentvalue);
	                
	                // Convert the stored text to the declared type
	                if ( settingType.equalsIgnoreCase(stringTable[36]) && currentvalue != null )
		            {
	                    // Surrounding spaces are trimmed, so " 96 " becomes 96. Non-numeric text
	                    // throws NumberFormatException, which the catch below logs, and the row is
	                    // then not published, leaving SettingsUtil's earlier value in place.
	                    currentvalue = Integer.valueOf(currentvalue.toString().trim());
		            
		            } 
	                else if ( settingType.equalsIgnoreCase(stringTable[41])&& currentvalue != null )
		            {
	                    // Boolean.valueOf never throws. Any text other than "true" in any case,
	                    // for example "yes", becomes false.
	                    currentvalue = Boolean.valueOf(currentvalue.toString().trim());
		            } 
	                else if ( settingType.equalsIgnoreCase(stringTable[6])&& currentvalue != null )
	                {
	                }
	                // Only rows whose scope equals stringTable[14] reach SettingsUtil.
	                // String-typed rows in this loop are published as raw text.
	                if ( display_or_save.equalsIgnoreCase(stringTable[14]) )
	                    SettingsUtil.putValue(setting, currentvalue);
	                
                } catch ( Exception e )
                {
                	// Logs the key, the declared type and the message, then moves on, so one bad
                	// row does not stop the rest.
                	Log.debug(stringTable[8], stringTable[25] + settingDefinitions[loop][0] + stringTable[23] + settingDefinitions[loop][0] + stringTable[28] + settingDefinitions[loop][2] + stringTable[34] + e.getMessage());
                }
                // With a stop request, this loop also bumps ConnectionCounter.count before
                // leaving, and the remaining rows are neither read nor published.
                if (stopRequested != 0) {
                	ConnectionCounter.count++;
                	break;
                }
                
            }  
            String extened_sx_enabled = SettingsUtil.getProperty(stringTable[40]);
            // Extended settings turn on only on an exact match. A null property leaves them off.
            if ( extened_sx_enabled != null && extened_sx_enabled.equals(stringTable[39]) )
        		extendedSettingsEnabled = true;
            if ( extendedSettingsEnabled ){
            	
                String userID = SettingsUtil.getProperty(stringTable[10]);
                
            	String userID_val = userID;
                String unitID_val = SettingsUtil.getProperty(stringTable[9]);
                // Missing unit, module and port ids become empty strings so they add nothing to
                // the path. userID is not defaulted, and Java concatenation turns a null into the
                // text "null".
                if (unitID_val == null) unitID_val = "";
                String moduleID_val = SettingsUtil.getProperty(stringTable[3]);
                if (moduleID_val == null) moduleID_val = "";
                String  portID_val = SettingsUtil.getProperty(stringTable[0]);
                if (portID_val == null) portID_val = "";
                
                String unique_id = unitID_val + "" + moduleID_val + "" + portID_val; 
                
                // The parts are joined with no separator, for example username "Ann", user id
                // "u1", unit "7", module empty and port "2" give stringTable[5] + "annu172". This
                // must match the path built in saveSettings for profile values to round-trip.
                userNodePath = stringTable[5] + username.toLowerCase()  + "" + userID_val + "" + unique_id;
                Preferences usrPrefs = userRoot.node(userNodePath);
                
	            for ( int loop = 0 ; loop < profileDefinitions.length ; loop++ )
	            {
	                String setting = profileDefinitions[loop][0];
	                String defaultValue = profileDefinitions[loop][1];                
	                String settingType = profileDefinitions[loop][2];
	                String display_or_save = profileDefinitions[loop][3];
	                
	                // Each profile row is read from the user-and-target node, not the per-user
	                // node.
	                Object currentvalue = usrPrefs.get(setting, defaultValue);
	                
	                Log.debug(stringTable[8], stringTable[30] + loop + stringTable[11] + setting + stringTable[11] + defaultValue + stringTable[11] + settingType + stringTable[11] + display_or_save + stringTable[21] + currentvalue + "");
	                try{
		                Log.debug(stringTable[8], stringTable[4] + setting + "" + currentvalue);
		                // Conversions match the first loop, except that stringTable[6] rows become
		                // a Boolean telling whether the current user is in the stored list.
		                if ( settingType.equalsIgnoreCase(stringTable[36])&& currentvalue != null )
			            {
		                    currentvalue = Integer.valueOf(currentvalue.toString().trim());			            
			            } else if ( settingType.equalsIgnoreCase(stringTable[41]) && currentvalue != null )
			            {
			                currentvalue = Boolean.valueOf(currentvalue.toString().trim());
			            } 
		                else if ( settingType.equalsIgnoreCase(stringTable[6]) && currentvalue != null )
		                {
		                	// Is the session's user in the stored list of users?
			                if ( this.matchesUserList(currentvalue.toString().trim()) )			                	
			                    currentvalue = Boolean.valueOf("true");
			                else
			                    currentvalue = Boolean.valueOf("false");
		                }
		                
		                // Same scope rule as the first loop: only rows with scope stringTable[14]
		                // are published.
		                if ( display_or_save.equalsIgnoreCase(stringTable[14]) )
		                    SettingsUtil.putValue(setting, currentvalue);
		                
	                } catch ( Exception e )
	                {
	                	Log.debug(stringTable[8], stringTable[25] + profileDefinitions[loop][0] + stringTable[23] + profileDefinitions[loop][0] + stringTable[28] + profileDefinitions[loop][2] + stringTable[34] + e.getMessage());
	                }
	                
                	// Unlike the first loop, a stop here does not touch ConnectionCounter.
                	if (stopRequested != 0) {
                		break;
	                }                
	            }  
            }         
            // The stored text takes precedence, and the value already in SettingsUtil serves as
            // fallback. Both are then republished as Integer, and Integer.parseInt throws uncaught
            // on non-numeric text.
            String wdTimeout = prefs.get(stringTable[31], (String)SettingsUtil.getValue(stringTable[31]));
            String pingInterval = prefs.get(stringTable[27], (String)SettingsUtil.getValue(stringTable[27]));
            if( pingInterval != null){
                int val = Integer.parseInt(pingInterval);
                SettingsUtil.setProperty(stringTable[27], Integer.valueOf(val));
            }
            if( wdTimeout != null){
                int val = Integer.parseInt(wdTimeout);
                SettingsUtil.setProperty(stringTable[31], Integer.valueOf(val));
            }

        	// The debug flag is read straight from the node. Any text other than "true" disables
        	// debugging.
        	String debugflag = prefs.get(stringTable[24], stringTable[13]);
        	String stay = prefs.get(stringTable[17], stringTable[32]);

            boolean flag = Boolean.valueOf(debugflag).booleanValue();
        	DisplayFlags.setDebugEnabled(flag);

        	// In client mode, stringTable[35] follows the stored stay value only when property
        	// stringTable[19] equals stringTable[39], and a stop request forces it to true. Any
        	// other value forces true. The property must be non-null, because equals is called on
        	// it.
        	if ( clientMode )
        	{
        		String treatasremote = SettingsUtil.getProperty(stringTable[19]);
        		if ( treatasremote.equals(stringTable[39]) ) {
        			SettingsUtil.setProperty(stringTable[35], Boolean.valueOf(stay));
					if ( stopRequested != 0 ) {
						SettingsUtil.setProperty(stringTable[35], Boolean.valueOf(true));
					}
        		}
				else {
					SettingsUtil.setProperty(stringTable[35], Boolean.valueOf(true));
				}
        	}
        	String logFile = SettingsUtil.getProperty(stringTable[29]);
        	if ( logFile != null )
        	{
        		// The SettingsUtil boolean under stringTable[18] wins. The log-file property
        		// parsed as a boolean is only the fallback, and the result is printed to stdout
        		// and applied to DisplayFlags.
        		boolean logFileTmp = SettingsUtil.getBoolean(stringTable[18], Boolean.valueOf(logFile).booleanValue());
        		System.out.println(stringTable[22] + logFileTmp);
        		DisplayFlags.setLoggingEnabled(logFileTmp);
        		System.out.println(stringTable[16] + DisplayFlags.isLoggingEnabled() + stringTable[26] + logFileTmp + stringTable[15] + logFile);
        		
        	}
        	
            String fullPathForTemporayMedia = SettingsUtil.getProperty(stringTable[33]);
            // An empty or missing temporary media path is replaced by system property
            // stringTable[37] followed by stringTable[20], and stored so later reads find a value.
            if ( fullPathForTemporayMedia == null || fullPathForTemporayMedia.length() == 0 )
            {
            	String fullPathForTemporayMediaStrDir;
            	if (Environment.isEmbedded()) {
            		fullPathForTemporayMediaStrDir = System.getProperty(stringTable[37]) + "" + stringTable[20];
            	}
            	else {
            		fullPathForTemporayMediaStrDir = System.getProperty(stringTable[37]) + "" + stringTable[20];
            	}
               	SettingsUtil.setProperty(stringTable[33], fullPathForTemporayMediaStrDir);
            }
    }

    /**
     * Writes every settingDefinitions row regardless of scope, storing toString of the
     * SettingsUtil value or an empty string when it is null. An empty string stored for an Integer
     * row fails to parse on the next load, so that row is not published then.
     */
    public void saveSettings()
    {
        Log.debug(stringTable[8], stringTable[2]);
        Object currentvalue;        
            // Uses the static nodePath, so loadSettings or getSetting must have set it first.
            Preferences prefs = Preferences.userRoot().node(nodePath);
            for ( int loop = 0 ; loop < settingDefinitions.length ; loop++ )
            {
                String setting = settingDefinitions[loop][0];
                String setting_type = settingDefinitions[loop][2];
                String defaultValue = settingDefinitions[loop][1];
                currentvalue = SettingsUtil.getValue(setting);
                if ( setting_type.equalsIgnoreCase(stringTable[6]) )
                {
                }
                prefs.put(setting, (currentvalue != null)? currentvalue.toString() : "" );                
                Log.debug(stringTable[8], stringTable[1] + loop + stringTable[11] + setting + stringTable[11] + currentvalue + ""); 
                Log.debug(stringTable[8], stringTable[4] + setting + "" + currentvalue);
                if (stopRequested != 0) {
                	break;
                }
            }            
            try {
    			// sync pushes the node to the backing store. A failure is printed, and the profile
    			// save still runs.
    			prefs.sync();
    		} catch (BackingStoreException e1) {			
    			e1.printStackTrace();
    		}
            
            if ( extendedSettingsEnabled ){
            	
                String username2 = SettingsUtil.getProperty(stringTable[7]);
                String userID = SettingsUtil.getProperty(stringTable[10]);
                
                String userUD_var = userID;
                String unitID_var = SettingsUtil.getProperty(stringTable[9]);
                if (unitID_var == null) unitID_var = "";
                String moduleID_var = SettingsUtil.getProperty(stringTable[3]);
                if (moduleID_var == null) moduleID_var = "";
                String    portID_var = SettingsUtil.getProperty(stringTable[0]);
                if (portID_var == null) portID_var = "";
                               
                // The path is rebuilt from the properties as they are now. If the ids changed
                // since loading, profile values go to a different node than the one they were read
                // from.
                userNodePath = stringTable[5] + username2.toLowerCase()  + "" + userUD_var + "" +  unitID_var + "" +  moduleID_var + "" + portID_var ;
                Preferences usrPrefs = Preferences.userRoot().node(userNodePath);
                String setting;
                for ( int loop = 0 ; loop < profileDefinitions.length ; loop++ ){                
                	setting = profileDefinitions[loop][0];
                    String setting_type = profileDefinitions[loop][2];
                	
                    String defaultValue = profileDefinitions[loop][1];
                    currentvalue =  SettingsUtil.getValue(setting);
                    usrPrefs.put(setting, (currentvalue != null)? currentvalue.toString() : "" );                
                    Log.debug(stringTable[8], stringTable[1] + loop + stringTable[11] + setting + stringTable[11] + currentvalue + ""); 
                    Log.debug(stringTable[8], stringTable[4] + setting + "" + currentvalue);
                    if (stopRequested != 0) {
                    	break;
                  	}                
                }
                try {
        			// Both outcomes end the method, so nothing after the profile save runs in
        			// either case.
        			usrPrefs.sync();
        			return;
        		} catch (BackingStoreException e1) {			
        			e1.printStackTrace();
        			return;
        		}
            }
            
    }
    /**
     * Deletes one key from the per-user node and syncs immediately. A BackingStoreException is
     * printed and not rethrown.
     */
    public static void removeSetting(String setting)
    {
    	try {
    		Preferences prefs = Preferences.userRoot().node(nodePath);
        	prefs.remove(setting);
            prefs.sync();
    	} catch (BackingStoreException bse) {
    		bse.printStackTrace();
    	}
    }
    /**
     * Writes directly to the per-user node and syncs. SettingsUtil is not updated, so in-memory
     * values change only on the next load.
     */
    public static void putSetting(String setting, String value)
    {
    	try {
    		Preferences prefs = Preferences.userRoot().node(nodePath);
            prefs.put(setting, value);
            prefs.sync();
    	} catch (BackingStoreException bse) {
    		bse.printStackTrace();
    	}
    }
    /**
     * A null or empty map does nothing. Each value is cast to String, so a non-String value throws
     * ClassCastException. The broad catch prints it, and any keys already put stay put while the
     * sync is skipped.
     */
    public static void putSettings(HashMap settings)
    {
    	try {
        	if ( settings != null && (settings.size() > 0) ) {

	    		Preferences prefs = Preferences.userRoot().node(nodePath);

    			Iterator iter = settings.keySet().iterator();
    			while ( iter.hasNext() ) {            	
    				String hashKey = iter.next().toString();
    				prefs.put(hashKey, (String) settings.get(hashKey));

    				if (stopRequested != 0) {
    					break;
    				}
    			}

    			prefs.sync();
    		}
    	} catch (Exception bse) {
    		bse.printStackTrace();
    	}
    }
    
	/**
	 * Can run before any load. It derives nodePath from the username property when needed, and
	 * returns defaultValue when the key is absent, when any exception occurs, or when the lookup
	 * yields null.
	 */
	public static String getSetting(String setting, String defaultValue) {

		String value = null;
		
		try {
			if (nodePath == null) {
				String username = SettingsUtil.getProperty(stringTable[7]);
				if (username != null) {
					nodePath = stringTable[5] + username.toLowerCase();
				}
			}
			Preferences prefs = Preferences.userRoot().node(nodePath);
			if (prefs != null) {
				value = prefs.get(setting, defaultValue);
			}

		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}

		if (value == null) {
			value = defaultValue;
		}

    	return value;
    }

    /**
     * Splits the stored list on stringTable[12] and compares each trimmed entry case-sensitively
     * with the session's user id. For example, " ann " matches "ann" but not "Ann". With no
     * session, the result is false.
     */
    private boolean matchesUserList(String userList){    
        
    	String[] users = userList.split(stringTable[12]);
        int userIndex;
        String matchThisUser = null;
        
        ClientSession session = owner.getClientViewer().getSession();        
    	if ( session != null )
    	{
    		matchThisUser = session.getUserId();
    		// A session without a user id falls back to property stringTable[10]. If that is also
    		// null, no entry can match.
    		if ( matchThisUser == null )    		
    			matchThisUser = SettingsUtil.getProperty(stringTable[10]);
    	}
        
        if (matchThisUser != null) {        	
        	for ( userIndex = 0 ; userIndex < users.length ; userIndex++ )
        	{	        		
        		if ( matchThisUser.equals(users[userIndex].trim()) )
        		{
        			return true;
        		}    
        		if (stopRequested != 0) {
        			break;
        		}
        		
        	}
        }
        
        return false;
    }

    // Stores uid under the given key; the previous list follows after a comma when uid is new, or when it is already listed and the mode matches. A null uid leaves the stored list as it is.
    public static void addToList(String userlist,String uid,String updateMode){

    	Preferences prefs = Preferences.userRoot().node(nodePath);
    	// A missing key yields an empty string, so the first id stored becomes the whole list.
    	String str = prefs.get(userlist, "");
            	String[] finalList = str.split(stringTable[12]);
            	int userIndex;
            	boolean isListed = false;
            	if ( uid != null )
            	{
            		for ( userIndex = 0 ; userIndex < finalList.length ; userIndex++ )
            		{
            			if ( uid.equals(finalList[userIndex].trim()) )
            			{
            				isListed = true;
            			}    
                		if (stopRequested != 0) {
                			break;
                		}            			
            		}
            	}
            	// A null uid returns here, after the scan, without writing anything.
            	if ( uid == null )
            		return;
            	// The new uid always comes first. For example, stored "x" and new uid "y" give
            	// "y,x", and an empty stored list gives just "y".
            	StringBuffer result = new StringBuffer(uid);
            	if (!isListed) {
            		if (str.length() > 0)
            			result.append(",").append(str);
            	}
            	else if (updateMode.equalsIgnoreCase(stringTable[13])) {
            		result.append(",").append(str);
            	}
            	try {
					// Writes directly to the backing store. A sync failure is printed, not
					// rethrown.
					prefs.put(userlist, result.toString());
					prefs.sync();
				} catch (BackingStoreException e) {            		
            		e.printStackTrace();
            	}	
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5: positions 0, 1, 2
     * and 3 use 108, 107, 2 and 84, and position 4 uses 8. It returns the interned result, so
     * equal strings share one instance.
     */
    private static final String decodeString(char[] chars) {
        
        int i, l = chars.length;
        
    	for(i=0;i<l;i++){
    		switch(i%5){
	    		case 3: chars[i]^=84; break;
	    		case 2: chars[i]^=2; break;
	    		case 1: chars[i]^=107; break;
	    		case 0: chars[i]^=108; break;
    			default: chars[i]^=8;
    		}
    	}
        return (new String(chars)).intern();
    }
    private static char[] toXorChars(String str)
    {
		// Copies the text into a new array, which decodeString then modifies. A single-character
		// string gets an extra XOR with 8, so its only character is masked twice in all.
		char[] keyword = str.toCharArray();
		// single-character strings carry an extra mask on their only character
		if (keyword.length == 1) {
			keyword[0]^=8;
		}
		return keyword;
    }

}
