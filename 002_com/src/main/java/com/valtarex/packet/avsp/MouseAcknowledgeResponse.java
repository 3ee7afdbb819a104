/*
 * Decodes a mouse acknowledgement whose first data byte is a count; getPayload throws, so it is
 * never encoded.
 */
package com.valtarex.packet.avsp;

/**
 * RV Mouse Acknowledge packet
 *
 */
public class MouseAcknowledgeResponse extends ResponsePacket {
    int m_ackCount;

    public MouseAcknowledgeResponse() {
        super(TYPE_MOUSE_ACK);
    }

    public void setData(byte[] hdr, byte[] data) {
        // The byte cast sign-extends, so counts above 127 come back negative.
        m_ackCount = (byte) (data[0] & 0xff);
    }

    public int getAckCount() {
    	return m_ackCount;
    }
    
	public byte[] getPayload() {
	    throw new RuntimeException("Not implemented");
	}

	public String getDisplayString() {
		return "MouseAcknowledgeResponse";
	}
}
