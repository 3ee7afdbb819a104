/*
 * Replays recorded KVM video by reading packets from a file, URL or byte array on a background
 * thread and pushing each one to a replay decoder session. An entry point records the total size,
 * then process() resets the byte counter, clears any earlier temp file, opens a new one and starts
 * SessionInputThread. That thread loops on readNextPacket until it returns null and then fires
 * BYTES_COMPLETED. readNextPacket parses records according to m_packetFormat and reports progress
 * through property change events. The four DVC decoders are created and registered in the
 * constructor, and doCleanUp closes both streams and deletes the temp file.
 */
package com.valtarex.protocol.replay;

import com.valtarex.base.kvm.AbstractKvmSession;
import com.valtarex.base.kvm.video.IntegerBasedVideoModel;
import com.valtarex.base.kvm.video.VideoPacketFactory;
import com.valtarex.base.kvm.video.VideoPlayerSession;
import com.valtarex.base.kvm.video.VideoRecorderSession;
import com.valtarex.base.protocol.PacketManager;
import com.valtarex.kvm.decoder.dvc.DVCCapturePacket;
import com.valtarex.kvm.decoder.dvc.DVCVideoPacket;
import com.valtarex.kvm.decoder.dvc.Dvc15PacketDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc23PacketDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc7GrayToRGBDecoder;
import com.valtarex.kvm.decoder.dvc.Dvc7ToRGBDecoder;
import com.valtarex.kvm.decoder.dvc.EDVCPacket;
import com.valtarex.kvm.decoder.jpeg.JpegDecoder;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.packet.kvm.VideoPacket;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.Date;

/*******************************************************************************
 * This class implements the video session using the client decoders.
 ******************************************************************************/
public class DVCReplayKVMSession extends AbstractKvmSession {
    private static final String TRACE_CONTEXT = "DVCReplayKVMSession";
    /**
     * Property names sent to listeners: BYTES_AVAILABLE carries the total size, BYTES_PROCESSED
     * the running count, BYTES_COMPLETED carries its own name as the value, and PLAYBACK_ERROR is
     * set with the Date of the failure.
     */
    public static final String BYTES_AVAILABLE = "BYTES_AVAILABLE";
    public static final String BYTES_PROCESSED = "BYTES_PROCESSED";
    public static final String BYTES_COMPLETED = "BYTES_COMPLETED";
    public static final String DECODER_TYPE = "DECODER_TYPE";
    public static final String PLAYBACK_ERROR = "PLAYBACK_ERROR";
    /**
     * Format selectors for readNextPacket; only EDVC and CAPTUREDVC get their own parsing, and
     * every other value, RAW and CAPTUREJEPG included, is read as plain 1024-byte chunks.
     */
    public static final int PACKET_FORMAT_RAW = 1;
    public static final int PACKET_FORMAT_EDVC = 2;
    public static final int PACKET_FORMAT_CAPTUREDVC = 3;
    public static final int PACKET_FORMAT_CAPTUREJEPG = 4;
    /**
     * A new temp file is created on every process() call, with the prefix and extension below
     * passed to File.createTempFile, which inserts a unique part between them.
     */
    private File m_outputReplayFile = null;
    protected String m_outputReplayFilename = "kvm-replay-";
    protected String m_outputReplayFileExtension = ".dvc";
    protected int m_packetFormat = PACKET_FORMAT_CAPTUREDVC;

    /**
     * Wraps whichever stream process() received; readNextPacket and scanAheadForNextPacket both
     * read from it, so a mark and reset in the scan moves the position the next record is read
     * from.
     */
    protected DataInputStream m_inputStream;

    protected DataOutputStream m_outputStream;
    protected PacketManager m_requestManager;
    protected SessionInputThread m_inputProcessor;
    /**
     * Keeps a pool of ten DVCCapturePacket objects; newVideoPacket blocks while the pool is empty
     * until the decoder releases one.
     */
    protected DVCVideoPacketFactory m_videoPacketFactory = new DVCVideoPacketFactory(this);
    protected Dvc7ToRGBDecoder m_decoderDVC7 = new Dvc7ToRGBDecoder();
    protected Dvc7GrayToRGBDecoder m_decoderDVC7Gray = new Dvc7GrayToRGBDecoder();
    protected Dvc15PacketDecoder m_decoderDVC15 = new Dvc15PacketDecoder();
    protected Dvc23PacketDecoder m_decoderDVC23 = new Dvc23PacketDecoder();
    protected JpegDecoder m_aspeedDecoder;
    private static final int DVR_FILE_HEADER_SIZE = 48;

