/*
 * Turns text-mode video packets, which hold a character byte and an attribute byte per cell, into
 * pixel tiles on a tiled integer video model. nextStep pulls one packet at a time from the decoder
 * session. A BOF packet sets the grid geometry and resizes the buffers. MID packets add their
 * bytes to m_newFrameData, and an EOF packet compares that buffer with m_referenceFrame and
 * renders only the cells that changed, using the font tables given by fontDataRecieved. For live
 * use, a cursor thread and a blink thread flip the cursor and blinking cells every 500 ms and
 * sleep on their own monitors until notified. Export decoders start no threads and instead emit
 * timed on/off updates when blank packets arrive. The DVR callbacks pause or resume both threads
 * through bBlinkNotNeeded.
 */
package com.valtarex.kvm.decoder.text;

import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.kvm.FontDataEvent;
import com.valtarex.base.event.kvm.FontDataListener;
import com.valtarex.base.kvm.dvr.DVRPlayerListener;
import com.valtarex.base.kvm.video.TiledIntegerBasedVideoModel;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.kvm.decoder.PacketDecoder;
import com.valtarex.kvm.decoder.dvr.text.TextModeDVRVideoMessage;
import com.valtarex.packet.avsp.TextModeVideoMessage;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.Constants;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;

/**
 * Renders text-mode frames. It also receives font tables as a FontDataListener and reacts to
 * playback events as a DVRPlayerListener.
 */
public class TextModeDecoder extends PacketDecoder implements FontDataListener, DVRPlayerListener
{
    public static final String TRACE_CONTEXT = "TextModeDecoder";

    /**
     * Each cell takes two bytes: the character code at an even offset and its attribute byte at
     * the next offset.
     */
    public static final int TEXT_DATA_SIZE = 2;

    /**
     * Pixel width of one cell, set at BOF as horizontal resolution divided by column count. A
     * value of 9 turns on the ninth-column handling in setFontPixels.
     */
    private int m_fontWidth;

    /**
     * Pixel height of one cell, set at BOF as vertical resolution divided by row count. It is also
     * the number of glyph bytes read per character.
     */
    private int fontHeight;

    /**
     * Glyph table used when there is one character set. With two sets it is used when attribute
     * bit 3 is set. Glyphs are SINGLE_FONT_DATA_SIZE bytes apart, with one byte per scan line.
     */
    private volatile byte[] m_fontTableA;

    /**
     * Second glyph table. It is chosen only when m_noCharSets is 2 and attribute bit 3 is clear.
     */
    private volatile byte[] m_fontTableB;

    private final int SINGLE_FONT_DATA_SIZE = 32;

    /**
     * A value of 2 limits the foreground colour to attribute bits 0-2 and makes bit 3 pick the
     * font table. Any other value gives a 4-bit foreground.
     */
    private int m_noCharSets;

    private int m_horizontalResolution;

    private int m_verticalResolution;

    private int m_noRows;

    private int m_noColumns;

    /**
     * The last rendered cell bytes, compared against m_newFrameData to find changed cells. Its
     * initial size holds until the first BOF whose geometry differs, which replaces it with
     * 2*rows*columns+1 bytes.
     */
    private volatile byte[] m_referenceFrame = new byte[8000];

    /**
     * Collects the cell bytes of the frame being received, written from m_dataPointer by BOF, MID
     * and EOF packets.
     */
    private volatile byte[] m_newFrameData = new byte[8000];

    /**
     * Write offset into m_newFrameData. BOF resets it to 0, and each MID packet moves it forward
     * by its data length.
     */
    private int m_dataPointer = 0;

    /*
     * Determine what the colour palette is to be set to this should be set when
     * the host defines it.
     */
    private int[] m_colorPalette;

    /**
     * When true, attribute bit 7 marks a blinking cell and the background uses only bits 4-6. When
     * false, bits 4-7 give one of 16 background colours.
     */
    private boolean m_blinkingEnabled = false;

    /**
     * When set and the cell width is 9, characters 192 to 223 copy their eighth pixel column into
     * the ninth.
     */
    private boolean m_lineGraphicsEnabled = false;

    /**
     * Cursor location as a cell index, row * columns + column. It is only set from values in 0 to
     * rows*columns-1.
     */
    private volatile int m_cursorPosition;

    /**
     * First and last scan lines of the cursor within a cell, taken from the packet.
     * setCursorPixels may clamp m_lastScanLine.
     */
    private volatile int m_firstScanLine;

    private volatile int m_lastScanLine;

    /**
     * Underline row as a 1-based scan line. setFontPixels subtracts one before comparing it with
     * the row index.
     */
    private volatile int m_underLineRowNo;

    /**
     * True only after an EOF or cursor packet gave an in-range cursor position. The cursor thread
     * and export cursor updates depend on it.
     */
    private boolean m_drawCursor;

    private boolean m_enabled = false;

    /**
     * Scratch pixel buffer of fontWidth*fontHeight entries, reused for every tile drawn by
     * setFontPixels and clearTile. It is reallocated when geometry changes.
     */
    private int[] m_singleCharBuffer;

    /**
     * Cell that held the cursor before the current packet. It is redrawn from the reference frame
     * to erase the old cursor image.
     */
    private volatile int m_previousCursorPosition;

    private static final int COLOR_WHITE = Color.white.getRGB();

    private static final int COLOR_BLACK = Color.black.getRGB();

    /**
     * Half period in milliseconds of each on/off phase. For export decoders it is also the minimum
     * timestamp gap between blink updates.
     */
    private static final int CURSOR_BLINK_TIME = 500;

    private static final int CHARACTER_BLINK_TIME = 500;

    private CursorThread m_cursorThread = null;

    private CharBlinkingThread m_charBlinkingThread = null;

    /**
     * Set by shutDown. Both thread loops check it and stop once it is true.
     */
    private volatile boolean m_shutDown = false;

    /**
     * Values for m_mode, passed through setMode. The threads draw only while the mode is
     * TEXT_MODE.
     */
    public static final int GRAPHICS_MODE = 1; // constant used for graphics
                                               // mode;

    public static final int TEXT_MODE = 2; // constant used for text mode setting

    /**
     * Starts in graphics mode, so the worker threads begin by waiting instead of drawing.
     */
    private volatile int m_mode = GRAPHICS_MODE;

