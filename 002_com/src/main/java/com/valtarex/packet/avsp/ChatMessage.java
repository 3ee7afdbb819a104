/*
 * Decodes an incoming chat message into its text and the numeric id of the client that sent it.
 * Only the three-argument setData works, because it needs the payload length to find the client id
 * at the end; the two-argument form throws and getPayload returns null.
 */
package com.valtarex.packet.avsp;

import java.io.UnsupportedEncodingException;

public class ChatMessage extends RequestPacket {
	/*********************/
	/*  Member Variables */
	/*********************/

	protected String chatMessage;
	private int clientId;
	
	/**
	 * The fixed length of 272 is set here, and setData does not change it.
	 */
	public ChatMessage() 
	{
		super( TYPE_CHAT_MESSAGE_RESPONSE );
		m_packetLength = 272;
	}

	@Override
    public void setData(byte[] header, byte[] payload, int length ) 
    {                
	    // payload ends with the client ID in its last 4 bytes
	    clientId = getInt( payload, length - 4 );
        // the rest of the payload holds the null-terminated message string
	    int payloadLen = length - 4;
	    // Stops at the first zero byte. With length 264 the scan covers bytes 0-259, so a payload
	    // starting 'h','i',0 yields the text "hi", and with no zero byte all 260 bytes become
	    // text.
	    for (int i = 0; i < payloadLen; i++) {
	        if (payload[i] == 0) {
	            payloadLen = i;
	            break;
	        }
	    }
	    try {
            chatMessage = new String( payload, 0, payloadLen, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
	@Override
	public void setData(byte[] header, byte[] payload) 
    {                
		throw new RuntimeException("Invalid call to setData( byte[] h, byte[] p ), please use setData( byte[] h, byte[] p, int payloadLength )");
     
    }
	
	public String getDisplayString() {
		return "Chat Message";
	}

	public int getLength() 
	{
        return m_packetLength;
    }

	public byte[] getPayload() 
	{
        return null;
    }
	
	public int getClientID() 
	{
	    return clientId;
	}
	
	public String getMessageText() 
	{
	    return chatMessage;
	}
	
	
}
