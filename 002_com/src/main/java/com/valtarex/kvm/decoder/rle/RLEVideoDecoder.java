/*
 * Decodes run-length-encoded video messages into ARGB pixels and writes them into the VideoModel,
 * either as graphics tiles or as rendered text cells. nextStep takes the current packet from the
 * VideoDecoderSession and branches on its subtype. Some subtypes only set geometry or text cursor
 * state. Others collect attribute or character bytes into slot 0 or 1 of m_bufferToDecode from the
 * BOF packet to the EOF packet, then expand them with runLengthDecode and hand them to a raw,
 * byte-plane, bit-slice or text renderer. Text rendering keeps a reference frame of the character
 * and attribute last drawn in each cell, so only changed cells are redrawn, using the fonts from
 * fontDataRecieved and the palette from setColorPalette. Two blink threads, started only for
 * non-export decoders, wait on their own monitors and are woken by notify from setMode,
 * processCursor, processScroll, processASCIIdata and the DVR callbacks.
 */
package com.valtarex.kvm.decoder.rle;

import com.valtarex.base.event.decoder.VideoDecoderSession;
import com.valtarex.base.event.kvm.FontDataEvent;
import com.valtarex.base.event.kvm.FontDataListener;
import com.valtarex.base.kvm.DefaultHardwareCursor;
import com.valtarex.base.kvm.KvmSession;
import com.valtarex.base.kvm.dvr.DVRPlayerListener;
import com.valtarex.base.kvm.video.TiledIntegerBasedVideoModel;
import com.valtarex.base.kvm.video.VideoDataListener;
import com.valtarex.base.kvm.video.VideoModel;
import com.valtarex.kvm.decoder.BitField;
import com.valtarex.kvm.decoder.PacketDecoder;
import com.valtarex.kvm.decoder.dvr.rle.RLEDVRPacket;
import com.valtarex.packet.avsp.RLEVideoMessage;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.Constants;
import com.valtarex.util.log.Trace;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;

/**
 * 
 * The RLEVideoDecoder.java class is responsible for decoding video data packets passed from the VideoDecoderSession.  The class
 * can be in TEXT or GRAPHICS mode.
 *
 */

public final class RLEVideoDecoder extends PacketDecoder implements VideoDataListener, FontDataListener, DVRPlayerListener{
	/**
	 * Values held in m_mode; both blink threads read the mode to decide whether to draw or wait.
	 */
	public static final int GRAPHICS_MODE = 0;
	public static final int TEXT_MODE = 1;
	
    /**
     * Fallback colours, used by text rendering only while no colour palette has been set.
     */
    private final static int COLOR_WHITE = Color.white.getRGB();
    private final static int COLOR_BLACK = Color.black.getRGB();
    /**
     * Each blink phase sleeps this many milliseconds, so one full on/off cycle of the cursor or of
     * blinking characters takes 1000 ms.
     */
    private final static int CURSOR_BLINK_TIME = 500;
    private final static int CHARACTER_BLINK_TIME = 500;
    /**
     * Minimum size of each decode slot for text frames; subtypes 2 and 3 grow both slots to at
     * least this many entries at BOF.
     */
    private final static int ASCII_BUFFER_128K = (128 * 1024);
    private static final String TRACE_CONTEXT = "RLEVideoDecoder";

    /**
     * Set once by shutDown; each blink thread's loop ends when it reads true here at the top of an
     * iteration.
     */
    private boolean m_shutDown = false;
	private int m_mode = TEXT_MODE;

    /** Reference to a VideoDecoderSession object that contains packets of video data */
    private VideoDecoderSession m_decoderSession;

    /**
     * Chooses palette lookup for 8 bpp raw pixels; without it 8 bpp raw blocks are not drawn.
     */
    private boolean m_isPalleted = false;
    /**
     * For 4 bpp raw pixels, true means two pixels per byte, low nibble first; false means one
     * pixel per byte.
     */
    private boolean m_isPacked = false;
    /**
     * Once set, every font arrival through fontDataRecieved clears the screen and the reference
     * frame.
     */
    private boolean m_isActive = false;
    /**
     * Selects 5-5-5 colour unpacking for 16 bpp data when true and 5-6-5 when false.
     */
    private boolean m_alpha;
    private int m_subType;
    /**
     * Escape bytes for runLengthDecode; when both are zero the data is copied through without
     * expansion.
     */
    private int m_repeatCode;
    private int m_tripletCode;
    /**
     * One-based glyph row that draws as the underline; setFontPixels uses m_underlineRow - 1 as
     * the row inside the glyph.
     */
    private int m_underlineRow;	
    /**
     * Line width used for buffer sizes and text layout; m_xValidResolution is the visible width
     * given to setVideoSize and used for hardware cursor bounds. They differ only after a subtype
     * 6 message on protocol 2.40 or later.
     */
    private int m_xResolution;
    private int m_xValidResolution;
    private int m_yResolution;
    private int m_bitsPerPixel;
    /**
     * Number of rectangles described at the start of the current graphics frame; the renderers
     * walk exactly this many entries of m_blockArray.
     */
    private int m_blockCount;

    /**
     * Replaced under m_colorLock, and readers index it while holding the same lock.
     */
    private volatile int[] m_colorPalette = null;
    private final Object m_colorLock = new Object ( );

    /**
     * Rectangle descriptors reused from frame to frame; loadBlockArray grows the array when a
     * frame lists more blocks.
     */
    private bitPlaneBlock[] m_blockArray;
    private boolean m_enabled = false;

    // ASCII members
    private int m_lines, m_chars, m_cursorLoc, m_firstLine, m_lastLine, m_scrollOffset, m_splitScreenRow;

    /**
     * Slot 0 holds graphics data or text attributes, slot 1 holds text characters; each pair of
     * arrays is replaced together and only ever grows.
     */
    private byte[][] m_bufferToDecode = null; // buffer of video data to process
    private int m_bufferToDecodeSize; // buffer size
	/**
	 * Per-slot count of raw bytes collected since the last BOF; it is also the input length for
	 * runLengthDecode.
	 */
	private int[] m_currentIndex; // byte location in data buffer
	private int m_currentInputLimit; // current max data size
	/**
	 * Per-slot count of expanded values; text drawing stops at this count in slot 1.
	 */
	private int[] m_decodedCount; // count of decoded bytes
	/**
	 * Expanded values are stored as ints from 0 to 255, one per input byte value.
	 */
	private int[][] m_decodedBuffer = null; // buffer to hold decoded bytes

	/**
	 * Cell where the text cursor was last drawn; processCursor redraws that cell's glyph before
	 * drawing the cursor in its new place.
	 */
	private int m_previousCursorPosition = 0;

	private byte[] m_currentFont = null;

	/**
	 * Character and attribute last drawn in each text cell, indexed row-major. setFramePixels
	 * redraws a cell only when the decoded values differ, and resetState zeroes both arrays so the
	 * next frame redraws every cell with a nonzero value.
	 */
	private int[] m_referenceFrameData = new int[4096];
	private int[] m_referenceFrameAttr = new int[4096];

	/**
	 * Pixel buffer for one glyph cell, handed to setTile; calculateFontSizes grows it to at least
	 * fontWidth * fontHeight.
	 */
	private int[] m_singleCharBuffer = new int[2]; 

	/**
	 * Per-cell blink marker: 1 means the cell blinks, -1 means it does not. m_noBlinkingChars goes
	 * up only when an entry changes from -1 to 1 and goes down when a 1 entry is cleared.
	 */
	private int[] m_blinkingCharLocList = new int[4000];
	/**
	 * Filled with one colour by setCursorPixels; the tile it draws is one cell wide and at most
	 * one cell high.
	 */
	private int[] m_cursorPixels = new int[256];
	private int m_noBlinkingChars ;
	/**
	 * Index into the decoded slots where the top-left cell's data begins: the scroll offset in
	 * processScroll, and 0 in processASCIIdata.
	 */
	private int m_dataOffset; 
    private boolean m_blinkingEnabled;
    private boolean m_scrollingEnabled;
    private boolean m_graphicsEnabled;
    
	/**
	 * Tells CursorThread whether there is a text cursor to blink; processCursor sets it only when
	 * the cursor lies inside the character grid.
	 */
	private boolean m_drawCursor;
	/**
	 * True after a text frame has been decoded and false after any graphics frame; it selects the
	 * size check in subtype 0 and enables scroll handling in processCursor.
	 */
	private boolean m_hasASCIIData = false;

	private CursorThread m_cursorThread = null;
	private CharBlinkingThread m_charBlinkingThread = null;

    /**
     * Cell size in pixels, found as resolution divided by the character grid, for example 720 / 80
     * = 9 by 400 / 25 = 16.
     */
    private int m_fontWidth, m_fontHeight;
	/**
	 * With two character sets, setFontPixels picks a font table from attribute bit 0x08 and
	 * setCursorPixels uses a 3-bit colour index.
	 */
	private int m_noCharSets = 0;
 	/**
 	 * Subtype 3 frames are dropped until this is true and a palette is present.
 	 */
 	private boolean m_fontDataRecd = false;
 	
    /**
     * Each glyph takes 32 bytes, one byte per row with the leftmost pixel in bit 7; both tables
     * are swapped under m_fontLock.
     */
    private volatile byte[] m_fontTableA = null;
    private volatile byte[] m_fontTableB = null;

    private final Object m_fontLock = new Object ( );

	//	hardware cursor

    private BitField plane02SliceCursor = new BitField();
    /**
     * Views over one 16-byte row of 2-slice cursor data: plane12 reads the first 8 bytes and
     * plane02 the last 8, one bit per pixel for 64 pixels.
     */
    private BitField plane12SliceCursor = new BitField();
    /**
     * Decoded 2-slice cursor, 64 by 64 ARGB values in row-major order, rewritten on every bitmap
     * message.
     */
    private int[] m_hwCursorBitmap = new int[64*64];
    /**
     * True when any cursor pixel used index 3; decodeCursorPosition then builds a cursor matched
     * to the screen under it.
     */
    private boolean m_hwCursorHasCompliment = false;
    /**
     * Marker value stored in m_hwCursorBitmap for pixels that createTempCursor replaces with the
     * inverted screen pixel.
     */
    private static final int m_hwCursorComplimentFlag = 0xED000000;
    private int[] m_hwCursorTempBitmap = new int[64*64];
    /**
     * Sum of the data offsets of the packets since the last report; at a graphics or character EOF
     * it is added to the decoded count sent to the session, then reset to 0.
     */
    private int m_headerBytes;
    /**
     * Cursor type from the last bitmap message; 0 hides the cursor and makes position messages
     * hide it as well.
     */
    private int m_cursorType;

    /**
     * Timestamp passed with model events; DVR packets set it from their absolute time.
     */
    protected long m_currentPacketTimestamp;
    /**
     * An export decoder starts no threads and records blinking as timestamped region updates in
     * updateBlinkMsgForExport instead.
     */
    private boolean isExportDecoder = false;
    /**
     * Compared with m_currentPacketTimestamp on the export path; when they are equal, updates are
     * moved 200 later so each update gets its own time.
     */
    protected long m_previousPacketTimestamp;
    /**
     * Set by the DVR callbacks to make both blink threads wait; cleared again on resume or on live
     * mode.
     */
    private boolean bBlinkNotNeeded = false;
    /**
     * RLEVideoDecoder Constructor.
     * @param model VideoModel object
     * @param isExportDecoder true if the decoder is used for export; no blinking threads are started then
     */
	public RLEVideoDecoder(VideoModel model, boolean isExportDecoder) {
    	super();
    	
    	m_model = model;
    	this.isExportDecoder = isExportDecoder;
    	// Registers for model callbacks such as videoSizeChanged.
    	m_model.addListener(this);

        m_currentIndex = new int[2];
        m_decodedCount = new int[2];

        // Each slot starts with 3 entries; the first frame's BOF grows it to the real frame size.
        m_currentInputLimit = 3;
        m_bufferToDecode = new byte[2][m_currentInputLimit];
        m_decodedBuffer = new int[2][m_currentInputLimit];

        // 64 descriptors are made up front; loadBlockArray adds more when a frame lists more
        // blocks.
        m_blockArray = new bitPlaneBlock[64];
        for(int i=0; i<64; i++)
        	m_blockArray[i] = new bitPlaneBlock();

        m_bufferToDecodeSize = m_currentInputLimit;
		
        // Overrides the field's TEXT_MODE default, so a new decoder starts in graphics mode.
        m_mode = GRAPHICS_MODE;
        
        // Without threads, every notify site below checks the thread field for null first.
        if(!this.isExportDecoder){
        	m_cursorThread = new CursorThread();
        	m_charBlinkingThread = new CharBlinkingThread();
        	m_cursorThread.start();
        	m_charBlinkingThread.start();
        }
        
    }
    
    /**
     * Shuts down the thread that is blinking the cursor and characters.
     */
    public void shutDown() {
    	// The flag is set before the notify calls so a woken thread reads it and leaves its loop;
    	// a thread inside a blink phase finishes its sleeps before it checks.
    	m_shutDown = true;
    	if (m_cursorThread != null) {
    		synchronized(m_cursorThread) {
    			m_cursorThread.notify();
            }
        }
    	if (m_charBlinkingThread != null) {
    		synchronized(m_charBlinkingThread) {
    			m_charBlinkingThread.notify();
            }
        }
    }
    
    /**
     * Sets the enabled flag.
     * @param enable boolean
     */
    public void setEnabled(boolean enable) {
    	this.m_enabled = enable;
    }

    /**
     * Set decoder to TEXT or GRAPHICS mode.  
     * @param mode int
     *  -GRAPHICS_MODE = display graphics data
     *  -TEXT_MODE = display font (ASCII) data
     */
    public void setMode(int mode) {
    	this.m_mode = mode;
		// Only a switch to text mode wakes the threads; on a switch to graphics they go back to
		// waiting at the next loop check.
		if (mode == TEXT_MODE) {
    		if (m_cursorThread != null) {
    			synchronized(m_cursorThread) {
    				m_cursorThread.notify();
    			}
            }

    		if (m_charBlinkingThread != null) {
    			synchronized(m_charBlinkingThread) {
    				m_charBlinkingThread.notify();
    			}
    		}
    	}
    }
    
    /**
     * Marks the decoder as active; received font data then resets the display.
     */
    public void setActive() {
        m_isActive = true;
    }

    /**
     * Saves a reference to the current VideoDecoderSession.  VideoDecoderSession contains video data to
     * be decoded by the RLEVideoDecoder.
     * @param decoder VideoDecoderSession object
     */
	public void setVideoDecoderSession(VideoDecoderSession decoder) {
		m_decoderSession = decoder;
	}

