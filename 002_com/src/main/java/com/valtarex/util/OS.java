/*
 * Detects the host operating system from the os.name property and caches one label constant in
 * m_szOsName, which getOsId and getOsName share, so whichever runs first fixes what both return
 * afterwards. An unrecognised name leaves the cache null, so detection reruns on each call, and
 * the isX predicates catch the resulting NullPointerException to return false.
 */
package com.valtarex.util;

public class OS
{
    public static final String WINDOWS = "Windows";
    public static final String LINUX = "Linux";
    public static final String SOLARIS = "Solaris";
    public static final String MACINTOSH = "MacIntosh";
    public static final String UNKNOWN = "Unknown";

    protected static String m_szOsName = null;

    public static Object getOsId()
    {
        if (m_szOsName == null)
        {
            String szTmp = System.getProperty("os.name").toLowerCase();

            // Substring tests on the lower-cased name: "Windows 10" contains "window", "SunOS"
            // maps to SOLARIS via "sunos", and "Mac OS X" contains "mac"; windows is checked
            // before mac.
            if (szTmp.indexOf("window") != -1)
            {
                m_szOsName = WINDOWS;
            } else if (szTmp.indexOf("linux") != -1)
            {
                m_szOsName = LINUX;
            } else if (szTmp.indexOf("solaris") != -1)
            {
                m_szOsName = SOLARIS;
            } else if (szTmp.indexOf("sunos") != -1)
            {
                m_szOsName = SOLARIS;
            } else if (szTmp.indexOf("mac") != -1)
            {
               m_szOsName = MACINTOSH;
            }
        }
        return m_szOsName;
    }
    
    public static Object getOsName()
    {
        if (m_szOsName == null) {
            String osname = System.getProperty("os.name");
            // The prefix tests are case-sensitive against the unmodified property value, while the
            // linux and solaris tests ignore case.
            if (osname.startsWith("windows"))
                m_szOsName = WINDOWS;
            else if (osname.equalsIgnoreCase("linux"))
                m_szOsName = LINUX;
            else if (osname.equalsIgnoreCase("solaris"))
                m_szOsName = SOLARIS;
            else if (osname.startsWith("mac os x"))
                m_szOsName = MACINTOSH;
        }
        
        return m_szOsName;
    }
    
    public static boolean isWindows()
    {
        try
        {
            return getOsId().equals(WINDOWS);
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }

    public static boolean isSolaris()
    {
        try
        {
            return getOsId().equals(SOLARIS);
        }
        catch(NullPointerException e)
        {
            return false;
        }
    }
    
    public static boolean isLinux()
    {
        try
        {
            return getOsId().equals(LINUX);
        }
        catch(NullPointerException e)
        {
            return false;
        }
    }

    public static boolean isMacIntosh()
    {
        try
        {
            return getOsId().equals(MACINTOSH);
        }
        catch(NullPointerException e)
        {
            return false;
        }
    }
}
