/*
 * Builds or reads a request to turn video on or off, with a type byte sent after the on/off byte.
 * The type starts at 1 and the enable flag at false unless the constructor argument or a setter
 * changes them.
 */
package com.valtarex.kvm.avsp.message;

public class VideoEnableRequest extends RequestPacket
{
    boolean m_enable;
    int m_type = 0x1;
       
    public VideoEnableRequest(boolean enable)
    {
        super(782);
        m_enable = enable;      
        m_packetLength = 0x10;
    }
    
    public VideoEnableRequest()
    {
        // Leaves m_enable false until setEnabled or setData sets it.
        super(782);
        m_packetLength = 0x10;
    }
    
    public void setData(byte[] header, byte[] payload)
    {
        // Java bytes are signed, so a first byte of 0x80 to 0xFF reads as negative and counts as
        // disabled; only 1 to 127 enable.
        m_enable = payload[0] > 0;
    }
    
    public void setEnabled(boolean enable)
    {
        m_enable = enable;
    }

    public String getDisplayString()
    {
        return "Video Enable Request";
    }
    
    public int getType()
    {
        return m_type;
    }
    
    public void setType(int type)
    {
        this.m_type = type;
    }
    
    public int getLength()
    {
        return 0x10;
    }
    
    public byte[] getPayload()
    {
        byte[] payload = new byte[8];
        payload[0] = (byte)(m_enable ? 0x01 : 0x00);
        // Only the type's low 8 bits are sent; bytes 2 to 7 stay zero.
        payload[1] = (byte)m_type;
        
        return payload;
    }
}
