package ch.randelshofer.media;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Interface for writing a movie file.
 *
 */
public interface MovieWriter {
    /**
      * Writes a compressed frame of the specified duration
      * to the movie file.
      * Writing is done asynchronously with respect to the calling thread.
      */
    public void writeFrame(int track, BufferedImage p, long duration) throws IOException;
    /**
      * Writes a compressed sample of the specified duration to the movie file.
      * Writing is done asynchronously with respect to the calling thread.
      */
    public void writeSample(int track, byte[] data, int off, int len, long duration, boolean isSync) throws IOException;
    /**
      * Writes multiple compressed samples of the specified total duration to the
      * movie file.
      * Writing is done asynchronously with respect to the calling thread.
     */
    public void writeSamples(int track, int count, byte[] data, int off, int len, long duration, boolean isSync) throws IOException;
      /**
       * Finish the movie file.
       * This method blocks until all frames have been written to disk.
       */
    public void close() throws IOException;
    
    /**
     * Returns true if this MovieWriter supports variable frame rate.
     */
    public boolean isVFRSupported();
    
    /**
     * Returns true if this MovieWriter has reached the limit
     * of the media data it can write.
     */
    public boolean isDataLimitReached();
}
