/*
 * Decodes run-length-encoded KVM video messages into a tiled integer pixel model. It handles text
 * screens, where an attribute stream and a character stream are drawn through font tables, and
 * graphics rectangles in raw, byte-plane and bit-plane layouts. It also handles a 64x64 hardware
 * cursor bitmap and its position. nextStep takes the session's current packet and switches on its
 * subtype. It appends payload from the BOF packet to the EOF packet into m_bufferToDecode,
 * run-length decodes into m_decodedBuffer at EOF, then writes tiles into the model. Two background
 * threads started in the constructor redraw the text cursor and blinking characters every 500 ms
 * until shutDown sets the stop flag and wakes them.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.RLEVideoMessage;
import com.valtarex.kvm.base.DefaultHardwareCursor;
import com.valtarex.kvm.base.PacketDecoder;
import com.valtarex.kvm.base.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoDataListener;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.util.BitField;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;

/**
 * This VideoDecoder carries out decoding of the RLE rect based format.
 * 
 */
public final class RLEVideoDecoder extends PacketDecoder implements VideoDataListener, FontDataListener {

    /**
     * Values of m_mode; subtypes 2 and 3 switch to TEXT_MODE and subtypes 4 to 6 switch to
     * GRAPHICS_MODE, and both blink threads stop touching cells while the mode is GRAPHICS_MODE.
     */
    private static final int GRAPHICS_MODE = 0;
    private static final int TEXT_MODE = 1;

    /**
     * Monochrome fallbacks used when no palette is set: setFontPixels draws white on black, or
     * black on white when the foreground index is 0.
     */
    private static final int COLOR_WHITE = Color.white.getRGB();
    private static final int COLOR_BLACK = Color.black.getRGB();

    /**
     * Half period in milliseconds of both blink cycles: each thread draws, sleeps 500, erases,
     * sleeps 500, so one full blink takes one second.
     */
    private static final int CURSOR_BLINK_TIME = 500;
    private static final int CHARACTER_BLINK_TIME = CURSOR_BLINK_TIME;
    private static final String CTXT = "RLEVideoDecoder";

    private boolean m_shutDown = false;

    /**
     * Read by both threads without locking; the constructor overwrites this initial TEXT_MODE with
     * GRAPHICS_MODE before the threads start.
     */
    private int m_mode = TEXT_MODE;

    private VideoDecoderSession m_decoderSession;

    /**
     * m_isPalleted and m_isPacked are taken from raw-graphics packets and steer the 8 bpp and 4
     * bpp paths of rawRectangle. m_isActive makes fontDataRecieved clear the screen. m_alpha,
     * latched from every packet, selects 5-5-5 rather than 5-6-5 unpacking of 16-bit pixels.
     */
    private boolean m_isPalleted = false;
    private boolean m_isPacked = false;
    private boolean m_isActive = false;
    private boolean m_alpha;

    /**
     * m_repeatCode and m_tripletCode are the two escape byte values runLengthDecode looks for;
     * both zero means the data is stored without run-length coding. m_underlineRow is one-based,
     * since setFontPixels subtracts 1 before comparing it with a cell row.
     */
    private int m_subType;
    private int m_repeatCode;
    private int m_tripletCode;
    private int m_underlineRow;
    private int m_xResolution;
    private int m_yResolution;
    private int m_bitsPerPixel;
    /**
     * Number of valid entries at the front of m_blockArray, set from each BOF packet of subtypes 4
     * to 6 and bounded to 0..64 before use.
     */
    private int m_blockCount;
    /**
     * Replaced as a whole by setColorPalette; readers index it while holding m_colorLock so one
     * lookup sees a single array.
     */
    private volatile int[] m_colorPalette = null;
    private final Object m_colorLock = new Object();
    /**
     * Sixty-four reusable rectangle descriptors created once in the constructor; loadBlockArray
     * overwrites only the first m_blockCount of them for each frame.
     */
    private bitPlaneBlock m_blockArray[];

    // ASCII video
    private int m_lines;
    /**
     * Text grid size in cells, with m_lines also read above. m_cursorLoc is a linear cell index
     * (row * m_chars + column). m_firstLine and m_lastLine set the cursor height in scan lines.
     * m_scrollOffset is a cell count skipped at the start of the decoded text. m_splitScreenRow is
     * the number of text rows drawn from the scrolled position before drawing restarts at cell 0.
     */
    private int m_chars;
    private int m_cursorLoc;
    private int m_firstLine;
    private int m_lastLine;
    private int m_scrollOffset;
    private int m_splitScreenRow;

    /**
     * Two accumulation slots: slot 0 holds attributes or graphics data and slot 1 holds
     * characters. m_currentIndex[k] is the next write position in slot k. m_bufferToDecodeSize is
     * the allocated length; it starts at 3 and only grows when a BOF packet needs more.
     */
    private byte m_bufferToDecode[][] = null;
    private int m_bufferToDecodeSize;
    private int m_currentIndex[];
    private int m_currentInputLimit;
    private int m_decodedCount[];

    /**
     * Decoded output, one int per decoded byte in the range 0..255, with m_decodedCount[k] valid
     * entries per slot.
     */
    private int m_decodedBuffer[][] = null;

    /**
     * Cell where the cursor was last drawn; processCursor redraws it from the reference frame
     * before drawing the cursor at its new cell.
     */
    private int m_previousCursorPosition = 0;

    private byte m_currentFont[] = null;
    /**
     * Glyph and attribute last drawn in each cell, so setFramePixels redraws only cells that
     * changed. Both start with 4096 cells and grow together through Arrays.copyOf when a text
     * frame needs more.
     */
    private int m_referenceFrameData[] = new int[4096];
    private int m_referenceFrameAttr[] = new int[4096];
    /**
     * Scratch pixels for one character cell, handed to setTile; grown at a text BOF to at least
     * fontWidth * fontHeight.
     */
    private int m_singleCharBuffer[] = new int[2]; // start size, will set to font size
    /**
     * Per-cell blink marks: 1 means the cell blinks and -1 means it does not. The blink thread
     * redraws and clears every entry above 0. The list is grown to twice the cell count at a text
     * BOF.
     */
    private int m_blinkingCharLocList[] = new int[4000]; // start size, will set to frame size
    /**
     * Filled with the cursor colour and passed to setTile for a strip that is one cell wide and
     * cursorHeight tall.
     */
    private int m_cursorPixels[] = new int[256];

    /**
     * m_noBlinkingChars counts cells marked 1 and keeps the blink thread waiting while it is 0.
     * m_dataOffset is the decoded-buffer index where setFramePixels starts: 0 normally, or
     * m_scrollOffset when a deferred scroll is drawn.
     */
    private int m_noBlinkingChars;
    private int m_dataOffset;

    /**
     * Latched from each character packet (subtype 3) and read by the drawing methods and the blink
     * thread.
     */
    private boolean m_blinkingEnabled;
    private boolean m_scrollingEnabled;
    private boolean m_graphicsEnabled;
    private boolean m_drawCursor;
    /**
     * Set when a character frame arrives with scrolling on. The frame is then drawn only when the
     * next ASCII info packet reaches processCursor, which calls processScroll with the new scroll
     * offset.
     */
    private boolean m_waitForScrollInfo = false;

    // threads
    private final CursorThread m_cursorThread;
    /**
     * Both threads are created and started in the constructor and are woken with notify on their
     * own monitors.
     */
    private final CharBlinkingThread m_charBlinkingThread;

    // text-based
    private int m_fontWidth;
    /**
     * Cell size in pixels, derived at a character BOF as resolution divided by lines or chars.
     */
    private int m_fontHeight;

    /**
     * With two character sets, attribute bit 3 selects font table A and otherwise table B is used.
     * m_fontDataRecd gates subtype 3 until fontDataRecieved has run once. Both tables are swapped
     * under m_fontLock.
     */
    private int m_noCharSets = 0;
    private boolean m_fontDataRecd = false;
    private volatile byte m_fontTableA[] = null;
    private volatile byte m_fontTableB[] = null;
    private final Object m_fontLock = new Object();
    /**
     * Bit readers reused for every row of a two-slice cursor; each is pointed at one 8-byte half
     * of the row.
     */
    private BitField plane02SliceCursor = new BitField();
    private BitField plane12SliceCursor = new BitField();
    /**
     * Decoded 64x64 cursor, row-major. m_hwCursorHasCompliment records whether any pixel took LUT
     * index 3. m_hwCursorComplimentFlag is the marker value that createTempCursor replaces with
     * the inverted screen pixel. m_hwCursorTempBitmap holds that composite.
     */
    private int[] m_hwCursorBitmap = new int[4096]; // data model requires constant of 64x64
    private boolean m_hwCursorHasCompliment = false;
    private final static int m_hwCursorComplimentFlag = 0xed000000;
    private int[] m_hwCursorTempBitmap = new int[4096];

    /**
     * Sum of getVideoDataOffset over the packets of a frame. Character EOF and graphics EOF add it
     * to the reported byte count and zero it; subtype 2 only adds to it, so attribute header bytes
     * are reported with the next character EOF.
     */
    private int m_headerBytes;

    /**
     * The drawing methods cast m_model to TiledIntegerBasedVideoModel, so this default is the
     * model type they need; a model passed to the other constructor must be of that type for tiles
     * to be drawn.
     */
    public RLEVideoDecoder() {
        this(new TiledIntegerBasedVideoModel());
    }

    /**
     * Stores the model in the inherited m_model and registers this decoder so videoSizeChanged is
     * called on resizes.
     */
    public RLEVideoDecoder(VideoModel model) {
        m_model = model;
        m_model.addListener(this);

        m_currentIndex = new int[2];
        m_decodedCount = new int[2];

        // Tiny starting buffers; the first BOF packet of subtypes 2 to 6 sizes them from the
        // screen resolution.
        m_currentInputLimit = 3;

        m_bufferToDecode = new byte[2][m_currentInputLimit];
        m_decodedBuffer = new int[2][m_currentInputLimit];

        m_blockArray = new bitPlaneBlock[64];

        for (int i = 0; i < 64; i++) {
            m_blockArray[i] = new bitPlaneBlock();
        }

        m_bufferToDecodeSize = m_currentInputLimit;
        // Set before the threads start, so they find graphics mode and block in wait until text
        // drawing notifies them.
        m_mode = GRAPHICS_MODE;

        // setup cursorthread
        m_cursorThread = new CursorThread();
        m_charBlinkingThread = new CharBlinkingThread();
        // Each thread starts and immediately waits on its own monitor, because m_drawCursor is
        // false and m_noBlinkingChars is 0.
        m_cursorThread.start();
        m_charBlinkingThread.start();

    }

    public void shutDown() {
        // Setting the flag alone would leave a thread blocked in wait. The notify calls below,
        // made while holding each thread's monitor as wait/notify requires, wake it so it rechecks
        // the loop condition and returns. A thread that is sleeping finishes its current blink
        // pass first.
        m_shutDown = true;
        // wake up threads
        synchronized (m_cursorThread) {
            m_cursorThread.notify();
        }
        synchronized (m_charBlinkingThread) {
            m_charBlinkingThread.notify();
        }
    }

    // once active, receiving font data resets the screen state
    public void setActive() {
        m_isActive = true;
    }

    /**
     * Tells the decoder object which decoder session it is being used by.
     */
    public void setVideoDecoderSession(VideoDecoderSession decoderSession) {
        // Must be called before nextStep or setColorPalette, since both use the session for the
        // current packet, logging and the decoded byte count.
        m_decoderSession = decoderSession;
    }


    public void setColorPalette(int[] colorPalette) {
        // Logs through the decoder session, so setVideoDecoderSession must already have been
        // called.
        m_decoderSession.getKVMSession().getDebugLog().println(CTXT, "setColorPalete: COLOR PALETTE SET");
        synchronized (m_colorLock) {
            // Stores the caller's array under m_colorLock; text drawing (subtype 3) stays disabled
            // until this is non-null.
            m_colorPalette = colorPalette;
        }
    }


