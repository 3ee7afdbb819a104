/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetHorizontalPositionMessage extends SetShortMessage {

    public SetHorizontalPositionMessage(int value) {
        super(779, "SetHorizontalAdjust", value);
    }

}
