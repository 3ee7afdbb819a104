package com.valtarex.kvm.decoder.jpeg;

import com.valtarex.base.event.decoder.VideoDecoder;
import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.kvm.video.TiledIntegerBasedVideoModel;
import com.valtarex.base.kvm.video.VideoModel;

import java.io.IOException;

public class JpegDecoder implements VideoDecoder {
	
	private static final String TRACE_CONTEXT = JpegDecoder.class.getSimpleName();
    protected int m_framePixelCount;
	protected int m_pixelCount;
	protected int m_tileCount;
	protected int m_stepCount;
	protected int m_byteCount;	
    protected int m_receivedDataSize;
    protected boolean m_needNewPacket = false;
    protected boolean m_isInitialized = false;
    protected boolean m_debugEnabled = false;
	
	protected boolean DumpResult = false;
	protected boolean m_endOfFrame = false;
	protected boolean m_isVideoFaulty = false;
	protected boolean m_enabled=false;
	
	protected TiledIntegerBasedVideoModel m_model;
    protected BishaDecode m_bishaDecode = new BishaDecode();
    protected int [] m_pixelBuffer;
    protected int m_drawPixels = 0;
    protected int m_lastCompression = -1;
    protected int m_lastYSelector = -1;
    protected int m_lastUVSelector = -1;
	protected VideoDecoderSession m_videoDecoderSession;
	protected boolean m_currentPacketIsCursor = false;
	public void setEnabled(boolean flag){
		this.m_enabled=flag;
	}

	public void initialize( int width, int height,int blockType, int yTable, int uvTable, byte[] data, int dataLength, int cursorKey, int cursorX, int cursorY, int hotspotX, int hotspotY, boolean isVideoFaulty ) {

		 m_isVideoFaulty = isVideoFaulty;
		 m_bishaDecode.setVideoFaulty( m_isVideoFaulty );
		
		 if( blockType == 3 || blockType == 2)
		 {
			 m_currentPacketIsCursor = true;

			ASpeedHardwareCursor cursor = new ASpeedHardwareCursor(blockType, width, height, data, dataLength);
			m_model.addCursor( new Integer( cursorKey ), cursor );
		 }
		 else
		 {
			 m_currentPacketIsCursor = false;

			 if ( cursorKey > 0 )
	         {
				 m_model.setCursorEnabled( true );
				 m_model.setActiveCursorKey( new Integer( cursorKey ) );
				 m_model.setCursorLocation( cursorX, cursorY, hotspotX, hotspotY );
			 }
			 else
			 {
				 m_model.setCursorEnabled( false );
			 }
			 
	         initializeForVideo(width, height,  blockType, yTable,  uvTable, data, dataLength);
		 }
    }
    
