/*
 * Parses a card list message into VCardInfo records; the list starts empty until setData runs.
 */
package com.valtarex.protocol.ascp;

import com.valtarex.packet.ascp.AscpPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VCardInfoResponse extends AscpPacket{    
    private int noOfCards;
    private int cardId;
    private List<VCardInfo> cardList = new ArrayList<VCardInfo>();
    public VCardInfoResponse() {
        super(TYPE_VCARD_INFO);
    }
    
    public byte[] getPayload() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setData(byte[] header, byte[] body) throws IOException {
        // The first two body bytes are skipped, the card ID sits at offset 2 and the count at 4,
        // and 4-byte records start at offset 6.
        int index = 2;
        cardId = getShort(body, index);
        index += 2;
        noOfCards = getShort(body, index);
        index += 2;
        
        // Rejects a count the remaining bytes cannot hold: a 14-byte body leaves room for (14 - 6)
        // / 4 = 2 records, so a count of 3 throws.
        if (noOfCards < 0 || noOfCards > (body.length - index) / 4) {
            throw new IOException("Invalid card count: " + noOfCards);
        }
        
        // Clearing first makes a repeated setData replace the list instead of appending to it.
        cardList.clear();
        
        for (int i = 0; i < noOfCards; i++) {
            byte driveType = body[index++];
            byte driveStatus = body[index++];
            short driveCapabilities = (short) getShort(body, index);
            index+=2;
            VCardInfo vcard = new VCardInfo(driveType, driveStatus, driveCapabilities);
            cardList.add(vcard);
        }        
        
    }

    public String getDisplayString() {
        return "VCardInfoResponse";
    }
    
    /**
     * Returns the internal list itself, so callers see later setData results.
     */
    public List<VCardInfo> getVCardList() {
        return cardList;
    }
}
