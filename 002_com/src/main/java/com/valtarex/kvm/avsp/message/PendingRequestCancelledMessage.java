/*
 * Decodes a notice that a pending request was cancelled or rejected. setData takes the reason code
 * from the first payload byte and a 16-bit share request id from the next two bytes, and the
 * getters return them. The three-argument constructor keeps the raw header and payload through
 * RequestPacket.
 */
package com.valtarex.kvm.avsp.message;

import java.io.IOException;
import java.util.Date;

public class PendingRequestCancelledMessage extends RequestPacket
{
   private static final String messageName = "PendingRequestCancelledMessage";

   /**
    * Reason codes that can arrive in the first payload byte. getCancelReason returns the code as
    * received.
    */
   public static final int CANCELLED_DISCONNECT_REQUEST = 0;

   public static final int REJECTED_PREEMPTION_REQUEST = 1;

   public static final int PREEMPTION_RECIEVED_SHARE_CANCELLED = 2;
   
   public static final int CANCELLED_SHARE_REQUEST = 3;

   protected int cancelReason;

   protected int shareRequestId;

   public int getCancelReason()
   {
      return this.cancelReason;
   }

   public int getShareRequestId()
   {
      return this.shareRequestId;
   }

   public PendingRequestCancelledMessage(int packetId)
   {
      super(packetId);
      System.out.println( new Date() + "Request cancelled message recieved" );
      
   }

   public PendingRequestCancelledMessage(int packetId, byte[] header, byte[] payload)
   {
      super(packetId, header, payload);
   }

   /**
    * @see com.valtarex.kvm.avsp.message.AvspPacket#setData(byte[], byte[])
    */
   public void setData(byte[] header, byte[] data) throws IOException
   {
      // The reason byte is not masked. Codes 0 to 127 come through unchanged, and a byte of 0x80
      // or above becomes negative.
      this.cancelReason = data[0];
      // Java bytes are signed, so data[1] and data[2] are masked to their unsigned values before
      // combining. With data = {reason, 0x01, 0x02} the id is 0x0102 =
      // 258.
      this.shareRequestId = (((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
      
      System.out.println( "From Pending Request Cancelled:" + data[1] + ":" + data[2] );
   }

   /**
    * @see com.valtarex.kvm.avsp.message.AvspPacket#getPayload()
    */
   public byte[] getPayload()
   {
      return m_header;
   }

   public String getDisplayString()
   {
      return messageName;
   }
}