    /**
     * Handles exactly one packet per call and returns -4 on every path. Real progress is reported
     * through setDecodedByteCount, which is called only when an EOF packet run-length decodes to
     * at least one byte. Partial frames persist in the instance buffers between calls, so the
     * packets of a frame must arrive in order from BOF to EOF.
     */
    public int nextStep() throws IOException {

        int used = 0;

        // Uses the inherited m_currentPacket field, which the base class may also read.
        m_currentPacket = m_decoderSession.getCurrentVideoPacket();

        // A packet of another class is logged and skipped; no buffer state changes.
        if (!(m_currentPacket instanceof RLEVideoMessage)) {
            m_decoderSession
                            .getKVMSession()
                            .getDebugLog()
                            .println(
                                            CTXT,
                                            CTXT + " invoked for packet that is not a RLEVideoMessage ( current packet type:"
                                                            + m_currentPacket.getClass().getName() + ").");
            return -4;
        }
        RLEVideoMessage videoPacket = (RLEVideoMessage) m_currentPacket;

        // Latched from every packet because 16-bit unpacking and computeBitPosition read m_alpha.
        m_subType = videoPacket.getSubType();
        m_alpha = videoPacket.isAlpha();

        switch (m_subType) {

            case 0: // mode info

                // Mode info only updates resolution and bits per pixel; checkVideoSize resets
                // partial data and hides the cursor when any of the three values differs.
                checkVideoSize(videoPacket.getYresolution(), videoPacket.getXresolution(), videoPacket.getBitsPerPixel());


                break;
            case 1: // ASCII info
                // The layout and cursor fields are stored before processCursor runs, because it
                // draws with them. processCursor may first draw a deferred scrolled frame from the
                // buffered slots; the resetCounts that follows then discards those slots, so that
                // order must hold.
                m_lines = videoPacket.getLines();
                m_chars = videoPacket.getChars();
                checkVideoSize(videoPacket.getYresolution(), videoPacket.getXresolution());
                m_cursorLoc = videoPacket.getCursorLoc();
                m_firstLine = videoPacket.getFirstLine();
                m_lastLine = videoPacket.getLastLine();
                m_scrollOffset = videoPacket.getScrollOffset();
                m_splitScreenRow = videoPacket.getSplitScreenRow();
                // With scrolling off the offset is forced to 0, so a later processScroll starts
                // drawing at cell 0.
                if (!videoPacket.isScrolling()) {
                    m_scrollOffset = 0;
                }
                processCursor(videoPacket.isCursorEnabled());
                resetCounts();
                // reset offsets
                break;
            case 2: // ASCII attributes

                // Attribute stream: it is buffered into slot 0 and decoded at EOF, but nothing is
                // drawn until the character stream reaches EOF.
                m_mode = TEXT_MODE;
                m_repeatCode = videoPacket.getRepeatCode();
                m_tripletCode = videoPacket.getTripletCode();
                checkVideoSize(videoPacket.getYresolution(), videoPacket.getXresolution());
                m_underlineRow = videoPacket.getUnderlineRow();
                m_lines = videoPacket.getLines();
                m_chars = videoPacket.getChars();

                // resize buffers if needed
                if (videoPacket.isBOF()) {

                    // allocate size of largest frame, when full screen change happens
                    m_currentInputLimit = m_yResolution * m_xResolution;
                    // Text needs one byte per cell, yet the limit is sized at one byte per pixel.
                    // For example 720x400 gives 288000 bytes per slot. Buffers only grow, and the
                    // counts are reset before reallocation because the old contents are dropped.
                    if (m_bufferToDecodeSize < m_currentInputLimit) {
                        resetCounts();
                        m_bufferToDecode = new byte[2][m_currentInputLimit];
                        m_decodedBuffer = new int[2][m_currentInputLimit];
                        m_bufferToDecodeSize = m_currentInputLimit;
                    }
                }

                // get video data
                m_headerBytes += videoPacket.getVideoDataOffset();
                // A payload length of 0 appends nothing but the EOF handling below still runs.
                int datalen = videoPacket.getVideoDataLength();

                // if data is available
                if (datalen > 0) {

                    // If the packet would overrun the slot, the partial frame is dropped and this
                    // packet is written from index 0.
                    if (m_currentIndex[0] + datalen > m_currentInputLimit) {
                        System.out.println("RLEVideoDecoder:Attribute exceeded current length! required: " + m_currentIndex[0]
                                        + datalen);
                        resetCounts();
                    }

                    // append attribute data
                    System.arraycopy(videoPacket.getVideoData(), 0, // src
                                    m_bufferToDecode[0], m_currentIndex[0], // dest
                                    datalen); // length
                }

                // update first buffer index
                m_currentIndex[0] += datalen;

                // check if EOF
                if (videoPacket.isEOF()) {

                    // run-length decode into m_decodedBuffer
                    runLengthDecode(0);

                    // if data found
                    if (m_decodedCount[0] > 0) {
                        // Only the decoded attribute count is reported here; header bytes carry
                        // over to the character EOF.
                        used += m_decodedCount[0];
                        m_decoderSession.setDecodedByteCount(used);
                    }
                }
                break;

            case 3: // ASCII characters
                // Without font tables or a palette the character packet is not buffered at all, so
                // a frame that began earlier stays incomplete.
                if (m_fontDataRecd && m_colorPalette != null) {

                    m_mode = TEXT_MODE;
                    m_repeatCode = videoPacket.getRepeatCode();
                    m_tripletCode = videoPacket.getTripletCode();
                    checkVideoSize(videoPacket.getYresolution(), videoPacket.getXresolution());
                    m_underlineRow = videoPacket.getUnderlineRow();
                    m_lines = videoPacket.getLines();
                    m_chars = videoPacket.getChars();
                    // Blinking, graphics-glyph and scrolling flags are taken from every character
                    // packet of the frame, not only the BOF packet.
                    m_blinkingEnabled = videoPacket.isBlinking();
                    m_graphicsEnabled = videoPacket.isGraphics();
                    m_scrollingEnabled = videoPacket.isScrolling();

                    if (videoPacket.isBOF()) {
                        // allocate size of largest frame, when full screen change happens
                        m_currentInputLimit = m_yResolution * m_xResolution;
                        // Same sizing rule as the attribute branch: one byte per pixel, grown
                        // only, counts reset when reallocated.
                        if (m_bufferToDecodeSize < m_currentInputLimit) {
                            resetCounts();
                            m_bufferToDecode = new byte[2][m_currentInputLimit];
                            m_decodedBuffer = new int[2][m_currentInputLimit];
                            m_bufferToDecodeSize = m_currentInputLimit;
                        }

                        // Cell size by integer division, for example 400/25 = 16 and 720/80 = 9. A
                        // packet with 0 lines or 0 chars here throws ArithmeticException.
                        m_fontHeight = m_yResolution / m_lines;
                        m_fontWidth = m_xResolution / m_chars;

                        // allocate max size for quick font char setting
                        if (m_singleCharBuffer.length < m_fontWidth * m_fontHeight) {
                            // Keeps the single-cell scratch at least one cell large; it is never
                            // shrunk.
                            m_singleCharBuffer = new int[m_fontWidth * m_fontHeight];
                        }

                        // setFontPixels rejects any cell index at or beyond this length, so the
                        // list must cover every cell.
                        if (m_blinkingCharLocList.length < m_lines * m_chars * 2) {
                            m_blinkingCharLocList = new int[m_lines * m_chars * 2];
                        }

                        // Cell count by ceiling division: 720x400 with 9x16 cells gives 80 * 25 =
                        // 2000. copyOf keeps existing entries and pads new ones with 0.
                        int cells = ((m_yResolution + m_fontHeight - 1) / m_fontHeight)
                                        * ((m_xResolution + m_fontWidth - 1) / m_fontWidth);
                        if (m_referenceFrameData.length < cells) {
                            m_referenceFrameData = Arrays.copyOf(m_referenceFrameData, cells);
                            m_referenceFrameAttr = Arrays.copyOf(m_referenceFrameAttr, cells);
                        }

                        // A BOF starts a fresh frame, so any partial attribute or character data
                        // from before is discarded.
                        resetCounts();

                        // new frame
                        m_model.fireNewFrameAction();
                        if (m_blinkingEnabled != videoPacket.isBlinking()) {
                            m_blinkingEnabled = videoPacket.isBlinking();
                            if (!m_blinkingEnabled) {
                                Arrays.fill(m_blinkingCharLocList, -1);
                                m_noBlinkingChars = 0;
                            }

                        }

                    }

                    // get video data
                    m_headerBytes += videoPacket.getVideoDataOffset();
                    // The payload is appended to slot 1, which setFramePixels pairs index by index
                    // with the attributes in slot 0.
                    datalen = videoPacket.getVideoDataLength();

                    // if data is available
                    if (datalen > 0) {

                        // On overflow the character frame restarts at index 0, as in the attribute
                        // branch.
                        if (m_currentIndex[1] + datalen > m_currentInputLimit) {
                            System.out.println("RLEVideoDecoder:ASCII exceeded current length! required: " + m_currentIndex[0]
                                            + datalen);
                            resetCounts();
                        }

                        // append character data
                        System.arraycopy(videoPacket.getVideoData(), 0, // src
                                        m_bufferToDecode[1], m_currentIndex[1], // dest
                                        datalen); // length
                    }

                    // update second buffer index
                    m_currentIndex[1] += datalen;

                    // check if EOF
                    if (videoPacket.isEOF()) {

                        // run-length decode into m_decodedBuffer
                        runLengthDecode(1);

                        // if data found
                        if (m_decodedCount[1] > 0) {
                            // processASCIIdata either draws now or sets m_waitForScrollInfo.
                            // Either way the reported count is the frame's header bytes plus the
                            // decoded character count, for example 40 + 2000 = 2040.
                            processASCIIdata();
                            used += m_headerBytes;
                            m_headerBytes = 0;
                            used += m_decodedCount[1];
                            m_decoderSession.setDecodedByteCount(used);
                        }

                        // if no scrolling info has arrived, reset counts
                        // m_waitForScrollInfo also reset in processScroll()
                        if (!m_waitForScrollInfo) {
                            // While a scrolled frame is pending, both slots must survive until
                            // processScroll draws them. resetCounts in the next subtype 1 packet
                            // then clears them.
                            resetCounts();
                        }
                    }

                } else {
                    System.out.println("RLEVideoDecoder:nextStep:ASCII: font data or color palette not received, get next packet");
                    return -4;
                }

                break;

            case 4: // graphics raw
                // Raw graphics: the BOF packet begins with a block array of 8 bytes per rectangle,
                // and the pixel bytes of all rectangles follow back to back.
                m_mode = GRAPHICS_MODE;

                // Counts payload bytes taken by the block array, so the copy below starts after
                // it; it stays 0 for continuation packets.
                used = 0;

                datalen = videoPacket.getVideoDataLength();
                m_headerBytes += videoPacket.getVideoDataOffset();

                m_repeatCode = videoPacket.getRepeatCode();
                m_tripletCode = videoPacket.getTripletCode();

                checkVideoSize(videoPacket.getYresolution(), videoPacket.getXresolution(), videoPacket.getBitsPerPixel());
                m_isPacked = videoPacket.isPacked();
                m_isPalleted = videoPacket.isPalleted();

                // if block array is present
                if (videoPacket.isBOF()) {

                    // Any count outside 0..64 is rejected and zeroed, so the 64-entry block array
                    // is never overrun by loadBlockArray.
                    m_blockCount = videoPacket.getBlockCount();

                    if (m_blockCount < 0 || m_blockCount > m_blockArray.length) {
                        System.out.println("RLEVideoDecoder.nextStep: ERROR: invalid raw block count: " + m_blockCount);
                        m_blockCount = 0;
                        return -4;
                    }

                    // Four 16-bit fields per block, for example 3 blocks take 24 bytes and pixel
                    // data starts at offset 24.
                    int blockArrayLen = m_blockCount * 8;
                    if (blockArrayLen > datalen) {
                        System.out
                                        .println("RLEVideoDecoder.nextStep: ERROR: insufficient video data for raw block array! vdLen: "
                                                        + datalen);
                        return -4;
                    }

                    m_repeatCode = videoPacket.getRepeatCode();
                    m_tripletCode = videoPacket.getTripletCode();

                    loadBlockArray(videoPacket.getVideoData());

                    used += blockArrayLen;

                    // Bytes per pixel used only to size the buffers: 24 or 32 bits give 4, 16 bits
                    // give 3, 4 bits give 1, and other depths give bits/8. For example 1024x768 at
                    // 32 bits gives 3145728 bytes per slot.
                    int bpp = (m_bitsPerPixel) / 8;

                    if (m_bitsPerPixel >= 24) {
                        bpp = 4;
                    }
                    if (m_bitsPerPixel == 16) {
                        bpp = 3;
                    }
                    if (m_bitsPerPixel == 4) {
                        bpp = 1;
                    }

                    // allocate size of largest frame, when full screen change happens
                    m_currentInputLimit = m_yResolution * m_xResolution * bpp;
                    if (m_bufferToDecodeSize < m_currentInputLimit) {
                        resetCounts();
                        m_bufferToDecode = new byte[2][m_currentInputLimit];
                        m_decodedBuffer = new int[2][m_currentInputLimit];
                        m_bufferToDecodeSize = m_currentInputLimit;
                    }
                }

                // fill buffer
                if (datalen - used > 0) {
                    // The overflow test uses the full payload length, including any block-array
                    // bytes skipped on the BOF packet.
                    if (m_currentIndex[0] + datalen > m_currentInputLimit) {
                        System.out.println("RLEVideoDecoder:nextStep raw  exceeded current length! required: "
                                        + m_currentIndex[0] + datalen);
                        resetCounts();
                    }

                    // Copies only the bytes after the block array; on continuation packets used is
                    // 0, so the whole payload is appended.
                    System.arraycopy(videoPacket.getVideoData(), used, m_bufferToDecode[0], m_currentIndex[0], datalen - used);

                    // update first buffer index
                    m_currentIndex[0] += (datalen - used);
                }

                // check if EOF
                if (videoPacket.isEOF()) {

                    // run-length decode into m_decodedBuffer
                    runLengthDecode(0);

                    // if data found
                    if (m_decodedCount[0] > 0) {
                        // update screen
                        rawRectangles();
                        // Reported count: accumulated header bytes, plus the block-array bytes in
                        // used, plus the decoded pixel bytes.
                        used += m_headerBytes;
                        m_headerBytes = 0;
                        used += m_decodedCount[0];

                        m_decoderSession.setDecodedByteCount(used);
                    }

                    // reset counts
                    resetCounts();
                }
                break;

            case 5: // graphics byteplane
                // Byte-plane graphics follow the same BOF, append and EOF steps as the raw case.
                // Here the escape codes are read only from the BOF packet, so continuation packets
                // keep those values.
                m_mode = GRAPHICS_MODE;

                used = 0;

                datalen = videoPacket.getVideoDataLength();
                m_headerBytes += videoPacket.getVideoDataOffset();

                checkVideoSize(videoPacket.getYresolution(), videoPacket.getXresolution(), videoPacket.getBitsPerPixel());

                // if block array is present
                if (videoPacket.isBOF()) {

                    m_blockCount = videoPacket.getBlockCount();

                    if (m_blockCount < 0 || m_blockCount > m_blockArray.length) {
                        System.out.println("RLEVideoDecoder.nextStep: ERROR: invalid byteplane block count: " + m_blockCount);
                        m_blockCount = 0;
                        return -4;
                    }

                    int blockArrayLen = m_blockCount * 8;
                    if (blockArrayLen > datalen) {
                        System.out
                                        .println("RLEVideoDecoder.nextStep: ERROR: insufficient video data for byteplane block array! vdLen: "
                                                        + datalen);
                        return -4;
                    }

                    m_repeatCode = videoPacket.getRepeatCode();
                    m_tripletCode = videoPacket.getTripletCode();

                    loadBlockArray(videoPacket.getVideoData());

                    used += blockArrayLen;

                    // Fixed at 4 bytes per pixel for sizing, whatever the colour depth.
                    int bpp = (4);

                    // allocate size of largest frame, when full screen change happens
                    m_currentInputLimit = m_yResolution * m_xResolution * bpp;
                    if (m_bufferToDecodeSize < m_currentInputLimit) {
                        resetCounts();
                        m_bufferToDecode = new byte[2][m_currentInputLimit];
                        m_decodedBuffer = new int[2][m_currentInputLimit];
                        m_bufferToDecodeSize = m_currentInputLimit;
                    }

                }

                // fill buffer
                if (datalen - used > 0) {
                    // On overflow the frame restarts at index 0 of slot 0.
                    if (m_currentIndex[0] + datalen > m_currentInputLimit) {
                        System.out.println("RLEVideoDecoder:nextStep bytePlane  exceeded current length! required: "
                                        + m_currentIndex[0] + datalen);
                        resetCounts();
                    }

                    System.arraycopy(videoPacket.getVideoData(), used, m_bufferToDecode[0], m_currentIndex[0], datalen - used);

                    // update first buffer index
                    m_currentIndex[0] += (datalen - used);
                }

                // check if EOF
                if (videoPacket.isEOF()) {

                    // run-length decode into m_decodedBuffer
                    runLengthDecode(0);

                    // if data found
                    if (m_decodedCount[0] > 0) {
                        // update screen
                        bytePlaneRectangles();

                        // Reported count combines header bytes, block-array bytes and decoded
                        // bytes, as in the raw case.
                        used += m_headerBytes;
                        m_headerBytes = 0;
                        used += m_decodedCount[0];

                        m_decoderSession.setDecodedByteCount(used);

                    }

                    // reset counts
                    resetCounts();
                }
                break;

            case 6: // graphics bitplane
                // Bit-plane graphics: each rectangle's data is a series of bit planes, one bit per
                // pixel, decoded at EOF by bitSliceRectangles. The escape codes are re-read from
                // every packet.
                m_mode = GRAPHICS_MODE;

                used = 0;

                datalen = videoPacket.getVideoDataLength();
                m_headerBytes += videoPacket.getVideoDataOffset();

                m_repeatCode = videoPacket.getRepeatCode();
                m_tripletCode = videoPacket.getTripletCode();

                checkVideoSize(videoPacket.getYresolution(), videoPacket.getXresolution(), videoPacket.getBitsPerPixel());

                // if block array is present
                if (videoPacket.isBOF()) {

                    m_blockCount = videoPacket.getBlockCount();

                    if (m_blockCount < 0 || m_blockCount > m_blockArray.length) {
                        System.out.println("RLEVideoDecoder.nextStep: ERROR: invalid block count: " + m_blockCount);
                        m_blockCount = 0;
                        return -4;
                    }

                    int blockArrayLen = m_blockCount * 8;
                    if (blockArrayLen > datalen) {
                        System.out
                                        .println("RLEVideoDecoder.nextStep: ERROR: insufficient video data for block array! vdLen: "
                                                        + datalen);
                        return -4;
                    }

                    loadBlockArray(videoPacket.getVideoData());

                    used += blockArrayLen;

                    // Fixed at 4 bytes per pixel for sizing.
                    int bpp = (4);

                    // allocate size of largest frame, when full screen change happens
                    m_currentInputLimit = m_yResolution * m_xResolution * bpp;
                    if (m_bufferToDecodeSize < m_currentInputLimit) {
                        resetCounts();
                        m_bufferToDecode = new byte[2][m_currentInputLimit];
                        m_decodedBuffer = new int[2][m_currentInputLimit];
                        m_bufferToDecodeSize = m_currentInputLimit;
                    }
                }

                // fill buffer
                if (datalen - used > 0) {
                    // On overflow the frame restarts at index 0 of slot 0.
                    if (m_currentIndex[0] + datalen > m_currentInputLimit) {
                        System.out.println("RLEVideoDecoder:nextStep bitPlane   exceeded current length! required: "
                                        + m_currentIndex[0] + datalen);
                        resetCounts();
                    }

                    System.arraycopy(videoPacket.getVideoData(), used, m_bufferToDecode[0], m_currentIndex[0], datalen - used);

                    // update first buffer index
                    m_currentIndex[0] += (datalen - used);
                }

                // check if EOF
                if (videoPacket.isEOF()) {

                    // run-length decode into m_decodedBuffer
                    runLengthDecode(0);

                    // if data found
                    if (m_decodedCount[0] > 0) {
                        //update screen
                        bitSliceRectangles();

                        // Reported count combines header bytes, block-array bytes and decoded
                        // bytes.
                        used += m_headerBytes;
                        m_headerBytes = 0;
                        used += m_decodedCount[0];

                        m_decoderSession.setDecodedByteCount(used);

                    }

                    // reset counts
                    resetCounts();
                }


                break;


            case 7: // cursor bitmap

                // Builds cursor image "1" from the bitmap and palette carried in this one packet.
                decodeCursorBitmap(videoPacket);

                break;

            case 8: // cursor position

                // Updates where the hardware cursor is shown and which cursor image is active.
                decodeCursorPosition(videoPacket);

                break;

            default:
                // Unknown subtypes are logged and otherwise ignored.
                System.out.println("RLEVideoDecoder.nextStep: unknown rle type: " + m_subType);
                break;

        }// switch


        return -4;
    }


