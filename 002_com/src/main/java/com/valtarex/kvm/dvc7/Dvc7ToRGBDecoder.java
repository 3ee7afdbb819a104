package com.valtarex.kvm.dvc7;

/**
 * Decoder for DVC 7-bit color video data. This decoder converts the color indices to RGB.
 */
public class Dvc7ToRGBDecoder extends DvcDecoder
{
    /**
     * The default constructor, which sets the colormap for the 7 bit color conversions to be
     * dithered like dvc6
     */
    public Dvc7ToRGBDecoder()
    {
        // this computes the dvc ditherd color table before setting it as our colorMap
        DvcIndexColorModel dvcIndexColorModel = new DvcIndexColorModel();
        int[] dvcColorTable = dvcIndexColorModel.getColorLookupTable();

        // create a new 7-bit color map array
        m_colorMap = new int[dvcColorTable.length];
        // Copied into a separate array, so later writes to m_colorMap never reach the array the
        // color model returned.
        System.arraycopy(dvcColorTable, 0, m_colorMap, 0, dvcColorTable.length);
    }

    /**
     * Processes an MP command, which represents a single pixel.
     * 
     * @param command byte containing the single pixel data
     */
    void processMPCommand(int command)
    {
        // The low 7 bits index the 128-entry dithered table.
        byte colorIndex = (byte)(command & 0x7f);

        // lookup the color in the colormap
        int color = lookupPixel(colorIndex);

        // make a pixel out of the color
        m_model.setPixel(color);
        m_pixelCount++;
        m_framePixelCount++;

        if(m_debugEnabled)
        {
            m_lastStepDescription = m_stepCount + ") Make Pixel (" + colorIndex + ")";
        }
        
        // updates the two most recently used colors
        updateLastTwoColorsForMP();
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
