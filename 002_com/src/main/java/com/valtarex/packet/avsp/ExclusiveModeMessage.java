/*
 * Sends a request to turn exclusive mode on or off. Byte 0 of the eight-byte payload is 1 to
 * enable and 0 to disable, the other bytes stay zero, and the total length is 16.
 */
package com.valtarex.packet.avsp;

public class ExclusiveModeMessage extends AvspPacket {

	/***********************/
	/* Member Variables    */
	/***********************/
	boolean enbExcl;

	public ExclusiveModeMessage(boolean enbExcl) 
	{
		super( TYPE_EXCLUSIVE_MODE );
		m_packetLength = 16;
		this.enbExcl = enbExcl;
	}

	@Override
	public void setData(byte[] header, byte[] payload) 
	{
		// Incoming data is ignored; the flag comes only from the constructor.
		return;
	}


	@Override
	public byte[] getPayload() 
	{        
        byte[] payload = new byte[8];            
        int e = 0;
        if( enbExcl)
            e = 1;
        payload[0] = (byte)(e & 0xff);
        return payload;
	}

	public String getDisplayString() 
	{    	
		return "ExclusiveModeReq";		
	}

}
