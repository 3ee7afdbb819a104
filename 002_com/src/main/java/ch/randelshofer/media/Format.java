/*
 * Empty marker type that the codec's format setters take in and hand back.
 */
package ch.randelshofer.media;

public class Format {
}
