/*
 * Builds a request with a caller-chosen id and no content: an eight-byte zero payload, a 16-byte
 * total length and the given description as its display string. Incoming data is ignored.
 */
package com.valtarex.packet.avsp;

public class EmptyMessage extends RequestPacket {

	protected String m_description;

	public EmptyMessage( int id, String description ) 
    {
		super( id );
        m_packetLength = 16;
		m_description = description;
	}
	
	public void setData(byte[] header, byte[] payload) 
    {                
        // Do nothing
    }

	public String getDisplayString() {
		return m_description;
	}

    public int getLength() {
        return 8+8;
    }

    public byte[] getPayload() {
        return new byte[8];
    }

}