	/**
	 * Save the incoming color palette data into a collection for later use.
	 * @param colorPalette int[]
	 */
	public void setColorPalette(int[] colorPalette) {
        // Replaces the whole array under the lock that text and 8 or 4 bpp rendering hold while
        // they index it.
        synchronized (m_colorLock) {
		    this.m_colorPalette = colorPalette;
        }
	}
	
	/**
	 * Gets the next video data packet from the VideoDecoderSession, records
	 * the type of packet it is and how many bytes are received.  Call method
	 * to process the video data based upon the packet type received. 
	 * @return int, always -4
	 * @throws IOException
	 */
	public int nextStep() throws IOException {
		// Every path returns -4, including dropped and unknown packets; results reach the session
		// through setDecodedByteCount.
		int bytesToRead = 0;
		int decodedByteCount = 0;
		
		// Packets of other types are logged and skipped with no change to decoder state.
		m_currentPacket = m_decoderSession.getCurrentVideoPacket();

		if (!(m_currentPacket instanceof RLEVideoMessage)) {
			Trace.logInfo(TRACE_CONTEXT, "RLEVideoDecoder invoked for packet that is not a RLEVideoMessage ( current packet type:" + m_currentPacket.getClass().getName() + ").");
			return -4;
		}

		// DVR packets update the timestamp only at BOF, so every packet of a frame shares one
		// timestamp.
		if(m_currentPacket instanceof RLEDVRPacket) {
			if(((RLEDVRPacket)m_currentPacket).isBOF())
				m_currentPacketTimestamp = ((RLEDVRPacket)m_currentPacket).getAbsoluteTime();
		}
		    
		RLEVideoMessage message = (RLEVideoMessage) m_currentPacket;
		m_subType = message.getSubType();
		m_alpha = message.isAlpha();

		boolean NewSize = false;
		// Subtypes: 0 graphics geometry, 1 text cursor and scroll, 2 text attributes into slot 0,
		// 3 text characters into slot 1 and drawing, 4 raw pixels, 5 byte-plane, 6 bit-slice, 7
		// cursor bitmap, 8 cursor position.
		switch (m_subType) {
		case 0:
			// After text data, the two-argument check is used, which ignores depth and leaves the
			// cursor and m_bitsPerPixel unchanged.
			if(m_hasASCIIData)
				NewSize = checkVideoSize(
					message.getYresolution(),
					message.getXresolution());
			else
				NewSize = checkVideoSize(
					message.getYresolution(),
					message.getXresolution(),
					message.getBitsPerPixel());

			// Recomputes the cell size with the stored grid and without clearing; it returns early
			// while the grid is still zero.
			if(NewSize)
				calculateFontSizes();

			if ( NewSize )
				Trace.logInfo(TRACE_CONTEXT, "RLEVideoDecoder:nextStep: NoChange bits/pixel[" + m_bitsPerPixel + "] Y res[" + m_yResolution + "] xRes[" + m_xResolution + "]");

            // A size change has already fired a new-frame event inside checkVideoSize, so this one
            // fires only when the size stayed the same.
            if (message.isBOF() && !NewSize)
            	m_model.fireNewFrameAction(m_currentPacketTimestamp);
            
			break;

		case 1:

			// Unlike the other subtypes, a DVR packet of subtype 1 takes its timestamp whether or
			// not it is a BOF.
			m_mode = TEXT_MODE;
			if(m_currentPacket instanceof RLEDVRPacket)
				m_currentPacketTimestamp = ((RLEDVRPacket)m_currentPacket).getAbsoluteTime();
			
            NewSize = checkVideoSize(message.getYresolution(),
            		message.getXresolution());

            // When the size or grid changed this clears the model through resetState and
            // recomputes the cell size; otherwise it does nothing.
            calculateFontSizes(message.getLines(), message.getChars(), NewSize);
            m_cursorLoc = message.getCursorLoc();
            m_firstLine = message.getFirstLine();
            m_lastLine = message.getLastLine();
            m_scrollOffset = message.getScrollOffset();
            m_splitScreenRow = message.getSplitScreenRow();
            
            // The scroll offset from the message counts only while scrolling is on.
            if(!message.isScrolling())
            	m_scrollOffset = 0;

            // Redraws the frame from the scroll offset when text data exists, then erases the old
            // cursor and draws the new one.
            processCursor(message.isCursorEnabled());
			m_previousPacketTimestamp  = m_currentPacketTimestamp;
            break;

		// Attribute bytes go to slot 0 and are only expanded here; they are drawn later, when a
		// subtype 3 EOF pairs them with characters in setFramePixels.
		case 2:
            m_mode = TEXT_MODE;
            m_repeatCode = message.getRepeatCode();
            m_tripletCode = message.getTripletCode();
            
            NewSize = checkVideoSize(
    			message.getYresolution(),
    			message.getXresolution());

            calculateFontSizes(message.getLines(), message.getChars(), NewSize);

			m_underlineRow = message.getUnderlineRow();

            if (message.isBOF() && !NewSize)
            	m_model.fireNewFrameAction(m_currentPacketTimestamp);

            //	attribute data

            if (message.isBOF()) {
            	
            	// Text frames use fixed 128K slots; resetCounts also clears slot 1, but this
            	// happens only when the buffers are actually grown.
            	m_currentInputLimit = ASCII_BUFFER_128K;

            	if ( m_bufferToDecodeSize < m_currentInputLimit ) {
            		resetCounts();
					
					m_bufferToDecode = new byte[2][m_currentInputLimit];
					m_decodedBuffer = new int[2][m_currentInputLimit];
					
					m_bufferToDecodeSize = m_currentInputLimit;
            	}
            	
            	// Only slot 0 is restarted, so character data already in slot 1 is kept.
            	m_currentIndex[0] = 0;
            	m_decodedCount[0] = 0;
            }

            // Header bytes build up here and are reported with the next character or graphics EOF,
            // not with this attribute EOF.
            m_headerBytes += message.getVideoDataOffset();
            bytesToRead = message.getVideoDataLength();
            if (bytesToRead > 0) {
            	// When a packet would overflow the slot, everything collected in both slots is
            	// dropped and this packet starts again at 0: index 131000 plus 2000 bytes exceeds
            	// 131072, so after the reset the 2000 bytes are copied at index 0.
            	if ( ( m_currentIndex[0] + bytesToRead ) > m_currentInputLimit ) {
            		Trace.logInfo(TRACE_CONTEXT, "Attribute exceeded current length! required: "
							 + m_currentIndex[0] + bytesToRead + " m_currentInputLimit::" + m_currentInputLimit);
					
            		resetCounts();
            	}

				if ( ( m_currentIndex[0] + bytesToRead ) <= m_currentInputLimit ) {
					System.arraycopy(message.getVideoData(), 0, m_bufferToDecode[0], m_currentIndex[0], bytesToRead);
					
					m_currentIndex[0] += bytesToRead;
				}
				else {
					Trace.logInfo(TRACE_CONTEXT,"Attribute exceeded current length after reset");
				}
            }

        	//	all video and attribute data have been received for the frame
            if (message.isEOF()) {
            	// Expands the attribute bytes and reports only their decoded count; nothing is
            	// drawn until character data arrives.
            	runLengthDecode(0);
            	
                if ( m_decodedCount[0] > 0 ) {
                	//	tell VideoDecoderSession how many bytes were read from socket and ready to be decoded
                	decodedByteCount = 0;
                	decodedByteCount += m_decodedCount[0];

                    m_decoderSession.setDecodedByteCount(decodedByteCount);
                }
            }

			break;

		case 3:
			// Without font data or a palette the packet is dropped before any buffer or state
			// changes.
			if ( !m_fontDataRecd || m_colorPalette == null ) {
				System.out.println("RLEVideoDecoder:nextStep:ASCII: font data or color palette not received, get next packet");
				return -4;
			}

            // The fields below are taken from every packet, so the flags of the EOF packet are the
            // ones used when the frame is drawn.
            m_mode = TEXT_MODE;
            m_repeatCode = message.getRepeatCode();
            m_tripletCode = message.getTripletCode();
            
            NewSize = checkVideoSize(
    			message.getYresolution(),
    			message.getXresolution());

            calculateFontSizes(message.getLines(), message.getChars(), NewSize);

			m_underlineRow = message.getUnderlineRow();
			m_blinkingEnabled = message.isBlinking();
			m_graphicsEnabled = message.isGraphics();
			m_scrollingEnabled = message.isScrolling();

			// An export decoder with blinking on takes the DVR time of every packet, so blink
			// updates follow packet time.
			if (isExportDecoder && m_blinkingEnabled && m_currentPacket instanceof RLEDVRPacket)
				m_currentPacketTimestamp = ((RLEDVRPacket)m_currentPacket).getAbsoluteTime();

            if (message.isBOF() && !NewSize)
            	m_model.fireNewFrameAction(m_currentPacketTimestamp);

            //	character data

            if (message.isBOF()) {
            	
            	m_currentInputLimit = ASCII_BUFFER_128K;

            	if ( m_bufferToDecodeSize < m_currentInputLimit ) {
            		resetCounts();
					
					m_bufferToDecode = new byte[2][m_currentInputLimit];
					m_decodedBuffer = new int[2][m_currentInputLimit];
					
					m_bufferToDecodeSize = m_currentInputLimit;
            	}
            	
            	// Restarts only the character slot; the attribute data in slot 0 from subtype 2
            	// stays in place for drawing.
            	m_currentIndex[1] = 0;
            	m_decodedCount[1] = 0;

				if ( m_blinkingEnabled != message.isBlinking() ) {
					m_blinkingEnabled = message.isBlinking();
					System.out.println("m_blinkingEnabled");
					
					if ( !m_blinkingEnabled ) {
						Arrays.fill(m_blinkingCharLocList, -1);
						
						m_noBlinkingChars = 0;
					}
				}

            }

            m_headerBytes += message.getVideoDataOffset();
            bytesToRead = message.getVideoDataLength();
            if ( bytesToRead > 0 ) {
            	// Uses the same overflow handling as subtype 2, applied to slot 1.
            	if ( ( m_currentIndex[1] + bytesToRead ) > m_currentInputLimit ) {
					System.out.println("RLEVideoDecoder:ASCII exceeded current length! required: "
							 + m_currentIndex[0] + bytesToRead);
					
					resetCounts();
				}

				if ( ( m_currentIndex[1] + bytesToRead ) <= m_currentInputLimit ) {
					System.arraycopy(message.getVideoData(), 0, m_bufferToDecode[1], m_currentIndex[1], bytesToRead);

					m_currentIndex[1] += bytesToRead;
				}
				else {
					System.out.println("RLEVideoDecoder:ASCII exceeded current length after reset");
				}
            }

        	//	all video and attribute data have been received for the frame
            if (message.isEOF()) {
            	// After expansion, processASCIIdata compares each cell's character in slot 1 and
            	// attribute in slot 0 with the reference frame.
            	runLengthDecode(1);
            	
                if ( m_decodedCount[1] > 0 ) {
                    m_hasASCIIData = true;
                    
                    this.processASCIIdata();

                	//	tell VideoDecoderSession how many bytes were read from socket and ready to be decoded
                	decodedByteCount = m_headerBytes;
                	// The count reported is the header bytes of every packet since the last report
                	// plus the decoded character count.
                	m_headerBytes = 0;

                	decodedByteCount += m_decodedCount[1];

                    m_decoderSession.setDecodedByteCount(decodedByteCount);
                }
            }

			m_previousPacketTimestamp  = m_currentPacketTimestamp;
            break;
            
		// Raw pixel frame: clearing m_hasASCIIData makes the next subtype 0 use the depth-aware
		// size check.
		case 4:
			m_mode = GRAPHICS_MODE;
			m_hasASCIIData = false;

			int blockArraySize = 0;
			int blockOffset = 0;
			
			int m_videoDataLength = message.getVideoDataLength();
			m_headerBytes += message.getVideoDataOffset();
			
			m_repeatCode = message.getRepeatCode();
            m_tripletCode = message.getTripletCode();
            
			// The three-argument check also stores the new depth, which sets the bytes-per-pixel
			// estimate below.
			NewSize = checkVideoSize(
				message.getYresolution(),
				message.getXresolution(),
				message.getBitsPerPixel());
			m_isPacked = message.isPacked();
			m_isPalleted = message.isPalleted();

            if (message.isBOF() && !NewSize)
            	m_model.fireNewFrameAction(m_currentPacketTimestamp);
            
            // A BOF restarts both slots, and its data begins with the block table: 8 bytes per
            // block, holding firstY, firstX, lastY and lastX as shorts.
            if (message.isBOF()) {
				resetCounts();

				m_blockCount = message.getBlockCount();
				// For example, 3 blocks need a 24-byte table; a BOF packet whose data is shorter
				// than that is dropped.
				blockArraySize = m_blockCount * 8;

				if ( blockArraySize > m_videoDataLength ) {
					System.out.println("RLEVideoDecoder.nextStep: ERROR: insufficient video data for raw block array! vdLen: " + m_videoDataLength);
					
					return -4;
				}

                m_repeatCode = message.getRepeatCode();
                m_tripletCode = message.getTripletCode();
				loadBlockArray(message.getVideoData());
				blockOffset += blockArraySize;

				// Bytes per pixel used to size the slots: 24 or 32 bpp gives 4, 16 gives 3, 8 and
				// 4 give 1; for example 1024 x 768 at 16 bpp needs 2,359,296 entries.
				int bytePerPixel = m_bitsPerPixel / 8;
				if (m_bitsPerPixel >= 24)
					bytePerPixel = 4;
				if (m_bitsPerPixel == 16)
					bytePerPixel = 3;
				if (m_bitsPerPixel == 4)
					bytePerPixel = 1;
				// The buffers only grow, so a smaller later frame reuses the larger arrays.
				m_currentInputLimit = m_yResolution * m_xResolution * bytePerPixel;

            	if ( m_bufferToDecodeSize < m_currentInputLimit ) {
            		resetCounts();
					
					m_bufferToDecode = new byte[2][m_currentInputLimit];
					m_decodedBuffer = new int[2][m_currentInputLimit];
					
					m_bufferToDecodeSize = m_currentInputLimit;
				}

            }

			// blockOffset is nonzero only in the BOF packet; later packets carry pixel data alone.
			if (m_videoDataLength - blockOffset > 0) { //only if there is some raw byte plane data
				if ((m_currentIndex[0] + m_videoDataLength) > m_currentInputLimit) {
					System.out.println("RLEVideoDecoder:nextStep raw  exceeded current length! required: "
							 + m_currentIndex[0] + m_videoDataLength);
					
					resetCounts();
				}

				if ((m_currentIndex[0] + (m_videoDataLength - blockOffset)) <= m_currentInputLimit) {
		            System.arraycopy(message.getVideoData(), blockOffset, m_bufferToDecode[0], m_currentIndex[0], (m_videoDataLength - blockOffset));
					m_currentIndex[0] += (m_videoDataLength - blockOffset);
				}
				else {
					System.out.println("RLEVideoDecoder:nextStep raw exceeded current length after reset");
				}
			}

        	//	all video and attribute data have been received for the frame
            if (message.isEOF()) {
            	// The slot is expanded once for the whole frame, then rawRectangles reads the
            	// blocks one after another from index 0.
            	runLengthDecode(0);
            	
                if (m_decodedCount[0] > 0) { //process decoded pixels
					rawRectangles();
	            	
                	//	tell VideoDecoderSession how many bytes were read from socket and ready to be decoded
                	decodedByteCount = m_headerBytes;
                	m_headerBytes = 0;

                	decodedByteCount += m_decodedCount[0];

                    m_decoderSession.setDecodedByteCount(decodedByteCount);
				}
			}

			break;
			
		// Byte-plane frame: unlike subtype 4, the escape codes are read only at BOF and kept for
		// the following packets.
		case 5:
			m_mode = GRAPHICS_MODE;
			m_hasASCIIData = false;

			blockArraySize = 0;
			blockOffset = 0;
			
			m_videoDataLength = message.getVideoDataLength();
			m_headerBytes += message.getVideoDataOffset();
			
			NewSize = checkVideoSize(
				message.getYresolution(),
				message.getXresolution(),
				message.getBitsPerPixel());
			

            if (message.isBOF() && !NewSize)
            	m_model.fireNewFrameAction(m_currentPacketTimestamp);
            
            if (message.isBOF()) {
				resetCounts();

				m_blockCount = message.getBlockCount();
				blockArraySize = m_blockCount * 8;

				if ( blockArraySize > m_videoDataLength ) {
					System.out.println("RLEVideoDecoder.nextStep: ERROR: insufficient video data for byteplane block array! vdLen: " + m_videoDataLength);
					
					return -4;
				}

                m_repeatCode = message.getRepeatCode();
                m_tripletCode = message.getTripletCode();
				loadBlockArray(message.getVideoData());
				blockOffset += blockArraySize;

				// Byte-plane and bit-slice frames size the slots at 4 entries per pixel whatever
				// the depth.
				m_currentInputLimit = m_yResolution * m_xResolution * 4;

            	if ( m_bufferToDecodeSize < m_currentInputLimit ) {
            		resetCounts();
					
					m_bufferToDecode = new byte[2][m_currentInputLimit];
					m_decodedBuffer = new int[2][m_currentInputLimit];
					
					m_bufferToDecodeSize = m_currentInputLimit;
				}

            }

			if (m_videoDataLength - blockOffset > 0) { //only if there is some raw byte plane data
				if ((m_currentIndex[0] + m_videoDataLength) > m_currentInputLimit) {
					System.out.println("RLEVideoDecoder:nextStep bytePlane  exceeded current length! required: "
							 + m_currentIndex[0] + m_videoDataLength);
					
					resetCounts();
				}

				if ((m_currentIndex[0] + (m_videoDataLength - blockOffset)) <= m_currentInputLimit) {
		            System.arraycopy(message.getVideoData(), blockOffset, m_bufferToDecode[0], m_currentIndex[0], (m_videoDataLength - blockOffset));
					m_currentIndex[0] += (m_videoDataLength - blockOffset);
				}
				else {
					System.out.println("RLEVideoDecoder:nextStep bytePlane exceeded current length after reset");
				}
			}

        	//	all video and attribute data have been received for the frame
            if (message.isEOF()) {
            	runLengthDecode(0);
            	
                if (m_decodedCount[0] > 0) { //process decoded pixels
					// Splits slot 0 into colour planes shared by all blocks; see
					// bytePlaneRectangles.
					bytePlaneRectangles();
	            	
                	//	tell VideoDecoderSession how many bytes were read from socket and ready to be decoded
                	decodedByteCount = m_headerBytes;
                	m_headerBytes = 0;

                	decodedByteCount += m_decodedCount[0];

                    m_decoderSession.setDecodedByteCount(decodedByteCount);
				}
			}

			break;

		// Bit-slice frame: each block stores one slice per colour bit; see bitSliceRectangles.
		case 6:
			m_mode = GRAPHICS_MODE;
			m_hasASCIIData = false;

			blockArraySize = 0;
			blockOffset = 0;
			
			m_videoDataLength = message.getVideoDataLength();
			m_headerBytes += message.getVideoDataOffset();
			
			m_repeatCode = message.getRepeatCode();
            m_tripletCode = message.getTripletCode();

            KvmSession session = m_decoderSession.getKVMSession();

			// The major and minor versions are tested separately; only when both pass does the
			// check track a visible width apart from the line width.
			if (session.getProtocolMajorVersion() >= 2 &&
					session.getProtocolMinorVersion() >= 40)
            	NewSize = checkVideoSize(
					message.getYresolution(),
					message.getXresolution(),
					message.getXValidresolution(),
					message.getBitsPerPixel());
			else NewSize = checkVideoSize(
					message.getYresolution(),
					message.getXresolution(),
					message.getBitsPerPixel());			

            if (message.isBOF() && !NewSize)
            	m_model.fireNewFrameAction(m_currentPacketTimestamp);
            
            if (message.isBOF()) {
				resetCounts();

				m_blockCount = message.getBlockCount();
				blockArraySize = m_blockCount * 8;

				if ( blockArraySize > m_videoDataLength ) {
					System.out.println("RLEVideoDecoder.nextStep: ERROR: insufficient video data for block array! vdLen: " + m_videoDataLength);
					
					return -4;
				}

				loadBlockArray(message.getVideoData());
				blockOffset += blockArraySize;

				m_currentInputLimit = m_yResolution * m_xResolution * 4;

            	if ( m_bufferToDecodeSize < m_currentInputLimit ) {
            		resetCounts();
					
					m_bufferToDecode = new byte[2][m_currentInputLimit];
					m_decodedBuffer = new int[2][m_currentInputLimit];
					
					m_bufferToDecodeSize = m_currentInputLimit;
				}

            }

			if (m_videoDataLength - blockOffset > 0) { //only if there is some raw byte plane data
				if ((m_currentIndex[0] + m_videoDataLength) > m_currentInputLimit) {
					Trace.logInfo(TRACE_CONTEXT, "RLEVideoDecoder:nextStep bitPlane   exceeded current length! required: "
							 + m_currentIndex[0] + m_videoDataLength);
					
					resetCounts();
				}

				if ((m_currentIndex[0] + m_videoDataLength) <= m_currentInputLimit) {
					System.arraycopy(message.getVideoData(), blockOffset, m_bufferToDecode[0], m_currentIndex[0], (m_videoDataLength - blockOffset));
					m_currentIndex[0] += (m_videoDataLength - blockOffset);
				}
				else {
					Trace.logInfo(TRACE_CONTEXT, "nextStep bitPlane Attribute exceeded current length after reset");
				}
			}

        	//	all video and attribute data have been received for the frame
            if (message.isEOF()) {
            	runLengthDecode(0);
            	
                if (m_decodedCount[0] > 0) { //process decoded pixels
                	// The renderer uses m_bitsPerPixel from the size check to pick a deslicer.
                	bitSliceRectangles();
	            	
                	//	tell VideoDecoderSession how many bytes were read from socket and ready to be decoded
                	decodedByteCount = m_headerBytes;
                	m_headerBytes = 0;

                	decodedByteCount += m_decodedCount[0];

                    m_decoderSession.setDecodedByteCount(decodedByteCount);
				}
			}

			break;
		
		// Cursor subtypes do not touch the decode slots or the reported byte count.
		case 7:
			decodeCursorBitmap(message);
			break;

		case 8:
			decodeCursorPosition(message);
			break;

		default:
			System.out.println("RLEVideoDecoder.nextStep: unknown rle type: " + m_subType);
			break;
		}//eof switch
		
		// Runs after the switch, so the subtypes above compared against the previous frame's time
		// before it is replaced.
		if(m_currentPacket instanceof RLEDVRPacket) {
			if(((RLEDVRPacket)m_currentPacket).isBOF())
				m_previousPacketTimestamp = ((RLEDVRPacket)m_currentPacket).getAbsoluteTime();
		}
		
		return -4;
	}


