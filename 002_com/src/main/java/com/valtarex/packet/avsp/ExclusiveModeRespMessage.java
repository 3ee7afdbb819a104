/*
 * Decodes a response whose first data byte is the exclusive-mode flag; the header and payload
 * builders throw, so it is only read, never encoded.
 */
package com.valtarex.packet.avsp;

public class ExclusiveModeRespMessage extends ResponsePacket
{
    private int m_ExclusiveMode;

    //constructor
    public ExclusiveModeRespMessage(int packetType)
    {
        super(packetType);
    }

    //sets value of exclusive mode
    public void setData(byte[] header, byte[] data)
    {
        // data[0] is sign-extended, so bytes 0x80-0xFF give a negative value and isExclusiveMode
        // then reports false.
        m_ExclusiveMode = data[0];
    }
    
    public boolean isExclusiveMode()  { return (m_ExclusiveMode > 0); }

    public byte[] getHeader() {
        throw new RuntimeException("Not implemented");
    }

    public byte[] getPayload() {
        throw new RuntimeException("Not implemented");
    }

    public String getDisplayString() {
        return "ExclusiveModeRespMessage";
    }
}
