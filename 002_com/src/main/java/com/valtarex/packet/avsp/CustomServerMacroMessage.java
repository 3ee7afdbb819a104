/*
 * Carries a macro message whose header and payload are kept exactly as received, so getHeader and
 * getPayload return those same arrays. setData also extracts the message type, the announced
 * length and the payload as text. Until setData runs, both arrays are empty and the parsed values
 * are zero or empty.
 */
package com.valtarex.packet.avsp;

public class CustomServerMacroMessage extends AvspPacket 
{
	/***********************/
	/* Member Variables    */
	/***********************/

	private int messageType = 0;
	private int messageLength = 0;
	private String messageBuffer = "";
	private byte[] header = new byte[0];
	private byte[] payload = new byte[0];
		
	/***********************/
	/* Constructors        */
	/***********************/
	
	public CustomServerMacroMessage() 
	{
		super( TYPE_SERVER_MACRO_RESPONSE );
	}
	
	/***********************/
	/* Internal Methods    */
	/***********************/

    @Override
    public void setData(byte[] aHeader, byte[] aPayload)
    {        		
    	header = aHeader;
    	payload = aPayload;
		// Fields are parsed only for an eight-byte header; a header of any other size still
		// replaces the stored arrays but leaves the type, length and text unchanged. Whatever
		// bytes 0-3 hold, the type comes from bytes 4-5 and the length from bytes 6-7.
		if (aHeader.length == 8) {
			if (aHeader[0] == (byte) 'C' && aHeader[1] == (byte) 'S' && aHeader[2] == (byte) 'C' && aHeader[3] == (byte) 'O')
			{
				messageType = getShort( aHeader, 4 ); 
				messageLength = getShort( aHeader, 6 ); 
				// The payload is decoded with the platform's default charset.
				messageBuffer = new String(aPayload); 
			}
			else
			{
				messageType = getShort( aHeader, 4 ); 
				messageLength = getShort( aHeader, 6 ); 
				messageBuffer = new String(aPayload); 
			}
        }
    }

    /**
     * Returns the received header instead of building one from m_packetId, so it is empty until
     * setData runs.
     */
    @Override
    public byte[] getHeader()
    {
        return header;
    }

    @Override
    public byte[] getPayload()
    {
    	return payload;    	
    }
    
	/*******************/
	/* Accessors       */
	/*******************/

	public String getDisplayString()
	{
		return "CustomServerMacroMessage";
	}
	
	public int getMessageType()
	{
		return messageType;
	}

	public int getMessageLength()
	{
		return messageLength;
	}
	
	public String getMessageBuffer()
	{
		return messageBuffer;
	}
	
    public byte[] getMessageinBytes()
    {
    	return getPayload();
    }
}