    /**
     * Reads m_blockCount records of four shorts from offset 0: firstY, firstX, lastY, lastX. The
     * last coordinates are inclusive, so a block from x 0..15 and y 0..7 is 16 wide, 8 high and
     * 128 pixels. The caller has already checked that the payload holds m_blockCount * 8 bytes.
     */
    private void loadBlockArray(byte[] data) {

        int index = 0;

        for (int i = 0; i < m_blockCount; i++) {

            m_blockArray[i].firstY = RLEVideoMessage.getShort(data, index);
            m_blockArray[i].firstX = RLEVideoMessage.getShort(data, index + 2);
            m_blockArray[i].lastY = RLEVideoMessage.getShort(data, index + 4);
            m_blockArray[i].lastX = RLEVideoMessage.getShort(data, index + 6);

            m_blockArray[i].width = m_blockArray[i].lastX - m_blockArray[i].firstX + 1;
            m_blockArray[i].height = m_blockArray[i].lastY - m_blockArray[i].firstY + 1;

            m_blockArray[i].pixels = m_blockArray[i].width * m_blockArray[i].height;

            index += 8;
        }

        return;
    }


    /**
     * Mutable rectangle descriptor: inclusive corner coordinates plus derived width, height and
     * pixel count, all filled by loadBlockArray.
     */
    private final class bitPlaneBlock {

        private int firstY;
        private int firstX;
        private int lastY;
        private int lastX;

        private int width;
        private int height;
        private int pixels;

        //----------------------------------------------------------------

        public void bitPlaneBlock() {
        }
    }


    private void resetCounts() {
        // Only rewinds the write and decoded positions; buffer contents stay until overwritten. It
        // is called when a frame completes, is aborted by overflow, starts at BOF or changes size.
        m_currentIndex[0] = 0;
        m_currentIndex[1] = 0;
        m_decodedCount[0] = 0;
        m_decodedCount[1] = 0;
    }


    /**
     * Expands slot index in place into m_decodedBuffer[index]. A triplet code T followed by b
     * gives b three times. A repeat code R followed by n gives literal R when n is 0, literal T
     * when n is 1, and otherwise the next byte n+1 times. Other bytes are copied as they are. For
     * example with R=0x10 and T=0x11, input 10 04 41 11 07 10 00 gives 41 five times, 07 three
     * times, then 10.
     */
    private int runLengthDecode(int index) {

        // read bytes from buffer
        int encodedDataLenth = m_currentIndex[index];
        // set decoded count to 0
        int j = 0;
        // i walks the encoded input and j the decoded output; j becomes m_decodedCount[index].
        int ascii = 0, len = 0, i = 0;

        // no run length
        if (m_repeatCode == 0 && m_tripletCode == 0) {
            // Both codes zero means no escapes: bytes are copied, masked to 0..255.
            for (i = 0; i < encodedDataLenth; i++) {
                m_decodedBuffer[index][i] = m_bufferToDecode[index][i] & 0xff;
            }
            m_decodedCount[index] = encodedDataLenth;
            return 0;
        }

        // Equal non-zero codes would make the escapes ambiguous. The method returns -2 without
        // setting the decoded count, and the callers ignore the return value.
        if (m_repeatCode == m_tripletCode) {
            return -2;
        }

        // Output is bounded by the slot's length, and each branch stops decoding rather than
        // writing past it.
        int outputLimit = m_decodedBuffer[index].length;

        while (i < encodedDataLenth) {

            ascii = (int) m_bufferToDecode[index][i] & 0x0ff;

            // encountered triple code
            if (ascii == m_tripletCode) {

                // A triplet code as the last input byte, or no room for three outputs, ends
                // decoding here.
                if (i + 1 >= encodedDataLenth || j + 3 > outputLimit) {
                    break;
                }

                // read the byte to repeat three times
                ascii = (int) m_bufferToDecode[index][i + 1] & 0xff;
                // The triplet escape consumes two input bytes and produces three output bytes.
                i += 2;

                // add run-length bytes to output and update output index
                Arrays.fill(m_decodedBuffer[index], j, j + (3), ascii);
                j += (3);
            }
            // encountered runlength code
            else if (ascii == m_repeatCode) {

                // A repeat code with no count byte after it ends decoding.
                if (i + 1 >= encodedDataLenth) {
                    break;
                }

                // read run-length
                len = (int) m_bufferToDecode[index][i + 1] & 0xff;

                // The count byte is stored as length minus one, so 0..255 covers runs of 1..256.
                len += 1;

                // if length is 1, known case between the rc and tc
                // output the repeat code and continue
                if (len == 1) {
                    // A count of 0 escapes the repeat code itself as one literal byte.
                    if (j >= outputLimit) {
                        break;
                    }
                    m_decodedBuffer[index][j] = (int) m_repeatCode;
                    j += 1;
                    i += 2;
                }
                else if (len == 2) {
                    // A count of 1 escapes the triplet code as one literal byte.
                    if (j >= outputLimit) {
                        break;
                    }
                    m_decodedBuffer[index][j] = (int) m_tripletCode;
                    j += 1;
                    i += 2;
                }
                else {
                    // A real run needs a third byte with the value and room for len outputs, for
                    // example count 4 needs 5 free slots.
                    if (i + 2 >= encodedDataLenth || j + len > outputLimit) {
                        break;
                    }
                    ascii = (int) m_bufferToDecode[index][i + 2] & 0xff;

                    // add run-length bytes to output and update output index
                    Arrays.fill(m_decodedBuffer[index], j, j + (len), ascii);
                    j += (len);
                    // The run escape consumes three input bytes: code, count and value.
                    i += 3;
                }
            }
            else {
                // Ordinary bytes are copied one to one until the output is full.
                if (j >= outputLimit) {
                    break;
                }
                // add byte to temp buffer
                m_decodedBuffer[index][j] = (int) m_bufferToDecode[index][i] & 0xff;
                j += 1;
                i++;
            }

        }

        // Bytes left over by an early stop are ignored; only j decoded values count.
        m_decodedCount[index] = j;

        return 0;

    }


    /**
     * Byte-plane data is stored plane-major across all blocks: first one byte per pixel of every
     * block in order, then the next plane. With blocks of 4 and 6 pixels, count is 10: plane 0 is
     * at 0..9, plane 1 at 10..19, and plane 2 at 20..29. Block 1 then starts at 4, 14 and 24.
     */
    private void bytePlaneRectangles() {

        int count = 0;

        // now update screen
        for (int i = 0; i < m_blockCount; i++) {
            // Total pixels of all blocks in the frame, which is the length of each plane.
            count += m_blockArray[i].pixels;
        }

        // At 24 bits there are three planes, read as red, green and blue; any other depth is read
        // as two planes forming a 16-bit value.
        if (m_bitsPerPixel == 24) {

            int index0 = 0;
            int index1 = count;
            int index2 = count + count;

            for (int blockCount = 0; blockCount < m_blockCount; blockCount++) {

                // Each call returns its block's pixel count, which advances all plane cursors
                // together.
                int n = bytePlaneRectangle24(blockCount, index0, index1, index2);
                index0 += n;
                index1 += n;
                index2 += n;

            }
        }
        else {

            int index0 = 0;
            int index1 = count;

            for (int blockCount = 0; blockCount < m_blockCount; blockCount++) {

                int n = bytePlaneRectangle16(blockCount, index0, index1);
                index0 += n;
                index1 += n;

            }
        }


        return;
    }


