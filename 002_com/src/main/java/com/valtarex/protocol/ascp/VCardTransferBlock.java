/*
 * Extracts one APDU block and its card ID from a received body; getPayload throws, so this type
 * cannot be serialized.
 */
package com.valtarex.protocol.ascp;

import com.valtarex.packet.ascp.AscpPacket;

import java.io.IOException;

public class VCardTransferBlock extends AscpPacket {
    
    private int apduSize;
    private byte[] apdu;
    private int cardId;
    public VCardTransferBlock() {
        super(TYPE_VCARD_XFER_BLOCK);
    }

    public byte[] getPayload() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setData(byte[] header, byte[] body) throws IOException {
        // Layout: card ID at offset 2, APDU length at 4, APDU bytes from offset 6.
        int index = 2;
        cardId = getShort(body, index);
        index+=2;
        apduSize = getShort(body, index);
        index+=2;
        
        // The length must fit in the bytes after offset 6: a 20-byte body allows at most 14.
        if (apduSize < 0 || apduSize > body.length - index) {
            throw new IOException("Invalid APDU size: " + apduSize);
        }
        
        // Copying into a new array keeps apdu independent of later changes to body.
        apdu = new byte[apduSize];
        System.arraycopy(body, index, apdu, 0, apduSize);
        
    }
    
    public byte[] getAPDU() {
        return apdu;
    }

    public int getAPDUSize() {
        return apduSize;
    }
    
    public int getCardID() {
        return cardId;
    }

    public String getDisplayString() {
        return "VCardTransferBlock";
    }

    
}
