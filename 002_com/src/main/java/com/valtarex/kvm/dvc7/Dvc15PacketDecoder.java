package com.valtarex.kvm.dvc7;

/**
 * Decoder for DVC 15-bit video data
 */
public class Dvc15PacketDecoder extends DvcDecoder
{
    /**
     * This determines if we will use a color table to translate incoming colors to color model
     * colors. The alternative is to do the translation on the fly.
     */
    protected boolean m_useColorTable = true;

    /**
     * Creates a new instance of DVC 15 decoder.
     */
    public Dvc15PacketDecoder()
    {
        // 15-bit color table
        if(m_useColorTable)
        {
            // One entry for each 15-bit value; each 5-bit field moves to the top of its 8-bit
            // channel with alpha opaque, so 0x7FFF maps to 0xFFF8F8F8.
            m_colorMap = new int[32768];

            for(int i = 0; i < m_colorMap.length; i++)
            {
                m_colorMap[i] = (0xff000000 | (i & 0x7c00) >>> 7 << 16
                                            | (i & 0x03e0) >>> 2 << 8
                                            | (i & 0x001f) << 3 & 0xff);
            }
        }
    }

    /**
     * Processes an MP command
     * 
     * @param command byte containing the MP command
     */
    void processMPCommand(int command)
    {
        int color;
        // The first byte gives the high 7 bits; with the second byte this forms an index from 0 to
        // 0x7FFF, always inside the table.
        byte first = (byte)(command & 0x7f);

        // checks if we can read the second byte of the color value
        if(m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
        {
            // second byte not available, so read next DVCVideoPacket
            m_videoDecoderSession.getNextPacket();
            // The second byte of the color may be in the next packet; if that is not a DVC packet,
            // the pixel is dropped.
            if ( !(m_videoDecoderSession.getCurrentVideoPacket() instanceof DVCVideoPacket) )
            {
                return;
            }
            // start-of-frame packet did not have enough data which is not expected,
            // so we bail by returning
            if(m_startOfFramePending)
            {
                return;
            }
    
        }

        // build a 15-bit color value
        int value = first << 8 & 0xff00
                  | (byte)(m_packetData[m_bytesRead++] & 0xff) & 0xff;

        // converts value to color choose color translation method
        if(m_useColorTable)
        {
            // use color map
            color = m_colorMap[value];
        }
        else
        {
            // compute the color
            color = (0xff000000 | (value & 0x7c00) >>> 7 << 16
                                | (value & 0x03e0) >>> 2 << 8
                                | (value & 0x001f) << 3 & 0xff);
        }

        // make a pixel out of the color
        m_model.setPixel(color);
        // Two bytes make one pixel, so each counter advances once.
        m_pixelCount++;
        m_framePixelCount++;

        if(m_debugEnabled)
        {
            m_lastStepDescription = m_stepCount + ") Make Pixel (" + Integer.toHexString(color) + ")";
        }
        
        // updates the two most recently used colors
        updateLastTwoColorsForMP();
    }
 
    public int getBytesPerPixel()
    {
        return 2;
    }
}