    /**
     * Builds opaque ARGB pixels taking red from the first plane, green from the second and blue
     * from the third, at matching offsets. It writes one tile at the block's corner and returns
     * the pixel count.
     */
    private int bytePlaneRectangle24(int blockCount, int index, int index1, int index2) {

        int mask = 0xff000000;
        int count = m_blockArray[blockCount].pixels;
        int pixels[] = new int[count];
        int red0, blue0, green0;

        for (int i = 0; i < count; i++) {

            // ARGB
            red0 = m_decodedBuffer[0][index++] << 16;
            // Decoded values are 0..255, so shifting by 8 or 16 places them in the green or red
            // byte without masking.
            green0 = m_decodedBuffer[0][index1++] << 8;
            blue0 = m_decodedBuffer[0][index2++];

            pixels[i] = mask | red0 | green0 | blue0;
        }

        ((TiledIntegerBasedVideoModel) m_model).setTile(m_blockArray[blockCount].firstX, m_blockArray[blockCount].firstY,
                        m_blockArray[blockCount].width, m_blockArray[blockCount].height, pixels);

        return count;
    }


    /**
     * Joins a high byte from the first plane and a low byte from the second into a 16-bit value.
     * It unpacks 5-5-5 when m_alpha is set and 5-6-5 otherwise, then writes one tile and returns
     * the pixel count.
     */
    private int bytePlaneRectangle16(int blockCount, int index, int index1) {

        int count = m_blockArray[blockCount].pixels;
        int pixels[] = new int[count];

        int index2 = 0;
        int index3 = 0;

        for (int i = 0; i < count; i++) {

            index2 = m_decodedBuffer[0][index++];
            index3 = m_decodedBuffer[0][index1++];

            // For example high byte 0xF8 and low byte 0x00 form 0xF800.
            index2 = (index2 & 0xff) << 8;
            index3 = index3 & 0xff;

            index2 = index2 | index3;
            index3 = 0;

            int r = 0, b = 0, g = 0;

            if (m_alpha) {
                // 5-5-5: bit 15 is ignored and each 5-bit channel is scaled to 8 bits by shifting
                // left 3.
                r = ((index2 >> 10) & 0x1f) << 3;
                g = ((index2 >> 5) & 0x1f) << 3;
                b = (index2 & 0x1f) << 3;
            }
            else {
                // 5-6-5: green has 6 bits and is shifted left 2. For example 0xF800 gives r=0xF8,
                // g=0, b=0, so the pixel is 0xFFF80000.
                r = ((index2 >> 11) & 0x1f) << 3;
                g = ((index2 >> 5) & 0x3f) << 2;
                b = (index2 & 0x1f) << 3;
            }

            // ARGB
            pixels[i] = 0xff000000 | ((r << 16) | (g << 8) | (b & 0xff));
        }

        ((TiledIntegerBasedVideoModel) m_model).setTile(m_blockArray[blockCount].firstX, m_blockArray[blockCount].firstY,
                        m_blockArray[blockCount].width, m_blockArray[blockCount].height, pixels);

        return count;
    }


    /**
     * Raw blocks are packed back to back in slot 0. Each rawRectangle call returns the index just
     * past its block, so the next block starts there.
     */
    private void rawRectangles() {

        int bytesUsed = 0;
        int count = 0;

        // now update screen
        for (int i = 0; i < m_blockCount; i++) {

            count = rawRectangle(i, bytesUsed);

            // A return of 0 marks an unsupported depth or a missing palette, and the remaining
            // blocks of the frame are skipped.
            if (count == 0) {
                break;
            }

            bytesUsed = count;
        }

        return;
    }


    /**
     * Converts one raw block starting at startIndex into ARGB pixels and draws it. It returns the
     * slot-0 index after the block, or 0 when nothing was drawn.
     */
    private int rawRectangle(int blockCount, int startIndex) {

        int alpha = 0xff000000, r = 0;
        int pixels0 = m_blockArray[blockCount].pixels;
        int pixels[] = new int[pixels0];
        int index = startIndex;
        int temp = 0, count = 0;


        // ARGB
        if (m_bitsPerPixel == 24 || m_bitsPerPixel == 32) {
            // 24 and 32 bits store each pixel as blue, green, red, and 32 bits adds a fourth byte
            // that is skipped, so each pixel uses 3 or 4 bytes.
            int r0 = -1, g = -1, b = -1;
            for (int i = 0; i < pixels0; i++) {
                b = (int) m_decodedBuffer[0][index++];
                g = (int) m_decodedBuffer[0][index++];
                r0 = (int) m_decodedBuffer[0][index++];
                if (m_bitsPerPixel == 32) {
                    index++; // skip the fourth byte
                }

                pixels[i] = alpha | ((r0 << 16) | (g << 8) | b);
            }
        }
        else if (m_bitsPerPixel == 16) {
            // Logs when the decoded data holds fewer than two bytes per pixel, but still converts
            // the block.
            if (m_decodedCount[0] < pixels0 * 2) {
                System.out.println(" RLEDecoder: byteRawRectangle 16bpp ERROR: decoded: " + m_decodedCount[0] + " Expected: "
                                + pixels0 * 2);
            }

            // 16 bpp
            int index2 = index + 1;
            // 16-bit pixels are little-endian pairs: the low byte at index3 and the high byte at
            // index2 = index3 + 1.
            int index3 = index;
            for (int i = 0; i < pixels0; i++) {
                count = m_decodedBuffer[0][index2] & 0xff;
                temp = m_decodedBuffer[0][index3] & 0xff;

                index2 += 2;
                index3 += 2;

                // For example bytes 0x1F then 0x00 give 0x001F, which in 5-6-5 is blue 0xF8 and
                // gives 0xFFF800F8... more exactly 0xFF0000F8.
                count = (count << 8) | temp & 0xff;

                temp = 0;

                int r1 = 0, b1 = 0, g2 = 0;

                // Same 5-5-5 versus 5-6-5 expansion as the byte-plane path.
                if (m_alpha) {
                    r1 = ((count >> 10) & 0x1f) << 3;
                    g2 = ((count >> 5) & 0x1f) << 3;
                    b1 = (count & 0x1f) << 3;
                }
                else {
                    r1 = ((count >> 11) & 0x1f) << 3;
                    g2 = ((count >> 5) & 0x3f) << 2;
                    b1 = (count & 0x1f) << 3;
                }

                // ARGB
                pixels[i] = 0xff000000 | ((r1 << 16) | (g2 << 8) | (b1 & 0xff));
            }

            // index3 now points just past the last pair, which is where the next block begins.
            index = index3;

        }
        else if (m_bitsPerPixel == 8) {
            // 8 bits is supported only as palette indices; other 8-bit data is refused with a
            // return of 0.
            if (!m_isPalleted) {
                System.out.println("RLEVideoDecoder.rawRectangle non-palleted not supported");
                return 0;
            }

            // wait until color palette arrives
            if (m_colorPalette == null) {
                // Without a palette the block is not drawn and rawRectangles stops for this frame.
                System.out.println("RLEVideoDecoder.rawRectangle color palette not loaded yet");
                return 0;
            }

            // 8 bpp
            int palletedIndex = 0;
            // Each decoded byte, 0..255, indexes the palette directly while the lock keeps the
            // palette array fixed for the whole block.
            synchronized (m_colorLock) {
                for (int i = 0; i < pixels0; i++) {
                    palletedIndex = (int) m_decodedBuffer[0][index++];
                    r = (int) m_colorPalette[palletedIndex];

                    pixels[i] = r;
                }

            }
        }
        else if (m_bitsPerPixel == 4) {

            // wait until color palette arrives
            if (m_colorPalette == null) {
                // The 4-bit path also needs the palette before anything is drawn.
                System.out.println("RLEVideoDecoder.rawRectangle color palette not loaded yet");
                return 0;
            }

            int pidx = 0;
            int palletedIndex;

            // Unlike the other depths this path walks rows and columns, because packed data
            // advances by byte only on odd columns.
            index = startIndex;

            for (int y = 0; y < m_blockArray[blockCount].height; y++) {
                for (int x = 0; x < m_blockArray[blockCount].width; x++) {

                    // fetch packed
                    if (m_isPacked) {
                        // Packed: an even column takes the low nibble without advancing, and the
                        // following odd column takes the high nibble and advances. Each byte thus
                        // holds two pixels, low nibble first, for example 0x3A gives index 10 then
                        // 3.
                        if ((x & 1) != 0) {
                            palletedIndex = (int) m_decodedBuffer[0][index++] >> 4;
                        }
                        else {
                            palletedIndex = (int) m_decodedBuffer[0][index] & 0x0f;
                        }

                    }
                    // fetch non-packed
                    else {
                        // Unpacked 4-bit data uses one whole byte per pixel as the palette index.
                        palletedIndex = (int) m_decodedBuffer[0][index++];
                    }

                    synchronized (m_colorLock) {
                        // The lock is taken per pixel here, so a palette swap can land between
                        // pixels of one block.
                        pixels[pidx++] = m_colorPalette[palletedIndex];
                    }
                }
            }
        }
        else {
            // Any other depth draws nothing and returns 0, which stops rawRectangles.
            System.out.println("RLEVideoDecoder.rawRectangle " + m_bitsPerPixel + " NOT SUPPORTED!");
            return 0;
        }

        ((TiledIntegerBasedVideoModel) m_model).setTile(m_blockArray[blockCount].firstX, m_blockArray[blockCount].firstY,
                        m_blockArray[blockCount].width, m_blockArray[blockCount].height, pixels);


        // Callers use this as the start of the next block.
        return index;
    }


    /**
     * For each block in turn, slot 0 holds bitsPerPixel bit planes of pixels/8 bytes each, and
     * each block's planes start where the previous block's ended. A 16x8 block at 16 bits has 128
     * pixels, so each plane is 16 bytes and the block uses 256 bytes. Listed depths use unrolled
     * deslicers, and any other depth uses a generic per-bit loop.
     */
    private void bitSliceRectangles() {

        int startIndex = 0;
        int noBytesPerSlice = 0;
        int pixels[] = null;
        TiledIntegerBasedVideoModel model = (TiledIntegerBasedVideoModel)m_model;

        // now update screen
        for (int i = 0; i < m_blockCount; i++) { // for each rectangle

            int pixels0 = m_blockArray[i].pixels;
            pixels = new int[pixels0];

            // Integer division: pixels beyond the last multiple of 8 get no plane data from the
            // deslicers and keep their initial value 0.
            noBytesPerSlice = pixels0 / 8;

            if (m_bitsPerPixel == 9) {
                quick9bppDeslicer(m_decodedBuffer[0], pixels, startIndex, pixels0);
                // Advances past this block's planes, for example 16 bytes per plane * 9 planes =
                // 144 bytes.
                startIndex += (noBytesPerSlice) * 9;

            }
            else if (m_bitsPerPixel == 12) {
                quick12bppDeslicer(m_decodedBuffer[0], pixels, startIndex, pixels0);
                // integral number of bytes per slice
                startIndex += (noBytesPerSlice) * 12;
            }
            else if (m_bitsPerPixel == 15) {
                quick15bppDeslicer(m_decodedBuffer[0], pixels, startIndex, pixels0);
                // integral number of bytes per slice
                startIndex += (noBytesPerSlice) * 15;
            }
            else if (m_bitsPerPixel == 16) {
                quick16bppDeslicer(m_decodedBuffer[0], pixels, startIndex, pixels0);
                // integral number of bytes per slice
                startIndex += (noBytesPerSlice) * 16;
            }
            else if (m_bitsPerPixel == 18) {
                quick18bppDeslicer(m_decodedBuffer[0], pixels, startIndex, pixels0);
                // integral number of bytes per slice
                startIndex += (noBytesPerSlice) * 18;
            }
            else if (m_bitsPerPixel == 21) {
                quick21bppDeslicer(m_decodedBuffer[0], pixels, startIndex, pixels0);
                // integral number of bytes per slice
                startIndex += (noBytesPerSlice) * 21;
            }
            else if (m_bitsPerPixel == 24) {
                quick24bppDeslicer(m_decodedBuffer[0], pixels, startIndex, pixels0);
                // integral number of bytes per slice
                startIndex += (noBytesPerSlice) * 24;
            }
            else {

                int i5, i0, i1, j0, z0;

                // The generic path ORs bits into pixels preset to opaque black, so it needs no
                // per-pixel clear.
                Arrays.fill(pixels, 0xff000000);

                // Planes are taken from the highest index down. Each plane sets one output bit
                // chosen by computeBitPosition, and within a plane bytes are read least
                // significant bit first, eight pixels per byte.
                for (int i2 = m_bitsPerPixel; i2 > 0; i2--) {

                    i5 = computeBitPosition(i2 - 1);
                    i0 = 1;
                    i1 = 0;
                    j0 = 0;
                    z0 = startIndex;

                    for (int i8 = 0; i8 < pixels0; i8++) {

                        int byte0 = (int) m_decodedBuffer[0][z0] & 0xff;

                        // The source byte is narrowed to byte before masking; the shift by i1 then
                        // brings the selected bit to position 0.
                        pixels[j0] |= ((((byte) byte0 & i0) >> i1) & 0x1) << i5;

                        j0++;

                        // After bit 7 the next byte of the plane is used and the mask restarts at
                        // bit 0.
                        if (i1 == 7) {
                            z0++;
                            i0 = 1;
                            i1 = 0;

                        }
                        else {
                            i0 = i0 << 1;
                            i1++;
                        }
                    }

                    // next slice
                    startIndex += noBytesPerSlice;
                }

            }


            // Each block becomes one tile at its top-left corner, whichever deslicing path was
            // used.
            model.setTile(m_blockArray[i].firstX, m_blockArray[i].firstY, m_blockArray[i].width, m_blockArray[i].height, pixels);

        }

        return;
    }


