/*
 * Short-valued request with packet id 0x30B, labelled SetHorizontalAdjust.
 */
package com.valtarex.kvm.avsp.message;

public class SetHorizontalPositionMessage extends SetShortMessage {

	public SetHorizontalPositionMessage(int value) {
		super(0x30B, "SetHorizontalAdjust", value);
	}
}
