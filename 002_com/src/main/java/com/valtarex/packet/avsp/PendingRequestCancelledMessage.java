/*
 * Decodes a notice that a pending share request was dropped: setData reads a reason code from byte
 * 0 and a 16-bit request id from bytes 1-2, which the getters return. The reason codes are the
 * public constants below. Both constructors pass straight to RequestPacket, and the
 * single-argument one also logs the arrival.
 */
package com.valtarex.packet.avsp;

import java.io.IOException;
import java.util.Date;

/**
 * This packet is sent if a pending request to share the KVM session
 * has been abandoned for some reason.
 */
public class PendingRequestCancelledMessage extends RequestPacket
{
    private static final String messageName = "PendingRequestCancelledMessage";
    
    /**
     * Reason codes to compare with getCancelReason.
     */
    public static final int CANCELLED_DISCONNECT_REQUEST = 0;
    public static final int REJECTED_PREEMPTION_REQUEST = 1;
    public static final int PREEMPTION_RECIEVED_SHARE_CANCELLED = 2;
    public static final int CANCELLED_SHARE_REQUEST = 3;
    
    protected int cancelReason;
    protected int shareRequestId;
    
    /**
     * @return Returns the cancelReason.
     */
    public int getCancelReason()
    {
        return cancelReason;
    }
    
    /**
     * @return Returns the shareRequestId.
     */
    public int getShareRequestId()
    {
        return shareRequestId;
    }

    public PendingRequestCancelledMessage(int packetType)
    {
        super(packetType);
        System.out.println(new Date() + "Request cancelled message recieved");
    }

	public PendingRequestCancelledMessage(int packetType, byte [] header, byte [] data )
    {
		super( packetType, header, data );
	}

    public void setData(byte[] header, byte[] data) throws IOException {
        // Signed byte: codes 0-3 read as they are, but bytes above 0x7F would come back negative.
        cancelReason    = data[0] ;
        // High byte first: 0x01, 0x2C gives 300.
        shareRequestId  = (data[1] & 0xff) << 8 | (data[2] & 0xff);
        System.out.println("From Pending Request Cancelled:"+data[1]+":"+data[2]);
    }

    public byte[] getPayload() {
        return m_header;
    }

	public String getDisplayString() {
		return "PendingRequestCancelledMessage";
	}
}
