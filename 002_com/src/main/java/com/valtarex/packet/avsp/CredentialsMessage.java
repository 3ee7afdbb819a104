/*
 * Sends a temporary-credentials packet with an eight-byte zero payload, 16 bytes including the
 * header, and parses a reply into a username and password.
 */
package com.valtarex.packet.avsp;

public class CredentialsMessage extends RequestPacket {
	/*********************/
	/* Member Variables */
	/*********************/
	String m_username;
	String m_password;
	byte[] m_emptyBuffer;

	public CredentialsMessage() 
	{
		super( TYPE_TEMP_CREDENTIALS );
		m_emptyBuffer = new byte[8];
	}

	@Override
	public void setData( byte[] header, byte[] payload ) {
	    
	    // The username takes at most 32 bytes from offset 0 and ends at the first zero byte. The
	    // password follows the same rule from offset 32, and both are decoded with the platform's
	    // default charset.
	    int i = 0;
	    for( ; i < 32; ++i ) {
		if( payload[i] == 0 ) break;
	    }
	    m_username = new String( payload, 0, i );
	    
	    for( i = 0; i < 32; ++i ) {
		if( payload[32 + i] == 0 ) break;
	    }
	    m_password = new String( payload, 32, i );
	}

	@Override
	public byte[] getHeader() {
		return getHeader( m_packetId, getLength() );
	}

	@Override
	public byte[] getPayload() {
		return m_emptyBuffer;
	}

	public int getLength() {
		return 8 + 8;
	}

	public String getDisplayString() {
		return "RequestCredentialsMessage";
	}
	
	public String getUsername() {
		return m_username;
	}
	
	public String getPassword() {
		return m_password;
	}
}