    /**
     * One entry per cell: 1 means the cell blinks and -1 means it does not. BOF resizes it to
     * rows*columns and fills it with -1. Entries start at 0 until then, and the counter below only
     * grows when an entry changes from -1.
     */
    private int[] m_blinkingCharLocList = new int[4000];

    /**
     * Count of entries equal to 1 in m_blinkingCharLocList. The blink thread and the export blink
     * update do nothing while it is 0.
     */
    private volatile int m_noBlinkingChars = 0;
    
    /**
     * Source of every packet read in nextStep, so it must be set through setVideoDecoderSession
     * before decoding starts.
     */
    protected VideoDecoderSession m_decoderSession;
    protected TextModeVideoMessage textModeMessage;
    
    private boolean isExportDecoder = false;
    
    /**
     * Timestamp of the current packet, passed with region updates. It is taken from DVR messages
     * at BOF and for cursor packets.
     */
    protected long m_currentPacketTimestamp;
    
    /**
     * Timestamp of the last handled packet. Export decoders compare it with the current timestamp
     * to space blink updates at least 500 apart.
     */
    protected long m_previousPacketTimestamp;
    
    /**
     * Set by the DVR callbacks to stop both threads from drawing during non-live playback, and
     * cleared when playback resumes or returns to live.
     */
    private boolean bBlinkNotNeeded = false;
    
    /**
     * Latest playback mode and status, stored by onDVRPlaybackModeChanged. A zero-speed change
     * resumes the threads only while the status is still 1.
     */
    Constants.PLAYBACK_MODE eDecoderPlaybackMode = Constants.PLAYBACK_MODE.LIVE;
    
    int playbackStatus = 1;
    /**
     * Constructor for TextModeDecoder
     * 
     */
    public TextModeDecoder(boolean isExportDecoder)
    {
        // Creates its own TiledIntegerBasedVideoModel as the render target.
        this(new TiledIntegerBasedVideoModel(), isExportDecoder);
    }

    /**
     * Constructor for TextModeDecoder
     * 
     * @param model
     */
    public TextModeDecoder(VideoModel model)
    {
        // The setTile calls cast m_model to TiledIntegerBasedVideoModel, so rendering needs a
        // model of that type.
        this(model, false);
    }

