/*
 * Byte request with packet id 0x0307, labelled TestPattern.
 */
package com.valtarex.kvm.avsp.message;

public class TestPatternMessage extends SetByteMessage {
	public TestPatternMessage(byte value) {
		super(0x0307, "TestPattern",value);		
	}

}