    /**
     * For each group of 8 pixels, one byte is taken from each of 9 planes; plane p's byte is at
     * index + p * (tdSize/8) + group. Bit k of a plane byte, least significant first, belongs to
     * pixel 8*group + k. The planes come in red, green, blue triples from the top bit downward:
     * planes 0..2 set bit 7 of each channel, 3..5 bit 6 and 6..8 bit 5.
     */
    private void quick9bppDeslicer(int[] srcDecodedBuff, int[] td, int index, int tdSize) {

        int noPlanes = 9;
        int planesBuffer[] = new int[9];

        int bitMask;

        int tdIndex = 0;

        // Bytes per plane; for a 64-pixel block it is 8, so plane 1 starts 8 bytes after plane 0.
        int noRecordsPerPlane = (tdSize / 8);

        for (int row = 0; row < noRecordsPerPlane; row++) {

            // planesBuffer
            for (int plane = 0, ix = 0; plane < noPlanes; plane++, ix += noRecordsPerPlane) {
                // Gathers the same group byte from every plane before any bit is split out.
                planesBuffer[plane] = srcDecodedBuff[ix + row + index];
            }

            // pass each bit through
            bitMask = 0x1;

            for (int k = 0; k < 8; k++) {

                // fill
                int temp = 0xff000000; // alpha

                if ((planesBuffer[0] & bitMask) != 0) {
                    // Addition is used instead of OR, which gives the same result because each
                    // plane sets a distinct bit. For example planes 0, 4 and 8 set give
                    // 0xFF804020.
                    temp += 0x00800000;
                }
                if ((planesBuffer[1] & bitMask) != 0) {
                    temp += 0x00008000;
                }
                if ((planesBuffer[2] & bitMask) != 0) {
                    temp += 0x00000080;
                }

                if ((planesBuffer[3] & bitMask) != 0) {
                    temp += 0x00400000;
                }
                if ((planesBuffer[4] & bitMask) != 0) {
                    temp += 0x00004000;
                }
                if ((planesBuffer[5] & bitMask) != 0) {
                    temp += 0x00000040;
                }

                if ((planesBuffer[6] & bitMask) != 0) {
                    temp += 0x00200000;
                }
                if ((planesBuffer[7] & bitMask) != 0) {
                    temp += 0x00002000;
                }
                if ((planesBuffer[8] & bitMask) != 0) {
                    temp += 0x00000020;
                }

                td[tdIndex++] = temp;

                bitMask = bitMask << 1;
            }


        }// rows of destination

    }


    /**
     * Same layout as the 9-bit deslicer with a fourth triple: planes 9..11 set bit 4 of red, green
     * and blue, giving 4 bits per channel.
     */
    private void quick12bppDeslicer(int[] srcDecodedBuff, int[] td, int index, int tdSize) {

        int noPlanes = 12;
        int planesBuffer[] = new int[12];

        int bitMask;
        int tdIndex = 0;

        // Twelve planes of tdSize/8 bytes each, so a 64-pixel block reads 96 bytes.
        int noRecordsPerPlane = (tdSize / 8);

        for (int row = 0; row < noRecordsPerPlane; row++) {

            // planesBuffer
            for (int plane = 0, ix = 0; plane < noPlanes; plane++, ix += noRecordsPerPlane) {
                planesBuffer[plane] = srcDecodedBuff[ix + row + index];
            }

            // pass each bit through
            bitMask = 0x1;

            for (int k = 0; k < 8; k++) {

                // fill
                int temp = 0xff000000;

                if ((planesBuffer[0] & bitMask) != 0) {
                    temp += 0x00800000;

                }
                if ((planesBuffer[1] & bitMask) != 0) {
                    temp += 0x00008000;

                }
                if ((planesBuffer[2] & bitMask) != 0) {
                    temp += 0x00000080;

                }

                if ((planesBuffer[3] & bitMask) != 0) {
                    temp += 0x00400000;

                }
                if ((planesBuffer[4] & bitMask) != 0) {
                    temp += 0x00004000;

                }
                if ((planesBuffer[5] & bitMask) != 0) {
                    temp += 0x00000040;

                }

                if ((planesBuffer[6] & bitMask) != 0) {
                    temp += 0x00200000;

                }
                if ((planesBuffer[7] & bitMask) != 0) {
                    temp += 0x00002000;

                }
                if ((planesBuffer[8] & bitMask) != 0) {
                    temp += 0x00000020;

                }

                if ((planesBuffer[9] & bitMask) != 0) {
                    // The fourth triple fills bit 4 of each channel, for example plane 9 adds
                    // 0x00100000 to red.
                    temp += 0x00100000;

                }
                if ((planesBuffer[10] & bitMask) != 0) {
                    temp += 0x00001000;

                }
                if ((planesBuffer[11] & bitMask) != 0) {
                    temp += 0x00000010;

                }

                td[tdIndex++] = temp;
                bitMask = bitMask << 1;
            }


        }// rows of destination

    }


    /**
     * Extends the 12-bit layout with a fifth triple: planes 12..14 set bit 3 of each channel,
     * giving 5 bits per channel.
     */
    private void quick15bppDeslicer(int[] srcDecodedBuff, int[] td, int index, int tdSize) {

        int noPlanes = 15;
        int planesBuffer[] = new int[15];

        int bitMask;

        int tdIndex = 0;

        // Fifteen planes of tdSize/8 bytes each.
        int noRecordsPerPlane = (tdSize / 8);

        for (int row = 0; row < noRecordsPerPlane; row++) {

            // planesBuffer
            for (int plane = 0, ix = 0; plane < noPlanes; plane++, ix += noRecordsPerPlane) {
                planesBuffer[plane] = srcDecodedBuff[ix + row + index];
            }

            // pass each bit through
            bitMask = 0x1;

            for (int k = 0; k < 8; k++) {

                // fill
                int temp = 0xff000000;

                if ((planesBuffer[0] & bitMask) != 0) {
                    temp += 0x00800000;

                }
                if ((planesBuffer[1] & bitMask) != 0) {
                    temp += 0x00008000;

                }
                if ((planesBuffer[2] & bitMask) != 0) {
                    temp += 0x00000080;

                }

                if ((planesBuffer[3] & bitMask) != 0) {
                    temp += 0x00400000;

                }
                if ((planesBuffer[4] & bitMask) != 0) {
                    temp += 0x00004000;

                }
                if ((planesBuffer[5] & bitMask) != 0) {
                    temp += 0x00000040;

                }

                if ((planesBuffer[6] & bitMask) != 0) {
                    temp += 0x00200000;

                }
                if ((planesBuffer[7] & bitMask) != 0) {
                    temp += 0x00002000;

                }
                if ((planesBuffer[8] & bitMask) != 0) {
                    temp += 0x00000020;

                }

                if ((planesBuffer[9] & bitMask) != 0) {
                    temp += 0x00100000;

                }
                if ((planesBuffer[10] & bitMask) != 0) {
                    temp += 0x00001000;

                }
                if ((planesBuffer[11] & bitMask) != 0) {
                    temp += 0x00000010;

                }

                if ((planesBuffer[12] & bitMask) != 0) {
                    // The fifth triple: red bit 3, green bit 3, blue bit 3.
                    temp += 0x00080000;

                }
                if ((planesBuffer[13] & bitMask) != 0) {
                    temp += 0x00000800;

                }
                if ((planesBuffer[14] & bitMask) != 0) {
                    temp += 0x00000008;

                }

                td[tdIndex++] = temp;
                bitMask = bitMask << 1;
            }


        }// rows of destination

    }


    /**
     * Uses the 15-bit layout plus one more plane, so green gets 6 bits while red and blue keep 5.
     */
    private void quick16bppDeslicer(int[] srcDecodedBuff, int[] td, int index, int tdSize) {

        int noPlanes = 16;
        int planesBuffer[] = new int[16];

        int bitMask;

        int tdIndex = 0;

        // Sixteen planes of tdSize/8 bytes each; a 128-pixel block uses 256 bytes.
        int noRecordsPerPlane = (tdSize / 8);

        for (int row = 0; row < noRecordsPerPlane; row++) {

            // planesBuffer
            for (int plane = 0, ix = 0; plane < noPlanes; plane++, ix += noRecordsPerPlane) {
                planesBuffer[plane] = srcDecodedBuff[ix + row + index];
            }

            // pass each bit through
            bitMask = 0x1;

            for (int k = 0; k < 8; k++) {

                // fill
                int temp = 0xff000000;

                if ((planesBuffer[0] & bitMask) != 0) {
                    temp += 0x00800000;

                }
                if ((planesBuffer[1] & bitMask) != 0) {
                    temp += 0x00008000;

                }
                if ((planesBuffer[2] & bitMask) != 0) {
                    temp += 0x00000080;

                }

                if ((planesBuffer[3] & bitMask) != 0) {
                    temp += 0x00400000;

                }
                if ((planesBuffer[4] & bitMask) != 0) {
                    temp += 0x00004000;

                }
                if ((planesBuffer[5] & bitMask) != 0) {
                    temp += 0x00000040;

                }

                if ((planesBuffer[6] & bitMask) != 0) {
                    temp += 0x00200000;

                }
                if ((planesBuffer[7] & bitMask) != 0) {
                    temp += 0x00002000;

                }
                if ((planesBuffer[8] & bitMask) != 0) {
                    temp += 0x00000020;

                }

                if ((planesBuffer[9] & bitMask) != 0) {
                    temp += 0x00100000;

                }
                if ((planesBuffer[10] & bitMask) != 0) {
                    temp += 0x00001000;

                }
                if ((planesBuffer[11] & bitMask) != 0) {
                    temp += 0x00000010;

                }

                if ((planesBuffer[12] & bitMask) != 0) {
                    temp += 0x00080000;

                }
                if ((planesBuffer[13] & bitMask) != 0) {
                    temp += 0x00000800;

                }
                if ((planesBuffer[14] & bitMask) != 0) {
                    temp += 0x00000008;

                }

                if ((planesBuffer[15] & bitMask) != 0) {
                    // Plane 15 is the extra green bit, bit 2 of the green byte.
                    temp += 0x00000400;

                }

                td[tdIndex++] = temp;

                bitMask = bitMask << 1;
            }


        }// rows of destination

    }


    /**
     * Six triples: planes 15..17 set bit 2 of red, green and blue, giving 6 bits per channel.
     */
    private void quick18bppDeslicer(int[] srcDecodedBuff, int[] td, int index, int tdSize) {

        int noPlanes = 18;
        int planesBuffer[] = new int[18];

        int bitMask;

        int tdIndex = 0;


        // Eighteen planes of tdSize/8 bytes each.
        int noRecordsPerPlane = (tdSize / 8);

        for (int row = 0; row < noRecordsPerPlane; row++) {

            // planesBuffer
            for (int plane = 0, ix = 0; plane < noPlanes; plane++, ix += noRecordsPerPlane) {
                planesBuffer[plane] = srcDecodedBuff[ix + row + index];
            }

            // pass each bit through
            bitMask = 0x1;

            for (int k = 0; k < 8; k++) {

                // fill
                int temp = 0xff000000;

                if ((planesBuffer[0] & bitMask) != 0) {
                    temp += 0x00800000;

                }
                if ((planesBuffer[1] & bitMask) != 0) {
                    temp += 0x00008000;

                }
                if ((planesBuffer[2] & bitMask) != 0) {
                    temp += 0x00000080;

                }

                if ((planesBuffer[3] & bitMask) != 0) {
                    temp += 0x00400000;

                }
                if ((planesBuffer[4] & bitMask) != 0) {
                    temp += 0x00004000;

                }
                if ((planesBuffer[5] & bitMask) != 0) {
                    temp += 0x00000040;

                }

                if ((planesBuffer[6] & bitMask) != 0) {
                    temp += 0x00200000;

                }
                if ((planesBuffer[7] & bitMask) != 0) {
                    temp += 0x00002000;

                }
                if ((planesBuffer[8] & bitMask) != 0) {
                    temp += 0x00000020;

                }

                if ((planesBuffer[9] & bitMask) != 0) {
                    temp += 0x00100000;

                }
                if ((planesBuffer[10] & bitMask) != 0) {
                    temp += 0x00001000;

                }
                if ((planesBuffer[11] & bitMask) != 0) {
                    temp += 0x00000010;

                }

                if ((planesBuffer[12] & bitMask) != 0) {
                    temp += 0x00080000;

                }
                if ((planesBuffer[13] & bitMask) != 0) {
                    temp += 0x00000800;

                }
                if ((planesBuffer[14] & bitMask) != 0) {
                    temp += 0x00000008;

                }

                if ((planesBuffer[15] & bitMask) != 0) {
                    // The sixth triple: red bit 2, green bit 2, blue bit 2.
                    temp += 0x00040000;

                }
                if ((planesBuffer[16] & bitMask) != 0) {
                    temp += 0x00000400;

                }
                if ((planesBuffer[17] & bitMask) != 0) {
                    temp += 0x00000004;

                }

                td[tdIndex++] = temp;
                bitMask = bitMask << 1;
            }


        }// rows of destination

    }