    private TextModeDecoder(VideoModel model, boolean isExportDecoder)
    {
        // Registers as a model listener before anything is drawn. Only non-export decoders start
        // the cursor and blink threads, which then wait until text mode is set and a frame
        // arrives.
        this.isExportDecoder = isExportDecoder;
        this.m_model = model;
        m_model.addListener(this);
        if(!isExportDecoder)
        {
            m_cursorThread = new CursorThread();
            m_charBlinkingThread = new CharBlinkingThread();
            m_cursorThread.start();
            m_charBlinkingThread.start();
        }
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    public void setVideoDecoderSession(VideoDecoderSession decoderSession)
    {
        this.m_decoderSession = decoderSession;
    }
    
    /**
     * Get the colour palette associated with this decoder
     * @return the mapping between the 16 colour values
     */
    public int[] getColorPalette()
    {
        return m_colorPalette;
    }

    /**
     * Set the mapping between the 16 colour values
     * @param colorPalette
     */
    public void setColorPalette(int[] colorPalette)
    {
        // The palette is indexed with foreground and background values up to 15, so it needs 16
        // entries. resetState clears the model and zeroes the reference frame, so cells whose next
        // bytes are not zero get redrawn in the new colours.
        m_colorPalette = colorPalette;
        resetState();
    }

    /**
     * 
     * @param x
     * @param y
     * @param character
     * @param attribute
     * @param index
     */
    private synchronized void setFontPixels(int x, int y, int character, int attribute, int index)
    {
        // check to see if index lies in legal range
        if(index >= 0 && index <= m_blinkingCharLocList.length)
        {
            // Paints one cell into the scratch buffer and sends it to the model at (x, y). It
            // reads fontHeight glyph bytes starting at character * 32, picks colours from the
            // attribute, and records whether the cell blinks. Being synchronized keeps the blink
            // thread, cursor thread and decoder from writing the shared buffer at the same time.
            int i, n;
            // Example: character 65 starts at byte 65 * 32 = 2080 in the chosen table.
            int charIndex = character * SINGLE_FONT_DATA_SIZE;
            byte[] fontTable = m_fontTableA;
            int underLineLine = m_underLineRowNo - 1;
            // The underline is drawn only when the attribute, ignoring bits 3 and 7, is exactly
            // foreground 1 on background 0. For example, 0x09 and 0x81 are underlined but 0x11 is
            // not. The row must also fall inside the cell.
            boolean underlineDrawn = ((((attribute & 0x77) == 0x01)) && underLineLine < fontHeight) ? true : false;
            
            int bgd_temp = attribute >>> 4;
            
            // back ground and foreground color as given by attribute field.
            // hard coded for 16 color palette... But if no color palette is
            // defined,
            // uses the available standard colors black and white.
            int fgd =0, bgd = 0; 
            
            // Example with two sets and attribute 0x1E: the foreground is 0x1E & 7 = 6, bit 3 is
            // set so table A is used, and bgd_temp is 1.
            if(m_noCharSets == 2)
            {
                fgd = attribute & 0x07; // 3-bit
                if(((attribute & 0x08) > 0))
                    fontTable = m_fontTableA;
                else
                    fontTable = m_fontTableB;
            }
            else
            {
                fgd = attribute & 0x0f; // 4-bit
            }
            
            boolean blinkEnabled = false;
            // Example with blinking on and attribute 0x9F: bgd_temp 9 gives background 9 & 7 = 1,
            // and bit 7 makes the cell blink.
            if(m_blinkingEnabled)
            {
                bgd = bgd_temp & 0x07; // 3-bit bgd and
                // blinking is
                // enabled...hard coded
                // for 16 color palette
                blinkEnabled = (attribute & 0x80) > 0 ? true : false;
            }
            else
            {
                bgd = bgd_temp & 0x0f; // 4-bit bgd and
                // 16 bg color possible
            }
            // Keeps m_noBlinkingChars in step with the list. It counts up only when a cell changes
            // from -1 to 1 and counts down only from 1, so it never goes below zero.
            if(blinkEnabled)
            {
                if(m_blinkingCharLocList[index] == -1)
                    m_noBlinkingChars++;
                m_blinkingCharLocList[index] = 1;
            }
            else
            {
                if(m_noBlinkingChars > 0 && m_blinkingCharLocList[index] == 1)
                    m_noBlinkingChars--;
                m_blinkingCharLocList[index] = -1;
            }
            int foreground = 0, background = 0;
            // With no palette the output is two-colour. Foreground 0 draws black on white, and any
            // other foreground draws white on black.
            if(m_colorPalette != null)
            {
                foreground = m_colorPalette[fgd]; // setting the foreground
                // color corresponding to
                // attribute in color
                // palette
                background = m_colorPalette[bgd]; // setting the background
                // color corresponding to
                // attribute in color
                // palette
            }
            else
            {
                if(fgd == 0)
                {
                    foreground = COLOR_BLACK; // setting the foreground
                    // color as black
                    background = COLOR_WHITE; // setting the background
                    // color as white
                }
                else
                {
                    foreground = COLOR_WHITE; // setting the foreground
                    // color as white
                    background = COLOR_BLACK; // setting the background
                    // color as black
                }
            }
            // Each glyph byte is one scan line, read most significant bit first as the leftmost
            // pixel. Only eight columns come from the glyph; a ninth column is handled at n == 7.
            for(i = 0; i < fontHeight; i++)
            {
                    int data = fontTable[charIndex + i] & 0xff;
                    for(n = 0; n < 8; n++)
                    {
                        int pos = i * m_fontWidth + n;
                        if((data & 0x80) > 0)
                        {
                            m_singleCharBuffer[pos] = foreground;
                        }
                        else
                        {
                            m_singleCharBuffer[pos] = background;
                        }
                        // On the underline scan line every pixel uses the foreground colour,
                        // whatever the glyph bit.
                        if(i == (underLineLine) && underlineDrawn)
                            m_singleCharBuffer[pos] = foreground;
                        
                        // At n == 7 the data has not been shifted yet, so testing bit 7 again
                        // copies the eighth pixel into the ninth column for line-graphics
                        // characters 192 to 223.
                        if(n == 7 && m_lineGraphicsEnabled && m_fontWidth == 9 && character >= 192 && character <= 223)
                        {
                            if((data & 0x80) > 0)
                            {
                                m_singleCharBuffer[pos + 1] = foreground;
                            }
                            else
                            {
                                m_singleCharBuffer[pos + 1] = background;
                            }
                            if(i == (underLineLine) && underlineDrawn)
                                m_singleCharBuffer[pos + 1] = foreground;
                        }
                        else if (n == 7 && m_fontWidth == 9 ){//check for fontwidth 9 and not character within range to just pad it dont style it
                            m_singleCharBuffer[pos + 1] = background;
                        }
                        // Moves the next pixel bit into bit 7.
                        data <<= 1;
                    }
            }
            
            ((TiledIntegerBasedVideoModel)m_model).setTile(x, y, m_fontWidth, fontHeight, m_singleCharBuffer);
        }
    }

    /**
     * Redraws one cell, given by its index, from m_referenceFrame, which is used to erase a cursor
     * or restore a blink phase. Example with 80 columns and 9x16 cells: cell 165 gives offset 330,
     * x = 165 % 80 * 9 = 45 and y = 330 / 160 * 16 = 32. An out-of-range index is logged instead
     * of drawn.
     */
    private void setFontPixels(int offset)
    {
        offset = offset * TEXT_DATA_SIZE;
        if(offset >= 0 && m_noColumns > 0 && offset + 1 < m_referenceFrame.length)
        {
            int x = (offset / TEXT_DATA_SIZE) % m_noColumns * m_fontWidth;
            int y = offset / (TEXT_DATA_SIZE * m_noColumns) * fontHeight;
            int attribute = m_referenceFrame[offset + 1] & 0xff;
            setFontPixels(x, y, m_referenceFrame[offset] & 0xff, attribute, offset / TEXT_DATA_SIZE);
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT, "SetFontPixels: out of bounds: " + (offset + 1)
                    + " referenceFrame: " + m_referenceFrame.length);
        }
    }

    /**
     * Rejects grids whose cells would be smaller than one pixel in either direction. It also
     * rejects grids whose 2*cells+1 byte buffers or per-cell pixel count would not fit in an int.
     * Example: 25 rows and 80 columns at 720x400 gives 2000 cells of 9x16 pixels and passes.
     */
    private static boolean isValidTextGeometry(int rows, int columns, int width, int height)
    {
        if(rows <= 0 || columns <= 0 || width < columns || height < rows)
            return false;
        long cells = (long) rows * columns;
        long charPixels = (long) (width / columns) * (height / rows);
        return (long) TEXT_DATA_SIZE * cells + 1 <= Integer.MAX_VALUE && charPixels <= Integer.MAX_VALUE;
    }

    /**
     * The off phase of a blinking cell: it fills the whole cell with the background colour from
     * its attribute in the reference frame. Without a palette, background 0 is black and any other
     * value is white.
     */
    private synchronized void clearTile(int index)
    {
        int x = index % m_noColumns * m_fontWidth;
        int y = index / m_noColumns * fontHeight;
        int bgd_temp = (m_referenceFrame[index * TEXT_DATA_SIZE + 1] & 0xff) >>> 4;
        int bgd = 0;
        if(m_blinkingEnabled)
            bgd = bgd_temp & 0x07;
        else
            bgd = bgd_temp & 0x0f;
        int background;
        if(m_colorPalette != null)
            background = m_colorPalette[bgd];
        else if(bgd != 0)
            background = COLOR_WHITE;
        else
            background = COLOR_BLACK;
        Arrays.fill(m_singleCharBuffer, background);
        
        ((TiledIntegerBasedVideoModel)m_model).setTile(x, y, m_fontWidth, fontHeight, m_singleCharBuffer);
    }

