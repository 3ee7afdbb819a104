/*
 * Packet of type TYPE_VCARD_RESTART with no body fields: setData accepts any input and stores
 * nothing, and getPayload throws UnsupportedOperationException.
 */
package com.valtarex.protocol.ascp;

import com.valtarex.packet.ascp.AscpPacket;

import java.io.IOException;

public class VCardRestart extends AscpPacket {

       public VCardRestart() {
                super(TYPE_VCARD_RESTART);
            }

        public byte[] getPayload() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setData(byte[] header, byte[] body) throws IOException {
        }

        public String getDisplayString() {
            return "VCardRestart";
        }
}