    //
    // Converts the bit planes of one block into pixels
    //
    private void quick21bppDeslicer(int[] srcDecodedBuff, int[] td, int index, int tdSize) {

        // Seven triples: planes 18..20 set bit 1 of each channel, giving 7 bits per channel.
        int noPlanes = 21;
        int planesBuffer[] = new int[21];

        int bitMask;

        int tdIndex = 0;

        // Twenty-one planes of tdSize/8 bytes each.
        int noRecordsPerPlane = (tdSize / 8);

        for (int row = 0; row < noRecordsPerPlane; row++) {

            // planesBuffer
            for (int plane = 0, ix = 0; plane < noPlanes; plane++, ix += noRecordsPerPlane) {
                planesBuffer[plane] = srcDecodedBuff[ix + row + index];
            }

            // pass each bit through
            bitMask = 0x1;

            for (int k = 0; k < 8; k++) {

                // fill
                int temp = 0xff000000;

                if ((planesBuffer[0] & bitMask) != 0) {
                    temp += 0x00800000;

                }
                if ((planesBuffer[1] & bitMask) != 0) {
                    temp += 0x00008000;

                }
                if ((planesBuffer[2] & bitMask) != 0) {
                    temp += 0x00000080;

                }

                if ((planesBuffer[3] & bitMask) != 0) {
                    temp += 0x00400000;

                }
                if ((planesBuffer[4] & bitMask) != 0) {
                    temp += 0x00004000;

                }
                if ((planesBuffer[5] & bitMask) != 0) {
                    temp += 0x00000040;

                }

                if ((planesBuffer[6] & bitMask) != 0) {
                    temp += 0x00200000;

                }
                if ((planesBuffer[7] & bitMask) != 0) {
                    temp += 0x00002000;

                }
                if ((planesBuffer[8] & bitMask) != 0) {
                    temp += 0x00000020;

                }

                if ((planesBuffer[9] & bitMask) != 0) {
                    temp += 0x00100000;

                }
                if ((planesBuffer[10] & bitMask) != 0) {
                    temp += 0x00001000;

                }
                if ((planesBuffer[11] & bitMask) != 0) {
                    temp += 0x00000010;

                }

                if ((planesBuffer[12] & bitMask) != 0) {
                    temp += 0x00080000;

                }
                if ((planesBuffer[13] & bitMask) != 0) {
                    temp += 0x00000800;

                }
                if ((planesBuffer[14] & bitMask) != 0) {
                    temp += 0x00000008;

                }

                if ((planesBuffer[15] & bitMask) != 0) {
                    temp += 0x00040000;

                }
                if ((planesBuffer[16] & bitMask) != 0) {
                    temp += 0x00000400;

                }
                if ((planesBuffer[17] & bitMask) != 0) {
                    temp += 0x00000004;

                }

                if ((planesBuffer[18] & bitMask) != 0) {
                    // The seventh triple: red bit 1, green bit 1, blue bit 1.
                    temp += 0x00020000;

                }
                if ((planesBuffer[19] & bitMask) != 0) {
                    temp += 0x00000200;

                }
                if ((planesBuffer[20] & bitMask) != 0) {
                    temp += 0x00000002;

                }

                td[tdIndex++] = temp;

                bitMask = bitMask << 1;
            }


        }// rows of destination

    }


    private void quick24bppDeslicer(int[] srcDecodedBuff, int[] td, int index, int tdSize) {

        // Eight triples cover every bit, so each channel gets its full 8 bits, with planes 21..23
        // setting bit 0.
        int noPlanes = 24;
        int planesBuffer[] = new int[24];

        int bitMask;

        int tdIndex = 0;

        // Twenty-four planes of tdSize/8 bytes each; a 64-pixel block reads 192 bytes.
        int noRecordsPerPlane = (tdSize / 8);

        for (int row = 0; row < noRecordsPerPlane; row++) {

            // planesBuffer
            for (int plane = 0, ix = 0; plane < noPlanes; plane++, ix += noRecordsPerPlane) {
                planesBuffer[plane] = srcDecodedBuff[ix + row + index];
            }

            // pass each bit through
            bitMask = 0x1;

            for (int k = 0; k < 8; k++) {

                // fill
                int temp = 0xff000000;

                if ((planesBuffer[0] & bitMask) != 0) {
                    temp += 0x00800000;

                }
                if ((planesBuffer[1] & bitMask) != 0) {
                    temp += 0x00008000;

                }
                if ((planesBuffer[2] & bitMask) != 0) {
                    temp += 0x00000080;

                }

                if ((planesBuffer[3] & bitMask) != 0) {
                    temp += 0x00400000;

                }
                if ((planesBuffer[4] & bitMask) != 0) {
                    temp += 0x00004000;

                }
                if ((planesBuffer[5] & bitMask) != 0) {
                    temp += 0x00000040;

                }

                if ((planesBuffer[6] & bitMask) != 0) {
                    temp += 0x00200000;

                }
                if ((planesBuffer[7] & bitMask) != 0) {
                    temp += 0x00002000;

                }
                if ((planesBuffer[8] & bitMask) != 0) {
                    temp += 0x00000020;

                }

                if ((planesBuffer[9] & bitMask) != 0) {
                    temp += 0x00100000;

                }
                if ((planesBuffer[10] & bitMask) != 0) {
                    temp += 0x00001000;

                }
                if ((planesBuffer[11] & bitMask) != 0) {
                    temp += 0x00000010;

                }

                if ((planesBuffer[12] & bitMask) != 0) {
                    temp += 0x00080000;

                }
                if ((planesBuffer[13] & bitMask) != 0) {
                    temp += 0x00000800;

                }
                if ((planesBuffer[14] & bitMask) != 0) {
                    temp += 0x00000008;

                }

                if ((planesBuffer[15] & bitMask) != 0) {
                    temp += 0x00040000;

                }
                if ((planesBuffer[16] & bitMask) != 0) {
                    temp += 0x00000400;

                }
                if ((planesBuffer[17] & bitMask) != 0) {
                    temp += 0x00000004;

                }

                if ((planesBuffer[18] & bitMask) != 0) {
                    temp += 0x00020000;

                }
                if ((planesBuffer[19] & bitMask) != 0) {
                    temp += 0x00000200;

                }
                if ((planesBuffer[20] & bitMask) != 0) {
                    temp += 0x00000002;

                }

                if ((planesBuffer[21] & bitMask) != 0) {
                    // The final triple sets the least significant bit of red, green and blue.
                    temp += 0x00010000;

                }
                if ((planesBuffer[22] & bitMask) != 0) {
                    temp += 0x00000100;

                }
                if ((planesBuffer[23] & bitMask) != 0) {
                    temp += 0x00000001;

                }

                td[tdIndex++] = temp;

                bitMask = bitMask << 1;
            }


        }// rows of destination

    }


    //----------------------------------------------------------------
    //
    //
    private int computeBitPosition(int bpIndex) {

        // Maps a plane index to a bit position in a 24-bit RGB value for the generic deslicing
        // loop. Here planes are grouped per channel, lowest indices first into the blue byte, and
        // each group is aligned to the top of its byte. For 9 bits, planes 0..2 go to bits 5..7,
        // 3..5 to 13..15 and 6..8 to 21..23.
        int outputVal = 0;

        switch (m_bitsPerPixel) {

            case 24:
                // At 24 bits plane i is simply bit i.
                outputVal = bpIndex;
                break;

            case 21:
                // Seven planes per channel, filling bits 1..7 of each byte: plane 7 maps to bit 9.
                if (bpIndex < 7) { // bppSeven
                    outputVal = bpIndex + 1;
                }
                else if (bpIndex < 14) { // bppFourteen
                    outputVal = bpIndex + 2;
                }
                else {
                    outputVal = bpIndex + 3;
                }
                break;
            //----------------------------------------------------------------
            case 18:
                // Six planes per channel, filling bits 2..7: plane 6 maps to bit 10.
                if (bpIndex < 6) {
                    // bppSix
                    outputVal = bpIndex + 2;
                }
                else if (bpIndex < 12) {
                    // bppTwelve
                    outputVal = bpIndex + 4;
                }
                else {
                    outputVal = bpIndex + 6;
                }

                break;
            //----------------------------------------------------------------
            case 16:
                // 5-5-5 puts five planes in bits 3..7 of each channel, for example plane 5 maps to
                // bit 11.
                if (m_alpha) { // 555

                    if (bpIndex < 5) {
                        // bppFive
                        outputVal = bpIndex + 3;
                    }
                    else if (bpIndex < 10) {
                        // bppTen
                        outputVal = bpIndex + 6;
                    }
                    else {
                        outputVal = bpIndex + 9;
                    }

                }
                else { // 565

                    // 5-6-5 gives green six planes: planes 5..10 map to bits 10..15 and planes
                    // 11..15 to bits 19..23.
                    if (bpIndex < 5) {
                        outputVal = bpIndex + 3;
                    }
                    else if (bpIndex < 11) {
                        outputVal = bpIndex + 5;
                    }
                    else {
                        outputVal = bpIndex + 8;
                    }
                }

                break;
            //----------------------------------------------------------------
            case 15:
                // Five planes per channel at bits 3..7, the same as 16-bit 5-5-5.
                if (bpIndex < 5) {
                    // bppFive
                    outputVal = bpIndex + 3;
                }
                else if (bpIndex < 10) {
                    // bppTen
                    outputVal = bpIndex + 6;
                }
                else {
                    outputVal = bpIndex + 9;
                }
                break;

            //----------------------------------------------------------------
            case 12:
                // Four planes per channel at bits 4..7: plane 4 maps to bit 12.
                if (bpIndex < 4) {
                    // bppFour
                    outputVal = bpIndex + 4;
                }
                else if (bpIndex < 8) {
                    // bppEight
                    outputVal = bpIndex + 8;
                }
                else {
                    outputVal = bpIndex + 12;
                }
                break;
            //----------------------------------------------------------------
            case 9:
                // Three planes per channel at bits 5..7.
                if (bpIndex < 3) {
                    // bppThree
                    outputVal = bpIndex + 5;
                }
                else if (bpIndex < 6) {
                    // bppSix
                    outputVal = bpIndex + 10;
                }
                else {
                    outputVal = bpIndex + 15;
                }
                break;
            //----------------------------------------------------------------
            default:
                // Other depths leave the result 0, so those planes all land in bit 0.
                System.out.println("illegal bits per pixel\n");
                break;
        }

        return outputVal;

    }


    // only the start of frame pending flag is taken from the new packet
    public void setupForNewPacket(VideoPacket packet, boolean startOfFramePending, boolean isLastPacketOfFrame) {
        m_startOfFramePending = startOfFramePending;
    }

    /**
     * Always 1, matching the one-byte-per-value layout of the decode buffers.
     */
    public int getBytesPerPixel() {
        return 1;
    }


    /**
     * Zeroing the reference frame makes setFramePixels redraw every cell whose glyph or attribute
     * is non-zero. Cells that decode to glyph 0 with attribute 0 keep whatever the cleared model
     * shows.
     */
    private void resetState() {

        // fill reference arrays with 0
        Arrays.fill(m_referenceFrameData, 0);
        Arrays.fill(m_referenceFrameAttr, 0);
        m_model.clear();
        m_model.fireVideoRegionUpdated();

    }


    /**
     * Reads a palette of noColors RGB triples that follows the bitmap: offset 1024 for slice mode
     * 2, which is 64 rows of 16 bytes, or 6144 for slice mode 6. It then decodes the image,
     * registers it as cursor "1" and enables the cursor. If no pixels come back, the previous
     * cursor stays in place.
     */
    private void decodeCursorBitmap(RLEVideoMessage videoPacket) {

        int cursorType = videoPacket.getCursorType();
        int noColors = videoPacket.getCursorColors();
        int sliceMode = videoPacket.getSliceMode();
        byte[] data = videoPacket.getVideoData();
        int index = 1024; // palette follows the bitmap data

        if (sliceMode == 6) {
            index = 6144;
        }

        int palette[] = new int[noColors];
        int r, g, b;

        for (int color = 0; color < noColors; color++) {

            // always use alpha 0xff
            r = data[index++];
            g = data[index++];
            b = data[index++];
            // Bytes are masked to 0..255 and alpha is forced to opaque, so palette entries are
            // never transparent; transparency comes only from LUT entries of 0.
            palette[color] = 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
        }

        int pixels[] = null;

        if (sliceMode == 2) {

            pixels = decode2SliceCursor(cursorType, data, palette);

        }
        else if (sliceMode == 6) {

            pixels = decode6SliceCursor(cursorType, data, palette);
        }


        if (pixels == null) {

            return;
        }

        //----------------------------------------------------------------
        // store image
        //-----------------------------------------------------------------

        DefaultHardwareCursor hwCursor = new DefaultHardwareCursor();

        // The cursor is always a full 64x64 image of 4096 pixels, matching the size of
        // m_hwCursorBitmap.
        hwCursor.setup(64, 64, 0, 0, 64, 64, pixels, 4096);

        // Key "1" is the plain image; decodeCursorPosition activates "2" instead when a complement
        // pixel is present.
        m_model.addCursor("1", hwCursor);

        m_model.setCursorEnabled(true);
    }