    private void setCursorPixels(int x, int y, int attribute)
    {
        int maxScanLines = m_verticalResolution / m_noRows;
        if(m_firstScanLine < 0 || m_firstScanLine > maxScanLines)
            return;
        if(m_lastScanLine < m_firstScanLine)
            return;
        // Clamping writes back to the shared field, so later draws use the reduced value.
        if(m_lastScanLine > maxScanLines)
            m_lastScanLine = maxScanLines;
        int height = m_lastScanLine - m_firstScanLine + 1;
        int cursorColor;
        int[] pixels = new int[m_fontWidth * height];
        int fgd = 0;
        // The bar colour comes from the cell's foreground bits, using the same 3-bit or 4-bit rule
        // as glyph drawing.
        if(m_noCharSets == 2)
            fgd = attribute & 0x07;
        else
            fgd = attribute & 0x0f;
        if(m_colorPalette != null)
        {
            cursorColor = m_colorPalette[fgd]; // setting the foreground color
                                                // corresponding to attribute in
                                                // color palette
        }
        else
        {
            if(fgd == 0)
                cursorColor = COLOR_BLACK;
            else
                cursorColor = COLOR_WHITE;
        }
        Arrays.fill(pixels, cursorColor);
        ((TiledIntegerBasedVideoModel)m_model).setTile(x, y + fontHeight - height, m_fontWidth, height, pixels);
    }

    /**
     * The position comes from m_cursorPosition, while the attribute comes from the offset
     * argument. Callers pass the cursor cell, so both refer to the same cell.
     */
    private void setCursorPixels(int offset)
    {
        setCursorPixels(m_cursorPosition % m_noColumns * m_fontWidth, m_cursorPosition / m_noColumns
                * fontHeight, m_referenceFrame[offset * TEXT_DATA_SIZE + 1] & 0xff);
    }

    /**
     * Walks the cells in row-major order, matching the packet byte layout with 2 bytes per cell.
     * Only cells whose character or attribute changed are copied into the reference frame and
     * repainted.
     */
    private void setFramePixels()
    {
        int offset = 0;
        for(int y = 0; y < m_verticalResolution; y += fontHeight)
        {
            for(int x = 0; x < m_horizontalResolution; x += m_fontWidth)
            {
                if(m_referenceFrame[offset] != m_newFrameData[offset] || m_referenceFrame[offset + 1] != m_newFrameData[offset + 1])
                {
                    m_referenceFrame[offset] = m_newFrameData[offset];
                    m_referenceFrame[offset + 1] = m_newFrameData[offset + 1];
                    setFontPixels(x, y, m_newFrameData[offset] & 0xff, m_newFrameData[offset + 1] & 0xff, offset / TEXT_DATA_SIZE);
                }
                offset += TEXT_DATA_SIZE;
            }
        }

    }

