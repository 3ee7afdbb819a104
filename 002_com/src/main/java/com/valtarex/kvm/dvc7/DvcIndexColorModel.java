/*
 * Lazily builds a shared 128-entry palette for hardware color indices, plus a reverse table from
 * RGB back to index. initialize fills javaColors with a 5x5x5 cube of channel levels plus three
 * grays. It then reorders that cube through hardwareMap into hardwareColors. Each getter runs
 * initialize on first use, and the reverse table is built separately on its own first request.
 */
package com.valtarex.kvm.dvc7;

import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.util.Arrays;

public class DvcIndexColorModel
{
	protected static int [] javaColors;
	protected static int [] hardwareColors;
	
	/**
	 * Five intensity levels per channel, indexed 0 to 4.
	 */
	protected static final int [] colorMap =
	{
		0, 0x46, 0x7F, 0xBF, 0xFF	
	};
	
	protected static short[] m_reverseMap;
	
	// hardware color index -> javaColors index
	protected static final byte [] hardwareMap =
	{
			 0,  25,  50,  75,
			 5,  30,  55,  80,
			10,  35,  60,  85,
			15,  40,  65,  90,
			 1,  26,  51,  76,
			 6,  31,  56,  81,
			11,  36,  61,  86,
			16,  41,  66,  91,
			 2,  27,  52,  77,
			 7,  32,  57,  82,
			12,  37,  62,  87,
			17,  42,  67,  92,
			 3,  28,  53,  78,
			 8,  33,  58,  83,
			13,  38,  63,  88,
			18,  43,  68,  93,
			100, 101, 102, 103,
			105, 106, 107, 108,
			110, 111, 112, 113,
			115, 116, 117, 118,
			20,  45,  70,  95,
			21,  46,  71,  96,
			22,  47,  72,  97,
			23,  48,  73,  98,
			 4,  29,  54,  79,
			 9,  34,  59,  84,
			14,  39,  64,  89,
			19,  44,  69,  94,
			120, 121, 122, 123,
			104, 109, 114, 119,
			24,  49,  74,  99,
			124, 125, 126, 127
	};

	protected static void initialize()
	{
		javaColors = new int[128];
		hardwareColors = new int[128];
		
		int count = 125;
		for (int i = 0, n = colorMap.length; i < n; i += 1)
			for (int j = 0; j < n; j += 1)
				for (int k = 0; k < n; k += 1)
				{					
					// Entry i*25 + j*5 + k puts level i in the low (blue) byte, j in green and k
					// in red, all opaque. Index 124 uses level 4 in every channel, giving
					// 0xFFFFFFFF.
					javaColors[i*n*n + j*n + k] = (0xFF << 24) | colorMap[i] << 0 | colorMap[j] << 8 | colorMap[k] << 16;
				}
		
		// three extra grays after the 5x5x5 cube
		javaColors[count++] = (95 << 0) | (95 << 8) | (95 << 16) | (255 << 24);
		javaColors[count++] = (159 << 0) | (159 << 8) | (159 << 16) | (255 << 24);
		javaColors[count++] = (223 << 0) | (223 << 8) | (223 << 16) | (255 << 24);
		
		for (int i = 0; i < 128; ++i)
		{
			// Hardware index i takes the javaColors entry that hardwareMap[i] names.
			hardwareColors[i] = javaColors[hardwareMap[i]];
		}
	}

	public static IndexColorModel getIndexColorModel()
	{
		if (hardwareColors == null)
		{
			initialize();
		}
		
		// A new 8-bit model over the 128 colors is built on every call.
		IndexColorModel model = new IndexColorModel(8, hardwareColors.length, hardwareColors, 0, DataBuffer.TYPE_BYTE, null);
		return model;
	}
	
	public static int[] getColorLookupTable ()
	{
		if (hardwareColors == null)
		{
			initialize();
		}
		return hardwareColors;
	}
	
	public static short [] getReverseColorLookupTable ()
	{
		if (hardwareColors == null)
		{
			initialize();
		}
		int maxIndex = 0;

		if(m_reverseMap == null)
		{
			// One short per 24-bit RGB value, so 16,777,216 entries. RGB values not in the palette
			// map to index 0, and when two hardware entries share a color the later index wins.
			m_reverseMap = new short[256 * 256 * 256];
			Arrays.fill(m_reverseMap, (short)0);
			
			int i, n;
			for (i = 0, n = hardwareColors.length; i < n; ++i)
			{
				try
				{
					m_reverseMap[hardwareColors[i]&0x00FFFFFF] = (short)i;
					
					// for debugging only.
					if ((hardwareColors[i]&0x00FFFFFF) > maxIndex)
						maxIndex = hardwareColors[i]&0x00FFFFFF;
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
			System.out.println(" Max index = " + maxIndex);
		}
		
		return m_reverseMap;
	}
}
