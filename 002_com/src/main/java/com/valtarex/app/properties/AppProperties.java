/*
 * Loads persisted viewer settings from the Java Preferences store into PropertyManager at
 * construction and writes them back in save. Each row of the two tables gives a name, a default, a
 * type that decides how the stored string is converted, and a container; rows whose container is
 * app are copied into PropertyManager. Client-wide rows live under a node built from the
 * lower-cased client name, while target rows live under a node per host and RIP, channel and port,
 * and are handled only when the RIP connection capability is enabled. The static helpers reuse the
 * client node path that initialize stores in a static field.
 */
package com.valtarex.app.properties;

import com.valtarex.api.viewer.RPAPISessionInfo;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.Constants;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.VirtualMediaMainController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class AppProperties
{

	private static final String TRACE_CONTEXT = "AppProperties";
	private static final String VIEWER_NODE = "com/valtarex/viewer/";

	private static String clientUserNode;
	private static String clientTargetNode;
	/**
	 * Static, so the last constructor called decides it for every instance; only initialize reads
	 * it.
	 */
	private static boolean isKVM = true;

	/**
	 * Rows are name, default, type, container; these are handled only when appCon is set, under
	 * the per-target node.
	 */
	public static final String[][] PersistantTargetProperties =
	{
	     { "AbsMouseSyncEnabled", "true", "boolean", "app" },
	     { "VideoResHeight", String.valueOf(768), "string", "app" },
	     { "VideoResWidth", String.valueOf(1024), "string", "app" },
	     { "Autoscale", String.valueOf(0), "string", "app" },
	     { "Fullscale", String.valueOf(0), "string", "app" }
	};

	/**
	 * Same row layout as the target table, read and written under the client-wide node. A default
	 * taken from PropertyManager may be null, in which case a key missing from the store yields
	 * null and the type conversions are skipped.
	 */
	public static final String[][] PersistantProperties =
	{
	     { "mouse_accel", Constants.PROP_MOUSE_ACCEL_NONE.toString(), "string", "app" },
	     { "FULLSCREEN", "false", "boolean", "app" },
	     { "BrowserPath", "firefox", "string", "app" },
	     { "BrowserArgs", "$url", "string", "app" },
	     { "singleCursorTerminationKey", PropertyManager.getStringProperty("DEFAULT_SINGLE_CURSOR_TERMINATION_KEY"), "int", "app" },
	     { "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE", "", "host_line", "app" },
	     { "CLEARTEXT_SESSIONS_VIDEO", "", "host_line", "app" },
	     { "CLEARTEXT_SESSIONS_VIRTUAL_MEDIA", "", "host_line", "app" },
	     { "CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER", "false", "boolean", "app" },
	     { "CLEARTEXT_SESSIONS_VIDEO_ANYSERVER", "false", "boolean", "app" },
	     { "CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER", "false", "boolean", "app" },
	     { "PROP_IMAGE_FILES_PATH", "", "string", "app" },
	     { "USER_CERT_STORE_PATH", "", "string", "app" },
	     { "ENABLE_CONTINUOUS_RECORD","false","boolean","app"},
	     { "AUTOMATIC_MAPPING","false","boolean","app"},
	     { "MAX_PERSISTENT_FILE_SIZE",String.valueOf(1000),"string","app"},
	     { "MAX_CONTINUOUS_FILE_SIZE",String.valueOf(300),"string","app"},
	     { "PROP_SCALING_MENU_CHECKED", PropertyManager.getStringProperty("DEFAULT_SCALING_MENU_VALUE"), "boolean", "app"},
	     { "MACRO_DISPLAY_ON_MENU_OPTION","Windows","string","app"},
	     { "MOUSE_SCALING_TYPE",String.valueOf(0),"string","app"},
	     { "miniHeight", String.valueOf(96), "string", "app" },
	     { "miniWidth", String.valueOf(128), "string", "app" }
	};

	protected DefaultViewerMainController m_mainController;
	protected VirtualMediaMainController m_virtualMainController;

	/**
	 * Set by initialize when the RIP connection capability is on; save reads it to decide whether
	 * to write the target node.
	 */
	private boolean appCon = false;
	/*
	 * Read save properties
	 */
	public AppProperties(DefaultViewerMainController controller)
	{
		m_mainController = controller;
		isKVM = true;
		initialize();
	}

	public AppProperties(VirtualMediaMainController controller)
	{
		m_virtualMainController = controller;
		isKVM = false;
		initialize();
	}

	void initialize()
	{
		/*
		 * General Client wide properties
		 */
		Trace.logInfo(TRACE_CONTEXT, " Loading application properties:");
		String prop;
		Object value;
		String p_name;
		String p_value_def;
		String p_type;
		String p_cont;
		Preferences pref;

		String clientName = PropertyManager.getStringProperty("CLIENT_NAME");
		// For CLIENT_NAME Viewer this gives com/valtarex/viewer/viewer; the static helpers rely on
		// this field being set.
		clientUserNode = VIEWER_NODE + clientName.toLowerCase();
		pref = Preferences.userRoot().node(clientUserNode);
		for (int i = 0; i < PersistantProperties.length; i++)
		{
			p_name = PersistantProperties[i][0];
			p_value_def = PersistantProperties[i][1];
			p_type = PersistantProperties[i][2];
			p_cont = PersistantProperties[i][3];
			// Returns the stored string, or the table default when the key is absent.
			value = pref.get(p_name, p_value_def);
			Trace.logInfo(TRACE_CONTEXT, "AppProperties:initialize() Property Name,def,type,cont [" + i + "][" + p_name + "][" + p_value_def + "][" + p_type + "][" + p_cont + "] Value [" + value + "]");
			try
			{
				Trace.logInfo(TRACE_CONTEXT, "            " + p_name + "=" + value);
				// An int row with stored text " 5 " becomes Integer 5; text that does not parse
				// throws, the catch logs it and the property is not set.
				if (p_type.equalsIgnoreCase("int") && value != null)
				{
					value = Integer.valueOf(value.toString().trim());
				}
				else
				{
					if (p_type.equalsIgnoreCase("boolean") && value != null)
					{
						// Any text other than true, ignoring case, gives false.
						value = Boolean.valueOf(value.toString().trim());
					}
					else if (p_type.equalsIgnoreCase("host_line") && value != null)
					{
					}
				}
				// Every row shown here has container app, so each converted value reaches
				// PropertyManager.
				if (p_cont.equalsIgnoreCase("app"))
				{
					  PropertyManager.setProperty(p_name, value);
				}
			}
			catch (Exception e)
			{
				Trace.logInfo(TRACE_CONTEXT, " Error loading property name= " + PersistantProperties[i][0] + ", value=" + PersistantProperties[i][0] + ", type=" + PersistantProperties[i][2] + ", message=" + e.getMessage());
			}
		}

		prop = PropertyManager.getStringProperty("CAPABILITY_RIPCONNECTION");
		// Only the exact text ENABLE, matched case-sensitively, turns on target properties.
		if ((prop != null) && (prop.equals("ENABLE")))
		{
			appCon = true;
		}

		if (appCon == true)
		{
			String host = PropertyManager.getStringProperty("HOST");
			/*
			 * Write app specific properties - to look the same across different hosts
			 */
			String rip = PropertyManager.getStringProperty("RIP");
			// A missing RIP, CHANNEL or PORT each counts as 0, so with only CHANNEL set to 2 the
			// id is 0_2_0.
			if (rip == null)
				rip = "0";
			String channel = PropertyManager.getStringProperty("CHANNEL");
			if (channel == null)
				channel = "0";
			String port = PropertyManager.getStringProperty("PORT");
			if (port == null)
				port = "0";
	
			String id = rip + "_" + channel + "_" + port;
			/*
			 * Target specific properties - implemented to store properties specific to target systems
			 */
			clientTargetNode = VIEWER_NODE + clientName.toLowerCase() + "/" + host + "/" + id;
			// Each host and id pair gets its own node, so settings such as video resolution are
			// remembered per target.
			Preferences targetPref = Preferences.userRoot().node(clientTargetNode);
			for (int i = 0; i < PersistantTargetProperties.length; i++)
			{
				p_name = PersistantTargetProperties[i][0];
				p_value_def = PersistantTargetProperties[i][1];
				p_type = PersistantTargetProperties[i][2];
				p_cont = PersistantTargetProperties[i][3];
				value = targetPref.get(p_name, p_value_def);
				Trace.logInfo(TRACE_CONTEXT, "AppProperties:initialize() Property Name,def,type,cont [" + i + "][" + p_name + "][" + p_value_def + "][" + p_type + "][" + p_cont + "] Value [" + value + "]");
				try
				{
					Trace.logInfo(TRACE_CONTEXT, "            " + p_name + "=" + value);
					if (p_type.equalsIgnoreCase("int") && value != null)
					{
						value = Integer.valueOf(value.toString().trim());
					}
					else
					{
						if (p_type.equalsIgnoreCase("boolean") && value != null)
						{
							value = Boolean.valueOf(value.toString().trim());
						}
						else if (p_type.equalsIgnoreCase("host_line") && value != null)
						{
							// A host_line value here becomes a Boolean telling whether the session
							// host appears in the stored comma list.
							value = parseForHostAddress(value.toString().trim());
						}
					}
					if (p_cont.equalsIgnoreCase("app"))
					{
						  PropertyManager.setProperty(p_name, value);
					}
				}
				catch (Exception e)
				{
					Trace.logInfo(TRACE_CONTEXT, " Error loading property name= " + PersistantProperties[i][0] + ", value=" + PersistantProperties[i][0] + ", type=" + PersistantProperties[i][2] + ", message=" + e.getMessage());
				}
			}
		}
		// Re-reads the mini window size, falling back to the value the loop just set, and sets
		// both as Integers; non-numeric text makes new Integer throw NumberFormatException out of
		// initialize, since nothing here catches it.
		prop = pref.get("miniHeight", (String) PropertyManager.getProperty("miniHeight"));
		String mwidth = pref.get("miniWidth", (String) PropertyManager.getProperty("miniWidth"));
		if (mwidth != null) PropertyManager.setSilentProperty("miniWidth", new Integer(mwidth));
		if (prop != null)  PropertyManager.setSilentProperty("miniHeight", new Integer(prop));

		// These two keys are in neither table, so save does not write them; defaults are true for
		// windowed and false for full screen.
		String wa = pref.get("WindowAspectRatio", "true");
		String fa = pref.get("FSAspectRatio", "false");

		CMDUtil.setWindowsAspect(Boolean.valueOf(wa));

		// Virtual media mode skips the full screen aspect setting entirely.
		if(isKVM)
		{
			boolean hasVideoScalingPref = PropertyManager.getStringProperty("CAPABILITY_VIDEO_SCLALING_TAB").equals("ENABLE");
			if (hasVideoScalingPref)
			{
				//Use fullscreen aspect based on persisted preference only if fullscreen scaling
				//preference is enabled
				PropertyManager.setSilentProperty("ASPECT_FS_ON", Boolean.valueOf(fa));
			}
			else
			{
				//use fullscreen aspect by default if video scaling is not enabled
				PropertyManager.setSilentProperty("ASPECT_FS_ON", true);
			}
		}
		prop = PropertyManager.getStringProperty("DEFAULT_SCALING_MENU_VALUE");
		if (prop != null)
		{
			// The DEFAULT_SCALING_MENU_VALUE text is passed as the fallback for
			// PROP_SCALING_MENU_CHECKED, which the loop above may already have set from the store.
			boolean scalingmenuchecked = PropertyManager.getBooleanProperty("PROP_SCALING_MENU_CHECKED", Boolean.valueOf(prop).booleanValue());
			System.out.println("scalingmenuchecked from pref storage = " + scalingmenuchecked);
			CMDUtil.setScalingOn(scalingmenuchecked);
			System.out.println("Scaling state:" + CMDUtil.isScalingOn() + " scalingMenuChecked::" + scalingmenuchecked + " defScaleMenuValue::" + prop);
		}

		String imgDumpPath = PropertyManager.getStringProperty("PROP_IMAGE_FILES_PATH");
		// An empty or missing path falls back to the Desktop folder in the user's home, e.g.
		// /home/u/Desktop, with a backslash separator on Windows.
		if(imgDumpPath == null || imgDumpPath.length() == 0)
		{
			String newPath = "";		
			
			if(OS.isWindows())
			{
				newPath = System.getProperty("user.home") + "\\" + "Desktop" ;
			}
			else
			{
				newPath = System.getProperty("user.home") + "/" + "Desktop" ;
			}
			
			PropertyManager.setSilentProperty("PROP_IMAGE_FILES_PATH", newPath);
		}

	}

	public void save()
	{
		Trace.logInfo(TRACE_CONTEXT, " Saving application properties:");
		Preferences pref;
		String p_name;
		String p_type;
		String p_value_def;
		Object value;

		// Uses the node path set by initialize, so save must follow construction.
		pref = Preferences.userRoot().node(clientUserNode);
		for (int i = 0; i < PersistantProperties.length; i++)
		{
			p_name = PersistantProperties[i][0];
			p_type = PersistantProperties[i][2];
			p_value_def = PersistantProperties[i][1];
			value = PropertyManager.getProperty(p_name);
			if (p_type.equalsIgnoreCase("host_line"))
			{
			}
			// The current value is written as text, so Integer and Boolean values round-trip
			// through initialize; a null value is stored as an empty string.
			pref.put(p_name, value != null ? value.toString() : "");
			Trace.logInfo(TRACE_CONTEXT, "AppProperties:save() Property [" + i + "][" + p_name + "][" + value + "]");
			Trace.logInfo(TRACE_CONTEXT, "            " + p_name + "=" + value);
		}
		try
		{
			// A failed sync is only printed; the target node is still written below.
			pref.sync();
		}
		catch (BackingStoreException bse)
		{
			bse.printStackTrace();
		}
		
		// The node path is rebuilt from the current HOST, RIP, CHANNEL and PORT values, so a
		// change since initialize writes to a different target node than the one read.
		if (appCon == true)
		{
			//Write app specific properties - to look the same across different hosts
			String clientName = PropertyManager.getStringProperty("CLIENT_NAME");
			String host = PropertyManager.getStringProperty("HOST");
			String rip = PropertyManager.getStringProperty("RIP");
			if (rip == null)
				rip = "0";
			String channel = PropertyManager.getStringProperty("CHANNEL");
			if (channel == null)
				channel = "0";
			String port = PropertyManager.getStringProperty("PORT");
			if (port == null)
				port = "0";
			clientTargetNode = VIEWER_NODE + clientName.toLowerCase() + "/" + host + "/" + rip + "_" + channel + "_" + port;
			pref = Preferences.userRoot().node(clientTargetNode);
			for (int i = 0; i < PersistantTargetProperties.length; i++)
			{
				p_name = PersistantTargetProperties[i][0];
				p_type = PersistantTargetProperties[i][2];
				p_value_def = PersistantTargetProperties[i][1];
				value = PropertyManager.getProperty(p_name);
				pref.put(p_name, value != null ? value.toString() : "");
				Trace.logInfo(TRACE_CONTEXT, "AppProperties:save() Property [" + i + "][" + p_name + "][" + value + "]");
				Trace.logInfo(TRACE_CONTEXT, "            " + p_name + "=" + value);
			}
			try
			{
				pref.sync();
			}
			catch (BackingStoreException bse)
			{
				bse.printStackTrace();
			}
		}
	}

	public static void savePersistentData(String persistentProp, String value)
	{
		try
		{
			// Stores one key in the client-wide node and flushes at once, independent of the
			// tables and of save.
			Preferences pref = Preferences.userRoot().node(clientUserNode);
			pref.put(persistentProp, value);
			pref.sync();
		}
		catch (BackingStoreException bse)
		{
			bse.printStackTrace();
		}
	}

	public static void savePersistentData(HashMap map)
	{
		try
		{
			// A null or empty map returns without touching the store.
			if (map == null || map.size() <= 0)
				return;
			
			Preferences pref = Preferences.userRoot().node(clientUserNode);
			String key;
			Iterator<String> iter = map.keySet().iterator();
			
			while (iter.hasNext())
			{
				key = iter.next().toString();
				// Values must be Strings; any other type throws, the exception is printed, and
				// sync is skipped for keys already put.
				pref.put(key, (String) map.get(key));
			}
			pref.sync();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String getPersistentData(String property, String defaultValue)
	{
		String data = null;
		try
		{
			// Derives the client node from CLIENT_NAME when initialize has not run yet, so this
			// lookup can work before construction.
			if(clientUserNode == null)
			{
				String clientName = PropertyManager.getStringProperty("CLIENT_NAME");
				if(clientName != null)
					clientUserNode = VIEWER_NODE + clientName.toLowerCase();
			}
			Preferences pref = Preferences.userRoot().node(clientUserNode);
			if (pref != null)
				data = pref.get(property, defaultValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			data = null;
		}

		// Any failure yields defaultValue.
		return data != null ? data : defaultValue;
	}


	private boolean parseForHostAddress(String address)
	{
		String [] hosts = address.split("[,]");
		int i;
		String hostIP = null;
		RPAPISessionInfo sessionInfo = m_mainController.getClientViewer().getSessionInformation();
		if (sessionInfo != null)
		{
			hostIP = sessionInfo.getHostAddress();
			if (hostIP == null)
				hostIP = PropertyManager.getStringProperty("HOST");

		}
		
		if (hostIP != null)
		{
			for(i=0;i<hosts.length;i++)
			{
				if (hostIP.equals(hosts[i].trim()))
					return true;
			}
		}
		return false;
	}
	
	/*
	 * Writes the given address to a comma delimited host list property;
	 * the existing list is appended when the address is new, or when it
	 * is already present and add is "true"
	 */
	public static void savePersistentDataToHostNode (String p_name, String p_value, String add)
	{
		// Reads from the client-wide node; a missing key gives an empty list.
		Preferences pref = Preferences.userRoot().node(clientUserNode);
		String hosts = null;
		hosts = pref.get(p_name,"");
		String [] existingHosts = hosts.split("[,]");

		boolean present = false;
		if (p_value != null)
		{
			for(int i=0;i<existingHosts.length;i++)
			{
				// Entries are trimmed before comparison, so a list saved as a, b still matches b.
				if (p_value.equals(existingHosts[i].trim()))
					present = true;
			}
		}
		
		// The new value always comes first; a non-empty old list follows after a comma when the
		// value is new, or when it is already present and add is "true".
		StringBuffer sb = new StringBuffer(p_value);
		if (!present)
		{
			if (hosts.length() > 0)
				sb.append(",").append(hosts);
		}
		else if (add.equalsIgnoreCase("true"))
		{
			sb.append(",").append(hosts);
		}

		try
		{
			pref.put(p_name, sb.toString());
			pref.sync();
		}
		catch (BackingStoreException bse)
		{
			bse.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the stored comma list for a host_line property, updated for the current session
	 * host. The list comes back unchanged when newValue is Boolean TRUE and the host is already
	 * listed, or when newValue is anything else and the host is absent. Otherwise the host plus a
	 * comma is appended, so a, with host b gives a,b, or the host plus a comma is removed, so a,b,
	 * gives a, instead.
	 */
	private String generatePropertyValue(String p_name, Object newValue, String p_default)
	{
		Preferences pref = Preferences.userRoot().node(clientUserNode);
		String host = null;
		RPAPISessionInfo sessionInfo = m_mainController.getClientViewer().getSessionInformation();
		if (sessionInfo != null)
		{
			host = sessionInfo.getHostAddress();
			if (host == null)
				host = PropertyManager.getStringProperty("HOST");
		}
		
		Object value = pref.get(p_name, p_default);
		boolean hostAddressExists = Boolean.valueOf(parseForHostAddress(value.toString().trim()));
		StringBuffer tokenBuffer = new StringBuffer();
		
		if ((newValue == Boolean.valueOf(true) && hostAddressExists))
		{
			return value.toString().trim();
		}
		else if ((newValue != Boolean.valueOf(true) && !hostAddressExists))
		{
			return value.toString().trim();
		}
		else if ((newValue == Boolean.valueOf(true) && !hostAddressExists))
		{
			return tokenBuffer.append(value.toString().trim()).append(host).append(",").toString();
		}
		else if ((newValue != Boolean.valueOf(true) && hostAddressExists))
		{
			String token = tokenBuffer.append(host).append(",").toString();
			return value.toString().trim().replaceAll(token, "");
		}
		return("");

	}
}
