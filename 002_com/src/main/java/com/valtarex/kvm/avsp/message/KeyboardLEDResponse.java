package com.valtarex.kvm.avsp.message;

/**
 * Keyboard LED response from KVM Target.
 */
public class KeyboardLEDResponse extends ResponsePacket
{
    /**
     * Returns true if the caps lock LED is set.
     *
     * @return true if the caps lock LED is set
     */
    public boolean isCapsLockStatusSet()
    {
        return capsLockStatusSet;
    }

    /**
     * Returns true if the compose mode LED is set.
     *
     * @return true if the compose mode LED is set
     */
    public boolean isComposeModeIndicatorStatusSet()
    {
        return composeModeIndicatorStatusSet;
    }

    /**
     * Returns true if the kana lock LED is set.
     *
     * @return true if the kana lock LED is set
     */
    public boolean isKanaLockIndicatorStatusSet()
    {
        return kanaLockIndicatorStatusSet;
    }

    /**
     * Returns true if the num lock LED is set.
     *
     * @return true if the num lock LED is set
     */
    public boolean isNumLockStatusSet()
    {
        return numLockStatusSet;
    }

    /**
     * Returns true if the scroll lock LED is set.
     *
     * @return true if the scroll lock LED is set
     */
    public boolean isScrollLockStatusSet()
    {
        return scrollLockStatusSet;
    }

    /**
     * Creates the keyboard LED response message.
     *
     * @param packetId packet id
     */
    public KeyboardLEDResponse(int packetId)
    {
        super(packetId);
        m_packetLength = 16;
    }

    /**
     * Sets data
     * @param header header
     * @param payload payload
     */
    public void setData(byte[] header, byte[] payload)
    {
    }

    /**
     * Sets data
     *
     * @param header header
     * @param payload payload
     * @param fullLength full length
     */
    public void setData(byte[] header, byte[] payload, int fullLength)
    {
        // Byte 0 is a bitmask: bit 0 scroll, bit 1 num, bit 2 caps, bit 3 compose, bit 4 kana. For
        // example 0x06 means num and caps lock are on.
        byte statusBits = payload[0];
        // The two-argument setData does nothing, so the LED flags change only through this
        // three-argument form.
        scrollLockStatusSet = ((statusBits & 0x01) > 0);
        numLockStatusSet = ((statusBits & 0x02) > 0);
        capsLockStatusSet = ((statusBits & 0x04) > 0);
        composeModeIndicatorStatusSet = ((statusBits & 0x08) > 0);
        kanaLockIndicatorStatusSet = ((statusBits & 0x10) > 0);
    }

    /**
     * Returns payload.
     *
     * @return payload
     */
    public byte[] getPayload()
    {
        // This response has no real payload to send, so a zeroed 8-byte array is returned.
        return new byte[8];
    }

    /**
     * Returns the display string
     *
     * @return dispaly string
     */
    public String getDisplayString()
    {
        return "Keyboard LED";
    }

    /** 'capsLockStatusSet' */
    private boolean capsLockStatusSet = false;
    /** 'composeModeIndicatorStatusSet' */
    private boolean composeModeIndicatorStatusSet = false;
    /** 'isKanaLockIndicatorStatusSet' */
    private boolean kanaLockIndicatorStatusSet = false;
    /** 'numLockStatusSet' */
    private boolean numLockStatusSet = false;
    /** 'scrollLockStatusSet' */
    private boolean scrollLockStatusSet = false;
}
