/*
 * Short-valued request with packet id 0x30A, labelled SetVerticalAdjust.
 */
package com.valtarex.kvm.avsp.message;

public class SetVerticalPositionMessage extends SetShortMessage {

	public SetVerticalPositionMessage(int value) {
		super(0x30A, "SetVerticalAdjust",value);
	}

}
