package com.valtarex.kvm.avsp.message;

/**
 * <code>
 *  struct
 * 	{
 * 	  unsigned short reserved1;
 * 	  unsigned short reserved2;
 * 	  unsigned short reserved3;
 * 	  unsigned short reserved4;
 * 	} AutoVideoAdjust;
 * 
 * </code>
 *
 */
public class AutoVideoAdjust extends RequestPacket {

	byte[] m_emptyBuffer = new byte[8];
	
	public AutoVideoAdjust() {
		super(TYPE_AUTO_VIDEO_ADJUST);
		// Sends an 8-byte header plus the 8 zero bytes of the empty struct.
		m_packetLength =16;
	}

	/**
	 * Ignore - empty struct
	 */
	public void setData(byte [] header, byte[] payload){
	}
	
	public byte [] getPayload() {
		return m_emptyBuffer;
	}

	public String getDisplayString() {
		return "AutoVideoAdjust";
	}
}
