/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetVideoBrightnessMessage extends SetShortMessage {

    public SetVideoBrightnessMessage(int value) {
        super(780, "SetVideoBrightness", value);
    }

}
