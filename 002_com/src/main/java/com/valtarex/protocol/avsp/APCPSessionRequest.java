/*
 * Builds the APCP session request of type 0x9F as a 10-byte header and a payload. The payload
 * takes one of two layouts, chosen by the newspec flag given to the constructor. The setters fill
 * the protocol, version, connection type and session ID fields that getPayload writes. setData
 * throws, so this type is only encoded.
 */
package com.valtarex.protocol.avsp;

import com.valtarex.packet.avsp.RequestPacket;

import java.io.IOException;
import java.util.Random;

public class APCPSessionRequest extends RequestPacket {
    private byte protocolType = 0x00;
    private int majorVersion = 0x00;
    private int minorVersion = 0x00;
    private int connectionType = 0x00;
    private int sessionid = 0x00;
    private boolean newspec = false;

    public APCPSessionRequest() {
        super(0x9F);
    }

    public APCPSessionRequest(boolean newspec) {
        super(0x9F);
        this.newspec = newspec;
    }
    

    @Override
    public byte[] getHeader() {
        byte[] header = new byte[10];
        int current = 0;
        header[current++] = 'A';
        header[current++] = 'P';
        header[current++] = 'C';
        header[current++] = 'P';
        // The int at offset 4 is the total of header and payload: 10 + 43 = 53 (0x35) for the
        // original layout and 10 + 58 = 68 (0x44) for newspec.
        if (!newspec)
        {
            setInt(0x35, header, 4);
            setShort(256, header, 8);
        }
        else
        {
            setInt(0x44, header, 4);
            setShort(256, header, 8);
        }

        return header;
    }

    @Override
    public byte[] getPayload() {

        int current = 0;
        byte[] byteArr = new byte[32];
        // The 32 option bytes are random, and a new Random is made per call, so two getPayload
        // calls yield different payloads.
        Random rn = new Random();
        rn.nextBytes(byteArr);
        int optlength = byteArr.length;
        int length = 0;
        byte[] payload = null;
        if (!newspec)
        {
            // 2 + 1 + 1 + 1 + 1 + 4 + 1 + 32 = 43 bytes, so the fields end exactly at the end of
            // the array.
            length = 43;
            payload = new byte[length];
            current = setShort(0, payload, current);
            current = setByte(protocolType, payload, current);
            current = setByte(majorVersion, payload, current);
            current = setByte(minorVersion, payload, current);
            current = setByte(0, payload, current);
            current = setInt(connectionType, payload, current);
            current = setByte(optlength, payload, current);
            current = setBytes(byteArr, payload, current);

            while (current < payload.length)
            {
                payload[current--] = 0;
            }
        }
        else
        {
            // The first 43 bytes match the original layout except that the leading short is 0x102.
            // Fifteen more bytes follow (three shorts, a byte and two ints), giving 58.
            length = 58;
            payload = new byte[length];
            current = setShort(0x102, payload, current);
            current = setByte(protocolType, payload, current); 
            current = setByte(majorVersion, payload, current);
            current = setByte(minorVersion, payload, current);
            current = setByte(0, payload, current);
            current = setInt(connectionType, payload, current);
            current = setByte(optlength, payload, current);
            current = setBytes(byteArr, payload, current);
            int i = 32 - byteArr.length;
            
            while (i > 0)
            {
                payload[i] = 0;
                i--;
                current++;
            }
            
            current = setShort(0, payload, current);
            current = setByte(0, payload, current);
            current = setShort(0xB4, payload, current);
            current = setShort(0x1E, payload, current);
            // The session ID set through setSessionid appears only in the newspec layout.
            current = setInt(sessionid, payload, current);
            setInt(0, payload, current);
        }

        return payload;
    }

    public void setData(byte[] header, byte[] body) throws IOException {
        throw new UnsupportedOperationException("SessionRequest.setData() Not supported yet.");
    }

    public String getDisplayString() {
        return "APCP Session Request";
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public void setProtocolType(byte protocolType) {
        this.protocolType = protocolType;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }
}
