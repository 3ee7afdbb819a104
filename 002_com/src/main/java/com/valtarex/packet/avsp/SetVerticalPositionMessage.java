/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetVerticalPositionMessage extends SetShortMessage {

    public SetVerticalPositionMessage(int value) {
        super(778, "SetVerticalAdjust", value);
    }

}