    /**
     * Maps each pixel's 2-bit index through a four-entry LUT built from the cursor type and
     * palette. Type 1 makes index 0 transparent and uses palette entries for 1..3. Type 2 gives
     * two colours, a transparent entry and the complement marker. Type 3 makes the first two
     * indices transparent. A palette smaller than the type's check throws RuntimeException, which
     * nextStep does not catch.
     */
    private int[] decode2SliceCursor(int cursorType, byte[] acbuffer, int colorpalette[]) {

        int[] colorLUT = new int[4];

        if (cursorType == 4) {
            if (colorpalette.length < 16) {
                throw new RuntimeException("Palette too small for 16 color cursor type.");
            }
        }
        else {
            if (colorpalette.length < 2) {
                throw new RuntimeException("Palette too small color cursor type: " + cursorType + ".");
            }

            if (cursorType == 1) {
                colorLUT[0] = 0;
                colorLUT[1] = colorpalette[0];
                colorLUT[2] = colorpalette[1];
                colorLUT[3] = colorpalette[2];
            }
            else if (cursorType == 2) {
                colorLUT[0] = colorpalette[0];
                colorLUT[1] = colorpalette[1];
                colorLUT[2] = 0;
                colorLUT[3] = m_hwCursorComplimentFlag; // drawn as the inverted screen pixel
            }
            else if (cursorType == 3) {
                colorLUT[0] = 0;
                colorLUT[1] = 0;
                colorLUT[2] = colorpalette[0];
                colorLUT[3] = colorpalette[1];

            }
        }

        // blank image first to avoid adding conditional during loop
        Arrays.fill(m_hwCursorBitmap, 0);
        // The complement marker is recomputed for every new bitmap, so an old cursor's state does
        // not carry over.
        int index = 0;
        m_hwCursorHasCompliment = false;

        for (int row = 0; row < 64; row++) {

            // each row holds two 64 bit planes
            plane12SliceCursor.setData(acbuffer, row * 16, 64);
            // Each row takes 16 bytes: the first 8 supply the low bit of every column's index and
            // the next 8 supply the high bit.
            plane02SliceCursor.setData(acbuffer, (row * 16) + 8, 64);

            for (int col = 0; col < 64; col++) {

                // For example a low bit 1 and high bit 1 give index 3, which for type 2 is the
                // complement marker.
                int colorlutindex = 2 * plane02SliceCursor.getBit(col) + plane12SliceCursor.getBit(col);
                if (colorlutindex == 3) {
                    // Set for index 3 under any cursor type, not only type 2.
                    m_hwCursorHasCompliment = true;
                }
                int alpha_red_green_blue = colorLUT[colorlutindex]; // LUT stores planes and compliment mode flag
                m_hwCursorBitmap[(row * 64) + col] = alpha_red_green_blue;
            }

        } // end of big loop

        if (false) {
            System.out.println("RLEVideoDecoder.decode2SliceCursor:  Hardware Cursor: Turn this off before release");
            for (int row = 0; row < 64; row++) {


                for (int col = 0; col < 64; col++) {

                    int i1 = row * 64 + col;
                    int big0 = colorLUT[0];
                    int big1 = colorLUT[1];
                    int bigX = colorLUT[3];

                    if (m_hwCursorBitmap[i1] == big0) {
                        System.out.print("0");
                    }
                    else if (m_hwCursorBitmap[i1] == big1) {
                        System.out.print("1");
                    }
                    else if (m_hwCursorBitmap[i1] == bigX) {
                        System.out.print("X");
                    }
                    else {
                        System.out.print(".");
                    }


                }
                System.out.println(" ");
            } // end of big loop
            System.out.println("End of cursor");
        }

        // Returns the shared field array, so the next bitmap decode overwrites it.
        return m_hwCursorBitmap;

    }


    private int[] decode6SliceCursor(int cursorType, byte[] buffer, int[] colorpalette) {

        int[] displayData = new int[64 * 64];
        return null;
    }


    private void decodeCursorPosition (RLEVideoMessage videoPacket) {

        // The offsets are passed unchanged to setCursorLocation and are not used in the bounds
        // test.
        int yoffset = videoPacket.getCursorYoffset();
        int xoffset = videoPacket.getCursorXoffset();
        int ypos = videoPacket.getCursorYpos();
        int xpos = videoPacket.getCursorXpos();
        m_decoderSession.getKVMSession()
                        .getDebugLog()
                        .println(
                                        CTXT,
                                        "decodeCursorPosition: hardware cursor location: x=" + xpos + ", y=" + ypos
                                                        + ", xoffset=" + xoffset + ", yoff=" + yoffset);
        // check for boundaries
        if (xpos >= m_xResolution || ypos >= m_yResolution) {
            // cursor not displayed
            m_model.setCursorEnabled(false);
            // A position at or beyond the screen size hides the cursor and leaves the active
            // cursor key unchanged.
            return;
        }

        // enable and initialize cursor
        m_model.setCursorEnabled(true);

        // set cursor if needed
        if (m_hwCursorHasCompliment) {
            // The inverted composite is rebuilt from the screen at every position update, so it
            // reflects the pixels under the cursor at that moment.
            createTempCursor(xpos, ypos, xoffset, yoffset);
            m_model.setActiveCursorKey("2");
        }
        else {
            m_model.setActiveCursorKey("1");
        }

        // set cursor location
        m_model.setCursorLocation(xpos, ypos, xoffset, yoffset);
        // Fired after the location change so the display picks up the moved or re-keyed cursor.
        m_model.fireVideoRegionUpdated();
    }


    /**
     * Builds cursor "2" by copying the bitmap and replacing each complement-marker pixel with the
     * inverted screen pixel under it. Screen pixels are addressed linearly as row * m_xResolution
     * + column, starting at the cursor's top-left position.
     */
    private void createTempCursor(int xpos, int ypos, int xoffset, int yoffset) {
        // pixels carrying the compliment flag are replaced by the inverted screen pixel underneath

        int screenPixelNumber = (m_xResolution * ypos) + xpos;
        int pixelNumber = 0;
        for (int row = 0; row < 64; row++) {

            for (int col = 0; col < 64; col++) {

                int screenPixel = screenPixelNumber + col;
                int p;
                if (m_hwCursorBitmap[pixelNumber] == m_hwCursorComplimentFlag) {
                    // Inverts every bit including alpha, then forces alpha back to opaque: screen
                    // 0xFF102030 becomes 0xFFEFDFCF.
                    p = 0xff000000 | (~m_model.getPixelAt(screenPixel));
                }
                else {
                    p = m_hwCursorBitmap[pixelNumber];
                }

                m_hwCursorTempBitmap[pixelNumber] = p;

                pixelNumber++;
            }
            // Moves the screen index down one scan line for the next cursor row.
            screenPixelNumber += m_xResolution;
        }

        DefaultHardwareCursor hwCursor = new DefaultHardwareCursor();
        hwCursor.setup(64, 64, 0, 0, 64, 64, m_hwCursorTempBitmap, 4096);
        // Registered under key "2", which decodeCursorPosition activates whenever the bitmap has
        // complement pixels.
        m_model.addCursor("2", hwCursor);

    }


    public void fontDataRecieved(FontDataEvent event) {

        m_decoderSession.getKVMSession().getDebugLog().println(CTXT + ".fontDataRecieved: " + m_isActive);
        // Setting this flag allows character packets (subtype 3) to be processed from now on.
        m_fontDataRecd = true;
        m_noCharSets = event.getNoCharSets();
        Object fontTablesObj[] = event.getFontTables();

        synchronized (m_fontLock) {
            // The first two entries of the event's table array are used as tables A and B, swapped
            // under the lock that setFontPixels reads them under.
            m_fontTableA = (byte[]) fontTablesObj[0];
            m_fontTableB = (byte[]) fontTablesObj[1];
        }

        if (m_isActive) {
            // Only after setActive is the screen cleared and the reference frame zeroed, so the
            // next text frame redraws every non-zero cell in the new font.
            resetState();
        }

    }


    //----------------------------------------------------------------
    //
    private void processASCIIdata() {

        // in scroll mode wait for the scroll info before drawing
        if (m_scrollingEnabled) {
            m_waitForScrollInfo = true;
            return;
        }

        // Without scrolling, drawing starts at cell 0 of the decoded buffer.
        m_dataOffset = 0;
        m_waitForScrollInfo = false;
        // setFramePixels updates the blink marks and count while it draws, so the check below
        // reflects this frame.
        setFramePixels();
        m_model.fireVideoRegionUpdated();

        if (m_blinkingEnabled) {
            // notify blinking thread
            if (m_noBlinkingChars > 0) {
                // Wakes the blink thread only when at least one cell blinks; otherwise it stays in
                // wait.
                synchronized (m_charBlinkingThread) {
                    m_charBlinkingThread.notify();
                }
            }

        }

    }


    //----------------------------------------------------------------
    //
    private void processCursor(boolean cursorEnabled) {

        // check for immediate scroll, process if necessary
        if (m_waitForScrollInfo) {
            // With a scrolled frame pending, the cursor index is shifted back by the scroll
            // offset. For example cell 170 with an offset of 80 becomes 90, which is row 1, column
            // 10 at 80 columns.
            m_cursorLoc -= m_scrollOffset;
            processScroll();
        }

        // draw cursor
        if (cursorEnabled && m_previousCursorPosition >= m_referenceFrameAttr.length) {
            // Only logged; the restore call below checks the index against the reference arrays
            // itself.
            m_decoderSession.getKVMSession().getDebugLog()
                            .println(" " + CTXT + ".processCursor: invalid cursor location: " + m_previousCursorPosition);
        }

        // Redraws the previous cursor cell from the reference frame before any new cursor is
        // drawn, so the old cursor does not remain on screen.
        setFontPixels(m_previousCursorPosition); // return char back to original
        // if not erasing cursor now, test for next cursor
        m_drawCursor = false;
        // m_drawCursor stays false when the cursor is disabled or outside the grid, which sends
        // the cursor thread back to wait.
        if (cursorEnabled) {
            if (m_cursorLoc < (m_lines * m_chars)) {
                m_drawCursor = true;
            }
            if (m_drawCursor) {
                // The new cell is recorded as previous so the next ASCII info packet can erase it,
                // and the thread is woken to start blinking it.
                setCursorPixels(m_cursorLoc); // draw cursor now
                m_previousCursorPosition = m_cursorLoc;
                synchronized (m_cursorThread) {
                    m_cursorThread.notify();
                }
            }

        }

    }


    //----------------------------------------------------------------
    //
    private void processScroll() {

        // set screen data to offset version
        m_dataOffset = m_scrollOffset;
        // Draws the buffered frame starting m_scrollOffset cells into the decoded data; the caller
        // resets the counts afterwards.
        setFramePixels();
        m_model.fireVideoRegionUpdated();

        if (m_blinkingEnabled) {
            // notify blinking thread
            if (m_noBlinkingChars > 0) {
                synchronized (m_charBlinkingThread) {
                    m_charBlinkingThread.notify();
                }
            }

        }
        // Cleared last so the ASCII info handler's following resetCounts discards the drawn frame.
        m_waitForScrollInfo = false;

    }


    //
    // draws one character cell from the font table
    //
    private synchronized void setFontPixels(int x, int y, int glyph, int attr, int fontPosition) {
        // Draws one cell from its glyph and attribute. The method is synchronized, so calls from
        // the blink threads and from nextStep do not interleave in the shared scratch buffer.
        // Negative coordinates and cell indices beyond the blink list are ignored.
        if (x < 0 || y < 0) {
            return;
        }

        if (fontPosition > (m_blinkingCharLocList.length) - 1) {
            System.out.println("setFontPixels: ERROR: charLoc > blinking size! " + fontPosition);
            return;
        }

        // Each glyph occupies 32 bytes in the font table, one byte per scan line, of which the
        // first m_fontHeight are read; glyph 65 starts at byte 2080.
        int fontOffset = glyph * 32;
        int _underlineRow = m_underlineRow - 1;
        // Underline applies when the attribute with bits 3 and 7 masked off equals 1, and the
        // underline row lies inside the cell.
        boolean underline = (((attr & 0x77) == 1) && (_underlineRow < m_fontHeight));

        // get fg and bg color
        int fg = 0, bg = 0;
        // The high nibble holds the background and blink bits, and the low nibble is the
        // foreground index.
        int colorStart = attr >>> 4; // shifts in some 0s to the left
        int fgColor = attr & 0x0f;
        byte fontTable[] = null;

        synchronized (m_fontLock) {
            fontTable = m_currentFont = m_fontTableA;

            // With two character sets, attribute bit 3 set selects table A and clear selects table
            // B.
            if (m_noCharSets == 2) {

                fontTable = m_currentFont = m_fontTableB;
                // check attr to find correct font
                if ((attr & 0x08) > 0) {
                    fontTable = m_currentFont = m_fontTableA;
                }

            }

            if (fontTable == null) {
                System.out.println("RLEVideoDecoder.setFontPixels: NULL font table");
                return;
            }

            int bgColor = colorStart & 0x0f;
            boolean blink = false;

            // When blinking is on, bit 7 marks a blinking cell instead of serving as the
            // background's intensity bit, so the background has only 3 bits.
            if (m_blinkingEnabled) {
                bgColor = colorStart & 0x07;
                blink = (attr & 0x80) > 0;
            }

            if (blink) {
                // The count rises only when a cell moves from -1 to 1 and falls only when a cell
                // marked 1 is redrawn without blink, so redrawing a cell twice does not count it
                // twice.
                if (m_blinkingCharLocList[fontPosition] == -1) {
                    m_noBlinkingChars += 1;
                }
                m_blinkingCharLocList[fontPosition] = 1;
            }
            else {
                if (m_noBlinkingChars > 0 && m_blinkingCharLocList[fontPosition] == 1) {
                    m_noBlinkingChars -= 1;
                }
                m_blinkingCharLocList[fontPosition] = -1;
            }

            if (m_colorPalette != null) {
                synchronized (m_colorLock) {
                    // Palette entries are indexed by nibble, so the palette must have at least 16
                    // entries.
                    fg = m_colorPalette[fgColor];
                    bg = m_colorPalette[bgColor];
                }
            }
            else {
                fg = COLOR_WHITE;
                bg = COLOR_BLACK;
                if (fgColor == 0) {
                    fg = COLOR_BLACK;
                    bg = COLOR_WHITE;
                }
            }

            // fill character buffer

            for (int row = 0; row < m_fontHeight; row++) {
                // update pixels
                byte symbol = fontTable[fontOffset + row];

                // Each font byte covers 8 columns, most significant bit leftmost; the symbol is
                // shifted left after every column.
                for (int col = 0; col < 8; col++) {

                    int ix = row * m_fontWidth + col;

                    m_singleCharBuffer[ix] = bg; // pixel
                    if ((symbol & 0x80) > 0) {
                        m_singleCharBuffer[ix] = fg; // pixel
                    }

                    if (row == _underlineRow && underline) {
                        m_singleCharBuffer[ix] = fg; // pixel
                    }

                    // line drawing chars 192 - 223 duplicate the 8th column into the 9th
                    if (col == 7 && m_graphicsEnabled && m_fontWidth == 9 && glyph >= 192 && glyph <= 223) {
                        // With a 9-pixel cell and graphics glyphs enabled, glyphs 192..223 copy
                        // column 8 into column 9 so that their lines join up.
                        if ((symbol & 0x80) > 0) {
                            m_singleCharBuffer[ix + 1] = fg; // pixel
                        }
                        else {
                            m_singleCharBuffer[ix + 1] = bg; // pixel
                        }

                        if (row == _underlineRow && underline) {
                            m_singleCharBuffer[ix + 1] = fg; // pixel
                        }

                    }
                    else if (col == 7 && m_fontWidth == 9) {
                        // vga native, however the data field is only 8 bits
                        m_singleCharBuffer[ix + 1] = bg; // pixel
                    }

                    // shift to next bit
                    symbol = (byte) (symbol << 1);

                }
            }


        } // sync on font

        // update image
        ((TiledIntegerBasedVideoModel) m_model).setTile(x, y, m_fontWidth, m_fontHeight, m_singleCharBuffer);


    }


