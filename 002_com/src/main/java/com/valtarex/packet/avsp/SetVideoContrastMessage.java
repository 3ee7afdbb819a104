/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetVideoContrastMessage extends SetShortMessage {

    public SetVideoContrastMessage(int value) {
        super(781, "SetVideoContrast", value);
    }

}
