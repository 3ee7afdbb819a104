/*
 * Stand-in for the outside library class ch.randelshofer.media.quicktime.QuickTimeWriter (the old
 * Monte Media Library API that MovieMaker is written against). It keeps the members MovieMaker
 * calls and hands them on to org.monte.media.quicktime.QuickTimeWriter of the served
 * ch.randelshofer:org.monte.media:17.1, which writes the real QuickTime movie.
 */
package ch.randelshofer.media.quicktime;

import ch.randelshofer.media.MovieWriter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import org.monte.media.av.Codec;
import org.monte.media.av.FormatKeys;
import org.monte.media.av.codec.video.JPEGCodec;
import org.monte.media.av.codec.video.VideoFormatKeys;

public class QuickTimeWriter implements MovieWriter {

    /** JPEG video track format. */
    public static final org.monte.media.av.Format VIDEO_JPEG = org.monte.media.quicktime.QuickTimeWriter.VIDEO_JPEG;

    private final org.monte.media.quicktime.QuickTimeWriter out;

    public QuickTimeWriter(File file) throws IOException {
        out = new org.monte.media.quicktime.QuickTimeWriter(file);
    }

    /**
     * Adds a video track; timeScale is the number of time units per second of the durations
     * given to writeFrame. Returns the track index.
     */
    public int addVideoTrack(org.monte.media.av.Format format, long timeScale, int width, int height, int depth, int syncInterval) throws IOException {
        int track = out.addVideoTrack(format.get(FormatKeys.EncodingKey), format.get(VideoFormatKeys.CompressorNameKey),
                timeScale, width, height, depth, syncInterval);
        // The served jar registers its codecs for the module path only, so on the class path the
        // JPEG codec is set here the way the served writer would set it up.
        Codec codec = new JPEGCodec();
        org.monte.media.av.Format trackFormat = out.getFormat(track);
        codec.setInputFormat(trackFormat.prepend(FormatKeys.MimeTypeKey, FormatKeys.MIME_JAVA,
                FormatKeys.EncodingKey, VideoFormatKeys.ENCODING_BUFFERED_IMAGE, VideoFormatKeys.DataClassKey, BufferedImage.class));
        codec.setOutputFormat(trackFormat.prepend(FormatKeys.MimeTypeKey, FormatKeys.MIME_QUICKTIME, VideoFormatKeys.DataClassKey, byte[].class));
        out.setCodec(track, codec);
        return track;
    }

    public void writeFrame(int track, BufferedImage image, long duration) throws IOException {
        out.write(track, image, duration);
    }

    public void writeSample(int track, byte[] data, int off, int len, long duration, boolean isSync) throws IOException {
        out.write(track, data, off, len, duration, isSync);
    }

    public void writeSamples(int track, int count, byte[] data, int off, int len, long duration, boolean isSync) throws IOException {
        out.write(track, count, data, off, len, duration, isSync);
    }

    public void close() throws IOException {
        out.close();
    }

    public boolean isVFRSupported() {
        return out.isVFRSupported();
    }

    public boolean isDataLimitReached() {
        return out.isDataLimitReached();
    }
}