	/**
	 * Reads m_blockCount descriptors from the start of the data; width and height are inclusive
	 * spans, so firstX 0 and lastX 15 give width 16, and a 16 by 8 block has 128 pixels.
	 */
	private void loadBlockArray(byte[] barray) { //get block definition array & fill the block definition nodes
		int pos = 0;

		// Existing descriptor objects are kept and only the new tail entries are created.
		if (m_blockCount > m_blockArray.length) {
			bitPlaneBlock[] grown = Arrays.copyOf(m_blockArray, m_blockCount);
			for (int i = m_blockArray.length; i < grown.length; i++)
				grown[i] = new bitPlaneBlock();
			m_blockArray = grown;
		}

		for (int i = 0; i < m_blockCount; i++) {
			m_blockArray[i].firstY = RLEVideoMessage.getShort(barray, pos);
			pos += 2;
			m_blockArray[i].firstX = RLEVideoMessage.getShort(barray, pos);
			pos += 2;
			m_blockArray[i].lastY = RLEVideoMessage.getShort(barray, pos);
			pos += 2;
			m_blockArray[i].lastX = RLEVideoMessage.getShort(barray, pos);
			pos += 2;

			m_blockArray[i].width = m_blockArray[i].lastX - m_blockArray[i].firstX + 1;
			m_blockArray[i].height = m_blockArray[i].lastY - m_blockArray[i].firstY + 1;
			m_blockArray[i].pixels = m_blockArray[i].width * m_blockArray[i].height;
		}
	}

    /**
     * Recomputes the cell size from the current resolution and the stored grid without clearing
     * the model; used by subtype 0 geometry messages.
     */
    private void calculateFontSizes() {
        if ((m_lines < 1) || (m_chars < 1)) {
            return;
        }
        m_fontHeight = m_yResolution / m_lines; 
        m_fontWidth = m_xResolution / m_chars; 

        // The glyph buffer and the blink list only grow; the blink list holds twice the cell
        // count.
        if (m_singleCharBuffer.length < (m_fontWidth * m_fontHeight)) {
            m_singleCharBuffer = new int[(m_fontWidth * m_fontHeight)];
        }

        if (m_blinkingCharLocList.length < (m_lines * m_chars * 2)) {
            m_blinkingCharLocList = new int[(m_lines * m_chars * 2)];
        }
        ensureReferenceFrameSize();
    }

    /**
     * Counts cells with rounding up, so a partial last row or column still has a slot: 720 x 403
     * with 9 x 16 cells gives 80 * 26 = 2080 cells. The 4096 default covers this, so the arrays
     * are replaced only for larger grids.
     */
    private void ensureReferenceFrameSize() {
        if ((m_fontWidth < 1) || (m_fontHeight < 1)) {
            return;
        }
        int cells = ((m_yResolution + m_fontHeight - 1) / m_fontHeight) * ((m_xResolution + m_fontWidth - 1) / m_fontWidth);
        if (m_referenceFrameData.length < cells) {
            m_referenceFrameData = new int[cells];
            m_referenceFrameAttr = new int[cells];
        }
    }

    /**
     * Does nothing when neither the size nor the grid changed; otherwise it stores the grid,
     * clears the screen and reference frame, and recomputes the cell size.
     */
    private void calculateFontSizes(int lines, int chars, boolean NewSize) {
    	if ( (!NewSize) && (lines == m_lines) && (chars == m_chars) ) {
    		return;
    	}
    	m_lines = lines; 
    	m_chars = chars; 
				
    	// A grid with zero lines or characters is stored, but the old cell size and buffers are
    	// left as they were.
    	if ( (m_lines < 1) || (m_chars < 1) ) {
    		return;
    	}

    	this.resetState();
        m_fontHeight = m_yResolution / m_lines; 
        m_fontWidth = m_xResolution / m_chars; 

        if (m_singleCharBuffer.length < (m_fontWidth * m_fontHeight)) {
        	m_singleCharBuffer = new int[(m_fontWidth * m_fontHeight)];
        }
	    
        if (m_blinkingCharLocList.length < (m_lines * m_chars * 2)) {
        	m_blinkingCharLocList = new int[(m_lines * m_chars * 2)];
        }
        ensureReferenceFrameSize();
    }
    