    /**
     * Handles one packet from the session and returns -4 on every path. BOF and EOF flags decide
     * whether bytes are accumulated or a finished frame is rendered. Cursor packets move only the
     * cursor. Blank packets drive export-mode blinking.
     */
    public int nextStep() throws IOException
    {
    	try
    	{
    	    // get the next packet
    		m_currentPacket = m_decoderSession.getCurrentVideoPacket();
    		
    		// A BOF DVR message sets the timestamp before any branch, so region updates and export
    		// blink timing use it.
    		if(m_currentPacket instanceof TextModeDVRVideoMessage && ((TextModeDVRVideoMessage)m_currentPacket).isBOF())
    		{
    		    m_currentPacketTimestamp = ((TextModeDVRVideoMessage)m_currentPacket).getAbsoluteTime();
    		}
    		
    		// Packets of other types are logged and skipped without changing any state.
    		if(!(m_currentPacket instanceof TextModeVideoMessage))
    		{
    			Trace.logInfo(TRACE_CONTEXT, "TextModeDecoder invoked for packet that is not a TextModeVideoMessage "
    			        + "( current packet type:" + m_currentPacket.getClass().getName() + ").");
    			return -4;
    		}
    
    		TextModeVideoMessage packet = (TextModeVideoMessage) m_currentPacket;
    		
    		// Blank packets carry no cell data. In an export decoder in text mode, each one whose
    		// timestamp is at least 500 past the last handled one toggles the cursor, or the
    		// blinking cells if no cursor is shown. Example: previous 1000 and current 1600 give a
    		// gap of 600, so it toggles and previous becomes 1600.
    		if(packet.isBlankMessage())
    		{
    		    if(isExportDecoder && m_mode == TEXT_MODE)
    		    {
    		        if(m_drawCursor)
    		        {
    		            if((m_currentPacketTimestamp - m_previousPacketTimestamp) >= CURSOR_BLINK_TIME)
    		            {
                            updateCursorMsgForExport();
                            m_previousPacketTimestamp = m_currentPacketTimestamp;
    		            }
                        
                        return -4;
    		        }
    		        
    		        if(m_blinkingEnabled)
        		    {
        		        if((m_currentPacketTimestamp - m_previousPacketTimestamp) >= CHARACTER_BLINK_TIME)
        		        {
        		            updateBlinkMsgForExport();
                            m_previousPacketTimestamp = m_currentPacketTimestamp;
                            return -4;
        		        }
        		    }
    		    }
    		    
    			return -4;
    		}
    		if(!packet.isCursorMessage())
    		{
    			// Start of frame: signals a new frame to the model and picks up this frame's
    			// blink, line-graphics and underline settings.
    			if(packet.isBOF())
    			{
    				// New screen
    				m_model.fireNewFrameAction();
    				// only set if the packet contains blinking data
    				if(m_blinkingEnabled != packet.isBlinking())
    				{
    					// Turning blinking off clears every cell's mark and the count, so no cell
    					// stays marked as blinking.
    					m_blinkingEnabled = packet.isBlinking();
    					if(!m_blinkingEnabled)// if not enabled then fill blinking
    					// char location list with -ve char
    					// and reset no blinking chars to 0
    					{
    						Arrays.fill(m_blinkingCharLocList, -1);
    						m_noBlinkingChars = 0;
    					}
    				}
    				m_lineGraphicsEnabled = packet.isLineGraphics();
    				m_underLineRowNo = packet.getUnderlineRow();
    				// BOF data is always written from the start of m_newFrameData.
    				m_dataPointer = 0;
    				// if there is a change in mode i.e. number of rows or
    				// columns, then reallocate memory.
    				if(!(m_noRows == packet.getLineCount() && m_noColumns == packet.getColumnCount()
    				        && m_horizontalResolution == packet.getWidth() && m_verticalResolution == packet
    				        .getHeight() && !((Boolean) m_model.getProperty(
                            "modechanged", null))))
    				{
    					// Reached when rows, columns, width or height changed, or when the model's
    					// "modechanged" property is true. Invalid geometry returns before any
    					// field changes, so the previous buffers and sizes remain consistent with
    					// each other.
    					if(!isValidTextGeometry(packet.getLineCount(), packet.getColumnCount(), packet.getWidth(),
    					        packet.getHeight()))
    					{
    						Trace.logInfo(TRACE_CONTEXT, "NextStep: BOF: invalid text geometry: rows: " + packet.getLineCount()
    						        + " cols: " + packet.getColumnCount() + " width: " + packet.getWidth() + " height: "
    						        + packet.getHeight());
    						return -4;
    					}
    					m_noRows = packet.getLineCount();
    					m_noColumns = packet.getColumnCount();
    					m_horizontalResolution = packet.getWidth();
    					m_verticalResolution = packet.getHeight();
    					// Example: 720x400 with 25 rows and 80 columns gives a cell of 9 by 16
    					// pixels.
    					fontHeight = m_verticalResolution / m_noRows;
    					m_fontWidth = m_horizontalResolution / m_noColumns;
    					m_singleCharBuffer = new int[m_fontWidth * fontHeight];
    					// Both frames are resized together, so the diff in setFramePixels compares
    					// arrays of the same length.
    					m_newFrameData = new byte[TEXT_DATA_SIZE * m_noRows * m_noColumns + 1];
    					m_referenceFrame = new byte[TEXT_DATA_SIZE * m_noRows * m_noColumns + 1];
    					Trace.logInfo(TRACE_CONTEXT, "NextStep: BOF: allocate frames: rows: " + m_noRows + " cols: "
    			                + m_noColumns + " size: " + m_referenceFrame.length);
    					// One blink entry per cell, all set to not blinking.
    					m_blinkingCharLocList = new int[m_noRows * m_noColumns];
    					Arrays.fill(m_blinkingCharLocList, -1);
    					m_noBlinkingChars = 0;
    					// Tells the model the new pixel size so its tiles match the grid.
    					m_model.setVideoSize(m_horizontalResolution, m_verticalResolution);
    				}
                    // A BOF that is also EOF holds the whole frame. m_dataPointer is 0 here, so
                    // the data lands at the start.
                    if(packet.isEOF())
                    {
                        int frameDataLength = packet.getVideoDataLength();
                        // Data longer than the grid means the packet also carries a cursor.
                        // Example with 80x25: the grid needs 4000 bytes, a 4004-byte packet copies
                        // 4000 and reads the cursor, and a 4000-byte packet hides the cursor.
                        int newDataSize = m_dataPointer + frameDataLength;
                        // Saved before the position can change, so the cell drawn with the old
                        // cursor can be repainted afterwards.
                        m_previousCursorPosition = m_cursorPosition; // copying
                        // the
                        // current
                        // cursor
                        // position to previous
                        // cursor position
                        int textDataSize = m_noRows * m_noColumns * TEXT_DATA_SIZE; // set
                        // the
                        // text
                        // data
                        // size
                        if(newDataSize <= textDataSize)
                        {
                            System.arraycopy(packet.getVideoData(), 0, m_newFrameData, m_dataPointer, frameDataLength);
                            m_drawCursor = false;
                        }
                        else if(newDataSize > textDataSize)
                        {
                            System.arraycopy(packet.getVideoData(), 0, m_newFrameData, m_dataPointer,
                                    frameDataLength - 4); // the last 4 bytes
                            // would be cursor
                            // position
                            int cursorPos = packet.getCursorPosition(); // determine
                            // the
                            // cursor
                            // position
                            // if
                            // cursor
                            // passes
                            // boundary
                            // don't
                            // draw
                            // cursor
                            if(cursorPos >= 0 && cursorPos < m_noRows * m_noColumns)
                            {
                                m_drawCursor = true;
                                m_cursorPosition = cursorPos;
                                // firstScanLine and lastScanLine will also be
                                // there in the same packet.
                                m_firstScanLine = packet.getFirstScanLine();
                                m_lastScanLine = packet.getLastScanLine();
                            }
                            else
                                m_drawCursor = false;
                        }
                        // The frame is rendered first and then the old cursor cell is repainted
                        // from the updated reference frame. The diff skips unchanged cells, so
                        // without that repaint a stale cursor would stay. The new cursor is drawn
                        // last so it sits on top.
                        setFramePixels(); // set the character pixels
                        setFontPixels(m_previousCursorPosition); // remove pixels
                        // from
                        // old
                        // cursor
                        // position
                        if(m_drawCursor)
                        {
                            // notify must be called while holding the thread object's monitor,
                            // otherwise it throws IllegalMonitorStateException. It wakes the
                            // cursor thread if it is waiting.
                            setCursorPixels(m_cursorPosition); // update the
                            // cursor
                            // position
                            if(m_cursorThread != null)
                                synchronized(m_cursorThread)
                                {
                                    m_cursorThread.notify();
                                }
                        }
                        // One region update per completed frame, stamped with the packet
                        // timestamp.
                        m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
                        // The blink thread is woken only when some cell actually blinks.
                        if(m_blinkingEnabled && m_noBlinkingChars > 0 && m_charBlinkingThread != null)
                        {
                            synchronized(m_charBlinkingThread)
                            {
                                m_charBlinkingThread.notify();
                            }
                        }
                    }
                    else
                    // MID Messages
                    {
                        // A BOF without EOF starts a multi-packet frame. Its bytes go at offset 0
                        // and the pointer moves past them.
                        System.arraycopy(packet.getVideoData(), 0, m_newFrameData, m_dataPointer,
                                packet.getVideoDataLength());
                        m_dataPointer += packet.getVideoDataLength();
                    }
    			}
    			else if(packet.isEOF())
    			{
    				// EOF of a multi-packet frame. It follows the same steps as a BOF that is also
    				// EOF, but appends at m_dataPointer after the earlier parts.
    				int frameDataLength = packet.getVideoDataLength();
    				int newDataSize = m_dataPointer + frameDataLength;
    				m_previousCursorPosition = m_cursorPosition; // copying the
                    // current cursor
                    // position to
                    // previous cursor
                    // position
    				int textDataSize = m_noRows * m_noColumns * TEXT_DATA_SIZE; // set
                    // the text
                    // data size
    				if(newDataSize <= textDataSize)
    				{
    					System.arraycopy(packet.getVideoData(), 0, m_newFrameData, m_dataPointer, frameDataLength);
    					m_drawCursor = false;
    				}
    				else if(newDataSize > textDataSize)
    				{
    					System.arraycopy(packet.getVideoData(), 0, m_newFrameData, m_dataPointer,
                                frameDataLength - 4); // the last 4 bytes would
                        // be cursor position
                        int cursorPos = packet.getCursorPosition(); // determine
                        // the
                        // cursor
                        // position
                        // if
                        // cursor
                        // passes
                        // boundary
                        // don't
                        // draw
                        // cursor
                        if(cursorPos >= 0 && cursorPos < m_noRows * m_noColumns)
                        {
                            m_drawCursor = true;
                            m_cursorPosition = cursorPos;
                            // firstScanLine and lastScanLine will also be there
                            // in the same packet.
                            m_firstScanLine = packet.getFirstScanLine();
                            m_lastScanLine = packet.getLastScanLine();
                        }
                        else
                            m_drawCursor = false;
                    }
                    setFramePixels(); // set the character pixels
                    setFontPixels(m_previousCursorPosition); // remove pixels
                    // from old cursor
                    // position
                    if(m_drawCursor)
                    {
                        setCursorPixels(m_cursorPosition); // update the cursor
                        // position
                        if(m_cursorThread != null)
                            synchronized(m_cursorThread)
                            {
                                m_cursorThread.notify();
                            }
                    }
                    m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
                    if(m_blinkingEnabled && m_noBlinkingChars > 0 && m_charBlinkingThread != null)
                    {
                        synchronized(m_charBlinkingThread)
                        {
                            m_charBlinkingThread.notify();
                        }
                    }
    			}
    			else
    			// MID Messages
    			{
    				// Middle packet: appends its bytes where the previous packet ended.
    				System.arraycopy(packet.getVideoData(), 0, m_newFrameData, m_dataPointer,
                            packet.getVideoDataLength());
                    m_dataPointer += packet.getVideoDataLength();
    			}
    			// Every data packet resets the export blink interval, so blank packets measure
    			// their gap from the latest data.
    			m_previousPacketTimestamp = m_currentPacketTimestamp;
    		}
    		else
    		{
    			// Cursor-only packet: it erases the old cursor and draws the new one, without
    			// touching cell data.
    			if(m_currentPacket instanceof TextModeDVRVideoMessage) 
    			{
    				m_currentPacketTimestamp = ((TextModeDVRVideoMessage)m_currentPacket).getAbsoluteTime();
    			}
    		    m_previousCursorPosition = m_cursorPosition; // copying the
    		    // current cursor
                // position to
                // previous cursor
                // position
    		    setFontPixels(m_previousCursorPosition);
    		    
    		    // An out-of-range position leaves the cursor hidden, because the old cell has
    		    // already been repainted and nothing new is drawn.
    		    if(packet.getCursorPosition() >= 0 && packet.getCursorPosition() < m_noRows * m_noColumns)
                {
    				m_cursorPosition = packet.getCursorPosition();
                    // firstScanLine and lastScanLine will also be there in
    				// the same packet.
    				m_firstScanLine = packet.getFirstScanLine();
    				m_lastScanLine = packet.getLastScanLine();
    				m_drawCursor = true;
    				setCursorPixels(m_cursorPosition);
    			}
    			else
    				m_drawCursor = false;
    			
    			m_previousPacketTimestamp = m_currentPacketTimestamp;
    			// The update fires even when no cursor was drawn, so erasing the old cursor
    			// becomes visible.
    			m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
    		}
    	} catch (ArrayIndexOutOfBoundsException e)
    	{
    		// Only index errors are caught here. They print a snapshot of the decoder state and
    		// fall through to return -4 with any partial changes kept. Other runtime exceptions
    		// reach the caller.
    		System.out.println("This bounds exception occurred in Text Decoder");
    		e.printStackTrace();
    		System.out.println("Snapshot when this exception occurred");
    		System.out.println("Number of rows * columns = "+m_noRows+"*"+m_noColumns);
    		System.out.println("Resolution = horizontal * vertical"+m_horizontalResolution+"*"+m_verticalResolution);
    		System.out.println("Cursor Position:"+m_cursorPosition);
    		System.out.println("Is Cursor to be drawn?"+ m_drawCursor);
    		System.out.println("Is Blinking Enabled:"+m_blinkingEnabled);
    		System.out.println("Is Line Graphics Enabled:"+m_lineGraphicsEnabled);
    		System.out.println("UnderLine Row No:"+m_underLineRowNo);
    		System.out.println("Data pointer:"+m_dataPointer);
    	}
    	return -4;
    }

