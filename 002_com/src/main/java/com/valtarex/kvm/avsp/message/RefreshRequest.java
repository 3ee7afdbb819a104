/*
 * Request with packet id 769, a 16-byte length and a payload of eight zero bytes.
 */
package com.valtarex.kvm.avsp.message;

public class RefreshRequest extends RequestPacket
{

   byte[] m_emptyBuffer = new byte[8];

   public RefreshRequest(boolean autoRedis)
   {
      super(769);
   }

   public void setData(byte[] header, byte[] data)
   {
   }

   public byte[] getHeader()
   {
       return (getHeader(m_packetId, 16));
   }

   /**
    * @see com.valtarex.kvm.avsp.message.AvspPacket#getPayload()
    */
   public byte[] getPayload()
   {
      // A new zeroed array is built on every call, so changing a returned payload does not affect
      // later calls.
      return new byte[8];
   }

   public int getLength()
   {
      return 16;
   }

   public String getDisplayString()
   {
      return "Refresh";
   }
}