    /**
     * The model and decoder session must exist before the decoders are enabled and added, because
     * addDecoder is called on m_videoDecoderSession.
     */
    public DVCReplayKVMSession() {
        super();
        m_videoModel = new IntegerBasedVideoModel();
        m_videoDecoderSession = new DVCReplayVideoDecoderSession(this);

        m_decoderDVC7.setEnabled(true);
        m_decoderDVC7Gray.setEnabled(true);
        m_decoderDVC15.setEnabled(true);
        m_decoderDVC23.setEnabled(true);

        m_videoDecoderSession.addDecoder(m_decoderDVC7);
        m_videoDecoderSession.addDecoder(m_decoderDVC7Gray);
        m_videoDecoderSession.addDecoder(m_decoderDVC15);
        m_videoDecoderSession.addDecoder(m_decoderDVC23);
    }

    /**
     * stopThread only sets a flag that the thread checks between packets, so a read already in
     * progress still finishes; the counter is then zeroed and announced.
     */
    public void reset() {
        if (null != m_inputProcessor) {
            m_inputProcessor.stopThread();
        }
        bytesProcessed = 0;
        firePropertyChange(BYTES_PROCESSED, bytesProcessed);
    }

    public int getPacketFormat() {
        return m_packetFormat;
    }

    public void setPacketFormat(int packetFormat) {
        this.m_packetFormat = packetFormat;
    }

    /**
     * With no live connection, these session operations do nothing or return fixed values.
     */
    @Override
    public void requestScreenRefresh() throws IOException {

    }

    public void startSession() throws IOException {

    }

    public int send(int i, Object classType, Object message) throws IOException {
        return 0;
    }

    public void setHasInputFocus(boolean hasInputFocus) {
    }

    public boolean notifyMissingVideoPacket(int cnt1, int cnt2) {
        return false;
    }

    /**
     * Set by the process entry point before process() runs; scanAheadForNextPacket uses it as its
     * bound and mark limit.
     */
    private long bytesAvailable = 0;
    private long bytesProcessed = 0;

    public void processFile(File file) throws IOException {
        bytesAvailable = file.length();
        // The stream is left open for the reader thread and is closed later by doCleanUp.
        InputStream stream = new BufferedInputStream(new FileInputStream(file));
        process(stream);
    }

    public void processURL(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        // getContentLength returns -1 when the size is unknown; scanAheadForNextPacket then skips
        // its search because available() is never <= -1, so a zero-length record ends playback.
        bytesAvailable = connection.getContentLength();
        process(new BufferedInputStream(connection.getInputStream()));
    }

    public void processData(byte[] data) throws IOException {
        bytesAvailable = data.length;
        process(new ByteArrayInputStream(data));
    }