    /**
     * @see com.valtarex.kvm.decoder.PacketDecoder#setupForNewPacket(com.valtarex.packet.kvm.VideoPacket,
     *      boolean, boolean)
     */
    public void setupForNewPacket(VideoPacket videoPacket, boolean isJustRecoveredFromError,
            boolean isDecodingOptional)
    {
        // Sets the inherited start-of-frame flag from the error-recovery argument.
        m_startOfFramePending = isJustRecoveredFromError;
    }

    /**
     * @see com.valtarex.kvm.decoder.PacketDecoder#getBytesPerPixel()
     */
    public int getBytesPerPixel()
    {
        return 1;
    }

    /**
     * @return the mode
     */
    public int getMode()
    {
        return m_mode;
    }

    /**
     * @param mode
     *            the mode to set
     */
    public void setMode(int mode)
    {
    	// Entering text mode wakes both threads so they check their conditions again. Leaving it
    	// sends no notify: running threads see the mode at their next check and then wait.
    	m_mode = mode;
        if(mode == TEXT_MODE)
        {
        	if(m_cursorThread != null)
	        	synchronized(m_cursorThread)
	            {
	                m_cursorThread.notify();
	            }
        	if(m_charBlinkingThread != null)
	        	synchronized(m_charBlinkingThread)
	            {
	                m_charBlinkingThread.notify();
	            }
        }
    }

