package com.valtarex.kvm.decoder.dvc;

import java.awt.image.IndexColorModel;
import java.util.Arrays;

/**
 * The DvcIndexColorModel creates a IndexColorModel to be used by the renderer
 * through the image in the VideoModel.
 */
public class DvcIndexColorModel {
    // //////////////////////// variables ////////////////////////////////////

    /**
     * Full color to index mapping. Contains all values that at present are
     * being used.
     */
    protected static int[] javaColors;

    /**
     * Contains all the colors in the proper order. This is the custom color
     * map
     */
    protected static int[] hardwareColors;

    /**
     * Contains values that represent each possible dvc color component level.
     */
    protected static final int[] colorMap = { 0, 70, 127, 191, 255 };

    /** reverse lookup colormap table for determining the index. */
    protected static short[] m_reverseMap = null;

    /** Contains the map between java.awt.image colormap and hardware values */
    protected static final byte[] hardwareMap = {
            0, 25, 50, 75, 5, 30, 55, 80, 10, 35,
            60, 85, 15, 40, 65, 90, 1, 26, 51, 76,
            6, 31, 56, 81, 11, 36, 61, 86, 16, 41,
            66, 91, 2, 27, 52, 77, 7, 32, 57, 82,
            12, 37, 62, 87, 17, 42, 67, 92, 3, 28,
            53, 78, 8, 33, 58, 83, 13, 38, 63, 88,
            18, 43, 68, 93, 100, 101, 102, 103, 105, 106,
            107, 108, 110, 111, 112, 113, 115, 116, 117, 118,
            20, 45, 70, 95, 21, 46, 71, 96, 22, 47,
            72, 97, 23, 48, 73, 98, 4, 29, 54, 79,
            9, 34, 59, 84, 14, 39, 64, 89, 19, 44,
            69, 94, 120, 121, 122, 123, 104, 109, 114, 119,
            24, 49, 74, 99, 124, 125, 126, 127
    };

    // //////////////////////// public ////////////////////////////////////

    /**
     * Method to calculate the indexed color values.
     */
    protected static void initialize() {
        javaColors = new int[128];
        hardwareColors = new int[128];
        int java_color;

        // Calculates Java format first, then maps to hardwareColors
        for (int b = 0; b < 125; b += 25) {
            for (int g = 0; g < 25; g += 5) {
                for (int r = 0; r < 5; r++) {
                    // Channels are packed as ARGB with full alpha; the colorMap level supplies
                    // each channel's value.
                    java_color = (0xff << 24) | (colorMap[b / 25] << 0) | (colorMap[g / 5] << 8) | (colorMap[r] << 16);

                    javaColors[b + g + r] = java_color;
                }
            }
        }

        // Entries 125 to 127 are three additional opaque grays outside the 5x5x5 cube.
        javaColors[125] = 0xff5f5f5f;
        javaColors[126] = 0xff9f9f9f;
        javaColors[127] = 0xffdfdfdf;

        for (int i = 0; i < 128; i++) {
            // hardwareMap reorders the java-ordered colors into the device's index order.
            hardwareColors[i] = javaColors[hardwareMap[i]];
        }

    }

    /**
     * Method to calculate the indexed color values.
     * 
     * @return cmap the IndexColorModel build with the parameters specified.
     */
    public static IndexColorModel getIndexColorModel() {
        IndexColorModel cmap = null;
        int length = 0;
        int[] cmapTable = null;

        if (hardwareColors == null) {
            initialize();
        }

        cmapTable = hardwareColors;
        length = cmapTable.length;

        // An 8-bit IndexColorModel with 128 entries, no alpha in the table and no transparent
        // pixel.
        cmap = new IndexColorModel(8, length, cmapTable, 0, 0, null);

        return cmap;
    }

    /**
     * Method to access color map table, (hardware version).
     * 
     * @return hardwareColors the hardware color map table.
     */
    public static int[] getColorLookupTable() {
        if (hardwareColors == null) {
            initialize();
        }

        return hardwareColors;
    }

    /**
     * Method to access reverse color lookup table, (hardware version).
     * 
     * @return m_reverseMap the hardware reverse color map table.
     */
    public static short[] getReverseColorLookupTable() {
        short index = 0;
        int maxIndex = 0;

        if (hardwareColors == null) {
            initialize();
        }

        if (m_reverseMap == null) {
            // creating the array with 2^24 entries
            m_reverseMap = new short[16777216];
            Arrays.fill(m_reverseMap, (short)0);

            for (index = 0; index < hardwareColors.length; index++) {
                try {
                    m_reverseMap[hardwareColors[index] & 0x00FFFFFF] = index;

                    if ((hardwareColors[index] & 0x00FFFFFF) > maxIndex) {
                        maxIndex = hardwareColors[index] & 0x00FFFFFF;
                    }
                }
                catch (Throwable e) {
                    // This is just in case the above can't be done.
                    e.printStackTrace();
                }
            }

            System.out.println(" Max index = " + maxIndex);
        }

        return m_reverseMap;
    }
}
