package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.TextModeVideoMessage;
import com.valtarex.kvm.base.PacketDecoder;
import com.valtarex.kvm.base.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.base.VideoPacket;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;

/**
 * The Text Mode decoder provides support for decoding Text Mode Video.
 * The design favours speed of execution over design esthetics.
 * The Text Mode Decoder receives packets and parses them into setup 
 * information (line/column counts, resolution, blinking, line graphics,
 * underline row, cursor) and video data (character data), and draws the
 * characters into a tiled model.
 * Two threads are notified after the model is redrawn: the blinking thread
 * for characters and the cursor thread (for when the cursor is active).
 * 
 * Only the character cells that differ from what was previously displayed
 * are redrawn. The cell the cursor *was* over is redrawn after the new frame
 * data is drawn (only one cursor location exists at a given time), and the
 * new cursor position is drawn last. A preallocated buffer is reused for
 * single character draws.
 * 
 * The threads wait while there is nothing to blink.
 */
public class TextModeDecoder
    extends PacketDecoder
    implements FontDataListener
{

	  /**
	   * Tag written in front of every debug log line from this decoder.
	   */
	  public static final String CTXT = "TextModeDecoder";
	   /**
	    * Each cell takes two bytes in the frame arrays: the character code, then the attribute
	    * byte. Cell n starts at byte 2n.
	    */
	   public static final int TEXT_DATA_SIZE = 2;
	    private int m_fontWidth;
	    private int fontHeight;
	    private volatile byte[] m_fontTableA;
	    private volatile byte[] m_fontTableB;
	    private final int SINGLE_FONT_DATA_SIZE = 32; //Number of bytes reserved for each glyph in a font table
		  
	    
		  /**
	     * Number of character sets reported by the font data.
	     */
	    private int m_noCharSets;
	    private int m_horizontalResolution;
	    private int m_verticalResolution;
	    private int m_noRows;
	    private int m_noColumns;
	    
	    /**
	     * data arrays. Reference frames give us the ability to redraw a small
	     * amount of data to change the screen display if only one or two blocks
	     * have been altered (without redrawing the ENTIRE frame).
	     */
	    private volatile byte  m_referenceFrame[] = new byte[8000];
	    /**
	     * Packet data collects here until the EOF packet. m_dataPointer is the next write offset
	     * and is reset to 0 by each BOF packet.
	     */
	    private volatile byte m_newFrameData[] = new byte[8000];
	    private int m_dataPointer = 0;
	    
	    /**
	     * palette table (where applicable)
	     */
	    private int[] m_colorPalette;
	    
	    // flag indicating whether blinking is enabled for this frame.
	    private boolean m_blinkingEnabled = false;
	    private boolean m_lineGraphicsEnabled = false;
	    
	    // Current cursor position.
	    private volatile int m_cursorPosition;
	    
	    /**
	     * First scan line relative to top of character to start drawing cursor
	     */
	    private volatile int m_firstScanLine;
	    
	    /**
	     * Last scan line relative to top of character to stop drawing cursor
	     */
	    private volatile int m_lastScanLine;
	    
	    /**
	     * row number of line to be underlined
	     */
	    private volatile int m_underLineRowNo;
	    private boolean m_drawCursor;
	    
	    // array re-used for single character draws by fontpixels method.
	    private int[] m_singleCharBuffer;
	    
	    /**
	     * previous cursor position
	     */
	    private volatile int m_previousCursorPosition;
	    
	    private static final int COLOR_WHITE = Color.white.getRGB();
	    private static final int COLOR_BLACK = Color.black.getRGB();
	    
	    /**
	     * The amount of time to keep the cursor on before dropping it from 
	     * view.
	     */
	    private static final int CURSOR_BLINK_TIME = 500;
	    
	    /**
	     * The amount of time to keep characters blinking on and off.
	     */
	    private static final int CHARACTER_BLINK_TIME = 500;
	    
	    private final CursorThread m_cursorThread;
	    private final CharBlinkingThread m_charBlinkingThread;
	    /** set when the blinking threads should stop */
	    private volatile boolean m_shutDown = false;
	    
	    /**
	     * The decoder mode. Cursor and character blinking only run in
	     * TEXT_MODE.
	     */
	    public static final int GRAPHICS_MODE = 1;
	    public static final int TEXT_MODE = 2;
	    private volatile int m_mode = GRAPHICS_MODE;
	    
	    /**
	     * blinking characters for text mode
	     */
	    private int[] m_blinkingCharLocList = new int[4000];
	    /**
	     * Counts the entries of m_blinkingCharLocList that equal 1. It changes only when an entry
	     * switches between -1 and 1, so redrawing an unchanged cell leaves it alone.
	     */
	    private volatile int m_noBlinkingChars = 0;
	    
	    protected VideoDecoderSession m_decoderSession;

	    protected TextModeVideoMessage textModeMessage;
    /**
     * Constructs a text decoder with its own video model.
     */
    public TextModeDecoder()
    {
        this( new TiledIntegerBasedVideoModel() );
    }

    /**
     * Both blinking threads start here and wait right away, because m_mode starts as GRAPHICS_MODE
     * and no cursor is set.
     */
    public TextModeDecoder(VideoModel videoModel)
    {
        m_model = videoModel;
        m_model.addListener(this);
        m_cursorThread = new CursorThread();
        m_charBlinkingThread = new CharBlinkingThread();
        m_cursorThread.start();
        m_charBlinkingThread.start();
        
    }

    @Override
    public void setVideoDecoderSession(VideoDecoderSession videoDecoderSession)
    {
       m_decoderSession = videoDecoderSession;
    }
    
	public int[] getColorPalette() {
    	return m_colorPalette;
    }
    
	public void setColorPalette(int[] newPalette) {
    	m_colorPalette = newPalette;
    	resetState();
    }
    
    /**
     * Draws a character where x,y are the location of the top left of the character to be drawn (i.e. 0,16),
     * then passes the pixels to the tile model.
     * @param x
     * @param y
     * @param ch character code
     * @param attribute character attribute byte
     * @param l linear position of the character
     */
    private synchronized void setFontPixels(int x, int y, int ch, int attribute, int l)
    {
        
        // l indexes m_blinkingCharLocList, so a negative cell index returns before anything is
        // drawn.
        if(l < 0 || l > m_blinkingCharLocList.length)
        {
             return;
        }
        
        // Each glyph takes 32 bytes in the table, but only the first fontHeight bytes are read,
        // one per scan line. For example, code 0x41 (65) starts at byte 2080.
        int charOffset = ch * SINGLE_FONT_DATA_SIZE;
        int foregroundColor;
        int backgroundColor;
        int fcolorIndex;
        int bcolorIndex;
  
        byte[] fontTable = m_fontTableA;
        
        boolean blink = false;
        int underLine = m_underLineRowNo - 1;
        int drawUnderLine = 0;
        
        
        // Underline only when bits 0-2 are 1 and bits 4-6 are 0. Bit 3 (intensity/char set) and
        // bit 7 (blink) are ignored, so 0x01, 0x09 and 0x81 underline but 0x11 does not.
        if((attribute & 0x77) == 1 && (underLine < fontHeight))
        {
            drawUnderLine = 1;
        }
        
        int bcolor = attribute >>> 4;
        
        // With two character sets, attribute bit 3 picks the table (set = A, clear = B). That
        // leaves only bits 0-2 for the foreground, index 0-7.
        if(m_noCharSets == 2)
        {
            fcolorIndex = attribute & 0x7;
            if((attribute & 0x8) > 0)
            {
               fontTable = m_fontTableA;
            }
            else
            {
                fontTable = m_fontTableB;
            }
        }
        else
        {
            fcolorIndex = attribute & 0xf;
        }
        
        byte[] font = fontTable;
        
        // With blinking on, bit 7 is the blink flag and the background index is 0-7. Otherwise the
        // whole high nibble is the background, 0-15.
        if(m_blinkingEnabled)
        {
            bcolorIndex = bcolor & 0x7;
            blink = ((attribute & 0x80) > 0);
        }
        else
        {
            bcolorIndex = (bcolor & 0xf);
        }
        
        // The list entry is 1 for a blinking cell and -1 for a non-blinking one. The blinking
        // thread redraws only cells whose entry is 1.
        if(blink)
        {
            if(m_blinkingCharLocList[l] == -1)
            {
                m_noBlinkingChars++;
            }
            m_blinkingCharLocList[l] = 1;
            
        }
        else
        {
            if((m_noBlinkingChars > 0) && (m_blinkingCharLocList[l] == 1))
            {
                m_noBlinkingChars--;
            }
            m_blinkingCharLocList[l] = -1;
        }
        
        int bits;
        
        // Without a palette only two colours exist. Foreground index 0 draws black on white, and
        // any other index draws white on black.
        if(m_colorPalette != null)
        {
	        foregroundColor = m_colorPalette[fcolorIndex];
	        backgroundColor = m_colorPalette[bcolorIndex];
        }
        else
        {
        	if(fcolorIndex == 0)
        	{
        		foregroundColor = COLOR_BLACK;
        		backgroundColor = COLOR_WHITE;
        	}
        	else
        	{
        		foregroundColor = COLOR_WHITE;
        		backgroundColor = COLOR_BLACK;
        	}
        }
        
        
        for(int bh = 0; bh<fontHeight; bh++)
        {
            // The first pixel of each scan line is the most significant bit of the font byte.
            bits = font[charOffset + bh];
            
            for(int bw = 0; bw<8; bw++)
            {
                
                // m_fontWidth is the row stride, so a 9-pixel cell keeps column 8 for the extra
                // column set below.
                int idx = ((bh) * m_fontWidth) + bw;
                
                int bit = 0x80;
                
                if((bits & bit) > 0)
                {
                    m_singleCharBuffer[idx] = foregroundColor;
                }
                else
                {
                    m_singleCharBuffer[idx] = backgroundColor;
                }
                
                if((bh == underLine) && (drawUnderLine > 0))
                {
                    m_singleCharBuffer[idx] = foregroundColor;
                }
                // In 9-pixel cells, column 8 repeats column 7 for codes 0xC0-0xDF when line
                // graphics are on, so box-drawing strokes join the next cell. Otherwise column 8
                // is background.
                if((bw == 7) && (m_lineGraphicsEnabled) && (m_fontWidth == 9) && (ch >= 0xc0) && (ch <= 0xdf))
                {
                     if((bits & bit) > 0)
                     {
                         m_singleCharBuffer[idx + 1] = foregroundColor;
                     }
                     else
                     {
                         m_singleCharBuffer[idx + 1] = backgroundColor;
                     }
                     if((bh == underLine) && (drawUnderLine > 0))
                     {
                         m_singleCharBuffer[idx + 1] = foregroundColor;
                     }
                 }
                 else if(bw == 7 && (m_fontWidth == 9))
                 {
                     m_singleCharBuffer[idx + 1] = backgroundColor;
                 }
                // The byte is sign-extended to int, but only bit 0x80 is tested, so the extra high
                // bits never change a pixel.
                bits = bits << 1;
            }
        }

        ((TiledIntegerBasedVideoModel)m_model).setTile(x, y, m_fontWidth, fontHeight, m_singleCharBuffer);
    }
    
    /**
     * Sets the font glyph for the character at the given position.
     * This method will calculate coordinates from position value and draw the character.
     * @param position : linear position for character at the location.
     */
    private void setFontPixels(int position)
    {
    	// Example with 80 columns: position 81 gives attribute offset 163 and character offset
    	// 162, and it draws at column 1 of row 1.
    	int offset = position * TEXT_DATA_SIZE + 1; //+1 for attribute.
    	if(offset >= m_referenceFrame.length)
    	{
    		m_decoderSession.getKVMSession().getDebugLog().println(CTXT,
                     "SetFontPixels: out of bounds: " + offset + " referenceFrame: " + m_referenceFrame.length );
    		return;
    	}
    	// Guards the division below until the first valid BOF has set the column count.
    	if(m_noColumns <= 0)
    	{
    		return;
    	}
    	int y = (position/m_noColumns)*fontHeight;
    	int x = (position%m_noColumns)*m_fontWidth;
    	int attribute = m_referenceFrame[offset] & 0xff;
    	int ch = m_referenceFrame[offset-1] &0xff;
    	setFontPixels(x,y,ch,attribute, position);
    }
    
    /**
     * Fills the tile at the given position with its background color.
     * @param position: linear position on the model grid.
     */
    private synchronized void clearTile(int position)
    {
    	int y = (position/m_noColumns)*fontHeight;
    	int x = (position%m_noColumns)*m_fontWidth;
    	int attr = (m_referenceFrame[position*TEXT_DATA_SIZE + 1] & 0xFF)>>>4;
    	int colorIndex;
    	int backgroundColor;
    	
		if(m_blinkingEnabled)
		{
			colorIndex = attr & 0x7;
		}
		else
		{
			colorIndex = (attr & 0xf);
		}
		
		if(m_colorPalette != null)
        {
	        backgroundColor = m_colorPalette[colorIndex];
        }
        else
        {
    		if(colorIndex != 0)
    		{
    			backgroundColor = COLOR_WHITE;
    		}
    		else
    		{
    			backgroundColor = COLOR_BLACK;
    		}
        }
		Arrays.fill(m_singleCharBuffer, backgroundColor);
		((TiledIntegerBasedVideoModel)m_model).setTile(x, y, m_fontWidth, fontHeight, m_singleCharBuffer);
    }
    
    private synchronized void setCursorPixels(int x, int y, int attribute) 
    {
        int colorIndex;
        int fontColor;
        // Equals fontHeight, since both come from the vertical resolution divided by the row
        // count.
        int nHeight = (m_verticalResolution/m_noRows);     
        
        /**
         * If the first cursor scan line lies outside the character cell,
         * just return.
         */
        if(m_firstScanLine < 0 || m_firstScanLine > nHeight)
        {
            return;
        }
            
        if(m_lastScanLine < m_firstScanLine) 
        {
            return;
        }
        
        // The clamp is stored in m_lastScanLine, so it also applies to later blink redraws.
        if(m_lastScanLine > nHeight)
        {
        	m_lastScanLine = nHeight;
        }
        
        int rows = m_lastScanLine-m_firstScanLine + 1;
        
        // The cursor block is anchored to the bottom of the cell: it starts rows scan lines above
        // the cell's bottom edge. Example: fontHeight 16, first 14, last 15 gives 2 rows starting
        // 14 lines below the cell top.
        int[] buffer = new int[rows*m_fontWidth];
        
        
        // The cursor uses the attribute's foreground colour, masked the same way as in glyph
        // drawing.
        if(m_noCharSets == 2)
        {
            colorIndex = attribute & 0x7;
        }  
        else
        {
            colorIndex = attribute & 0xf;
        }

        if(m_colorPalette != null)
        {
	        fontColor = m_colorPalette[colorIndex];
        }
        else
        {
        	if(colorIndex == 0)
        	{
        		fontColor = COLOR_BLACK;
        	}
        	else
        	{
        		fontColor = COLOR_WHITE;
        	}
        }

        Arrays.fill(buffer, fontColor);
        ((TiledIntegerBasedVideoModel)m_model).setTile(x,(y + (fontHeight - rows)), m_fontWidth, rows, buffer);
    }
    
    private void setCursorPixels(int position) 
    {

    	// The cell location is taken from the current cursor position, the attribute from the given position.
    	if(m_noColumns <= 0 || m_noRows <= 0)
    	{
    		return;
    	}
    	int y = (m_cursorPosition/m_noColumns)*fontHeight;
    	int x = (m_cursorPosition%m_noColumns)*m_fontWidth;
        setCursorPixels(x,y , m_referenceFrame[position*2+1]&0xFF);
    }
    
    /**
     * Used to update the model's frame data with the new frame data.
     * Only update, if old data is different from new data.
     */
    private void setFramePixels()
    {
	    int position = 0; //Position in the new and old data arrays
	    // Walks the cells row by row. position moves 2 bytes per cell, so position/2 is the cell
	    // index.
	    for(int y = 0; y < m_noRows * fontHeight; y += fontHeight)
	    {
	        for(int x = 0; x < m_noColumns * m_fontWidth; x += m_fontWidth)
	        {
	            // Only cells whose character or attribute byte changed are copied into the
	            // reference frame and redrawn. After this loop the reference matches the new data.
	            if(m_referenceFrame[position] != m_newFrameData[position] || 
                    m_referenceFrame[position+1]!= m_newFrameData[position+1])
	            {
	                //Store this data in reference frame
	                m_referenceFrame[position] = m_newFrameData[position];
	                m_referenceFrame[position+1] = m_newFrameData[position+1];
	                /**
	                 * Here we call the setFontPixels with x,y coordinates for actual
	                 * attribute and character 
	                 */
	                setFontPixels(x, y, (m_newFrameData[position] &0xFF), (m_newFrameData[position+1] &0xFF), position/2);
	            }
	            position +=2;
	        }
	    }
    }
    
    /**
     * The next step in the text decoder
     */
    @Override
    public int nextStep() throws IOException
    {
    	try
    	{
        
        // The session hands us the current packet; its type is checked below.
        m_currentPacket = m_decoderSession.getCurrentVideoPacket();

        if (!(m_currentPacket instanceof TextModeVideoMessage))
        {
            m_decoderSession.getKVMSession().getDebugLog().println(CTXT,
                "TextModeDecoder invoked for packet that is not a TextModeVideoMessage ( current packet type:"
                    + m_currentPacket.getClass().getName() + ").");
            // Every path of this method returns -4, including the error paths.
            return -4;
        }

        TextModeVideoMessage textmodeMessage = (TextModeVideoMessage) m_currentPacket;
 
        // A blank message is dropped; nothing will be displayed.
        if (textmodeMessage.isBlankMessage())
        {
            return -4;
        }

        if(textmodeMessage.isCursorMessage())
        {
        	// The old cursor cell is redrawn from the reference frame before the new position is
        	// taken, so the old cursor image is erased.
        	m_previousCursorPosition = m_cursorPosition;
        	
        	//Redraw the character under the old cursor.
        	setFontPixels(m_previousCursorPosition);
        	
        	// Before the first BOF the row and column counts are 0, so no cursor is drawn. An
        	// out-of-range position hides the cursor.
        	if(textmodeMessage.getCursorPosition() < (m_noRows*m_noColumns))
        	{
	            m_cursorPosition = textmodeMessage.getCursorPosition();
	            m_firstScanLine = textmodeMessage.getFirstScanLine();
	            m_lastScanLine = textmodeMessage.getLastScanLine();
	            m_drawCursor = true;
	            //Draw the cursor at its new position.
	            setCursorPixels(m_cursorPosition);
        	}
        	else
        	{
        		m_drawCursor = false;
        	}
            
            m_model.fireVideoRegionUpdated();
            
        }
        else if (textmodeMessage.isBOF())
        {
        	m_model.fireNewFrameAction();
        	
            // Turning blinking off clears every blink mark, so the blinking thread stops finding
            // work.
            if(m_blinkingEnabled != textmodeMessage.isBlinking())
            {       
            	m_blinkingEnabled = textmodeMessage.isBlinking();
            	if(!m_blinkingEnabled)
            	{
            		Arrays.fill(m_blinkingCharLocList, -1);
            		m_noBlinkingChars = 0;
            	}
            }
            
            m_lineGraphicsEnabled = textmodeMessage.isLineGraphics();
            m_underLineRowNo = textmodeMessage.getUnderlineRow();
        
            m_dataPointer = 0;
            
            /* Update only if there is an actual change in modes, or the model reports one. */
            if(	(m_noRows != textmodeMessage.getLineCount()) || 
            	(m_noColumns != textmodeMessage.getColumnCount()) || 
            	(m_horizontalResolution != textmodeMessage.getWidth()) || 
            	(m_verticalResolution != textmodeMessage.getHeight()) ||
            	(Boolean)m_model.getProperty("modechanged", null))
            {
            	int lineCount = textmodeMessage.getLineCount();
            	int columnCount = textmodeMessage.getColumnCount();
            	int width = textmodeMessage.getWidth();
            	int height = textmodeMessage.getHeight();
            	// Rejects empty counts, resolutions smaller than the counts (which would give
            	// 0-pixel cells), and sizes whose frame length or cell pixel count would overflow
            	// int. Example: 25 x 80 at 720 x 400 gives 9 x 16 cells, 4001-byte frames and a
            	// 144-int cell buffer.
            	if(lineCount <= 0 || columnCount <= 0 || width < columnCount || height < lineCount ||
            		(long)lineCount * columnCount * TEXT_DATA_SIZE + 1 > Integer.MAX_VALUE ||
            		(long)(width / columnCount) * (height / lineCount) > Integer.MAX_VALUE)
            	{
            		m_decoderSession.getKVMSession().getDebugLog().println(CTXT,
                            "NextStep: BOF: invalid mode: rows: " + lineCount +
                            " cols: " + columnCount + " width: " + width + " height: " + height);
            		return -4;
            	}
            	m_noRows = textmodeMessage.getLineCount();
            	m_noColumns = textmodeMessage.getColumnCount();
            	m_horizontalResolution = textmodeMessage.getWidth();
                m_verticalResolution = textmodeMessage.getHeight();
                fontHeight = (m_verticalResolution/m_noRows);
                m_fontWidth = (m_horizontalResolution/m_noColumns);
                m_singleCharBuffer = new int[m_fontWidth*fontHeight];
                m_newFrameData 	   = new byte[(m_noRows * m_noColumns)*2 + 1];
                // The new reference frame is all zero, so the next setFramePixels redraws every
                // cell that has nonzero data.
                m_referenceFrame   = new byte[(m_noRows * m_noColumns)*2 + 1];
                m_decoderSession.getKVMSession().getDebugLog().println(CTXT,
                        "NextStep: BOF: allocate frames: rows: " + m_noRows + 
                        " cols: " + m_noColumns + " size: " + m_referenceFrame.length);
                // One blink entry per cell, all starting as not blinking.
                m_blinkingCharLocList = new int[m_noRows * m_noColumns];
                Arrays.fill(m_blinkingCharLocList, -1);
                m_noBlinkingChars = 0;  
                m_model.setVideoSize(m_horizontalResolution, m_verticalResolution);
	        }


            // A BOF packet without EOF only appends its data. Drawing waits for the packet that
            // carries EOF.
            if(!textmodeMessage.isEOF())
            {
                System.arraycopy(textmodeMessage.getVideoData(), 0, m_newFrameData,
                        m_dataPointer, textmodeMessage.getVideoDataLength());
                m_dataPointer += textmodeMessage.getVideoDataLength();   
                return -4;
            }
           int videoDataLength = textmodeMessage.getVideoDataLength();
           int newpointer = m_dataPointer + videoDataLength;
           //Keep the cursor position information before reloading the frame data.
           m_previousCursorPosition = m_cursorPosition; 
           
           // Frame data that fits in rows*columns*2 bytes has no cursor trailer, so the cursor is
           // hidden. Example: 80 x 25 gives 4000 bytes of cells, and a 4004-byte total means a
           // trailer is present.
           if(newpointer <= (m_noRows * m_noColumns *2))
           {                   
               System.arraycopy(textmodeMessage.getVideoData(), 0,  m_newFrameData,
            		   m_dataPointer, videoDataLength);
               m_drawCursor = false;
           }
           else if((newpointer > (m_noRows * m_noColumns *2)))
           {
               // The last 4 bytes carry cursor information.
               System.arraycopy(textmodeMessage.getVideoData(), 0,  m_newFrameData,
            		   			m_dataPointer, videoDataLength - 4);
               
               int cursorPos = textmodeMessage.getCursorPosition();
               
               if(cursorPos < (m_noRows*m_noColumns))
               {
            	   m_drawCursor = true;
            	   m_cursorPosition = cursorPos;
            	   m_firstScanLine = textmodeMessage.getFirstScanLine();
                   m_lastScanLine = textmodeMessage.getLastScanLine();
               }
               else
               {
            	   m_drawCursor = false;
               }
           }
           
           //Update the model frame data with new data.
           setFramePixels();

           //Only one cursor is displayed at a time, so redrawing the cell under the
           //previous cursor position removes the old cursor.
           setFontPixels(this.m_previousCursorPosition);
           
           // The cursor is drawn after the frame and after the old cursor cell, so neither redraw
           // overwrites it. The notify wakes the cursor thread if it is waiting.
           if(m_drawCursor)
           {
        	   setCursorPixels(this.m_cursorPosition);
        	   
        	   synchronized(m_cursorThread)
    		   {
    			   m_cursorThread.notify();
    		   }
           }
           
           m_model.fireVideoRegionUpdated();

           // The blinking thread is woken only when at least one cell is marked to blink.
           if(m_blinkingEnabled && (m_noBlinkingChars > 0))
           {
        	   synchronized(m_charBlinkingThread)
        	   {
        		   m_charBlinkingThread.notify();
        	   }
           }
           
           
        }
        
        /**
         * Packets that continue a frame.
         */
        else
        {
        	// A continuation packet follows the same append-then-draw rules as the BOF path,
        	// without the mode setup.
        	if(!textmodeMessage.isEOF())
        	{
        		System.arraycopy(textmodeMessage.getVideoData(), 0,  m_newFrameData, 
        				m_dataPointer, textmodeMessage.getVideoDataLength());
        		m_dataPointer += textmodeMessage.getVideoDataLength();
        		return -4;
        	}
        	
             int videoDataLength = textmodeMessage.getVideoDataLength();
             int newpointer = m_dataPointer + videoDataLength;
             //Keep the cursor position information before reloading the frame data.
             m_previousCursorPosition = m_cursorPosition; 
             
             if(newpointer <= (m_noRows * m_noColumns *2))
             {                   
                 System.arraycopy(textmodeMessage.getVideoData(), 0,  m_newFrameData, 
                             m_dataPointer, videoDataLength);
                 m_drawCursor = false;
             }
             else if((newpointer > (m_noRows * m_noColumns *2)))
             {
                 System.arraycopy(textmodeMessage.getVideoData(), 0,  m_newFrameData, 
                         m_dataPointer, videoDataLength - 4);
                 
                 int cursorPos = textmodeMessage.getCursorPosition();
                 
                 if(cursorPos < (m_noRows*m_noColumns))
                 {
                	 m_drawCursor = true;
                	 m_cursorPosition = cursorPos;
                	 m_firstScanLine = textmodeMessage.getFirstScanLine();
                     m_lastScanLine = textmodeMessage.getLastScanLine();
                 }
                 else
                 {
                 	m_drawCursor = false;
                 }
                
             }            
             //Update the model frame data with new data.
             setFramePixels();
             setFontPixels(this.m_previousCursorPosition);
             if(m_drawCursor)
             {
            	 setCursorPixels(this.m_cursorPosition);
            	 synchronized(m_cursorThread)
                 {
            		 m_cursorThread.notify();
                 }
             }
             m_model.fireVideoRegionUpdated();
             
             if(m_blinkingEnabled && (m_noBlinkingChars > 0))
             {
            	 synchronized(m_charBlinkingThread)
            	 {
            		 m_charBlinkingThread.notify();
            	 }
             }
        }
        return -4;    
    	}
    	catch(ArrayIndexOutOfBoundsException ex)
    	{
    		// Dumps the decoder state and still returns -4, so the session keeps running.
    		System.out.println("This bounds exception occurred in Text Decoder");
    		ex.printStackTrace();
    		System.out.println("Snapshot when this exception occurred");
    		System.out.println("Number of rows * columns = " + m_noRows + "*" + m_noColumns);
    		System.out.println("Resolution = horizontal * vertical" + m_horizontalResolution +"*" + m_verticalResolution);
    		System.out.println("Cursor Position:" + m_cursorPosition);
    		System.out.println("Is Cursor to be drawn?" + m_drawCursor);
    		System.out.println("Is Blinking Enabled:" + m_blinkingEnabled);
    		System.out.println("Is Line Graphics Enabled:" + m_lineGraphicsEnabled);
    		System.out.println("UnderLine Row No:" + m_underLineRowNo);
    		System.out.println("Data pointer:"+m_dataPointer);
    		
    		return -4;
    	}
    }

    public void setupForNewPacket(
        VideoPacket packet,
        boolean newFrame,
        boolean newMode)
    {
    // Only the new-frame flag is kept; the packet and mode arguments are not used.
    this.m_startOfFramePending = newFrame;
    }

    public int getBytesPerPixel()
    {
        return 1;
    }

    /**
     * @return Returns the mode.
     */
    public int getMode()
    {
        return m_mode;
    }

    /**
     * @param mode The mode to set.
     */
    public void setMode(int mode)
    {
        m_mode = mode;
        // Only entering TEXT_MODE wakes the cursor thread. The blinking thread waits until
        // nextStep or shutDown notifies it.
        if(mode == TEXT_MODE)
        {
        	synchronized(m_cursorThread)
			{
				m_cursorThread.notify();
			}
        }
    }
    
    /**
     * Shuts down the threads that are blocked on monitor (m_cursorThread and
     * m_charBlinkingThread)
     */
    public void shutDown()
    {
    	// The flag is set before the notifies, so a thread woken from wait() sees it and leaves
    	// its loop. A thread inside Thread.sleep exits only after that sleep ends.
    	m_shutDown = true;
    	
    	synchronized(m_cursorThread)
    	{
    		m_cursorThread.notify();
    	}
    	
    	synchronized(m_charBlinkingThread)
    	{
    		m_charBlinkingThread.notify();
    	}    	
    }
    
    /**
     * This thread controls cursor redraw and blinking.
     */
    private class CursorThread extends Thread
    {
    	/**
    	 * Local copy of the cursor cell, so the erase after the sleep hits the same cell even if
    	 * m_cursorPosition changed meanwhile.
    	 */
    	int cursorPosition = 0;
    	@Override
    	public void run()
    	{
    		while(!TextModeDecoder.this.m_shutDown)
    		{
    			try
    			{
    				// One blink cycle is on for 500 ms, then off for 500 ms. The thread waits
    				// while in graphics mode or while no cursor is shown.
    				if(m_mode != GRAPHICS_MODE && m_drawCursor)
    				{
    					//Draw the cursor, then redraw the character under it.
	    					if(m_mode == TEXT_MODE && m_drawCursor)
	    					{
	    						cursorPosition = m_cursorPosition;
	    						setCursorPixels(cursorPosition);
	    						m_model.fireVideoRegionUpdated();
	    		            	Thread.sleep(CURSOR_BLINK_TIME);
                 
	    						// If graphics mode was set during the sleep, the text cell is not
	    						// redrawn over the graphics.
	    						if(m_mode == GRAPHICS_MODE)
	    						{
	    							continue;
	    						}
                
	    						setFontPixels(cursorPosition);
                 
	    						m_model.fireVideoRegionUpdated();
	    						Thread.sleep(CURSOR_BLINK_TIME);
	    					}
    				}
    				
    				else
    				{
    					synchronized(this)
    					{
    						// Woken by nextStep, setMode(TEXT_MODE) or shutDown. Any other
    						// exception, including an interrupt, is swallowed and the loop starts
    						// again.
    						wait();
    					}
               }
    			}
    			catch(ArrayIndexOutOfBoundsException ex)
    			{
    				System.out.println("This Out of Bounds Exception occurred in Cursor Thread");
    				ex.printStackTrace();
    			}
    			catch(Exception ex)
    			{
    				
    			}
    		}//End while loop 	
    	}//End run()
    }//End CursorThread class.
    
      /**
     * Blinks the characters marked in m_blinkingCharLocList while blinking is enabled.
     * Logic for blinking is same as cursor blinking.
     */
    private class CharBlinkingThread extends Thread
    {
    	@Override
    	public void run()
    	{
    		while(!TextModeDecoder.this.m_shutDown)
    		{
    			try
    			{
    				// Draws all marked glyphs for 500 ms, then blanks them to background for 500
    				// ms. It waits while nothing is marked or blinking is off.
    				if(m_mode != GRAPHICS_MODE && m_blinkingEnabled && (m_noBlinkingChars > 0))
    				{
    					if(m_mode == TEXT_MODE && m_blinkingEnabled && (m_noBlinkingChars > 0))
    					{
    						for(int i=0; i < m_blinkingCharLocList.length; i++)
    						{
    		                	 if(m_mode != GRAPHICS_MODE && m_blinkingCharLocList[i] > 0)
    		                	 {
    		                    	 setFontPixels(i);
    		                	 }
    		                 }
    		                
    		                 m_model.fireVideoRegionUpdated();
    		                 Thread.sleep(CHARACTER_BLINK_TIME);
    		
    		                 for(int i=0; i < m_blinkingCharLocList.length; i++)
    		                 {
    		                     if(m_mode != GRAPHICS_MODE && m_blinkingCharLocList[i] > 0)
    		                     {
    		                        clearTile(i);
    		                     }
    		                 }
    		
    		                 m_model.fireVideoRegionUpdated();
    		                 Thread.sleep(CHARACTER_BLINK_TIME);
    					}
    				}
    				
    				else
    				{
    					//When not blinking, wait state.
    					synchronized(this)
    					{
    						wait();
    					}
    				}   			
    			}
    			catch(ArrayIndexOutOfBoundsException ex)
    			{
    				System.out.println("This Out of Bounds Exception occurred in Char Blinking Thread");
    				ex.printStackTrace();
    			}
    			catch(Exception ex)
    			{
    			}//not handled
    		}//End while loop.
    	}//End run()
    }//End CharBlinkingThread.
    
    public void fontDataRecieved(FontDataEvent event)
    {
    	// With two character sets, attribute bit 3 chooses between the two tables.
    	m_noCharSets = event.getNoCharSets();
    	
    	// The array must hold at least two tables. Index 1 is read even with one set.
    	Object[] fontTables =  event.getFontTables();
    	
    	m_fontTableA = (byte[])fontTables[0];
    	m_fontTableB = (byte[])fontTables[1];
    	
    	resetState();
    }
    
    /**
     * Zeroing the reference frame makes setFramePixels treat every cell with nonzero data as
     * changed, so it redraws with the current palette and fonts.
     */
    private void resetState()
    {
    	Arrays.fill(m_referenceFrame, (byte)0);
    	setFramePixels();
    	m_model.fireVideoRegionUpdated();
    }
}