    private void setFontPixels(int charPosition) {

        // Guards the modulo and division below when no text layout has been received.
        if (m_chars == 0) {
            return;
        }

        if (charPosition < 0) {
            return;
        }

        // Converts a linear cell index to pixels: with 80 chars and 9x16 cells, index 170 gives
        // column 10 and row 2, so x is 90 and y is 32.
        int x = (charPosition % m_chars) * m_fontWidth;
        int y = (charPosition / m_chars) * m_fontHeight;

        if (charPosition >= m_referenceFrameData.length) {
            m_decoderSession.getKVMSession().getDebugLog()
                            .println(CTXT + ".setFontPixels: invalid fontPosition: " + charPosition);
            return;
        }

        // Redraws the cell from its reference glyph and attribute; this restores a cell after the
        // cursor or the blink-hide pass has covered it.
        setFontPixels(x, y, m_referenceFrameData[charPosition], m_referenceFrameAttr[charPosition], charPosition);

    }


    //
    // fills one character cell with its background color
    //
    private synchronized void clearTile(int charPosition) {
        // Paints a cell in its background colour only, which is the hidden phase of a blinking
        // character. It is synchronized on the decoder like setFontPixels, so both share the
        // scratch buffer safely.
        if (m_chars == 0) {
            return;
        }

        int x = (charPosition % m_chars) * m_fontWidth;
        int y = (charPosition / m_chars) * m_fontHeight;

        // get bg color

        int bg = 0;
        int colorStart = m_referenceFrameAttr[charPosition] >>> 4;
        int bgColor;
        // Uses the same background rule as setFontPixels: 3 bits when blinking is on, 4 bits
        // otherwise.
        if (m_blinkingEnabled) {
            bgColor = colorStart & 0x07;
        }
        else {
            bgColor = colorStart & 0x0f;
        }


        if (m_colorPalette != null) {
            synchronized (m_colorLock) {
                bg = m_colorPalette[bgColor];
            }
        }
        else {
            // Without a palette, background index 0 is black and any other index is white.
            bg = COLOR_BLACK;
            if (bgColor != 0) {
                bg = COLOR_WHITE;
            }
        }

        // The whole scratch buffer is filled, which covers the width * height region setTile
        // reads.
        Arrays.fill(m_singleCharBuffer, bg);

        // update image
        ((TiledIntegerBasedVideoModel) m_model).setTile(x, y, m_fontWidth, m_fontHeight, m_singleCharBuffer);


    }


    private void setFramePixels() {

        // Walks the screen in cells, row by row, pairing characters from slot 1 with attributes
        // from slot 0 at the same index. Drawing starts at m_dataOffset, and after
        // m_splitScreenRow text rows the index restarts at 0. With a split at row 20 and an offset
        // of 160, rows 1..20 show cells from 160 onward and row 21 starts at cell 0.
        int bufferIndex = m_dataOffset, charOffset = 0, countLines = 0;
        boolean pastSplit = true;
        // A split row of 0 means the whole screen is drawn from the offset.
        if (m_splitScreenRow == 0) {
            pastSplit = false;
        }

        for (int y = 0; y < m_yResolution; y += m_fontHeight) {
            countLines++;
            // countLines is one-based, so the restart happens on the first row after the split.
            if (pastSplit && countLines > m_splitScreenRow) {
                bufferIndex = 0;
                pastSplit = false;
            }
            for (int x = 0; x < m_xResolution; x += m_fontWidth) {

                if (bufferIndex > m_decodedCount[1]) {
                    // An index past the decoded count wraps to 0 so reads stay within decoded
                    // data.
                    bufferIndex = 0;
                }

                // only display if/when pixels change
                if ((m_referenceFrameData[charOffset] != m_decodedBuffer[1][bufferIndex])
                                || (m_referenceFrameAttr[charOffset] != m_decodedBuffer[0][bufferIndex])) {
                    // Only changed cells are stored and redrawn; unchanged cells keep their
                    // pixels, including any cursor drawn over them.
                    m_referenceFrameData[charOffset] = m_decodedBuffer[1][bufferIndex];
                    m_referenceFrameAttr[charOffset] = m_decodedBuffer[0][bufferIndex];
                    setFontPixels(x, y, m_referenceFrameData[charOffset], m_referenceFrameAttr[charOffset], charOffset);
                }

                bufferIndex += 1;
                charOffset += 1;
            }
        }

        return;
    }


    // cursor non blinking fg, bg (fg only for now)
    private void setCursorPixels(int x, int y, int attr) {

        if (x < 0 || y < 0) {
            return;
        }

        // start with default cursor height (last - first + 1)
        int cursorHeight = m_lastLine - m_firstLine + 1;

        // if needed, use cursor as full-character
        int charHeight = m_yResolution / m_lines;
        // A cursor taller than a cell is cut to a full-cell block.
        if (cursorHeight > charHeight) {
            cursorHeight = charHeight;
        }

        int fg = 0;
        int fgColor = 0;

        // With two character sets, attribute bit 3 selects the font, so only 3 bits choose the
        // cursor colour.
        if (m_noCharSets == 2) {
            fgColor = attr & 0x07;
        }
        else {
            fgColor = attr & 0x0f;
        }


        if (m_colorPalette != null) {
            synchronized (m_colorLock) {
                fg = m_colorPalette[fgColor];
            }
        }
        else {
            // Without a palette, foreground 0 gives a black cursor and any other index a white
            // one.
            if (fgColor == 0) {
                fg = COLOR_BLACK;
            }
            else {
                fg = COLOR_WHITE;
            }
        }

        // fill cursor buffer
        Arrays.fill(m_cursorPixels, fg);

        // update image
        ((TiledIntegerBasedVideoModel) m_model).setTile(x, y + (m_fontHeight - cursorHeight), m_fontWidth, cursorHeight,
                        m_cursorPixels);

        return;

    }


    // figure out color and call setCursorPixels (x, y, attr) 
    private void setCursorPixels(int screenPosition) {

        // The pixel position is taken from m_cursorLoc, while the parameter selects the attribute
        // and is the index that gets bounds-checked.
        if (m_chars == 0) {
            return;
        }

        if (screenPosition < 0) {
            return;
        }

        int x = (m_cursorLoc % m_chars) * m_fontWidth;
        int y = (m_cursorLoc / m_chars) * m_fontHeight;

        // An index beyond the reference arrays is logged and nothing is drawn.
        if (screenPosition >= m_referenceFrameAttr.length) {
            m_decoderSession
                            .getKVMSession()
                            .getDebugLog()
                            .println(" " + CTXT + ".setCursorPixels: invalid screen position: " + screenPosition);
            return;
        }

        setCursorPixels(x, y, m_referenceFrameAttr[screenPosition]);

    }


    //
    //
    private void checkVideoSize(int y, int x, int bitsPerPixel) {


        // A change in size or depth hides the hardware cursor and drops any partial frame. A
        // depth-only change stops after this block, without resizing the model or clearing the
        // screen.
        if ((m_yResolution != y) || (m_xResolution != x) || (m_bitsPerPixel != bitsPerPixel)) {

            m_model.setCursorEnabled(false);
            resetCounts();
            m_bitsPerPixel = bitsPerPixel;
        }

        if (y == m_yResolution && x == m_xResolution) {
            return;
        }

        // A size change resizes the model, then resetState clears it and zeroes the reference
        // frame so the next text frame redraws fully.
        m_model.setVideoSize(x, y);

        m_yResolution = y;
        m_xResolution = x;
        resetState();
    }


    private void checkVideoSize(int y, int x) {

        // Used by text packets, which carry no depth: only the size is compared, and buffered data
        // is kept on a resize.
        if (y == m_yResolution && x == m_xResolution) {
            return;
        }

        m_model.setVideoSize(x, y);
        m_yResolution = y;
        m_xResolution = x;
        resetState();
    }


    public void videoSizeChanged(int x, int y) {
        // Called by the model after a resize; clearing and refreshing the image producer shows a
        // blank screen until new data is drawn.
        m_model.clear();
        m_model.triggerImageProducerUpdate();
    }


    // THREADS

    private class CursorThread extends Thread {

        /**
         * Snapshot of the cell drawn in this blink pass, so the erase redraws that same cell even
         * if m_cursorLoc moves during the sleep.
         */
        private int thr_cursorLoc;

        public CursorThread() {
            // empty constructor
        }


        public void run() {
            // wait for something to do
            while (m_shutDown == false) {
                try {

                    // Blinks only in text mode with a cursor to draw; otherwise it waits until
                    // processCursor or shutDown calls notify.
                    if (m_mode == TEXT_MODE && m_drawCursor) {
                        // draw cursor
                        thr_cursorLoc = m_cursorLoc;
                        setCursorPixels(thr_cursorLoc);
                        m_model.fireVideoRegionUpdated();
                        Thread.sleep(CURSOR_BLINK_TIME);


                        // check state before changing pixels
                        if (m_mode == GRAPHICS_MODE) {
                            // Switching to graphics during the sleep skips the erase, so text
                            // pixels are not drawn over graphics.
                            continue;
                        }

                        // erase cursor
                        setFontPixels(thr_cursorLoc);
                        // Each pass shows the cursor for 500 ms, then the restored cell for 500
                        // ms.
                        m_model.fireVideoRegionUpdated();
                        Thread.sleep(CURSOR_BLINK_TIME);

                    }
                    else {
                        // wait for new cursor
                        synchronized (this) {
                            // Waits on this thread object, which is the monitor that processCursor
                            // and shutDown notify.
                            wait();
                        }
                    }

                }
                catch (ArrayIndexOutOfBoundsException aioobe) {
                    System.out.println("This Out of Bounds Exception occurred in Cursor Thread");
                    aioobe.printStackTrace();
                }
                catch (Exception e) {
                    // ignored
                }
            }

        }


    }


    /**
     * Blinks every marked cell: for 500 ms all marked cells are drawn from the reference frame,
     * then for 500 ms they are painted in their background colour. It waits while in graphics
     * mode, while blinking is off or while no cell is marked, until processASCIIdata,
     * processScroll or shutDown notifies it.
     */
    private class CharBlinkingThread extends Thread {

        public CharBlinkingThread() {
            //empty constructor
        }


        public void run() {

            int i = 0;

            while (m_shutDown == false) {
                try {

                    // Rechecked every loop, so disabling blinking or clearing all marks parks the
                    // thread after its current pass.
                    if ((m_mode == GRAPHICS_MODE) || (m_blinkingEnabled == false) || (m_noBlinkingChars <= 0)) {
                        // wait for new frame
                        synchronized (this) {
                            wait();
                        }
                        continue;
                    }

                    if (m_mode == TEXT_MODE && m_blinkingEnabled && m_noBlinkingChars > 0) {

                        // redraw the blinking characters
                        for (i = 0; i < m_blinkingCharLocList.length; i++) {
                            // skipped while in graphics mode
                            if (m_mode != GRAPHICS_MODE && m_blinkingCharLocList[i] > 0) {

                                // set pixels for character at charLoc
                                setFontPixels(i);

                            }
                        }


                        // One refresh per phase instead of per cell, after all marked cells have
                        // been drawn.
                        m_model.fireVideoRegionUpdated();
                        Thread.sleep(CHARACTER_BLINK_TIME);

                        // hide the blinking characters
                        for (i = 0; i < m_blinkingCharLocList.length; i++) {
                            // skipped while in graphics mode
                            if (m_mode != GRAPHICS_MODE && m_blinkingCharLocList[i] > 0) {
                                // fill tile with background
                                clearTile(i);

                            }
                        }

                        // After the hide phase the loop repeats while cells stay marked, so
                        // blinking continues without further notifications.
                        m_model.fireVideoRegionUpdated();
                        Thread.sleep(CHARACTER_BLINK_TIME);

                    }


                }

                catch (ArrayIndexOutOfBoundsException aioobe) {
                    // The index printed is the cell being processed when an index was out of
                    // range; the loop then continues with the next pass.
                    System.out.println("RlEVideoDecoder.CharBlinkingThread: Out of Bounds Exception: i=" + i);
                    aioobe.printStackTrace();
                }
                catch (Exception e) {
                    // ignored
                }
            }

            return;
        }

    }

}