	/**
	 * Clears the collected and decoded counts of both slots, so any part-built graphics, attribute
	 * or character frame is dropped.
	 */
	private void resetCounts() {
		m_currentIndex[0] = 0;
		m_currentIndex[1] = 0;
		m_decodedCount[0] = 0;
		m_decodedCount[1] = 0;
	}

//	decode bufIndex slot
	private int runLengthDecode(int bufIndex) {
		// Expands slot bufIndex in place into m_decodedBuffer. Escapes: tripletCode b gives three
		// copies of b. repeatCode n gives the literal repeat code when n is 0, the literal triplet
		// code when n is 1, and n + 1 copies of the next byte otherwise. For example, repeat code,
		// 04, 7F gives five 0x7F values.
		int decodedBytes = 0;
		int saveIndex = m_currentIndex[bufIndex];
		int decodeIndex = 0;
		int inIndex = 0;
		int i = 0; 

		//	no repeat or triplet code: copy the buffer as is
		if ((m_repeatCode == 0x00) && (m_tripletCode==0x00) ) {
			// Uncompressed data is copied one to one; the decoded slot has the same length as the
			// input slot, so it always fits.
			for (i = 0; i < saveIndex; i++) {
				m_decodedBuffer[bufIndex][i] = m_bufferToDecode[bufIndex][i] & 0xFF;
			}
			
			m_decodedCount[bufIndex] = saveIndex;
			
			return 0;
		}
				
        // Equal codes cannot be told apart, so the slot is not expanded and its decoded count
        // keeps its old value.
        if (m_repeatCode == m_tripletCode) {
            return -2;
        }
		
        // Output is capped at the slot's capacity; escapes that would go past it stop the decode.
        int outLimit = m_decodedBuffer[bufIndex].length;

//		normal decode processing
        while (inIndex < saveIndex) {
            int byteToCheck = m_bufferToDecode[bufIndex][inIndex] & 0xFF;

            if (byteToCheck == m_tripletCode ) {
                // A triplet escape needs its value byte and room for three outputs; otherwise
                // decoding stops with what was already written.
                if ((inIndex + 1 >= saveIndex) || (decodeIndex + 3 > outLimit)) {
                    break;
                }
                int repeatByte = m_bufferToDecode[bufIndex][inIndex + 1] & 0xFF;
                inIndex += 2;
//              put the repeat byte into decoded buffer three times
                Arrays.fill(m_decodedBuffer[bufIndex], decodeIndex, (decodeIndex + 3), repeatByte);
                decodeIndex += 3;
            }
            else if (byteToCheck == m_repeatCode) {
                if (inIndex + 1 >= saveIndex) {
                    break;
                }
                // The count byte is read unsigned, so n ranges 0 to 255 and runs are 3 to 256
                // long.
                int repeatCount = (m_bufferToDecode[bufIndex][inIndex + 1] & 0xFF) + 1;

                // The one-value literal forms need room for just one output.
                if ((repeatCount <= 2) && (decodeIndex >= outLimit)) {
                    break;
                }

				//	check repeat count for 1 - && fill with repeat code
                if (repeatCount == 1) {
                    m_decodedBuffer[bufIndex][decodeIndex++] = m_repeatCode;
                    inIndex += 2;
                    continue;
                }

				//	check repeat count for 2 - && fill with triplet code
                if (repeatCount == 2) {
                    m_decodedBuffer[bufIndex][decodeIndex++] = m_tripletCode;
                    inIndex += 2;
                    continue;
                }

                // A run needs its value byte and room for all repeatCount outputs; a run cut off
                // at the end of the input stops the decode.
                if ((inIndex + 2 >= saveIndex) || (decodeIndex + repeatCount > outLimit)) {
                    break;
                }
                int repeatByte = m_bufferToDecode[bufIndex][inIndex + 2] & 0xFF;

//              put repeat byte into decoded buffer; repeat count times
                Arrays.fill(m_decodedBuffer[bufIndex], decodeIndex, (decodeIndex + repeatCount), repeatByte);
                decodeIndex += repeatCount;
                inIndex += 3;
            }
            else {
                if (decodeIndex >= outLimit) {
                    break;
                }
                m_decodedBuffer[bufIndex][decodeIndex++] = m_bufferToDecode[bufIndex][inIndex++] & 0xFF;
            }
        }

        // The decoded count is the number of values written, even when decoding stopped early.
        m_decodedCount[bufIndex] = decodeIndex;

        return decodedBytes;
    }

	/**
	 * Byte-plane frames store each colour as a plane covering the pixels of all blocks in order.
	 * At 24 bpp red is at [0,P), green at [P,2P) and blue at [2P,3P), where P is the total pixel
	 * count. With blocks of 64 and 32 pixels, P = 96, so the second block reads red from 64, green
	 * from 160 and blue from 256.
	 */
	private void bytePlaneRectangles() {
		int pixels = 0;
		int ridx = 0; //red data index
		int gidx = 0; //green data index
		int bidx = 0; //blue data index

		for (int i = 0; i < m_blockCount; i++) {
			pixels += m_blockArray[i].pixels;
		}
		if (m_bitsPerPixel == 24) {
			ridx = 0;
			gidx = pixels;
			bidx = pixels + gidx;
			for (int i = 0; i < m_blockCount; i++) {
				int pixelCount = bytePlaneRectangle24(i, ridx, gidx, bidx);
				ridx += pixelCount;
				gidx += pixelCount;
				bidx += pixelCount;
			}
		} else { //16bpp
			// Every depth other than 24 takes this two-plane path: the high bytes fill [0,P) and
			// the low bytes fill [P,2P).
			gidx = 0;
			bidx = pixels;
			for (int i = 0; i < m_blockCount; i++) {
				int pixelCount = bytePlaneRectangle16(i, gidx, bidx);
				gidx += pixelCount;
				bidx += pixelCount;
			}
		}
	}

	private int bytePlaneRectangle24(int index, int ridx, int gidx, int bidx) {
		int pcount = m_blockArray[index].pixels;
		int red=0,green=0,blue=0;
		int color = 0;
		int[] pixels = new int[pcount];

		for (int i = 0; i < pcount; i++) {
			red = m_decodedBuffer[0][ridx++];
			green = m_decodedBuffer[0][gidx++];
			blue = m_decodedBuffer[0][bidx++];
            // Each block gets its own pixel array, which setTile receives directly.
            color = 0xff000000 | red << 16 | green << 8 | blue;
			pixels[i] = color;
		}

        ((TiledIntegerBasedVideoModel)m_model).setTile(m_blockArray[index].firstX, m_blockArray[index].firstY,
                m_blockArray[index].width, m_blockArray[index].height, pixels);

		return pcount;
	}


	/**
	 * Joins a high byte and a low byte into one 16-bit word, then unpacks it as 5-5-5 or 5-6-5.
	 */
	private int bytePlaneRectangle16(int blockno, int gidx, int bidx) {
		int pcount = m_blockArray[blockno].pixels;
		int msb_w, lsb_w, w, color;
		int r=0, g=0, b=0;
		int[] pixels = new int[pcount];

		for (int i = 0; i < pcount; i++) {
			msb_w = m_decodedBuffer[0][gidx++] & 0xff;
			lsb_w = m_decodedBuffer[0][bidx++] & 0xff;
			// Each channel is shifted to the top of 8 bits with zero low bits, so full scale 31
			// becomes 248; for example 0xF800 in 5-6-5 gives red 248, green 0, blue 0.
			w = ((msb_w << 8) | lsb_w) & 0xffff;
			if (m_alpha) {
				r = (w >> 10) & 0x1f;
				r = r << 3;
				g = (w >> 5) & 0x1f;
				g = g << 3;
				b = w & 0x1f;
				b = b << 3; 
			} else {
				r = (w >> 11) & 0x1f;
				r = r << 3;
				g = (w >> 5) & 0x3f;
				g = g << 2;	// six bits for green in 565 mode
				b = w & 0x1f;
				b = b << 3;
			}
			color = 0xff << 24 | r << 16 | g << 8 | b & 0xff;
			pixels[i] = color;
		}

        ((TiledIntegerBasedVideoModel)m_model).setTile(m_blockArray[blockno].firstX, m_blockArray[blockno].firstY,
                m_blockArray[blockno].width, m_blockArray[blockno].height, pixels);

		return pcount;
	}

    /**
     * Blocks are read one after another, each starting where the previous one ended; a return of 0
     * from rawRectangle ends the walk for the frame.
     */
    private void rawRectangles() {
        int idx = 0;

		for (int i = 0; i < m_blockCount; i++) {
			idx = rawRectangle(i,idx);
			if(idx == 0)
				break;
        }
	}

    /**
     * Reads one block's pixels starting at bufidx and returns the index just past them, or 0 when
     * the depth is not handled or 8 bpp data lacks a palette or palette flag.
     */
    private int rawRectangle(int index, int bufidx) {
		int pcount = m_blockArray[index].pixels;
		int pos, srcIdx;
		int[] pixels = new int[pcount];

		// 24 and 32 bpp hold three bytes per pixel in blue, green, red order, and 32 bpp skips a
		// fourth byte after each pixel.
		if ( (m_bitsPerPixel == 24) || (m_bitsPerPixel == 32) ) {
			pos = 0;
			srcIdx = bufidx;
			for (int i = 0; i < pcount; i++) {
				int b0 = m_decodedBuffer[0][srcIdx++];
				int b1 = m_decodedBuffer[0][srcIdx++];
				int b2 = m_decodedBuffer[0][srcIdx++];

				if (m_bitsPerPixel == 32) {
					srcIdx++; //skip padding byte
				}

                // The first byte is blue and the third is red: bytes 10 20 30 give 0xFF302010.
                int color = 0xff000000 | b2 << 16 | b1 << 8 | b0;
				pixels[pos++] = color;
			}

			bufidx = srcIdx;
		} else if (m_bitsPerPixel == 16) {
			// Only logs the shortfall; decoding goes on with whatever values are in the slot.
			if ( m_decodedCount[0] < (pcount * 2) ) {
				System.out.println(" RLEDecoder: byteRawRectangle 16bpp ERROR: decoded: " + m_decodedCount[0] + " Expected: " + (pcount*2));
			}
			pos = 0;
			// Pixels are little-endian byte pairs: the low byte comes first, the high byte second.
			int msb_idx = bufidx + 1;
			int lsb_idx = bufidx;
			int r = 0, g = 0, b = 0;
			for (int i = 0; i < pcount; i++) {
				int msb = m_decodedBuffer[0][msb_idx] & 0xff;
				int lsb = m_decodedBuffer[0][lsb_idx] & 0xff;
				msb_idx += 2;
				lsb_idx += 2;
				int w = (msb << 8 | lsb & 0xff) & 0xffff;
				if (m_alpha) {
					r = (w >> 10) & 0x1f;
					r = r << 3;
					g = (w >> 5) & 0x1f;
					g = g << 3;
					b = w & 0x1f;
					b = b << 3; //5 bits for blue
                    int color1 = 0xff000000 | r << 16 | g << 8 | b & 0xff;
					pixels[pos++] = color1;
				} else {
					r = (w >> 11) & 0x1f;
					r = r << 3;
					g = (w >> 5) & 0x3f;
					g = g << 2;	// six bits for green in 565 mode
					b = w & 0x1f;
					b = b << 3;
                    int color1 = 0xff000000 | r << 16 | g << 8 | b & 0xff;
					pixels[pos++] = color1;
				}
			}
			// lsb_idx ends at the first byte after the block's last pair, which is where the next
			// block starts.
			bufidx = lsb_idx;
		} else if (m_bitsPerPixel == 8) {
			if(!m_isPalleted) {
				System.out.println("RLEVideoDecoder.rawRectangle non-palleted not supported");
				return 0;				
			}
			if(m_colorPalette == null){
				System.out.println("RLEVideoDecoder.rawRectangle color palette not loaded yet");
				return 0;				
			}

			pos = 0;
			int pt;

            srcIdx = bufidx;
            // The palette lock is held for the whole block so a palette change cannot land partway
            // through it.
            synchronized (m_colorLock) {
	            for (int i = 0; i < pcount; i++) {
	            	pt = m_decodedBuffer[0][srcIdx++];
	            	
	            	pixels[pos++] = m_colorPalette[pt];
	            }
            }
			bufidx = srcIdx;
		} else if (m_bitsPerPixel == 4) {
			pos = 0;
			srcIdx = bufidx;
			int pt = 0;

			for (int i = 0; i < m_blockArray[index].height; i++) {
				for (int j = 0; j < m_blockArray[index].width; ) {
					if(!m_isPacked) {
						pt = m_decodedBuffer[0][srcIdx++];
					} else {
						// Packed data gives an even column the low nibble without advancing, and
						// an odd column the high nibble before advancing; byte 0x5A gives 0xA,
						// then 0x5.
						pt = (j & 1) != 0 ? m_decodedBuffer[0][srcIdx++] >> 4 : m_decodedBuffer[0][srcIdx] & 0x0f;
					}

	            	synchronized (m_colorLock) {
			            // Without a palette nothing is written for the pixel, but j still
			            // advances.
			            if(m_colorPalette != null)
			            	pixels[pos++] = m_colorPalette[pt];
			            j++;
		            }
				}
			}
			bufidx = srcIdx;
		} else {
			// Other depths are logged and end the walk of blocks.
			System.out.println("RLEVideoDecoder.rawRectangle " + m_bitsPerPixel + " NOT SUPPORTED!");
			return 0;
		}

        ((TiledIntegerBasedVideoModel)m_model).setTile(m_blockArray[index].firstX, m_blockArray[index].firstY,
                m_blockArray[index].width, m_blockArray[index].height, pixels);

		return bufidx;
	}


