/*
 * Decodes one frame per decode() call into a PixelBuffer whose write position advances as pixels
 * are put, skipped, repeated or copied. configure() must run first to set the size, format and
 * pixel limit, and setOutput() must supply the buffer. With Tuning.level 0, the top three bits of
 * each code pick the action: 0x00, 0x20 and 0x40 start skip, repeat-last and copy-above runs, and
 * 0x60 writes a two-color pattern. A code with its high bit set carries one pixel in format 1, 2
 * or 3.
 */
package com.valtarex.kvm.stream.codec;

import com.valtarex.graphics.image.raster.PixelBuffer;

/**
 * Class that handles run-length and bit-pattern decompression into a pixel buffer
 */
public class VideoDecoder {
  /**
   * This array is a private copy, so changes to it never reach ColorPalette's shared array.
   */
  int[] palette = null;
  boolean active = false;

  public VideoDecoder() {
    ColorPalette colorPalette = new ColorPalette();
    // The shared palette is built on first use.
    int[] xx = colorPalette.getIndexedColors();
    palette = new int[xx.length];
    System.arraycopy(xx, 0, palette, 0, xx.length);
  }

  public void setOutput(PixelBuffer output) {
    this.output = output;
  }

  /**
   * Only the position moves, so skipped pixels keep what the buffer already held.
   */
  private void skipPixels(int count) {
    int position = output.getPosition();
    position += count;
    output.setPosition(position);
  }

  /**
   * Repeats the color just before the write position. For example, at position 10 with a count of
   * 3, pixel 9's color fills pixels 10 to 12.
   */
  private void repeatLast(int count) {
    if (count <= 0) {
      return;
    }
    int position = output.getPosition();
    position--;
    int index = position;
    int color;
    if (index < 0) {
      // If the first pixel has a repeat last, use 0
      color = 0x00;
    } else {
      color = output.getPixel(index);
    }
    output.fill(color, count);
  }

  /**
   * The source is one row up, width pixels back. With a width of 640 and position 700, copying
   * starts at pixel 60.
   */
  private void copyAbove(int count) {
    if (count <= 0) {
      return;
    }
    int position = output.getPosition();
    // copy from the pixel above
    position -= output.getWidth();
    output.copy(position, count);
  }

  // ============================================================
  // Writes a four pixel pattern in two colors taken from the pixels
  // already written; returns whether a seven pixel pattern byte follows
  int colorB;
  /**
   * readPattern7 reuses the two colors chosen by the last readPattern4B, so it must follow that
   * call.
   */
  int colorA;
  boolean secondSeen = false;

  /**
   * colorB is the last written pixel and colorA is the nearest earlier pixel with a different
   * color. Bits 3 to 0 become four pixels, where 1 gives colorA and 0 gives colorB. Bit 4 reports
   * that a seven-pixel byte follows. For example, 0x75 gives B, A, B, A and returns true.
   */
  private boolean readPattern4B(byte bits) {

    int level = Tuning.level;

    colorB = output.getPixel(output.getPosition() - 1);
    colorA = colorB;

    // look back for a second color
    for (int n = output.getPosition() - 1; n >= 0; n--) {
      int c = output.getPixel(n);
      if (c != colorB) {
        colorA = c;
        if (secondSeen) {
          break;
        } else {
          secondSeen = true;
          if (level == 0)
            break;
        }
      }

      if (level != 0) {
        break;
      }
    }

    if (colorB == colorA)
      System.out.println(popNaturalsMooingForTheirKeysUnseaming);

    int next = bits << 4;
    // Handle a bit nibble
    for (int n = 0; n < 4; n++) {

      if ((next & 0x80) != 0) {
        output.put(colorA);
        if (level != 0) {
          output.put(colorB);
        }
      } else {
        output.put(colorB);
      }

      next = next << 1;
      if (level != 0)
        break;

    }
    return (bits & 0x10) != 0 && level == 0;
  }

