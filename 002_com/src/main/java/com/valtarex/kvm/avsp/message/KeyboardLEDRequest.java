package com.valtarex.kvm.avsp.message;

import java.io.IOException;

/**
 * Empty message sent to KVM server
 * to get keyboard LED statuses
 */
public class KeyboardLEDRequest extends AvspPacket
{
    /**
     * Creates the Keyboard LED message
     */
    public KeyboardLEDRequest()
    {
        // Packet id 516; the request has no data, only the fixed 16-byte frame.
        super(516);
        m_packetLength = 16;
    }

    /**
     * Returns payload
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        return new byte[8];
    }

    /**
     * Sets data
     *
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
        throws IOException
    {
    }

    /**
     * Returns the display string
     *
     * @return display string
     */
    public String getDisplayString()
    {
        return "Keyboard LED Request";
    }

}