	/**
	 * Each block holds one slice per colour bit, and each slice has pixels/8 bytes; bit i of byte
	 * z in a slice belongs to pixel 8z + i. A block takes pixels/8 * bpp bytes, so a 16 by 8 block
	 * at 16 bpp uses 16 bytes per slice, 256 in all.
	 */
	private void bitSliceRectangles() {
		int bytesMovedInBuffer = 0;
		int pixels = 0;

		try {
			for (int i = 0; i < m_blockCount; i++) {
				pixels = m_blockArray[i].pixels;
				int[] pixelsToAdd = new int[pixels];
				
				// Only whole groups of 8 pixels are counted when moving on to the next block.
				int pixcount = pixels / 8;
				
				// Depths 9, 12, 15, 16, 18, 21 and 24 have unrolled deslicers; any other depth
				// takes the general loop below.
				if(m_bitsPerPixel == 9) {
					quick9bppDeslicer(m_decodedBuffer[0], pixelsToAdd, bytesMovedInBuffer, pixels);
					
					bytesMovedInBuffer += pixcount * 9;
				} else if(m_bitsPerPixel == 12) {
					quick12bppDeslicer(m_decodedBuffer[0], pixelsToAdd, bytesMovedInBuffer, pixels);
					
					bytesMovedInBuffer += pixcount * 12;
				} else if(m_bitsPerPixel == 15) {
					quick15bppDeslicer(m_decodedBuffer[0], pixelsToAdd, bytesMovedInBuffer, pixels);
					
					bytesMovedInBuffer += pixcount * 15;
				} else if(m_bitsPerPixel == 16) {
					quick16bppDeslicer(m_decodedBuffer[0], pixelsToAdd, bytesMovedInBuffer, pixels);
					
					bytesMovedInBuffer += pixcount * 16;
				} else if(m_bitsPerPixel == 18) {
					quick18bppDeslicer(m_decodedBuffer[0], pixelsToAdd, bytesMovedInBuffer, pixels);
					
					bytesMovedInBuffer += pixcount * 18;
				} else if(m_bitsPerPixel == 21) {
					quick21bppDeslicer(m_decodedBuffer[0], pixelsToAdd, bytesMovedInBuffer, pixels);
					
					bytesMovedInBuffer += pixcount * 21;
				} else if(m_bitsPerPixel == 24) {
					quick24bppDeslicer(m_decodedBuffer[0], pixelsToAdd, bytesMovedInBuffer, pixels);
					
					bytesMovedInBuffer += pixcount * 24;
				} else {
					// General path: pixels start as opaque black, and the slices run from zi = bpp
					// - 1 down to 0, each bit placed by computeBitPosition.
					Arrays.fill(pixelsToAdd, 0xff000000);
					int zi = m_bitsPerPixel;
					while (--zi >= 0) {
						int colorMask = computeBitPosition(zi);
						int bitmask = 0x01;
						int shift = 0;				
						int pindex = 0;
						int sliceStartIdx = bytesMovedInBuffer;
						for (int z = 0; z < pixels; z++) {
							int groupBits = m_decodedBuffer[0][sliceStartIdx] & 0xFF;
							// Pixel z takes bit (z mod 8) of byte z/8 of the current slice.
							pixelsToAdd[pindex] |= ((groupBits & bitmask) >> shift & 0x01) << colorMask;
							pindex++;

							if(shift==7) {
								++sliceStartIdx;
								bitmask = 0x01;
								shift = 0;
							} else {
								bitmask <<= 1;
								shift++;
							}
						}

						// The next slice starts pixels/8 bytes further on.
						bytesMovedInBuffer += pixcount;
					}
				}
		        ((TiledIntegerBasedVideoModel)m_model).setTile(m_blockArray[i].firstX, m_blockArray[i].firstY,
		                m_blockArray[i].width, m_blockArray[i].height, pixelsToAdd.clone());
			        
			}
		}
		catch (OutOfMemoryError e) {
			// A failed pixel array allocation is logged, and the remaining blocks of the frame are
			// not drawn.
			Trace.logInfo(TRACE_CONTEXT, "bitSliceRectangles::pixels::"+pixels);
			Trace.logError(TRACE_CONTEXT, "bitSliceRectangles::OutofMemoryException::" + e.getMessage(), e);
		}
	}
	//333
    //				r  g  b  r  g  b  r  g  b
    private void quick9bppDeslicer(int[] fromPixels, int[] toPixels, int offset, int pixels) {
    	// For each group z, byte z of all 9 slices is gathered first; slice k begins at offset + k
    	// * pixels/8. The slices go red, green, blue from the most significant bit down: slice 0
    	// is bit 23, slice 1 bit 15, slice 2 bit 7, slice 3 bit 22, and so on. Each channel's top
    	// three bits are filled, so all ones gives 0xFFE0E0E0.
    	int[] colorArr = new int[9];
    	
    	int destIdx = 0;
    	int linesPerFullSlice = pixels/8;
    	
		for(int z=0; z<linesPerFullSlice; z++) {
			int colorArrIdx = 0;
			
			for(int k=0; k<9; k++) {
				colorArr[k] = fromPixels[colorArrIdx + z + offset];
				colorArrIdx += linesPerFullSlice;
			}
			// v picks bit i of every slice byte, lowest bit first, so pixel 8z takes bit 0 and
			// pixel 8z + 7 takes bit 7.
			int v=1;
			for(int i=0; i<8; i++) {
				int color = 0xFF000000;

				if( (colorArr[0] & v) != 0 ) {
					color |= 1<<23;
				}
				if( (colorArr[1] & v) != 0 ) {
					color |= 1<<15;
				}
				if( (colorArr[2] & v) != 0 ) {
					color |= 1<<7;
				}
				if( (colorArr[3] & v) != 0 ) {
					color |= 1<<22;
				}
				if( (colorArr[4] & v) != 0 ) {
					color |= 1<<14;
				}
				if( (colorArr[5] & v) != 0 ) {
					color |= 1<<6;
				}
				if( (colorArr[6] & v) != 0 ) {
					color |= 1<<21;
				}
				if( (colorArr[7] & v) != 0 ) {
					color |= 1<<13;
				}
				if( (colorArr[8] & v) != 0 ) {
					color |= 1<<5;
				}
				v = v<<1;
				
				toPixels[destIdx] = color;
				destIdx++;
			}
		}
    }
    
	//444
    //				r  g  b  r  g  b  r  g  b  r  g  b
	private void quick12bppDeslicer(int[] fromPixels, int[] toPixels, int offset, int pixels) {
    	// Same layout as the 9 bpp deslicer, with a fourth bit per channel at bits 20, 12 and 4;
    	// all ones gives 0xFFF0F0F0.
    	int[] colorArr = new int[12];
    	
    	int destIdx = 0;
    	int linesPerFullSlice = pixels/8;
    	
		for(int z=0; z<linesPerFullSlice; z++) {
			int colorArrIdx = 0;
			
			for(int k=0; k<12; k++) {
				colorArr[k] = fromPixels[colorArrIdx + z + offset];
				colorArrIdx += linesPerFullSlice;
			}
			int v=1;
			for(int i=0; i<8; i++) {
				int color = 0xFF000000;

				if( (colorArr[0] & v) != 0 ) {
					color |= 1<<23;
				}
				if( (colorArr[1] & v) != 0 ) {
					color |= 1<<15;
				}
				if( (colorArr[2] & v) != 0 ) {
					color |= 1<<7;
				}
				if( (colorArr[3] & v) != 0 ) {
					color |= 1<<22;
				}
				if( (colorArr[4] & v) != 0 ) {
					color |= 1<<14;
				}
				if( (colorArr[5] & v) != 0 ) {
					color |= 1<<6;
				}
				if( (colorArr[6] & v) != 0 ) {
					color |= 1<<21;
				}
				if( (colorArr[7] & v) != 0 ) {
					color |= 1<<13;
				}
				if( (colorArr[8] & v) != 0 ) {
					color |= 1<<5;
				}
				if( (colorArr[9] & v) != 0 ) {
					color |= 1<<20;
				}
				if( (colorArr[10] & v) != 0 ) {
					color |= 1<<12;
				}
				if( (colorArr[11] & v) != 0 ) {
					color |= 1<<4;
				}
				v = v<<1;
				
				toPixels[destIdx] = color;
				destIdx++;
			}
		}
		
	}
	//555
	//				r  g  b  r  g  b  r  g  b  r  g  b  r  g  b
	private void quick15bppDeslicer(int[] fromPixels, int[] toPixels, int offset, int pixels) {
    	// Adds a fifth bit per channel at bits 19, 11 and 3; all ones gives 0xFFF8F8F8.
    	int[] colorArr = new int[15];
    	
    	int destIdx = 0;
    	int linesPerFullSlice = pixels/8;
    	
		for(int z=0; z<linesPerFullSlice; z++) {
			int colorArrIdx = 0;
			
			for(int k=0; k<15; k++) {
				colorArr[k] = fromPixels[colorArrIdx + z + offset];
				colorArrIdx += linesPerFullSlice;
			}
			int v=1;
			for(int i=0; i<8; i++) {
				int color = 0xFF000000;

				if( (colorArr[0] & v) != 0 ) {
					color |= 1<<23;
				}
				if( (colorArr[1] & v) != 0 ) {
					color |= 1<<15;
				}
				if( (colorArr[2] & v) != 0 ) {
					color |= 1<<7;
				}
				if( (colorArr[3] & v) != 0 ) {
					color |= 1<<22;
				}
				if( (colorArr[4] & v) != 0 ) {
					color |= 1<<14;
				}
				if( (colorArr[5] & v) != 0 ) {
					color |= 1<<6;
				}
				if( (colorArr[6] & v) != 0 ) {
					color |= 1<<21;
				}
				if( (colorArr[7] & v) != 0 ) {
					color |= 1<<13;
				}
				if( (colorArr[8] & v) != 0 ) {
					color |= 1<<5;
				}
				if( (colorArr[9] & v) != 0 ) {
					color |= 1<<20;
				}
				if( (colorArr[10] & v) != 0 ) {
					color |= 1<<12;
				}
				if( (colorArr[11] & v) != 0 ) {
					color |= 1<<4;
				}
				if( (colorArr[12] & v) != 0 ) {
					color |= 1<<19;
				}
				if( (colorArr[13] & v) != 0 ) {
					color |= 1<<11;
				}
				if( (colorArr[14] & v) != 0 ) {
					color |= 1<<3;
				}
				v = v<<1;
				
				toPixels[destIdx] = color;
				destIdx++;
			}
		}
	}

	//565
	//				r  g  b  r  g  b  r  g  b  r  g  b  r  g  b  g
	private void quick16bppDeslicer(int[] fromPixels, int[] toPixels, int offset, int pixels) {
    	// Like the 15 bpp layout, plus a sixteenth slice that gives green a sixth bit at bit 10;
    	// all ones gives 0xFFF8FCF8.
    	int[] colorArr = new int[16];
    	
    	int destIdx = 0;
    	int linesPerFullSlice = pixels/8;
    	
		for(int z=0; z<linesPerFullSlice; z++) {
			int colorArrIdx = 0;
			
			for(int k=0; k<16; k++) {
				colorArr[k] = fromPixels[colorArrIdx + z + offset];
				colorArrIdx += linesPerFullSlice;
			}
			int v=1;
			for(int i=0; i<8; i++) {
				int color = 0xFF000000;

				if( (colorArr[0] & v) != 0 ) {
					color |= 1<<23;
				}
				if( (colorArr[1] & v) != 0 ) {
					color |= 1<<15;
				}
				if( (colorArr[2] & v) != 0 ) {
					color |= 1<<7;
				}
				if( (colorArr[3] & v) != 0 ) {
					color |= 1<<22;
				}
				if( (colorArr[4] & v) != 0 ) {
					color |= 1<<14;
				}
				if( (colorArr[5] & v) != 0 ) {
					color |= 1<<6;
				}
				if( (colorArr[6] & v) != 0 ) {
					color |= 1<<21;
				}
				if( (colorArr[7] & v) != 0 ) {
					color |= 1<<13;
				}
				if( (colorArr[8] & v) != 0 ) {
					color |= 1<<5;
				}
				if( (colorArr[9] & v) != 0 ) {
					color |= 1<<20;
				}
				if( (colorArr[10] & v) != 0 ) {
					color |= 1<<12;
				}
				if( (colorArr[11] & v) != 0 ) {
					color |= 1<<4;
				}
				if( (colorArr[12] & v) != 0 ) {
					color |= 1<<19;
				}
				if( (colorArr[13] & v) != 0 ) {
					color |= 1<<11;
				}
				if( (colorArr[14] & v) != 0 ) {
					color |= 1<<3;
				}
				// The last slice is green's lowest bit.
				if( (colorArr[15] & v) != 0 ) {
					color |= 1<<10;
				}
				v = v<<1;
				
				toPixels[destIdx] = color;
				destIdx++;
			}
		}
	}

	//666
	private void quick18bppDeslicer(int[] fromPixels, int[] toPixels, int offset, int pixels) {
    	// Six bits per channel, down to bits 18, 10 and 2; all ones gives 0xFFFCFCFC.
    	int[] colorArr = new int[18];
    	
    	int destIdx = 0;
    	int linesPerFullSlice = pixels/8;
    	
		for(int z=0; z<linesPerFullSlice; z++) {
			int colorArrIdx = 0;
			
			for(int k=0; k<18; k++) {
				colorArr[k] = fromPixels[colorArrIdx + z + offset];
				colorArrIdx += linesPerFullSlice;
			}
			int v=1;
			for(int i=0; i<8; i++) {
				int color = 0xFF000000;

				if( (colorArr[0] & v) != 0 ) {
					color |= 1<<23;
				}
				if( (colorArr[1] & v) != 0 ) {
					color |= 1<<15;
				}
				if( (colorArr[2] & v) != 0 ) {
					color |= 1<<7;
				}
				if( (colorArr[3] & v) != 0 ) {
					color |= 1<<22;
				}
				if( (colorArr[4] & v) != 0 ) {
					color |= 1<<14;
				}
				if( (colorArr[5] & v) != 0 ) {
					color |= 1<<6;
				}
				if( (colorArr[6] & v) != 0 ) {
					color |= 1<<21;
				}
				if( (colorArr[7] & v) != 0 ) {
					color |= 1<<13;
				}
				if( (colorArr[8] & v) != 0 ) {
					color |= 1<<5;
				}
				if( (colorArr[9] & v) != 0 ) {
					color |= 1<<20;
				}
				if( (colorArr[10] & v) != 0 ) {
					color |= 1<<12;
				}
				if( (colorArr[11] & v) != 0 ) {
					color |= 1<<4;
				}
				if( (colorArr[12] & v) != 0 ) {
					color |= 1<<19;
				}
				if( (colorArr[13] & v) != 0 ) {
					color |= 1<<11;
				}
				if( (colorArr[14] & v) != 0 ) {
					color |= 1<<3;
				}
				if( (colorArr[15] & v) != 0 ) {
					color |= 1<<18;
				}
				if( (colorArr[16] & v) != 0 ) {
					color |= 1<<10;
				}
				if( (colorArr[17] & v) != 0 ) {
					color |= 1<<2;
				}
				v = v<<1;
				
				toPixels[destIdx] = color;
				destIdx++;
			}
		}
		
	}
	
	//777
	private void quick21bppDeslicer(int[] fromPixels, int[] toPixels, int offset, int pixels) {
    	// Seven bits per channel, down to bits 17, 9 and 1; all ones gives 0xFFFEFEFE.
    	int[] colorArr = new int[21];
    	
    	int destIdx = 0;
    	int linesPerFullSlice = pixels/8;
    	
		for(int z=0; z<linesPerFullSlice; z++) {
			int colorArrIdx = 0;
			
			for(int k=0; k<21; k++) {
				colorArr[k] = fromPixels[colorArrIdx + z + offset];
				colorArrIdx += linesPerFullSlice;
			}
			int v=1;
			for(int i=0; i<8; i++) {
				int color = 0xFF000000;

				if( (colorArr[0] & v) != 0 ) {
					color |= 1<<23;
				}
				if( (colorArr[1] & v) != 0 ) {
					color |= 1<<15;
				}
				if( (colorArr[2] & v) != 0 ) {
					color |= 1<<7;
				}
				if( (colorArr[3] & v) != 0 ) {
					color |= 1<<22;
				}
				if( (colorArr[4] & v) != 0 ) {
					color |= 1<<14;
				}
				if( (colorArr[5] & v) != 0 ) {
					color |= 1<<6;
				}
				if( (colorArr[6] & v) != 0 ) {
					color |= 1<<21;
				}
				if( (colorArr[7] & v) != 0 ) {
					color |= 1<<13;
				}
				if( (colorArr[8] & v) != 0 ) {
					color |= 1<<5;
				}
				if( (colorArr[9] & v) != 0 ) {
					color |= 1<<20;
				}
				if( (colorArr[10] & v) != 0 ) {
					color |= 1<<12;
				}
				if( (colorArr[11] & v) != 0 ) {
					color |= 1<<4;
				}
				if( (colorArr[12] & v) != 0 ) {
					color |= 1<<19;
				}
				if( (colorArr[13] & v) != 0 ) {
					color |= 1<<11;
				}
				if( (colorArr[14] & v) != 0 ) {
					color |= 1<<3;
				}
				if( (colorArr[15] & v) != 0 ) {
					color |= 1<<18;
				}
				if( (colorArr[16] & v) != 0 ) {
					color |= 1<<10;
				}
				if( (colorArr[17] & v) != 0 ) {
					color |= 1<<2;
				}
				if( (colorArr[18] & v) != 0 ) {
					color |= 1<<17;
				}
				if( (colorArr[19] & v) != 0 ) {
					color |= 1<<9;
				}
				if( (colorArr[20] & v) != 0 ) {
					color |= 1<<1;
				}
				v = v<<1;
				
				toPixels[destIdx] = color;
				destIdx++;
			}
		}
		
	}
	
