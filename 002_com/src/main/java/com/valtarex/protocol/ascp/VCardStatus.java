/*
 * Packet of type 0x8540 holding a card status int, either passed to the second constructor or read
 * by setData.
 */
package com.valtarex.protocol.ascp;

import com.valtarex.packet.ascp.AscpPacket;

import java.io.IOException;

public class VCardStatus extends AscpPacket {

        private int cardStatus;

        public VCardStatus() {
            super(0x8540);
        }

        public VCardStatus(int cardStatus) {
            super(0x8540);
            this.cardStatus = cardStatus;
        }

        public byte[] getPayload() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setData(byte[] header, byte[] body) throws IOException {
            // The status is read as an int starting at body offset 4; the first four body bytes
            // are not read.
            int i= 4;
            cardStatus = getInt(body, i);
        }

        public int getCardStatus() {
            return cardStatus;
        }

        public String getDisplayString()
        {
            return "VCardStatus";
        }
}