  // ============================================================
  private boolean readPattern7(byte bits) {
    // Bits 6 to 0 become seven pixels, highest bit first, and bit 7 reports that another such byte
    // follows. For example, 0x81 gives six colorB pixels, then one colorA, and returns true.
    int level = Tuning.level;
    // Handle a bit pattern
    int next = bits << 1;
    for (int n = 0; n < 7; n++) {

      if ((next & 0x80) != 0) {
        output.put(colorA);
        if (level != 0) {
          output.put(colorB);
        }
      } else {
        output.put(colorB);
      }

      next = next << 1;
      if (level != 0) {
        break;
      }
    }
    return (bits & 0x80) != 0 && level == 0;
  }

  int height;
  int width;
  protected PixelBuffer output = null;
  int format;
  /**
   * The frame's pixel limit, width times height. decode() flags any write past it.
   */
  int pixelCount = 0;

  public void configure(int width, int height, int format) {
    this.width = width;
    this.height = height;
    this.format = format;
    pixelCount = width * height;

    colorA = -1;
    colorB = -1;

  }

  /**
   * Returns false if a write would pass pixelCount or the input ends inside a multi-byte pixel.
   * Input stops at whichever comes first, dataSize or the array's end.
   */
  public boolean decode(byte[] data, int dataSize, boolean indexed) {
    int level = Tuning.level;

    // Loop through the input buffer
    int offset = 0;
    int pixels = 0;

    boolean error = false;

    boolean isRun = false;
    byte rump = 0;
    int repeats = 0;
    int runLength = 0;

    readLoop:
    while (dataSize > 0 && offset < data.length) {
      // make sure we don't go past the end of the frame
      if (pixels >= pixelCount) {
        error = true;
        if (level == 0)
          break;
      }

      byte code = data[offset++];
      // Codes of 0x80 and above are negative as bytes, so the switch sends them to default and
      // they are decoded as pixels.
      byte rump2 = (byte) (code & 0xe0);

      dataSize--;

      // A run's length arrives in 5-bit groups, and each later code of the same kind adds five
      // higher bits. For example, 0x23 then 0x21 gives 3 | 1<<5 = 35, which format 1 raises to 37.
      if (isRun) {
        if (rump == rump2) {
          // a byte of the same kind extends the run length
          repeats++;
          runLength |= (code & 0x1f) << (repeats * 5);

          if (level == 0)
            continue;
        }

        // In format 1, a stored length of 0 covers two pixels.
        if (format == 1) {
          runLength += 2;
        }

        if (pixels + runLength > pixelCount) {
          error = true;
          if (level == 0)
            break;
        }
        if (rump == 0x00) {
          skipPixels(runLength);
        }
        if (rump == ((byte) 0x20)) {
          repeatLast(runLength);
        }
        if (rump == ((byte) 0x40)) {
          copyAbove(runLength);
        }

        pixels += runLength;
        runLength = 0;

        // The code that ended the run is decoded below as a new code.
        isRun = false;
      }

      switch (rump2) {
        // start of a skip, repeat or copy run
        case 0:
        case ((byte) 0x20):
        case ((byte) 0x40):
          repeats = 0;
          rump = rump2;
          runLength = code & 0x1f;
          isRun = true;

          if (level == 0)
            continue;
        // two color bit pattern, extended by seven pixel bytes
        case ((byte) 0x60):
          // Four pixels come from the nibble. Each set continuation bit reads one more byte as
          // seven pixels, until a byte clears the bit.
          boolean bit7 = readPattern4B(code);
          pixels += 4;
          do {
            if (!bit7) {
              continue readLoop;
            }

            if (pixels + 7 > pixelCount) {
              error = true;
              if (level == 0)
                continue readLoop;
            }

            // Input that ends while more pattern bytes are expected is an error.
            if (dataSize <= 0 || offset >= data.length) {
              error = true;
              break readLoop;
            }
            code = data[offset++];
            if (dataSize > 0) {
              dataSize--;
            }
            bit7 = readPattern7(code);
            pixels += 7;
          } while (level == 0);
          break;
        default:
          break;
      }

      if (pixels >= pixelCount) {
        error = true;
        if (level == 0)
          continue;
      }

      int color = 0;
      // write one pixel, based on the image type
      switch (format) {
        // Format 1 uses the low 7 bits as a palette index, or, when not indexed, as a gray doubled
        // to 0..254. For example, a non-indexed 0x85 gives 0xff0a0a0a.
        case 1:
          if (indexed) {
            if ((code & 0x7f) < 128) {
              color = paletteColor(code & 0x7f);
              if (level != 0) {
                int gray = (code & 0x7f) << 1;
                color = 0xff000000 | (gray << 16) | (gray << 8) | (gray << 0);
              }
            }
          } else {
            int gray = (code & 0x7f) << 1;
            color = 0xff000000 | (gray << 16) | (gray << 8) | (gray << 0);
          }
          output.put(color);
          if (level == 0)
            break;

        case 2:
          if (dataSize < 1 || offset + 1 > data.length) {
            error = true;
            break readLoop;
          }
          // Format 2 builds 15 bits from this code and the next byte, split into three 5-bit
          // fields, each shifted up to 8 bits. For example, 0xfc 0x00 gives 0x7c00, and 0xf8 lands
          // in bits 16 to 23.
          color = (((code & 0x7f) << 8) & 0xff00 | (data[offset++] & 0xff) & 0xff);
          output.put(0xff000000 | (((color & 0x7c00) >>> 7) << 16)
              | (((color & 0x03e0) >>> 2) << 8) | (((color & 0x001f) << 3) & 0xff));
          // one extra byte consumed
          dataSize--;
          if (level == 0)
            break;
        case 3:
          if (dataSize < 2 || offset + 2 > data.length) {
            error = true;
            break readLoop;
          }
          // Format 3 builds 23 bits from this code and two more bytes, split 8/8/7 from the top,
          // and the last field is doubled. For example, 0xff 0xff 0xff gives 0xfffffffe.
          color = ((code & 0x7f & 0xff) << 16) | ((data[offset++] & 0xff) & 0xff) << 8
              | ((data[offset++] & 0xff) & 0xff);
          output.put(0xff000000 | (((color & 0x7f8000) >>> 15) << 16)
              | (((color & 0x7f80) >>> 7) << 8) | (((color & 0x007f) << 1) & 0xff));

          // two extra bytes consumed
          dataSize--;
          dataSize--;
      }
      pixels++;

      if (level != 0)
        break;
    }

    // Finish writing an RLE block
    if (isRun) {
      // Input can end right after the length codes, so the pending run is applied here with the
      // same +2 adjustment and limit check.
      if (format == 1) {
        runLength += 2;
      }
      if (pixels + runLength > pixelCount) {
        error = true;
        if (level == 0)
          return !error;
      }
      if (rump == 0x00) {
        skipPixels(runLength);
      }
      if (rump == ((byte) 0x20)) {
        repeatLast(runLength);
      }
      if (rump == ((byte) 0x40)) {
        copyAbove(runLength);
      }

      pixels += runLength;
    }

    return !error;
  }

  private static final String popNaturalsMooingForTheirKeysUnseaming;

  static {
    // XOR-decode the string constant
    char[] chars = "".toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int key;
      switch (n % 5) {
        case 0:
          key = 78;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 63;
          break;
        default:
          key = 50;
          break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    popNaturalsMooingForTheirKeysUnseaming = new String(chars).intern();
  }

  /**
   * An out-of-range entry returns 0 instead of throwing.
   */
  public int paletteColor(int entry) {
    if ((entry < 0) || (entry >= palette.length)) {
      return 0;
    }

    return palette[entry];
  }
}
