package ch.randelshofer.media;

/**
 * The Codec interface is implemented by classes which can transcode from one 
 * or more input formats to one or more output formats.<p>
 * Codecs can implement flow control. For example, a codec may require to be fed 
 * with several input buffers before it returns one output buffer. To facilitate
 * flow control, the input and output Buffer object implements the method
 * Buffer.setDiscarded().
 *
 */
public interface Codec {
	/**
	 * Sets the input format.<br>
	 * Returns the selected format, or null if the format is not supported.
	 */
        public Format setInputFormat(Format format);
    /**
     * Sets the output format.<br>
     * Returns the selected format, or null if the format is not supported.
     */
    public Format setOutputFormat(Format format);
    
    
    /**
     * Applies the codec to the input data and returns the result. 
     */
    public void process(Buffer in, Buffer out);

    /**
     * Set the quality of the resulting media on a scale of 0.0 to 1.0 .
     * Set this to 1.0 if you want the highest possible quality.
     * This value is usually merely a hint for the codec.
     * 
     */
    public void setQuality(float newValue);
    
    /**
     * Returns the quality of the resulting media on a scale of 0.0 to 1.0 .
     * Returns 1.0 if the highest possibly quality is used.
     * This value is usually merely a hint for the codec.
     */
    public float getQuality();
}