    /**
     * Order matters: counters are announced first, the previous temp file is removed, the streams
     * are replaced, and only then is any old thread told to stop and a new one started.
     */
    private void process(InputStream stream) throws IOException {
        bytesProcessed = 0;

        firePropertyChange(BYTES_AVAILABLE, bytesAvailable);
        firePropertyChange(BYTES_PROCESSED, bytesProcessed);

        // Cleanup runs only when the previous temp file still exists.
        if (null != m_outputReplayFile) {
            if (m_outputReplayFile.exists()) {
                doCleanUp();
            }
        }

        Trace.logInfo(TRACE_CONTEXT, "m_outputReplayFilename:: " + m_outputReplayFilename);
        m_outputReplayFile = File.createTempFile(m_outputReplayFilename, m_outputReplayFileExtension);

        m_inputStream = new DataInputStream(stream);
        m_outputStream = new DataOutputStream(new FileOutputStream(m_outputReplayFile));

        try {
            // Requests to the remote side are discarded during replay because sendRequest is
            // overridden to do nothing.
            m_requestManager = new PacketManager(m_outputStream) {
                @Override
                public void sendRequest(KvmPacket p) {
                }
            };

            if (null != m_inputProcessor) {
                m_inputProcessor.stopThread();
            }
            m_inputProcessor = new SessionInputThread();
            m_inputProcessor.start();

        } catch (Exception e) {
            // Any failure here reaches the caller as an IOException that carries only the original
            // message.
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    public InputStream getVideoStream() {
        return m_inputStream;
    }

    public PacketManager getRequestManager() {
        return m_requestManager;
    }

    /**
     * Wraps one raw chunk with a fixed 1024x768 geometry, and the chunk is never marked as the
     * beginning or end of a frame.
     */
    class RawDVCVideoPacket implements VideoPacket, DVCVideoPacket {
        protected byte[] m_data = new byte[1024];
        protected int m_dataLength;

        /**
         * Copies into the packet's own 1024-byte buffer, so length must not exceed 1024;
         * readNextPacket never passes more than that.
         */
        public void set(byte[] data, int length) {
            System.arraycopy(data, 0, m_data, 0, length);
            m_dataLength = length;
        }

        public int getPacketLength() {
            return m_dataLength;
        }

        public byte[] getVideoData() {
            return m_data;
        }

        public int getVideoDataLength() {
            return m_dataLength;
        }

        public int getHeight() {
            return 768;
        }

        public boolean getIsBOF() {
            return false;
        }

        public boolean getIsEOF() {
            return false;
        }

        public int getWidth() {
            return 1024;
        }
    }

    /**
     * Returns null at end of data or on any error, and a null ends the input thread's loop.
     */
    protected VideoPacket readNextPacket() throws IOException {
        try {
            VideoPacket packet = null;

            if (m_packetFormat == PACKET_FORMAT_CAPTUREDVC) {
                // Capture record: a 4-byte big-endian length that counts the whole record, then 16
                // header bytes and the payload; a length of 1044 gives 16 header bytes and 1024
                // payload bytes.
                int packetLength = m_inputStream.readInt();

                bytesProcessed += packetLength;

                // A zero length means the record is damaged, so the next marker is searched for
                // and its distance is used as the length; 0 comes back if nothing is found.
                if (0 == packetLength) {
                    packetLength = scanAheadForNextPacket();
                }

                // Anything shorter than the 4-byte length plus the 16-byte header cannot hold a
                // record and is treated as the end.
                if (packetLength < 20) {
                    return null;
                }
                byte[] headerData = new byte[16];

                m_inputStream.readFully(headerData);
                byte[] videoData = readPacketData(packetLength - 20);

                // Taken from the factory pool, so this may block until the decoder releases a
                // packet.
                packet = m_videoPacketFactory.newVideoPacket(DVCCapturePacket.class);

                ((DVCCapturePacket) packet).setData(headerData, videoData);

            } else if (m_packetFormat == PACKET_FORMAT_EDVC) {
                // EDVC uses the same layout as the capture format, but it has no zero-length
                // recovery and allocates a new packet each time instead of using the pool.
                int packetLength = m_inputStream.readInt();

                bytesProcessed += packetLength;

                if (packetLength < 20) {

                    return null;
                }
                byte[] headerData = new byte[16];

                m_inputStream.readFully(headerData);
                byte[] videoData = readPacketData(packetLength - 20);

                packet = new EDVCPacket();

                ((EDVCPacket) packet).setData(headerData, videoData);

            } else {
                // A single read may return fewer than 1024 bytes; -1 at end of stream leaves
                // packet null.
                byte[] videoData = new byte[1024];
                int videoDataLength = 0;

                videoDataLength = m_inputStream.read(videoData);

                bytesProcessed += videoDataLength;

                if (videoDataLength != -1) {
                    packet = new RawDVCVideoPacket();
                    ((RawDVCVideoPacket) packet).set(videoData, videoDataLength);
                }
            }

            // Fired after every read attempt, including the final one that returns null.
            firePropertyChange(BYTES_PROCESSED, bytesProcessed);

            return packet;

        } catch (OutOfMemoryError oome) {
            // Out-of-memory and unexpected exceptions are logged and flagged through
            // PLAYBACK_ERROR, and playback then stops through the null return.
            System.out.println("DVCReplayKVMSession.showError() [" + oome.toString() + "]");
            setProperty(PLAYBACK_ERROR, new Date());
        } catch (IOException ioe) {
            // I/O failures, including EOFException from a truncated record or a scan that finds no
            // marker, are only logged before returning null.
            System.out.println("DVCReplayKVMSession.readNextPacket() " + ioe.toString());
        } catch (Exception ex) {
            System.out.println("DVCReplayKVMSession.showError() [" + ex.toString() + "]");
            setProperty(PLAYBACK_ERROR, new Date());
        }
        return null;
    }

    /**
     * Reads exactly length bytes in pieces of up to 8192, so 20000 bytes take 8192, 8192 and 3616.
     * The buffer grows as data arrives, an early end throws EOFException, and a length of 0
     * returns an empty array.
     */
    private byte[] readPacketData(int length) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;

        while (remaining > 0) {
            int read = m_inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }

    /**
     * Returns the record length recovered after a zero length, measured from the current position
     * to the next 0xDEADBEEF marker, leaving the stream where it started; returns 0 if the search
     * is skipped.
     */
    private int scanAheadForNextPacket() throws IOException {
        System.out.println("DVCReplayKVMSession.scanAheadForNextPacket() * * * * * * * * * * * * * * * * * *");
        System.out.println("DVCReplayKVMSession.scanAheadForNextPacket() Packet Length of ZERO found!");

        int missingPacketLength = 0;
        int recoveringPacketLength = 4;

        if (m_inputStream.available() <= bytesAvailable) {
            // The mark must survive reading all the way to the marker, so the limit is the
            // remaining declared size.
            int markLimit = (int) (bytesAvailable - bytesProcessed);

            m_inputStream.mark(markLimit);

            // The last capture time from the decoder session is logged only to help place the
            // damaged spot.
            int timeStamp = ((DVCReplayVideoDecoderSession) m_videoDecoderSession).getLastPacketTime();
            Date packetDate = new Date(timeStamp);

            System.out.println("DVCReplayKVMSession.scanAheadForNextPacket() Packet Timestamp [" + timeStamp + "]["
                    + packetDate.toString() + "]");

            System.out.println("DVCReplayKVMSession.scanAheadForNextPacket() Position ["
                    + Long.toHexString(bytesProcessed) + "] Marker Start");

            // The first four bytes after the mark are skipped, so a marker is only found at offset
            // 4 or later.
            m_inputStream.readInt();
            int readInt = 0;
            int count = 4;

            int leader1 = 0xde;
            int leader2 = 0xad;
            int leader3 = 0xbe;
            int leader4 = 0xef;

            // search byte by byte for the 0xDEADBEEF marker
            while (m_inputStream.available() <= bytesAvailable) {
                count++;

                // readByte throws EOFException at end of stream when no marker turns up, and that
                // propagates to readNextPacket.
                byte readByte = m_inputStream.readByte();

                readInt = readByte & 0xff;

                if (readInt == leader1) {
                    count++;
                    readByte = m_inputStream.readByte();
                    readInt = readByte & 0xff;

                    if (readInt == leader2) {
                        count++;
                        readByte = m_inputStream.readByte();
                        readInt = readByte & 0xff;

                        if (readInt == leader3) {
                            count++;
                            readByte = m_inputStream.readByte();
                            readInt = readByte & 0xff;

                            if (readInt == leader4) {
                                // The stream returns to the mark just after the zero length, so
                                // the caller reads the header and payload from there.
                                m_inputStream.reset();

                                // A marker starting at offset 100 gives count 104 and a result of
                                // 100; the caller then reads 16 + 80 = 96 bytes, stopping 4 bytes
                                // before the marker, where the next length is read.
                                missingPacketLength = count - recoveringPacketLength;

                                break;
                            }
                        }
                    }
                }
            }
        }

        System.out.println("DVCReplayKVMSession.scanAheadForNextPacket() Position ["
                + Long.toHexString(bytesProcessed + missingPacketLength) + "] Marker End");

        System.out.println("DVCReplayKVMSession.scanAheadForNextPacket() Missing Packet Length ["
                + Long.toHexString(missingPacketLength) + "]["
                + NumberFormat.getIntegerInstance().format(missingPacketLength) + "]");
        System.out.println("DVCReplayKVMSession.scanAheadForNextPacket() * * * * * * * * * * * * * * * * * *");

        return missingPacketLength;
    }

    /**
     * Reader thread that feeds packets from the input stream to the decoder session until the data
     * ends or it is stopped.
     */
    class SessionInputThread extends Thread {
        boolean m_stopThread = false;

        SessionInputThread() {
            super("DVC Passthrough Session");
        }

        @Override
        public void run() {
            try {
                // Listeners learn the session is running before the first read blocks.
                fireSessionRunning();

                while (!m_stopThread) {
                    VideoPacket aPacket = readNextPacket();
                    // The count also includes the final attempt that returned null.
                    m_receivedPacketCount++;

                    if (aPacket == null) {
                        firePropertyChange(BYTES_COMPLETED, BYTES_COMPLETED);

                        break;
                    }
                    getVideoDecoderSession().pushPacket(aPacket);
                }
            } catch (Throwable e) {
                // Any throwable ends the thread after its stack trace is printed, without firing
                // BYTES_COMPLETED.
                e.printStackTrace();
            }
        }

        /**
         * The flag is checked only before each read, so a blocking read or a wait in the packet
         * pool completes first.
         */
        public void stopThread() {
            m_stopThread = true;
        }
    }

    public long getTotalPacketCount() {
        return 0;
    }

    public boolean isConTypePrimary() {
        return false;
    }

    public void setVideoOverPrimary(boolean b) {
    }

    public boolean isVideoOverPrimary() {
        return false;
    }

    public int getProtocolMajorVersion() {
        return 0;
    }

    public int getProtocolMinorVersion() {
        return 0;
    }

    /**
     * Announces completion, waits up to 1000 for queued decoder input to drain, and then stops the
     * decoder session; the streams and temp file stay open until doCleanUp.
     */
    @Override
    public void closeConnection() throws IOException {
        firePropertyChange(BYTES_COMPLETED, BYTES_COMPLETED);

        System.out.println("KVMSession session shutdown is waiting for decoder input to be consumed.");
        m_videoDecoderSession.waitForDecoderInputConsumed(1000);
        System.out.println("KVMSession session decoder input has been consumed.");

        m_videoDecoderSession.stopSession();
    }

    public VideoPacketFactory getVideoPacketFactory() {
        return m_videoPacketFactory;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        m_propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * A null old value means PropertyChangeSupport never suppresses the event, so firing
     * BYTES_PROCESSED 0 twice still notifies listeners both times.
     */
    public void firePropertyChange(String name, Object value) {
        m_propertyChangeSupport.firePropertyChange(name, null, value);
    }

    public VideoPlayerSession getVideoPlayerSession() {
        return null;
    }

    public VideoRecorderSession getVideoRecorderSession() {
        return null;
    }

    public void setRLEDecoderActive() {
    }

    public void processFontTableMessage(FontTableMessage message) {
    }

    public void setColorPalette(int[] colorPalette) {
    }

    /**
     * The JPEG decoder is created and registered on first use, and unlike the DVC decoders it is
     * not enabled here.
     */
    public JpegDecoder getASpeedDecoder() {
        if (m_aspeedDecoder == null) {
            m_aspeedDecoder = new JpegDecoder();
            addVideoDecoder(m_aspeedDecoder);
        }
        return m_aspeedDecoder;
    }

    /**
     * The decoder session picks this getter from a capture packet's data type; the constructor
     * already set the field, so the creation branch runs only if the field has been cleared.
     */
    public Dvc15PacketDecoder getDecoderDVC15() {
        if (m_decoderDVC15 == null) {
            m_decoderDVC15 = new Dvc15PacketDecoder();
            addVideoDecoder(m_decoderDVC15);
            m_decoderDVC15.setEnabled(true);
        }
        return m_decoderDVC15;
    }

    public Dvc23PacketDecoder getDecoderDVC23() {
        if (m_decoderDVC23 == null) {
            m_decoderDVC23 = new Dvc23PacketDecoder();
            addVideoDecoder(m_decoderDVC23);
            m_decoderDVC23.setEnabled(true);
        }
        return m_decoderDVC23;
    }

    public Dvc7ToRGBDecoder getDecoderDVC7() {
        if (m_decoderDVC7 == null) {
            m_decoderDVC7 = new Dvc7ToRGBDecoder();
            addVideoDecoder(m_decoderDVC7);
            m_decoderDVC7.setEnabled(true);
        }
        return m_decoderDVC7;
    }

    public Dvc7GrayToRGBDecoder getDecoderDVC7Gray() {
        if (m_decoderDVC7Gray == null) {
            m_decoderDVC7Gray = new Dvc7GrayToRGBDecoder();
            addVideoDecoder(m_decoderDVC7Gray);
            m_decoderDVC7Gray.setEnabled(true);
        }
        return m_decoderDVC7Gray;
    }

    /**
     * Closes input before output and then deletes the temp file; an IOException while closing
     * skips the remaining steps, and delete's result is only logged.
     */
    public void doCleanUp() {
        System.out.println("DVCReplayKVMSession.doCleanUp()");

        try {
            if (null != m_inputStream) {
                m_inputStream.close();
            }
            if (null != m_outputStream) {
                m_outputStream.close();
            }
            if (null != m_outputReplayFile) {
                boolean deleteResult = m_outputReplayFile.delete();

                System.out.println("DVCReplayKVMSession.doCleanUp() Temporary File Deleted [" + deleteResult + "]");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
