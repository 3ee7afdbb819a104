package com.valtarex.kvm.aspeed.jpg;

import com.valtarex.kvm.base.DecoderResetException;
import com.valtarex.kvm.base.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoDecoder;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.base.io.DataSink;
import com.valtarex.kvm.base.util.ComponentLog;

import java.io.IOException;

/**
 * Decoder for ASpeed JPEG/VQ compressed video tiles
 */
public class ASpeedDecoder implements VideoDecoder
{
	// Constants
	public static final int MAX_WIDTH = 2068;
	public static final int MAX_HEIGHT = 2068;

	// Statistics Data Members
	protected int m_framePixelCount;

	protected int m_pixelCount;
	
	protected int m_tileCount;
	
	protected int m_stepCount;

	protected int m_byteCount;

	protected boolean m_debugEnabled = false;
	
	protected String m_lastStepDescription;
	
	// Data Members
	protected ComponentLog m_log;

	protected TiledIntegerBasedVideoModel m_model;

	protected BishaDecode m_bishaDecode = new BishaDecode();
	
	protected boolean DumpResult = false;

	// Set once the end of data code of the current frame has been decoded
	protected boolean m_endOfFrame = false;

	protected int m_receivedDataSize;

	// Pixel Buffer
	protected int[] m_pixelBuffer;
	protected int m_drawPixels = 0;
	
	// Related Objects
	protected VideoDecoderSession m_videoDecoderSession;

	public void setComponentLog(ComponentLog a_log)
	{
		this.m_log = a_log;
	}

