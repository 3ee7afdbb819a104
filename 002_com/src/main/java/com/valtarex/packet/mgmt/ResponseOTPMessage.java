/*
 * Response packet of type 0x1FA7 that shows a fixed display string and exposes a sessionID field,
 * which starts at 0 and is not assigned anywhere in this class.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.ResponsePacket;

public class ResponseOTPMessage extends ResponsePacket{
     int sessionID;
    
    public ResponseOTPMessage() {
        super(0x1FA7); // 8103
    }

    public byte[] getPayload() {
        return null;
    }

    public String getDisplayString() {
       StringBuffer buf = new StringBuffer();
        buf.append("Response OTP Message");
        
        return buf.toString();
    }

    public int getSessionID() {
        return this.sessionID;
    }

    
}
