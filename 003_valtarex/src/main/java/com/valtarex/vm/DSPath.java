/*
 * Parses a connection path string into the fields of one device connection: address, port or RIP
 * id, cascade channel, device id, server name, credentials, login timeout and TCP port. The string
 * constructor finds each keyed parameter with indexOf and reads its value from two characters past
 * the match, then rejects bad lengths and bad combinations by throwing f. The three-argument
 * constructor sets only address, device id and server name and leaves the rest at their defaults.
 * getDisplayName turns the parsed fields into a label, and areEqual compares two paths.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;
import com.valtarex.lib.b.f;
import com.valtarex.lib.e.c;

import java.text.MessageFormat;

public class DSPath
{
	/**
	 * Upper bound on the RIP id length; shorter ids, including an empty one, are accepted.
	 */
	private static final int RIP_ID_EXPECTED_LENGTH = 13;
	private String m_szIPAddress = "";
	private int m_nPortNumber = 0;
	private String m_szRIPId = "";
	private int m_nChannel = 0;
	private String m_szDeviceID = "";
	private String m_szServerName = "";
	private String m_szUserName = "";
	private String m_szPassword = "";
	/**
	 * Default used when the path has no timeout or its timeout value fails to parse.
	 */
	private int m_nLoginTimeOut = 30;
	private int m_nTcpPortNumber = 0;

	/**
	 * Five-entry repeating key applied by xorChars to every literal in this class.
	 */
	private static final int[] keyy = {0x51, 0xb, 0x3, 0x44, 0x6d};

	private static String[] strings = {
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
	};

	private static final String CNAME = xorString(xorChars(""));
	static final String TRACE_CONTEXT = xorString(xorChars(""));
	static final c	RES = c.a(System.getProperty(xorString(xorChars("")), xorString(xorChars("")))); // $NON-NLS-1$

	public DSPath(String path)
		throws f
	{
		// Parse
		//
		int i;

		// Get the ip address
		//
		i = path.indexOf(strings[11]);
		// When the key appears but not at index 0 and not right after a comma, neither branch runs
		// and the address silently stays empty.
		if (i < 0)
		{
			// not specified
			//
			throw new f(strings[18]);
		}
		else if (i <= 0 || path.charAt(i-1) == ',')
		{
			// get the ip address
			//
			m_szIPAddress = getStringParam(path.substring(i + 2));
		}

		// Get the port number
		//
		i = path.indexOf(strings[21]);
		if (i >= 0)
		{
			// When the option is set, the parsed port is moved into m_nTcpPortNumber and
			// m_nPortNumber is reset to 0, so the later combination checks treat it as a TCP port
			// and allow it alongside a RIP id.
			try { m_nPortNumber = getIntParam(path.substring(i + 2)); if(OptionsFile.getBoolean(strings[15], false)==true){m_nTcpPortNumber = m_nPortNumber;m_nPortNumber = 0; } }
			catch (NumberFormatException e) { throw new f(strings[4]); }
		}

		// Get the username
		//
		i = path.indexOf(strings[12]);
		// Without the key the username stays empty, unless the same option that makes the password
		// mandatory is set.
		if (i >= 0)
		{
			m_szUserName = getStringParam(path.substring(i + 2));
		}
		else
		{
			// A missing username is only an error when the option requires it
			//
			if (OptionsFile.getBoolean(strings[10], false) == true)
			{
				throw new f(strings[13]);
			}
		}

		// Get the password
		//
		i = path.indexOf(strings[5]);
		if (i >= 0)
		{
			m_szPassword = getStringParam(path.substring(i + 2));
		}
		else
		{
			// A missing password is only an error when the option requires it
			//
			if (OptionsFile.getBoolean(strings[10], false) == true)
			{
				throw new f(strings[6]);
			}
		}

		// Get the RIP ID
		//
		i = path.indexOf(strings[9]);
		if (i >= 0)
		{
			m_szRIPId = getStringParam(path.substring(i + 2));
			// Example: a 14-character id throws, while a 13-character id is kept.
			if (m_szRIPId.length() > RIP_ID_EXPECTED_LENGTH)
			{
				throw new f(strings[8]);
			}
		}

		// Check for invalid combinations
		//
		if (m_nPortNumber != 0 && m_szRIPId.length() > 0)
		{
			throw new f(strings[3]);
		}
		// At least one of port, RIP id or TCP port must be present, so a path with none of them
		// fails here.
		if (m_nPortNumber == 0 && m_szRIPId.length() == 0 && m_nTcpPortNumber==0)
		{
			throw new f(strings[17]);
		}

		// Get the cascade channel
		//
		i = path.indexOf(strings[7]);
		// The channel defaults to 0 when the key is missing or not at the start or after a comma;
		// getDisplayName only adds it when it is above 0.
		if (i >= 0 && (i <= 0 || path.charAt(i-1) == ','))
		{
			try { m_nChannel = getIntParam(path.substring(i + 2)); }
			catch (NumberFormatException e) { throw new f(strings[16]); }
		}

		// Get device ID
		//
		i = path.indexOf(strings[14]);
		if (i >= 0 && (i <= 0 || path.charAt(i-1) == ','))
		{
			// only match at the start or right after a comma
			//
			m_szDeviceID = getStringParam(path.substring(i + 2));
		}
		
		// Get server name
		//
		i = path.indexOf(strings[19]);
		if (i >= 0)
		{
			// The server name takes the whole rest of the string,
			// so getStringParam is not used here.
			//
			m_szServerName = path.substring(i + 2);
			
			// Example: a rest of "My Srv",x loses its first quote and is cut at the last quote,
			// giving My Srv; with no closing quote only the leading quote is removed.
			if (m_szServerName.length() > 0 && 
					m_szServerName.charAt(0) == '"')
			{
				// Take out quoted "".
				//
				m_szServerName = m_szServerName.substring(1);
				
				int l = m_szServerName.lastIndexOf('"');

				if (l >= 0)
				{
					m_szServerName = m_szServerName.substring(0, l);
				}
			}
		}
		
		// Get login timeout
		//
		i = path.indexOf(strings[20]);
		if (i >= 0)
		{
			String szLoginTimeOut = getStringParam(path.substring(i + 2));
			// Any parse failure is swallowed, so a bad value leaves the 30 default in place.
			try
			{
				m_nLoginTimeOut = Integer.valueOf(szLoginTimeOut);
			}
			catch (Exception e)
			{
			}
		}
	}

	public DSPath(String szIPAddress, String szDeviceID, String szServerName)
	{
		// Traces the three arguments before storing them; port, RIP id and channel stay 0 or
		// empty.
		b.a(TRACE_CONTEXT, strings[1] + szIPAddress + strings[2] + szDeviceID + strings[0] + szServerName);

		m_szIPAddress = szIPAddress;
		m_szDeviceID = szDeviceID;
		m_szServerName = szServerName;
	}

	public final String getIPAddress()
	{
		return m_szIPAddress;
	}

	public final int getPortNumber()
	{
		return m_nPortNumber;
	}

	public final String getRIPId()
	{
		return m_szRIPId;
	}

	public final int getCascadeChannel()
	{
		return m_nChannel;
	}

	public final String getDeviceID()
	{
		return m_szDeviceID;
	}

	public final String getServerName()
	{
		// Returns the derived label from getDisplayName, not the raw m_szServerName, so a path
		// with no server name still yields text here.
		return getDisplayName();
	}

	public final String getServerIP()
	{
		// Same value as getIPAddress.
		return m_szIPAddress;
	}

	public final String getUserName()
	{
		return m_szUserName;
	}

	public final String getPassword()
	{
		return m_szPassword;
	}
	
	public final int getLoginTimeOut()
	{
		return m_nLoginTimeOut;
	}
	
	public final int getTcpPortNumber()
	{
		return m_nTcpPortNumber;
	}

	private String getStringParam(String substring)
	{
		// Find the end of the parameter value:
		// look for a space as well as quote mark
		//
		int quote = substring.indexOf("");
		int space = substring.indexOf(" ");
		int end = 0;
		// end becomes the smaller of the two found positions, or the string length when neither is
		// found; for example, quote 5 and space 3 give end 3.
		if (quote >= 0 && space >= 0)
		{
			end = quote > space?space:quote;
		}
		else if (quote >= 0)
		{
			end = quote;
		}
		else if (space >= 0)
		{
			end = space;
		}
		else
		{
			end = substring.length();
		}

		return substring.substring(0, end);
	}

	/**
	 * Uses the same end search as getStringParam, then parses the cut text; a non-numeric value
	 * throws NumberFormatException, which the constructor turns into f.
	 */
	private int getIntParam(String substring) throws NumberFormatException
	{
		// Find the end of the parameter value:
		// look for a space as well as quote mark
		//
		int quote = substring.indexOf("");
		int space = substring.indexOf(" ");
		int end = 0;
		if (quote >= 0 && space >= 0)
		{
			end = quote > space?space:quote;
		}
		else if (quote >= 0)
		{
			end = quote;
		}
		else if (space >= 0)
		{
			end = space;
		}
		else
		{
			end = substring.length();
		}

		// Return
		//
		return new Integer(substring.substring(0, end)).intValue();
	}

	public String getDisplayName()
	{
		String szDeviceName = m_szServerName;
		// Order of choice: explicit server name, then RIP id, then port, then the resource default
		// text. For example, RIP id ABC with channel 2 formats the resource pattern with the
		// arguments ABC and 2. A path that has only a TCP port also ends at the default text,
		// because m_nPortNumber is 0.
		if (szDeviceName.length() == 0)
		{
			if (m_szRIPId.length() > 0)
			{
				if (m_nChannel > 0)
				{
					Object args[] = { m_szRIPId, Integer.toString(m_nChannel) };
					szDeviceName = MessageFormat.format(RES.b(strings[23]), args);
				}
				else
				{
					szDeviceName = m_szRIPId;
				}
			}
			else if (m_nPortNumber > 0)
			{
				if (m_nChannel > 0)
				{
					Object args[] = { Integer.toString(m_nPortNumber), Integer.toString(m_nChannel) };
					szDeviceName = MessageFormat.format(RES.b(strings[22]), args);
				}
				else
				{
					szDeviceName = Integer.toString(m_nPortNumber);
				}
			}
			else
			{
				szDeviceName = RES.b(strings[24]);
			}
		}
		return szDeviceName;
	}

	@Override
	public String toString()
	{
		// Joins server name, address, device id, RIP id, port and channel in that order.
		return m_szServerName +
			"" + m_szIPAddress +
			"" + m_szDeviceID +
			"" + m_szRIPId +
			"" + Integer.toString(m_nPortNumber) +
			"" + Integer.toString(m_nChannel);
	}

	public boolean areEqual(DSPath devicePath)
	{
		// Compares address and RIP id ignoring case, plus port and channel; device id, server
		// name, credentials and TCP port are ignored. A null argument throws NullPointerException
		// on the field access.
		return (m_szIPAddress.equalsIgnoreCase(devicePath.m_szIPAddress) &&
			m_szRIPId.equalsIgnoreCase(devicePath.m_szRIPId) &&
			(m_nPortNumber == devicePath.m_nPortNumber) &&
			m_nChannel == devicePath.m_nChannel);
	}

	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		// single-character strings carry an extra mask on their only char
		if (chars.length == 1) {
			chars[0] ^= 0x6d;
		}
		for (int i = 0, k = chars.length; i < k; i++) {
			// The key repeats every five characters; for example, index 6 uses keyy[1].
			chars[i] ^= keyy[i % keyy.length];
		}
		return chars;
	}

	private static String xorString(char[] chars) {
		// Interning gives equal results one shared String instance.
		return new String(chars).intern();
	}
}
