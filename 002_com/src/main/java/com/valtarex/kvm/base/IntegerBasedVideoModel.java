package com.valtarex.kvm.base;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.util.Arrays;

/**
 * <p>
 * Title: com.valtarex.kvm - IntegerBasedVideoModel
 * </p>
 * <p>
 * An integer based video model.
 * </p>
 * 
 * 
 */

public class IntegerBasedVideoModel extends AbstractVideoModel
{
  /**
   * Constant switch; no code in this class reads it.
   */
  public static final boolean SKIP_CHECKS = false;

  protected int[] m_pixelArray;

  /**
   * Scratch buffer of 1024 pixels; no method in this class uses it.
   */
  protected int[] m_tmpBuffer = new int[1024];

  public IntegerBasedVideoModel()
  {
    // The model starts at 820x620 so the array exists before clear() fills it.
    setVideoSize(820, 620);
    clear();
  }

  public void setVideoSize(int width, int height)
  {
    if (width != m_nPixelArrayWidth || height != m_nPixelArrayHeight
        || !m_initialModelSizeSet)
    {
      // Sizes above 2000 in either direction keep the old array, but the superclass still records
      // the new size, so the recorded size and the array length can then disagree.
      if (width > 2000 || height > 2000)
      {
        // when the refresh can't be decoded by this client, it will often
        // report ridiculous (though not necessarily invalid) resolution
        // settings.
        // this will prevent the video model from attempting to set a really
        // large array that will cause out of memory exceptions.
        System.out.println(" Ignoring invalid resolution change: " + width
            + "x" + height);
      }
      else
      {
        m_pixelArray = new int[width * height];
        // Masking keeps only the alpha byte, giving 0xFF000000: opaque black.
        int r = Color.black.getRGB() & 0xFF000000;
        Arrays.fill(m_pixelArray, r);
      }
    }
    super.setVideoSize(width, height);
  }

  public void clear()
  {
    int r = Color.black.getRGB() & 0xFF000000;
    Arrays.fill(m_pixelArray, r);

    setIsDirty(true);
  }

  public ColorModel getColorModel()
  {
    return ColorModel.getRGBdefault();
  }

  public void setPixel(int rgbColor)
  {
    // A position of -1 means no frame is in progress; the first pixel either starts a new frame or
    // simply starts at offset zero.
    if (m_position == -1)
    {
      if (m_autoDetectFrameStart)
      {
        this.fireNewFrameAction();
        m_position = 0;
      }
      else
      {
        // auto detection disabled...must start at first pixel set the position
        // to zero.
        m_position = 0;
      }
    }

    // set the pixel data
    if (m_position >= 0 && m_position < m_pixelArray.length)
    {
      // Writes outside the array are dropped, but the position still advances, so later pixels
      // stay aligned with the stream.
      m_pixelArray[m_position] = rgbColor;
    }

    // advance the position by one
    m_position++;

    // check the frame boundary
    if (m_autoDetectFrameStart)
    {
      checkFrameBoundary();
    }

    // update the updated region
    updateChangeRegion(1);
  }

  public void copyPixels(int sourceOffset, int nPixelCount)
  {
    // Copies run from earlier pixels of the same frame, such as a repeat of the row above, into
    // the current position.
    if (m_position > m_pixelArray.length) { return; }

    // Both the source and the destination ranges are clipped to the end of the array; the count
    // can come out zero or negative, and then nothing is copied.
    if (sourceOffset + nPixelCount >= m_pixelArray.length)
    {
      nPixelCount = m_pixelArray.length - sourceOffset;
    }

    if (m_position + nPixelCount >= m_pixelArray.length)
    {
      nPixelCount = m_pixelArray.length - m_position;
    }

    for (int i = 0; i < nPixelCount; i++)
    {
      m_pixelArray[m_position + i] = m_pixelArray[sourceOffset + i];
    }
    updateChangeRegion(nPixelCount);

    m_position += nPixelCount;

    if (m_autoDetectFrameStart)
    {
      checkFrameBoundary();
    }
  }

