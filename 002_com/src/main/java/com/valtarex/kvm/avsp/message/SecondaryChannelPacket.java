/*
 * Base class that builds the 8-byte header for its subclasses from their packet id and packet
 * length, leaving the payload to them.
 */
package com.valtarex.kvm.avsp.message;

public abstract class  SecondaryChannelPacket extends AvspPacket {
	protected int m_digitizer = 1;
	
	public SecondaryChannelPacket(int packetId) {
		super(packetId);
	}
	
	public byte[] getHeader()
	{
		byte[] sessionHeader = new byte[8];
		
		// Bytes 0-3 stay zero, byte 4 is always 1, and byte 5 keeps only the low byte of the
		// packet id.
		sessionHeader[4] = 1;
		sessionHeader[5] = (byte)(m_packetId & 0xFF);

		int len = getPacketLength();
		// The length goes high byte first into bytes 6-7, so 36 gives 0x00, 0x24; only the low 16
		// bits fit.
		sessionHeader[6] = (byte)((len >>> 8) & 0xFF);
		sessionHeader[7] = (byte)(len & 0xFF);

		return sessionHeader;
	}	
}
