package com.valtarex.kvm.dvc7;

import java.io.DataInputStream;
import java.io.IOException;

public class DumpDvc7 {

	//
	// Video Commands
	//

	/** Video Codec Command Values. */
	class VideoCommands {
		
		// Video Commands
		final private static byte BF = (byte) 0x60; // Begin Frame Command (identical to MS)
		final private static byte NC = (byte) 0x00; // No Change Command
		final private static byte CA = (byte) 0x40; // Copy Above Command
		final private static byte CL = (byte) 0x20; // Copy Left Command
		final private static byte MS = (byte) 0x60; // Make Spans Command
		final private static byte MP = (byte) 0x80; // Make Pixel Command
		final private static byte EF = (byte) 0x70; // End Hextile Command

		// Video Command Masks
		final private static byte CMD_MASK = (byte) 0xE0; // Command Mask
		final private static byte RC_MASK = (byte) 0x1F; // Repeat Count Mask
		final private static byte RC_SIZE = 5;

	}
	
	
    int targetWidth = 1024;
    int targetHeight = 768;
    int frameNumber = 0;
    int sequenceNumber = 0;
    
	private boolean PRINT_DATA = false;
	private boolean PRINT_COMMANDS = true;
	private boolean newPixelsInParts;
	
	private int oldY = 0;
	private int bottomY = 0;
	private int imageDataIndex = 0;
	private int saveStartImageDataIndex = 0;
	
	private byte commandType = VideoCommands.BF; // command
	/**
	 * When true, a repeat count or an extended MS left open at the end of a packet continues in
	 * the next call.
	 */
	private boolean dvcType4 = true; 	// allows commands to continue into the next packet

	private boolean msFlag = false;

	// number of printed steps
	int m_stepCount = 0;

	// pixel count of the extended MS command being read
	int m_msCount;
    
	public DumpDvc7() {
    	dvcType4 = dvcType4; // use this line to avoid warning
	}

	private byte countRepeats = 0;
	private boolean repeatFlag = false; // false:normal state, true:keep accumulating repeatCountAccumulator
	private int repeatCountAccumulater = 0;

