/*
 * Gives secondary-channel packets a header with a zeroed signature, 1 in byte 4, the low byte of
 * m_packetId in byte 5, and getPacketLength() high byte first in bytes 6 and 7.
 */
package com.valtarex.packet.avsp;

public abstract class SecondaryChannelPacket extends AvspPacket
{
   protected int m_digitizer = 1;

   public SecondaryChannelPacket(int packetNum)
   {
      super(packetNum);
   }

   /*
    * used for secondary channels
   */
   public byte[] getHeader()
   {
      byte[] header = new byte[8];

      header[4] = 1;
      header[5] = (byte) ((m_packetId) & 0xff);
      int len = getPacketLength();
      header[6] = (byte) ((len >>> 8) & 0xff);
      header[7] = (byte) ((len) & 0xff);
      return header;
   }
}
