package com.valtarex.kvm.base.io;

/**
 * This interface is used for those class that will receive data pushed from other
 * threads.  Often these objects implement a buffer, Fifo or queue to manager the data pushed
 * to these objects. 
 * 
 * 
 */
public interface DataSink {
	/**
	 * The push method is used to place data into a sink object.
	 * 
	 * @param data The byte array to be pushed.
	 * @param len The length of this data to be pushed.
	 */
	public void push(byte[] data, int len);
	
	/**
	 * The push method is used to place data into a sink object.
	 * 
	 * @param data The byte array to be pushed.
	 * @param offset The offset into the array.
	 * @param len The length of this data to be pushed.
	 */
	public void push(byte[] data, int offset, int len);
}