    /**
     * Export version of one cursor blink. It emits a frame with the cursor at the current
     * timestamp, then repaints the cell without the cursor and emits it 200 later.
     */
    private void updateCursorMsgForExport()
    {
        if(m_mode == TEXT_MODE && m_drawCursor)
        {
            long startTimestamp = m_currentPacketTimestamp;
            
            setCursorPixels(m_cursorPosition); // update the
            // cursor
            // position
            
            m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
            
            if(m_mode == TEXT_MODE)
            {
                startTimestamp = startTimestamp + 200L;
                
                setFontPixels(m_cursorPosition); // update the
                // cursor
                // position
                
                m_model.fireVideoRegionUpdated(startTimestamp);
            }
        }
    }

    public void onDVRFrameAndTimeUpdate(long currentFrame, long totalFrames, long firstet, long lastet, long currentet)
    {
    }

    public void onDVRDecoderChanged(int dvrDecoderType)
    {
    }

    /**
     * Outside live mode, a non-zero speed sets bBlinkNotNeeded and interrupts any thread sleeping
     * in TIMED_WAITING to cut its sleep short. The catch-all in run swallows the
     * InterruptedException and the loop checks again. A speed of 0 with status 1 clears the flag
     * and notifies both threads.
     */
    public void onDVRPlaybackSpeedChanged(int dvrPlaybackSpeed)
    {
        eDecoderPlaybackMode = getDecoderMode();
        
        Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::dvrPlaybackSpeed::" + dvrPlaybackSpeed + " eDecoderPlaybackMode::" + eDecoderPlaybackMode);
        
        if(!(eDecoderPlaybackMode == Constants.PLAYBACK_MODE.LIVE))
        {
            if(dvrPlaybackSpeed != 0)
            {
                if(m_cursorThread != null)
                {
                    bBlinkNotNeeded = true;
                    if(m_cursorThread.getState() == Thread.State.TIMED_WAITING)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::Interrupt Cursor Thread");
                        m_cursorThread.interrupt();
                    }
                }
                Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::" + bBlinkNotNeeded);
                
                if(m_charBlinkingThread != null)
                {
                    bBlinkNotNeeded = true;
                    Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::bBlinkNotNeeded::" + bBlinkNotNeeded);
                    if(m_charBlinkingThread.getState() == Thread.State.TIMED_WAITING)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::Interrupt Blink Thread");
                        m_charBlinkingThread.interrupt();
                    }
                }
            }
            else if(dvrPlaybackSpeed == 0 && playbackStatus == 1 && bBlinkNotNeeded)
            {
                bBlinkNotNeeded = false;
                if(m_cursorThread != null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::Notify Cursor Thread");
                    synchronized(m_cursorThread)
                    {
                        m_cursorThread.notify();
                    }
                }
                
                if(m_charBlinkingThread != null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::Notify Blink Thread");
                    synchronized(m_charBlinkingThread)
                    {
                        m_charBlinkingThread.notify();
                    }
                }
            }
        }
    }

    /**
     * Stores the mode and status. Outside live mode, status 4 hides the cursor, turns blinking off
     * and pauses both threads. Any other status resumes them if they were paused. In live mode the
     * pause flag is always cleared.
     */
    public void onDVRPlaybackModeChanged(Constants.PLAYBACK_MODE ePlaybackMode, int playbackStatus)
    {
        this.eDecoderPlaybackMode = ePlaybackMode;
        this.playbackStatus = playbackStatus;
        
        Trace.logInfo(TRACE_CONTEXT, "DVRPlaybackModeChanged::ePlaybackMode::" + ePlaybackMode + " playbackStatus::" + playbackStatus);
        
        if(!(ePlaybackMode == Constants.PLAYBACK_MODE.LIVE))
        {
            if(playbackStatus == 4)
            {
                if(m_cursorThread != null)
                {
                    m_drawCursor = false;
                    bBlinkNotNeeded = true;
                    if(m_cursorThread.getState() == Thread.State.TIMED_WAITING)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "DVRPlaybackModeChanged::Interrupt Cursor Thread");
                        m_cursorThread.interrupt();
                    }
                }
                if(m_charBlinkingThread != null)
                {
                    // Blinking stays off until a later BOF packet reports blinking, because
                    // nextStep only updates the flag when it differs from the packet.
                    m_blinkingEnabled = false;
                    bBlinkNotNeeded = true;
                    if(m_charBlinkingThread.getState() == Thread.State.TIMED_WAITING)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackModeChanged::Interrupt CharBlink Thread");
                        m_charBlinkingThread.interrupt();
                    }
                }
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackModeChanged::bBlinkNotNeeded::" + bBlinkNotNeeded);
                if(bBlinkNotNeeded)
                {
                    bBlinkNotNeeded = false;
                    if(m_cursorThread != null)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::Notify Cursor Thread");
                        synchronized(m_cursorThread)
                        {
                            m_cursorThread.notify();
                        }
                    }
                    
                    if(m_charBlinkingThread != null)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "onDVRPlaybackSpeedChanged::Notify Cursor Thread");
                        synchronized(m_charBlinkingThread)
                        {
                            m_charBlinkingThread.notify();
                        }
                    }
                }
            }
        }
        else
        {
            bBlinkNotNeeded = false;
        }
            
    }
    
    /**
     * When updating stops outside live mode, this hides the cursor, disables blinking and pauses
     * the threads, as status 4 does above. When updating starts, it only clears the pause flag and
     * sends no notify.
     */
    public void onDVRUpdateUI(boolean bupdating)
    {
        if(!bupdating)
        {
            if(!(eDecoderPlaybackMode == Constants.PLAYBACK_MODE.LIVE))
            {
                if(m_cursorThread != null)
                {
                    m_drawCursor = false;
                    bBlinkNotNeeded = true;
                    if(m_cursorThread.getState() == Thread.State.TIMED_WAITING)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "onDVRUpdateUI::Interrupt Cursor Thread");
                        m_cursorThread.interrupt();
                    }
                }
                if(m_charBlinkingThread != null)
                {
                    m_blinkingEnabled = false;
                    bBlinkNotNeeded = true;
                    if(m_charBlinkingThread.getState() == Thread.State.TIMED_WAITING)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "onDVRUpdateUI::Interrupt CharBlink Thread");
                        m_charBlinkingThread.interrupt();
                    }
                }
            }
        }
        else
        {
            bBlinkNotNeeded = false;
        }
    }

    /**
     * Export version of one character blink. It paints every blinking cell and emits a frame at
     * the current timestamp, then fills them with background and emits a frame 200 later. Each
     * step checks the mode again, so a switch out of text mode stops it partway.
     */
    private void updateBlinkMsgForExport()
    {
        if(m_mode == TEXT_MODE && m_blinkingEnabled && m_noBlinkingChars > 0)
        {
            for(int i = 0; i < m_blinkingCharLocList.length; i++)
            {
                if(m_mode == TEXT_MODE && m_blinkingCharLocList[i] > 0)
                    setFontPixels(i);
            }
        
            if(m_mode == TEXT_MODE)
            {
                long startTimestamp = m_currentPacketTimestamp;
                
                m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
                for(int i = 0; i < m_blinkingCharLocList.length; i++)
                {
                    if(m_mode == TEXT_MODE && m_blinkingCharLocList[i] > 0)
                        clearTile(i);
                }
                
                if(m_mode == TEXT_MODE)
                {
                    startTimestamp = startTimestamp + 200L;
                    m_model.fireVideoRegionUpdated(startTimestamp);
                }
            }
        }
    }

    public void shutDown()
    {
        // The flag is set before notifying, so woken threads see it and leave their loops. A
        // thread that is sleeping ends at its next loop check.
        m_shutDown = true;
        if(m_cursorThread != null)
            synchronized(m_cursorThread)
            {
                m_cursorThread.notify();
            }
        if(m_charBlinkingThread != null)
            synchronized(m_charBlinkingThread)
            {
                m_charBlinkingThread.notify();
            }
    }

    /**
     * @see com.valtarex.base.event.kvm.FontDataListener#fontDataRecieved(com.valtarex.base.event.kvm.FontDataEvent)
     */
    public void fontDataRecieved(FontDataEvent fontDataEvent)
    {
        // The event's table array must hold at least two entries, because index 1 is read even for
        // a single set. resetState forces cells to be drawn again with the new glyphs.
        m_noCharSets = fontDataEvent.getNoCharSets();
        Object[] fontTables = fontDataEvent.getFontTables();
        m_fontTableA = (byte[]) fontTables[0];
        m_fontTableB = (byte[]) fontTables[1];
        resetState();
    }

    /**
     * Zeroing the reference frame makes every cell whose next bytes are not zero differ, so the
     * next EOF repaints it. The model is cleared and shown at once with the last packet timestamp.
     */
    private void resetState()
    {
        Arrays.fill(m_referenceFrame, (byte) 0);
        m_model.clear();
        m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
    }

    private class CursorThread extends Thread
    {
        /**
         * This thread's own copy of the cursor cell, so the off phase erases the same cell that
         * the on phase drew, even if m_cursorPosition changes during the sleep.
         */
        int cursorPosition = 0;

        public CursorThread()
        {
            super("TextCursorThread");
        }

        /**
         * Each pass draws the cursor, sleeps 500 ms, repaints the cell from the reference frame
         * and sleeps again. In graphics mode or with no cursor it waits on its own monitor until
         * nextStep, setMode, a DVR callback or shutDown notifies it. Exceptions other than index
         * errors, including interrupts, are ignored and the loop continues.
         */
        public void run()
        {
            while(!m_shutDown)
            {
                try
                {
                    if(m_mode == TEXT_MODE && m_drawCursor && !bBlinkNotNeeded)
                    {
                        cursorPosition = m_cursorPosition;
                        setCursorPixels(cursorPosition); // update the cursor
                        // position
                        m_model.fireVideoRegionUpdated();
                        Thread.sleep(CURSOR_BLINK_TIME);
                        // Checked again after the sleep so that a switch to graphics mode is not
                        // overwritten with text pixels.
                        if(m_mode == TEXT_MODE)
                        {
                            setFontPixels(cursorPosition); // update the cursor
                            // position
                            m_model.fireVideoRegionUpdated();
                            Thread.sleep(CURSOR_BLINK_TIME);
                        }
                    }
                    else if(m_mode == GRAPHICS_MODE || !m_drawCursor)
                    {
                        synchronized(CursorThread.this)
                        {
                            CursorThread.this.wait();
                        }
                    }
                } catch(ArrayIndexOutOfBoundsException e)
                {
                	System.out.println("This Out of Bounds Exception occurred in Cursor Thread");
                	e.printStackTrace();
                } 
                catch(Exception e)
                {}
            }
        }
    }

    private class CharBlinkingThread extends Thread
    {
        public CharBlinkingThread()
        {
            super("TextCharBlinkingThread");
        }

        /**
         * Alternates two 500 ms phases across every cell marked 1: an on phase with glyphs drawn
         * and an off phase with the cells filled with background. It waits on its own monitor
         * whenever the decoder is not in text mode, blinking is off, no cell blinks or playback is
         * paused.
         */
        public void run()
        {
            while(!m_shutDown)
            {
                try
                {
                    if(m_mode == TEXT_MODE && m_blinkingEnabled && m_noBlinkingChars > 0 && !bBlinkNotNeeded)
                    {
                        // Scans the whole list on each phase, with one entry per cell after the
                        // first geometry change. Each cell checks the mode again, so a mode switch
                        // stops drawing at once.
                        for(int i = 0; i < m_blinkingCharLocList.length; i++)
                        {
                            if(m_mode == TEXT_MODE && m_blinkingCharLocList[i] > 0)
                                setFontPixels(i);
                        }
                        if(m_mode == TEXT_MODE)
                        {
                            m_model.fireVideoRegionUpdated();
                            Thread.sleep(CHARACTER_BLINK_TIME);
                            for(int i = 0; i < m_blinkingCharLocList.length; i++)
                            {
                                if(m_mode == TEXT_MODE && m_blinkingCharLocList[i] > 0)
                                    clearTile(i);
                            }
                            if(m_mode == TEXT_MODE)
                            {
                                m_model.fireVideoRegionUpdated();
                                Thread.sleep(CHARACTER_BLINK_TIME);
                            }
                        }
                    }
                    else
                    {
                        synchronized(CharBlinkingThread.this)
                        {
                            CharBlinkingThread.this.wait();
                        }
                    }
                } catch(ArrayIndexOutOfBoundsException e)
                {
                	System.out.println("This Out of Bounds Exception occurred in Char Blinking Thread");
                	e.printStackTrace();
                }    
                catch(Exception e)
                {}
            }
        }
    }
}
