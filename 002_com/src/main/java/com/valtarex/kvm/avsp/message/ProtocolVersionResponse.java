/*
 * Reply carrying the peer's protocol version. setData keeps the first two payload bytes as the
 * major and minor numbers, and processPacket only prints them.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.avsp.AvspKvmSession;

public class ProtocolVersionResponse extends ResponsePacket
{
   int m_majorVersion;
   int m_minorVersion;

   public ProtocolVersionResponse(int packetId)
   {
      super(packetId);
   }

   public void setData(byte[] header, byte[] data)
   {
      // Both bytes are read as signed, so a version byte above 127 would show as negative.
      m_majorVersion = data[0];
      m_minorVersion = data[1];
   }

   public void processPacket(AvspKvmSession session) throws Exception
   {
      System.out.println(" Protocol version: " + m_majorVersion + ", " + m_minorVersion);
   }

   public byte[] getHeader()
   {
      throw new RuntimeException("Not implemented");
   }

   public byte[] getPayload()
   {
      throw new RuntimeException("Not implemented");
   }

   public String getDisplayString()
   {
      return "Protocol Version" ;
   }


}
