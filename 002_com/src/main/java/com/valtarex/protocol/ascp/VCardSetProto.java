/*
 * Reads a card's protocol selection from a received body; getPayload throws, so this type cannot
 * be serialized.
 */
package com.valtarex.protocol.ascp;

import com.valtarex.packet.ascp.AscpPacket;

import java.io.IOException;

public class VCardSetProto extends AscpPacket {
    
    private int cardId;
    private int protocolType;
    public VCardSetProto() {
        super(TYPE_VCARD_SET_PROTO);
    }

    public byte[] getPayload() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setData(byte[] header, byte[] body) throws IOException {
        // Skips two bytes, then reads the card ID at offset 2 and the protocol type at offset 4;
        // only the protocol type has a getter.
        int index = 2;
        cardId = getShort(body, index);
        index += 2;
        protocolType = getShort(body, index);
    }
    
    public int getProtocolType() {
        return protocolType;
    }

    public String getDisplayString() {
        return "VCardSetProto";
    }

    
}
