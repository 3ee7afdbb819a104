package com.valtarex.packet.avsp;

/**
 * Asks the appliance to reset the host's keyboard and mouse, 16 bytes with an empty payload.
 */
public class MouseResetPacket extends EmptyMessage {

    public MouseResetPacket() {
        super(TYPE_MOUSE_RESET, "MouseReset");
    }
}
