/*
 * Parses a comma-separated path of keyed tokens (a:, p:, u:, w:, r:, c:, d:, s:, l:) into
 * connection settings, throwing ExceptionRequestFailed when required entries are missing or
 * conflict. All parsing happens in the string constructor. It finds each key with indexOf and cuts
 * the value with getStringParam or getIntParam. The getters expose the result, getDisplayName
 * builds a label from whichever identifier is set, and areEqual compares two paths.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

public class DSPath
{
    private static final String  CNAME               = "DSPath";

    /* ================ Resource management ================ */

    static final ResourceManager RES                 = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));

    /* ================ Trace context ================ */

    static final String          TRACE_CONTEXT       = "VirtualMedia";

    /* ================ Static constants ================ */

    private static final int     RIP_ID_EXPECTED_LENGTH = 13;

    /* ================ Class properties ================ */

    private String               m_szIPAddress       = "";
    /**
     * Stays 0 when p: is absent or when TcpPortSpecifiedOnPath moves the value to
     * m_nTcpPortNumber; the checks and getDisplayName treat 0 as no port.
     */
    private int                  m_nPortNumber       = 0;
    /**
     * Holds at most RIP_ID_EXPECTED_LENGTH (13) characters, and empty means no RIP ID.
     */
    private String               m_szRIPId           = "";
    private int                  m_nChannel          = 0;
    private String               m_szDeviceID        = "";
    private String               m_szServerName      = "";
    private String               m_szUserName        = "";
    private String               m_szPassword        = "";
    private int                  m_nLoginTimeOut     = 30;
    /**
     * Only set from p: when TcpPortSpecifiedOnPath is on, and it alone satisfies the rule that
     * some target be given.
     */
    private int                  m_nTcpPortNumber    = 0;

    /* ================ Instance methods ================ */

    public DSPath(String szPath) throws ExceptionRequestFailed
    {
        /* ================ Variables declaration ================ */
        int nIndex;

        if ((nIndex = szPath.indexOf("a:")) >= 0)
        {
            // only accepted at the start or right after a comma
            if (nIndex <= 0 || szPath.charAt(nIndex - 1) == ',')
            {
                m_szIPAddress = getStringParam(szPath.substring(nIndex + 2));
            }
        }
        else
        {
            throw new ExceptionRequestFailed("Address not found in path");
        }

        if ((nIndex = szPath.indexOf("p:")) >= 0)
        {
            try
            {
                // An empty or non-numeric value such as "p:," raises NumberFormatException, which
                // is rewrapped so callers only see ExceptionRequestFailed.
                m_nPortNumber = getIntParam(szPath.substring(nIndex + 2));
                // With this option on, the value becomes the TCP port and the regular port is
                // cleared, so the r:/p: exclusion check below no longer sees it.
                if (OptionsFile.getBoolean("TcpPortSpecifiedOnPath", false) == true)
                {
                    m_nTcpPortNumber = m_nPortNumber;
                    m_nPortNumber = 0;
                }
            }
            catch (NumberFormatException exc)
            {
                throw new ExceptionRequestFailed("Invalid port number found in path");
            }
        }

        if ((nIndex = szPath.indexOf("u:")) >= 0)
        {
            m_szUserName = getStringParam(szPath.substring(nIndex + 2));
        }
        else
        {
            if (OptionsFile.getBoolean("UserNameMustBeOnPath", false) == true)
            {
                throw new ExceptionRequestFailed("No user name");
            }
        }

        if ((nIndex = szPath.indexOf("w:")) >= 0)
        {
            m_szPassword = getStringParam(szPath.substring(nIndex + 2));
        }
        else
        {
            if (OptionsFile.getBoolean("UserNameMustBeOnPath", false) == true)
            {
                throw new ExceptionRequestFailed("No password");
            }
        }

        if ((nIndex = szPath.indexOf("r:")) >= 0)
        {
            m_szRIPId = getStringParam(szPath.substring(nIndex + 2));
            // Only an over-long ID is rejected; an empty value from "r:," is accepted and counts
            // as no RIP ID.
            if (m_szRIPId.length() > RIP_ID_EXPECTED_LENGTH)
                throw new ExceptionRequestFailed("RIP ID wrong length");
        }

        // RIP ID and port are alternative ways to pick the target; "p:0" counts as no port here.
        if (m_nPortNumber != 0 && m_szRIPId.length() > 0)
        {
            throw new ExceptionRequestFailed("Both RIP ID and port number specified in path");
        }

        if (m_nPortNumber == 0 && m_szRIPId.length() == 0 && m_nTcpPortNumber == 0)
        {
            throw new ExceptionRequestFailed("Neither RIP ID or port number specified in path");
        }

        if ((nIndex = szPath.indexOf("c:")) >= 0)
        {
            // only accepted at the start or right after a comma
            if (nIndex <= 0 || szPath.charAt(nIndex - 1) == ',')
            {
                try
                {
                    m_nChannel = getIntParam(szPath.substring(nIndex + 2));
                }
                catch (NumberFormatException exc)
                {
                    throw new ExceptionRequestFailed("Invalid cascade channel number found in path");
                }
            }
        }

        if ((nIndex = szPath.indexOf("d:")) >= 0)
        {
            // only accepted at the start or right after a comma
            if (nIndex <= 0 || szPath.charAt(nIndex - 1) == ',')
            {
                m_szDeviceID = getStringParam(szPath.substring(nIndex + 2));
            }
        }

        if ((nIndex = szPath.indexOf("s:")) >= 0)
        {
            // Unlike the other keys, the server name takes the whole rest of the path, commas
            // included. Example: s:"Rack 1",l:60 leaves "Rack 1",l:60 with its quotes. The leading
            // quote is dropped and everything from the last quote on is cut, giving Rack 1.
            m_szServerName = szPath.substring(nIndex + 2);
            if (m_szServerName.length() > 0 && m_szServerName.charAt(0) == '\"')
            {
                m_szServerName = m_szServerName.substring(1);
                nIndex = m_szServerName.lastIndexOf('\"');
                if (nIndex >= 0)
                {
                    m_szServerName = m_szServerName.substring(0, nIndex);
                }
            }
        }
        // Parsed inline rather than by getIntParam, so a bad value keeps the default of 30 instead
        // of failing the path.
        if ((nIndex = szPath.indexOf("l:")) >= 0)
        {
            String szTmp = getStringParam(szPath.substring(nIndex + 2));
            try
            {
                m_nLoginTimeOut = (new Integer(szTmp)).intValue();
            }
            catch (Exception exc)
            {
                // take default
            }

        }
    }

    /**
     * Does no validation; port, RIP ID, channel, credentials and timeout keep their field
     * defaults.
     */
    public DSPath(String szIpAddress, String szDeviceID, String szServerName)
    {
        Trace.logInfo(TRACE_CONTEXT, "DSPath constructor szIpAddress=" + szIpAddress + " szDeviceID=" + szDeviceID
            + " + szServerName=" + szServerName);
        m_szIPAddress = szIpAddress;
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

    /**
     * Returns the derived display name, so with no s: value it yields the RIP-ID or port label.
     */
    public final String getServerName()
    {
        return getDisplayName();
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

    /**
     * Returns szStr up to the earlier of its first comma and first space, or the whole string if
     * neither occurs. Example: "admin pw,x" gives "admin", and ",x" gives "".
     */
    private String getStringParam(String szStr)
    {
        int n1;
        int n2;
        int nIndex;

        n1 = szStr.indexOf(",");
        n2 = szStr.indexOf(" ");
        if (n1 >= 0 && n2 >= 0)
            nIndex = (n1 > n2) ? n2 : n1;
        else if (n1 >= 0)
            nIndex = n1;
        else if (n2 >= 0)
            nIndex = n2;
        else
            nIndex = szStr.length();

        return szStr.substring(0, nIndex);
    }

    /**
     * Cuts the token as getStringParam does, then parses it as a decimal int; an empty or
     * non-numeric token throws NumberFormatException.
     */
    private int getIntParam(String szStr) throws NumberFormatException
    {
        int n1;
        int n2;
        int nIndex;

        n1 = szStr.indexOf(",");
        n2 = szStr.indexOf(" ");
        if (n1 >= 0 && n2 >= 0)
            nIndex = (n1 > n2) ? n2 : n1;
        else if (n1 >= 0)
            nIndex = n1;
        else if (n2 >= 0)
            nIndex = n2;
        else
            nIndex = szStr.length();

        return (new Integer(szStr.substring(0, nIndex))).intValue();
    }

    /**
     * Picks the first that applies: the server name, the RIP ID, the port, then the
     * DSPath_DISPLAY_NAME_DEFAULT text. A positive channel formats the RIP or port case through a
     * resource pattern; RIP ID ABC on channel 2 passes ("ABC", "2"). The TCP port is not
     * consulted.
     */
    public String getDisplayName()
    {
        String szName = m_szServerName;
        if (0 == szName.length())
        {
            if (m_szRIPId.length() > 0)
            {
                if (m_nChannel > 0)
                {
                    Object[] arguments =
                        { m_szRIPId, Integer.toString(m_nChannel) };
                    szName = MessageFormat.format(RES.getString("DSPath_DISPLAY_NAME_RIP"), arguments);
                }
                else
                {
                    szName = m_szRIPId;
                }
            }
            else
            {
                if (m_nPortNumber > 0)
                {
                    if (m_nChannel > 0)
                    {
                        Object[] arguments =
                            { Integer.toString(m_nPortNumber), Integer.toString(m_nChannel) };
                        szName = MessageFormat.format(RES.getString("DSPath_DISPLAY_NAME_PORT"), arguments);
                    }
                    else
                    {
                        szName = Integer.toString(m_nPortNumber);
                    }
                }
                else
                {
                    szName = RES.getString("DSPath_DISPLAY_NAME_DEFAULT");
                }
            }

        }
        return szName;
    }

    /**
     * Credentials, timeout and TCP port are left out of this string.
     */
    public String toString()
    {
        return m_szServerName + "_" + m_szIPAddress + "_" + m_szDeviceID + "_" + m_szRIPId + "_"
            + Integer.toString(m_nPortNumber) + "_" + Integer.toString(m_nChannel);
    }

    /**
     * Address and RIP ID are compared ignoring case. Device, server name, credentials and TCP port
     * do not affect the result, and a null argument throws NullPointerException.
     */
    public boolean areEqual(DSPath dspCmp)
    {
        if (m_szIPAddress.equalsIgnoreCase(dspCmp.m_szIPAddress) == true
            && m_szRIPId.equalsIgnoreCase(dspCmp.m_szRIPId) == true && m_nPortNumber == dspCmp.m_nPortNumber
            && m_nChannel == dspCmp.m_nChannel)
        {
            return true;
        }
        return false;
    }
}
