/*
 * Decodes a font-table response: a four-byte prefix of font id, character-set count and 16-bit
 * table offset, followed by raw font bytes. The three-argument setData fills the fields and copies
 * the font bytes into a buffer that is reused between calls and grown when a table does not fit.
 * The getters then read the result back.
 */
package com.valtarex.packet.avsp;

public class FontTableMessage extends ResponsePacket 
{
    /**
     * Starting buffer size of 0x2000 bytes; setData replaces it with a larger array when needed
     * but never shrinks it.
     */
    private static final int FONT_DATA_LENGTH = 0x2000;
    protected int m_fontId;
    protected int m_noCharacterSets;
    protected int tableOffset;
    protected byte[] fontData;
    protected int m_fontDataLength;
    private byte[] payLoad; 

    /**
     * @return Returns the m_fontDataLength.
     */
    public int getFontDataLength()
    {
        return m_fontDataLength;
    }

    /**
     * @return Returns the fontData.
     */
    public byte[] getFontData()
    {
        // Returns the internal buffer itself, which may be longer than the valid data.
        return fontData;
    }

    public FontTableMessage()
    {
        super ( 0x00 );
        
        m_fontId = 0;
        m_noCharacterSets = 0;
        tableOffset = 0;
        fontData = new byte[FONT_DATA_LENGTH];
        m_fontDataLength = 0;
    }

    

    public FontTableMessage(int packetType)
    {
        super(packetType);
        
        m_fontId = 0;
        m_noCharacterSets = 0;
        tableOffset = 0;
        fontData = new byte[FONT_DATA_LENGTH];
        m_fontDataLength = 0;
    }
    
    /**
     * @return Returns the tableOffset.
     */
    public int getTableOffset()
    {
        return tableOffset;
    }
    
    /**
     * @return Returns the fontId.
     */
    public int getFontId()
    {
        return m_fontId;
    }
    
    /**
     * @return Returns the noCharacterSets.
     */
    public int getNoCharacterSets()
    {
        return m_noCharacterSets;
    }

    public void setData ( byte[] hdr, byte[] data, int length )
    {
        // Valid font bytes are the smaller of the stated length and the array size, minus the
        // prefix: length 100 with an 80-byte array gives 76, and a length under 4 gives 0 rather
        // than a negative count.
        m_fontDataLength =  Math.max(0, Math.min(length, data.length) - 4);
        m_fontId                   = data[0];
        m_noCharacterSets = data[1];
        tableOffset             = getShort(data, 2);
        // Because the buffer only grows, bytes beyond getFontDataLength may hold data from an
        // earlier table; callers must bound reads by that length.
        if (fontData.length < m_fontDataLength)
        {
            //need to increase the size of the font data buffer
            fontData = new byte[m_fontDataLength];

        }
        System.arraycopy(data, 4, fontData, 0, m_fontDataLength);
    }//end setData


    public byte[] getPayload() 
    {
        return payLoad;
    }

    public String getDisplayString()
    {
        return "Font Table";
    }
}
