/*
 * Request that carries a codec number and a parameter string. The payload is a two-byte codec, a
 * two-byte length and the string, so the packet length is 12 plus the string length. setData with
 * bytes ignores its input.
 */
package com.valtarex.packet.avsp;

public class SetCodecParameterMessage extends RequestPacket {
	protected int m_codec = 0;
	protected String m_parameters;
	protected String m_description;

	public SetCodecParameterMessage(int codec, String parameters) {
		super(TYPE_SET_CODEC_PARAMETERS);
		
		m_codec = codec;
		m_parameters = parameters;
		m_packetLength = 12 + m_parameters.length();
	}

	public void setData(String params) {
		m_parameters = params;
	}

	public void setData(byte[] hdr, byte[] data) {
	}
	

	public String getDisplayString() {
		return m_description + "(" + m_parameters + ")";
	}

	public int getLength() {
		return 12 + m_parameters.length();
	}

	public byte[] getPayload() {
		// Sizes use String.length(), the char count. For example, "abc" gives a 7-byte payload and
		// a length of 15.
		byte[] data = new byte[4 + m_parameters.length()];
		setShort(m_codec, data, 0);
		setShort(m_parameters.length(), data, 2);
		setUTF8(m_parameters, data, 4, m_parameters.length());
		return data;
	}

}
