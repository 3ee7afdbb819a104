/*
 * Holds the video bytes found after a received payload's first 8 bytes. Encoding through getHeader
 * or getPayload is not supported.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class BlueSkyVideoPacket extends ResponsePacket
{
    public BlueSkyVideoPacket(int packetID) {
        super(packetID);
    }

    byte [] m_videoData;
    static OutputStream CaptureFile;    

    /**
     * Runs once at class load. A failure to open the file is printed and leaves CaptureFile null
     * rather than stopping class loading.
     */
    static
    {
    	try
    	{
    		CaptureFile = new FileOutputStream("/tmp/bs.cap");
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    	}
    }
	
    public void setData(byte[] header, byte[] payload) {
        // Payloads shorter than 8 bytes give a negative array size and throw.
        m_videoData= new byte[payload.length - 8];
        System.arraycopy(payload,8,m_videoData,0, m_videoData.length);		
	}
	
	public void processPacket(AvspKvmSession avspKvmSession) throws Exception 
    {
    }
	
    /**
     * This method is not implemented.
     */
    public byte[] getHeader() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * This method is not implemented.
     */
    public byte[] getPayload() {
        throw new RuntimeException("Not implemented");
    }
	
	public String getDisplayString() {
        return "Blue Sky Video Packet";
    }
}
