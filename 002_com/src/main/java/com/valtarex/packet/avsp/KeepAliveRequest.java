/*
 * Sends a keep-alive request with a 16-byte packet and an empty payload; incoming data is ignored.
 */
package com.valtarex.packet.avsp;

public class KeepAliveRequest extends RequestPacket {
    /**
     * The same array is returned by every getPayload call, so writing into it changes later
     * payloads.
     */
    byte [] m_emptyBuffer  = new byte[8];

    /* Keep-alive Request Packet structure.

       TYPE
       LENGTH
       PAYLOAD.
       byte0 - byte7 empty
    */


      public KeepAliveRequest() {
          super(TYPE_KEEP_ALIVE);
          m_packetLength = 16;
      }


      public void setData(byte[] hdr, byte[] data) {
      }


      public byte[] getPayload() {
          return m_emptyBuffer;
      }

	public String getDisplayString()
	{
			return "KeepAlive";
	}
}
