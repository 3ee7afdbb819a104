package com.valtarex.kvm.base.io;

import com.valtarex.kvm.base.util.EndianXForm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class provides a set of methods for writing various
 * data types into a stream, but allow the correct endian transformation to 
 * occure. 
 *
 */
public class DataOutputStreamEndian extends DataOutputStream {
	private static final String TRACE_CONTEXT = "VideoViewer";

  /**
   * Constructor.  The is then used to allocate this object.
   *
   * @param output The output stream.
   */
  public DataOutputStreamEndian(OutputStream output) {
    super(output);
  }

  /*
   * This method allows an in to be written into the output stream.
   */
  public void writeIntEndian(int value) throws IOException {
    // The value is transformed before DataOutputStream writes it high byte first, so the wire
    // order follows EndianXForm.
    super.writeInt(EndianXForm.transForm(value));
  }

  /*
   * This method allows a short value to be written 
   * into the output stream.
   */
  public void writeShortEndian(short value) throws IOException {
    super.writeShort(EndianXForm.transForm(value));
  }

  /*
   * This method allows a long value to be written 
   * into the output stream.
   */
  public void writeLongEndian(long value) throws IOException {
    super.writeLong(EndianXForm.transForm(value));
  }

	/**
	 * This method allows an array of bytes to be written to the stream and
	 * properly converts the data if needed. 
	 */
	public void writeByteArrayEndian(byte[] array) throws IOException 
  {
		try
		{
			// A NullPointerException here is swallowed, so a null array writes nothing and raises
			// no error.
			super.write(EndianXForm.transForm(array));
		}
		catch ( java.lang.NullPointerException exp )
		{
			
		}
	}
	
	/**
	 * Passes straight through without any endian transform.
	 */
	public void write(byte[] b) throws IOException {
	    super.write(b);
	}
	
	public void write(byte[] b, int b1, int b2) throws IOException {
	    super.write(b,b1,b2);
	}
}
