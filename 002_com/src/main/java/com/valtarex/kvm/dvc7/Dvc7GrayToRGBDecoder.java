package com.valtarex.kvm.dvc7;

/**
 * Decoder for DVC 7-bit grey-scale video data. This decoder converts the grey data to RGB.
 */
public class Dvc7GrayToRGBDecoder extends DvcDecoder
{
    /**
     * Processes an MP command, which represents a single pixel.
     * 
     * @param command byte containing the single pixel data
     */
    void processMPCommand(int command)
    {
        // The color range is [0..127]*0xFF/0x7F
        // Making the r/g/b values each 0..0xFF we shift the value one bit in
        // order to get the same ratio.

        // build a color value by adding one bit to the command's value
        int pixel = command & 0x7f;
        // Doubling the 7-bit level keeps the same ratio: 0x40 becomes 0x80, and 0x7F becomes 0xFE,
        // the brightest grey produced.
        pixel = pixel << 1;

        // compute an RGB color value
        pixel = 0xff000000 | pixel << 16 | pixel << 8 | pixel;

        // make a pixel out of the color
        m_model.setPixel(pixel);
        m_pixelCount++;
        m_framePixelCount++;

        if(m_debugEnabled)
        {
            m_lastStepDescription = m_stepCount + ") Make Pixel (" + pixel + ")";
        }
    }

    /**
     * Reads the run-length and adds 2 to it.
     * 
     * @param command the command for which we want to read the run length
     * @return the run length, plus 2, after processing the command
     */
    int getRunLength(int command)
    {
        // Adds 2 to whatever the base decoder returns.
        return super.getRunLength(command) + 2;
    }

    public int getBytesPerPixel()
    {
        return 1;
    }
}
