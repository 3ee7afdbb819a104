/*
 * Builds the outgoing request of type 0x0102 (258) as a fixed 4-byte 'APCP' header plus a payload.
 * The payload layout depends on CMDUtil.getReconVersion() and the oldspec flag. getLength mirrors
 * the same three cases, so the reported lengths match the bytes getPayload produces.
 */
package com.valtarex.packet.mgmt;

import com.valtarex.packet.avsp.RequestPacket;
import com.valtarex.util.CMDUtil;

//Packet id: 258 hex: 0x0102
public class RequestSessionID extends RequestPacket {
    /**
     * Selects the 14-byte payload that ends with an extra short; it is read only when
     * CMDUtil.getReconVersion() is not 0.
     */
    private boolean oldspec = false;
    
    
    public RequestSessionID(){
       super(TYPE_REQUEST_SESSION_ID);
    }
    public String getDisplayString() {
        return "AVSP: Request Session ID (Type 0x0102)";
    }

    public int getTotalLength() {
      return getLength();
    }

    public void setData(byte[] header, byte[] body) {
       
    }

    public byte[] getHeader(){
        byte[] header = new byte[4];
        header[0] = 'A';
        header[1] = 'P';
        header[2] = 'C';
        header[3] = 'P';
        return header;
    }
    
    public byte[] getPayload() {
        byte[] request;
        // Each branch starts with an int equal to header plus payload length: 4 + 6 = 10, 4 + 14 =
        // 18 and 4 + 12 = 16, the same values getLength returns.
        if (CMDUtil.getReconVersion() == 0)
        {
            request = new byte[6];
            setInt(10, request, 0);
            setShort(258, request, 4);
        }
        else if(oldspec)
        {
            request = new byte[14];
            int current = setInt(18, request, 0);
            current = setShort(258, request, current);
            // The five zero bytes are the untouched contents of a freshly allocated array.
            current = setBytes(new byte[5], request, current);
            current = setByte(0, request, current);
            setShort(180, request, current);
        }
        else
        {
           request = new byte[12];
            int current = setInt(16, request, 0);
            current = setShort(258, request, current);
            current = setBytes(new byte[5], request, current);
            setByte(0, request, current);
        }
        return request;
    }

    public int getPacketLength() {
        return getLength();
    }

    /**
     * Header plus payload bytes of the form getPayload builds; getTotalLength and getPacketLength
     * both report this value.
     */
    public int getLength(){
       if (CMDUtil.getReconVersion() == 0)
       {
           return 10;
       }
       return oldspec ? 18 : 16;
     }

   
    
}
