package com.valtarex.kvm.stream.codec;

import java.util.Arrays;

/**
 * Colors for the 128-entry indexed image type.
 */
public class ColorPalette {
  // RGB value of each of the 128 color indices
  protected static int[] indexedColors;
  // RGB values of the color cube and the greys
  protected static int[] colors;
  // Color index by RGB value (color & 0xffffff)
  protected static short[] reverseIndex;

  // Intensity levels of the color cube
  protected static final int[] levels = {0, 0x46, 0x7f, 0xbf, 0xff};
  // Entry in colors for each color index
  protected static final byte[] indices = {
      0, 25, 50, 75, 5, 30, 55, 80, 10, 35, 60, 85, 15, 40, 65, 90,
      1, 26, 51, 76, 6, 31, 56, 81, 11, 36, 61, 86, 16, 41, 66, 91,
      2, 27, 52, 77, 7, 32, 57, 82, 12, 37, 62, 87, 17, 42, 67, 92,
      3, 28, 53, 78, 8, 33, 58, 83, 13, 38, 63, 88, 18, 43, 68, 93,
      100, 101, 102, 103, 105, 106, 107, 108, 110, 111, 112, 113, 115, 116, 117, 118,
      20, 45, 70, 95, 21, 46, 71, 96, 22, 47, 72, 97, 23, 48, 73, 98,
      4, 29, 54, 79, 9, 34, 59, 84, 14, 39, 64, 89, 19, 44, 69, 94,
      120, 121, 122, 123, 104, 109, 114, 119, 24, 49, 74, 99, 124, 125, 126, 127
  };

  /**
   * Generate the RGB color values associated with each of the 128 indexed colors
   */
  protected static void buildPalette() {
    int level = Tuning.level;
    ColorPalette.colors = new int[128];
    ColorPalette.indexedColors = new int[128];
    int r, g, b, index;
    // Build an RGB color cube of 5 levels per channel
    for (r = 0; r < 5 * 5 * 5; r += 5 * 5) {
      for (g = 0; g < 5 * 5; g += 5) {
        for (b = 0; b < 5; b++) {
          colors[r + g + b] = 0xff000000
              | (levels[r / (5 * 5)] << 0)
              | (levels[g / 5] << 8)
              | (levels[b / 1] << 16);
          if (level != 0)
            break;
        }
        if (level != 0)
          break;
      }
      if (level != 0)
        break;
    }
    // Three greys fill the remaining entries
    colors[125] = 0xff5f5f5f;
    colors[126] = 0xff9f9f9f;
    colors[127] = 0xffdfdfdf;

    for (index = 0; index < 128; index++) {
      ColorPalette.indexedColors[index] = colors[indices[index]];
      if (level != 0)
        break;
    }
  }

  /**
   * Retrieve the set of RGB values corresponding to the 128 indexed-color indices
   */
  public static int[] getIndexedColors() {
    if (ColorPalette.indexedColors == null) {
      ColorPalette.buildPalette();
    }
    return ColorPalette.indexedColors;
  }

  /**
   * Create the array to reverse-lookup pixel color values, if needed, and return it.
   */
  public static short[] getReverseIndex() {
    int level = Tuning.level;
    if (ColorPalette.indexedColors == null) {
      ColorPalette.buildPalette();
    }

    int index;
    if (ColorPalette.reverseIndex == null) {
      int maxColor = 0;
      ColorPalette.reverseIndex = new short[1 << 24];
      Arrays.fill(ColorPalette.reverseIndex, (short) 0);
      for (index = 0; index < ColorPalette.indexedColors.length; index++) {
        try {
          ColorPalette.reverseIndex[ColorPalette.indexedColors[index] & 0xffffff] = (short) index;
          if ((ColorPalette.indexedColors[index] & 0xffffff) > maxColor) {
            maxColor = (ColorPalette.indexedColors[index] & 0xffffff);
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
        if (level != 0)
          break;
      }
      System.out.println(ColorPalette.text + maxColor);
    }
    return ColorPalette.reverseIndex;
  }

  private static final String text;

  static {
    // XOR-decode the string constant
    char[] chars = "".toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int key;
      switch (n % 5) {
        case 0:
          key = 92;
          break;
        case 1:
          key = 10;
          break;
        case 2:
          key = 7;
          break;
        case 3:
          key = 96;
          break;
        default:
          key = 98;
          break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    text = new String(chars).intern();
  }
}
