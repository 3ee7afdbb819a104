/*
 * Request with packet id 1063. Its 8-byte payload starts with a timeout, 30 by default, and both
 * the header and the packet length use 16.
 */
package com.valtarex.kvm.avsp.message;

public class RequestCredentialsMessage extends RequestPacket
{
   byte[] m_payloadBuffer = new byte[8];
   protected int m_timeout = 30;

   public RequestCredentialsMessage()
   {
      super(1063);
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
      // The same buffer is rewritten with the current m_timeout and returned on every call. A
      // caller that keeps the array sees the later writes.
      setInt(m_timeout, m_payloadBuffer, 0);
      return m_payloadBuffer;
   }

   public int getLength()
   {
      return 16;
   }

   public String getDisplayString()
   {
      return "RequestCredentialsMessage";
   }

   /**
    * @see com.valtarex.kvm.avsp.message.AvspPacket#getPacketLength()
    */
   public int getPacketLength()
   {
      return getLength();
   }
}
