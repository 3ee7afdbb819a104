/*
 * Builds an outgoing chat message whose 256-byte payload holds the text, giving a packet length of
 * 264 with the header. Incoming data is not decoded: the two-argument setData throws and the
 * three-argument one does nothing.
 */
package com.valtarex.packet.avsp;

public class ChatBroadcastMessage extends RequestPacket {
	/*********************/
	/*  Member Variables */
	/*********************/

	protected String chatMessage;
	
	public ChatBroadcastMessage( String chatMessage ) 
	{
		super( TYPE_CHAT_MESSAGE_REQUEST );
        this.chatMessage = chatMessage;
        m_packetLength = 256 + 8; // 256 for chat message + 8 for header
	}

	@Override
    public void setData(byte[] header, byte[] payload) 
    {                
		throw new RuntimeException("Invalid call to setData( byte[] h, byte[] p ), please use setData( byte[] h, byte[] p, int payloadLength )");
    }
    
	@Override
    public void setData(byte[] header, byte[] payload, int length) 
    {                
        // Do nothing
    }

	public String getDisplayString() {
		return "Chat Message";
	}

	public int getLength() 
	{
        return m_packetLength;
    }

	/**
	 * The buffer is always 256 bytes, and any bytes setUTF8 does not write stay zero; setUTF8 is
	 * given the text's character count as the length.
	 */
	public byte[] getPayload() 
	{
        byte[] payload = new byte[256];
        setUTF8(chatMessage, payload, 0, chatMessage.length() );
        return payload;
    }
	
	
}
