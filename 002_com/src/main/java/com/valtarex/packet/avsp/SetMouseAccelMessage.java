/*
 * Sends only the low eight bits of the value, so 300 becomes 44.
 */
package com.valtarex.packet.avsp;

public class SetMouseAccelMessage extends SetByteMessage {

    public SetMouseAccelMessage(int av) {
        super(522, "SetMouseAccel", (byte) (av & 0xff));
    }
}
