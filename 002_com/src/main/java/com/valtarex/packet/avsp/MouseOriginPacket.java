package com.valtarex.packet.avsp;

/**
 * Asks the appliance to move the host's pointer to its origin (mouse align), 16 bytes with an empty
 * payload.
 */
public class MouseOriginPacket extends EmptyMessage {

    public MouseOriginPacket() {
        // The type alone carries the request; there are no fields.
        super(TYPE_MOUSE_ORIGIN, "MouseOrigin");
    }
}