	//888
	private void quick24bppDeslicer(int[] fromPixels, int[] toPixels, int offset, int pixels) {
    	// All eight bits per channel are filled, so the slices rebuild the full 24-bit colour.
    	int[] colorArr = new int[24];
    	
    	int destIdx = 0;
    	int linesPerFullSlice = pixels/8;
    	
		for(int z=0; z<linesPerFullSlice; z++) {
			int colorArrIdx = 0;
			
			for(int k=0; k<24; k++) {
				colorArr[k] = fromPixels[colorArrIdx + z + offset];
				colorArrIdx += linesPerFullSlice;
			}
			int v=1;
			for(int i=0; i<8; i++) {
				int color = 0xFF000000;

				if( (colorArr[0] & v) != 0 ) {
					color |= 1<<23;
				}
				if( (colorArr[1] & v) != 0 ) {
					color |= 1<<15;
				}
				if( (colorArr[2] & v) != 0 ) {
					color |= 1<<7;
				}
				if( (colorArr[3] & v) != 0 ) {
					color |= 1<<22;
				}
				if( (colorArr[4] & v) != 0 ) {
					color |= 1<<14;
				}
				if( (colorArr[5] & v) != 0 ) {
					color |= 1<<6;
				}
				if( (colorArr[6] & v) != 0 ) {
					color |= 1<<21;
				}
				if( (colorArr[7] & v) != 0 ) {
					color |= 1<<13;
				}
				if( (colorArr[8] & v) != 0 ) {
					color |= 1<<5;
				}
				if( (colorArr[9] & v) != 0 ) {
					color |= 1<<20;
				}
				if( (colorArr[10] & v) != 0 ) {
					color |= 1<<12;
				}
				if( (colorArr[11] & v) != 0 ) {
					color |= 1<<4;
				}
				if( (colorArr[12] & v) != 0 ) {
					color |= 1<<19;
				}
				if( (colorArr[13] & v) != 0 ) {
					color |= 1<<11;
				}
				if( (colorArr[14] & v) != 0 ) {
					color |= 1<<3;
				}
				if( (colorArr[15] & v) != 0 ) {
					color |= 1<<18;
				}
				if( (colorArr[16] & v) != 0 ) {
					color |= 1<<10;
				}
				if( (colorArr[17] & v) != 0 ) {
					color |= 1<<2;
				}
				if( (colorArr[18] & v) != 0 ) {
					color |= 1<<17;
				}
				if( (colorArr[19] & v) != 0 ) {
					color |= 1<<9;
				}
				if( (colorArr[20] & v) != 0 ) {
					color |= 1<<1;
				}
				if( (colorArr[21] & v) != 0 ) {
					color |= 1<<16;
				}
				if( (colorArr[22] & v) != 0 ) {
					color |= 1<<8;
				}
				if( (colorArr[23] & v) != 0 ) {
					color |= 1;
				}
				v = v<<1;
				
				toPixels[destIdx] = color;
				destIdx++;
			}
		}

	}
	
	/**
	 * Maps slice zi, counted from 0 as least significant, to a bit in the ARGB word by shifting
	 * each channel's group up to the top of its byte; at 12 bpp, zi 0 to 3 go to bits 4 to 7, zi 4
	 * to 7 to bits 12 to 15, and zi 8 to 11 to bits 20 to 23.
	 */
	private int computeBitPosition(int zi) {
		int bitposition = 0;
		switch (m_bitsPerPixel) {
			case 24:
				bitposition = zi;
				break;

			case 21: //7,7,7
				if (zi < 7)
					bitposition = zi + 1; 
				else if (zi < 14)
					bitposition = zi + 2; 
				else
					bitposition = zi + 3; 
				break;

			case 18: //6,6,6
				if (zi < 6)
					bitposition = zi + 2; 
				else if (zi < 12)
					bitposition = zi + 4; 
				else
					bitposition = zi + 6; 
				break;

			case 15: //5,5,5
				if (zi < 5)
					bitposition = zi + 3; 
				else if (zi < 10)
					bitposition = zi + 6; 
				else 
					bitposition = zi + 9; 
				break;

			case 12: //4,4,4
				if (zi < 4)
					bitposition = zi + 4; 
				else if (zi < 8)
					bitposition = zi + 8; 
				else 
					bitposition = zi + 12; 
				break;

			// In alpha mode the groups are 5-5-5; otherwise green takes slices 5 to 10 at bits 10
			// to 15, and red takes slices 11 to 15 at bits 19 to 23.
			case 16:  //5,6,5 or 5,5,5,Alpha
				if(m_alpha) { //alpha mode RGB 5,5,5
					if (zi < 5)
						bitposition = zi + 3; 
					else if (zi < 10)
						bitposition = zi + 6; 
					else
						bitposition = zi + 9; 
				} else { //non-alpha mode RGB 5,6,5
					if (zi < 5)
						bitposition = zi + 3; 
					else if (zi < 11)
						bitposition = zi + 5; 
					else
						bitposition = zi + 8; 
				}
				break;

			// Slices 0 to 2 go to bits 5 to 7, 3 to 5 to bits 13 to 15, and 6 to 8 to bits 21 to
			// 23.
			case 9: // all colors split in 3: 3 bits for each color
				if( zi < 3 ) {
					bitposition = zi + 5; 
				}
				else if( zi < 6 ) {
					bitposition = zi + 10; 
				}
				else {
					bitposition = zi + 15; 
				}
				break;
				
			// Depths without a case print a message and map every slice to bit 0.
			default:
				System.out.println("illegal bits per pixel\n");
				break;
		}
		return (bitposition);
	}

    public void setupForNewPacket(VideoPacket videoPacket, boolean newFrame,
			boolean frameSizeChanged) {
		// Only records the start-of-frame flag in the inherited field; the other arguments are not
		// used.
		m_startOfFramePending = newFrame;
	}

    public int getBytesPerPixel() {
    	return 1;
    }

    
    private void resetState() {
    	// Zeroing the reference frame makes the next setFramePixels redraw every cell whose
    	// character or attribute is nonzero; the model is cleared and a region update fires with
    	// the current timestamp.
    	Arrays.fill(m_referenceFrameData, 0);
    	Arrays.fill(m_referenceFrameAttr, 0);
    	
    	m_model.clear();
    	m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
    }

    //===============================================================
    private void decodeCursorBitmap(RLEVideoMessage message) {
    	// Cursor data holds a 64 by 64 two-slice bitmap of 64 rows of 16 bytes, 1024 bytes in all,
    	// followed by 3-byte RGB palette entries; slice mode 6 puts the palette after 6144 bytes.
    	m_cursorType = message.getCursorType();
    	int numOfPallets = message.getCursorColors();
    	int bitmapOffset = 0;
    	int sliceModeOfCursor = message.getSliceMode();
    	
    	// Type 0 hides the cursor, and because m_cursorType stays 0, later position messages hide
    	// it too.
    	if(m_cursorType == 0) { //hide cursor here
    		m_model.setCursorEnabled(false);
    		return;
    	}
    	
    	// The palette is read from the bitmap offset onward for the number of colours given in the
    	// message.
    	byte[] data = message.getVideoData();

		// the cursor palette follows the bitmap data
		bitmapOffset = 256 * 4; //1024
		if(sliceModeOfCursor == 6) {
			bitmapOffset = 256 * 4 * 6; //6144
		}
		
        int tmp=0;
		int palletIdx = bitmapOffset;
		int colorPallet[] = new int[numOfPallets];
        for(int i=0; i<numOfPallets; i++) {
            tmp = 0;
        	// Entries are stored red, green, blue and made opaque: bytes FF 00 00 give 0xFFFF0000.
        	tmp |= ( ( data[palletIdx++] & 0x00ff ) <<16 );
        	tmp |= ( ( data[palletIdx++] & 0x00ff ) <<8 );
        	tmp |= ( ( data[palletIdx++] & 0x00ff ) );
            tmp = 0xff000000 | tmp;
        	colorPallet[i] = tmp;
        }        
        
        int[] cursorBitmap = null;
        int width = 64;
        int height = 64;
        int offsetX = 0;
        int offsetY = 0;
        
        
    	switch(sliceModeOfCursor) {
    	case 2:
    		cursorBitmap = decode2SliceCursor(m_cursorType, data, colorPallet);
    		if(cursorBitmap != null) {
    			// The decoded cursor is stored under key "1" with its hotspot offsets at 0;
    			// decodeCursorPosition chooses between key 1 and key 2.
    			DefaultHardwareCursor newCursor = new DefaultHardwareCursor();
    			newCursor.setup(width, height, offsetX, offsetY, width, height, cursorBitmap, width*height);
    			m_model.addCursor("1", newCursor);
    			m_model.setCursorEnabled(true);
    		}
    		return;
    	case 6:
    		//Mode 6 is not supported - hide the cursor
    		Trace.logInfo(TRACE_CONTEXT, "decodeCursorBitmap: cursor mode 6 not supported");
    		// Slice mode 6 and any unknown mode hide the cursor instead of drawing it.
    		m_model.setCursorEnabled(false);
    		return;
    	}
    	Trace.logInfo(TRACE_CONTEXT, "decodeCursorBitmap: Unknown cursor slice mode " + sliceModeOfCursor);
    	m_model.setCursorEnabled(false);
    }
    
    private int[] decode2SliceCursor(int type, byte[] data, int[] pallet) {
        // Maps each 2-bit pixel index through scratchBuf. Type 1: index 0 is zero, 1 to 3 are
        // palette 0 to 2. Type 2: 0 and 1 are palette entries, 2 is zero, 3 is the complement
        // marker. Type 3: 0 and 1 are zero, 2 and 3 are palette 0 and 1.
        int scratchBuf[] = new int[4];

    	// A palette shorter than the type needs throws a RuntimeException, which nextStep does not
    	// catch.
    	if(type == 4) {
            if (pallet.length < 16) {
                throw new RuntimeException("Palette too small for 16 color cursor type.");
            }
    	}
    	else {
            if (pallet.length < 2) {
                throw new RuntimeException("Palette too small color cursor type: "  + type  + ".");
            }
            if(type == 1) {
                scratchBuf[0] = 0x000000;
                scratchBuf[1] = pallet[0];
                scratchBuf[2] = pallet[1];
                scratchBuf[3] = pallet[2];
            }
            else if(type == 2) { //index 3 marks pixels to be complimented
                scratchBuf[0] = pallet[0];
                scratchBuf[1] = pallet[1];
                scratchBuf[2] = 0x00000000;
                scratchBuf[3] = m_hwCursorComplimentFlag; 
            }
            else if(type == 3) {
                scratchBuf[0] = 0x00000000;
                scratchBuf[1] = 0x00000000;
                scratchBuf[2] = pallet[0];
                scratchBuf[3] = pallet[1];
            }
    	}
    	
    	// The shared bitmap is cleared and rebuilt on every call, and the complement flag is
    	// worked out again from this bitmap.
    	Arrays.fill(m_hwCursorBitmap, 0);
    	
    	int pixLoc = 0;
    	int pixToSet = -1;
    	m_hwCursorHasCompliment = false;
    	
        for(int y=0; y<64; y++) {
        	// Row y starts at byte y * 16; the first 8 bytes feed plane12 and the next 8 feed
        	// plane02.
        	plane12SliceCursor.setData(data, y * 16, 64);
        	plane02SliceCursor.setData(data, y * 16 + 8, 64);
        	
            for(int x=0; x<64; x++) {
            	pixLoc = 0;
        		// The index is 2 * bit(plane02) + bit(plane12), so bits 1 and 0 give index 2.
        		pixLoc += plane02SliceCursor.getBit(x);
        		pixLoc *= 2;
        		pixLoc += plane12SliceCursor.getBit(x);

        		// Index 3 sets the flag for any type, even where index 3 maps to a palette colour.
        		if(pixLoc == 3)
        			m_hwCursorHasCompliment = true;
        		
        		pixToSet = scratchBuf[pixLoc];
        		
        		m_hwCursorBitmap[(y*64)+x] = pixToSet;
        		
        		
            }//eof for x
        }//eof for y

	if( 0 == 1) {
		System.out.println("RLEVideoDecoder.decode2SliceCursor: Hardware Cursor: Turn this off before release");
		for(int y=0; y<64; y++) {
			for(int x=0; x<64; x++) {
				int idx = (y*64) + x;
				
				if(m_hwCursorBitmap[idx] == scratchBuf[0])
					System.out.print("0");
				else if(m_hwCursorBitmap[idx] == scratchBuf[1])
					System.out.print("1");
				else if(m_hwCursorBitmap[idx] == scratchBuf[3])
					System.out.print("X");
				else
					System.out.print(".");
			}
			System.out.println(" ");
		}
		System.out.println("End of cursor");
	} //debug dump of the cursor, never enabled
    	
        // Returns the shared field; the next bitmap message overwrites it.
        return m_hwCursorBitmap;
    }

    private int[] decode6SliceCursor(int type, byte[] data, int[] pallet) {
    	
		int[] cursorBitmap = new int[64*64];

		return null;
    }
    
    private void decodeCursorPosition(RLEVideoMessage message) {
    	// Hides the cursor for type 0 or for a position outside the visible area; otherwise it
    	// shows key "2", rebuilt around the new position, when the bitmap has complement pixels,
    	// or key "1" when it does not.
    	int yoffset = message.getCursorYoffset();
    	int xoffset = message.getCursorXoffset();
    	int ypos = message.getCursorYpos();
    	int xpos = message.getCursorXpos();
    	
    	if(m_cursorType == 0) { //hide cursor here
    		m_model.setCursorEnabled(false);
    		return;
    	}
    	
    	// Horizontal bounds use the visible width, not the line width.
    	if(xpos >= m_xValidResolution || ypos >= m_yResolution) {
    		//turn off and don't draw
    		m_model.setCursorEnabled(false);
    		return;
    	}
    	
    	m_model.setCursorEnabled(true);
    	
    	if(m_hwCursorHasCompliment) {
    		createTempCursor(xpos, ypos, xoffset, yoffset);
    		m_model.setActiveCursorKey("2");
    	} else {
    		m_model.setActiveCursorKey("1");
    	}
    	
    	// Offsets from the message are passed to the model unchanged, and a region update redraws
    	// the cursor at its new place.
    	m_model.setCursorLocation(xpos, ypos, xoffset, yoffset);
    	
    	m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
    }
    
