/*
 * Stand-in for the outside library class ch.randelshofer.media.Buffer (the old Monte Media Library
 * API that the tree's Codec interface names): the buffer of the served
 * ch.randelshofer:org.monte.media:17.1 under its old name.
 */
package ch.randelshofer.media;

public class Buffer extends org.monte.media.av.Buffer {
}