	/**
	 * Reads one packet of video data from the stream and prints each decoded command.
	 * A repeat count that is not finished at the end of a packet is carried over
	 * to the next call unless this is the final packet.
	 * 
	 * @param videoStream stream holding the video data
	 * @param videoSize length of video data in DVC_VIDEO packet
	 * @param beginState true if we are starting a new frame
	 * @param finalPacket true if this is the last packet of the frame
	 */
	public 
	void doDecompress(DataInputStream videoStream, int videoSize, boolean beginState, boolean finalPacket)
		throws ArrayIndexOutOfBoundsException, IOException {
		int videoByte = 0;
		int bytesRead = 0;
		int printColumn = 0; // used to format the printing of data

		System.out.println(" New Packet BOF("+beginState+"), EOF("+finalPacket+").");
    	// Without carry-over, every packet starts from a clean command state.
    	if (!dvcType4) {
    		commandType = VideoCommands.BF;
        	msFlag = false;
    	}
    	
    	// A frame start moves the position back to the first pixel and drops any state left from
    	// the previous packet.
    	if (beginState) {
			imageDataIndex = 0; // start new frame at top
	    	commandType = VideoCommands.BF;
	    	newPixelsInParts = false;
	    	oldY = 0;
	    	msFlag = false; // we don't want to declare state until we see command
        	repeatFlag = false; // new state for this packet must come next
    	}

		bytesRead = 0; // we want to know when we've used up the data
    	saveStartImageDataIndex = imageDataIndex;
		
	   	for (;;) {
	   		
    		// debug
    		if (m_stepCount >= 4658) {
    			oldY = 123455;
    		}
		    // Throws EOFException if the stream ends before videoSize bytes have been read.
		    videoByte = videoStream.readUnsignedByte();
			
			
			// When PRINT_DATA is on, we want to see ALL the data coming in, even if from ignored packets.
			if (PRINT_DATA == true) {
				System.out.print(" 0x" + Integer.toHexString(videoByte));
				printColumn++;
				if (printColumn >= 32) {
					printColumn = 0;
					System.out.println();
				}
			}
			bytesRead++;				
			
			// ================ Special processing for MS command ===============
	    	if (msFlag) {
	    		// we are waiting for a MSE type command: 7 pixels plus possible extended
	    		m_msCount += 7;
				imageDataIndex += 7;
				if ((videoByte & 0x80) == 0) { // MSE final
    				System.out.println("" + m_stepCount++ + " - MS extended( " + (m_msCount + 4) + "), imageDataIndex = " + imageDataIndex);
    				m_msCount = 0;
    				msFlag = false;
				}
				// bail if all data used up for this packet.
				if (bytesRead >= videoSize) {
					break;
				}
				continue;
			}

    		//================Nomal command processing =================================
		    // get command code from highest 3 bits of first byte
		    byte cmdCode = (byte) (videoByte & ~VideoCommands.RC_MASK); // & 1110 0000
		
		    // A byte of the same type as the pending run extends its count by 5 more bits; bytes
		    // 0x03 then 0x01 give 3 | 1 << 5 = 35, processed as 37 pixels.
		    if (repeatFlag) {
		    	// catch the case of multiple repeats: we come in here for accumulating repeat counts
		    	// with new command coming in.
		    	if (cmdCode == commandType) {
		    		// more repeats, add them on and move to the next command
		    		countRepeats++;
		    		repeatCountAccumulater |= ((videoByte & VideoCommands.RC_MASK) << (countRepeats * VideoCommands.RC_SIZE));
		    		// checking for bad repeat count
					if (repeatCountAccumulater > (targetWidth * targetHeight)) {
						System.out.println("Decompress: ERROR: Bad repeat count="
							+ repeatCountAccumulater
							+ " frameNumber="
							+ frameNumber + " sequenceNumber="
							+ sequenceNumber);
					}		    		
    				if (bytesRead >= videoSize) { // no more data in packet?
    					if (bytesRead > videoSize) {
    						// this should never happen
    						System.out.println("Decompress: ERROR2: bytesRead > videoSize, bytesRead="
    							+ bytesRead + ", videoSize="
    							+ videoSize + " frameNumber="
    							+ frameNumber + " sequenceNumber="
    							+ sequenceNumber);
    					}
						// At the end of the data the run is processed now only if it cannot
						// continue into the next packet; otherwise it stays pending.
						if (!dvcType4 || finalPacket) { // NOT repeat spanning packet: We have to do it now!
				    		processRunLengthCommand(repeatCountAccumulater, commandType, targetWidth);
				    	}	
    				}  else {
    					// we have more data to read for this packet: loop back to get it.
    					continue; 
    				}
		    	} else {
		    		// a different command ends the accumulated repeat count: process it now
		    		processRunLengthCommand(repeatCountAccumulater, commandType, targetWidth);
		    	}
		    }

		    switch(cmdCode){ 
				// Repeat encoding: grouped together 
		    	// all of which handle extended repeat lengths.

	    		case VideoCommands.NC:
	    		case VideoCommands.CA:
		    	case VideoCommands.CL:
	    		      // A continuation byte that ended the packet falls through to here, and the
	    		      // type check keeps it from restarting the run.
	    		      if (cmdCode != commandType) {
		    	        // calculate repeat count without any extended repeat counts
	    	        	repeatCountAccumulater = (videoByte & VideoCommands.RC_MASK);
	    	        	repeatFlag = true;
	    	        	countRepeats = 0;
	    		      }
		    		break;
		    		
		        case VideoCommands.MS: // got a MS command
		        	if (PRINT_COMMANDS == true) {}
					// A plain MS always covers 4 pixels; bit 4 means extension bytes follow, and
					// they are handled at the top of the loop.
					imageDataIndex += 4;
		    		if ((videoByte & 0x10) != 0) { // extended MS
		    	        msFlag = true; // we need to wait for more: defer to future processing
		    		} else {
		    			System.out.println("" + m_stepCount++ + " - MS(4), "  + " imageDataIndex = " + imageDataIndex);
		    		}
		    		break;
		    		
		        default:
		        	// is MP command?
		            if ((videoByte & 0x80) != 0) { // direct index MP command?
		            	if (PRINT_COMMANDS == true) {
		        	        System.out.println(""+m_stepCount+++" - MP("+ videoByte+ "), imageDataIndex = " + imageDataIndex);
		            	}
		        		imageDataIndex += 1;
		      		} else {
		    	        System.err.println("Unknown video command received, got: "
		      	          	        + cmdCode);
		    	        // System.exit ends the whole process, not just this dump.
		    	        videoStream.close();
		    	        System.exit(0);
		       		}
		        break;

		    } // end switch

		    // Remembered so that the next byte can be recognised as an extension of this command's
		    // repeat count.
		    commandType = cmdCode; // save state for next time around
		    
			if (bytesRead >= videoSize) {
				// we have consumed all the data of this packet
				
				if (repeatFlag && (!dvcType4 || finalPacket)) {
		    		processRunLengthCommand(repeatCountAccumulater, commandType, targetWidth);
		    	}	

				// An extended MS still open here cannot continue, so only its first 4 pixels are
				// reported.
				if (msFlag && !dvcType4) {
					// an extended MS cannot continue into the next packet: report it as done
					System.out.println("" + m_stepCount++ + " - MS(4), "  + " imageDataIndex = " + imageDataIndex);
				}
				break; // exit out of loop with count consumed.
			}

	   	} // end for

		// check state is correct still for single call loop to this top routine
		if (bytesRead > videoSize) {
			System.out.println("Decompress: ERROR: bytesRead > videoSize, bytesRead=" + bytesRead
				+ ", videoSize=" + videoSize
				+ " frameNumber=" + frameNumber
				+ " sequenceNumber=" + sequenceNumber);
		}
		// check to see if we hit the size of the frame in all our processing in the frame?
		if (dvcType4 && finalPacket && (imageDataIndex != (targetWidth * targetHeight))) {
			System.out.println("Decompress: eof with imageDataIndex=" + imageDataIndex
				+ " frameNumber=" + frameNumber
				+ " sequenceNumber=" + sequenceNumber);
		}
			
		// Make sure we get to the last scan line we updated 
		// even if this call does not accomplish it.		
		if (newPixelsInParts == true) bottomY = (imageDataIndex + (targetWidth - 1)) / targetWidth;
		
		return; // no errors
	}
	
	
	// Can be called where repeat count 
	// is completed, or at the next packet if a MS/MSE command interrupts the
	// repeat count. repeat count should be completed by the time the next packet is processed.
	void processRunLengthCommand(int repeatCount, int commandType, int width) {
		// The encoded count is the run length minus 2, so a count of 0 is a run of 2; the printed
		// count includes the 2.
		repeatCount += 2; // we add in 2 for all run lengths
		int count = repeatCount;

		switch(commandType) {
			case VideoCommands.NC: 
				// no change in the buffer, just add it on for imageDataIndex
	        	// 2^19 = 524288
	            if (repeatCount > 524288) {
	            	
	            	int startY = (imageDataIndex + (width - 1)) / width;

	                oldY = (imageDataIndex + (repeatCount - ((width - 1)))) / width;
	            	
	            	newPixelsInParts = true;
	            }
	            imageDataIndex += repeatCount;
	        	System.out.println("" + m_stepCount++ + " - NC(" + count + "), imageDataIndex = " + imageDataIndex);
	            break;

	    	case VideoCommands.CL: 
	            // Copy left needs at least one pixel before the position.
	            if (imageDataIndex < 1) { // test for inconsistancy
			    	System.out.println("ERROR: copy left index = " + imageDataIndex);	            	
	            }

	        	while (repeatCount-- > 0) {
	        		imageDataIndex++;
	        	}
		    	System.out.println("" + m_stepCount++ + " - CL(" + count + "), imageDataIndex = " + imageDataIndex);
	            break; 
	            
	    	case VideoCommands.CA:
	        	// there is nothing above the first line
	            if (imageDataIndex < width) { // test for inconsistancy
			    	System.out.println("ERROR: copy above index = " + imageDataIndex);	            	
	            }
	        	while (repeatCount-- > 0) {
	        		imageDataIndex++;
	        	}
		    	System.out.println("" + m_stepCount++ + " - CA(" + count + "), imageDataIndex = " + imageDataIndex);
	        	break;
	        	
	    	default:
	    		// do nothing
		}
		// Runs end here, so the next byte of any type starts fresh.
		repeatFlag = false; // new state for repeat counts
        countRepeats = 0;  
	}
    
	// return new areas to update
	public boolean areNewPixelsInParts(){
		return newPixelsInParts;
	}

}
