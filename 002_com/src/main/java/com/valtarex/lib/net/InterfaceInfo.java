/*
 * Describes one network interface as the native networking library reports it: its address,
 * broadcast address, netmask and its up, broadcast, loopback, point-to-point and multicast flags.
 * getAll asks the native side for every interface, but only if the library was loaded when the
 * class initialised, and it returns null when the library was not loaded or the native call
 * throws. get scans that list for the interface whose address bytes match. isInNetwork decides
 * whether another address lies in this interface's subnet by comparing masked bytes.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.debug.Trace;

import java.util.Arrays;

public class InterfaceInfo
{
    /**
     * Read once when the class initialises; getAll never checks again, so the value stays fixed
     * from then on.
     */
    private static final boolean m_bLibLoaded = NetworkingNativeLibrary.isLoaded();
    private byte[]  m_abyIp;
    private byte[]  m_abyBroadcastIp;
    private byte[]  m_abyNetmask;
    private boolean m_bUp;
    private boolean m_bBroadcast;
    private boolean m_bLoopback;
    private boolean m_bPointToPoint;
    private boolean m_bMulticast;

    /**
     * No Java code in this class calls this constructor; callers get instances only through
     * getAll, which passes on what nativeGetAll returns.
     */
    private InterfaceInfo (byte[] abyIp, byte[] abyBroadcastIp, byte[] abyNetmask, boolean bUp,
      boolean bBroadcast, boolean bLoopback, boolean bPointToPoint, boolean bMulticast)
    {
        m_abyIp=abyIp;
        m_abyBroadcastIp=abyBroadcastIp;
        m_abyNetmask=abyNetmask;
        m_bUp=bUp;
        m_bBroadcast=bBroadcast;
        m_bLoopback=bLoopback;
        m_bPointToPoint=bPointToPoint;
        m_bMulticast=bMulticast;
    }
    
    /**
     * Returns the stored array itself, not a copy, so a caller that changes it also changes what
     * isInNetwork and get compare against.
     */
    public byte[] getIp()
    {
        return m_abyIp;
    }

    public byte[] getBroadcastIp()
    {
        return m_abyBroadcastIp;
    }

    public byte[] getNetmask()
    {
        return m_abyNetmask;
    }

    public boolean isInNetwork (byte[] abyIp)
    {
        if (m_abyIp==null || m_abyNetmask==null)
        {
            return false;
        }
        if (abyIp == null)
        {
            return false;
        }
        if (m_abyIp.length != m_abyNetmask.length || m_abyIp.length != abyIp.length)
        {
            return false;
        }
        for (int iIndex = 0; iIndex < abyIp.length; iIndex++)
        {
            if ((abyIp[iIndex] & m_abyNetmask[iIndex]) != (m_abyIp[iIndex] & m_abyNetmask[iIndex]))
            {
                return false;
            }
        }
        return true;
    }

    public boolean isUp()
    {
        return m_bUp;
    }

    public boolean isLoopbackRunning()
    {
        return m_bLoopback;
    }

    public boolean isPointToPoint()
    {
        return m_bPointToPoint;       
    }

    public boolean isMulticastSupported()
    {
        return m_bMulticast;       
    }

    public boolean isBroadcastSupported()
    {
        return m_bBroadcast;       
    }

    private static native InterfaceInfo[] nativeGetAll();

    /**
     * Logs and returns null, never an empty array, on either failure, so callers must test for
     * null.
     */
    public static InterfaceInfo[] getAll()
    {
        if (m_bLibLoaded)
        {
            try
            {
                return nativeGetAll();
            }
            catch(Throwable e)
            {
                Trace.logError("InterfaceInfo:getAll", "Could Not Access Native Code", e);
                return null;
            }
        }
        Trace.logError("InterfaceInfo:getAll", "No Library Loaded");
        return null;
    }

    /**
     * Linear search for exact byte equality. Returns null when getAll fails, when no interface has
     * that address, or when aby is null, because every entry is then skipped.
     */
    public static InterfaceInfo get(byte[] aby)
    {
        InterfaceInfo[] array=getAll();
        if (array==null)
        {
            return null;
        }
        for (int i=0; i<array.length; i++)
        {
            InterfaceInfo ii=array[i];
            byte[] abyX=ii.getIp();
            if (abyX==null || aby==null)
            {
                continue;
            }
            if (Arrays.equals(aby, abyX))
            {
                return ii;
            }
        }
        return null;
    }
}
