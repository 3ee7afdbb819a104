/*
 * Tells whether a textual IP address belongs to this machine by walking every network interface's
 * addresses. It returns true on the first match, logged through Trace, and false when none match
 * or the enumeration throws.
 */
package com.valtarex.util;

import com.valtarex.util.log.Trace;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

	private static final String TRACE_CONTEXT = "NetworkUtil";
	
	public static boolean isLocalAddress(String localAddress)
	{
		boolean isLocalAddress = false;
		
		try {
			Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while(netInterfaces.hasMoreElements())
			{
			    NetworkInterface networkInterface = (NetworkInterface)netInterfaces.nextElement();
			    Enumeration inetAddresses = networkInterface.getInetAddresses();
			    while(inetAddresses.hasMoreElements()) 
			    {
			    	String ip = ((InetAddress)inetAddresses.nextElement()).getHostAddress();
			    	if (ip != null) {
			    		// This compares text, so the same address written in another notation does
			    		// not match.
			    		if (ip.equalsIgnoreCase(localAddress))
			    		{
			    			isLocalAddress = true;
			    			Trace.logInfo(TRACE_CONTEXT, "NetworkUtil.isLocalAddress() [" + localAddress + "][" + ip + "][TRUE]");
			    			return isLocalAddress;
			    		}
			    	}        
			    }            
			}             
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return isLocalAddress;
	}
}