    private void createTempCursor(int xpos, int ypos, int xoffset, int yoffset) {
    	// Reads screen pixels row-major with the visible width as the stride: width 1024 and
    	// position (10,5) start at index 5130, and each cursor row adds 1024.
    	int videoIndex = (m_xValidResolution*ypos) + xpos;
    	int pixToFill = 0;
    	int bitmapIndex = 0;
    	
    	for(int y=0; y<64; y++) {
    		for(int x=0; x<64; x++) {
    			if(m_hwCursorBitmap[bitmapIndex] == m_hwCursorComplimentFlag) {
    				// Inverting flips the alpha byte as well, so it is forced back to 0xFF: screen
    				// 0xFF102030 becomes 0xFFEFDFCF.
    				pixToFill = ~m_model.getPixelAt(videoIndex+x) | 0xff000000;
    			} else {
    				pixToFill = m_hwCursorBitmap[bitmapIndex];
    			}
    			m_hwCursorTempBitmap[bitmapIndex] = pixToFill;
    			
    			bitmapIndex++;
    		}
    		videoIndex += m_xValidResolution;
    	}
    	
		DefaultHardwareCursor newCursor = new DefaultHardwareCursor();
		newCursor.setup(64, 64, 0, 0, 64, 64, m_hwCursorTempBitmap, 64*64);
		m_model.addCursor("2", newCursor);
    }
	//===============================================================
	// ASCII processing

	public void fontDataRecieved(FontDataEvent event) {
        // Tables A and B are replaced together under the font lock; when setActive has been
        // called, the screen and reference frame are also reset so text is redrawn with the new
        // glyphs.
        m_fontDataRecd  = true;
        m_noCharSets  = event.getNoCharSets();

        Object[] fonts  = event.getFontTables();

        synchronized (m_fontLock) {
        	m_fontTableA = (byte[]) fonts[0];
        	m_fontTableB = (byte[]) fonts[1];
        }
        
        //	reset the state when the font becomes active
        if (m_isActive)
        	resetState();
	}
    

	private void processASCIIdata () {
		// While scrolling is on, frames are not drawn here; subtype 1 draws them through
		// processScroll from the scroll offset.
		if (m_scrollingEnabled)
			return;
		
		// Without scrolling, drawing starts at the first decoded cell.
		m_dataOffset = 0;

		setFramePixels();
        m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);