	public long getByteCount()
	{
		return this.m_byteCount;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#setVideoModel(com.valtarex.kvm.base.VideoModel)
	 */
	public void setVideoModel(VideoModel a_model)
	{
		if (a_model instanceof TiledIntegerBasedVideoModel)
		{
			this.m_model = (TiledIntegerBasedVideoModel) a_model;
		}
		else
		{
			throw new RuntimeException(
					"Invalid video model type specified: " + a_model.getClass().getName());
		}
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getFramePixelCount()
	 */
	public int getFramePixelCount()
	{
		return m_framePixelCount;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getPixelCount()
	 */
	public int getPixelCount()
	{
		return m_pixelCount;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getStepCount()
	 */
	public int getStepCount()
	{
		return m_stepCount;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getVideoModel()
	 */
	public VideoModel getVideoModel()
	{
		return this.m_model;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getLastStepDescription()
	 */
	public String getLastStepDescription()
	{
		return m_lastStepDescription;
	}

	public void resetStats()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#isFrameComplete()
	 */
	public boolean isFrameComplete()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#reset()
	 */
	public void reset()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#setDebugEnabled(boolean)
	 */
	public void setDebugEnabled(boolean a_enabled)
	{
		m_debugEnabled = a_enabled;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getBytesPerPixel()
	 */
	public int getBytesPerPixel()
	{
		return 4;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#setVideoDecoderSession(com.valtarex.kvm.base.VideoDecoderSession)
	 */
	public void setVideoDecoderSession(VideoDecoderSession a_session)
	{
		this.m_videoDecoderSession = a_session;
	}

	// This routine will only return true if the code knows that we are reached
	// the end of frame
	public boolean endOfFrame()
	{
	   return m_endOfFrame;
	}

	// This routine will return true if the code has more to do with regards to
	// the current frame
	public boolean hasMore()
	{
		boolean hasMore = (m_bishaDecode.Idx * 4) <= m_receivedDataSize && m_endOfFrame != true;

		if (hasMore != true)
		{
			System.out.println(" Reached end of frame.");
		}

		return hasMore;
	}

	// The following set of functions retrieve the position and size of the
	// current tile

	public int getCurrentX()
    {
	   return m_bishaDecode.txb * m_drawPixels;
    }
    
    public int getCurrentY()
    {
    	return m_bishaDecode.tyb * m_drawPixels;
    }

    public int getCurrentWidth()
    {
    	return m_drawPixels;
    }
    
    public int getCurrentHeight()
    {
    	return m_drawPixels;
    }
    
    /* Here we initialize the decoder with some preset information
	 * These are 
	 * width/height - resolution of the frame
	 * compressedData -
	 * sizeofCompressedData - byte array of data and its length
	 * 
	 * */
	public void initialize(int width, int height,
			byte[] compressedData, int sizeofCompressedData)
	{
		if (width < 0 || height < 0 || width > MAX_WIDTH || height > MAX_HEIGHT)
		{
			throw new IllegalArgumentException("Unsupported resolution: " + width + "x" + height);
		}

		m_tileCount = 0;

		// We need to divide by 4 since we are working on 32-bit words
		int compressedSize = sizeofCompressedData / 4;

		// Start a new frame
		this.m_endOfFrame = false;

		// if the resolution is different we need to reinit the tables
		if ((m_bishaDecode.LastWidth == 0 && m_bishaDecode.LastHeight == 0)
				|| width != m_bishaDecode.LastWidth || m_bishaDecode.LastHeight != height)
		{
			// Preset the resolution for the BishaDecode
			m_bishaDecode.SetResolution(width, height);

			// We only need to do this when we change resolutions
			m_bishaDecode.init_JPG_decoding();
		}

		// Size of the received bitstream in bytes
		this.m_receivedDataSize = compressedSize * 4;

		// Populate the bitstream
		m_bishaDecode.setCompressedData(compressedData, 0, compressedSize);

		// Create the pixelBuffer
		if (m_pixelBuffer == null || m_pixelBuffer.length <= width * height)
		{
			m_pixelBuffer = new int[width * height];
		}
		
		m_bishaDecode.LastWidth = width;
		m_bishaDecode.LastHeight = height;

		m_bishaDecode.codebuf = m_bishaDecode.Buffer[0];
		m_bishaDecode.newbuf = m_bishaDecode.Buffer[1];
		m_bishaDecode.Idx = 2;
		m_bishaDecode.txb = 0;
		m_bishaDecode.tyb = 0;
		m_bishaDecode.newbits = 32;
		m_bishaDecode.DCY[0] = 0;
		m_bishaDecode.DCCb[0] = 0;
		m_bishaDecode.DCCr[0] = 0;

		// Initialize the tile size we will need to paint
		m_drawPixels = (m_bishaDecode.Mode_420 == 1) ? 16 : 8;

		// Reinialize the COLOR CACHE
		m_bishaDecode.Decode_Color.Init_COLOR_CACHE();

		// Set the size of the video model
		m_model.setVideoSize(width, height);
		
		// Notify the model that we will be drawing a new frame
		m_model.fireNewFrameAction();

	}

	public void setupForNextFile()
	{
		// Increment the block, MCU index
		m_bishaDecode.MoveBlockIndex();

	}
	
	public void setInsertionPoint(int a_lastStart)
	{
		// No op		
	}

	// Verifies that an explicit tile position lies within the current frame
	private void checkTilePosition() throws IOException
	{
		if (m_bishaDecode.txb * m_drawPixels >= m_bishaDecode.LastWidth
				|| m_bishaDecode.tyb * m_drawPixels >= m_bishaDecode.LastHeight)
		{
			throw new IOException("Tile position outside frame: " + m_bishaDecode.txb + ","
					+ m_bishaDecode.tyb);
		}
	}

    
    /**
	 * @see com.valtarex.kvm.base.VideoDecoder#nextStep()
	 */
	public int nextStep() throws IOException, DecoderResetException
	{
		boolean endOfData = false;

		int startIdx = m_bishaDecode.Idx * 4;

		// Initialize the pixel count
		int pixelCount = m_drawPixels * m_drawPixels;

		/** Let's determine the type of BITMAP to decompress **/
		switch ((int) (m_bishaDecode.codebuf >> 28) & 0xF)
		{

		/** case - JPEG tile at the next tile position **/
		case 0: // JPEG_NO_SKIP_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for JPEG_NO_SKIP_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			m_bishaDecode.updatereadbuf(4);
			m_bishaDecode.Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer,
					'\0');

			break;

		/** case - JPEG tile at an explicit tile position **/
		case 8: // JPEG_SKIP_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for JPEG_SKIP_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");
			// Update the tile x and y, mcu id
			m_bishaDecode.txb = (int) (m_bishaDecode.codebuf & 0xFF00000) >> 20; // MCU
			// X
			// Address
			m_bishaDecode.tyb = (int) (m_bishaDecode.codebuf & 0xFF000) >> 12; // MCU
			// Y
			// Address

			checkTilePosition();

			// Update the bitstream
			m_bishaDecode.updatereadbuf(20);

			m_bishaDecode.Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer,
					'\0');
			
			m_tileCount++;

			break;

		/** case - End of Data **/
		case 9: // ENDOFDATA
			m_endOfFrame = true;
			pixelCount = 0;
			break;

		/** case - VQ tile at the next tile position **/
		case 5: // VQ_NO_SKIP_1_COLOR_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for VQ_NO_SKIP_1_COLOR_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			m_bishaDecode.updatereadbuf(4);
			m_bishaDecode.Decode_Color.BitMapBits = 0;

			for (int j = 0; j < (1 << m_bishaDecode.Decode_Color.BitMapBits); j++)
			{
				m_bishaDecode.Decode_Color.Index[j] = (int) (m_bishaDecode.codebuf >> (32 - 3)) & 0x3;
				if (((int) (m_bishaDecode.codebuf >> 31) & 0x1) == 0)
				{
					// bypass #2
					m_bishaDecode.updatereadbuf(3);
					// bypass #2
				}
				else
				{
					// put color on the bus
					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[j]] = (int) ((m_bishaDecode.codebuf >> 5) & 0x00FFFFFF);
					m_bishaDecode.updatereadbuf(3 + 24);
				}
			}

			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb,
					m_pixelBuffer, '\0');
			
			m_tileCount++;

			break;

		case 13: // VQ_SKIP_1_COLOR_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for VQ_SKIP_1_COLOR_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			// Update the tile x and y, mcu id
			m_bishaDecode.txb = (int) (m_bishaDecode.codebuf & 0xFF00000) >> 20; // MCU
			// X
			// Address
			m_bishaDecode.tyb = (int) (m_bishaDecode.codebuf & 0xFF000) >> 12; // MCU
			// Y
			// Address
			checkTilePosition();
			m_bishaDecode.updatereadbuf(20);
			m_bishaDecode.Decode_Color.BitMapBits = 0;
			for (int j = 0; j < (1 << m_bishaDecode.Decode_Color.BitMapBits); j++)
			{
				m_bishaDecode.Decode_Color.Index[j] = (int) (m_bishaDecode.codebuf >> (32 - 3)) & 0x3;
				if (((m_bishaDecode.codebuf >> 31) & 0x1) == 0)
				{
					// bypass #2
					m_bishaDecode.updatereadbuf(3);
					// bypass #2
				}
				else
				{
					// put color on the bus
					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[j]] = (int) ((m_bishaDecode.codebuf >> 5) & 0x00FFFFFF);
					m_bishaDecode.updatereadbuf(3 + 24);
				}
			}

			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb,
					m_pixelBuffer, '\0');
			
			m_tileCount++;

			break;

		/** case - VQ tile at the next tile position **/
		case 6: // VQ_NO_SKIP_2_COLOR_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for VQ_NO_SKIP_2_COLOR_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			m_bishaDecode.updatereadbuf(4);

			m_bishaDecode.Decode_Color.BitMapBits = 1;

			for (int j = 0; j < (1 << m_bishaDecode.Decode_Color.BitMapBits); j++)
			{
				m_bishaDecode.Decode_Color.Index[j] = (int) (m_bishaDecode.codebuf >> (32 - 3)) & 0x3;
				if (((m_bishaDecode.codebuf >> 31) & 0x1) == 0)
				{
					// bypass #2
					m_bishaDecode.updatereadbuf(3);
					// bypass #2
				}
				else
				{
					// put color on the bus
					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[j]] = (int) ((m_bishaDecode.codebuf >> 5) & 0x00FFFFFF);
					m_bishaDecode.updatereadbuf(3 + 24);
				}
			}

			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb,
					m_pixelBuffer, '\0');

			m_tileCount++;
			
			break;

		case 14: // VQ_SKIP_2_COLOR_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for VQ_SKIP_2_COLOR_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			// Update the tile x and y, mcu id
			m_bishaDecode.txb = (int) (m_bishaDecode.codebuf & 0xFF00000) >> 20; // MCU
			// X
			// Address
			m_bishaDecode.tyb = (int) (m_bishaDecode.codebuf & 0xFF000) >> 12; // MCU
			// Y
			// Address
			checkTilePosition();
			m_bishaDecode.updatereadbuf(20);

			m_bishaDecode.Decode_Color.BitMapBits = 1;

			for (int j = 0; j < (1 << m_bishaDecode.Decode_Color.BitMapBits); j++)
			{
				m_bishaDecode.Decode_Color.Index[j] = (int) (m_bishaDecode.codebuf >> (32 - 3)) & 0x3;
				if (((m_bishaDecode.codebuf >> 31) & 0x1) == 0)
				{
					// bypass #2
					m_bishaDecode.updatereadbuf(3);
					// bypass #2
				}
				else
				{
					// put color on the bus
					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[j]] = (int) ((m_bishaDecode.codebuf >> 5) & 0x00FFFFFF);
					m_bishaDecode.updatereadbuf(3 + 24);
				}
			}

			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb,
					m_pixelBuffer, '\0');
			
