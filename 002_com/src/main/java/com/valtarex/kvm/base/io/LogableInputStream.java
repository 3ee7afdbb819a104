package com.valtarex.kvm.base.io;

import com.valtarex.kvm.base.util.LogPrintStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * This class implements a InputStream that allows the capture of all the
 * date consumed by the decoder and provides a mark/reset functionality.
 * 
 * The data read from the underlying stream can be teed to an output
 * stream; bytes re-read after a reset are only logged once.
 *
 */

public class LogableInputStream extends InputStream {
 /**
  * Same teeing logic as FilteredVideoStream, but each copy is flushed right away.
  */
 InputStream filtered; // Filtered input stream
 OutputStream outputStream; // used to push data out.
 int m_resetByteCount = 0;
 int m_bytesSinceMark = 0;
 int m_markLimit = 0;
 boolean m_isMarkSet = false;

 byte[] m_temporaryBuff = new byte[1];

 public LogableInputStream(InputStream in) {
   filtered = in;
 }

 /**
  * Access method used to retrieve the underlying input stream.
  * @return The input stream.
  */
 public InputStream getFilteredInputStream() {
   return filtered;
 }

 /**
  * Returns the number of bytes that can be read from this buffered input
  * stream without blocking.
  */
 public int available() throws IOException {
   return filtered.available();
 }

 /**
  * Closes this input stream and releases any system resources associated
  * with the stream.
  */
 public void close() throws IOException {
   filtered.close();
 }

 /**
  * Marks the current position in this input stream.
  */
 public void mark(int markLimit) {
   filtered.mark(markLimit);

   // Unlike FilteredVideoStream, the count since the mark is cleared here, so an earlier mark
   // cannot add to it.
   m_bytesSinceMark = 0;
   m_isMarkSet = true;
   m_markLimit = markLimit;
 }

 /**
  * Tests if this input stream supports the mark and reset methods. Since
  * m supports one or more marks, flag true to indicate that this input
  * stream supports the mark and reset methods.
  */
 public boolean markSupported() {
   return filtered.markSupported();
 }

 /**
  * Reads the next byte of data, possibly using buffering to read data from
  * the underlying filtered stream
  */
 public int read() throws IOException {
   int rval = filtered.read();
   if (outputStream != null && rval != -1) {
     m_temporaryBuff[0] = (byte)(rval & 0xff);
     handleMarkAndReset(m_temporaryBuff, 0, 1);
   }
   return rval;
 }

 /**
  * Reads data into the specified byte array, beginning at off, for up to
  * len bytes.
  */
 public int read(byte buf[]) throws IOException {
   int rval = filtered.read(buf);
   if (outputStream != null && rval > 0) {
     handleMarkAndReset(buf, 0, rval);
   }
   return rval;
 }

 /**
  * Reads data into the specified byte array, beginning at off, for up to
  * len bytes.
  */
 public int read(byte buf[], int off, int len) throws IOException {
   int rval = filtered.read(buf, off, len);
   if (outputStream != null && rval > 0) {
       handleMarkAndReset(buf, off, rval);
   }
   return rval;
 }

 /**
  * This routine is used to deal with the mark and reset method before
  * logging the data to the output stream.
  */
 void handleMarkAndReset(byte[] buf, int off, int rval) throws IOException {
   // Bytes re-read after a reset were already logged; skip them and log only the new part.
   if (m_resetByteCount > 0) {
     if (m_isMarkSet) {
       m_bytesSinceMark += rval;
     }
     if (rval > m_resetByteCount){
        outputStream.write(buf, off + m_resetByteCount, rval - m_resetByteCount);
        m_resetByteCount = 0;
     } else {
       m_resetByteCount -= rval;
       if (m_resetByteCount <= 0) {
         m_resetByteCount = 0;
       }
     }
   } else if (m_isMarkSet) {
     m_bytesSinceMark += rval;
     if (m_bytesSinceMark > m_markLimit) {
       m_isMarkSet = false;
       m_markLimit = 0;
       m_bytesSinceMark = 0;
     }
     outputStream.write(buf, off, rval);
   } else {
       outputStream.write(buf, off, rval);
   }
   // Flushed on every call, so the log is current even if the program stops.
   outputStream.flush();
 }

 /**
  * Repositions this stream to the position at the time the mark method
  * was last called on this input stream.
  */
 public void reset() throws IOException {
   filtered.reset();
   m_resetByteCount += m_bytesSinceMark;
   m_bytesSinceMark = 0;
   m_isMarkSet = false;
 }

 /**
  * Skips n bytes of input from this filtered input stream.
  */
 public long skip(long n) throws IOException {
   return filtered.skip(n);
 }

 /**
  * Method to allow an output stream to be set.  Once set, the class will
  * log the bytes read from the input stream to the output stream.
  */
 public void setOutputStream(OutputStream out) {
   outputStream = out;
 }

 public void closeOutputStream()
		 throws IOException
 {
	 if ( outputStream != null )
	 {
		// The field is cleared before close, so reads from here on stop logging and never write to
		// a closed stream.
		OutputStream localTempRef = outputStream;
		outputStream = null;
		localTempRef.flush();
		localTempRef.close();
	 }
 }

 //Unit test for the class
 static void unitTest() {
   try {
     //Generate a test data
     BufferedOutputStream bos = new BufferedOutputStream(
         new FileOutputStream("testdata.bin"));
     for (int ii = 0; ii < 10000; ++ii) {
       bos.write(ii & 0xff);
     }
     bos.flush();
     bos.close();

     //Allocate the classes
     BufferedInputStream bis = new BufferedInputStream(
         new FileInputStream("testdata.bin"));
     LogableInputStream lbis = new LogableInputStream(bis);
     BufferedOutputStream bos2 = new BufferedOutputStream(
         new FileOutputStream("testdata2.bin"));
     lbis.setOutputStream(bos2);

     //Generate a mark/reset event at the fifth byte
     int next = lbis.read();
     int cntr = 0;
     int ii = 0;
     while (next != -1) {
       //Mark and advance 100
       if (cntr == 5) {
         // Reads 100 bytes after a mark and resets; the copy must still equal the source with no
         // bytes repeated.
         lbis.mark(10000);
         for (ii = 0; ii < 100; ++ii)
           lbis.read();
         //Reset the location
         lbis.reset();
       }

       //Increment the counter
       next = lbis.read();
       ++cntr;
     }
     bos2.flush();

     //Check out the files
     BufferedInputStream b2 = new BufferedInputStream(
         new FileInputStream("testdata.bin"));
     BufferedInputStream b3 = new BufferedInputStream(
         new FileInputStream("testdata2.bin"));

     int d2 = 0;
     int d3 = -1;

     next = 0;
     //Read until mismatch of EOF
     do {
       d2 = b2.read();
       d3 = b3.read();
       // Both files are compared byte by byte; a mismatch prints its offset.
       if (d2 == -1 || d2 == d3) {
         ++next;
       } else {
         LogPrintStream.getDefaultInstance().println(" Match failed at offset: " + next);
         break;
       }
     } while (d2 != -1);

     //Check for extra data
     if (d3 != d2) {
       LogPrintStream.getDefaultInstance().println(" Extra bytes in copy start with: " + d2);
     }

     LogPrintStream.getDefaultInstance().println(" Done.");
     //Exit
     System.exit(0);
   } catch (Exception ex) {
     ex.printStackTrace();
   }
 }
 public static void main(String[] args) {
   try {
       unitTest();
   } catch(Exception ex)   {
       ex.printStackTrace();
   }
 }

}
