/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetFineAdjustMessage extends SetShortMessage {

    public SetFineAdjustMessage(int value) {
        super(777, "SetFinelAdjust", value);
    }

}
