package com.valtarex.kvm.avsp.message;

/**
 * Keyboard data request contains keyboard 
 * packet sent from KVM client to target. 
 */
public class KeyboardDataRequest extends AvspPacket
{
    /**
     * creates empty keyboard request.
     */
    public KeyboardDataRequest()
    {
        super(512);
        setPacketLength(16);
    }

    /**
     * keyboard data request
     *
     * @param keyValue the key value being pressed
     * @param isKeyPress set true if key is being pressed
     */
    public KeyboardDataRequest(int keyValue, boolean isKeyPress)
    {
        super(512);
        setPacketLength(16);
        m_keyCode = keyValue;
        m_isKeyPress = isKeyPress;
    }

    /**
     * Sets the data
     *
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
    {   
        // Byte 1 is read as true when it is 0, matching how getPayload writes it,
        // where a press is 0.
        m_isKeyPress = payload[1] == 0;
        // The key code is the big-endian 16-bit value at bytes 2 and 3.
        m_keyCode = getShort(payload, 2);
    }

    /**
     * Returns the payload
     *
     * @return the payload
     */
    public byte[] getPayload()
    {
        byte[] result = new byte[8];
        result[0] = 0;
        // A key press is written as 0 and a release as 1.
        result[1] = m_isKeyPress ? (byte) 0 : (byte) 1;
        // Only the low 16 bits of the key code are sent, high byte first.
        result[2] = (byte) ((m_keyCode & 0xff00) >> 8);
        result[3] = (byte) ((m_keyCode) & 0xff);
        result[4] = 0;
        result[5] = 0;
        result[6] = 0;
        result[7] = 0;

        return result;
    }

    /**
     * Returns the display string
     *
     * @return the display string
     */
    public String getDisplayString()
    {
        return "KeyboardDataRequest";
    }

    /** The keycode of the key being pressed. */
    protected int m_keyCode;

    /** True if key being pressed; false otherwise. */
    protected boolean m_isKeyPress;
}
