package com.valtarex.app.util;

/**
 * Holds the two ints passed to the constructor; the getters return them boxed as Integer.
 */
public class ColorMode
{
    Integer m_colorMode;
    Integer m_colorDepth;
    
    /**
     * summary colorMode is the number of bits used for the color (ie 16 bits, 24 bits)
     * summary colorDepth is the number of different color combinations (ie 65536)
     */
    public ColorMode(int colorMode, int colorDepth)
    {
        m_colorMode = colorMode;
        m_colorDepth = colorDepth;
    }
    
    public Integer getColorMode()
    {
        return m_colorMode;
    }
    
    public Integer getColorDepth()
    {
        return m_colorDepth;
    }

}
