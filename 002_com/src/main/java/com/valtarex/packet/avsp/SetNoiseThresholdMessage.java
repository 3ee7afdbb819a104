/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetNoiseThresholdMessage extends SetShortMessage {

    public SetNoiseThresholdMessage(int value) {
        super(773, "SetNoiseThreshold", value);
    }

}
