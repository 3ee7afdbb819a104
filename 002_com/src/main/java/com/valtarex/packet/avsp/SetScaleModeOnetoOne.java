/*
 * Argument-free request of a fixed type whose packet length is set to 16.
 */
package com.valtarex.packet.avsp;

public class SetScaleModeOnetoOne extends EmptyMessage {

    public SetScaleModeOnetoOne() {
        super(772, "SetScaleMode1to1");

        m_packetLength = 16;
    }

}