    private void initializeForVideo(int width, int height, int blockType, int yTable, int uvTable, byte[] data, int dataLength) {
    	 long bufferRows = (height == 600) ? 608 : height;
    	 if (width < 0 || height < 0 || width * bufferRows > Integer.MAX_VALUE) {
    		 throw new IllegalArgumentException("Invalid video size: " + width + "x" + height);
    	 }
    	 m_needNewPacket = false;
    	 m_isInitialized = true;   
         m_tileCount = 0;
         int dwordCount = dataLength / 4;
         m_endOfFrame = false;
         
         int curCompression = blockType & 0x1;
         if (m_lastCompression != curCompression
                 || m_lastYSelector != yTable
                 || m_lastUVSelector != uvTable) {
             m_bishaDecode.SetCompression(curCompression, yTable, uvTable);
             m_videoDecoderSession.getKVMSession().setProperty("CompressionMode", Integer.toString(curCompression));
             m_videoDecoderSession.getKVMSession().setProperty("YTable", Integer.toString(yTable));
             m_videoDecoderSession.getKVMSession().setProperty("UVTable", Integer.toString(uvTable));
             m_videoDecoderSession.getKVMSession().setPropertyAndFire("ASPEED_PROP_VIDEO_QUALITY", "ASPEED_PROP_VIDEO_QUALITY");
             m_lastCompression = curCompression;
             m_lastYSelector = yTable;
             m_lastUVSelector = uvTable;
         }

         if((m_bishaDecode.LastWidth == 0 &&m_bishaDecode.LastHeight == 0)||
         	(m_bishaDecode.LastWidth != width || m_bishaDecode.LastHeight != height) ) {//place the if lastwidth is different.
           m_bishaDecode.SetResolution(width, height);
         
         }
         m_receivedDataSize = dwordCount * 4;
         m_bishaDecode.setCompressedData(data, 0, dwordCount);

         if (m_pixelBuffer == null || m_pixelBuffer.length < width * (curCompression == 0x1 ? bufferRows : height)) {
             if (curCompression == 0x1 && height == 600) {
                 m_bishaDecode.SetResolution(width, height);
                 m_pixelBuffer = new int[width * 608];
             } else {
                 m_pixelBuffer = new int[width * height];
             }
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
    	m_drawPixels = (m_bishaDecode.Mode_420 == 1)?16:8;  	   	
        m_bishaDecode.Decode_Color.Init_COLOR_CACHE();
         m_model.setVideoSize( width, height );
         m_model.fireNewFrameAction();
}
    
    public void setupForNextFile() {
    	m_bishaDecode.MoveBlockIndex();
    }
    
    public int nextStep() throws IOException {
    	
    	if( m_currentPacketIsCursor == true )
        {
        	return -4;
        }
    	
    	int oldIDX = m_bishaDecode.Idx;
       	boolean blockError = false;
        int pixelsChanged = m_drawPixels*m_drawPixels;
        // the top four bits of the code buffer select the block type
        int blockHeaderValue = (int) (m_bishaDecode.codebuf >> 28) & 0xF;
        
        switch (blockHeaderValue)
        {
    		case 0:
    			if(DumpResult)System.out.println("[APP] Decoding for JPEG_NO_SKIP_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.updatereadbuf(4);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 9:
    			// end of frame
                m_endOfFrame = true;
                pixelsChanged = 0;
    			break;
    		case 8:
    			if(DumpResult)System.out.println("[APP] Decoding for JPEG_SKIP_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.txb=(int)(m_bishaDecode.codebuf&0x0FF00000) >> 20;
    			m_bishaDecode.tyb=(int)(m_bishaDecode.codebuf&0x000FF000) >> 12;
    			m_bishaDecode.updatereadbuf(20);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decompress(m_bishaDecode.txb,m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 5:
    			if(DumpResult)System.out.println("[APP] Decoding for VQ_NO_SKIP_1_COLOR_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.updatereadbuf(4);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decode_Color.BitMapBits=0;
    			for (int i=0;i<1;i++)
    			{
    				m_bishaDecode.Decode_Color.Index[i]=(int)(m_bishaDecode.codebuf >> 29) & 0x3;
    				if ((m_bishaDecode.codebuf>>31 & 0x01)==0)
    				{
    					m_bishaDecode.updatereadbuf(3);
    				}
    				else
    				{
    					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[i]]=(int)(m_bishaDecode.codebuf>>5) & 0xFFFFFF;
    					m_bishaDecode.updatereadbuf(27);
    				}
    			}
    			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 13:
    			if(DumpResult)System.out.println("[APP] Decoding for VQ_SKIP_1_COLOR_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.txb=(int)(m_bishaDecode.codebuf&0x0FF00000) >> 20;
    			m_bishaDecode.tyb=(int)(m_bishaDecode.codebuf&0x000FF000) >> 12;
    			m_bishaDecode.updatereadbuf(20);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decode_Color.BitMapBits=0;
    			for (int i=0;i<1;i++)
    			{
    				m_bishaDecode.Decode_Color.Index[i]=(int) (m_bishaDecode.codebuf >> 29) & 0x3;
    				if ((m_bishaDecode.codebuf>>31 & 0x1)==0)
    				{
    					m_bishaDecode.updatereadbuf(3);
    				}
    				else
    				{
    					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[i]]=(int)(m_bishaDecode.codebuf>>5) & 0xFFFFFF;
    					m_bishaDecode.updatereadbuf(27);
    				}
    			}
    			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 6:
    			if(DumpResult)System.out.println("[APP] Decoding for VQ_NO_SKIP_2_COLOR_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.updatereadbuf(4);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decode_Color.BitMapBits=1;
    			for (int i=0;i<2;i++)
    			{
    				m_bishaDecode.Decode_Color.Index[i]=(int)(m_bishaDecode.codebuf >> 29) & 0x3;
    				if ((m_bishaDecode.codebuf>>31 & 0x1)==0)
    				{
    					m_bishaDecode.updatereadbuf(3);
    				}
    				else
    				{
    					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[i]]=(int)(m_bishaDecode.codebuf>>5) & 0xFFFFFF;
    					m_bishaDecode.updatereadbuf(27);
    				}
    			}
    			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 14:
    			if(DumpResult)System.out.println("[APP] Decoding for VQ_SKIP_2_COLOR_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.txb=(int)(m_bishaDecode.codebuf&0x0FF00000) >> 20;
    			m_bishaDecode.tyb=(int)(m_bishaDecode.codebuf&0x000FF000) >> 12;
    			m_bishaDecode.updatereadbuf(20);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decode_Color.BitMapBits=1;
    			for (int i=0;i<2;i++)
    			{
    				m_bishaDecode.Decode_Color.Index[i]=(int)(m_bishaDecode.codebuf >> 29) & 0x3;
    				if ((m_bishaDecode.codebuf>>31 & 0x1)==0)
    				{
    					m_bishaDecode.updatereadbuf(3);
    				}
    				else
    				{
    					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[i]]=(int)(m_bishaDecode.codebuf>>5) & 0xFFFFFF;
    					m_bishaDecode.updatereadbuf(27);
    				}
    			}
    			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 7:
    			if(DumpResult)System.out.println("[APP] Decoding for VQ_NO_SKIP_4_COLOR_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.updatereadbuf(4);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decode_Color.BitMapBits=2;
    			for (int i=0;i<4;i++)
    			{
    				m_bishaDecode.Decode_Color.Index[i]=(int)(m_bishaDecode.codebuf >> 29) & 0x3;
    				if ((m_bishaDecode.codebuf>>31 & 0x1)==0)
    				{
    					m_bishaDecode.updatereadbuf(3);
    				}
    				else
    				{
    					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[i]]=(int)(m_bishaDecode.codebuf>>5) & 0xFFFFFF;
    					m_bishaDecode.updatereadbuf(27);
    				}
    			}
    			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 15:
    			if(DumpResult)System.out.println("[APP] Decoding for VQ_SKIP_4_COLOR_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.txb=(int)(m_bishaDecode.codebuf&0x0FF00000) >> 20;
    			m_bishaDecode.tyb=(int)(m_bishaDecode.codebuf&0x000FF000) >> 12;
    			m_bishaDecode.updatereadbuf(20);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decode_Color.BitMapBits=2;
    			for (int i=0;i<4;i++)
    			{
    				m_bishaDecode.Decode_Color.Index[i]=(int)(m_bishaDecode.codebuf >> 29) & 0x3;
    				if ((m_bishaDecode.codebuf>>31 & 0x1)==0)
    				{
    					m_bishaDecode.updatereadbuf(3);
    				}
    				else
    				{
    					m_bishaDecode.Decode_Color.Color[m_bishaDecode.Decode_Color.Index[i]]=(int)(m_bishaDecode.codebuf>>5) & 0xFFFFFF;
    					m_bishaDecode.updatereadbuf(27);
    				}
    			}
    			m_bishaDecode.VQ_Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\0');
                m_tileCount++;
    			break;
    		case 4:
    			if(DumpResult)System.out.println("[APP] Decoding for LOW_JPEG_NO_SKIP_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.updatereadbuf(4);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\u0002');
                m_tileCount++;
    			break;
    		case 12:
    			if(DumpResult)System.out.println("[APP] Decoding for LOW_JPEG_SKIP_CODE,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    			m_bishaDecode.txb=(int)(m_bishaDecode.codebuf&0x0FF00000) >> 20;
    			m_bishaDecode.tyb=(int)(m_bishaDecode.codebuf&0x000FF000) >> 12;
    			m_bishaDecode.updatereadbuf(20);
    			if (!isTileInFrame()) {
    				m_endOfFrame = true;
    				blockError = true;
    				pixelsChanged = 0;
    				break;
    			}
    			m_bishaDecode.Decompress(m_bishaDecode.txb, m_bishaDecode.tyb, m_pixelBuffer, '\u0002');
                m_tileCount++;
    			break;
    		default:
                m_endOfFrame = true;
                blockError = true;
                pixelsChanged = 0;
                System.out.println("Got in error phase blockHeaderValue::"+blockHeaderValue);
                if(DumpResult)System.out.println("[APP] Decoding for unknown,["+m_bishaDecode.txb+","+m_bishaDecode.tyb+"]...");
    	}
       
        if( pixelsChanged > 0 )
        {
        	int x = getCurrentX ();
        	int y = getCurrentY ();
        	int width = getCurrentWidth ();
        	int height = getCurrentHeight ();

        	m_model.copyTile (x, y, width, height, m_pixelBuffer);
        }

        m_pixelCount += pixelsChanged;
        
        setupForNextFile();
        m_stepCount++;
        m_byteCount += (m_bishaDecode.Idx*4) - oldIDX*4;
        
        if (m_endOfFrame) {
            m_framePixelCount = 0;
            m_model.fireFrameCompleteAction( 0 );
        }

    	// unknown block type
    	if( blockError == true )
    		return -1;
    	
    	if( hasMore() == true )
    	{
    		return pixelsChanged;
    	}
    	else
    	{
    		return -4;
    	}
    }
         
    public int[] getPixels() {
    	return m_pixelBuffer;
    }

    public long getByteCount() {
    	return m_byteCount;
    }

	@Override
	public void setVideoModel(VideoModel videoModel) {
		if (videoModel instanceof TiledIntegerBasedVideoModel == false) {
			throw new RuntimeException("Invalid video model type specified: "+videoModel.getClass().getName());
		}
		m_model = (TiledIntegerBasedVideoModel) videoModel;
	}

	@Override
	public int getFramePixelCount() {
		return m_framePixelCount;
	}

	@Override
	public int getPixelCount() {
		return m_pixelCount;
	}

	@Override
	public int getStepCount() {
		return m_stepCount;
	}

	@Override
	public VideoModel getVideoModel() {
		return m_model;
	}

    @Override
    public void setDebugEnabled(boolean isEnabled) {
        m_debugEnabled = isEnabled;
    }

    @Override
    public int getBytesPerPixel() {
        return 4;
    }

	@Override
	public String getLastStepDescription() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setVideoDecoderSession(VideoDecoderSession session) {
		m_videoDecoderSession = session;
	}

	public boolean endOfFrame() {
		return m_endOfFrame;
	}

	public boolean hasMore() {
		return ((m_bishaDecode.Idx*4 <= m_receivedDataSize) && !m_endOfFrame);
	}
	
	public int getCurrentX() {
		return m_bishaDecode.txb*m_drawPixels;
	}
	
	public int getCurrentY() {
		return m_bishaDecode.tyb*m_drawPixels;
	}
	
	public int getCurrentWidth() {
		return m_drawPixels;
	}
	
	public int getCurrentHeight() {
		return m_drawPixels;
	}

	private boolean isTileInFrame() {
		int x = m_bishaDecode.txb * m_drawPixels;
		int y = m_bishaDecode.tyb * m_drawPixels;
		return x >= 0 && y >= 0 && x < m_bishaDecode.LastWidth && y < m_bishaDecode.LastHeight;
	}

}