  public void fillPixels(int rgbColor, int nPixelCount)
  {
    if (m_position >= m_pixelArray.length) { return; }

    // A run that would pass the end is shortened, so a fill of 100 at position 9990 in a 10000
    // array writes only 10 pixels.
    if (m_position + nPixelCount >= m_pixelArray.length)
    {
      nPixelCount = m_pixelArray.length - m_position;
    }

    if (nPixelCount > 0 && m_position >= 0
        && nPixelCount <= m_pixelArray.length)
    {
      Arrays.fill(m_pixelArray, m_position, m_position + nPixelCount,
          rgbColor);
      updateChangeRegion(nPixelCount);
      m_position += nPixelCount;

      if (m_autoDetectFrameStart)
      {
        checkFrameBoundary();
      }
    }
  }

  public int getPixelAt(int position)
  {
    if (position >= 0 && position < m_pixelArray.length)
    {
      return m_pixelArray[position];
    }
    else
    {
      // Out-of-range positions read as 0, which is transparent black, not an exception.
      return 0;
    }
  }

  public Object getPixelData()
  {
    return m_pixelArray;
  }

  public void setPixel(byte[] array)
  {
    throw new RuntimeException("Not implemented");
  }

  public void setPixel(int[] rgbArray)
  {
    if (m_position == -1)
    {
      if (m_autoDetectFrameStart)
      {
        // A new frame starts at the first pixel.
        this.fireNewFrameAction();
        m_position = 0;
      }
      else
      {
        // auto detection disabled...must start at first pixel set the position
        // to zero.
        m_position = 0;
      }
    }

    // only accept the array when it fits entirely into the model
    if (m_position < m_pixelArray.length
        && m_position + rgbArray.length <= m_pixelArray.length)
    {
      // set only if the position is within valid bounds
      if (m_position >= 0)
      {
        int arrayCopyLength = 0;
        if (m_position + rgbArray.length >= m_pixelArray.length)
        {
          arrayCopyLength = m_pixelArray.length - m_position;
        }
        else
        {
          arrayCopyLength = rgbArray.length;
        }

        try
        {
          // set the m_pixels array
          System.arraycopy(rgbArray, 0, m_pixelArray, m_position,
              arrayCopyLength);
        }
        catch (RuntimeException e)
        {
          // Ignore
        }
      }
      if (m_autoDetectFrameStart)
      {
        checkFrameBoundary();
      }
      updateChangeRegion(rgbArray.length);
      // The change region and the position advance even if the copy above failed and was ignored.
      m_position += rgbArray.length;
    }
  }

  // calculate a 16 bit checksum over the pixel data
  public int calculateChecksum(int rmask, int gmask, int bmask, int rshift,
      int gshift, int bshift)
  {
    int result = 0;
    // The loop runs over m_videoDataSize, not the array length, so that size must not exceed the
    // array.
    for (int i = 0; i < m_videoDataSize; i++)
    {
      int rgb = m_pixelArray[i];
      rgb = rgb & 0x00FFFFFF;
      if (rgb != 0)
      {
        result += (((rgb & rmask) >> rshift) | ((rgb & gmask) >> gshift) | ((rgb & bmask) >> bshift));
        result = result & 0xFFFF;
      }
    }
    return result;
  }

  /**
   * Each pixel value is used as an index into the table; a value past the end is logged and left
   * out of the sum, which wraps at 16 bits.
   */
  public int calcualteColorTableChecksum(short[] table)
  {
    int result = 0;
    for (int i = 0; i < m_videoDataSize; i++)
    {
      int rgb = m_pixelArray[i];
      rgb = rgb & 0x00FFFFFF;

      if (rgb < table.length)
      {
        rgb = rgb & 0x00FFFFFF;
        result += table[rgb];
        result = result & 0x0000FFFF;
      }
      else
      {
        System.out.println(" Failed to look up color: " + rgb);
      }
    }
    return result;
  }
}
