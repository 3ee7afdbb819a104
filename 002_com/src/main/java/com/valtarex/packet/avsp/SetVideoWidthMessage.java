/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetVideoWidthMessage extends SetShortMessage {

    public SetVideoWidthMessage(int value) {
        super(776, "SetVideoWidthMessage", value);
    }

}
