package com.valtarex.packet.avsp;

public class KeyboardLEDResponse extends ResponsePacket {

	private boolean scrollLockSet 					 			= false;
	private boolean numLockSet 									= false;
	private boolean capsLockSet 								   = false;
	private boolean composeModeIndicatorSet               = false;
	private boolean kanaLockIndicatorSet                  = false;
	
	private byte   ledStatus;

	public KeyboardLEDResponse(int packetType) {
		super(packetType);
		m_packetLength = 16;
	}	

	/**
	 * The two-argument form ignores its input; only the three-argument form decodes the LED byte.
	 */
	public void setData(byte[] hdr, byte[] data) {
	}
	public void setData ( byte[] header, byte[] data, int length )
	{
	  /* Get Keyboard Lock status; one bit per lock indicator */
	  ledStatus  = data[0];
      // Bit 0 is scroll lock, bit 1 num lock, bit 2 caps lock, bit 3 compose and bit 4 kana.
      // Example: 0x06 means num and caps lock.
      scrollLockSet    = ((ledStatus & 0x01 ) > 0);
      numLockSet       = ((ledStatus & 0x02 ) > 0);
      capsLockSet      = ((ledStatus & 0x04 ) > 0);
      composeModeIndicatorSet   = ((ledStatus & 0x08 ) > 0);
      kanaLockIndicatorSet   = ((ledStatus & 0x10 ) > 0);
	  
	}

	public byte[] getPayload() {
	  // Every call returns a new zero-filled 8-byte payload.
	  return new byte[8];  
	  
	}

	public String getDisplayString() {
		return "Keyboard LED";
	}


	/**
	 * @return Returns the ledStatus.
	 */
	public byte getLEDStatus() {
		return ledStatus;
	}
	/**
	 * @return Returns the capsLockSet.
	 */
	public boolean isCapsLockSet() {
		return capsLockSet;
	}
	/**
	 * @return Returns the composeModeIndicatorSet.
	 */
	public boolean isComposeModeIndicatorSet() {
		return composeModeIndicatorSet;
	}
	/**
	 * @return Returns the kanaLockIndicatorSet.
	 */
	public boolean isKanaLockIndicatorSet() {
		return kanaLockIndicatorSet;
	}
	/**
	 * @return Returns the numLockSet.
	 */
	public boolean isNumLockSet() {
		return numLockSet;
	}
	/**
	 * @return Returns the scrollLockSet.
	 */
	public boolean isScrollLockSet() {
		return scrollLockSet;
	}
    
}
