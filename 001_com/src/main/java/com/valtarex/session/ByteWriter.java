package com.valtarex.session;

/**
 * The interface for writing bytes
 * 
 * 
 */
public interface ByteWriter {

    /**
     * Write a byte
     * 
     * @param b the byte to write
     */
	void writeByte(byte b);

    /**
     * Write a byte array
     * 
     * @param data the bytes to write
     * @param length the length
     */
	void writeBytes(byte[] data, int length);
	
}