			m_tileCount++;
			break;

		/** case - VQ tile at the next tile position **/
		case 7: // VQ_NO_SKIP_4_COLOR_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for VQ_NO_SKIP_4_COLOR_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			m_bishaDecode.updatereadbuf(4);

			m_bishaDecode.Decode_Color.BitMapBits = 2;

			for (int j = 0; j < (1 << m_bishaDecode.Decode_Color.BitMapBits); j++)
			{
				m_bishaDecode.Decode_Color.Index[j] = (int) (m_bishaDecode.codebuf >> (32 - 3)) & 0x3;
				if (((m_bishaDecode.codebuf >> 31) & 0x1) == 0)
				{
					// bypass #2
					m_bishaDecode.updatereadbuf(3);
					// bypass #2
				}
				else
				{
					// put color on the bus
					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[j]] = (int) ((m_bishaDecode.codebuf >> 5) & 0x00FFFFFF);
					m_bishaDecode.updatereadbuf(3 + 24);
				}

			}

			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb,
					m_pixelBuffer, '\0');
			
			m_tileCount++;

			break;

		case 15: // VQ_SKIP_4_COLOR_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for VQ_SKIP_4_COLOR_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			// Update the tile x and y, mcu id
			m_bishaDecode.txb = (int) (m_bishaDecode.codebuf & 0xFF00000) >> 20; // MCU
			// X
			// Address
			m_bishaDecode.tyb = (int) (m_bishaDecode.codebuf & 0xFF000) >> 12; // MCU
			// Y
			// Address
			checkTilePosition();
			m_bishaDecode.updatereadbuf(20);

			m_bishaDecode.Decode_Color.BitMapBits = 2;
			for (int j = 0; j < (1 << m_bishaDecode.Decode_Color.BitMapBits); j++)
			{
				m_bishaDecode.Decode_Color.Index[j] = (int) (m_bishaDecode.codebuf >> (32 - 3)) & 0x3;
				if (((m_bishaDecode.codebuf >> 31) & 0x1) == 0)
				{
					// bypass #2
					m_bishaDecode.updatereadbuf(3);
					// bypass #2
				}
				else
				{
					// put color on the bus
					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[j]] = (int) ((m_bishaDecode.codebuf >> 5) & 0x00FFFFFF);
					m_bishaDecode.updatereadbuf(3 + 24);
				}
			}

			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb,
					m_pixelBuffer, '\0');
			
			m_tileCount++;

			break;

		case 4: // LOW_JPEG_NO_SKIP_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for LOW_JPEG_NO_SKIP_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			m_bishaDecode.updatereadbuf(4);
			m_bishaDecode.Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer,
					'\u0002');
			
			m_tileCount++;

			break;

		case 12: // LOW_JPEG_SKIP_CODE

			if (DumpResult == true)
				System.out.println("[APP] Decoding for LOW_JPEG_SKIP_CODE,[" + m_bishaDecode.txb
						+ "," + m_bishaDecode.tyb + "]...");

			// Update the tile x and y, mcu id
			m_bishaDecode.txb = (int) (m_bishaDecode.codebuf & 0xFF00000) >> 20; // MCU
			// X
			// Address
			m_bishaDecode.tyb = (int) (m_bishaDecode.codebuf & 0xFF000) >> 12; // MCU
			// Y
			// Address
			checkTilePosition();
			m_bishaDecode.updatereadbuf(20);
			m_bishaDecode.Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer,
					'\u0002');

			m_tileCount++;

			break;

		default:
			pixelCount = 0;
			endOfData = true;
			if (DumpResult == true)
				System.out.println("[APP] Decoding for unknown,[" + m_bishaDecode.txb + ","
						+ m_bishaDecode.tyb + "]...");
		}

		// Check the current pixel count
		if (pixelCount > 0)
		{
			// Get the x, y, width and height for the target blit area
			int tx = getCurrentX();
			int ty = getCurrentY();
			int tw = getCurrentWidth();
			int th = getCurrentHeight();
			
			if(m_debugEnabled)
			{
				m_lastStepDescription = "Tile(" + m_tileCount + "): " + tx + "," + ty + "," + tw + "x" + th;
			}

			// Have the model copy the tile to the framebuffer at the current location
			m_model.copyTile(tx, ty, tw, th, m_pixelBuffer);
		}
		
		// Increment the total pixel count for the video decoder
		m_pixelCount += pixelCount;
		
		// Setup the bishaDecode pointers for the next file
		setupForNextFile();

		// Increment the step counter
		m_stepCount++;

		// Count the bytes consumed by this step
		int bitstreamBytes = (m_bishaDecode.Idx * 4) - startIdx;
		m_byteCount += bitstreamBytes;

		// Fire off any notifications related to the current state
		if (m_endOfFrame)
		{
			// Signal frame complete
			m_model.fireFrameCompleteAction();

			// Reset the frame count
			m_framePixelCount = 0;
		}

		// Return the pixel count, or a status code
		if(endOfData)
			return -1;
		else
		{
			if (hasMore())
				return pixelCount;
			else
				return -4;
		}
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getPixels()
	 */
	public int[] getPixels()
	{
		return m_pixelBuffer;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#isStreamDecoder()
	 */
	public boolean isStreamDecoder()
	{
		// This is a discrete decoder (non stream-oriented)
		return false;
	}

	/**
	 * @see com.valtarex.kvm.base.VideoDecoder#getFrameBoundaryCommand()
	 */
	public byte[] getFrameBoundaryCommand()
	{
		return null;
	}

	public DataSink getDataSink()
	{
		return null;
	}
}