        //	start the char blinking thread if enabled and there is something to blink
        //	if using an export decoder, just update the event generated
        if ( (m_blinkingEnabled) && (m_noBlinkingChars > 0) ) {
        	// A live decoder wakes its blink thread; an export decoder records the on and off
        	// phases as region updates right away.
        	if ( m_charBlinkingThread != null ) {
        		synchronized(m_charBlinkingThread) {
        			m_charBlinkingThread.notify ( );
        		}
        	}
        	else if(isExportDecoder){ //Update blink message for export video
        		updateBlinkMsgForExport();
        	}
        }
	}

	private void processCursor(boolean cursorEnabled) {
        // The cursor location from the message is made relative to the scroll offset, and the
        // frame is redrawn from that offset, only after text data has arrived.
        if ( this.m_hasASCIIData )
        {
        	m_cursorLoc  = m_cursorLoc - m_scrollOffset;
        	
        	//	offset the data pointer based on scroll
        	this.processScroll();
        }
        
        // Only logs; setFontPixels(int) itself ignores a position outside the reference frame.
        if ( cursorEnabled && (m_previousCursorPosition >= m_referenceFrameAttr.length) ) {
        	Trace.logInfo(TRACE_CONTEXT, "RLEVideoDecoder.processCursor: invalid cursor location: " + m_previousCursorPosition);
        }

//		remove cursor at previous location
		this.setFontPixels(m_previousCursorPosition);    	

    	// The cursor is drawn only inside the grid: with 80 by 25 cells the location must be below
    	// 2000.
    	m_drawCursor = false;
		if ( cursorEnabled ) {
			if ( m_cursorLoc < (m_lines * m_chars) ) {
				m_drawCursor = true;
			}

			if ( m_drawCursor ) {
				long updateTime = m_currentPacketTimestamp;
				//export: keep the updates of the same packet on distinct timestamps
				if(isExportDecoder) {
					// When this packet's time equals the previous one, updates move 200 later, so
					// an export records the erase at T + 200 and the drawn cursor at T + 400.
					if(m_previousPacketTimestamp == m_currentPacketTimestamp)
						updateTime += 200;
					
					m_model.fireVideoRegionUpdated(updateTime);
				}
				this.setCursorPixels(m_cursorLoc);
	        	m_previousCursorPosition = m_cursorLoc;
	        	
	        	if(isExportDecoder)
	        		m_model.fireVideoRegionUpdated(updateTime+200);
	        	
            	// Wakes CursorThread so it starts blinking the cursor at the new location.
            	if ( m_cursorThread != null ) {
            		synchronized (m_cursorThread) {
            			m_cursorThread.notify ( );
                    }
            	}
			}
		}
	}

	private void processScroll() {
		// m_dataOffset stays at the scroll offset until processASCIIdata sets it back to 0.
		m_dataOffset = m_scrollOffset;
        setFramePixels();
        m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
        
        //	wake the char blinking thread
        
        if ( (m_charBlinkingThread != null) &&
                (m_blinkingEnabled) && (m_noBlinkingChars > 0) ) {
         	synchronized(m_charBlinkingThread) {
         		m_charBlinkingThread.notify ( );
         	}
        }
	}
	
	private synchronized void setFontPixels(int x, int y, int ch, int at, int index) {
        // Draws character ch with attribute at into the cell at pixel (x,y). The low nibble of at
        // is the foreground palette index and the high nibble is the background; with blinking on,
        // the background uses 3 bits and bit 7 marks the cell as blinking. The method is
        // synchronized, like clearTile, so the decoder and the blink thread do not fill
        // m_singleCharBuffer at the same time.
        if ((x < 0) || (y < 0)) {
            return;
        }

        // index is also used in the blink list, so cells past its end are not drawn.
        if (index > (m_blinkingCharLocList.length - 1)) {
            System.out.println("RLEVideoDecoder.setFontPixels: ERROR: charLoc > blinking size! " + index);
            return;
        }

		// Glyphs are 32 bytes apart: character 0x41 starts at byte 2080.
		int fontOffset = ch * 32;
		int curDotOffset = fontOffset + (m_underlineRow - 1);

		boolean curEnabled = false;
		// The underline is drawn only for foreground index 1 on background 0, with bits 3 and 7
		// ignored, and only when the underline row lies inside the cell.
		if ( ((at & 0x77) == 1) && ((m_underlineRow - 1) < m_fontHeight) ) {
			curEnabled = true;
		}

		int outputMask = 0x80;
		int fgColorInt = 0;
		int bgColorInt = 0;
		int attr = at >>> 4;
		int ind = at & 0x0f;

		int color_index = attr & 0x0f;
		boolean bBlink = false;

        synchronized ( m_fontLock )
        {
        	// With one character set table A is used; with two, table B is used unless attribute
        	// bit 0x08 selects A.
        	m_currentFont = m_fontTableA;
        	
	        if ( m_noCharSets == 2 ) {
	        	m_currentFont = m_fontTableB;
	        	
	            if ((at & 0x08) > 0) {
	        	    //	font flip - use A
	        	    m_currentFont = m_fontTableA;
	            }
	        }
	        
	        if (m_currentFont == null) {
	        	System.out.println("RLEVideoDecoder.setFontPixels: NULL font table");
	        	return;
	        }
	        
	        //	setup blinking and non-blinking attributes
			if ( m_blinkingEnabled == true ) {
				color_index = attr & 0x07;
				bBlink = ((at & 0x80) > 0);
			}

			// Keeps the blink list and its count in step with this cell's blink bit every time the
			// cell is drawn.
			if(bBlink) {
				if(m_blinkingCharLocList[index] == -1) {
					m_noBlinkingChars++;
				}
				m_blinkingCharLocList[index] = 1;
			}
			else {
				if((m_noBlinkingChars > 0) && (m_blinkingCharLocList[index] == 1)) {
					m_noBlinkingChars--;
				}
				m_blinkingCharLocList[index] = -1;
			}

			// The palette supplies the colours; without it, text is white on black, or black on
			// white when the foreground index is 0.
			if ( m_colorPalette != null ) {
			    synchronized (m_colorLock) {
				    fgColorInt = m_colorPalette[ind];
				    bgColorInt = m_colorPalette[color_index];
                }
			} else {
			    fgColorInt = COLOR_WHITE;
		    	bgColorInt = COLOR_BLACK;
			    
		        if(ind == 0) {
			    	fgColorInt = COLOR_BLACK;
			    	bgColorInt = COLOR_WHITE;
			    }
			}
	        
	    	for (int h = 0; h < m_fontHeight; h++) {
	    		int fontRow = m_currentFont [ fontOffset + h ];
	    		
	    		// Only 8 glyph columns exist; a 9-pixel-wide cell fills its ninth column
	    		// separately.
	    		for (int i = 0; i < 8; i++) {
	    			int pixelIdx = h * m_fontWidth + i;
	
	    			m_singleCharBuffer [ pixelIdx ] = bgColorInt;
	
	    			if ( (fontRow & outputMask) > 0 ) {
	    				m_singleCharBuffer [ pixelIdx ] = fgColorInt;
	    			}
	
	    			if ( curDotOffset == (fontOffset + h)  &&  curEnabled ) {
	    				m_singleCharBuffer [ pixelIdx ] = fgColorInt;
					}
	
	    			// When graphics mode is on, characters 0xC0 to 0xDF copy column 8 into column
	    			// 9 so they join up across cells; other characters get background in column 9.
	    			if ( (i == 7) &&  m_graphicsEnabled && (m_fontWidth == 9) && (ch >= 0xc0 && ch <= 0xdf) ) { //extend 8th column into the 9th
    					if ( (fontRow & outputMask) > 0 ) {
    						m_singleCharBuffer [ pixelIdx + 1 ] = fgColorInt;
    					} 
    					else {
    						m_singleCharBuffer [ pixelIdx + 1 ] = bgColorInt;
    					}
    					
		    			if ( curDotOffset == (fontOffset + h)  &&  curEnabled ) {
		    				m_singleCharBuffer [ pixelIdx + 1 ] = fgColorInt;
						}
	    			}
	    			else if ( (i == 7) &&  (m_fontWidth == 9) ) { //9th column gets the background
	    				m_singleCharBuffer [ pixelIdx + 1 ] = bgColorInt;
	    			}
	
                    // Moves the next glyph bit into the 0x80 test position.
                    fontRow = fontRow <<  1;
                }
            }
	    }

        ((TiledIntegerBasedVideoModel)m_model).setTile(x, y, m_fontWidth, m_fontHeight, m_singleCharBuffer);
    }
    
	private void setFontPixels(int pos) {
		// Turns a cell index into a pixel origin and redraws that cell from the reference frame:
		// with 80 columns and 9 x 16 cells, index 162 is column 2, row 2, at (18,32).
		if (m_chars == 0) {
		    return;
		}
        
        if ( pos < 0 ) {
            return;
        }

		int x = (pos % m_chars) * m_fontWidth;
		int y = (pos / m_chars) * m_fontHeight;

		if ( pos >= m_referenceFrameData.length ) {
			Trace.logInfo(TRACE_CONTEXT, "RLEVideoDecoder.setFontPixels: invalid fontPosition: " + pos);
			
			return;
		}
		
		this.setFontPixels ( x, y, m_referenceFrameData[pos], m_referenceFrameAttr[pos], pos );
	}
    
	private synchronized void clearTile(int pos) {
		// Fills a whole cell with its attribute's background colour, which is the off phase of
		// blinking; without a palette, index 0 gives black and any other gives white.
		if (m_chars == 0) {
		    return;
		}

		int x = (pos % m_chars) * m_fontWidth;
		int y = (pos / m_chars) * m_fontHeight;

		int attr = m_referenceFrameAttr[pos] >>> 4;

        int fgColorInt = 0;

        int color_index = 0;
        
        if ( m_blinkingEnabled ) {
			color_index = attr & 0x07;
        }
        else {
			color_index = attr & 0x0f;
        }

		if ( m_colorPalette != null ) {
            synchronized (m_colorLock) {
                fgColorInt = m_colorPalette[color_index];
            }
	    } 
        else {
	    	fgColorInt = COLOR_BLACK;
	        
	        if(color_index!=0) {
	        	fgColorInt = COLOR_WHITE;
		    }
		}

        // The whole glyph buffer is filled, and setTile uses the first fontWidth * fontHeight
        // entries.
        Arrays.fill(m_singleCharBuffer, fgColorInt);
        
        ((TiledIntegerBasedVideoModel)m_model).setTile(x, y, m_fontWidth, m_fontHeight, m_singleCharBuffer);
	}
	
	private void setFramePixels() {
		// Walks the screen cell by cell, row-major. offset indexes the decoded slots and
		// decodeIndex the reference frame. With a split row set, rows past it read from offset 0
		// again: split 20 and offset 800 means rows 1 to 20 read from 800 and row 21 from 0.
		int offset = m_dataOffset;
		int decodeIndex = 0;
		int rows = 0;
		int x=0, y=0;
		
		boolean split=true;
		
		if(m_splitScreenRow==0)
			split = false;
		
    	for (y = 0; y < m_yResolution; y += m_fontHeight) {
    		rows++;
    		
    		if(split) {
    			if(rows>m_splitScreenRow) {
    				split=false;
    				offset = 0;
    			}
    		}

        	for (x = 0; x < m_xResolution; x += m_fontWidth) {
        		// Drawing stops once offset passes the decoded character count; cells after that
        		// keep what they showed before.
        		if (offset > m_decodedCount[1]) {
                	Trace.logInfo(TRACE_CONTEXT, "RLEVideoDecoder.setFramePixels End of Frame at index: " + offset);
        		    return;
        		}

        		// A cell is redrawn only when its character or attribute changed since the last
        		// draw.
        		if ( (m_referenceFrameData[decodeIndex] != m_decodedBuffer[1][offset]) ||
        		        (m_referenceFrameAttr[decodeIndex] != m_decodedBuffer[0][offset]) ) {
        			m_referenceFrameData[decodeIndex] = m_decodedBuffer[1][offset];
        			m_referenceFrameAttr[decodeIndex] = m_decodedBuffer[0][offset];

            		this.setFontPixels ( x, y, m_referenceFrameData[decodeIndex], m_referenceFrameAttr[decodeIndex], decodeIndex);
        		}
        		
        		offset++;
        		decodeIndex++;
            }
        }
	}
	
	private void setCursorPixels(int x, int y, int at) {
        if ((x < 0) || (y < 0)) {
            return;
        }

		int height = (m_lastLine - m_firstLine) + 1;
		int max_height = m_yResolution / m_lines;
		if(height > max_height) {
			height = max_height;
		}

        int fgColorInt = 0;

        int color_index;
        
		// The cursor takes the cell's foreground colour, using 3 bits of the attribute with two
		// character sets and 4 bits otherwise.
		if ( m_noCharSets == 2 ) {
			color_index = at & 0x07;
		}
		else {
			color_index = at & 0x0f;
		}

		if ( m_colorPalette != null ) {
            synchronized (m_colorLock) {
                fgColorInt = m_colorPalette[color_index];
            }
	    } 
        else{
        	if(color_index==0){
        		fgColorInt = COLOR_BLACK;
        	}
	        else{
	        	fgColorInt = COLOR_WHITE;
		        
		    }
        }

        // The whole buffer is filled, and setTile uses the first fontWidth * height entries.
        Arrays.fill(m_cursorPixels, fgColorInt);
        
    	((TiledIntegerBasedVideoModel)m_model).setTile(x, (y+m_fontHeight-height), m_fontWidth, height, m_cursorPixels);
	}
	
	private void setCursorPixels(int cursorPos) {
		// Coordinates come from m_cursorLoc, while the attribute is read at cursorPos;
		// CursorThread passes its saved copy of the location.
		if (m_chars == 0) {
		    return;
		}
        
        if ( cursorPos < 0 ) {
            return;
        }
        
		int x = (m_cursorLoc % m_chars) * m_fontWidth;
		int y = (m_cursorLoc / m_chars) * m_fontHeight;

		if ( cursorPos >= m_referenceFrameAttr.length ) {
			Trace.logInfo(TRACE_CONTEXT, " RLEVideoDecoder.setCursorPixels: invalid screen position: " + cursorPos);
			
			return;
		}

		this.setCursorPixels ( x, y, m_referenceFrameAttr[cursorPos] );
	}
	
	private void updateBlinkMsgForExport(){ 
		/* 
		 * Draws the blinking characters and then clears them, each followed by
		 * a region update, so that the export video records the blink.
		 */

		if (m_mode == RLEVideoDecoder.TEXT_MODE
				&& m_blinkingEnabled
				&& (m_noBlinkingChars > 0)) {

			// Draws every blinking cell, fires an update, then clears those cells and fires a
			// second update 200 later, so the export holds both phases.
			int index = 0;

			for (index = 0; index < m_blinkingCharLocList.length; index++) {
				if (m_mode != RLEVideoDecoder.GRAPHICS_MODE
						&& (m_blinkingCharLocList[index] > 0)) {
					setFontPixels(index);
				}
			}

			// Moved 200 later when this packet has the same time as the previous one, so updates
			// from consecutive packets do not share a timestamp.
			long updateTime = m_currentPacketTimestamp;
			
            if(m_previousPacketTimestamp == m_currentPacketTimestamp)
				updateTime += 200;
            
			m_model.fireVideoRegionUpdated(updateTime);

			for (index = 0; index < m_blinkingCharLocList.length; index++) {
				if (m_mode != RLEVideoDecoder.GRAPHICS_MODE
						&& (m_blinkingCharLocList[index] > 0)) {
					clearTile(index);
				}
			}

			m_model.fireVideoRegionUpdated(updateTime+200);
		}
	}


	// ASCII processing
	//===============================================================
	
	private boolean checkVideoSize ( int yResolution, int xResolution, int xValidResolution, int bitsPerPixel ) {
		// A change of depth, visible width or height hides the cursor and stores the new depth.
		// Only height and visible width count as a new size, which sets the model to the visible
		// width, fires a new-frame event and clears the screen.
		if ( (m_yResolution != yResolution) ||
				(m_xValidResolution != xValidResolution) ||
				(m_bitsPerPixel != bitsPerPixel) ) {
			
			//	turn cursor off for size/depth changes
        	m_model.setCursorEnabled(false);
			m_bitsPerPixel = bitsPerPixel;
        }
		
		// A change of the line width alone is not a new size here, so m_xResolution keeps its old
		// value.
		if ( (yResolution==m_yResolution) && (xValidResolution == m_xValidResolution) )
			return false;
		
        m_model.setVideoSize(xValidResolution, yResolution);
    	m_model.fireNewFrameAction(m_currentPacketTimestamp);

        m_yResolution = yResolution;
        m_xResolution = xResolution;
        m_xValidResolution = xValidResolution;
        
        this.resetState();

		return true;
	}

	private boolean checkVideoSize ( int yResolution, int xResolution, int bitsPerPixel ) {
		// Same as the four-argument check, with the visible width set equal to the line width.
		if ( (m_yResolution != yResolution) ||
				(m_xResolution != xResolution) ||
				(m_bitsPerPixel != bitsPerPixel) ) {
			
			//	turn cursor off for size/depth changes
        	m_model.setCursorEnabled(false);
			m_bitsPerPixel = bitsPerPixel;
        }
		
		if ( (yResolution==m_yResolution) && (xResolution == m_xResolution) )
			return false;
        
		m_model.setVideoSize(xResolution, yResolution);
    	m_model.fireNewFrameAction(m_currentPacketTimestamp);

        m_yResolution = yResolution;
        m_xResolution = xResolution;
        m_xValidResolution = xResolution;
        
        this.resetState();

		return true;
	}

	private boolean checkVideoSize ( int yResolution, int xResolution ) {
		// Ignores depth and leaves the cursor as it is; used for text geometry.
		if ( (yResolution==m_yResolution) && (xResolution == m_xResolution) )
			return false;
        
		m_model.setVideoSize(xResolution, yResolution);
    	m_model.fireNewFrameAction(m_currentPacketTimestamp);

        m_yResolution = yResolution;
        m_xResolution = xResolution;
        m_xValidResolution = xResolution;
        
        this.resetState();

		return true;
	}

    
    /**
     * One rectangle from a frame's block table, in pixel coordinates with inclusive bounds; width,
     * height and pixel count are derived from them in loadBlockArray.
     */
    private final class bitPlaneBlock {
        private int firstY;
        private int firstX;
        private int lastY;
        private int lastX;
        private int width;
        private int height;
        private int pixels; 

        public void bitPlaneBlock ( ) {
        }
    }

    private class CharBlinkingThread extends Thread {

        /**
	     * Constructor.
	     */
        public CharBlinkingThread() {
            super("CharBlinkingThread");
        }

        /**
         * The following is invoked when a thread is started.
         */
        public void run() {
        	// Waits while there is nothing to blink. Otherwise it draws every blinking cell, fires
        	// an update, sleeps 500 ms, clears those cells, fires again and sleeps 500 ms. An
        	// interrupt during a sleep lands in the general catch, and the loop checks its
        	// conditions again.
        	int i = 0;
        	
			while ( !m_shutDown ) {
				try {
				
					if ( (m_mode == RLEVideoDecoder.GRAPHICS_MODE ) || 
							(!m_blinkingEnabled) || (m_noBlinkingChars <= 0) || bBlinkNotNeeded) {
	
		                // Waits on its own monitor, which is the object every notifier locks
		                // before calling notify.
		                synchronized ( this ) {
		                    this.wait ( );
		                }
					
					}
					else if ((m_mode == RLEVideoDecoder.TEXT_MODE) &&
							(m_blinkingEnabled) && (m_noBlinkingChars > 0) && !bBlinkNotNeeded) {
			            
						for (i = 0; i < m_blinkingCharLocList.length; i++) {
							// The mode is checked for each cell, so a switch to graphics mode
							// during a pass stops further drawing.
							if ( (m_mode != RLEVideoDecoder.GRAPHICS_MODE ) &&
									(m_blinkingCharLocList[i] > 0) ) {
								setFontPixels(i);
							}
						}
						
						m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
						
				        Thread.sleep ( CHARACTER_BLINK_TIME );
						
						for (i = 0; i < m_blinkingCharLocList.length; i++) {
							if ( (m_mode != RLEVideoDecoder.GRAPHICS_MODE ) &&
									(m_blinkingCharLocList[i] > 0) ) {
								clearTile(i);
							}
						}
						
						m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
					
				        Thread.sleep ( CHARACTER_BLINK_TIME );
					}
				}
				catch (ArrayIndexOutOfBoundsException aie) {
				    // Index errors, for example when the grid grows during a pass, are logged and
				    // the loop goes on.
				    System.out.println ( "RlEVideoDecoder.CharBlinkingThread: Out of Bounds Exception: i=" + i );
				    aie.printStackTrace ( );
				}
				catch (Exception e) {
				}
			}
        }//eof run()
    }
    
    private class CursorThread extends Thread {
    	/**
    	 * The cursor cell is saved so both phases of one blink use the same cell even if
    	 * m_cursorLoc changes in between.
    	 */
    	private int thr_cursorLoc;
        
    	/**
	     * Constructor.
	     */
        public CursorThread() {
            super("CursorThread");
        }

        /**
         * The following is invoked when a thread is started.
         */
        public void run() {
			while ( !m_shutDown ) {
				try {
					// Waits outside text mode, when there is no cursor, or while DVR playback has
					// blinking parked.
					if ( (m_mode != RLEVideoDecoder.TEXT_MODE) || (!m_drawCursor) || bBlinkNotNeeded){

		                synchronized ( this ) {
		                	this.wait ( );
		                }
					}
					else {
						thr_cursorLoc = m_cursorLoc;

						setCursorPixels ( thr_cursorLoc );
						
						m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);

				        Thread.sleep ( CURSOR_BLINK_TIME );
						
						// A switch to graphics mode during the sleep skips redrawing the glyph.
						if ( m_mode == RLEVideoDecoder.GRAPHICS_MODE ){
							continue;
						}
						
						// The off phase redraws the cell's glyph from the reference frame over the
						// cursor.
						setFontPixels ( thr_cursorLoc );
						
						m_model.fireVideoRegionUpdated(m_currentPacketTimestamp);
						
				        Thread.sleep ( CURSOR_BLINK_TIME );
					}
				}
				catch (ArrayIndexOutOfBoundsException aie) {
				    System.out.println ( "This Out of Bounds Exception occurred in Cursor Thread" );
				    aie.printStackTrace ( );
				}
				catch (Exception e) {
				}
			}
        }//eof run()
    }

	/**
	 * Model callback on a size change: clears the picture and pushes it to the image producer.
	 */
	public void videoSizeChanged(int width, int height) {
		m_model.clear();
		m_model.triggerImageProducerUpdate();
	}

	@Override
	public void onDVRFrameAndTimeUpdate(long frameNum, long currentTime,
			long startTime, long endTime, long totalRecTime) {
	}

	@Override
	public void onDVRDecoderChanged(int newDecoder) {
	}

	@Override
	public void onDVRPlaybackSpeedChanged(int newSpeed) {
		// Speed changes are ignored in live mode.
		if((eDecoderPlaybackMode == Constants.PLAYBACK_MODE.LIVE))
			return;

		// Speed 0 while playbackStatus is 1 and blinking is parked resumes both threads.
		if(newSpeed == 0 && playbackStatus == 1 && bBlinkNotNeeded) {
			bBlinkNotNeeded = false;
			if (m_cursorThread != null) {
				synchronized(m_cursorThread) {
					m_cursorThread.notify();
				}
			}
			if (m_charBlinkingThread != null) {
				synchronized(m_charBlinkingThread) {
					m_charBlinkingThread.notify();
				}
			}
		} else if(newSpeed != 0) {
			// Any nonzero speed parks blinking; a thread caught sleeping is interrupted so it
			// returns to its loop check, while a waiting thread stays waiting.
			if (m_cursorThread != null) {
				bBlinkNotNeeded = true;
				if(m_cursorThread.getState() == Thread.State.TIMED_WAITING)
					m_cursorThread.interrupt();
			}
			if (m_charBlinkingThread != null) {
				bBlinkNotNeeded = true;
				if(m_charBlinkingThread.getState() == Thread.State.TIMED_WAITING)
					m_charBlinkingThread.interrupt();
			}
		}
	}
	
	/**
	 * Updated by onDVRPlaybackModeChanged and read by onDVRPlaybackSpeedChanged.
	 */
	Constants.PLAYBACK_MODE eDecoderPlaybackMode = Constants.PLAYBACK_MODE.LIVE;
	int playbackStatus;

	@Override
	public void onDVRPlaybackModeChanged(
			Constants.PLAYBACK_MODE playbackMode, int eventId) {
		eDecoderPlaybackMode = playbackMode;
		playbackStatus = eventId;

		// Going live only clears the park flag; threads already waiting stay parked until the next
		// notify.
		if(playbackMode == Constants.PLAYBACK_MODE.LIVE) {
			bBlinkNotNeeded = false;
			return;
		}

		// Event id 4 stops cursor drawing, turns blinking off and parks both threads.
		if ( eventId == 4) {
			if (m_cursorThread != null) {
				m_drawCursor = false;
				bBlinkNotNeeded = true;
				if(m_cursorThread.getState() == Thread.State.TIMED_WAITING)
					m_cursorThread.interrupt();
	        }
			if ( m_charBlinkingThread != null) {
				m_blinkingEnabled = false;
				bBlinkNotNeeded = true;
				if(m_charBlinkingThread.getState() == Thread.State.TIMED_WAITING)
					m_charBlinkingThread.interrupt();
			}
		} else if(bBlinkNotNeeded) {
			// Any other event id resumes both threads if they were parked.
			bBlinkNotNeeded = false;
			if (m_cursorThread != null) {
				synchronized(m_cursorThread) {
					m_cursorThread.notify();
				}
	        }
			if (m_charBlinkingThread != null) {
				synchronized(m_charBlinkingThread) {
					m_charBlinkingThread.notify();
				}
			}
		}
	}

	@Override
	public void onDVRUpdateUI(boolean update) {
		// Outside live mode, a false update does the same as event id 4.
		if(!update) {
			if(eDecoderPlaybackMode != Constants.PLAYBACK_MODE.LIVE) {
				if (m_cursorThread != null) {
					m_drawCursor = false;
					bBlinkNotNeeded = true;
					if(m_cursorThread.getState() == Thread.State.TIMED_WAITING)
						m_cursorThread.interrupt();
		        }
				if ( m_charBlinkingThread != null) {
					m_blinkingEnabled = false;
					bBlinkNotNeeded = true;
					if(m_charBlinkingThread.getState() == Thread.State.TIMED_WAITING)
						m_charBlinkingThread.interrupt();
				}
			}
		} else {
			// A true update only clears the park flag, without waking the threads.
			bBlinkNotNeeded = false;
		}
	}
}
