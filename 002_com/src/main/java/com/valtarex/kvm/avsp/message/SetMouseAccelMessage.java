/*
 * Byte request 0x20A; only the low 8 bits of type are kept, so 257 becomes 1.
 */
package com.valtarex.kvm.avsp.message;

public class SetMouseAccelMessage extends SetByteMessage {
	
	public SetMouseAccelMessage(int type) {
		super(0x20A, "SetMouseAccel", (byte)(type & 0xFF));
	}
}
